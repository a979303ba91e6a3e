/*
 * Plays audio for numbered streams, each stream id owning one slot in two parallel lists: an open
 * SourceDataLine (or null) and a decoder. addStream must be called for ids 0, 1, 2… in order;
 * calling it again with a known id swaps the decoder and opens or closes that slot's line to match
 * the codec. handleData sends data for a null slot to the DspPlayer while started, and otherwise
 * decodes it (or substitutes silence) and writes it to the line. startAudio and stopAudio toggle
 * the stopped flag that gates the DspPlayer path, and close releases every line.
 */
package com.talnetix.base.audio;

import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.dom.telephony.dsp.DspPlayer;
import com.talnetix.tech.util.Environment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioOutputDeviceImpl implements AudioOutputDevice {

    /**
     * Indexed by stream id and kept the same length as decoders, since only addStream's append
     * branch grows either list; a null entry means that stream plays through the DspPlayer.
     */
    private ArrayList lines;
    private ArrayList decoders;
    /**
     * Evaluated once at class load; a missing "os" property defaults to "linux", so it counts as
     * Linux.
     */
    static boolean linux = Environment.getInstance().getProperty("os", "linux").equals("linux");
    private boolean stopped = true;
    private boolean initialised = false;
    private DspPlayer dspPlayer = null;

    public AudioOutputDeviceImpl() {
        lines = new ArrayList();
        decoders = new ArrayList();
        if(linux) {
            dspPlayer = new DspPlayer();
        }else {
            dspPlayer = null;
        }
    }

    public boolean isInitialised() {
        return initialised;
    }

    /**
     * 8 kHz, 16 bit, mono, signed little-endian PCM
     */
    public static final AudioFormat MONO_PCM = new AudioFormat(
        AudioFormat.Encoding.PCM_SIGNED,
        8000,
        16,
        1,
        2,
        8000,
        false);

    public void addStream(int streamId, String codec) throws LineUnavailableException, IOException {
        // With three slots, ids 0 to 2 replace an existing slot, id 3 appends, and id 4 throws.
        if (streamId > lines.size()) {
            throw new RuntimeException("output lines > lines.size");
        } //streams must be added in order, without gaps
        Decoder decoder = DecoderSelector.getInstance().getDecoder(codec);
            if (streamId == lines.size()) { 
            addLine(codec);
            decoders.add(decoder);
        } else {
            decoders.set(streamId, decoder);
            // dspPlayer is non-null only on Linux, so this matches addLine's condition for a null
            // slot.
            boolean lineShouldBeNull = codec.equalsIgnoreCase("hqvq") && dspPlayer != null;
            /*cases:
             line should be null && line not null => kill line
             line should be null && line is null => do nothing
             line should not be null && line is null => create line
             line should not be null && line not null => do nothing*/

            if (((lines.get(streamId) != null) && lineShouldBeNull)) {
                ((SourceDataLine) lines.get(streamId)).close(); //this line should be killed
                lines.set(streamId, null);
                              
            } else if (lines.get(streamId) == null && !lineShouldBeNull) {
                // The buffer is 6*1024*4 = 24576 bytes, about 1.5 s at MONO_PCM's 16000 bytes per
                // second.
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, MONO_PCM, 6 * 1024 * 4);
                SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
                line.open(MONO_PCM, 6 * 1024 * 4);
                lines.set(streamId, line);
                line.start();
                System.out.println("starting line");
            }
        }
        // Never cleared afterwards, not even by close.
        initialised = true;
        
    }


    public void removeStream(int streamId) {
    }


    //enables playback of the audio passed to the dsp player
     public void startAudio() {
         stopped=false;
         if(dspPlayer != null) {
             dspPlayer.enablePlayback(); 
         }
    }

    /**
     * Flushing drops bytes queued in each open line, but the lines stay open and started.
     */
    public void stopAudio() {
        stopped = true;
        if (dspPlayer != null) {
            dspPlayer.disablePlayback();
        }
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) != null) {
                ((SourceDataLine) lines.get(i)).flush();
            }
        }
         
    }

    /**
     * lineNumber must be an id already passed to addStream, or lines.get throws
     * IndexOutOfBoundsException. On the DspPlayer path the whole array is passed regardless of
     * numBytesToWrite, and replaceWithSilence has no effect.
     */
    public void handleData(long time, byte[] dataToWrite, int numBytesToWrite, int lineNumber, boolean replaceWithSilence) {
         if(lines.get(lineNumber) == null) {
             if( !stopped && dspPlayer != null) {
                 dspPlayer.addPlaybackData(dataToWrite);
             }           
         }else {
            if (decoders.get(lineNumber) == null) {
                this.writeToLine(dataToWrite, numBytesToWrite, lineNumber);
            } else {
                Decoder decoder = (Decoder) decoders.get(lineNumber);
                // The buffer is sized for the largest decoded output, so 160 input bytes with an
                // expansion factor of 2 give 320 bytes; silence fills all of it.
                byte[] decodedData = new byte[numBytesToWrite * decoder.getExpansionFactor()];
                int numDecoded = 0;
                if (replaceWithSilence) {
                    this.fillWithSilence(decodedData);
                    numDecoded = decodedData.length;
                } else {
                    numDecoded = decoder.decode(dataToWrite, 0, numBytesToWrite, decodedData, 0);
                }
                this.writeToLine(decodedData, numDecoded, lineNumber);
    
            }
        }
    }

    private void fillWithSilence(byte[] data) {
        Arrays.fill(data, (byte) 0);
    }

     /**
      * Loops until every byte is accepted, and SourceDataLine.write blocks while the line buffer
      * is full, so the caller can stall here. A line that went inactive is restarted so later
      * writes keep draining.
      */
     private void writeToLine(byte[] dataToWrite, int numBytesToWrite, int lineNumber) {
        int offset = 0;
        for (; offset < numBytesToWrite;) {
            SourceDataLine sdl = (SourceDataLine) lines.get(lineNumber);
            int written = sdl.write(dataToWrite, offset, numBytesToWrite - offset);
            offset += written;
            if (!sdl.isActive()) { //the line is not active - start it again
                sdl.start();
            }
        }
    }


    /**
     * Appending even a null keeps lines aligned with decoders, which addStream appends right
     * after.
     */
    private void addLine(String codec) throws LineUnavailableException, IOException {
        if(codec.equalsIgnoreCase("hqvq") && linux) {
            lines.add(null);
        }else {
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, MONO_PCM, 6 * 1024 * 4);
            SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(MONO_PCM, 6 * 1024 * 4);
            lines.add(line);
            line.start();
        }
       
    }

    /**
     * Lines are closed and their slots emptied, so a later addStream with the same id opens a new
     * line.
     */
    public void close() {
        // Slots stay in the list so ids remain valid; handleData on a closed id then takes the
        // DspPlayer path.
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) != null) {
                ((SourceDataLine) lines.get(i)).close();
                lines.set(i, null);
            }
        }
    }


}
