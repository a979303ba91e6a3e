/*
 * Fills recording storage with synthetic recordings to load the disk for archive testing. The main
 * method calls createRecordings, which builds recordings in memory and hands each to createFile to
 * write a header-plus-padding file at its storage path, then prints how full the disk is.
 */
package com.talnetix.dom.archiver;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.os.SystemInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class CreateRecordingsTest 
{
	public void createRecordings()
	{
		Calendar cal = Calendar.getInstance();
		
		// Each outer pass is one minute, stepping back from now, with one recording per channel 0
		// to 15, so 80000 × 16 = 1,280,000 files are written.
		for(int i=0;i<80000;i++)
		{
			for(short j=0;j<16;j++)
			{
				Recording recording = new Recording("", j, cal.getTime());
				recording.setCallLength(10);
				recording.setCurrentCall(false);
				createFile(recording);
			}
			cal.add(Calendar.MINUTE, -1);
		}
		
		System.out.println("DiskSpace" + SystemInfo.getInstance().getDiskUsedPercentage(RecordingStorage.getRoot()));
	}
	
	private void createFile(Recording recording)
	{
		FileHeader fileHeader = new FileHeader();
		String fileName = RecordingStorage.getPath(recording);
		recording.setFileName(fileName);
	
		RecordingStorage.makeDirectories(recording);
	
		try (RandomAccessFile recFile = new RandomAccessFile(fileName, "rw")) {
			fileHeader.writeRecording(recording, recFile);
			// Setting the length after the header is written makes every file exactly 10000 bytes,
			// whatever size the header took.
			recFile.setLength(10000);
			recFile.close();
		} catch (IOException e) {
			System.out.println("eror writing file " + fileName + " " + e.getMessage());
		}
	}
	
	public static void main(String[] args) 
	{
		CreateRecordingsTest test = new CreateRecordingsTest();
		test.createRecordings();
	}

}
