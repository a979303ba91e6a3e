/*
 * Holds the settings of one RTP stream service: a listen address, one UDP port, a VoX timeout and
 * three payload type numbers. Every constructor goes through the setters, so each value is checked
 * on the way in, and a bad argument stops construction with an IllegalArgumentException. Each
 * setter checks its value before assigning it, so a rejected value leaves the old one in place.
 * The class is Serializable, and its fields carry @serial notes under a fixed serialVersionUID.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class RtpStreamServiceSettings implements Serializable {

    private static final long serialVersionUID = -3710907084971423584L;

    /*
     * @serial IP address RTP server listens on
     */
    private String ipAddress;
    
    /*
     * @serial UDP port RTP server listens on
     */
    private String udpPort;

    /*
     * @serial The amount of time a RTP stream will not receive
     * packets before assuming a VoX event has occurred.
     */
    private int voxTimeout;

    /*
     * @serial The MIME media type used in the Session
     * Description Protocol announcement for UDTMF
     */
    private int eventsPayloadType;

    /*
     * @serial The MIME media type used in the Session
     * Description Protocol announcement for UDTMF
     */
    private int namedEventPayloadType;

    /*
     * @serial The MIME media type used in the Session
     * Description Protocol announcement for UDTMF
     */
    private int toneEventPayloadType;

    
    public RtpStreamServiceSettings(String ipAddress, String udpPort, 
                                    int voxTimeout, int eventsPayloadType, 
                                    int namedEventPayloadType, int toneEventPayloadType) {
        setIpAddress(ipAddress);
        setUdpPort(udpPort);
        setVoxTimeout(voxTimeout);
        setEventsPayloadType(eventsPayloadType);
        setNamedEventPayloadType(namedEventPayloadType);
        setToneEventPayloadType(toneEventPayloadType);
    }

    /**
     * Copies by passing the other object's values through the setters again, so the copy passes
     * the same checks; a null argument fails with NullPointerException on the first getter call.
     */
    public RtpStreamServiceSettings(RtpStreamServiceSettings other) {
        setIpAddress(other.getIpAddress());
        setUdpPort(other.getUdpPort());
        setVoxTimeout(other.getVoxTimeout());
        setEventsPayloadType(other.getEventsPayloadType());
        setNamedEventPayloadType(other.getNamedEventPayloadType());
        setToneEventPayloadType(other.getToneEventPayloadType());
    }

    /**
     * Defaults are UDP port 11090, a VoX timeout at its upper limit of 15, and payload types 96,
     * 97 and 98, three distinct values inside the range the payload setters allow.
     */
    public RtpStreamServiceSettings() {
        setIpAddress("192.168.2.100");
        setUdpPort("11090");
        setVoxTimeout(15);
        setEventsPayloadType(96);
        setNamedEventPayloadType(97);
        setToneEventPayloadType(98);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        // The null and empty check runs first because InetAddress.getByName treats null or an
        // empty string as the loopback address and would not reject them.
        if(ipAddress == null || "".compareTo(ipAddress) == 0) {
            throw new IllegalArgumentException("Specify a valid IP address");
        }

        try {
            // The lookup serves only as a check: its result is discarded and the string is stored
            // as written, so a host name may cause a name lookup here, while a literal address is
            // only checked for form.
            InetAddress.getByName(ipAddress);
        }
        catch(UnknownHostException uhe) {
            throw new IllegalArgumentException("Invalid IP address", uhe);
        }

        this.ipAddress = ipAddress;
    }

    public String getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(String udpPort) {
        if(udpPort == null || "".compareTo(udpPort) == 0) {
            throw new IllegalArgumentException("Specify a valid UDP port");
        }
        
        // The -1 only initialises the variable; every path out of the try either assigns a parsed
        // value or throws.
        int port = -1;
        try {
            // parseInt accepts a sign and leading zeros, so "+8080" and "08080" both pass as 8080
            // but are stored as the original string.
            port = Integer.parseInt(udpPort);
        }
        catch(NumberFormatException nfe) {
            // A non-numeric string gets the same range message as an out-of-range number.
            throw new IllegalArgumentException("Invalid UDP port. " +
            "Must be between 1025 and 65535 inclusive.");
        }

        // Accepts 1025 to 65535 inclusive: "1024" and "65536" are both rejected, while "1025"
        // passes.
        if(port <= 1024 || port > 65535) {
            throw new IllegalArgumentException("Invalid UDP port. " +
            "Must be between 1025 and 65535 inclusive.");
        }

        this.udpPort = udpPort;
    }

    public int getVoxTimeout() {
        return voxTimeout;
    }

    public void setVoxTimeout(int voxTimeout) {
        if(voxTimeout < 2 || voxTimeout > 15) {
            throw new IllegalArgumentException("Invalid VoX timeout. " +
            "Must be between 2 and 15 inclusive.");
        }
        this.voxTimeout = voxTimeout;
    }

    public int getEventsPayloadType() {
        return eventsPayloadType;
    }

    public void setEventsPayloadType(int eventsPayloadType) {
        // Allows -1 as well as 0 to 127, which is the span of the 7-bit RTP payload type field.
        // The three payload setters use the same bounds and never compare their values, so
        // duplicates are accepted.
        if(eventsPayloadType < -1 || eventsPayloadType > 127) {
            throw new IllegalArgumentException("Invalid payload type. " +
            "Must be between -1 and 127 inclusive.");
        }

        this.eventsPayloadType = eventsPayloadType;
    }

    public int getNamedEventPayloadType() {
        return namedEventPayloadType;
    }

    public void setNamedEventPayloadType(int namedEventPayloadType) {
        if(namedEventPayloadType < -1 || namedEventPayloadType > 127) {
            throw new IllegalArgumentException("Invalid payload type. " +
            "Must be between -1 and 127 inclusive.");
        }

        this.namedEventPayloadType = namedEventPayloadType;
    }

    public int getToneEventPayloadType() {
        return toneEventPayloadType;
    }

    public void setToneEventPayloadType(int toneEventPayloadType) {
        if(toneEventPayloadType < -1 || toneEventPayloadType > 127) {
            throw new IllegalArgumentException("Invalid payload type. " +
            "Must be between -1 and 127 inclusive.");
        }

        this.toneEventPayloadType = toneEventPayloadType;
    }

    @Override
    public String toString() {
        // Puts each field on its own line, after a leading newline and a heading line.
        StringBuffer sb = new StringBuffer();
        sb.append("\nRtpStreamServiceSettings");
        sb.append("\nipAddress=");
        sb.append(ipAddress);
        sb.append("\nudpPort=");
        sb.append(udpPort);
        sb.append("\nvoxTimeout=");
        sb.append(voxTimeout);
        sb.append("\neventsPayloadType=");
        sb.append(eventsPayloadType);
        sb.append("\nnamedEventPayloadType=");
        sb.append(namedEventPayloadType);
        sb.append("\ntoneEventPayloadType=");
        sb.append(toneEventPayloadType);

        return sb.toString();
    }
    
}
