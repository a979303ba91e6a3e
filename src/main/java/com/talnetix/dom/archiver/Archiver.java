package com.talnetix.dom.archiver;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * Archiver Bean
 *
 * Provides common interface to archiver
 */
public class Archiver
{
    /**
     * This gets the pointer to the only instance of this singleton
     * @return The static instance
     */
    public static Archiver getInstance() { return sInstance; }

    /**
     * Archive unarchived calls automatically
     * @param deviceType Type of device to archive to
     * @param listener Listener to post events to
     */
    public boolean autoArchive(ArchiveDeviceType deviceType, ArchiveListener listener)
    {
        // Notification sent before the archive starts
        NotificationUtility.broadcast(NotificationUtility.ARCHIVE_STARTED);

        // Automatic runs archive only unarchived calls, never prompt (manual is false), never
        // delete, and always mark archived calls; there is no search criteria.
        boolean result = archiveCallsNow(listener, ArchiveCallsType.UNARCHIVED_CALLS, deviceType, false, false, true, null);

        // Notification sent after the archive is done
        NotificationUtility.broadcast(NotificationUtility.ARCHIVE_ENDED);
        return result;
    }

    public boolean archiveCallsNow(ManualArchiveOptions archiveOptions, ArchiveListener listener)
    {
        // Notification sent before the archive starts
        NotificationUtility.broadcast(NotificationUtility.ARCHIVE_STARTED);

        // The found-calls type needs the search criteria carried in the options, otherwise the
        // private overload fails before any archiving starts.
        boolean result = archiveCallsNow(listener, archiveOptions.getArchiveType()
                ,archiveOptions.getDeviceType(), true, archiveOptions.isDeleteCalls()
                ,archiveOptions.isMarkCalls(), archiveOptions.getSearchCriteria());

        // Only a deleting archive changes the stored call count, so the refresh is skipped
        // otherwise; it runs even if the archive failed partway.
        if(archiveOptions.isDeleteCalls())
        {
            // Refresh the call count, as archived calls have been deleted.
            RecorderStatusMgr.refreshNumberOfCalls();
        }
        // Notification sent after the archive is done
        NotificationUtility.broadcast(NotificationUtility.ARCHIVE_ENDED);
        return result;
    }

    /**
     * Unlocks the CD tray
     */
    public void unlockTrayIfLoggedIn()
    {
        SystemInfo.getInstance().unlockCDDraw();

    }

