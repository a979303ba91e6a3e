package com.talnetix.base.settings;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Settings for a pair of RTP streams, one for transmit and one for receive, each on its own UDP
 * port. Every field is set through its validating setter, so any instance that constructs has
 * passed all range checks.
 */
public class RtpStreamPairServiceSettings implements Serializable {

    private static final long serialVersionUID = -8034976543433448272L;

    /*
     * @serial IP address RTP server listens on
     */
    private String ipAddress;
    
    /*
     * @serial UDP port for TX RTP strem
     */
    private String txUdpPort;

    /*
     * @serial UDP port for RX RTP strem
     */
    private String rxUdpPort;

    /*
     * @serial The amount of time a RTP stream will not receive
     * packets before assuming a VoX event has occurred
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

    
    /**
     * Tx is set before Rx, so the Tx setter sees no Rx port yet and skips its clash check. The Rx
     * setter then rejects a port number equal to Tx.
     */
    public RtpStreamPairServiceSettings(String ipAddress, 
            String txUdpPort, String rxUdpPort, int voxTimeout, 
            int eventsPayloadType, int namedEventPayloadType, 
            int toneEventPayloadType) {
        setIpAddress(ipAddress);
        setTxUdpPort(txUdpPort);
        setRxUdpPort(rxUdpPort);
        setVoxTimeout(voxTimeout);
        setEventsPayloadType(eventsPayloadType);
        setNamedEventPayloadType(namedEventPayloadType);
        setToneEventPayloadType(toneEventPayloadType);
    }

    /**
     * Copies by re-running every setter, so the copy is validated again. A source that was
     * deserialized with out-of-range values makes this throw.
     */
    public RtpStreamPairServiceSettings(RtpStreamPairServiceSettings other) {
        setIpAddress(other.getIpAddress());
        setTxUdpPort(other.getTxUdpPort());
        setRxUdpPort(other.getRxUdpPort());
        setVoxTimeout(other.getVoxTimeout());
        setEventsPayloadType(other.getEventsPayloadType());
        setNamedEventPayloadType(other.getNamedEventPayloadType());
        setToneEventPayloadType(other.getToneEventPayloadType());
    }

    /**
     * Each default lies inside its setter's range, and the two ports differ, so this constructor
     * never throws.
     */
    public RtpStreamPairServiceSettings() {
        setIpAddress("192.168.2.100");
        setTxUdpPort("12090");
        setRxUdpPort("12091");
        setVoxTimeout(15);
        setEventsPayloadType(96);
        setNamedEventPayloadType(97);
        setToneEventPayloadType(98);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {

        // Rejects null and the empty string before the address lookup runs.
        if(ipAddress == null || "".compareTo(ipAddress) == 0) {
            throw new IllegalArgumentException("Specify a valid IP address");
        }

        // InetAddress.getByName accepts literal addresses and host names. A host name may trigger
        // a DNS lookup here, and an unresolvable name fails. The resolved address is discarded;
        // only the original string is stored.
        try {
            InetAddress.getByName(ipAddress);
        }
        catch(UnknownHostException uhe) {
            throw new IllegalArgumentException("Invalid IP address", uhe);
        }

        this.ipAddress = ipAddress;
    }

    public String getTxUdpPort() {
        return txUdpPort;
    }

    public void setTxUdpPort(String udpPort) {

        if(udpPort == null || "".compareTo(udpPort) == 0) {
            throw new IllegalArgumentException("Specify a valid Tx UDP port");
        }
        
        // This starting value is never used. Parsing either succeeds or throws.
        int port = -1;
        try {
            port = Integer.parseInt(udpPort);
        }
        catch(NumberFormatException nfe) {
            throw new IllegalArgumentException("Invalid Tx UDP port. " +
                    "Must be between 1025 and 65535 inclusive.");
        }

        // Accepts 1025 to 65535 inclusive, so it excludes the well-known ports up to 1024 and
        // anything beyond the 16-bit UDP range.
        if(port <= 1024 || port > 65535) {
            throw new IllegalArgumentException("Invalid Tx UDP port. " +
            "Must be between 1025 and 65535 inclusive.");
        }

        // Compares the parsed values, so "08080" clashes with "8080". The check is skipped while the
        // Rx port is still unset, as during the first constructor.
        if((rxUdpPort != null) && (port == Integer.parseInt(rxUdpPort))) {
            throw new IllegalArgumentException("Invalid Tx UDP port. " +
            "Cannot be same as Rx UDP port.");
        }

        this.txUdpPort = udpPort;
    }

    public String getRxUdpPort() {
        return rxUdpPort;
    }

    /**
     * Mirrors setTxUdpPort: same range, and the value is rejected when it equals the current Tx
     * port number.
     */
    public void setRxUdpPort(String udpPort) {

        if(udpPort == null || "".compareTo(udpPort) == 0) {
            throw new IllegalArgumentException("Specify a valid Rx UDP port");
        }
        
        int port = -1;
        try {
            port = Integer.parseInt(udpPort);
        }
        catch(NumberFormatException nfe) {
            throw new IllegalArgumentException("Invalid Rx UDP port. " +
                    "Must be between 1025 and 65535 inclusive.");
        }

        if(port <= 1024 || port > 65535) {
            throw new IllegalArgumentException("Invalid Rx UDP port. " +
            "Must be between 1025 and 65535 inclusive.");
        }

        // Compares the parsed values; the Tx port is null only before its first assignment.
        if((txUdpPort != null) && (port == Integer.parseInt(txUdpPort))) {
            throw new IllegalArgumentException("Invalid Rx UDP port. " +
            "Cannot be same as Tx UDP port.");
        }

        this.rxUdpPort = udpPort;
    }

    public int getVoxTimeout() {
        return voxTimeout;
    }

    public void setVoxTimeout(int voxTimeout) {

        // Accepts 2 to 15 inclusive. The unit is not fixed in this class; the default is the
        // maximum, 15.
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

        // Accepts -1 as well as 0 to 127. 127 is the largest value a 7-bit RTP payload type field
        // can hold.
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
        StringBuffer sb = new StringBuffer();
        // The header label reads RtpStreamServiceSettings, not the pair class name.
        sb.append("\nRtpStreamServiceSettings");
        sb.append("\nipAddress=");
        sb.append(ipAddress);
        sb.append("\ntxUdpPort=");
        sb.append(txUdpPort);
        sb.append("\nrxUdpPort=");
        sb.append(rxUdpPort);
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
