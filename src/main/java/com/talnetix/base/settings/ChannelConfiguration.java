package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The recorder's channels: analog (AnalogChannelSettings), then ISDN, then VoIP. Channels are
 * numbered from 0 in that order, so each kind starts where the previous one ends. The ISDN and
 * VoIP lists hold one XML-encodable entry per channel. The lists are never null.
 */
public class ChannelConfiguration implements Serializable
{
	private static final long serialVersionUID = -8846152738120475029L;

	private static final int DEFAULT_ANALOG_CHANNELS = 4;

	private List analogChannelSettings;
	private List isdnChannelSettings;
	private List voipChannelSettings;

	/** Factory default: four analog channels, no ISDN or VoIP channels. */
	public ChannelConfiguration()
	{
		List analog = new ArrayList();
		for (int i = 0; i < DEFAULT_ANALOG_CHANNELS; i++) {
			analog.add(new AnalogChannelSettings());
		}
		setAnalogChannelSettings(analog);
		setIsdnChannelSettings(new ArrayList());
		setVoipChannelSettings(new ArrayList());
	}

	private static List check(List list, String kind)
	{
		if (list == null) {
			throw new IllegalArgumentException("Request does not specify " + kind + " channels");
		}
		return list;
	}

	public List getAnalogChannelSettings()
	{
		return analogChannelSettings;
	}

	/** Every element must be an AnalogChannelSettings. */
	public void setAnalogChannelSettings(List analogChannelSettings)
	{
		check(analogChannelSettings, "analog");
		for (Iterator iter = analogChannelSettings.iterator(); iter.hasNext();) {
			if (!(iter.next() instanceof AnalogChannelSettings)) {
				throw new IllegalArgumentException("Invalid analog channel settings");
			}
		}
		this.analogChannelSettings = analogChannelSettings;
	}

	public List getIsdnChannelSettings()
	{
		return isdnChannelSettings;
	}

	public void setIsdnChannelSettings(List isdnChannelSettings)
	{
		this.isdnChannelSettings = check(isdnChannelSettings, "ISDN");
	}

	public List getVoipChannelSettings()
	{
		return voipChannelSettings;
	}

	public void setVoipChannelSettings(List voipChannelSettings)
	{
		this.voipChannelSettings = check(voipChannelSettings, "VoIP");
	}

	public int getAnalogChannelCount()
	{
		return analogChannelSettings.size();
	}

	public int getAnalogStartChannel()
	{
		return 0;
	}

	public int getIsdnChannelCount()
	{
		return isdnChannelSettings.size();
	}

	public int getIsdnStartChannel()
	{
		return getAnalogStartChannel() + getAnalogChannelCount();
	}

	public int getVoipChannelCount()
	{
		return voipChannelSettings.size();
	}

	public int getVoipStartChannel()
	{
		return getIsdnStartChannel() + getIsdnChannelCount();
	}

	public int getChannelCount()
	{
		return getAnalogChannelCount() + getIsdnChannelCount() + getVoipChannelCount();
	}

	public String toString()
	{
		return "ChannelConfiguration\nanalog=" + analogChannelSettings + "\nisdn=" + isdnChannelSettings
			+ "\nvoip=" + voipChannelSettings;
	}
}
