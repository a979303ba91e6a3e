package com.talnetix.base.audio;

import java.io.IOException;
import java.util.HashMap;

import javax.sound.sampled.LineUnavailableException;

/**
 * An interface layer above com.talnetix.base.audio.AudioOutputDevice which allows
 * for a mapping of file indices and stream indeces to port. Then where a user
 * class wishes to have addStream, and endStream operations for files and
 * streams, this class will manage which port is to be used.
 */
class MappingAudioOutputDevice {
  /**
   * Keys stay unique while streamIndex is below MAX_STREAMS: file 2, stream 3 gives 23.
   */
  private HashMap map; // key == (fileIndex * MAX_STREAMS) + streamIndex : Value ==
                       // AudioOutputDevice port
  private AudioOutputDevice audioDevice;

  public static final int MAX_STREAMS = 10; // max no of streams in all files;
                                            // Also the no of available audio
                                            // lines;

  private Integer getKey(int fileIndex, int streamIndex) {
    return new Integer((fileIndex * MAX_STREAMS) + streamIndex);
  }

  /**
   * get the first port number which is not in the map
   */
  private int getFirstAvailableStreamId() {
    // Linear scan of map values; at most MAX_STREAMS ports so the cost stays small.
    for (int streamId = 0; streamId < MAX_STREAMS; streamId++) {
      if (!this.map.containsValue(new Integer(streamId))) {
        return streamId;
      }
    }
    return -1;
  }

  public MappingAudioOutputDevice(AudioOutputDevice audioDevice) {
    this.map = new HashMap(MAX_STREAMS / 2);
    this.audioDevice = audioDevice;
  }

  public void clearStreams() {
    for (int streamId = 0; streamId < MAX_STREAMS; streamId++) {
      if (this.map.containsValue(new Integer(streamId))) {
        audioDevice.removeStream(streamId);
      }
    }
    this.map.clear();
  }

  public void addStream(int fileIndex, int streamIndex, String codec)
      throws LineUnavailableException, IOException {
    // Adding an existing file and stream pair does nothing, so changing codec has to go through
    // changeCodec.
    if (!this.map.containsKey(getKey(fileIndex, streamIndex))) {
      int streamId = getFirstAvailableStreamId();
      // Fails when all MAX_STREAMS ports are mapped.
      if (streamId == -1) {
        throw new LineUnavailableException("All audio lines busy");
      }
      audioDevice.addStream(streamId, codec);
      this.map.put(getKey(fileIndex, streamIndex), new Integer(streamId));
    }
  }

  public void endStream(int fileIndex, int streamIndex) {
    Integer key = getKey(fileIndex, streamIndex);
    if (this.map.containsKey(key)) {
      Integer streamId = (Integer) map.remove(key);
      audioDevice.removeStream(streamId.intValue());
    }
  }

  public int getStream(int fileIndex, int streamIndex)
      throws IndexOutOfBoundsException {
    // Unmapped pairs throw instead of returning a port, so changeCodec never reaches the device
    // for an unknown stream.
    if (!this.map.containsKey(getKey(fileIndex, streamIndex))) {
      throw new IndexOutOfBoundsException("No input line for file "
          + fileIndex + " stream " + streamIndex);
    }
    Integer outputLine = (Integer) this.map.get(getKey(fileIndex, streamIndex));
    return outputLine;
  }

  public void changeCodec(int fileIndex, int streamIndex, String codec)
      throws LineUnavailableException, IOException {
    audioDevice.addStream(getStream(fileIndex, streamIndex), codec);
  }

  public void handleData(long time, byte[] data, int numBytesToWrite,
      int lineNumber, boolean replaceWithSilence) {
    audioDevice.handleData(time, data, numBytesToWrite, lineNumber,
        replaceWithSilence);
  }

  public void startAudio() {
    audioDevice.startAudio();
  }

  public void stopAudio() {
    audioDevice.stopAudio();
  }

  public void close() {
    audioDevice.close();
  }

}
