/*
 * Returns the trimmed first line of the version.txt resource in this class's package; a missing
 * resource, an empty file or a blank first line throws IOException instead.
 */
package com.talnetix.dom.status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The installed software version: the first line of version.txt shipped beside this class.
 */
public class Version
{
	private Version()
	{
	}

	public static String getCurrentVersion() throws IOException
	{
		InputStream in = Version.class.getResourceAsStream("version.txt");
		if (in == null)
		{
			throw new IOException("No version.txt installed");
		}
		// Closing the reader also closes the resource stream.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8")))
		{
			String line = r.readLine();
			if (line == null || line.trim().length() == 0)
			{
				throw new IOException("Empty version.txt");
			}
			return line.trim();
		}
	}
}
