// Stand-in for the dial-up modem of the remote manager PC: there is no modem here, so every
// dial is refused with a ConnectionException.
package com.talnetix.app.remote.connection;

import org.apache.log4j.Logger;

public class DialupMgr {

	private static Logger logger = Logger.getLogger("com.talnetix.app.remote.connection");

	private static DialupMgr instance;

	public static synchronized DialupMgr getInstance() {
		if (instance == null) {
			instance = new DialupMgr();
		}
		return instance;
	}

	public void dial(String number, String user, String password) throws ConnectionException {
		logger.error("Cannot dial " + number + ": no modem");
		throw new ConnectionException("Dial-up not supported: no modem to dial " + number);
	}
}
