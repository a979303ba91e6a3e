package com.talnetix.base.audio;

/**
 * Told the time of the audio being played and when the played file ends.
 */
public interface PlaybackTimeListener {

	public void currentPlaybackTime(long milliSecs);

	public void handleEndOfFile();
}
