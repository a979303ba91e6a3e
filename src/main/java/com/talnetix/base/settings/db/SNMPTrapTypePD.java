/*
 * Adds nothing to TypePD: no-arg construction, then setType when needed.
 */
package com.talnetix.base.settings.db;

public class SNMPTrapTypePD extends TypePD
{
}
