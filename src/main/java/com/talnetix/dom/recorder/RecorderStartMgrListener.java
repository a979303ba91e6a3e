/*
 * Told by RecorderStartMgr just before recording switches on or off.
 */
package com.talnetix.dom.recorder;

public interface RecorderStartMgrListener
{
	public void startingRecorder();

	public void stoppingRecorder();
}
