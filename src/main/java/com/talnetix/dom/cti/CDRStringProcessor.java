package com.talnetix.dom.cti;

import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.tech.util.FileMgr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Parses SMDR lines with the parser in use (SMDRCollectorSettings.getParserName()). A parser is
 * a file in the parsers folder (or its org/jsmdr/javaparsers folder) whose first line that is
 * not blank or a '#' comment is a regular expression with the named groups "ext" (the
 * recorded extension) and "number" (the other party).
 */
public class CDRStringProcessor {

	static final String PARSER_DIR = "parsers";
	static final String PARSER_EXT_DIR = "parsers/org/jsmdr/javaparsers";

	private static Logger logger = Logger.getLogger("com.talnetix.dom.cti");
	private static CDRStringProcessor instance = null;

	private String loadedName = null;
	private long loadedTime = 0;
	private Pattern pattern = null;

	public static synchronized CDRStringProcessor getInstance() {
		if (instance == null) {
			instance = new CDRStringProcessor();
		}
		return instance;
	}

	private CDRStringProcessor() {
	}

	/** Drops the parser from the settings' parser names (and as the one in use) and deletes its file. */
	public synchronized void removeParser(String name) {
		SMDRCollectorSettings settings = EmbeddedDB.getInstance().getCDRSettings();
		String[] names = settings.getParserNames();
		List kept = new ArrayList();
		for (int i = 0; i < names.length; i++) {
			if (!names[i].equals(name)) {
				kept.add(names[i]);
			}
		}
		settings.setParserNames((String[]) kept.toArray(new String[kept.size()]));
		if (name.equals(settings.getParserName())) {
			settings.setParserName(null);
		}
		EmbeddedDB.getInstance().setCDRSettings(settings);
		File file = parserFile(name);
		if (file != null && !file.delete()) {
			logger.warn("Cannot delete parser file " + file);
		}
		logger.info("Removed SMDR parser " + name);
	}

	/** {extension, number} of a line the parser in use recognises, else null. */
	public synchronized String[] process(String line) {
		Pattern p = currentPattern();
		Matcher m = p == null ? null : p.matcher(line);
		if (m == null || !m.matches()) {
			return null;
		}
		return new String[] { m.group("ext").trim(), m.group("number").trim() };
	}

	private Pattern currentPattern() {
		String name = EmbeddedDB.getInstance().getCDRSettings().getParserName();
		File file = name == null ? null : parserFile(name);
		if (file == null) {
			pattern = null;
			loadedName = null;
			return null;
		}
		if (!name.equals(loadedName) || file.lastModified() != loadedTime) {
			loadedName = name;
			loadedTime = file.lastModified();
			pattern = null;
			try {
				List lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
				for (int i = 0; i < lines.size() && pattern == null; i++) {
					String s = ((String) lines.get(i)).trim();
					if (s.length() > 0 && !s.startsWith("#")) {
						pattern = Pattern.compile(s);
					}
				}
			} catch (IOException | IllegalArgumentException e) {
				logger.error("Unusable SMDR parser " + file, e);
			}
		}
		return pattern;
	}

	/** The parser's file, or null for a name that is not a plain file name or has no file. */
	private static File parserFile(String name) {
		if (name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0
				|| name.startsWith(".")) {
			return null;
		}
		File file = new File(FileMgr.getFullTempPath(PARSER_DIR), name);
		if (!file.isFile()) {
			file = new File(FileMgr.getFullTempPath(PARSER_EXT_DIR), name);
		}
		return file.isFile() ? file : null;
	}
}
