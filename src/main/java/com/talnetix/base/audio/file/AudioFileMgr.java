package com.talnetix.base.audio.file;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.recordings.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Operations on the audio files of recordings.
 */
public class AudioFileMgr {

	private AudioFileMgr() {
	}

	/** Rewrites the header of the recording's existing .TRC file in place from the recording. */
	public static void updateFileHeader(Recording rec) throws IOException {
		String name = rec.getFileName();
		if (name == null || !new File(name).isFile()) {
			throw new FileNotFoundException("No recording file " + name);
		}
		try (RandomAccessFile file = new RandomAccessFile(name, "rw")) {
			if (FileHeader.getHeaderLength(file) == 0) {
				throw new IOException("Not a recording file: " + name);
			}
			new FileHeader().writeRecording(rec, file);
		}
	}
}
