package com.app.jokes.media.recorder;

/**
 * What an AudioRecorder reports to a voice screen that uploads its take itself (RecorderVoiceActivity).
 */
public interface CourseWaresView {
    /** complete() saved the take: path is the finished audio file, ready to upload. */
    void onVoiceUploaded(String path);

    /** The microphone could not be used while recording: errorCode is the recorder's code. */
    void onRecordError(int errorCode);

    /** The recorder could not be set up (no place for the recording). */
    void onRequestFailed();
}
