package com.talnetix.os.redhat;

import com.talnetix.os.ConfigFileReader;

/** /etc/sysconfig/network: NETWORKING=yes, HOSTNAME=..., GATEWAY=... */
public class NetworkFileReader extends ConfigFileReader {
}
