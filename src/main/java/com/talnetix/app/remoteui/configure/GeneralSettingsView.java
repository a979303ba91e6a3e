/*
 * A Swing settings page for the recorder ID, the administrator and user passwords, session expiry
 * with its idle timeout, and the recent-calls refresh period and row count. setConfig must run
 * first: it stores the three settings objects and the profile, and loads their values into the
 * fields, turning milliseconds into minutes or seconds. The get methods turn the fields back into
 * new settings objects in milliseconds. handleApply checks those objects, sends them to the
 * connection's configuration service, and on success makes them the baseline that handleRestore
 * reloads.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixButton;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.common.dlg.ChangePasswordDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.tech.util.SimpleStringEncrypter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Registers itself as focus listener on two fields and as action listener on both password
 * buttons, so focusLost and actionPerformed serve several components.
 */
public class GeneralSettingsView extends BaseView implements FocusListener {

    private JLabel lblAdminPassword;
    private JLabel lblUserPassword;
    private JLabel lblRecorderId;
    private IntegerField txtRecorderId;
    private TalnetixButton btnUserPassword;
    private TalnetixButton btnAdminPassword;
    private JLabel lblSessionExpires;
    private JLabel lblIdleTimout;
    private JCheckBox chkSessionExpires;
    private IntegerField txtIdleTimout;
    private JLabel lblUpdatePeriod;
    private JLabel lblRecordsToShow;
    private IntegerField txtUpdatePeriod;
    private IntegerField txtRecordsToShow;
    /**
     * One icon instance is shared by both password buttons.
     */
    private ImageIcon imgKey = ImageLoader.getIcon("keys.gif");
    /**
     * Passwords held in memory: setConfig loads them from gs, a confirmed dialog replaces them,
     * and getGeneralSettings copies them into the object that handleApply sends.
     */
    private String adminPassword;
    private String userPassword;

    // Controller
    private TRLanApplicationControl control;

    // Settings
    private GeneralSettings gs;
    /**
     * Together with gs, these hold the settings last loaded by setConfig or last saved by
     * handleApply; handleRestore reloads the view from them.
     */
    private SessionSettings ss;
    private RecentCallsSettings rcs;
    /**
     * Receives a new encrypted pin when an apply changes the admin password.
     */
    private TRProfile trProfile;

