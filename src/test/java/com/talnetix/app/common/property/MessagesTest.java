/*
 * Scans every main source file for literal message keys and checks that each one resolves, that
 * enough were found, and how a known key and an unknown key come back.
 */
package com.talnetix.app.common.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;

public class MessagesTest
{
	@Test
	public void everyKeyInTheSourcesResolvesAndAMissingOneIsMarked() throws Exception
	{
		// Captures the quoted key of getString or getTitleString calls on Messages; keys built at
		// run time are not seen.
		Pattern p = Pattern.compile("Messages\\s*\\.\\s*get(?:Title)?String\\(\\s*\"([^\"]+)\"");
		List files = Files.walk(Paths.get("src/main/java")).filter(f -> f.toString().endsWith(".java"))
			.collect(Collectors.toList());
		int keys = 0;
		for (Iterator it = files.iterator(); it.hasNext(); ) {
			Matcher m = p.matcher(new String(Files.readAllBytes((Path) it.next()), "UTF-8"));
			while (m.find()) {
				String text = Messages.getString(m.group(1));
				assertTrue(m.group(1), !text.startsWith("!"));
				keys++;
			}
		}
		// Catches a scan that silently matches nothing, for example when the working directory is
		// not the project root.
		assertTrue(keys > 100);
		assertEquals("Rebuild processed %d of %d", Messages.getString("RebuildManager.Rebuild_processed_%d_of_%d"));
		assertEquals("!No.Such_Key!", Messages.getString("No.Such_Key"));
	}
}
