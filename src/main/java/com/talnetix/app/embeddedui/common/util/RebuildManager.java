/*
 * Handles the user-facing side of main database rebuilds: it confirms a manual rebuild, stops and
 * restarts the recorder around the rebuild, runs the rebuild off the event thread, and shows
 * progress and completion dialogs. rebuildManual and rebuildAuto set the rebuilding status, stop
 * the recorder, start DBRebuilder in a SwingWorker and open an InfoDlgUser. The callbacks
 * rebuildStart, nowProcessing and rebuildEnd are registered with DBRebuilder in the constructor,
 * and they drive that dialog. In rebuildEnd, isAutoRebuild decides whether the user sees a
 * completion message or the dialog simply closes.
 */
package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.dlg.InfoDlgUser;
import com.talnetix.app.embeddedui.common.dlg.LongMessageOKCancelDlg;
import com.talnetix.base.pmodel.DBRebuilder;
import com.talnetix.base.pmodel.RebuildListener;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.util.StringUtils;

import java.awt.Frame;

import org.apache.log4j.Logger;

/**
 * Manages GUI aspects of rebuilds.
 * Singleton.
 *
 *
 */
public class RebuildManager implements RebuildListener {

	private static Logger  logger = Logger.getLogger("com.talnetix.app.embeddedui.common.util"); //$NON-NLS-1$


    /**
     * Owner frame for every dialog this class creates. It is fixed by whichever caller constructs
     * the instance.
     */
    private Frame parent;

    /**
     * Progress dialog of the current or latest rebuild. It is null until the first rebuild and
     * replaced by each new one. nowProcessing and rebuildEnd use it without a null check.
     */
    private InfoDlgUser infoDlgUser;

    /**
     * False only for runs started through rebuildManual. When it is true, rebuildEnd closes the
     * dialog instead of reporting completion.
     */
    private boolean isAutoRebuild;


    // singleton
    private static RebuildManager instance;



    /**
     * Gets the shared instance, creating it on first use
     */
    public static RebuildManager getInstance(Frame parent) {
        // The parent argument is used only on the first call. Later calls return the existing
        // instance whatever frame they pass.
        if (instance == null)
            instance = new RebuildManager(parent);
        return instance;
    }

    /**
     * Constructor
     */
    public RebuildManager(Frame parent) {
        this.parent = parent;

        this.infoDlgUser = null;
        isAutoRebuild = false;

        // Registering here makes the three listener callbacks fire for rebuilds started anywhere,
        // not only from this class.
        DBRebuilder.getInstance().addListener(this);

    }

    /**
     * Do manual rebuild and tell customer that rebuild is in progress
     */

    public void rebuildManual() {

        // Cleared first so that rebuildEnd for this run shows the completion dialog.
        isAutoRebuild = false;

        // check if rebuild currently in progress
        // if so, display msg

        if (RecorderStatusMgr.isDatabaseRebuilding()  ||
            RecorderStatusMgr.isTranscoding()         ||
            RecorderStatusMgr.isArchiving()) {

            // A modal dialog with only an OK button, used to tell the user why no rebuild can
            // start now.
            LongMessageOKCancelDlg dlg = new LongMessageOKCancelDlg(parent, true);
            dlg.showOkButton(true);
            dlg.showCancelButton(false);

            String msg = null;
            // The message follows the first busy state in the order rebuild, transcoding,
            // archiving. For example, if transcoding and archiving are both active, the
            // transcoding text is shown.
            if (RecorderStatusMgr.isDatabaseRebuilding())
                msg = Messages.getString("RebuildManager.Rebuild_in_progress"); //$NON-NLS-1$
            else
                if (RecorderStatusMgr.isTranscoding())
                    msg = Messages.getString("RebuildManager.Transcoding_in_progress"); //$NON-NLS-1$
                else
                    if (RecorderStatusMgr.isArchiving())
                        msg = Messages.getString("RebuildManager.Archiving_in_progress"); //$NON-NLS-1$

            dlg.setHeading(Messages.getTitleString("RebuildManager.Rebuild_Database")); //$NON-NLS-1$
            dlg.setMessage(msg);
            dlg.setVisible(true);

            return;
        }

        // ask user if they want to proceed

        LongMessageOKCancelDlg dlg = new LongMessageOKCancelDlg(parent, true);

        dlg.setHeading(Messages.getTitleString("RebuildManager.Rebuild_Database")); //$NON-NLS-1$

        String msg = Messages.getString("RebuildManager.WARNING_Rebuild_may_take_a_while") + //$NON-NLS-1$
        " " + Messages.getString("RebuildManager.Recording_will_NOT_continue_during_rebuild");  //$NON-NLS-1$ //$NON-NLS-2$

        dlg.setMessage(msg);

        // Cancel takes the initial focus, so the default choice declines the rebuild.
        dlg.setFocusOnCancel();
        dlg.setVisible(true);

        boolean ok = dlg.isOK();

        if (!ok) return;


        // set rebuilding to true BEFORE stopping recorder
        RecorderStatusMgr.setDatabaseRebuilding( true );


        RecorderStartMgr.getInstance().stopRecorder();

        // close any dialog that is still up
        if (infoDlgUser != null)
            infoDlgUser.guiCloseDlg();
        infoDlgUser = new InfoDlgUser(this.parent, true);


        // Runs the rebuild on a background thread so the progress dialog can be shown and updated
        // meanwhile. construct returns null because no result is used.
        SwingWorker worker = new SwingWorker(null) {
            public Object construct() {
                logger.warn("Manual trigger of main database rebuild");
                try {
                    DBRebuilder.getInstance().rebuild();
                } catch (Throwable t) {
                    logger.error("Unexpected", t);
                    // If the rebuild throws anything, this call clears the rebuilding flag,
                    // restarts the recorder and ends the dialog.
                    RebuildManager.this.rebuildEnd();
                }
                return null;
            }
        };

        worker.start();

        msg = Messages.getString("RebuildManager.Rebuilding_Database..._Recording_stopped"); //$NON-NLS-1$

        // The worker is started before this call, so the rebuild does not wait on the dialog.
        infoDlgUser.guiShowDlg(msg);

    }

