package com.talnetix.os;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talnetix.base.exception.SettingsUpdateException;

/**
 * Reads a config file through a ConfigFileReader, and rewrites it through a ConfigFileWriter that
 * keeps the lines it does not own. A write goes to a temporary file that then replaces the file.
 * Unless the comment prefix is null, the file starts with a header line naming the writer.
 */
public class ConfigFileEditor {
	private static final String HEADER = " written by the recorder";
	private String fileName;
	private ConfigFileReader reader;
	private ConfigFileWriter writer;
	private String comment = "#";

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setConfigFileReader(ConfigFileReader reader) {
		this.reader = reader;
	}

	public void setConfigFileWriter(ConfigFileWriter writer) {
		this.writer = writer;
	}

	/** The prefix of the header line; null writes no header. */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/** The file's values; a missing file reads as empty. The map may be changed. */
	public Map readConfig() throws IOException {
		File file = new File(fileName);
		if (!file.exists()) {
			return new HashMap();
		}
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			return reader.read(in);
		} finally {
			in.close();
		}
	}

	public void writeConfig() throws SettingsUpdateException {
		File file = new File(fileName);
		File tmp = new File(fileName + ".new");
		try {
			List old = new ArrayList();
			if (file.exists()) {
				List lines = Files.readAllLines(file.toPath());
				for (int i = 0; i < lines.size(); i++) {
					if (comment == null || !lines.get(i).equals(comment + HEADER)) {
						old.add(lines.get(i));
					}
				}
			}
			PrintWriter out = new PrintWriter(new FileWriter(tmp));
			try {
				if (comment != null) {
					out.println(comment + HEADER);
				}
				writer.write(old, out);
			} finally {
				out.close();
			}
			if (out.checkError()) {
				throw new IOException("write error");
			}
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			tmp.delete();
			throw new SettingsUpdateException("Cannot write " + fileName + ": " + e);
		}
	}
}
