package com.talnetix.os;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Config files written and read back, keeping the lines the writer does not own. */
public class ConfigFileEditorTest {
	@Test
	public void dnsAndNtpWriteKeepOtherLines() throws Exception {
		// The files go in an etc folder under the tr.data folder, which defaults to target/data/.
		File dir = new File(System.getProperty("tr.data", "target/data/"), "etc");
		dir.mkdirs();
		File resolv = new File(dir, "resolv.conf");
		Files.write(resolv.toPath(), Arrays.asList("# local", "options ndots:1", "nameserver 10.0.0.1", "search old.lan"));
		ConfigFileEditor editor = new ConfigFileEditor();
		editor.setFileName(resolv.getPath());
		Map values = new HashMap();
		// One value holds two space-separated addresses, and the writer turns them into two
		// nameserver lines.
		values.put("nameserver", "127.0.0.1 127.0.0.2");
		editor.setConfigFileWriter(new DNSFileWriter(DNSInfo.create(values)));
		editor.writeConfig();
		// A second write still leaves a single header line and no duplicated nameservers, as the
		// assertion below requires.
		editor.writeConfig();
		List lines = Files.readAllLines(resolv.toPath());
		assertEquals(Arrays.asList("# written by the recorder", "# local", "options ndots:1",
				"nameserver 127.0.0.1", "nameserver 127.0.0.2"), lines);
		editor.setConfigFileReader(new DNSFileReader());
		assertArrayEquals(new String[] {"127.0.0.1", "127.0.0.2"}, DNSInfo.create(editor.readConfig()).getDNSServers());

		File ntp = new File(dir, "ntp.conf");
		Files.write(ntp.toPath(), Arrays.asList("driftfile /var/lib/ntp/drift", "server 127.127.1.0", "server old.example"));
		editor.setFileName(ntp.getPath());
		// With the comment cleared, no header line is written to ntp.conf.
		editor.setComment(null);
		editor.setConfigFileWriter(new NtpFileWriter(Arrays.asList("127.0.0.1")));
		editor.writeConfig();
		assertEquals(Arrays.asList("driftfile /var/lib/ntp/drift", "server 127.127.1.0", "server 127.0.0.1"),
				Files.readAllLines(ntp.toPath()));
		editor.setConfigFileReader(new NtpFileReader());
		assertEquals(Arrays.asList("127.0.0.1"), editor.readConfig().get(NtpFileReader.SERVER));
	}
}
