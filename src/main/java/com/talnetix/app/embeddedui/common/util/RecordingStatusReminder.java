package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwFrame;
import com.talnetix.app.embeddedui.common.dlg.InfoDlgUser;
import com.talnetix.app.embeddedui.common.security.PasswordChecker;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.recorder.RecorderStartMgrListener;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import org.apache.log4j.Logger;

/***
 *
 * Sets up a task that checks the recording status for missed recording
 * If recording is not happening, but should be, a banner popup informs
 * the user
 *
 */

public class RecordingStatusReminder implements RecorderStartMgrListener {

    private SwFrame frame;

    private InfoDlgUser dlgUser;

    private SafeTimerTask task;
    private SafeTimer timer;


    private static Logger logger = Logger.getLogger("com.talnetix.app.embeddedui.common.util");

    /**
     *  Creates a RecordingStatusReminder object
     *
     */
    public RecordingStatusReminder(SwFrame frame) {

        this.frame = frame;

        dlgUser = null;

        // Exceptions are caught inside the task so that one failed check does not end the
        // repeating schedule.
        task = new SafeTimerTask("RecordingStatusReminderTask") {
            public void run() {
                try {
 					doRecordingStatusCheck();
                } catch(Exception e) {
                	logger.error("Unexpected Exception", e);
                }
            }
        };

        timer = new SafeTimer(true, "RecordingStatusReminder");
        task.setTimer(timer);


        // check every 20 seconds for status
        timer.schedule(task, 20000, 20000);

        RecorderStartMgr.getInstance().addListener(this);

    }

    /**
     *   Display a banner if the recording status is turned off when it should be on
     *
     *
     */

    public synchronized void doRecordingStatusCheck() {

        // The banner is shown only after the session has timed out.
        if (!SessionManager.getInstance().isSessionTimedOut()) return;

        // don't display banner during startup
        if (RecorderStatusMgr.isStartupInProgress())
            return;

        // if recording, no need to check
        if (Recorder.getInstance().isRecording()) {
            // A banner left from an earlier check is closed once recording resumes.
            if (dlgUser != null)
                dlgUser.guiCloseDlg();
            return;
        }

        // if the status box is already up, then exit
        if (dlgUser != null && dlgUser.isInProgress())
            return;


        // hide box if a password box is open
        if (PasswordChecker.isBoxOpen()) return;

        // if no recording period is in use, no need to display
        if (!EmbeddedDB.getInstance().getGeneralSettings().isUseRecordingPeriod()) return;


        // show the configured recording period in the banner
        String times = EmbeddedDB.getInstance().getGeneralSettings().getRecordingPeriod().toShortString();

        if (dlgUser != null)
            dlgUser.guiCloseDlg();
        // Any previous banner is closed above so only one stays open. The false argument differs
        // from the true used by RebuildManager.
        dlgUser = new InfoDlgUser(frame, false);

        dlgUser.setShowOKButton(true);
        dlgUser.showDlg( Messages.getTitleString("RecordingStatusReminder.Not_Recording_1"), Messages.getString("RecordingStatusReminder.Not_Recording_2"), StringUtils.printf(Messages.getString("RecordingStatusReminder.Currently_only_recording_from_%s_1"), times)); //$NON-NLS-1$ //$NON-NLS-2$


    }


    private void rescheduleTask() {

        // A cancelled task cannot be scheduled again, so a new instance is built.
        task.cancel();
        task = new SafeTimerTask("RecordingStatusReminderTask") {
            public void run() {
                try {
 					doRecordingStatusCheck();
                } catch(Exception e) {
                	logger.error("Unexpected Exception", e);
                }
            }
        };

        task.setTimer(timer);

        // check almost immediately, then every 20 seconds
        timer.schedule(task, 100, 20000);

    }

    // RecorderStartMgrListener implementation

    public void startingRecorder() {

        rescheduleTask();
    }


    public void stoppingRecorder() {

        rescheduleTask();

    }


}
