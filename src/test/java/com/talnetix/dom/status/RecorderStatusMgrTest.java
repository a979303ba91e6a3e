package com.talnetix.dom.status;

import static org.junit.Assert.*;

import com.talnetix.base.recordings.RecordingStorage;

import java.io.File;

import org.junit.Test;

public class RecorderStatusMgrTest
{
	/** A status poll during a rebuild that the singleton rebuilder does not run keeps the flag. */
	@Test
	public void rebuildingFlagSurvivesStatusPoll()
	{
		RecorderStatusMgr.setDatabaseRebuilding(true);
		assertTrue(RecorderStatusMgr.getRecorderStatus().isDatabaseRebuilding());
		RecorderStatusMgr.setDatabaseRebuilding(false);
		assertFalse(RecorderStatusMgr.getRecorderStatus().isDatabaseRebuilding());
	}

	/** The raw and the adjusted disk percentage each keep their own meaning. */
	@Test
	public void rawAndAdjustedDiskPercentagesDiffer()
	{
		new File(RecordingStorage.getRoot()).mkdirs();
		RecorderStatusMgr.refreshDiskSpace();
		int adjusted = RecorderStatusMgr.getAdjustedDiskPercentage();
		int raw = RecorderStatusMgr.getDiskPercentage();
		assertEquals(Math.max(0, raw - 5), adjusted);
		assertEquals(raw, RecorderStatusMgr.getDiskPercentage());
		assertEquals(adjusted, RecorderStatusMgr.getAdjustedDiskPercentage());
	}
}
