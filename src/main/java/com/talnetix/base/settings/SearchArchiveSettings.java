package com.talnetix.base.settings;

/**
 * The archive target searched for archived calls.
 */
public class SearchArchiveSettings extends ArchiveSettings
{
	private static final long serialVersionUID = 8054327616931298517L;
}
