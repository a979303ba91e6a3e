package com.talnetix.os;

/**
 * Parses <code>dvd+rw-mediainfo</code> output (run by getMediaInfo.sh): " Mounted Media: 1Bh, DVD+R",
 * " Disc status: blank", " Free Blocks: N*2KB", "READ CAPACITY: N*2048=...". Also called with the
 * error text of a failed run, e.g. ":-( no media mounted, exiting...".
 */
public class MediaInfoParser extends SimpleProcessParser {
	protected ProcessObject createProcessObject() {
		return new MediaInfoProcessObject();
	}

	public void parseLine(String text, ProcessObject po) {
		if (text == null) {
			return;
		}
		MediaInfoProcessObject info = (MediaInfoProcessObject) po;
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			int colon = line.indexOf(':');
			String value = colon < 0 ? "" : line.substring(colon + 1).trim();
			if (line.startsWith("Mounted Media:")) {
				info.setMediaMounted(true);
				info.setMediaType(value.substring(value.indexOf(',') + 1).trim());
			} else if (line.indexOf("no media mounted") >= 0) {
				info.setMediaMounted(false);
			} else if (line.startsWith("Disc status:")) {
				info.setBlank(value.equals("blank"));
			} else if (line.startsWith("Free Blocks:")) {
				info.setFreeBlocks(blocks(value));
			} else if (line.startsWith("READ CAPACITY:")) {
				info.setUsedBlocks(blocks(value));
			}
		}
	}

	private static long blocks(String value) {
		int star = value.indexOf('*');
		try {
			return Long.parseLong((star < 0 ? value : value.substring(0, star)).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
