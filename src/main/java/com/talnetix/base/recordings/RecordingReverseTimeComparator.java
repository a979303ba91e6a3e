package com.talnetix.base.recordings;

import com.talnetix.app.bom.Recording;

import java.util.Comparator;

/**
 * Orders recordings newest start first; compares the start date-time only.
 */
public class RecordingReverseTimeComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		long t1 = ((Recording) o1).getStartDateTime().getTime();
		long t2 = ((Recording) o2).getStartDateTime().getTime();
		return Long.compare(t2, t1);
	}
}
