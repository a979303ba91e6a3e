package com.talnetix.app.remote;

import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.dom.archiver.ArchiveListener;
import com.talnetix.dom.archiver.Archiver;
import com.talnetix.dom.archiver.ManualArchiveOptions;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.StringUtils;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

/**
 * Remote service for starting, monitoring and cancelling manual archiving,
 * and for marking external archive sessions.
 */
public class TRArchiveServiceImpl extends UnicastRemoteObject implements
        TRArchiveServiceRI {

    private static final long serialVersionUID = -3787021239667170807L;

    // Logger
    private static Logger logger = Logger.getLogger("com.talnetix.app.remote");

    // Status text of latest manual archive activity; used for notifying
    // users of what's happening
    private volatile String manualArchiveStatus;
    private volatile boolean manualArchiveOK;

    /**
     * Default constructor; exports the service
     * @param socketNumber the port the remote object is exported on
     */
    public TRArchiveServiceImpl(int socketNumber) throws RemoteException {
        super(socketNumber);
    }

    /**
     * This will trigger the manual archiving mechanism on the server it is hosted on. 
     * Remote callers can poll getArchiveStatus() to follow its progress.
     * 
     * @return true if archive initiated, false if something in progress or archiving failed
     * @throws SecurityException
     * @throws RemoteException
     */
    public boolean startArchive(String securityKey, ArchiveCallsType archiveCallsType,
            ArchiveDeviceType archiveDeviceType, boolean deleteCallsAfterArchive,
            boolean markCallsAfterArchive, SearchCriteria searchCriteria) throws com.talnetix.base.exception.SecurityException, RemoteException {
        String user = null;
        // Security check on user, depending on argument to confirm delete
        if(deleteCallsAfterArchive) {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
        }
        else {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
        }
        logger.info("Remote user " + user + " initiating archiving");
        // Each busy condition is checked in turn; the first one found sets the status text that
        // pollers of getArchiveStatus will see and the call returns false without starting
        // anything.
        if(RecorderStatusMgr.isArchiving()) {
            manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.ArchivingInProgress");
            logger.error(manualArchiveStatus);
            return false;
        }
        if(RecorderStatusMgr.isHouseKeeping()) {
            manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.HouseKeepingInProgress");
            logger.error(manualArchiveStatus);
            return false;
        }
        if(RecorderStatusMgr.isTranscoding()) {
            manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.TranscodingInProgress");
            logger.error(manualArchiveStatus);
            return false;
        }
        if(RecorderStatusMgr.isDatabaseRebuilding()) {
            manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.DbRebuildInProgress");
            logger.error(manualArchiveStatus);
            return false;
        }
        if(RecorderStatusMgr.isErasingDVD()) {
            manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.DiscEraseInProgress");
            logger.error(manualArchiveStatus);
            return false;
        }
        // Check valid arguments
        if(archiveCallsType.getType()<0 || archiveCallsType.getType() >= ArchiveCallsType.types.length) {
            String message = "Invalid archive type " + archiveCallsType.getType();
            logger.error(message);
            throw new RemoteException(message);
        }
        if(archiveDeviceType.getType()<0 || archiveDeviceType.getType() >= ArchiveDeviceType.types.length) {
            String message = "Invalid archive device " + archiveDeviceType.getType();
            logger.error(message);
            throw new RemoteException(message);
        }
        // IF caller wants found calls, should be search criteria
        if(archiveCallsType.getType() == ArchiveCallsType.FOUND_CALLS.getType() && searchCriteria==null) {
            String message = "Request does not specify search criteria";
            logger.error(message);
            throw new RemoteException(message);
        }

        logger.info("Creating " + ArchiveCallsType.getNames()[archiveCallsType.getType()]
                                     + " archive on " + ArchiveDeviceType.getNames()[archiveDeviceType.getType()]);
        if(archiveCallsType.getType() == ArchiveCallsType.FOUND_CALLS.getType()) {
            logger.info(searchCriteria.toString());
        }
        manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.Archiving");
        logger.info(manualArchiveStatus);
        // Set to true before starting; only the archiveFailed and error callbacks clear it, so the
        // returned value reflects any failure those callbacks reported before archiveCallsNow
        // returned.
        manualArchiveOK = true;

        // Start up the Archive. 
        ManualArchiveOptions options = new ManualArchiveOptions(archiveCallsType, archiveDeviceType, 
        		deleteCallsAfterArchive, markCallsAfterArchive, searchCriteria);
        // The listener callbacks overwrite manualArchiveStatus as the archive progresses, which is
        // how remote callers follow it by polling.
        Archiver.getInstance().archiveCallsNow(options, new ArchiveListener() {

            public void archiveCompleted(boolean moreToArchive) {
                manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.ArchiveComplete");
                logger.info(manualArchiveStatus); 
                // Some things archived to CD so we'll unlock the CD tray
                // just in case the user is waiting for that
                if(RecorderStatusMgr.isServerVersion()) {
                    // On the server version the CD tray is unlocked on completion, failure and
                    // cancellation alike, so the user can reach the disc whatever the outcome.
                    SystemInfo.getInstance().unlockCDDraw();    
                }
            }

            // Called when something goes wrong
            public void archiveFailed(String errorMessage) {
                manualArchiveStatus = StringUtils.printf(Messages.getString("TRArchiveServiceImpl.ArchiveFailed"), new Object[] {
                        errorMessage});
                logger.error(manualArchiveStatus);
                manualArchiveOK = false;
                // Same as Completed
                if(RecorderStatusMgr.isServerVersion()) {
                    SystemInfo.getInstance().unlockCDDraw();    
                }
            }

            // Post updated status text
            public void updateProgress(String text) {
                manualArchiveStatus = text;
                logger.info(manualArchiveStatus);   
            }

            // When the archive wants a disc, then...
            public void insertCD(String text, int numberRequired) {
                manualArchiveStatus = StringUtils.printf(Messages.getString("TRArchiveServiceImpl.InsertDisc"), new Object[] {
                        text, numberRequired});
                logger.info(manualArchiveStatus);
                // In a server environment we open the tray and give the user some time to
                // put media into it
                try {
                    if(RecorderStatusMgr.isServerVersion()) {
                        SystemInfo.getInstance().unlockCDDraw();
                    }
                    // Waits 7 seconds after the disc request so the user has time to load media
                    // before archiving continues; an interrupt simply ends the wait early.
                    Thread.sleep(7000L);
                }
                catch (InterruptedException ex) {
                }
            }

            public void archiveCancelled() {
                manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.Cancelled");
                logger.info(manualArchiveStatus);
                // This would also unlock the DVD tray for the user
                if(RecorderStatusMgr.isServerVersion()) {
                    SystemInfo.getInstance().unlockCDDraw();    
                }
            }

            // Unlike archiveFailed, this marks the archive as not OK but leaves the CD tray
            // locked.
            public void error(String errorMessage) {
                manualArchiveStatus = StringUtils.printf(Messages.getString("TRArchiveServiceImpl.ArchiveError"), new Object[] {
                        errorMessage});
                logger.error(manualArchiveStatus);
                manualArchiveOK = false;       
            }
        });
        return manualArchiveOK;
    }

    /**
     * This cancels any outstanding Manual Archive.
     * 
     * @throws SecurityException
     * @throws RemoteException
     */
    public void cancelArchive(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException {
        String user = null;
        // We have two different users we can work with - plain old user or admin
        try {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
        }
        catch(com.talnetix.base.exception.SecurityException sx) {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
        }
        logger.info("Remote user " + user + " ceasing archiving");
        // The status is set before cancel is requested, so pollers see the cancelling text until
        // the archiveCancelled callback replaces it.
        manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.CancellingArchive");
        Archiver.getInstance().cancel(); 
    }

    /**
     * This gives a progress report of the latest manual archive - callers can
     * poll this to understand what's going on.
     * 
     * @param securityKey
     * @return the latest manual archive status text
     * @throws SecurityException
     * @throws RemoteException
     */
    public String getArchiveStatus(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException {
        String user = null;
        // We have two different users we can work with - plain old user or admin
        try {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
        }
        catch(com.talnetix.base.exception.SecurityException sx) {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
        }
        // Returns whatever text was last written, including text left from an earlier archive or
        // from a refused start.
        return manualArchiveStatus;
    }

    /**
     * Starts an external archive session. It will set the Manual Archiving
     * indicator, provided nothing else is in progress.
     * 
     * @throws SecurityException
     * @throws RemoteException
     */
    public void startExternalArchive(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException {
        String user = null;
        // We have two different users we can work with - plain old user or admin
        try {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
        }
        catch(com.talnetix.base.exception.SecurityException sx) {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
        }
        logger.info("Remote user " + user + " starting external archive session");

        // OK so nothing else is happening then...
        if(RecorderStatusMgr.isArchiving()) {
            throw new RemoteException("Archiving in progress - try again later");
        }
        if(RecorderStatusMgr.isHouseKeeping()) {
            throw new RemoteException("Housekeeping in progress - try again later");
        }
        if(RecorderStatusMgr.isTranscoding()) {
            throw new RemoteException("Transcoding in progress - try again later");
        }
        if(RecorderStatusMgr.isDatabaseRebuilding()) {
            throw new RemoteException("DB rebuild in progress - try again later");
        }
        // The indicator stays set until endExternalArchive clears it; nothing in this class clears
        // it otherwise.
        RecorderStatusMgr.setManualArchiving(true);
    }

    /**
     * Ends an external archiving session started with startExternalArchive;
     * clears the Manual Archiving indicator.
     * 
     * @throws SecurityException
     * @throws RemoteException
     */
    public void endExternalArchive(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException {
        String user = null;
        // We have two different users we can work with - plain old user or admin
        try {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
        }
        catch(com.talnetix.base.exception.SecurityException sx) {
            user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
        }

        logger.info("Remote user " + user + " ending external archive session");
        // Cleared without checking that a session was started, so calling this alone is harmless
        // to the flag's final state.
        RecorderStatusMgr.setManualArchiving(false);
    }
}
