/*
 * Runs real commands through ProcessManager.executeProcess. A missing command still returns the
 * parser's own ProcessObject type with status -1 and an error message. A shell exiting with 3
 * gives that status, its stderr as the error and its stdout lines joined by newlines.
 */
package com.talnetix.os;

import static org.junit.Assert.*;

import org.junit.Test;

/** ProcessManager on a missing command, a failing one, and the parser's error string. */
public class ProcessManagerTest {
	@Test
	public void missingCommandGivesParsersType() {
		ProcessObject po = ProcessManager.executeProcess("/no/such/command -a", new DiskInfoParser());
		assertTrue(po instanceof DiskInfoProcessObject);
		assertEquals(-1, po.getStatus());
		assertNotNull(po.getErrorMessage());
	}

	@Test
	public void failingCommandAndErrorString() {
		SingleStringParser p = new SingleStringParser();
		ProcessObject po = ProcessManager.executeProcess(
				new String[] {"sh", "-c", "echo line1; echo line2; echo oops >&2; exit 3"}, p);
		assertEquals(3, po.getStatus());
		assertEquals("oops", po.getErrorMessage());
		assertEquals("line1\nline2", po.getOutput());

		p.setErrorString("FAILED");
		// The shell exits with 0 here, so only the FAILED text in stdout can make the status
		// non-zero and supply the error message.
		po = ProcessManager.executeProcess(new String[] {"sh", "-c", "echo 'Starting ntpd: [FAILED]'"}, p);
		assertTrue(po.getStatus() != 0);
		assertEquals("Starting ntpd: [FAILED]", po.getErrorMessage());
	}
}
