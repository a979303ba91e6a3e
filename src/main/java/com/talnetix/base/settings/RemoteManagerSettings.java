/*
 * Bundles the remote manager's IP address, session port base, optional host name, session count
 * and duration limits, and a dial-up flag. The default and full constructors route every value
 * through the setters. The setters reject an empty IP address, a port outside 1025..65535 and
 * non-positive limits, and they turn a blank host name into null. The copy constructor assigns
 * fields directly and skips those checks. toString lists every field except the dial-up flag.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * RemoteManagerSettings defines settings for the Remote Manager
 * 
 */
public class RemoteManagerSettings implements Serializable
{
    private static final long serialVersionUID = -8323860188443490416L;

    // IP address
    private String ipAddress;
    
    // Session port base
    private int portBase;
    
    // host name, null if not set
    private String hostName;

    // maximum number of remote sessions
    private int maxRemoteSessions;

    // maximum duration of any session
    private int maxSessionDuration;

    // dial-up access enabled
    private boolean dialupEnabled;
    
    public RemoteManagerSettings() 
    {
        setDialupEnabled(false);
        setIpAddress("192.168.1.100");
        setPortBase(10010);
        setHostName(null);
        setMaxRemoteSessions(5);
        // 3600 * 2 gives a default maximum duration of 7200.
        setMaxSessionDuration(3600 * 2);
    }

    public RemoteManagerSettings(boolean enableDialup, String ipAddress, int portBase, String hostName, int maxSessions, int maxDuration)
    {
        // Setters run in this order and the first invalid value throws, so a half-checked object
        // is never returned.
        setDialupEnabled(enableDialup);
        setIpAddress(ipAddress);
        setPortBase(portBase);
        setHostName(hostName);
        setMaxRemoteSessions(maxSessions);
        setMaxSessionDuration(maxDuration);
    }

    /**
     * Copies field by field without the setter checks, so the copy has whatever values the source
     * holds; a null source throws NullPointerException on the first access.
     */
    public RemoteManagerSettings(RemoteManagerSettings remoteManagerSettings)
    {
        this.dialupEnabled = remoteManagerSettings.dialupEnabled;

        if (remoteManagerSettings.ipAddress != null)
        {
            this.ipAddress = remoteManagerSettings.ipAddress;
        }

        this.portBase = remoteManagerSettings.portBase;
        
        if (remoteManagerSettings.hostName != null)
        {
            this.hostName = remoteManagerSettings.hostName;
        } 

        this.maxRemoteSessions = remoteManagerSettings.maxRemoteSessions;
        this.maxSessionDuration = remoteManagerSettings.maxSessionDuration;
    }

    public String toString()
    {
        StringBuffer str = new StringBuffer();

        str.append("ipAddress = ");
        str.append(ipAddress);
        str.append("\nportBase = ");
        str.append(portBase);
        str.append("\nhostName = ");
        // A null host name prints as nothing after the label rather than as "null".
        if (hostName != null)
        {
            str.append(hostName);
        }
        str.append("\nmaxRemoteSessions = ");
        str.append(maxRemoteSessions);
        str.append("\nmaxSessionDuration = ");
        str.append(maxSessionDuration);

        return str.toString();
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        // Rejects null and the empty string only; unlike the host name the value is not trimmed,
        // so "  " is accepted.
        if (ipAddress == null || "".compareTo(ipAddress) == 0)
        {
            throw new IllegalArgumentException("Request does not specify IP address");
        }
        this.ipAddress = ipAddress;
    }

    public int getMaxRemoteSessions()
    {
        return maxRemoteSessions;
    }

    public void setMaxSessionDuration(int maxSessionDuration)
    {
        // Zero is rejected along with negative durations.
        if (maxSessionDuration <= 0)
        {
            throw new IllegalArgumentException("Invalid maximum session duration. Must be > 0.");
        }
        this.maxSessionDuration = maxSessionDuration;
    }

    public int getMaxSessionDuration()
    {
        return maxSessionDuration;
    }

    public void setMaxRemoteSessions(int maxRemoteSessions)
    {
        // Zero is rejected along with negative counts.
        if (maxRemoteSessions <= 0)
        {
            throw new IllegalArgumentException("Invalid maximum session count. Must be > 0.");
        }
        this.maxRemoteSessions = maxRemoteSessions;
    }

    public boolean isDialupEnabled()
    {
        return dialupEnabled;
    }

    public void setDialupEnabled(boolean isDialup)
    {
        this.dialupEnabled = isDialup;
    }

    public int getPortBase()
    {
        return portBase;
    }

    public void setPortBase(int portBase)
    {
        // Accepts 1025 to 65535 inclusive; 1024 throws.
        if (portBase <= 1024 || portBase > 65535)
        {
            throw new IllegalArgumentException("Invalid TCP port. Must be between 1025 and 65535 inclusive.");
        }
        this.portBase = portBase;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        // Null, empty and whitespace-only names all become null; other names are stored trimmed,
        // so " host " is kept as "host".
        if (hostName == null || "".compareTo(hostName.trim()) == 0)
        {
            this.hostName = null;
        } else
        {
            this.hostName = hostName.trim();
        }
    }
}
