package com.talnetix.dom.archiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * The path list of a disc image, which the burn scripts (burnCD.sh, burnDVD.sh) burn: one
 * "place/on/disc=/local/file" line (a mkisofs graft point) per file. The archive database and
 * the logs go to the disc's root, a recording to its path below the recordings root.
 */
public class CDImage
{
	private final String pathListFile;
	private final PrintWriter out;

	/** Starts an empty path list, replacing any earlier one. */
	public CDImage(String pathListFile) throws IOException
	{
		this.pathListFile = pathListFile;
		out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pathListFile), StandardCharsets.UTF_8));
	}

	public void addDatabase(String path)
	{
		add(new File(path).getName(), path);
	}

	public void addLogFile(String path)
	{
		add(new File(path).getName(), path);
	}

	public void addRecording(String fileName)
	{
		add(ArchiveDevice.getArchivePath(fileName), fileName);
	}

	public void close() throws IOException
	{
		out.close();
		if (out.checkError()) {
			throw new IOException("Cannot write " + pathListFile);
		}
	}

	private void add(String place, String path)
	{
		out.print(place + "=" + path + "\n");
	}
}
