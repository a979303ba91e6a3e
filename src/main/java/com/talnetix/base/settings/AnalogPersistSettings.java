/*
 * Mutable copy of an AnalogChannelSettings with a getter and setter for each field. It is built
 * from a settings object or from defaults, edited through the setters, and turned back with
 * toAnalogSettings, whose constructor checks the types and trims the extension.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Bean form of AnalogChannelSettings, written and read by XMLEncoder/XMLDecoder.
 */
public class AnalogPersistSettings implements Serializable
{
	private static final long serialVersionUID = 3390417285102736674L;

	private boolean enabled;
	private ChannelType channelType;
	private TriggerType triggerType;
	private BeepType beepType;
	private String extension;

	public AnalogPersistSettings()
	{
		// Starts from the AnalogChannelSettings defaults (enabled, LINE, VOX, NONE, no extension),
		// so fields that XMLDecoder does not set after construction keep these values.
		this(new AnalogChannelSettings());
	}

	public AnalogPersistSettings(AnalogChannelSettings settings)
	{
		enabled = settings.isEnabled();
		channelType = settings.getChannelType();
		triggerType = settings.getTriggerType();
		beepType = settings.getBeepType();
		extension = settings.getExtension();
	}

	/** Throws IllegalArgumentException if a decoded type is missing or out of range. */
	public AnalogChannelSettings toAnalogSettings()
	{
		// Goes through the checking constructor, so the type lookups replace decoded copies with
		// the shared constants and a blank extension becomes null.
		return new AnalogChannelSettings(enabled, channelType, triggerType, beepType, extension);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public ChannelType getChannelType()
	{
		return channelType;
	}

	public void setChannelType(ChannelType channelType)
	{
		this.channelType = channelType;
	}

	public TriggerType getTriggerType()
	{
		return triggerType;
	}

	public void setTriggerType(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public BeepType getBeepType()
	{
		return beepType;
	}

	public void setBeepType(BeepType beepType)
	{
		this.beepType = beepType;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String toString()
	{
		return "AnalogPersistSettings enabled=" + enabled + " channelType=" + channelType + " triggerType="
			+ triggerType + " beepType=" + beepType + " extension=" + extension;
	}
}
