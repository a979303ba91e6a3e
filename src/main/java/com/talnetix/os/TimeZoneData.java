/*
 * Holds an immutable pair of zone name and description, ordered by the zone string alone.
 */
package com.talnetix.os;

import java.io.Serializable;

/** A time zone name ("Australia/Sydney") and its zone.tab comment; sorts by name. */
public class TimeZoneData implements Comparable, Serializable {
	private static final long serialVersionUID = 1L;
	private final String zone;
	private final String description;

	public TimeZoneData(String zone, String description) {
		this.zone = zone;
		// Null becomes empty so toString can test the length: ("Europe/Paris", null) prints just
		// "Europe/Paris", with no empty brackets.
		this.description = description == null ? "" : description;
	}

	public String getZone() {
		return zone;
	}

	public String getDescription() {
		return description;
	}

	public int compareTo(Object o) {
		return zone.compareTo(((TimeZoneData) o).zone);
	}

	public String toString() {
		return description.length() == 0 ? zone : zone + " (" + description + ")";
	}
}
