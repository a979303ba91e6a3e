package com.talnetix.os.unix;

import com.talnetix.os.KeyValueFileWriter;

/** The SMB credentials file: username= and password= (a domain= line is kept). */
public class CredentialsFileWriter extends KeyValueFileWriter {
	public CredentialsFileWriter(String user, String password) {
		values.put(SMBShareInfo.USERNAME, user);
		values.put(SMBShareInfo.PASSWORD, password);
	}
}
