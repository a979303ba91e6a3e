package com.talnetix.base.pmodel;

/**
 * Told about a database rebuild: start, one call per recording file, and end on normal completion.
 */
public interface RebuildListener {

	public void rebuildStart();

	public void nowProcessing(int current, int total);

	public void rebuildEnd();
}
