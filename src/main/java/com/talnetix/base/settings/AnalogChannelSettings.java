package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * The runtime settings of one analog channel. Immutable, so EmbeddedDB persists it as
 * AnalogPersistSettings. The extension is the line or extension number wired to the channel
 * (null if none).
 */
public class AnalogChannelSettings implements Serializable
{
	private static final long serialVersionUID = -6751320938455217463L;

	private final boolean enabled;
	private final ChannelType channelType;
	private final TriggerType triggerType;
	private final BeepType beepType;
	private final String extension;

	/** An enabled trunk line, recorded on voice activity, without beep. */
	public AnalogChannelSettings()
	{
		this(true, ChannelType.LINE, TriggerType.VOX, BeepType.NONE, null);
	}

	public AnalogChannelSettings(boolean enabled, ChannelType channelType, TriggerType triggerType,
		BeepType beepType, String extension)
	{
		if (channelType == null || triggerType == null || beepType == null) {
			throw new IllegalArgumentException("Request does not specify channel, trigger and beep type");
		}
		this.enabled = enabled;
		this.channelType = ChannelType.lookup(channelType.getType());
		this.triggerType = TriggerType.lookup(triggerType.getType());
		this.beepType = BeepType.lookup(beepType.getType());
		if (this.channelType == null || this.triggerType == null || this.beepType == null) {
			throw new IllegalArgumentException("Invalid channel, trigger or beep type");
		}
		this.extension = (extension == null || extension.trim().length() == 0) ? null : extension.trim();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public ChannelType getChannelType()
	{
		return channelType;
	}

	public TriggerType getTriggerType()
	{
		return triggerType;
	}

	public BeepType getBeepType()
	{
		return beepType;
	}

	public String getExtension()
	{
		return extension;
	}

	public String toString()
	{
		return "AnalogChannelSettings enabled=" + enabled + " channelType=" + channelType + " triggerType="
			+ triggerType + " beepType=" + beepType + " extension=" + extension;
	}
}
