package com.talnetix.app.bom;

import java.io.Serializable;

/**
 * Handed out at logon; its text (toString) is the token a client passes to every remote call.
 */
public class SecurityKey implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String token;
	private final SecurityLevelType securityLevel;

	public SecurityKey(String token, SecurityLevelType securityLevel)
	{
		if (token == null || securityLevel == null) {
			throw new IllegalArgumentException("Request does not specify token and level");
		}
		this.token = token;
		this.securityLevel = securityLevel;
	}

	public SecurityLevelType getSecurityLevel()
	{
		return securityLevel;
	}

	public String toString()
	{
		return token;
	}
}
