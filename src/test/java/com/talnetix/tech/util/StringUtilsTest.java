/*
 * Checks that StringUtils.printf fills %d with 87 and leaves both the stray % right after it and
 * the unfilled %s as literal text.
 */
package com.talnetix.tech.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void strayPercentStaysLiteral() {
		String fmt = "Hard Disk Drive is %d% full. Auto deletion of calls will occur at 100% usage, %s";
		assertEquals("Hard Disk Drive is 87% full. Auto deletion of calls will occur at 100% usage, %s",
				StringUtils.printf(fmt, Integer.valueOf(87)));
	}
}
