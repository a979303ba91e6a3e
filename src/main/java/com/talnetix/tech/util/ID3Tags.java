/*
 * Sets four ID3v2 text fields of an MP3 by saving a tagged copy beside it and moving that copy
 * over the original, so the original is replaced only after a full save. Exceptions from mp3agic
 * that are not IOException come out wrapped in one.
 */
package com.talnetix.tech.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

/** Writes the ID3v2 title, album, artist and comment of an MP3 file (with mp3agic). */
public class ID3Tags {
	public static void updateID3Tags(String mp3, String title, String album, String artist, String note)
			throws IOException {
		File tmp = new File(mp3 + ".tag");
		try {
			Mp3File file = new Mp3File(mp3);
			// Reusing an existing tag keeps its other frames; a file without one gets a new
			// ID3v2.4 tag.
			ID3v2 tag = file.hasId3v2Tag() ? file.getId3v2Tag() : new ID3v24Tag();
			tag.setTitle(title);
			tag.setAlbum(album);
			tag.setArtist(artist);
			tag.setComment(note);
			file.setId3v2Tag(tag);
			file.save(tmp.getPath());
			Files.move(tmp.toPath(), new File(mp3).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot tag " + mp3 + ": " + e.getMessage(), e);
		} finally {
			// After a successful move this finds nothing to delete; after a failure it removes a
			// partly written copy.
			tmp.delete();
		}
	}
}
