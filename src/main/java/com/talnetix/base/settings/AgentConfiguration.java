/*
 * Serializable holder for one Hashtable of agents that rejects a null replacement; toString copies
 * the table into a TreeMap so entries print sorted by key.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The agent (person) working at each extension: extension number to agent name.
 */
public class AgentConfiguration implements Serializable
{
	private static final long serialVersionUID = 8867342095316740022L;

	private Hashtable agents = new Hashtable();

	/**
	 * Returns the field itself, so a caller's changes alter this configuration.
	 */
	public Hashtable getAgents()
	{
		return agents;
	}

	public void setAgents(Hashtable agents)
	{
		if (agents == null) {
			throw new IllegalArgumentException("Request does not specify agents");
		}
		this.agents = agents;
	}

	public String toString()
	{
		return "AgentConfiguration" + new java.util.TreeMap(agents);
	}
}
