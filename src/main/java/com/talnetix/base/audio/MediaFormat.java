package com.talnetix.base.audio;

import java.io.Serializable;

/**
 * Plain serializable holder; fields are public and the defaults mark an unset format.
 */
public class MediaFormat implements Serializable {
    private static final long serialVersionUID = 5290997019520707665L;

    public String codec = "UNKNOWN";

    /**
     * amount of channels mono = 1 and stereo = 2
     */
    public int noOfChannels = 0;

    /**
     * amount of audio in a frame pcm = 2, GSM = 33 etc. etc
     */
    public int frameSize = 0;

    /**
     * 8000, 16000 etc etc
     */
    public float sampleRate = 0;

    /**
     * 16, 20 etc etc
     */
    public int sampleSize = 0;

    /**
     * Renders as codec/rate/size/channels/frame, for example PCM/8000.0/16/1/2.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(codec);
        sb.append('/');
        sb.append(Float.toString(sampleRate));
        sb.append('/');
        sb.append(Integer.toString(sampleSize));
        sb.append('/');
        sb.append(Integer.toString(noOfChannels));
        sb.append('/');
        sb.append(Integer.toString(frameSize));
        return sb.toString();
    }
}
