/*
 * Holds settings for a SIP server: its listen address and UDP port, the address and base port for
 * its RTP sessions, and flags for enabling it and tracing signalling. All three constructors go
 * through the setters, so addresses are checked with InetAddress, ports against range limits and
 * the RTP base port for evenness. A bad value throws IllegalArgumentException and the field keeps
 * its old value. The two boolean flags accept any value.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SipMediaServerSettings implements Serializable {

    private static final long serialVersionUID = 4410891620258241823L;

    /*
     * @serial Enable / disable SIP server
     */
    private boolean enabled;

    /*
     * @serial IP address the SIP server listens on
     */
    private String sipIpAddress;

    /*
     * @serial UDP port the SIP server listens on
     */
    private int sipUdpPort;

    /*
     * @serial IP address the RTP server listens on
     */
    private String rtpIpAddress;

    /*
     * @serial A single pair of RTP sessions is created for
     * each transaction. The same base port number is supplied
     * foe each pair of sessions so no two pairs of UAC / UAS
     * connections can be supplied with the same base port.
     */
    private int rtpBasePort;

    /*
     * @serial Dump SIP signalling messages to STDOUT for
     * diagnostic use
     */
    private boolean traceSignalling;

    
    public SipMediaServerSettings(boolean enabled, String sipIpAddress, 
                                  int sipUdpPort, String rtpIpAddress, 
                                  int rtpBasePort, boolean traceSignalling) {
        setEnabled(enabled);
        setSipIpAddress(sipIpAddress);
        setSipUdpPort(sipUdpPort);
        setRtpIpAddress(rtpIpAddress);
        setRtpBasePort(rtpBasePort);
        setTraceSignalling(traceSignalling);
    }

    /**
     * Defaults use one address for both SIP and RTP, port 5060 for SIP and an even RTP base port
     * of 7000, each inside the ranges the setters enforce; the server starts disabled.
     */
    public SipMediaServerSettings() {
        setEnabled(false);
        setSipIpAddress("192.168.2.100");
        setSipUdpPort(5060);
        setRtpIpAddress("192.168.2.100");
        setRtpBasePort(7000);
        setTraceSignalling(false);
    }
    
    /**
     * Reads the other instance's fields directly and passes them through the setters again, so the
     * copy is checked like a new object; a null argument throws NullPointerException.
     */
    public SipMediaServerSettings(SipMediaServerSettings other) {
        setEnabled(other.enabled);
        setSipIpAddress(other.sipIpAddress);
        setSipUdpPort(other.sipUdpPort);
        setRtpIpAddress(other.rtpIpAddress);
        setRtpBasePort(other.rtpBasePort);
        setTraceSignalling(other.traceSignalling);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSipIpAddress() {
        return sipIpAddress;
    }

    public void setSipIpAddress(String sipIpAddress) {

        // Checked before the lookup because getByName accepts null or an empty string as the
        // loopback address.
        if(sipIpAddress == null || "".compareTo(sipIpAddress) == 0) {
            throw new IllegalArgumentException("Specify a valid IP address");
        }

        try {
            // The lookup serves only as a check; a host name may cause a name lookup and is stored
            // as written.
            InetAddress.getByName(sipIpAddress);
        }
        catch(UnknownHostException uhe) {
            throw new IllegalArgumentException("Invalid IP address", uhe);
        }

        this.sipIpAddress = sipIpAddress;
    }

    public int getSipUdpPort() {
        return sipUdpPort;
    }

    public void setSipUdpPort(int sipUdpPort) {
        // Accepts 1025 to 65535 inclusive; the port is already an int here, so no parsing step is
        // needed.
        if(sipUdpPort <= 1024 || sipUdpPort > 65535) {
            throw new IllegalArgumentException("Invalid SIP UDP port. Must " +
            		"be between 1025 and 65535 inclusive.");
        }

        this.sipUdpPort = sipUdpPort;
    }

    public String getRtpIpAddress() {
        return rtpIpAddress;
    }

    public void setRtpIpAddress(String rtpIpAddress) {

        if(rtpIpAddress == null || "".compareTo(rtpIpAddress) == 0) {
            throw new IllegalArgumentException("Specify a valid IP address");
        }

        try {
            InetAddress.getByName(rtpIpAddress);
        }
        catch(UnknownHostException uhe) {
            throw new IllegalArgumentException("Invalid IP address", uhe);
        }

        this.rtpIpAddress = rtpIpAddress;
    }

    public int getRtpBasePort() {
        return rtpBasePort;
    }

    public void setRtpBasePort(int rtpBasePort) {

        // The bounds 1026 and 65534 are the smallest and largest even values in the checked
        // window, so base port + 1 never exceeds 65535.
        if(rtpBasePort <= 1025 || rtpBasePort > 65534) {
            throw new IllegalArgumentException("Invalid RTP base port. " +
            "Must be between 1026 and 65534 inclusive.");
        }

        // A set low bit means odd: 7001 & 0x01 is 1 and is rejected, while 7000 & 0x01 is 0 and
        // passes.
        if((rtpBasePort & 0x01) != 0) {
            throw new IllegalArgumentException("Invalid RTP base port. " +
            "Must be even port.");
        }

        this.rtpBasePort = rtpBasePort;
    }

    public boolean isTraceSignalling() {
        return traceSignalling;
    }

    public void setTraceSignalling(boolean traceSignalling) {
        this.traceSignalling = traceSignalling;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nSipMediaServerSettings");
        sb.append("\nenabled=");
        sb.append(enabled);
        sb.append("\nsipIpAddress=");
        sb.append(sipIpAddress);
        sb.append("\nsipUdpPort=");
        sb.append(sipUdpPort);
        sb.append("\nrtpIpAddress=");
        sb.append(rtpIpAddress);
        sb.append("\nrtpBasePort=");
        sb.append(rtpBasePort);
        sb.append("\ntraceSignalling = ");
        sb.append(traceSignalling);

        return sb.toString();
    }
    
}