    /**
     * Builds four sections and stacks them in one column; no values are shown until setConfig is
     * called.
     */
    public GeneralSettingsView(TRLanApplicationControl control) {
        super(control);
        this.control = control;

        //============================
        // GENERAL SETTINGS
        //============================

        lblRecorderId = new JLabel(Messages.getString("GeneralSettingsView.Recorder_Id_2")); //$NON-NLS-1$
        txtRecorderId = new IntegerField(3);

        FormPanel p1 = new FormPanel(10, 10, 10, 0);
        p1.setColumns(2);
        p1.addComponentLine(lblRecorderId, txtRecorderId);
        p1.addComponentLine(new JLabel(" "), new JLabel(" ")); //$NON-NLS-1$ //$NON-NLS-2$
        p1.finishedAddingComponents(true);

        //============================
        // CREDENTIALS
        //============================

        lblAdminPassword = new JLabel(Messages.getString("GeneralSettingsView.Administrator_Password_3")); //$NON-NLS-1$
        btnAdminPassword = new TalnetixButton(imgKey);
        lblUserPassword = new JLabel(Messages.getString("GeneralSettingsView.User_Password_4")); //$NON-NLS-1$
        btnUserPassword = new TalnetixButton(imgKey);

        FormPanel pwdPanel = new FormPanel(0, 20, 0, 20);
        pwdPanel.setColumns(2);

        pwdPanel.addComponentLine(lblAdminPassword, btnAdminPassword);
        pwdPanel.addComponentLine(lblUserPassword, btnUserPassword);
        pwdPanel.finishedAddingComponents(true);

        JPanel p2 = new JPanel(new BorderLayout());
        p2.setBorder(BorderFactory.createTitledBorder(Messages.getString("GeneralSettingsView.User_Credentials"))); //$NON-NLS-1$
        p2.add(pwdPanel, BorderLayout.CENTER);

        //============================
        // SESSION SETTINGS
        //============================

        lblSessionExpires = new JLabel(Messages.getString("GeneralSettingsView.Session_Expires")); //$NON-NLS-1$
        chkSessionExpires = new JCheckBox();
        chkSessionExpires.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateGreyingForCheckBox();
            }

        });
        lblIdleTimout = new JLabel(Messages.getString("GeneralSettingsView.Idle_Timeout")); //$NON-NLS-1$
        txtIdleTimout = new IntegerField(2);
        txtIdleTimout.setMinValue(0);
        // The field allows 0 to 11, which is wider than the range handleApply accepts (1 to 10).
        // Values below 1 are also raised to 1 when focus leaves.
        txtIdleTimout.setMaxValue(11);
        txtIdleTimout.addFocusListener(this);

        FormPanel ssPanel = new FormPanel(0, 20, 0, 20);
        ssPanel.setColumns(2);
        ssPanel.addComponentLine(lblSessionExpires, chkSessionExpires);
        ssPanel.addComponentLine(lblIdleTimout, txtIdleTimout);
        ssPanel.finishedAddingComponents(true);

        JPanel p3 = new JPanel(new BorderLayout());
        p3.setBorder(BorderFactory.createTitledBorder(Messages.getString("GeneralSettingsView.Session_Settings"))); //$NON-NLS-1$
        p3.add(ssPanel, BorderLayout.CENTER);

        //============================
        // RECENT CALLS SETTINGS
        //============================

        lblUpdatePeriod = new JLabel(Messages.getString("GeneralSettingsView.Update_Period")); //$NON-NLS-1$
        txtUpdatePeriod = new IntegerField(2);
        lblRecordsToShow = new JLabel(Messages.getString("GeneralSettingsView.Records_to_Show")); //$NON-NLS-1$
        txtRecordsToShow = new IntegerField(3);
        // Only this field and the idle timeout field get the focus listener. The update period
        // gets no focus-time correction and is checked only when applying.
        txtRecordsToShow.addFocusListener(this);

        FormPanel rcsPanel = new FormPanel(0, 20, 0, 20);
        rcsPanel.setColumns(2);
        rcsPanel.addComponentLine(lblUpdatePeriod, txtUpdatePeriod);
        rcsPanel.addComponentLine(lblRecordsToShow, txtRecordsToShow);
        rcsPanel.finishedAddingComponents(true);

        JPanel p4 = new JPanel(new BorderLayout());
        p4.setBorder(BorderFactory.createTitledBorder(Messages.getString("GeneralSettingsView.Recent_Calls_Settings"))); //$NON-NLS-1$
        p4.add(rcsPanel, BorderLayout.CENTER);

        //============================
        // Putting them together
        //============================

        thePanel.setLayout(new GridLayout(0, 1));

        thePanel.add(p1);
        thePanel.add(p2);
        thePanel.add(p3);
        thePanel.add(p4);
        // An empty filler panel takes a fifth row. GridLayout gives every row the same height, so
        // the four sections don't stretch to fill the page.
        thePanel.add(new JPanel());

        // Clicks reach the actionPerformed override below, which handles these two buttons and
        // passes other sources to the superclass.
        btnUserPassword.addActionListener(this);
        btnAdminPassword.addActionListener(this);
    }

    /**
     * Enables the idle timeout field along with the rest, even when the session checkbox is
     * cleared.
     */
    @Override
    public void enableView(boolean enable) {
        lblRecorderId.setEnabled(enable);
        txtRecorderId.setEnabled(enable);
        lblAdminPassword.setEnabled(enable);
        btnAdminPassword.setEnabled(enable);
        lblUserPassword.setEnabled(enable);
        btnUserPassword.setEnabled(enable);
        lblSessionExpires.setEnabled(enable);
        chkSessionExpires.setEnabled(enable);
        lblIdleTimout.setEnabled(enable);
        txtIdleTimout.setEnabled(enable);
        lblUpdatePeriod.setEnabled(enable);
        txtUpdatePeriod.setEnabled(enable);
        lblRecordsToShow.setEnabled(enable);
        txtRecordsToShow.setEnabled(enable);
    }

    /**
     * The idle timeout is editable only when the checkbox is both enabled and ticked. Because of
     * this, a disabled checkbox also greys the field. It runs on every checkbox item change.
     */
    public void updateGreyingForCheckBox() {
        if (chkSessionExpires.isEnabled() && chkSessionExpires.isSelected()) {
            lblIdleTimout.setEnabled(true);
            txtIdleTimout.setEnabled(true);
        } else {
            lblIdleTimout.setEnabled(false);
            txtIdleTimout.setEnabled(false);
        }
    }

    /**
     * Passing settings whose state is unset throws a NullPointerException, because gs and ss are
     * read right away. Swing sends an item event only when the selection actually changes, so
     * setSelected updates the greying only in that case.
     */
    public void setConfig(GeneralSettings gs, SessionSettings ss, RecentCallsSettings rcs, TRProfile aProfile) {
        this.gs = gs;
        this.ss = ss;
        this.rcs = rcs;
        this.trProfile = aProfile;

        adminPassword = gs.getAdminPassword();
        userPassword = gs.getPassword();

        txtRecorderId.setIntValue(gs.getRecorderID());
        chkSessionExpires.setSelected(ss.isSessionExpires());
        // Stored milliseconds become whole minutes by integer division: 600000 gives 10, and 90000
        // gives 1.
        txtIdleTimout.setIntValue((int) (ss.getIdleTimeout() / 1000 / 60));
        // Milliseconds become seconds: 30000 gives 30.
        txtUpdatePeriod.setIntValue((int) (rcs.getUpdatePeriod() / 1000));
        txtRecordsToShow.setIntValue(rcs.getRecordsToShow());
        allowUpdate(true);
    }

    /**
     * Starts from an object built from gs, so settings this view does not show come from the
     * loaded values. Only the recorder ID and the two passwords are overridden.
     */
    public GeneralSettings getGeneralSettings() {
        GeneralSettings config = new GeneralSettings(gs);
        config.setRecorderID(txtRecorderId.getIntValue());

        config.setAdminPassword(adminPassword);
        config.setPassword(userPassword);

        return config;
    }

    public SessionSettings getSessionSettings() {
        SessionSettings config = new SessionSettings();
        // Minutes back to milliseconds: 10 gives 600000.
        config.setIdleTimeout(txtIdleTimout.getIntValue() * 60 * 1000);
        config.setSessionExpires(chkSessionExpires.isSelected());
        return config;
    }

    public RecentCallsSettings getRecentCallsSettings() {
        RecentCallsSettings config = new RecentCallsSettings();
        // Seconds back to milliseconds: 30 gives 30000.
        config.setUpdatePeriod(txtUpdatePeriod.getIntValue() * 1000);
        config.setRecordsToShow(txtRecordsToShow.getIntValue());
        return config;
    }

    /**
     * Returns 0 when all three settings were saved, and 2 when a check fails or the service
     * reports invalid settings. All three objects are built before any check, so each check sees
     * exactly what would be sent.
     */
    int handleApply(Connection con, String[] lineIds) throws com.talnetix.base.exception.SecurityException,
            ConnectionException, RemoteException {

        GeneralSettings newGs = getGeneralSettings();
        SessionSettings newSs = getSessionSettings();
        RecentCallsSettings newRcs = getRecentCallsSettings();

        // validation
        if (newGs.getRecorderID() >= 10000) {
            // Any recorder ID of 10000 or more is rejected, so 9999 is the largest value accepted.
            // Like each check here, it shows an error dialog and returns before the server is
            // contacted.
            JOptionPane.showMessageDialog(this,
                    Messages.getString("GeneralSettingsView.Recorder_ID_should_only_be_4_digits_5"), //$NON-NLS-1$
                    Messages.getString("GeneralSettingsView.Invalid_settings"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return 2;
        }

        // A field value of 10 arrives here as 600000 ms and converts back to 10, which is within 1
        // to 10.
        int idleTimout = (int) (newSs.getIdleTimeout() / 1000 / 60);

        if (idleTimout < 1 || idleTimout > 10) {
            JOptionPane.showMessageDialog(this,
                    Messages.getString("GeneralSettingsView.Idle_timeout_should_be_between_1_and_10_minutes"), //$NON-NLS-1$
                    Messages.getString("GeneralSettingsView.Invalid_settings"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return 2;
        }

        // Accepted values run from 5 to 60 seconds; for example, 4 fails and 5 passes.
        int updatePeriod = (int) (newRcs.getUpdatePeriod() / 1000);

        if (updatePeriod < 5 || updatePeriod > 60) {
            JOptionPane.showMessageDialog(this,
                    Messages.getString("GeneralSettingsView.Update_Period_should_be_between_5_and_60_seconds"), //$NON-NLS-1$
                    Messages.getString("GeneralSettingsView.Invalid_settings"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return 2;
        }

        // The three remote calls run in order. If a later one throws, the earlier ones are already
        // saved and their local baseline fields already replaced. An InvalidSettingsException
        // returns 2, while the declared exceptions reach the caller.
        try {
            con.getConfigurationService().setGeneralSettings(con.getSecurityKey(), newGs);

            // Compares against the settings loaded by setConfig, before gs is replaced below;
            // moving the assignment above this check would make it never detect a change. The
            // stored profile pin (kept encrypted) follows the admin password only when it changed.
            if (!gs.getAdminPassword().equals(newGs.getAdminPassword())) {
                trProfile.setPin(SimpleStringEncrypter.getInstance().encrypt(newGs.getAdminPassword()));
            }

            gs = newGs;

            con.getConfigurationService().setSessionSettings(con.getSecurityKey(), newSs);
            // Each baseline field is replaced only after its own remote call returns.
            ss = newSs;
            con.getConfigurationService().setRecentCallsSettings(con.getSecurityKey(), newRcs);
            rcs = newRcs;

            return 0;
        } catch (InvalidSettingsException e) {
            return 2;
        }
    }

    /**
     * Calls setConfig with the stored baseline, which discards unsaved edits, including any
     * password chosen in a dialog, because setConfig reloads both passwords from gs.
     */
    void handleRestore() {
        setConfig(gs, ss, rcs, trProfile);
    }

    /**
     * A password chosen here is only held in memory and reaches the server on the next
     * handleApply.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnUserPassword) {

            ChangePasswordDialog dlg = new ChangePasswordDialog(BaseFrame.getFrame(), false, true);
            dlg.setVisible(true);

            // Only a confirmed dialog replaces the held password; cancelling keeps the previous
            // one.
            if (dlg.isConfirmed()) {
                userPassword = dlg.getPassword();
            }

        } else if (ae.getSource() == btnAdminPassword) {

            ChangePasswordDialog dlg = new ChangePasswordDialog(BaseFrame.getFrame(), true, true);
            dlg.setVisible(true);

            if (dlg.isConfirmed()) {
                adminPassword = dlg.getPassword();
            }

        } else {
            super.actionPerformed(ae);
        }
    }

    @Override
    public void focusGained(FocusEvent event) {
    }

    /**
     * Checks both fields whichever of them lost focus. It corrects them with setText rather than
     * blocking the focus change.
     */
    @Override
    public void focusLost(FocusEvent event) {
        int recordsToShow = txtRecordsToShow.getIntValue();

        if (recordsToShow < 1) {
            // Zero or a negative row count is replaced with 50.
            txtRecordsToShow.setText(Integer.toString(50));
        }

        int sessionTimeout = txtIdleTimout.getIntValue();

        if (sessionTimeout < 1) {
            // An idle timeout below one minute is raised to 1, the smallest value handleApply
            // accepts.
            txtIdleTimout.setText(Integer.toString(1));
        }
    }
}
