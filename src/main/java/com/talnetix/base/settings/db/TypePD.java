package com.talnetix.base.settings.db;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.Statement;

/**
 * Writes a setting type (SettingsType or ISDNProtocolType) as its public no-arg construction
 * followed by setType, which XMLDecoder replays.
 */
public class TypePD extends PersistenceDelegate
{
	protected Expression instantiate(Object oldInstance, Encoder out)
	{
		return new Expression(oldInstance, oldInstance.getClass(), "new", new Object[0]);
	}

	/** A property's default is a shared constant that must never be set: only a fresh (type -1) one is. */
	protected boolean mutatesTo(Object oldInstance, Object newInstance)
	{
		try {
			return oldInstance == newInstance || super.mutatesTo(oldInstance, newInstance)
				&& Integer.valueOf(-1).equals(new Expression(newInstance, "getType", new Object[0]).getValue());
		} catch (Exception e) {
			return false;
		}
	}

	protected void initialize(Class type, Object oldInstance, Object newInstance, Encoder out)
	{
		try {
			Object code = new Expression(oldInstance, "getType", new Object[0]).getValue();
			if (!code.equals(new Expression(newInstance, "getType", new Object[0]).getValue())) {
				out.writeStatement(new Statement(oldInstance, "setType", new Object[] { code }));
			}
		} catch (Exception e) {
			out.getExceptionListener().exceptionThrown(e);
		}
	}
}
