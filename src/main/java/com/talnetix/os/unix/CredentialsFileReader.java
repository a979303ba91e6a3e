package com.talnetix.os.unix;

import com.talnetix.os.ConfigFileReader;

/** The SMB credentials file: username=, password=, domain=. */
public class CredentialsFileReader extends ConfigFileReader {
}
