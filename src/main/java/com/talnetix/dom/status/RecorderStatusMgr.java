/*
 * Keeps one shared SystemStatus object and serves the recorder's status from it through static
 * methods. getRecorderStatus fills it from settings, the version, the housekeeping and recording
 * state, the disk usage, the telephony providers and the time zone data version. It sets
 * infoCached once done. Most accessors call it first if infoCached is still false, so the first
 * read fills the object. The recording count is read from the database only on that first fill and
 * is then kept by increment and decrement calls. Disk usage is measured at most once every 120
 * seconds, and refreshDiskSpace forces a new reading.
 */
package com.talnetix.dom.status;

import com.talnetix.app.bom.SystemStatus;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBRebuilder;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.housekeeper.HouseKeeper;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderManager;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.DiskInfo;
import com.talnetix.tech.util.Environment;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class manages the status information of the system.
 */
public class RecorderStatusMgr {
  private static Logger logger = Logger
      .getLogger("com.talnetix.dom.status");
  
  /**
   * Time of the last adjusted disk reading; null forces the next call to measure.
   */
  private static Date timeSinceLastDiskCheck = null;
  private static Date timeSinceLastRawDiskCheck = null;
  /**
   * Last raw disk percentage, returned unchanged between measurements.
   */
  private static int rawDiskPercent;

  /**
   * Re-reads the row count from the database, replacing any count kept by increment and decrement.
   */
  public static void refreshNumberOfCalls() {
    try {
      status.setNumberOfRecordings(DBManager.getMainDB()
          .getRecordingTable().getRowCount("STATUS"));
    } catch (Exception e) {
      logger.warn("Cannot get MainDB row count",
          e);
    }
  }

  public static SystemStatus getRecorderStatus() {
    logger.debug("Retrieving recorder status.");
    status.setRecorderID(EmbeddedDB.getInstance().getGeneralSettings().getRecorderID()+"");
    status.setModelType(EmbeddedDB.getInstance().getGeneralSettings().getModelType());
    try {
      status.setVersion(Version.getCurrentVersion());
    } catch (IOException e1) {
      logger.error("Cannot read version", e1);
      status.setVersion("Unkown");
    }    
    status.setHouseKeeping(HouseKeeper.getInstance().isHouseKeeping());
    status.setRecording(Recorder.getInstance().isRecording());
    status.setDiskPercentUsed(getAdjustedDiskPercentage());
    // ORed with the existing flag, so a true set through setDatabaseRebuilding stays true until it
    // is set false there.
    status.setDatabaseRebuilding(status.isDatabaseRebuilding() || DBRebuilder.getInstance().isRebuilding());
    
    ChannelConfiguration cc = EmbeddedDB.getInstance()
    	.getChannelConfiguration();
    
    // Each channel type's provider is looked up by its first channel; with no channels or no
    // provider the description is UNKNOWN.
    if(cc.getAnalogChannelCount() > 0){
	    TelephonyProvider tp = TelephonyProviderManager.getInstance()
			.getProvider(cc.getAnalogStartChannel());
      if(tp != null){
    	  status.setAnalogChannelDescription(tp.getChannelDescription());
      } else {
    	  logger.debug("No analog provider.");
    	  status.setAnalogChannelDescription("UNKNOWN");
      }
    } else {
    	logger.debug("No analog channels");
    	status.setAnalogChannelDescription("UNKNOWN");
    }
    
    if(cc.getIsdnChannelCount() > 0){
	    TelephonyProvider tp = TelephonyProviderManager.getInstance()
			.getProvider(cc.getIsdnStartChannel());
      if(tp != null){
    	  status.setIsdnChannelDescription(tp.getChannelDescription());
      } else {
    	  logger.debug("No ISDN provider.");
    	  status.setIsdnChannelDescription("UNKNOWN");
      }
    } else{
    	logger.debug("No ISDN channels.");
    	status.setIsdnChannelDescription("UNKNOWN");
    }
    
    if(cc.getVoipChannelCount() > 0){
	    TelephonyProvider tp = TelephonyProviderManager.getInstance().
	    	getProvider(cc.getVoipStartChannel());
	    if(tp != null){
	    	status.setVoipChannelDescription(tp.getChannelDescription());
	    } else {
    	  logger.debug("No VoIP provider.");
	    	status.setVoipChannelDescription("UNKNOWN");
	    }
    } else {
		  logger.debug("No VoIP provider.");
    	status.setVoipChannelDescription("UNKNOWN");
    }
    
    // Only the first fill counts rows; it starts from 0 so a failed count leaves zero instead of a
    // stale value.
    if(!infoCached){
      status.setNumberOfRecordings(0L);
      try {
        status.setNumberOfRecordings(DBManager.getMainDB()
            .getRecordingTable().getRowCount("STATUS"));
      } catch (Exception e) {
        logger.warn("Cannot get MainDB row count",
            e);
      }
    }
    
    status.setTimeZoneDataVersion(SystemInfo.getInstance().getTimeZoneDataVersion());
    
    // Set only after all fields are filled, so later accessors skip the refresh.
    infoCached = true;
    
    return status;
  }