    /**
     * Do automatic rebuild in progress of running app
     */

    public void rebuildAuto() {

        // Marks the run as automatic so that rebuildEnd closes the dialog without a completion
        // message.
        isAutoRebuild = true;

        // note: if dialog is up and this is an auto rebuild, dialog is reset
        if (infoDlgUser != null){
        	infoDlgUser.guiCloseDlg();
        }
        infoDlgUser = new InfoDlgUser(this.parent, true);

        // set rebuilding to true BEFORE stopping recorder
        RecorderStatusMgr.setDatabaseRebuilding( true );


        RecorderStartMgr.getInstance().stopRecorder();


        // Same background rebuild as the manual path, differing only in the log text.
        SwingWorker worker = new SwingWorker(null) {
            public Object construct() {
                logger.warn("Automatic trigger of main database rebuild");
                try {
                    DBRebuilder.getInstance().rebuild();
                } catch (Throwable t) {
                    logger.error("Unexpected", t);
                    RebuildManager.this.rebuildEnd();
                }
                return null;
            }
        };

        worker.start();


        String msg = Messages.getString("RebuildManager.Rebuilding_Database..._Recording_stopped"); //$NON-NLS-1$

        infoDlgUser.guiShowDlg(msg);

    }

    public void rebuildStart() {

        // A rebuild started elsewhere (RecorderApp.rebuildMainDatabase) gets a progress dialog too.
        if (infoDlgUser == null || !infoDlgUser.isInProgress()) {
            // Treated as automatic, so rebuildEnd closes this dialog without a completion message.
            isAutoRebuild = true;
            infoDlgUser = new InfoDlgUser(this.parent, true);
            infoDlgUser.guiShowDlg(Messages.getString("RebuildManager.Rebuilding_Database..._Recording_stopped")); //$NON-NLS-1$
        }
    }

    public void nowProcessing(final int count, final int total) {

        // The two values fill the %d slots in order; with count 40 and total 200, the text carries
        // 40, then 200. infoDlgUser must already be set by a rebuild method or rebuildStart.
        infoDlgUser.updateStatus( StringUtils.printf(Messages.getString("RebuildManager.Rebuild_processed_%d_of_%d"), count, total)); //$NON-NLS-1$

    }

    public void rebuildEnd() {

        // Status is restored in a fixed order: the call count is refreshed, the rebuilding flag is
        // cleared, and then the recorder is restarted.
        RecorderStatusMgr.refreshNumberOfCalls();

        RecorderStatusMgr.setDatabaseRebuilding( false );

        RecorderStartMgr.getInstance().startRecorder();

        // Manual runs end with a completion message for the user. Automatic runs and rebuilds
        // started elsewhere just close the dialog.
        if (!isAutoRebuild)
            infoDlgUser.guiCompleteDlg(Messages.getTitleString("RebuildManager.Rebuild_Database"), Messages.getString("RebuildManager.Rebuild_complete")); //$NON-NLS-1$ //$NON-NLS-2$
        else {
            infoDlgUser.closeDlg();
        }
    }

}
