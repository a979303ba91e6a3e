package com.talnetix.os;

import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.os.redhat.ClockFileReader;
import com.talnetix.os.redhat.InterfaceFileWriter;
import com.talnetix.os.redhat.NetworkFileReader;
import com.talnetix.os.redhat.NetworkFileWriter;
import com.talnetix.os.redhat.StepTickerFileWriter;
import com.talnetix.os.redhat.ZonetabFileReader;
import com.talnetix.os.unix.CredentialsFileReader;
import com.talnetix.os.unix.CredentialsFileWriter;
import com.talnetix.os.unix.FstabFileReader;
import com.talnetix.os.unix.FstabFileWriter;
import com.talnetix.os.unix.SMBShareInfo;
import com.talnetix.tech.util.CmdLine;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileFinder;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.ID3Tags;
import com.talnetix.tech.util.MP3Encoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jtux.UErrorException;
import jtux.UFile;

import org.apache.log4j.Logger;

/**
 * This class acts as a facade over the operating system
 */
public class SystemInfo {

    public static final String START_ACTION = "start";
    public static final String STOP_ACTION = "stop";
    public static final String RESTART_ACTION = "restart";
    public static final String NTP_SERVICE = "ntpd";

    private final static String FAILED = "FAILED";

    private static Logger _log = Logger.getLogger("com.talnetix.os");

    // name of the dns config file
    private static String DNS_CONFIG_FILE = System.getProperty(
            "dns.config", "/etc/resolv.conf");

    // name of the ntp config file
    private static String NTP_CONFIG_FILE = System.getProperty(
            "ntp.config", "/etc/ntp.conf");

    // name of the step tickers config file
    private static String STEP_TICKERS_CONFIG_FILE = System.getProperty(
            "steptickers.config",
            "/etc/ntp/step-tickers");

    // name of the top level network config file
    private static String NETWORK_CONFIG_FILE = System.getProperty(
            "network.config",
            "/etc/sysconfig/network");

    // the prefix for any network interface settings
    // such as /etc/sysconfig/network-scripts/ifcfg-eth0
    private static String INET_INTERFACE_CONFIG_FILE_PREFIX =
            System.getProperty(
                    "ethernet.config", "/etc/sysconfig/network-scripts/ifcfg-");

    // the file listing valid timezones
    private static String ZONE_TAB_CONFIG_FILE = System.getProperty(
            "zonetab.config", "/usr/share/zoneinfo/zone.tab");

    // the file holding timezone etc
    private static String CLOCK_CONFIG_FILE = System.getProperty(
            "clock.config", "/etc/sysconfig/clock");

    private static String CREDENTIALS_CONFIG_FILE = System.getProperty(
            "credentials.config", "/etc/smbcredentials");

    // system fstab file
    private static String FSTAB_CONFIG_FILE = System.getProperty(
            "fstab.config", "/etc/fstab");

    // the df command we wish to execute
    private static String DF_COMMAND = System.getProperty(
            "df.command", "df -P -T");

    private static SystemInfo singleton = new SystemInfo();

    public final static String DVD_MOUNT_POINT =
            System.getProperty("dvd.mountpoint", "/media/dvd");
    public final static String USB_MOUNT_POINT =
            System.getProperty("usb.mountpoint", "/media/usb");
    public final static String ARCHIVER_MOUNT_POINT =
            System.getProperty("archiver.mountpoint", "/mnt/archiver");

    public static SystemInfo getInstance() {
        return singleton;
    }
    private Hashtable fileSystems = new Hashtable(5);
    private DiskInfoParser diskInfoParser = new DiskInfoParser();
    private ConfigFileEditor configFileEditor = new ConfigFileEditor();
    private SimpleProcessParser parser = new SimpleProcessParser();
    private SingleStringParser stringParser = new SingleStringParser();

