/*
 * Owns the General and VoIP views of one recorder profile and links each view back to itself, so
 * their Apply buttons reach apply. load reads five settings objects from the configuration service
 * on a LongTaskRunner worker; finishedTask then fills the views or leaves them disabled. apply
 * asks the view to send its settings. When the result is 0 it saves the user profile, reports
 * success and calls load again, so the views show what the recorder stored.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.TRConfigurationServiceRI;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.LongTaskRunner;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.tech.util.StringUtils;

import javax.swing.JOptionPane;

/**
 * Loads the settings views from one recorder's configuration service and applies their changes,
 * reading them back after each accepted Apply.
 */
public class ConfigureControl {
	private TRLanApplicationControl control;
	private TRProfile profile;
	private GeneralSettingsView general;
	private VoipSettingsView voip;

	public ConfigureControl(TRLanApplicationControl control, TRProfile profile) {
		this.control = control;
		this.profile = profile;
		general = new GeneralSettingsView(control);
		voip = new VoipSettingsView(control);
		general.configure = this;
		voip.configure = this;
		// Both views start disabled and are enabled only by a load that returns data.
		general.enableView(false);
		voip.enableView(false);
	}

	public BaseView getGeneralView() { return general; }
	public BaseView getVoipView() { return voip; }

	/** Reads the settings on a worker thread, with a progress dialog, and shows them. */
	public void load() {
		// Apply and Restore are switched off before reading, so values from a previous load cannot
		// be sent while this one runs.
		general.allowUpdate(false);
		voip.allowUpdate(false);
		new LongTaskRunner("RemoteUI.Loading", null, null, false, false) {
			Object[] loaded;

			public void runTask(Object arg) throws Exception {
				Connection con = ConnectionManager.getConnection(profile);
				TRConfigurationServiceRI cs = con.getConfigurationService();
				String k = con.getSecurityKey();
				// finishedTask casts by position, so the order here (general, session, recent
				// calls, inet, sniffer provider) must stay in step with indexes 0 to 4 there.
				loaded = new Object[] {cs.getGeneralSettings(k), cs.getSessionSettings(k), cs.getRecentCallsSettings(k),
						cs.getInetSettings(k), cs.getSnifferProviderSettings(k)};
			}

			public void finishedTask() {
				// loaded stays null when runTask threw before assigning it, and then both views
				// are disabled.
				boolean ok = loaded != null;
				if (ok) {
					general.setConfig((GeneralSettings) loaded[0], (SessionSettings) loaded[1], (RecentCallsSettings) loaded[2], profile);
					voip.setConfig((InetSettings) loaded[3], (SnifferProviderSettings) loaded[4], profile);
				}
				general.enableView(ok);
				general.updateGreyingForCheckBox();
				voip.enableView(ok);
			}
		};
	}

	void apply(BaseView view) {
		try {
			Connection con = ConnectionManager.getConnection(profile);
			// No line ids are passed. Any result but 0 skips the save, the message and the reload
			// without further notice.
			if (view.handleApply(con, null) == 0) {
				control.saveUserProfile();
				JOptionPane.showMessageDialog(view, Messages.getString("RemoteUI.Applied"));
				load();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(view, StringUtils.printf(Messages.getString("LongRunningTask.OpFailed"), e.getMessage()),
					Messages.getString("LongRunningTask.OpFailedTitle"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
