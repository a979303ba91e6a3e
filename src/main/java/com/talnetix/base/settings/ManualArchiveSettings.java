package com.talnetix.base.settings;

/**
 * The archive target of user-started archives.
 */
public class ManualArchiveSettings extends ArchiveSettings
{
	private static final long serialVersionUID = -1480375519862403722L;
}
