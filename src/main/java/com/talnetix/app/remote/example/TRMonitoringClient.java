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
		// A MEDIA packet is a StreamMediaPacket and a CONTROL packet a StreamControlPacket; the
		// cast in each branch relies on that pairing.
		switch (packet.getPacketType()) {
			case StreamPacket.MEDIA:
				StreamMediaPacket smp = (StreamMediaPacket) packet;
				
				System.out.println("Media samples for stream. Stream ID: " + smp.getStreamId() +
						" Byte count: " + smp.getMediaSamples().length);
				
				break;
			case StreamPacket.CONTROL:
				StreamControlPacket scp = (StreamControlPacket) packet; 
				// The actions are start, format change and stop; any other code is ignored without
				// output.
				switch (scp.getStreamAction()) {
					case StreamControlPacket.START:
						System.out.println("Stream starting. Stream ID: " + scp.getStreamId() + "\n" +
								"Media format: " + scp.getCodecName());
						break;
					case StreamControlPacket.FORMAT_CHANGE:
						System.out.println("New media format for stream. Stream ID: " + scp.getStreamId() + "\n" +
								"New media format: " + scp.getCodecName());
						break;
					case StreamControlPacket.STOP:
						System.out.println("Stream ended. Stream ID: " + scp.getStreamId());
						break;
				}
				break;
			default:
				System.out.println("Unknown streaming packet.");
		}
	}
}
