/*
 * A serializable bag of recorder flags, counts and descriptions that the server fills through
 * setters and clients read through getters. Every accessor reads or writes its field directly,
 * with no checks or derived values, so the object carries exactly what was last set. Fields that
 * are never set keep the Java defaults (false, 0, null), except the DVD flag, which starts true.
 * toString dumps every field, one per line, for logging.
 */
package com.talnetix.app.bom;

import java.io.Serializable;

/**
 * Recorder state sent to remote clients; filled by RecorderStatusMgr.
 */
public class SystemStatus implements Serializable
{
	/**
	 * A fixed UID lets client and server exchange instances as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This count is a long, unlike the other counts, which are ints.
	 */
	private long numberOfRecordings;
	private String recorderID;
	/**
	 * A plain number; this class maps it to no model names.
	 */
	private int modelType;
	private String version;
	/**
	 * Each boolean flag is independent and setting one clears no other, e.g. recording and
	 * houseKeeping may both be true.
	 */
	private boolean houseKeeping;
	private boolean recording;
	/**
	 * There is no range check: any int given to the setter is stored and reported.
	 */
	private int diskPercentUsed;
	private boolean databaseRebuilding;
	/**
	 * The three channel descriptions are independent strings; nothing here combines them or
	 * derives a channel count from them.
	 */
	private String analogChannelDescription;
	private String isdnChannelDescription;
	private String voipChannelDescription;
	private String timeZoneDataVersion;
	private boolean manualArchiving;
	private boolean autoArchiving;
	private boolean erasingDVD;
	private boolean transcoding;
	/**
	 * Stored as given; nothing here ties it to the recording flag or to ChannelStatus objects.
	 */
	private int numberOfActiveCalls;
	private boolean startupInProgress;
	private boolean userLoggedIn;
	// The appliance ships with a DVD drive; whoever detects otherwise clears it.
	private boolean dvdDriveInstalled = true;
	private boolean serverVersion;

	/**
	 * The getter and setter pairs follow bean naming (isX for booleans), so the properties can be
	 * read by name.
	 */
	public long getNumberOfRecordings() { return numberOfRecordings; }
	public void setNumberOfRecordings(long numberOfRecordings) { this.numberOfRecordings = numberOfRecordings; }
	public String getRecorderID() { return recorderID; }
	public void setRecorderID(String recorderID) { this.recorderID = recorderID; }
	public int getModelType() { return modelType; }
	public void setModelType(int modelType) { this.modelType = modelType; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public boolean isHouseKeeping() { return houseKeeping; }
	public void setHouseKeeping(boolean houseKeeping) { this.houseKeeping = houseKeeping; }
	public boolean isRecording() { return recording; }
	public void setRecording(boolean recording) { this.recording = recording; }
	public int getDiskPercentUsed() { return diskPercentUsed; }
	public void setDiskPercentUsed(int diskPercentUsed) { this.diskPercentUsed = diskPercentUsed; }
	public boolean isDatabaseRebuilding() { return databaseRebuilding; }
	public void setDatabaseRebuilding(boolean databaseRebuilding) { this.databaseRebuilding = databaseRebuilding; }
	public String getAnalogChannelDescription() { return analogChannelDescription; }
	public void setAnalogChannelDescription(String analogChannelDescription) { this.analogChannelDescription = analogChannelDescription; }
	public String getIsdnChannelDescription() { return isdnChannelDescription; }
	public void setIsdnChannelDescription(String isdnChannelDescription) { this.isdnChannelDescription = isdnChannelDescription; }
	public String getVoipChannelDescription() { return voipChannelDescription; }
	public void setVoipChannelDescription(String voipChannelDescription) { this.voipChannelDescription = voipChannelDescription; }
	public String getTimeZoneDataVersion() { return timeZoneDataVersion; }
	public void setTimeZoneDataVersion(String timeZoneDataVersion) { this.timeZoneDataVersion = timeZoneDataVersion; }
	public boolean isManualArchiving() { return manualArchiving; }
	public void setManualArchiving(boolean manualArchiving) { this.manualArchiving = manualArchiving; }
	public boolean isAutoArchiving() { return autoArchiving; }
	public void setAutoArchiving(boolean autoArchiving) { this.autoArchiving = autoArchiving; }
	public boolean isErasingDVD() { return erasingDVD; }
	public void setErasingDVD(boolean erasingDVD) { this.erasingDVD = erasingDVD; }
	public boolean isTranscoding() { return transcoding; }
	public void setTranscoding(boolean transcoding) { this.transcoding = transcoding; }
	public int getNumberOfActiveCalls() { return numberOfActiveCalls; }
	public void setNumberOfActiveCalls(int numberOfActiveCalls) { this.numberOfActiveCalls = numberOfActiveCalls; }
	public boolean isStartupInProgress() { return startupInProgress; }
	public void setStartupInProgress(boolean startupInProgress) { this.startupInProgress = startupInProgress; }
	public boolean isUserLoggedIn() { return userLoggedIn; }
	public void setUserLoggedIn(boolean userLoggedIn) { this.userLoggedIn = userLoggedIn; }
	/**
	 * Deserialization does not run field initialisers, so a stream lacking this field leaves it
	 * false rather than the true default.
	 */
	public boolean isDvdDriveInstalled() { return dvdDriveInstalled; }
	/**
	 * This setter is the only way to clear the true default.
	 */
	public void setDvdDriveInstalled(boolean dvdDriveInstalled) { this.dvdDriveInstalled = dvdDriveInstalled; }
	public boolean isServerVersion() { return serverVersion; }
	public void setServerVersion(boolean serverVersion) { this.serverVersion = serverVersion; }

	public String toString()
	{
		// The header has no separator, and every field follows on its own line as name=value.
		StringBuffer sb = new StringBuffer("SystemStatus");
		sb.append("\nnumberOfRecordings=").append(numberOfRecordings);
		sb.append("\nrecorderID=").append(recorderID);
		sb.append("\nmodelType=").append(modelType);
		sb.append("\nversion=").append(version);
		sb.append("\nhouseKeeping=").append(houseKeeping);
		sb.append("\nrecording=").append(recording);
		sb.append("\ndiskPercentUsed=").append(diskPercentUsed);
		sb.append("\ndatabaseRebuilding=").append(databaseRebuilding);
		// A null description is appended as the text null.
		sb.append("\nanalogChannelDescription=").append(analogChannelDescription);
		sb.append("\nisdnChannelDescription=").append(isdnChannelDescription);
		sb.append("\nvoipChannelDescription=").append(voipChannelDescription);
		sb.append("\ntimeZoneDataVersion=").append(timeZoneDataVersion);
		sb.append("\nmanualArchiving=").append(manualArchiving);
		sb.append("\nautoArchiving=").append(autoArchiving);
		sb.append("\nerasingDVD=").append(erasingDVD);
		sb.append("\ntranscoding=").append(transcoding);
		sb.append("\nnumberOfActiveCalls=").append(numberOfActiveCalls);
		sb.append("\nstartupInProgress=").append(startupInProgress);
		sb.append("\nuserLoggedIn=").append(userLoggedIn);
		sb.append("\ndvdDriveInstalled=").append(dvdDriveInstalled);
		sb.append("\nserverVersion=").append(serverVersion);
		// A fresh object prints dvdDriveInstalled=true and serverVersion=false.
		return sb.toString();
	}
}
