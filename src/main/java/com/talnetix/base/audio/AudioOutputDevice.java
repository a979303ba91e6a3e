package com.talnetix.base.audio;

import java.io.IOException;

import javax.sound.sampled.LineUnavailableException;

/**
 * Output for numbered audio streams; each stream is decoded with the decoder of its codec name.
 */
public interface AudioOutputDevice {

	public void addStream(int streamId, String codec) throws LineUnavailableException, IOException;

	public void removeStream(int streamId);

	public void handleData(long time, byte[] data, int numBytes, int lineNumber, boolean replaceWithSilence);

	public void startAudio();

	public void stopAudio();

	public void close();
}
