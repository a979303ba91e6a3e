package com.talnetix.os;

/** Block counts of the media in the drive, as read by MediaSpaceParser. */
public class MediaSpaceProcessObject extends ProcessObject {
	private final String mediaType;
	private final long usedBlocks;
	private final long freeBlocks;
	private final long totalBlocks;

	public MediaSpaceProcessObject(String mediaType, long usedBlocks, long freeBlocks, long totalBlocks) {
		this.mediaType = mediaType;
		this.usedBlocks = usedBlocks;
		this.freeBlocks = freeBlocks;
		this.totalBlocks = totalBlocks;
	}

	public String getMediaType() {
		return mediaType;
	}

	public long getUsedBlocks() {
		return usedBlocks;
	}

	public long getFreeBlocks() {
		return freeBlocks;
	}

	public long getTotalBlocks() {
		return totalBlocks;
	}
}
