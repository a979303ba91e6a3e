/*
 * Inherits TypePD encoding: construct with no arguments, then setType if needed.
 */
package com.talnetix.base.settings.db;

public class ArchiveDeviceTypePD extends TypePD
{
}