  /**
   * If this is the first access, the count is first read from the database and then incremented.
   */
  public static void incrementNumberOfRecordings() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    status.setNumberOfRecordings(status.getNumberOfRecordings() + 1);
  }

  public static String getVersion() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.getVersion();
  }

  public static String getAnalogChannelDescription() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.getAnalogChannelDescription();
  }

  public static String getIsdnChannelDescription() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.getIsdnChannelDescription();
  }

  /**
   * Returns the VoIP channel description.
   */
  public static String getSnifferChannelDescription() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.getVoipChannelDescription();
  }

  public static void setManualArchiving(boolean manArchive) {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    status.setManualArchiving(manArchive);
  }

  public static void setErasingDVD(boolean erasing) {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    status.setErasingDVD(erasing);
  }

  public static void setAutoArchiving(boolean autoArchive) {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    status.setAutoArchiving(autoArchive);
  }

  public static void setHouseKeeping(boolean houseKeeping) {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    status.setHouseKeeping(houseKeeping);
  }

  public static boolean isHouseKeeping() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.isHouseKeeping();
  }

  public static void setTranscoding(boolean transcoding) {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    status.setTranscoding(transcoding);
  }

  public static boolean isTranscoding() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.isTranscoding();
  }

  /**
   * True while either automatic or manual archiving is flagged.
   */
  public static boolean isArchiving() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.isAutoArchiving() || status.isManualArchiving();
  }

  public static boolean isErasingDVD() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.isErasingDVD();
  }

  public static int getNumberOfActiveCalls() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.getNumberOfActiveCalls();
  }

  public static void setNumberOfActiveCalls(int activeCalls) {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    status.setNumberOfActiveCalls(activeCalls);
  }

  public static void decrementNumberOfRecordings() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    status.setNumberOfRecordings(status.getNumberOfRecordings() - 1);
  }

  public static long getNumberOfRecordings() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.getNumberOfRecordings();
  }
  
  /**
   * Unlike most setters, this does not trigger the first fill; the value is kept through the OR in
   * getRecorderStatus.
   */
  public static void setDatabaseRebuilding(boolean rebuilding){
  	status.setDatabaseRebuilding(rebuilding);
  }
  
  public static boolean isDatabaseRebuilding(){
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
  	return status.isDatabaseRebuilding();
  }
  
  /**
   * No first fill here or in the next few accessors; they read whatever the status object holds.
   */
  public static void setStartupInProgress(boolean inProgress){
    status.setStartupInProgress(inProgress);
  }
  
  public static boolean isStartupInProgress(){
  	return status.isStartupInProgress();
  }
  
  public static boolean isUserLoggedIn(){
  	return status.isUserLoggedIn();
  }
  
  public static void setUserLoggedIn(boolean loggedIn){
    status.setUserLoggedIn(loggedIn);
  }

  /**
   * The disk space is only counted every 2 minutes. The value returned
   * reflects what has been counted last. It might be now or it might have
   * been 2 minutes ago.
   * 
   * @return Adjusted used disk percentage
   */
  public static int getAdjustedDiskPercentage() {
    // Elapsed time is truncated to whole seconds, so a refresh happens from 121 s on; at 120.9 s
    // the cached value is returned.
    Date now = new Date();
    if (timeSinceLastDiskCheck == null
        || ((now.getTime() - timeSinceLastDiskCheck.getTime()) / 1000) > 120) {
      timeSinceLastDiskCheck = now;
      int diskPercentage = 0;
      String os = Environment.getInstance()
          .getProperty("os", "linux");
      if (os.equals("linux")) {
        diskPercentage = SystemInfo.getInstance()
            .getDiskUsedPercentage(RecordingStorage.getRoot());
      } else {
        diskPercentage = DiskInfo.percentFull("C:");
      }
      // Example: a disk 37% full reports 32; a disk 3% full would give -2 and is clamped to 0.
      int rootSpace = 5;
      // Leave out the reserved 5% from the reported usage
      int usedPercent = (diskPercentage - rootSpace);
      if (usedPercent < 0) {
        usedPercent = 0;
      }
      int diskSpace = (usedPercent + (usedPercent * 0));
      if (diskSpace > 100) {
        diskSpace = 100;
      }
      status.setDiskPercentUsed(diskSpace);
    }
    return status.getDiskPercentUsed();
  }

  /**
   * Refreshes the disk percentage if it has not been counted in the last 2
   * minutes and returns the last counted value. It might be now or it might
   * have been 2 minutes ago.
   *
   * @return Used disk percentage 
   */
  public static synchronized int getDiskPercentage() {
    // Uses its own timestamp and reports the undeducted value, so it can read 37 while
    // getAdjustedDiskPercentage reads 32.
    Date now = new Date();
    if (timeSinceLastRawDiskCheck == null
        || ((now.getTime() - timeSinceLastRawDiskCheck.getTime()) / 1000) > 120) {
      timeSinceLastRawDiskCheck = now;
      String os = Environment.getInstance()
          .getProperty("os", "linux");
      if (os.equals("linux")) {
        rawDiskPercent = (SystemInfo.getInstance()
        		.getDiskUsedPercentage(RecordingStorage.getRoot()));
      } else {
        rawDiskPercent = (DiskInfo
            .percentFull("C:"));
      }
    }
    return rawDiskPercent;
  }

  /**
   * Clearing both timestamps makes the next call to either disk method measure again.
   */
  public static synchronized void refreshDiskSpace() {
    timeSinceLastDiskCheck = null;
    timeSinceLastRawDiskCheck = null;
  }

  public static boolean isDvdDriveInstalled() {
    if(!infoCached){
      RecorderStatusMgr.getRecorderStatus();
    }
    return status.isDvdDriveInstalled();
  }
  
  /**
   * Returns the stored flag directly, without triggering the first fill.
   */
  public static boolean isServerVersion() {
    return status.isServerVersion();
  }

  public static void setServerVersion(boolean server) {
    status.setServerVersion(server);
  }
  
  public static int getModelType(){
	if(!infoCached){
	  RecorderStatusMgr.getRecorderStatus();
	}
	return status.getModelType();
  }
  
  /**
   * An instance method, yet it writes the shared static status.
   */
  public void setModelType(int modelType){
	status.setModelType(modelType);
  }
  
  /**
   * False until getRecorderStatus completes once; nothing here resets it.
   */
  private static boolean infoCached = false;
  /**
   * The single status object that all methods read and write.
   */
  private static SystemStatus status = new SystemStatus();
}
