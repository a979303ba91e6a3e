package com.talnetix.dom.recorder;

import com.talnetix.app.bom.Recording;

/**
 * Told of each recording's life by the Recorder, on the Recorder's calling thread.
 */
public interface RecorderListener
{
	public void recordingStarted(Recording rec);

	public void recordingUpdated(Recording rec);

	public void recordingStored(Recording rec);

	public void recordingEnded(Recording rec);

	public void startRecordCodeForExtension(String extension);

	public void stopRecordCodeForExtension(String extension);
}
