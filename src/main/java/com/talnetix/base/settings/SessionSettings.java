/*
 * Holds the web session idle timeout in milliseconds and whether the session expires once that
 * time passes. setIdleTimeout rejects anything under 60000 ms, so both constructors throw for
 * shorter values.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * SessionSettings defines settings for the user web session such
 * as the idle time-out
 * 
 */
public class SessionSettings
    implements Serializable
{
    private static final long serialVersionUID = -2758746789432541596L;

    // idle time-out, msec
    private long idleTimeout;
    // whether the session expires after the idle time-out
    private boolean sessionExpires;

    /**
     * The int timeout is widened to long, and the lockGUI argument is stored as the expiry flag.
     */
    public SessionSettings(int idleTimout, boolean lockGUI)
    {
        setIdleTimeout(idleTimout);
        setSessionExpires(lockGUI);
    }

    public SessionSettings()
    {
        // The default of 120000 ms is two minutes, with expiry on.
        setIdleTimeout(120000);
        setSessionExpires(true);
    }

    public long getIdleTimeout()
    {
        return idleTimeout;
    }

    public void setIdleTimeout(long idleTimeout)
    {
        // 60000 is accepted and 59999 throws.
        if (idleTimeout < 60000)
        {
            throw new IllegalArgumentException("Invalid idle timeout. Must be > 1 minute (1000ms)");
        }
        this.idleTimeout = idleTimeout;
    }

    public boolean isSessionExpires()
    {
        return sessionExpires;
    }

    public void setSessionExpires(boolean sessionExpires)
    {
        this.sessionExpires = sessionExpires;
    }

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("SessionSettings");
		sb.append("\nidleTimeout=");
		sb.append(idleTimeout);
		sb.append("\nsessionExpires=");
		sb.append(sessionExpires);
		
		return sb.toString();
	}
}
