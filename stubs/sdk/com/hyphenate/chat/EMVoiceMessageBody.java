/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMVoiceMessageBody: a voice clip and its length.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private int length;

    public EMVoiceMessageBody(File voiceFile, int duration) {
        super(voiceFile);
        this.length = duration;
    }

    /** Seconds */
    public int getLength() {
        return length;
    }

    void setLength(int length) {
        this.length = length;
    }

    @Override
    public String toString() {
        return "voice: " + getFileName() + ", localurl: " + getLocalUrl() + ", remoteurl: " + getRemoteUrl()
                + ", length: " + length;
    }
}