    /**
     * Archive calls right now. The calls to archive are based on the criteria
     *
     * @param deviceType Type of device to archive to
     * @param listener Listener to post events to
     */
    private boolean archiveCallsNow(ArchiveListener listener, ArchiveCallsType archiveCallsType, ArchiveDeviceType deviceType
                                        , boolean manual, boolean deleteArchivedCalls, boolean markArchivedCalls
                                        , SearchCriteria searchCriteria)
    {
        // Reset on every run so a cancel from an earlier job does not make this run's fetch
        // failure read as a user cancel.
        cancelled = false;


        // Re-resolved from its numeric type, so the comparisons below work on type numbers rather
        // than object identity.
        ArchiveCallsType archiveType = ArchiveCallsType.lookup(archiveCallsType.getType());
        // Found calls can only be archived from a completed search; without criteria there is
        // nothing to fetch.
        if(archiveType.getType() == ArchiveCallsType.FOUND_CALLS.getType() && searchCriteria == null)
        {
            if(listener != null)
                listener.archiveFailed(Messages.getString("Archiver.Cannot_Archive_Found_calls_until_search_is_performed_1")); //$NON-NLS-1$
            logger.info(Messages.getString("Archiver.Cannot_Archive_Found_calls_until_search_is_performed_2")); //$NON-NLS-1$
            return false;
        }

        if (logger.isDebugEnabled()) {
            if(manual)
                logger.info("Start Manual Archive " + archiveType.toString()); //$NON-NLS-1$
            else
                logger.info("Start Auto Archive " + archiveType.toString()); //$NON-NLS-1$

            if(deleteArchivedCalls)
                logger.info("Delete archived calls when done"); //$NON-NLS-1$
            if(markArchivedCalls)
                logger.info("Mark archived calls when done"); //$NON-NLS-1$
        }

        // Only one archive may run at a time; this check and the flag set below are made under
        // one lock, so two callers racing here cannot both pass.
        synchronized (this) {
            if (RecorderStatusMgr.isArchiving()) {
                if(listener != null)
                    listener.archiveFailed(Messages.getString("Archiver.Cannot_Archive,_as_another_archive_already_in_progress_2")); //$NON-NLS-1$
                logger.info("Cannot Archive, as another archive already in progress"); //$NON-NLS-1$
                return false;
            }

            //
            // Notify everyone that we've started
            //
            if (manual) {
                // The archiving flag is set before fetching so a concurrent request sees the archive
                // as busy; every return path after this point must clear it again.
                RecorderStatusMgr.setManualArchiving(true);
            }
            else {
                RecorderStatusMgr.setAutoArchiving(true);
            }
        }

        try {
            logger.debug("Creating Recording Fetcher");
            if(archiveType.getType() == ArchiveCallsType.FOUND_CALLS.getType())
                fetcher = new RecordingFetcher(searchCriteria, listener);
            else
                fetcher = new RecordingFetcher(archiveType, listener);
            logger.debug("Fetching Calls");
            fetcher.fetch();
            logger.debug("Finished Fetching Calls");
        }
        catch (Exception e) {
            // Tell our listeners
            if(listener != null)
            {
                // A cancel during fetching surfaces as an exception, so the cancelled flag decides
                // whether it is reported as user cancel or a database error.
                if(cancelled)
                    listener.archiveFailed(Messages.getString("Archiver.cancelledByUser")); //$NON-NLS-1$
                else
                    listener.archiveFailed(StringUtils.printf(Messages.getString("Archiver.Cannot_obtain_records_to_archive_from_database_%s_7"), e.getMessage())); //$NON-NLS-1$
            }
            if(cancelled)
                logger.info("Archive cancelled by user"); //$NON-NLS-1$
            else
                logger.error("Archiver cannot create fetcher", e); //$NON-NLS-1$

            // Stop everything.
            //
            if (manual)
                RecorderStatusMgr.setManualArchiving(false);
            else
                RecorderStatusMgr.setAutoArchiving(false);
            return false;
        }

        //Tell our listeners
        if(listener != null)
            listener.updateProgress(StringUtils.printf(Messages.getString("Archiver.Archiving_%d_calls_9"), fetcher.getNumberOfFetchedCalls())); //$NON-NLS-1$

        //
        // Archive records
        //
        boolean isSuccess = true;
        try {
            // Device types are matched by number; a type matching none of the three branches
            // archives nothing and still returns true.
            if (deviceType.getType() == ArchiveDeviceType.CD.getType())
            {
                logger.debug("Archiving to disc"); //$NON-NLS-1$

                // The tray is unlocked up front when no user is logged in so the disc can be
                // handled during an unattended archive.
                if (!RecorderStatusMgr.isUserLoggedIn()) {
                    SystemInfo.getInstance().unlockCDDraw();
                }

                try {
                    // Create the archiver

                    currentArchiveDevice = new MediaArchiver(fetcher, listener, markArchivedCalls, deleteArchivedCalls, manual);

                    // Archive to CD
                    //
                    currentArchiveDevice.archiveCalls();

                    // Unlock the CD draw once the archive is done
                    //
                    SystemInfo.getInstance().unlockCDDraw();
                }
                catch (Throwable t)
                {
                    logger.error("Cannot archive to disc", t);
                    if(listener != null)
                    {
                        // Tell our listeners that we've failed
                        //
                        listener.archiveFailed(Messages.getString("Archiver.Cannot_Write_CD_Please_try_with_different_CD_4"));
        
                        // Lock the CD draw.
                        //
                        // lock only if the user was logged out during the archive
                        //
                        if (!RecorderStatusMgr.isUserLoggedIn() && !RecorderStatusMgr.isServerVersion()) {
                            // The tray is locked again only when no user is logged in and this is
                            // not a server build, and only when a listener is present.
                            SystemInfo.getInstance().lockCDDraw();
                        }
                    }
                    isSuccess = false;
                }
            }
            else if (deviceType.getType() == ArchiveDeviceType.NETWORK_SHARE.getType()) {
                logger.debug("Archiving to network share"); //$NON-NLS-1$
                currentArchiveDevice = new NetworkArchiver(fetcher, listener, markArchivedCalls, deleteArchivedCalls, manual);
                currentArchiveDevice.archiveCalls();
            }
            else if (deviceType.getType() == ArchiveDeviceType.USB.getType()) {
                logger.debug("Archiving to USB"); //$NON-NLS-1$
                currentArchiveDevice = new UsbArchiver(fetcher, listener, markArchivedCalls, deleteArchivedCalls, manual);
                currentArchiveDevice.archiveCalls();
            }

        }
        catch(Throwable t)
        {
            // What the network and USB archivers do not report themselves (an error thrown out
            // of them) lands here; as in the disc branch, the listener is told.
            logger.error("Unexpected", t);  //$NON-NLS-1$
            if(listener != null)
                listener.archiveFailed(StringUtils.printf(Messages.getString("MediaArchiver.ArchiveFailed_4"), t.getMessage())); //$NON-NLS-1$
            isSuccess = false;
        }

        //
        // Notify everyone that we've finished
        if (manual) {
            RecorderStatusMgr.setManualArchiving(false);
        }
        else {
            RecorderStatusMgr.setAutoArchiving(false);
        }

        return isSuccess;
    }

    /**
     * Cancel archive - alert writer, if exists
     */
    public  void cancel()
    {
        // Set before cancelling the fetcher so the fetch exception handler sees the cancel and
        // reports it as such.
        cancelled = true;
        if(fetcher != null)
            fetcher.cancel();
        if(currentArchiveDevice != null)
            currentArchiveDevice.cancelArchive();
    }


    /**
     * Gets an estimated run time for the archive job
     */
    public String estimatedArchiveTime(float totalDBSize)
    {
        // We assume the average CD holds 650 meg, and takes 20 minutes to write
        // So at least a minute will pass

        Integer time = new Integer((int)((totalDBSize * 20f / 650f) + 1));
        // Example: 1300 MB gives 1300 * 20 / 650 + 1 = 41 minutes; the cast truncates, so any size
        // under 650 MB reports at least one minute.
        return time.toString();
    }

    /**
     * Private so the only instance is the static one; fetcher and device are shared fields, so
     * cancel acts on whatever job is current.
     */
    private Archiver()
    {
        logger.debug("Creating Archiver");
    }

    private boolean cancelled = false;
    private RecordingFetcher fetcher;

    private ArchiveDevice currentArchiveDevice;


    private static Logger logger = Logger.getLogger("com.talnetix.dom.archiver"); //$NON-NLS-1$

    // Singleton
    private static Archiver sInstance = new Archiver();

}