    /**
     * Obtain the disk usage.
     * @param fileSystem The filesystem option terminated string eg "/home"
     * @return  The percent disk used
     */
    public int getDiskUsedPercentage(String fileSystem) {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return 30;
        }
        UFile.s_statvfs buf = new UFile.s_statvfs();
        try {
            UFile.statvfs(fileSystem, buf);

        } catch (UErrorException e) {
            e.printStackTrace();
            _log.error("statvfs on " + fileSystem + " failed", e);
            return -1;
        }
        // compute the percent used
        double fraction = 1.0 - ((double) buf.f_bavail / buf.f_blocks);
        int percent = (int) ((fraction * 100.0) + 0.5);
        _log.debug("Disk Space from statvfs = " + percent);
        return percent;
    }

    /**
     * Runs the command <code>DF_COMMAND</code> to obtain a list of system
     * filesystems and returns the list.
     * @param dfCommand the command to use for df
     * @return A list of <code>FileSystemInfo</code> objects.
     */
    protected List getDiskInfo(final String dfCommand) {
        final ProcessObject processObject =
                ProcessManager.executeProcess(dfCommand, diskInfoParser);
        if (processObject.getStatus() == 0) {
            final DiskInfoProcessObject dio = (DiskInfoProcessObject) processObject;
            return dio.getFileSystemInfos();
        }
        _log.warn("error with df :\"" + processObject.getErrorMessage() + "\"");
        return null;
    }

    private List getDiskInfo(final String[] dfCmdLine) {
        final ProcessObject processObject =
                ProcessManager.executeProcess(dfCmdLine, diskInfoParser);
        if (processObject.getStatus() == 0) {
            final DiskInfoProcessObject dio = (DiskInfoProcessObject) processObject;
            return dio.getFileSystemInfos();
        }
        _log.warn("error with df :\"" + processObject.getErrorMessage() + "\"");
        return null;
    }

    /**
     * For future support of other systems
     * @return The CD Path
     */
    public String getCDPath() {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            return File.separator + "media" + File.separator + "dvd";
        }
        return "T:\\";
    }

    public String getProfileDir() {
        ProcessObject processObject =
                ProcessManager.executeProcess("profileDir.bat", stringParser);
        if (processObject.getStatus() == 0) {
            String output = processObject.getOutput().trim();
            return output;
        }
        return null;
    }

    public void convertWaveToMp3(String wav, String title, String album, String artist, String note) {
        MP3Encoder.convertToMP3(wav);
        String mp3Name = MP3Encoder.getMP3Name(wav);

        try {
            ID3Tags.updateID3Tags(mp3Name, title, album, artist, note);
        } catch (IOException e) {
            _log.debug("Writing ID3 tags failed ", e);
        }
    }

    public ArrayList getTableMainDBQuery(String query) throws SQLException {
        System.out.println("getTableMainDBQuery " + query);
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            FileWriter outFile = null;
            BufferedReader inFile = null;
            try {
                outFile = new FileWriter("tmp/sql.txt");
                outFile.write(".output tmp/out.txt\n");
                outFile.write(query + ";");
                outFile.close();
                outFile = null;

                ProcessObject processObject = ProcessManager.executeProcess(
                        "./getMultiLineMainDBQuery.sh", stringParser);
                System.out.println("Returned");
                if (processObject.getStatus() == 0) {
                    ArrayList result = new ArrayList();

                    inFile = new BufferedReader(new FileReader("tmp/out.txt"));
                    String row;
                    while ((row = inFile.readLine()) != null) {
                        String rowStrs[] = row.split("\\|");
                        result.add(rowStrs);
                    }
                    inFile.close();

                    return result;

                }
                throw new SQLException(processObject.getErrorMessage());
            } catch (IOException e) {
                throw new SQLException("Cannot write to SQL file tmp/sql.txt " + e.getMessage());
            } finally {
                if (outFile != null) {
                    try {
                        outFile.close();
                    } catch (IOException e) {
                        ;
                    }
                }
                if (inFile != null) {
                    try {
                        inFile.close();
                    } catch (IOException e) {
                        ;
                    }
                }
            }
        }
        return null;

    }

    public String[] getMultiValueMainDBQuery(String query) throws SQLException {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            FileWriter outFile = null;
            try {
                outFile = new FileWriter("tmp/sql.txt");
                outFile.write(query + ";");
                outFile.close();
                outFile = null;

                ProcessObject processObject = ProcessManager.executeProcess(
                        "./getMultiLineMainDBQuery.sh", stringParser);
                if (processObject.getStatus() == 0) {
                    String output = processObject.getOutput().trim();
                    return output.split("\\|");
                }
                throw new SQLException(processObject.getErrorMessage());
            } catch (IOException e) {
                throw new SQLException("Cannot write to SQL file tmp/sql.txt " + e.getMessage());

            } finally {
                if (outFile != null) {
                    try {
                        outFile.close();
                    } catch (IOException e) {
                        ;
                    }
                }
            }
        }
        return null;

    }

    public int getMainDBRowCount() throws Exception {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            ProcessObject processObject =
                    ProcessManager.executeProcess("./getMainDBRowCount.sh", stringParser);
            if (processObject.getStatus() == 0) {
                String output = processObject.getOutput().trim();
                return Integer.parseInt(output);
            }
            throw new Exception("= getMainDBRowCount failed " + processObject.getErrorMessage());
        }
        return -1;

    }

    public int getRebuildCount(String dir) {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            String cmdLine[] = {"./findAllTRCFiles.sh", dir};
            ProcessObject processObject = ProcessManager.executeProcess(
                    cmdLine, stringParser);
            if (processObject.getStatus() == 0) {
                String output = processObject.getOutput().trim();
                return Integer.parseInt(output);
            }
            _log.debug("rebuildCout error=" + processObject.getErrorMessage());
            return -1;
        }
        try {
            _log.debug("getRebuildCount=" + dir);
            FileFinder finder = new FileFinder();
            return finder.findFiles(dir, ".TRC", FileMgr.getFullTempPath("trcFiles.txt"));
        } catch (IOException e1) {
            _log.error("Exception getting file count " + e1.getMessage());
        }
        return -1;
    }

    public int getFolderCount(String dir) {
        try {
            _log.debug("getFolderCount=" + dir);
            FileFinder finder = new FileFinder();
            return finder.findFiles(dir, ".TRC", FileMgr.getFullTempPath("trcFiles.txt"));
        } catch (IOException e1) {
            _log.error("Exception getting file count " + e1.getMessage());
        }
        return -1;
    }

    /**
     * Get the information on the detected disk filesystems.
     * @return An array of <code>FileSystemInfo</code> objects giving details
     * about the known file systems.
     */
    public FileSystemInfo[] getFileSystemInfos() {
        final List filesystemInfos = getDiskInfo(DF_COMMAND);

        if (filesystemInfos == null || filesystemInfos.size() == 0) {
            return null;
        }

        return (FileSystemInfo[]) filesystemInfos.toArray(new FileSystemInfo[fileSystems.size()]);

    }

    /**
     * Get the information about the given filesystem.
     * @return A <code>FileSystemInfo</code> object corresponding to path or null
     * if path refers to a non-existant file system.
     * @param path The path to obtain the partition it is stored on
     */
    public FileSystemInfo getFileSystemInfo(final String path) {
        final StringTokenizer dfTokenizer = new StringTokenizer(DF_COMMAND);
        final String[] dfCmdLine = new String[dfTokenizer.countTokens() + 1];
        int i = 0;
        while (dfTokenizer.hasMoreTokens()) {
            dfCmdLine[i++] = dfTokenizer.nextToken();
        }
        dfCmdLine[i] = path;
        final List filesystemInfos = getDiskInfo(dfCmdLine);
        if (filesystemInfos == null) {
            return null;
        }

        if (filesystemInfos.size() > 1) {
            _log.warn("more than one filesystem returned");
            return (FileSystemInfo) filesystemInfos.get(0);
        }
        if (filesystemInfos.size() == 0) {
            _log.warn("unable to parse df output?");
            return null;
        }

        return (FileSystemInfo) filesystemInfos.get(0);
    }

    /**
     * Determine the amount of disc space that is currently used under the
     * DVD mount point.
     * @return the amount of used memory in bytes, or -1 if unavailable.
     */
    public long getDiscSpaceUsed() {
        long usedSpace = -1;

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return usedSpace;
        }

        SingleStringParser parser = new SingleStringParser();
        String cmdLine[] = {"/usr/bin/du", "-sb", DVD_MOUNT_POINT};
        ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);

        if (processObject.getStatus() == 0) {
            String sizeString = processObject.getOutput();
            sizeString = sizeString.substring(0, sizeString.indexOf("\t"));

            usedSpace = Long.parseLong(sizeString);

            _log.debug("Used space on disc = " + usedSpace);
        }

        return usedSpace;
    }

    /**
     * Obtains a list of network interfaces for the system.
     * @return a space seperated list of interface names or an empty string.
     */
    public String getInetDevices() {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return new String("eth0");
        }

        NetworkDevicesParser parser = new NetworkDevicesParser();
        String cmdLine[] = {"/sbin/ifconfig", "-a"};
        NetworkDevicesProcessObject processObject =
                (NetworkDevicesProcessObject) ProcessManager.executeProcess(cmdLine,
                parser);
        if (processObject.getStatus() != 0) {
            return new String("");
        }

        String deviceList = "";

        if ("".compareTo(processObject.getVlanDevices()) == 0) {
            deviceList = processObject.getInetDevices();
        } else {
            StringTokenizer idTokenizer = new StringTokenizer(
                    processObject.getInetDevices());
            while (idTokenizer.hasMoreTokens()) {
                String inetDevice = idTokenizer.nextToken();
                StringTokenizer vdTokenizer = new StringTokenizer(
                        processObject.getVlanDevices());
                while (vdTokenizer.hasMoreTokens()) {
                    String vlanDevice = vdTokenizer.nextToken();
                    if (vlanDevice.startsWith(inetDevice + ".")) {
                        inetDevice = vlanDevice;
                        break;
                    }
                }
                if (deviceList.length() != 0) {
                    deviceList += " ";
                }
                deviceList += inetDevice;
            }
        }

        _log.debug("Final inet device list: |" + deviceList + "|");

        return deviceList;
    }

    /**
     * Reads the specified network interface's configuration
     * @param inetDevice the network interface to read from.
     * @return the <code>InetInterface</code> encapsulating the
     * system configuration for the specified interface.
     */
    public InetInterface getInetInterface(String inetDevice) {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            InetInterface eth0 = new InetInterface();

            eth0.setIpAddress("192.168.3.25");
            eth0.setNetmask("255.255.255.0");
            eth0.setHardwareAddress("00:D0:C9:93:6A:16");

            return eth0;
        }

        NetworkInterfaceParser parser = new NetworkInterfaceParser(inetDevice);
        String cmdLine[] = {"/sbin/ifconfig", inetDevice};
        NetworkInfoProcessObject processObject =
                (NetworkInfoProcessObject) ProcessManager.executeProcess(cmdLine,
                parser);
        if (processObject.getStatus() != 0) {
            return null;
        }

        InetInterface inetInterface = processObject.getInetInterface();
        _log.debug(inetInterface.toString());

        return inetInterface;
    }

    /**
     * Writes the <code>InetInterface</code> object to the appropriate network
     * interface configuration file.
     * @param inetInterface the object to write to the configuration file.
     * @throws <code>SettingsUpdateException</code> if writing to the
     * configuration file fails for any reason.
     */
    public void setInetInterface(InetInterface inetInterface)
            throws SettingsUpdateException {

        configFileEditor.setFileName(INET_INTERFACE_CONFIG_FILE_PREFIX +
                inetInterface.getName());
        configFileEditor.setConfigFileWriter(new InterfaceFileWriter(inetInterface));
        configFileEditor.writeConfig();
    }

    /**
     * Retrieves the networking info from the system
     * @return <code>NetworkInfo</code> model object with system info
     */
    public NetworkInfo getNetworkInfo() {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return new NetworkInfo("TestHost", null);
        }

        configFileEditor.setFileName(NETWORK_CONFIG_FILE);
        configFileEditor.setConfigFileReader(new NetworkFileReader());
        try {
            Map values = configFileEditor.readConfig();
            _log.info("values=" + values);
            return NetworkInfo.create(values);
        } catch (IOException ioe) {
            _log.warn("IOException caught", ioe);
            return null;
        }
    }

    /**
     * Writes the networking information to the system.
     * @param networkInfo the new settings
     * @throws <code>SettingsUpdateException</code> if writing to the network
     * settings file fails for any reason.
     */
    public void setNetworkInfo(NetworkInfo networkInfo)
            throws SettingsUpdateException {

        _log.info("Writing network info: " + networkInfo);

        NetworkFileWriter networkFileWriter =
                new NetworkFileWriter(networkInfo);
        configFileEditor = new ConfigFileEditor();
        configFileEditor.setFileName(NETWORK_CONFIG_FILE);
        configFileEditor.setConfigFileWriter(networkFileWriter);
        configFileEditor.writeConfig();
    }

    /**
     * Executes the commands needed to bring down the specified inet device
     * interface and then puts it back up again using its configuration settings.
     * @param inetDevice the interface to reset
     * @throws <code>SettingsUpdateException</code> if an error occurs.
     */
    public void resetNetworkDevice(String inetDevice)
            throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }
        ProcessObject processObject;
        // a parser of its own: its error string is not cleared by a command of another thread
        SimpleProcessParser parser = new SimpleProcessParser();

        boolean isVlanInterface = (inetDevice.indexOf('.') >= 0);
        String nonVlanInetDevice = null;
        if (isVlanInterface) {
            nonVlanInetDevice =
                    inetDevice.substring(0, inetDevice.indexOf('.'));
        }


        // first we bring down the interface

        String[] cmdLine = new String[2];
        cmdLine[0] = "/sbin/ifdown";
        cmdLine[1] = inetDevice;

        parser.setErrorString(FAILED);
        processObject = ProcessManager.executeProcess(cmdLine, parser);
        parser.setErrorString(null);

        if (processObject.getStatus() == 0) {

            // successfully brought down the iface
            if (isVlanInterface) {
                // now bring it down using the non-vlan name
                parser.setErrorString(FAILED);
                cmdLine[1] = nonVlanInetDevice;
                processObject = ProcessManager.executeProcess(cmdLine, parser);
                parser.setErrorString(null);

                if (processObject.getStatus() == 0) {
                    // ok, so bring it back up using non-vlan name

                    parser.setErrorString(FAILED);
                    cmdLine[0] = "/sbin/ifup";
                    processObject = ProcessManager.executeProcess(cmdLine, parser);
                    parser.setErrorString(null);
                }
            }

            if (processObject.getStatus() == 0) {
                parser.setErrorString(FAILED);
                cmdLine[0] = "/sbin/ifup";
                cmdLine[1] = inetDevice;
                processObject = ProcessManager.executeProcess(cmdLine, parser);
                parser.setErrorString(null);

                if (processObject.getStatus() == 0) {
                    _log.info("Reset network interfaces " + inetDevice);

                    return;
                }
            }
        }

        _log.warn("Network interface reset failed :" +
                processObject.getErrorMessage());

        throw new SettingsUpdateException(processObject.getErrorMessage());

    }

    public void activateNetworkDevice(String inetDevice)
            throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }
        SimpleProcessParser parser = new SimpleProcessParser();
        parser.setErrorString(FAILED);

        String cmdLine[] = {"/sbin/ifup", inetDevice};
        ProcessObject processObject =
                ProcessManager.executeProcess(cmdLine, parser);
        parser.setErrorString(null);

        if (processObject.getStatus() != 0) {
            _log.warn("Failed to activate network interface: " +
                    processObject.getErrorMessage());

            throw new SettingsUpdateException(processObject.getErrorMessage());
        }
        _log.info("Activated network interface: " + inetDevice);

    }

    public void shutdownNetworkDevice(String inetDevice)
            throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }
        SimpleProcessParser parser = new SimpleProcessParser();
        parser.setErrorString(FAILED);

        String cmdLine[] = {"/sbin/ifdown", inetDevice};
        ProcessObject processObject =
                ProcessManager.executeProcess(cmdLine, parser);
        parser.setErrorString(null);

        if (processObject.getStatus() != 0) {
            _log.warn("Failed to shutdown network interface: " +
                    processObject.getErrorMessage());

            throw new SettingsUpdateException(processObject.getErrorMessage());
        }
        _log.info("Shutdown network interface: " + inetDevice);

    }

    public void removeNetworkDevice(String inetDevice)
            throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }
        String configFileName = INET_INTERFACE_CONFIG_FILE_PREFIX + inetDevice;
        File configFile = new File(configFileName);
        configFile.delete();

        _log.info("Removed network interface: " + inetDevice);

    }

    /**
     * Retrieves the DNS information from the system
     * @return <code>DNSInfo</code> model object with system info
     */
    public DNSInfo getDNSInfo() {
        configFileEditor.setFileName(DNS_CONFIG_FILE);
        configFileEditor.setConfigFileReader(new DNSFileReader());
        try {
            Map values = configFileEditor.readConfig();
            return DNSInfo.create(values);
        } catch (IOException ioe) {
            _log.warn("IOException caught", ioe);
            return null;
        }
    }

    /**
     * Sets the DNS information for the system.
     * @param dnsInfo the new DNS settings to use.
     * @throws <code>SettingsUpdateException</code> if there is a problem
     * updating the settings.
     */
    public void setDNSInfo(DNSInfo dnsInfo) throws SettingsUpdateException {
        configFileEditor.setFileName(DNS_CONFIG_FILE);
        configFileEditor.setConfigFileWriter(new DNSFileWriter(dnsInfo));
        configFileEditor.writeConfig();
    }

    /**
     * Obtain the media info about the CD sitting in the drive.
     * @return the <code>MediaInfoProcessObject</code> that encapsulates the
     * information about the media, e.g.: how many tracks. The <code>MediaInfo<code>
     * fields in the <code>MediaInfoProcessObject<code> only contain valid data
     * if the <code>Status<code> indicates that it occurred normally.
     */
    public MediaInfoProcessObject getMediaInfo() {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return new MediaInfoProcessObject();
        }


        MediaInfoParser parser = new MediaInfoParser();
        MediaInfoProcessObject mediaInfo = (MediaInfoProcessObject) ProcessManager.executeProcess("./getMediaInfo.sh",
                parser);
        if (mediaInfo.getStatus() == 0) {
            _log.debug("PARSED INFO OK");
        } else {
            _log.warn("PARSE FAILURE");
            _log.warn(mediaInfo.getErrorMessage());
            parser.parseLine(mediaInfo.getErrorMessage(), mediaInfo);
        }
        _log.debug(mediaInfo.toString());

        return mediaInfo;
    }

    /**
     * Sets the system time to the supplied value
     * @param date the <code>Date</code> this system clock will be set to.
     * @throws SettingsUpdateException if the system clock fails to be set.
     */
    public void setDate(Date date) throws SettingsUpdateException {

        StringBuffer dateStr = new StringBuffer(20);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int value = calendar.get(Calendar.MONTH) + 1;
        dateStr.append(
                value < 10 ?
                "0" + value :
                "" + value);

        value = calendar.get(Calendar.DATE);
        dateStr.append(
                value < 10 ?
                "0" + value :
                "" + value);

        value = calendar.get(Calendar.HOUR_OF_DAY);
        dateStr.append(
                value < 10 ?
                "0" + value :
                "" + value);

        value = calendar.get(Calendar.MINUTE);
        dateStr.append(
                value < 10 ?
                "0" + value :
                "" + value);

        value = calendar.get(Calendar.YEAR);
        dateStr.append(value + ".");

        value = calendar.get(Calendar.SECOND);
        dateStr.append(
                value < 10 ?
                "0" + value :
                "" + value);

        _log.info("execing trSetDate " + dateStr);

        doNoParseExec("./trSetDate.sh " + dateStr);
    }

    /**
     * Obtains the currently set timezone from the system
     * @return the string for timezone name or null if it cannot be obtained.
     */
    public String getTimeZone() {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return "Australia/Sydney";
        }

        configFileEditor.setFileName(CLOCK_CONFIG_FILE);
        configFileEditor.setConfigFileReader(new ClockFileReader());
        try {
            Map values = configFileEditor.readConfig();
            return (String) values.get("ZONE");
        } catch (IOException ioe) {
            _log.warn("IOException caught", ioe);
            return null;
        }
    }

    /**
     * Sets the system time zone for the system.
     * @param timezone the name of the timezone to use.
     * @throws <code>SettingsUpdateException</code> if there is a problem
     * setting the local.
     */
    public void setTimeZone(String timezone) throws SettingsUpdateException {

        String cmdLine[] = {"./trSetTimezone.sh", timezone};
        ProcessObject processObject =
                ProcessManager.executeProcess(cmdLine,
                parser);

        if (processObject.getStatus() == 0) {
            _log.info("Set timezone to " + timezone);
            return;
        }

        _log.warn("timezone setup failed :" + processObject.getErrorMessage());

        throw new SettingsUpdateException("timezone setup failed: " +
                processObject.getErrorMessage());

    }

    /**
     * Gets the list of valid system timezones
     * @return the list of <code>TimeZoneData</code> objects giving the
     * supported timezones, or null if it cannot be obtained.
     */
    public List getValidTimeZones() {
        List zoneList = null;

        configFileEditor.setFileName(ZONE_TAB_CONFIG_FILE);
        configFileEditor.setConfigFileReader(new ZonetabFileReader());
        try {
            Map zones = configFileEditor.readConfig();
            Iterator keys = zones.keySet().iterator();
            zoneList = new ArrayList(zones.size());
            while (keys.hasNext()) {
                String zone = (String) keys.next();
                String description = (String) zones.get(zone);
                zoneList.add(new TimeZoneData(zone, description));
            }
        } catch (IOException ioe) {
            _log.warn("IOException caught", ioe);
        }
        if (zoneList != null) {
            Collections.sort(zoneList);
        }
        return zoneList;
    }

    /**
     * Gets the list of configured NTP servers on the system.
     * @return the list of NTP server hostnames/IP addresses to check.
     */
    public List getNtpServers() {
        configFileEditor.setFileName(NTP_CONFIG_FILE);
        configFileEditor.setConfigFileReader(new NtpFileReader());
        try {
            Map configFileData = configFileEditor.readConfig();
            List servers = (List) configFileData.get(NtpFileReader.SERVER);
            if (servers != null) {
                return servers;
            }
            _log.warn("now data found fpr ntp server config");
        } catch (IOException ioe) {
            _log.warn("IOException caught", ioe);
        }
        _log.warn("now data found fpr ntp server config");
        return new ArrayList(0);

    }

    /**
     * Sets the new list of systems as the IP addresses/hostnames to check for
     * ntp syncing.
     * @param servers the list of hostnames/IP addresses
     * @throws <code>SettingsUpdateException</code> if there is a problem writing
     * the configuration.
     */
    public void setNtpServers(List servers) throws SettingsUpdateException {
        configFileEditor.setFileName(NTP_CONFIG_FILE);
        configFileEditor.setConfigFileWriter(new NtpFileWriter(servers));
        configFileEditor.writeConfig();

        configFileEditor.setFileName(STEP_TICKERS_CONFIG_FILE);
        configFileEditor.setComment(null);
        configFileEditor.setConfigFileWriter(
                new StepTickerFileWriter(servers));

        configFileEditor.writeConfig();
        configFileEditor.setComment("#");
    }

    /**
     * Attempt to retrieve the card status for the card sitting at the given
     * PCI slot.
     * @param pciSlotId identifier for the PCI slot to scan.
     * @return <code>CardScanProcessObject</code> encapsulating the outcome.
     * If <code>CardScanProcessObject.getStatus()</code> is not 0 then
     * the returned object cannot be assumed to contain correct data.
     */
    public CardScanProcessObject getISDNCard(String pciSlotId) {

        CardScanParser parser = new CardScanParser(pciSlotId);
        String cmdLine[] = {"./CardScan"};

        CardScanProcessObject processObject =
                (CardScanProcessObject) ProcessManager.executeProcess(cmdLine,
                parser);

        return processObject;
    }

    /**
     * Attempt to retrieve the card status for all scanned cards.
     * @return <code>CardScanProcessObject</code> encapsulating the outcome.
     * If <code>CardScanProcessObject.getStatus()</code> is not 0 then
     * the returned object cannot be assumed to contain correct data.
     */
    public CardScanProcessObject getISDNCards() {

        CardScanParser parser = new CardScanParser();
        String cmdLine[] = {"./CardScan"};

        CardScanProcessObject processObject =
                (CardScanProcessObject) ProcessManager.executeProcess(cmdLine,
                parser);

        return processObject;
    }

    /**
     * Executes the specified command and returns without parsing
     * the results returned. If an error occurs during execution a
     * <code>SettingsUpdateException</code> will be created wrapping the
     * error details.
     * @param command the command to execute
     * @throws <code>SettingsUpdateException</code> if an error occurs during
     * execution.
     */
    protected void doNoParseExec(String command)
            throws SettingsUpdateException {
        ProcessObject processObject =
                ProcessManager.executeProcess(command, parser);

        parser.setErrorString(null);

        if (processObject.getStatus() != 0) {
            _log.warn(
                    command + " failed: " + processObject.getErrorMessage());

            throw new SettingsUpdateException(processObject.getErrorMessage());
        }

        _log.debug(command + " succeeeded");
    }

    protected void doNoParseExec(String[] command)
            throws SettingsUpdateException {

        ProcessObject processObject =
                ProcessManager.executeProcess(command, parser);

        parser.setErrorString(null);

        if (processObject.getStatus() != 0) {
            _log.warn(
                    java.util.Arrays.asList(command) + " failed: " + processObject.getErrorMessage());
            throw new SettingsUpdateException(processObject.getErrorMessage());
        }

        _log.debug(java.util.Arrays.asList(command) + " succeeeded");
    }

    /**
     * Executes the specified command and returns without parsing
     * the results returned. If an error occurs during execution a
     * <code>SettingsUpdateException</code> will be created wrapping the
     * error details; the failure is logged at info level only.
     * @param command the command to execute
     * @throws <code>SettingsUpdateException</code> if an error occurs during
     * execution.
     */
    protected void doNoParseExecNoWarn(String command)
            throws SettingsUpdateException {
        ProcessObject processObject =
                ProcessManager.executeProcess(command, parser);

        parser.setErrorString(null);

        if (processObject.getStatus() != 0) {
            _log.info(
                    command + " failed: " + processObject.getErrorMessage());

            throw new SettingsUpdateException(processObject.getErrorMessage());
        }

        _log.debug(command + " succeeeded");
    }

    /**
     * Disables the given service from starting automatically on runlevels 3, 4 and 5.
     * @param service the service to disable.
     * @throws <code>SettingsUpdateException</code> if there is a problem
     * executing the chkconfig command.
     */
    public void disableService(String service)
            throws SettingsUpdateException {
        String cmd[] = {"/sbin/chkconfig", "--level", "345", service, "off"};
        doNoParseExec(cmd);
    }

    /**
     * Enables the given service to start automatically on runlevels 3, 4 and 5.
     * @param service the service to enable.
     * @throws <code>SettingsUpdateException</code> if there is a problem
     * executing the chkconfig command.
     */
    public void enableService(String service)
            throws SettingsUpdateException {
        String cmd[] = {"/sbin/chkconfig", "--level", "345", service, "on"};
        doNoParseExec(cmd);
    }

    /**
     * Call the <code>/etc/init.d/</code> script for the given service with
     * the appropriate parameter.
     * @param service the service to use.
     * @param action the action to perform.
     * @throws <code>SettingsUpdateException</code> if there is a problem
     * executing the command.
     */
    public void initdService(String service, String action)
            throws SettingsUpdateException {
        String cmd = "/etc/init.d/" + service + " " + action;
        String cmdLine[] = {"/etc/init.d/" + service, action};

        SimpleProcessParser parser = new SimpleProcessParser();
        parser.setErrorString(FAILED);
        ProcessObject processObject =
                ProcessManager.executeProcess(cmdLine, parser);
        parser.setErrorString(null);

        if (processObject.getStatus() == 0) {
            _log.info(cmd + " succeeeded");

            return;
        }

        _log.warn(cmd + " failed (status=" + processObject.getStatus() +
                "): " + processObject.getErrorMessage());

        throw new SettingsUpdateException(processObject.getErrorMessage());
    }

    public SMBShareInfo getSMBShareInfo() {
        try {
            configFileEditor.setFileName(FSTAB_CONFIG_FILE);
            configFileEditor.setConfigFileReader(new FstabFileReader());
            Map values = configFileEditor.readConfig();

            configFileEditor.setFileName(CREDENTIALS_CONFIG_FILE);
            configFileEditor.setConfigFileReader(new CredentialsFileReader());
            values.putAll(configFileEditor.readConfig());

            return SMBShareInfo.create(values);
        } catch (IOException ioe) {
            _log.warn("IOException caught ", ioe);
            _log.warn("no data found for smb params config");
            return null;
        }
    }

    public void removeAllCalls() {
        String cmd = "./removeAllCalls.sh";
        try {
            doNoParseExec(cmd);
        } catch (SettingsUpdateException e) {
        }
    }

    /**
     * Sets the values held for SMB/CIFS shares accross the various config
     * files on the system
     * @param info the values to write to the configfiles
     */
    public void setSMBShareInfo(SMBShareInfo info)
            throws SettingsUpdateException {

        if (info == null) {
            _log.info("Removing smb share info from " + FSTAB_CONFIG_FILE);
            new File(CREDENTIALS_CONFIG_FILE).delete();
        } else {
            configFileEditor.setFileName(CREDENTIALS_CONFIG_FILE);
            configFileEditor.setComment(null);
            CredentialsFileWriter credFileWriter = new CredentialsFileWriter(
                    info.getUser(), info.getPassword());
            configFileEditor.setConfigFileWriter(credFileWriter);
            configFileEditor.writeConfig();
        }


        File fstab = new File(FSTAB_CONFIG_FILE);
        File fstabTmp = new File(FSTAB_CONFIG_FILE + ".tmp");

        FstabFileWriter fstabWriter = new FstabFileWriter(fstab, info);
        configFileEditor.setComment(null);
        configFileEditor.setFileName(FSTAB_CONFIG_FILE + ".tmp");
        configFileEditor.setConfigFileWriter(fstabWriter);
        configFileEditor.writeConfig();

        if (fstabTmp.renameTo(fstab)) {
            _log.info("Wrote " + fstab);
            configFileEditor.setComment("#");
        } else {
            throw new SettingsUpdateException(
                    "rename failed: (" + fstabTmp + " -> " + fstab + ")");
        }
    }

    /**
     * Attempts to unmount the samba share at the configured mount point.
     * @param removeConfig should we also remove the config fromt he system?
     * @throws <code>SettingsUpdateException</code> if any error occurs.
     */
    public void unMountSMBShare(boolean removeConfig)
            throws SettingsUpdateException {
        String cmd = "umount " + SMBShareInfo.SMB_MOUNT_POINT;

        if (removeConfig) {
            setSMBShareInfo(null);
        }

        doNoParseExec(cmd);
    }

    public void mountSMBShare()
            throws SettingsUpdateException {
        String cmd = "mount " + SMBShareInfo.SMB_MOUNT_POINT;

        doNoParseExec(cmd);
    }

    public boolean smbShareIsMounted() {
        FileSystemInfo smbfs = getFileSystemInfo(SMBShareInfo.SMB_MOUNT_POINT);

        if (smbfs == null) {
            _log.warn("Error checking df of " + SMBShareInfo.SMB_MOUNT_POINT);
            return false;
        }

        if (smbfs.isLocal()) {
            return false;
        }

        return true;
    }

    public void mountNfsShare(String remoteNsPath, String localNsPath)
            throws SettingsUpdateException {

        String cmdLine[] = {"/bin/mount", "-t", "nfs", "-o",
            "async,rw", remoteNsPath, localNsPath};

        MountShareParser parser = new MountShareParser();
        ProcessObject processObject = ProcessManager.executeProcess(cmdLine,
                parser);

        if (processObject.getStatus() != 0) {
            if (processObject.getErrorMessage() == null) {
                String error = new String(
                        "Mount failed with error code " + processObject.getStatus() + ".");
                processObject.setErrorMessage(error);
            }

            _log.warn("Mount failed: " + processObject.getErrorMessage());

            throw new SettingsUpdateException(processObject.getErrorMessage());
        }
    }

    public void mountWinShare(String remoteNsPath, String localNsPath,
            String nsUser, String nsPassword)
            throws SettingsUpdateException {

        // the user and password go to mount.cifs in a file only this user reads, not on its
        // command line where any local user sees them
        File credentials;
        try {
            credentials = Files.createTempFile("smbcredentials", null).toFile();
            PrintWriter out = new PrintWriter(new FileWriter(credentials));
            new CredentialsFileWriter(nsUser, nsPassword).write(new ArrayList(), out);
            out.close();
            if (out.checkError()) {
                throw new IOException("write error");
            }
        } catch (IOException e) {
            throw new SettingsUpdateException("Cannot write the share's credentials " + e.getMessage());
        }
        String credentialsParam = new String(
                "uid=root,rw,credentials=" + credentials.getPath());

        String cmdLine[] = {"/bin/mount", "-t", "cifs", "-o",
            credentialsParam, remoteNsPath, localNsPath};

        MountShareParser parser = new MountShareParser();
        ProcessObject processObject = ProcessManager.executeProcess(cmdLine,
                parser);
        credentials.delete();

        if (processObject.getStatus() != 0) {
            if (processObject.getErrorMessage() == null) {
                String error = new String(
                        "Mount failed with error code " +
                        processObject.getStatus() + ".");
                processObject.setErrorMessage(error);
            }

            _log.warn("Mount failed: " + processObject.getErrorMessage());

            throw new SettingsUpdateException(processObject.getErrorMessage());
        }
    }

    public void unMountShare(String localNsPath)
            throws SettingsUpdateException {

        String cmd[] = {"umount", localNsPath};

        doNoParseExec(cmd);

    }

    public NetworkShareProcessObject getShareInfo(String path) {
        NetworkShareProcessObject processObject =
                new NetworkShareProcessObject();

        NetworkShareInfoParser parser = new NetworkShareInfoParser();

        String cmdLine[] = {"/bin/df", path};
        processObject =
                (NetworkShareProcessObject) ProcessManager.executeProcess(cmdLine,
                parser);

        if (processObject.getStatus() != 0) {
            _log.warn(
                    "Failed to get info on share: " + path);
        }

        return processObject;
    }

    public void burnSettingsCD() throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }
        String cmd = "./burnSettingsCD.sh";
        doNoParseExec(cmd);

    }

    public void burnSettingsDVD() throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }
        String cmd = "./burnSettingsDVD.sh";
        doNoParseExec(cmd);

    }

    public void loadSettings() throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }

        String cmd = "./loadSettings.sh";
        doNoParseExec(cmd);

    }

    public void mountDisc() throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }

        // Unmount First
        try {
            unMountDisc();
        } catch (SettingsUpdateException e) {
            ;
        }

        String cmd = "mount " + DVD_MOUNT_POINT;
        doNoParseExec(cmd);

    }

    public void unMountDisc() throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            String cmd = "umount " + DVD_MOUNT_POINT;
            doNoParseExecNoWarn(cmd);
        }
    }

    public void burnCD() throws SettingsUpdateException {
        doNoParseExec("." + File.separator + "burnCD.sh");
    }

    public void burnDVD() throws SettingsUpdateException {
        doNoParseExec("." + File.separator + "burnDVD.sh");
    }

    public boolean lockCDDrawSync() {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        boolean ok = true;

        if (os.equals("linux")) {
            final String command = "." + File.separator + "cd-lock /dev/dvd";
            final ProcessObject processObject =
                    ProcessManager.executeProcess(command, parser);
            parser.setErrorString(null);
            ok = (processObject.getStatus() == 0);
        }
        return ok;
    }

    public boolean unlockCDDrawSync() {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            final String command = "." + File.separator + "cd-unlock /dev/dvd";
            ProcessManager.executeProcess(command, parser);
            parser.setErrorString(null);
        }
        return true;
    }

    public void lockCDDraw() {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            Thread t = new Thread() {

                public void run() {
                    String command = "." + File.separator + "cd-lock /dev/dvd";
                    ProcessManager.executeProcess(command, parser);
                    parser.setErrorString(null);
                }
            };
            t.start();
        }
    }

    public void unlockCDDraw() {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            Thread t = new Thread() {

                public void run() {
                    String command = "." + File.separator +
                            "cd-unlock /dev/dvd";
                    ProcessManager.executeProcess(command, parser);
                    parser.setErrorString(null);
                }
            };
            t.start();
        }
    }

    public void mountUSB() throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }

        // Unmount First
        try {
            unMountUSB();
        } catch (SettingsUpdateException e) {
            ;
        }

        String cmd = "mount " + USB_MOUNT_POINT;
        doNoParseExec(cmd);
    }

    public void unMountUSB() throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (os.equals("linux")) {
            String cmd = "umount " + USB_MOUNT_POINT;
            doNoParseExecNoWarn(cmd);
        }
    }

    public boolean zipSettings() {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");
        if (os.equals("linux")) {

            String command = "." + File.separator + "zipSettings.sh";
            ProcessManager.executeProcess(command,
                    parser);
            parser.setErrorString(null);
        }
        return true;
    }

    public boolean unzipSettings() {
        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");
        if (os.equals("linux")) {
            String command = "." + File.separator + "unzipSettings.sh";
            ProcessManager.executeProcess(command,
                    parser);
            parser.setErrorString(null);
        }
        return true;
    }

    /**
     * Password should have no spaces
     * @param password
     * @throws SettingsUpdateException
     */
    public void setDialupPassword(String password) throws SettingsUpdateException {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return;
        }
        doNoParseExec(new String[] {
            "." + File.separator + "changeDialupPassword.sh", password});
    }

    public void updateHostsFile(String hostname, String ipAddress)
            throws SettingsUpdateException {
        try (FileWriter writer = new FileWriter(System.getProperty("hosts.config", "/etc/hosts"), false);
                BufferedWriter bufWriter = new BufferedWriter(writer)) {
            bufWriter.write(
                    "# Do not remove the following line, or various programs");
            bufWriter.newLine();
            bufWriter.write("# that require network functionality will fail.");
            bufWriter.newLine();
            bufWriter.write("127.0.0.1\tlocalhost.localdomain\tlocalhost");
            bufWriter.newLine();

            if (hostname != null && !hostname.trim().equals("") && ipAddress != null) {
                bufWriter.write(ipAddress);
                bufWriter.write("\t");
                bufWriter.write(hostname);
                bufWriter.newLine();
            }

            bufWriter.close();
            writer.close();
        } catch (IOException e) {
            throw new SettingsUpdateException("Cannot update /etc/hosts " +
                    e.getMessage());
        }
    }

    public void removeEmptyDirectories() throws SettingsUpdateException {
        doNoParseExec("." + File.separator + "removeEmptyDirs.sh");
    }

    public void findAllTRCFiles(String baseDir) throws SettingsUpdateException {
        doNoParseExec(new String[] {
            "." + File.separator + "findAllTRCFiles.sh", baseDir});
    }

    public void eraseDVD()
            throws SettingsUpdateException {
        doNoParseExec("." + File.separator + "eraseDVD.sh");
    }

    public void eraseCD()
            throws SettingsUpdateException {
        doNoParseExec("." + File.separator + "eraseCD.sh");
    }

    /**
     * Copy <code>source</code> to <code>destination</code>
     * @param source the source file
     * @param destination the destination file
     * @return true if successful
     */
    protected boolean copyFile(File source, File destination) {
        byte[] buf = new byte[1024];
        int i = 0;

        try (FileInputStream fis = new FileInputStream(source);
                FileOutputStream fos = new FileOutputStream(destination)) {
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            fis.close();
            fos.close();
        } catch (IOException ioe) {
            _log.warn("Failed to copy " + source + " to " + destination);
            return false;
        }
        return true;
    }

    /**
     * Get the version of the time zone data.
     * Right now this function is Linux only.
     * @return The version for this time zone data. Ex. 2005r
     */
    public String getTimeZoneDataVersion() {

        // Determine which OS
        String os = Environment.getInstance().getProperty("os", "linux");

        if (!os.equals("linux")) {
            return "";
        }

        SingleStringParser parser = new SingleStringParser();
        String cmdLine[] = {"/bin/rpm", "-q", "--qf", "%{VERSION}\\n", "tzdata"};
        ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);

        String version = "";
        if (processObject.getStatus() == 0) {
            version = processObject.getOutput();
        }

        _log.debug("Time Zone Data version = " + version);
        return version;
    }

    public static void main(final String[] args) throws IOException {
        new CmdLine(SystemInfo.getInstance());
    }
}
