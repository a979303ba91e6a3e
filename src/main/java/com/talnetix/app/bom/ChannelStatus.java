/*
 * Holds one channel's number, description and active flag, set once by the constructor; with only
 * getters and Serializable, it is a read-only snapshot passed to clients.
 */
package com.talnetix.app.bom;

import java.io.Serializable;

/**
 * State of one recording channel as reported to remote clients.
 */
public class ChannelStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int channelNumber;
	private String description;
	private boolean active;

	public ChannelStatus(int channelNumber, String description, boolean active)
	{
		this.channelNumber = channelNumber;
		this.description = description;
		this.active = active;
	}

	public int getChannelNumber() { return channelNumber; }
	public String getDescription() { return description; }
	public boolean isActive() { return active; }

	public String toString()
	{
		// Channel 3 described as Trunk and not active prints as "Channel 3 (Trunk) idle".
		return "Channel " + channelNumber + " (" + description + ")" + (active ? " active" : " idle");
	}
}
