package com.talnetix.dom.telephony;

import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.card.TelephonyCardProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Creates one provider per channel block of the ChannelConfiguration (analog, ISDN, VoIP) and
 * hands their events to one listener.
 */
public class TelephonyProviderManager
{
	private static Logger logger = Logger.getLogger("com.talnetix.dom.telephony");
	private static TelephonyProviderManager sInstance = null;

	private List providers = new ArrayList();
	private volatile TelephonyListener listener;

	public static synchronized TelephonyProviderManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new TelephonyProviderManager();
		}
		return sInstance;
	}

	private TelephonyProviderManager()
	{
	}

	/**
	 * Every block with channels gets a provider; a block whose device fails is left without one
	 * and the failures are reported together after the others have started.
	 */
	public void initialiseProviders() throws TelephonyProviderException
	{
		shutdownProviders();
		ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
		int[][] blocks = {
				{ TelephonyCardProvider.ANALOG, cc.getAnalogStartChannel(), cc.getAnalogChannelCount() },
				{ TelephonyCardProvider.ISDN, cc.getIsdnStartChannel(), cc.getIsdnChannelCount() },
				{ TelephonyCardProvider.VOIP, cc.getVoipStartChannel(), cc.getVoipChannelCount() } };
		StringBuffer failed = new StringBuffer();
		for (int i = 0; i < blocks.length; i++)
		{
			if (blocks[i][2] <= 0)
			{
				continue;
			}
			TelephonyProvider tp = new TelephonyCardProvider(blocks[i][0], blocks[i][1], blocks[i][2]);
			try
			{
				tp.initialise();
				synchronized (this)
				{
					providers.add(tp);
				}
				logger.info("Provider " + tp.getChannelDescription() + " on channels "
						+ blocks[i][1] + "-" + (blocks[i][1] + blocks[i][2] - 1));
			}
			catch (TelephonyProviderException e)
			{
				logger.error("Cannot start provider for channel " + blocks[i][1], e);
				failed.append(" ").append(e.getMessage());
			}
		}
		if (failed.length() > 0)
		{
			throw new TelephonyProviderException("Providers failed:" + failed);
		}
	}

	/** The provider serving the channel, null if none does. */
	public synchronized TelephonyProvider getProvider(int channel)
	{
		for (int i = 0; i < providers.size(); i++)
		{
			TelephonyProvider tp = (TelephonyProvider) providers.get(i);
			if (tp.hasChannel(channel))
			{
				return tp;
			}
		}
		return null;
	}

	/** Providers end their calls through the listener, so no lock is held while they stop. */
	public void shutdownProviders()
	{
		Object[] old;
		synchronized (this)
		{
			old = providers.toArray();
			providers.clear();
		}
		for (int i = 0; i < old.length; i++)
		{
			((TelephonyProvider) old[i]).shutdown();
		}
	}

	public synchronized void timeAboutToChange()
	{
		for (int i = 0; i < providers.size(); i++)
		{
			((TelephonyProvider) providers.get(i)).timeAboutToChange();
		}
	}

	public synchronized void timeChanged()
	{
		for (int i = 0; i < providers.size(); i++)
		{
			((TelephonyProvider) providers.get(i)).timeChanged();
		}
	}

	public void setListener(TelephonyListener listener)
	{
		this.listener = listener;
	}

	public TelephonyListener getListener()
	{
		return listener;
	}
}
