package com.talnetix.os;

/**
 * The disc in the drive as <code>dvd+rw-mediainfo</code> reports it (sizes in 2 KB blocks).
 * A new object stands for "no media mounted".
 */
public class MediaInfoProcessObject extends ProcessObject {
	public static final int BLOCK_SIZE = 2048;
	private boolean mediaMounted;
	private String mediaType = "";
	private boolean blank;
	private long usedBlocks;
	private long freeBlocks;
	private long spaceUsed = -1;

	public boolean isMediaMounted() {
		return mediaMounted;
	}

	public void setMediaMounted(boolean mediaMounted) {
		this.mediaMounted = mediaMounted;
	}

	/** e.g. "DVD+R", "CD-RW". */
	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public boolean isCD() {
		return mediaType.startsWith("CD");
	}

	/** Writable CD or DVD media (CD-R/RW, DVD±R/RW, also dual layer). */
	public boolean isSupportedFormat() {
		return mediaType.matches("(CD-RW?|DVD[-+]RW?)([ /].*)?");
	}

	public boolean isBlank() {
		return blank;
	}

	public void setBlank(boolean blank) {
		this.blank = blank;
	}

	void setUsedBlocks(long usedBlocks) {
		this.usedBlocks = usedBlocks;
	}

	void setFreeBlocks(long freeBlocks) {
		this.freeBlocks = Math.max(this.freeBlocks, freeBlocks);
	}

	/** The disc's capacity in bytes: recorded plus free blocks. */
	public long getMaxSpace() {
		return (usedBlocks + freeBlocks) * BLOCK_SIZE;
	}

	/** Bytes in use: as set, else the recorded blocks. */
	public long getSpaceUsedInBytes() {
		return spaceUsed >= 0 ? spaceUsed : usedBlocks * BLOCK_SIZE;
	}

	public void setSpaceUsed(long bytes) {
		spaceUsed = bytes;
	}

	public String toString() {
		return "MediaInfo[mounted=" + mediaMounted + ", type=" + mediaType + ", blank=" + blank
				+ ", used=" + getSpaceUsedInBytes() + ", max=" + getMaxSpace() + ", status="
				+ getStatus() + "]";
	}
}
