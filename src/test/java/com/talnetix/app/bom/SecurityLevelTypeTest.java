/*
 * Serializes a SecurityKey holding the USER level and reads it back, checking that the level
 * returns as the very same constant, so code comparing levels by identity also works on a
 * transferred key.
 */
package com.talnetix.app.bom;

import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class SecurityLevelTypeTest
{
	@Test
	public void levelKeepsIdentityAfterSerialization() throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(buf);
		out.writeObject(new SecurityKey("token", SecurityLevelType.USER));
		out.close();
		SecurityKey copy = (SecurityKey) new ObjectInputStream(
			new ByteArrayInputStream(buf.toByteArray())).readObject();
		assertSame(SecurityLevelType.USER, copy.getSecurityLevel());
	}
}
