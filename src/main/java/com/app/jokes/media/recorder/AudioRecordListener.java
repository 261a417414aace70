package com.app.jokes.media.recorder;

/**
 * What an AudioRecorder reports to the recording screen (RecorderActivity).
 */
public interface AudioRecordListener {
    /** prepare() is done: the recorder can start. */
    void onRecorderReady();

    /** complete() saved the take: path is the finished audio file. */
    void onAudioFileSaved(String path);

    /** The microphone could not be used (no permission, busy...): errorCode is the recorder's code. */
    void onRecordError(int errorCode);
}
