package com.talnetix.dom.telephony;

/**
 * One block of channels served by a card (analog, ISDN) or by the VoIP sniffer. It reports
 * calls, caller data and audio of its channels to the manager's listener.
 */
public abstract class TelephonyProvider
{
	private int startChannel;
	private int channelCount;

	protected TelephonyProvider(int startChannel, int channelCount)
	{
		this.startChannel = startChannel;
		this.channelCount = channelCount;
	}

	public abstract String getChannelDescription();

	/** Opens the device and starts reporting calls. */
	public abstract void initialise() throws TelephonyProviderException;

	public abstract void shutdown();

	public abstract void timeAboutToChange();

	public abstract void timeChanged();

	public int getChannelCount()
	{
		return channelCount;
	}

	public boolean hasChannel(int channel)
	{
		return channel >= startChannel && channel < startChannel + channelCount;
	}

	/** The listener events go to, null while nobody records. */
	protected TelephonyListener getListener()
	{
		return TelephonyProviderManager.getInstance().getListener();
	}
}
