/*
 * Decodes streamed media separately for each stream. A START control packet looks up a decoder by
 * codec name and stores it under the stream id. MEDIA packets are decoded with the stored decoder
 * and their encoded and decoded byte counts are printed. FORMAT_CHANGE replaces or drops the
 * decoder, and STOP removes it. The decoder table is the only state kept between calls, so a
 * stream's media is decoded only between its START and its STOP, and only while its codec is
 * supported.
 */
package com.talnetix.app.remote.example;

import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;

import java.util.Hashtable;

/**
 * Basic client for demonstrating how to recieve streamed TotalRecall media.
 */
public class TRPlaybackClient implements StreamPacketListener {

	/**
	 * Maps a stream id, boxed as an Integer, to the decoder for that stream. Entries are added on
	 * START or on a supported FORMAT_CHANGE, and removed on STOP or on an unsupported
	 * FORMAT_CHANGE.
	 */
	private Hashtable decodersTable = new Hashtable();
	
	public void handlePacket(StreamPacket packet) {
		switch (packet.getPacketType()) {
			case StreamPacket.MEDIA: {
				StreamMediaPacket smp = (StreamMediaPacket) packet;
				
				Integer key = smp.getStreamId();
				
				// Media that arrives before START, after STOP, or for a stream whose codec got no
				// decoder finds no entry here and is skipped with a message.
				Decoder decoder = (Decoder) decodersTable.get(key);
				
				if (decoder == null) {
					System.out.println("Missing decoder?!?");
					return;
				}
				
				// The output buffer is the encoded length times the decoder's expansion factor;
				// for example, 160 encoded bytes with a factor of 2 give a 320-byte buffer. decode
				// returns how many bytes it actually wrote, and that count is what gets printed.
				byte[] decodedBytes = new byte[smp.getMediaSamples().length * decoder.getExpansionFactor()];
				
				int decodedByteCount = decoder.decode(smp.getMediaSamples(), 0, smp.getMediaSamples().length,
						decodedBytes, 0);
				
				System.out.println("Media samples for stream. Stream ID: " + smp.getStreamId() +
						" Encoded byte count: " + smp.getMediaSamples().length +
						" Decoded byte count: " + decodedByteCount);
				
				break;
			}
			case StreamPacket.CONTROL: {
				StreamControlPacket scp = (StreamControlPacket) packet; 
				switch (scp.getStreamAction()) {
					case StreamControlPacket.START: {
						System.out.println("Stream starting. Stream ID: " + scp.getStreamId() + "\n" +
								"Media format: " + scp.getCodecName());
						
						// Get a decoder for the stream.
						
						Integer key = scp.getStreamId();
						
						Decoder decoder = DecoderSelector.getInstance().getDecoder(scp.getCodecName());
						
						if (decoder != null) { // unsupported codec: media is dropped as "Missing decoder"
							decodersTable.put(key, decoder);
						}
						break;
					}
					case StreamControlPacket.FORMAT_CHANGE: {
						System.out.println("New media format for stream. Stream ID: " + scp.getStreamId() + "\n" +
								"New media format: " + scp.getCodecName());
						Decoder decoder = DecoderSelector.getInstance().getDecoder(scp.getCodecName());
						if (decoder != null) {
							decodersTable.put(new Integer(scp.getStreamId()), decoder);
						} else { // unsupported codec: the old decoder would give garbage
							decodersTable.remove(new Integer(scp.getStreamId()));
						}
						break;
					}
					case StreamControlPacket.STOP: {
						System.out.println("Stream ended. Stream ID: " + scp.getStreamId());

						Integer key = scp.getStreamId();
						
						if (decodersTable.containsKey(key)) {
							decodersTable.remove(key);
						}
						
						break;
					}
				}
				break;
			}
			default:
				System.out.println("Unknown streaming packet.");
		}
	}
}
