package com.talnetix.app.services;

import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Administrator actions on the recorder: passwords, recordings, factory defaults and model.
 */
public class AdminService {

	private static Logger logger = Logger.getLogger("com.talnetix.app.services");

	/**
	 * Sets the admin and user passwords back to their defaults and stores them.
	 */
	public void resetPasswords() {
		GeneralSettings gs = new GeneralSettings(EmbeddedDB.getInstance().getGeneralSettings());
		gs.resetPasswords();
		EmbeddedDB.getInstance().setGeneralSettings(gs);
		logger.info("Passwords reset");
	}

	/**
	 * Deletes every recording row and every recording file, then refreshes the call count.
	 */
	public void eraseAllCalls() throws DbUnavailableException, SQLException, SQLite.Exception {
		String count = DBManager.getMainDB().getRecordingTable().executeQuery("ADMIN",
				"DELETE FROM Recording");
		logger.info("Deleted " + count + " recordings from the database");
		SystemInfo.getInstance().removeAllCalls();
		RecorderStatusMgr.refreshNumberOfCalls();
	}

	public void restoreFactoryDefaults() {
		EmbeddedDB.getInstance().resetToFactoryDefault();
		logger.info("Factory defaults restored");
	}

	/**
	 * Stores the model type; an invalid number throws IllegalArgumentException and stores nothing.
	 */
	public void setModel(int modelNumber) {
		GeneralSettings gs = new GeneralSettings(EmbeddedDB.getInstance().getGeneralSettings());
		gs.setModelType(modelNumber);
		EmbeddedDB.getInstance().setGeneralSettings(gs);
		logger.info("Model set to " + modelNumber);
	}
}
