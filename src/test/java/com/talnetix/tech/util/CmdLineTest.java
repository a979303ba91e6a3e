/*
 * Feeds CmdLine a script of commands for a Target and checks the printed output. A quoted word
 * stays one argument, digits and comma lists become an int and a List, a non-numeric int is
 * reported as a bad argument, and the line after quit never runs.
 */
package com.talnetix.tech.util;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

/** CmdLine calling a target's method with typed arguments. */
public class CmdLineTest {
	public static class Target {
		public String repeat(String word, int times, List suffixes) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < times; i++) {
				sb.append(word);
			}
			return sb + "" + suffixes;
		}
	}

	@Test
	public void callsMethodWithArguments() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CmdLine(new Target(), new BufferedReader(new StringReader(
				"repeat \"a b\" 2 x,y\nrepeat a two x\nquit\nrepeat a 1 z\n")), new PrintStream(out, true));
		String text = out.toString();
		// repeat("a b", 2, [x, y]) gives "a ba b" followed by the list's toString.
		assertTrue(text, text.contains("a ba b[x, y]"));
		assertTrue(text, text.contains("bad argument"));
		assertFalse(text, text.contains("[z]"));
	}
}
