package com.talnetix.os.redhat;

import com.talnetix.os.ConfigFileReader;

/** /etc/sysconfig/clock: ZONE="Australia/Sydney", UTC=true (quotes dropped). */
public class ClockFileReader extends ConfigFileReader {
}
