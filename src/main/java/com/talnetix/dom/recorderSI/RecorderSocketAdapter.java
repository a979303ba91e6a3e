/*
 * Forwards each Recorder event to the matching send method of the RecorderSocketInterface
 * singleton, fetched on every call. Once added through Recorder.addListener, its sends run under
 * the Recorder's lock, so a slow send holds up the Recorder.
 */
package com.talnetix.dom.recorderSI;

import com.talnetix.app.bom.Recording;
import com.talnetix.dom.recorder.RecorderListener;

/**
 * Passes the Recorder's events on to the call-event socket's clients.
 */
public class RecorderSocketAdapter implements RecorderListener
{
	public void recordingStarted(Recording rec)
	{
		RecorderSocketInterface.getInstance().sendStartMessage(rec);
	}

	public void recordingUpdated(Recording rec)
	{
		RecorderSocketInterface.getInstance().sendUpdateMessage(rec);
	}

	/** The socket protocol has no stored message. */
	public void recordingStored(Recording rec)
	{
	}

	public void recordingEnded(Recording rec)
	{
		RecorderSocketInterface.getInstance().sendEndMessage(rec);
	}

	/**
	 * The extension can be null when the Recorder's call had neither number.
	 */
	public void startRecordCodeForExtension(String extension)
	{
		RecorderSocketInterface.getInstance().sendStartRecordCodeForExtensionEntered(extension);
	}

	public void stopRecordCodeForExtension(String extension)
	{
		RecorderSocketInterface.getInstance().sendStopRecordCodeForExtensionEntered(extension);
	}
}
