package com.talnetix.app.remoteui.playback;

import com.talnetix.base.settings.ArchiveSettings;

import java.io.File;

/**
 * A network share in the playback tree. The share is reached through its path as this machine
 * sees it (a UNC path, or where the share is mounted); it is attached while that is a folder.
 */
public class NetworkShareNodeObject {
	private ArchiveSettings settings;

	public NetworkShareNodeObject(ArchiveSettings settings) {
		this.settings = settings;
	}

	public ArchiveSettings getArchiveSettings() {
		return settings;
	}

	public boolean isAttached() {
		return settings.getNsPath() != null && new File(settings.getNsPath()).isDirectory();
	}

	public String getLocalDrive() {
		return settings.getNsPath();
	}

	public String toString() {
		return String.valueOf(settings.getNsPath());
	}
}
