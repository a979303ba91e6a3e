package com.talnetix.dom.telephony;

/**
 * What a provider reports per channel. The Recorder is the listener; calls are told on the
 * provider's own thread.
 */
public interface TelephonyListener
{
	/** A call has begun; codec names the format of the audio frames that follow. */
	public void callStarted(int channel, int callDirection, String fromExtension,
			String toExtension, String codec);

	/** Caller data (numbers) of the current call became known or changed. */
	public void callInfo(int channel, String fromExtension, String toExtension);

	/** One frame of audio of the current call. */
	public void audioReceived(int channel, byte[] frame);

	/** A key pressed on the phone of the current call. */
	public void digitReceived(int channel, char digit);

	public void callEnded(int channel);
}
