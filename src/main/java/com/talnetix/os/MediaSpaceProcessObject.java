package com.talnetix.os;

/** Block counts of the media in the drive, as read by MediaSpaceParser. */
public class MediaSpaceProcessObject extends ProcessObject {
	private final String mediaType;
	private final int usedBlocks;
	private final int freeBlocks;
	private final int totalBlocks;

	public MediaSpaceProcessObject(String mediaType, int usedBlocks, int freeBlocks, int totalBlocks) {
		this.mediaType = mediaType;
		this.usedBlocks = usedBlocks;
		this.freeBlocks = freeBlocks;
		this.totalBlocks = totalBlocks;
	}

	public String getMediaType() {
		return mediaType;
	}

	public int getUsedBlocks() {
		return usedBlocks;
	}

	public int getFreeBlocks() {
		return freeBlocks;
	}

	public int getTotalBlocks() {
		return totalBlocks;
	}
}
