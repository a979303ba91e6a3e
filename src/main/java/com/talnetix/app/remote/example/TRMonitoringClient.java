package com.talnetix.app.remote.example;

import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;

/**
 * Basic client for demonstrating how to recieve streamed TotalRecall media.
 */
public class TRMonitoringClient implements StreamPacketListener {

	public void handlePacket(StreamPacket packet) {
		// Packet type 2 carries media and type 1 carries control; the cast in each branch relies
		// on that pairing.
		switch (packet.getPacketType()) {
			case 2: // media packet
				StreamMediaPacket smp = (StreamMediaPacket) packet;
				
				System.out.println("Media samples for stream. Stream ID: " + smp.getStreamId() +
						" Byte count: " + smp.getMediaSamples().length);
				
				break;
			case 1: // control packet
				StreamControlPacket scp = (StreamControlPacket) packet; 
				// Action codes are 1 for start, 2 for format change and 3 for stop; any other code
				// is ignored without output.
				switch (scp.getStreamAction()) {
					case 1: // start
						System.out.println("Stream starting. Stream ID: " + scp.getStreamId() + "\n" +
								"Media format: " + scp.getCodeName().toString());
						break;
					case 2: // format change
						System.out.println("New media format for stream. Stream ID: " + scp.getStreamId() + "\n" +
								"New media format: " + scp.getCodeName().toString());
						break;
					case 3: // stop
						System.out.println("Stream ended. Stream ID: " + scp.getStreamId());
						break;
				}
				break;
			default:
				System.out.println("Unknown streaming packet.");
		}
	}
}
