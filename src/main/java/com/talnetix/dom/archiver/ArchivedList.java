package com.talnetix.dom.archiver;

import com.talnetix.tech.util.FileMgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

/**
 * The file names or database keys of the recordings an archive step has archived, one a line
 * in a file of the data folder, so that a run over millions of calls does not fill the memory.
 */
public class ArchivedList
{
	private final File file;
	private BufferedWriter out;
	private int size;

	public ArchivedList(String name)
	{
		file = new File(FileMgr.getFullTempPath("archiver/" + name));
	}

	public synchronized void add(String entry) throws IOException
	{
		if (out == null) {
			file.getParentFile().mkdirs();
			out = new BufferedWriter(new FileWriter(file, size > 0));
		}
		out.write(entry);
		out.newLine();
		size++;
	}

	public synchronized int size()
	{
		return size;
	}

	/** A reader over the entries added since the last reset, in the order added. */
	public synchronized BufferedReader read() throws IOException
	{
		if (size == 0) {
			return new BufferedReader(new StringReader(""));
		}
		out.flush();
		return new BufferedReader(new FileReader(file));
	}

	/** Empties the list, so that what is added next starts a new list. */
	public synchronized void resetForWriting()
	{
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			// the file is dropped below
		}
		out = null;
		size = 0;
		file.delete();
	}
}
