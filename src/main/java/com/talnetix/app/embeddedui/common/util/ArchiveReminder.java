package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwFrame;
import com.talnetix.app.embeddedui.common.dlg.MessageOkDlg;
import com.talnetix.app.embeddedui.common.security.PasswordChecker;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * Display archive reminder
 * One minute tasks
 * displayed message if disk full is > reminder setting
 *
 */

public class ArchiveReminder extends SafeTimerTask {

    private SwFrame frame;

    private boolean boxDisplayed = false;
    private SafeTimer timer;


    private static Logger logger = Logger.getLogger("com.talnetix.app.embeddedui.common.util");

    /**
     *  Creates an ArchiveReminder object
     *
     */
    public ArchiveReminder(SwFrame frame) {
        super("ArchiveReminderTask");
        this.frame = frame;
        timer = new SafeTimer(true, "ArchiveReminderTimer");
        setGUITask(true);

        // check once a minute
        timer.schedule(this, 60000, 60000);
        setTimer(timer);
    }

    /**
     *  Gets the adjusted disk usage percentage
     *
     *@return    The diskPercentage value
     */
    public static int getDiskPercentage() {

        return RecorderStatusMgr.getAdjustedDiskPercentage();
    }


    /**
     *  Unused entry point
     *
     *@param  args  The command line arguments
     */
    public static void main(String[] args) {

    }


    /**
     *   Display message if more than certain percentage
     *
     *
     */

    public synchronized void doArchiveReminderCheck() {

        // Each check below returns early, so the dialog only appears when no other condition
        // blocks it.
        boolean enabled = EmbeddedDB.getInstance().getAutoArchiveSettings().isEnableDiskFullReminder();
        if (!enabled) return;


        // don't display box during startup

        if (RecorderStatusMgr.isStartupInProgress())
            return;

        // if a BOX is already open, don't open another one for this purpose
        if (boxDisplayed) return;

        // The reminder is shown only after the session has timed out.
        if (!SessionManager.getInstance().isSessionTimedOut()) return;

        // if archiving is in progress, don't show the box
        boolean archiving = RecorderStatusMgr.isArchiving();
        if (archiving) return;


        // hide reminder if a password box is open
        boolean pwBoxOpen = PasswordChecker.isBoxOpen();
        if (pwBoxOpen) return;

        int currentDiskSpace = getDiskPercentage();
        int reminderDiskSpace = EmbeddedDB.getInstance().getAutoArchiveSettings().getDiskFullReminderPercentage();

        // A strict comparison: for example, with a setting of 80, the box appears at 81% but not
        // at 80%.
        if (currentDiskSpace > reminderDiskSpace) {

            // disk full reminder notification
            NotificationUtility.broadcast(NotificationUtility.DISK_FULL_REMINDER);

            // Set before the dialog opens so that another check started while it is visible
            // returns early.
            boxDisplayed = true;

            MessageOkDlg okDlg = new MessageOkDlg(frame);
            okDlg.setHeading(Messages.getString("ArchiveReminder.Hard_Disk_Drive_Getting_Full_2")); //$NON-NLS-1$
            String msg = StringUtils.printf(Messages.getString("ArchiveReminder.Hard_Disk_Drive_is_%d%_full._Auto_deletion_of_calls_will_occur_at_100%_usage_3"), currentDiskSpace); //$NON-NLS-1$
            okDlg.setMessage(msg);

            // The code goes on to clear the flag and dispose of the dialog after setVisible
            // returns.
            okDlg.setVisible(true);

            boxDisplayed = false;
            okDlg.dispose();


        }
    }

    // method for safeTimerTask

    public void run() {
        try {
            doArchiveReminderCheck();
        } catch(Exception e) {
            // Catches the exception so it does not escape the timer task.
            logger.error("Unexpected Exception", e);
        }
    }

}
