package com.talnetix.base.audio;

import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import org.apache.log4j.Logger;

/**
 * This class enables the user to listen to the media streams received from the
 * remote site.
 * 
 * The constructor selects the first mixer on the host that offers a compatible
 * output line.
 */
public class HostMediaDevice {
  /**
   * BUFFER_SIZE 32000 bytes holds 1 s of STEREO_PCM_FORMAT: 8000 frames times 4 bytes.
   */
  private final int BUFFER_SIZE = 32000; // bytes
  private final int SAMPLE_RATE = 8000; // samples / sec
  private final int SAMPLE_SIZE = 16; // bits / sample
  private final int CHANNEL_CNT = 2; // channels
  private final int FRAME_SIZE = 4; // bytes / frame
  private final int FRAME_RATE = 8000; // frames / sec
  private final AudioFormat STEREO_PCM_FORMAT = new AudioFormat(
    AudioFormat.Encoding.PCM_SIGNED, SAMPLE_RATE, SAMPLE_SIZE, CHANNEL_CNT,
    FRAME_SIZE, FRAME_RATE, false);
  private final DataLine.Info DATA_LINE_INFO = new DataLine.Info(
    SourceDataLine.class, STEREO_PCM_FORMAT, BUFFER_SIZE);

  private Mixer deviceMixer; // The host's media playback device
  private SourceDataLine deviceOutputLine; // Media mixer device output line
  private SafeTimer lineTimer; // Line worker thread timer (timer)
  private SafeTimerTask lineWorker; // Line worker thread (task)
  private LinkedList mixQueue; // Mixing queue
  private Object mixQueueLock;
  private int activeStreamId; // Audio ouput channel for the active stream
  private byte[] leftChannelSamples; // Left stereo channel samples to mix
  private byte[] rightChannelSamples; // Right stereo channel samples to mix
  private Hashtable mediaDecodersTable; // Key: Stream Id, Val: Media decoder

  /**
   * The logger to be used for the component.
   */
  private static org.apache.log4j.Logger logger = org.apache.log4j.Logger
    .getLogger("com.talnetix.dom.monitoring");

  /**
   * Call this constructor to create the HostMediaDevice resource. If the
   * Exception is not thrown, then the resource will be in the created state.
   */
  public HostMediaDevice() throws HostMediaDeviceException {
    // Record a message to the debug log when the HostMediaDevice is starting.
    logger.debug("Host Media Device starting.");

    // The deviceMixer property is a javax.sound.sampled.Mixer object. This
    // will be referenced in any method that needs to setup the mixing
    // pipeline.

    // Get the preferred audio mixer to use
    Mixer.Info[] mixers = AudioSystem.getMixerInfo();

    if (mixers.length == 0) {
      String msg = new String("Host does not have monitoring capability.");
      logger.info(msg);
      throw new HostMediaDeviceException(msg);
    }
    // The first mixer is kept only if it offers a matching output line; otherwise the remaining
    // mixers are tried in order.
    deviceMixer = AudioSystem.getMixer(mixers[0]);

    // Identify if more than one mixer is supported on the host platform.
    // If so, then use the first one that has a data line output channel
    Line.Info[] selectedMixerLines = deviceMixer.getSourceLineInfo(DATA_LINE_INFO);
    int lineCount = (selectedMixerLines == null) ? 0
        : selectedMixerLines.length;
    if (lineCount == 0) { // Try other mixers
      for (int mixerIdx = 1; mixerIdx < mixers.length; mixerIdx++) {
        Mixer aMixer = AudioSystem.getMixer(mixers[mixerIdx]);
        selectedMixerLines = aMixer
          .getSourceLineInfo(DATA_LINE_INFO);
        lineCount = (selectedMixerLines == null) ? 0
            : selectedMixerLines.length;
        if (lineCount > 0) {
          deviceMixer = aMixer;
          break;
        }
      }
    }

    // Zero here means no mixer at all can play the stereo format.
    if (lineCount == 0) {
      String msg = new String("Host does not have monitoring capability.");
      logger.info(msg);
      throw new HostMediaDeviceException(msg);
    }

    logger.debug("Using mixer: " + deviceMixer.getMixerInfo().getName());
    logger.debug("Using mixer: " + deviceMixer.getMixerInfo().getDescription());

    // Initialize the class properties
    activeStreamId = 0;
    mediaDecodersTable = new Hashtable();
    this.leftChannelSamples = null;
    this.rightChannelSamples = null;
    this.mixQueueLock = new Object();
    this.mixQueue = new LinkedList();
    this.lineTimer = null;
    this.lineWorker = null;

    logger.debug("Host Media Device is ready.");

  }

  /**
   * The finalize() method is here to clean up any resources the property we
   * have hold.
   */
  protected void finalize() {
    // Relies on stop() tolerating repeated calls and null fields.
    this.stop();
  }

  /**
   * Opens the device output line and starts the worker that feeds it.
   */
  public void start() throws HostMediaDeviceException {

    // Calling start twice stops the previous line and worker first, so only one worker feeds the
    // line.
    if (this.deviceOutputLine != null) {
      logger.debug("Forcing HostMediaDevice.stop()");
      this.stop();
    }

    try { // Setup device output line
      this.deviceOutputLine = (SourceDataLine) this.deviceMixer
        .getLine(DATA_LINE_INFO);

      // Open the media device line for the format requested
      this.deviceOutputLine.open(STEREO_PCM_FORMAT, BUFFER_SIZE);

      logger.debug("Device line buffer size: " + deviceOutputLine.getBufferSize());

      // Ensure the device line is unmuted and at 0 dB gain
      if (deviceOutputLine.isControlSupported(BooleanControl.Type.MUTE)) {
        BooleanControl bc = (BooleanControl) deviceOutputLine
          .getControl(BooleanControl.Type.MUTE);
        bc.setValue(false);
      }
      if (deviceOutputLine
        .isControlSupported(FloatControl.Type.MASTER_GAIN)) {
        FloatControl fc = (FloatControl) deviceOutputLine
          .getControl(FloatControl.Type.MASTER_GAIN);
        fc.setValue(0.0f);
      }
    }
    catch (LineUnavailableException lineException) {
      throw new HostMediaDeviceException(lineException.getMessage());
    }

    // Create the thread worker to feed the device line
    // with audio to be played
    this.lineTimer = new SafeTimer(false, "Host Media Device Worker");
    this.lineWorker = new SafeTimerTask("Host Media Device Worker Task") {
      public void run() {
        if (this.isCancelled()) {
          return;
        }
        playMedia();
      }
    };

    // Start the worker timer
    int workerTick = ((500 * (deviceOutputLine.getBufferSize() / FRAME_SIZE)) / FRAME_RATE);
    logger.debug("Line worker tick (ms): " + workerTick);
    this.lineTimer.schedule(this.lineWorker, 0, workerTick);
  }

  /**
   * Stops the worker, closes the device output line and resets the active
   * stream.
   */
  public void stop() {
    // Halt the thread worker
    synchronized (this.mixQueueLock) {
      // Cleared before cancelling so a running tick finds nothing left to write.
      this.mixQueue.clear();
    }
    if (this.lineTimer != null) {
      this.lineTimer.cancel();
    }
    if (this.lineWorker != null) {
      this.lineWorker.cancel();
    }
    this.lineWorker = null;
    this.lineTimer = null;

    // The line is nulled after closing; a playMedia tick with a queued buffer after this would
    // fail on the null line, which the clear above prevents.
    if (this.deviceOutputLine != null) {
      this.deviceOutputLine.stop();
      this.deviceOutputLine.close();
      this.deviceOutputLine = null;
    }
    this.leftChannelSamples = null;
    this.rightChannelSamples = null;

    // Restore the default values
    this.activeStreamId = 0;

    logger.debug("Stop: " + this.activeStreamId);

  }

  /**
   * Get selected stream for active audio output
   */
  public int getActiveStreamId() {
    return this.activeStreamId;
  }

  /**
   * Set the active stream for audio output to the mixer
   * 
   * @param streamId - The stream to select for audio output (Stereo left)
   */
  public void setActiveStreamId(int streamId) {
    // Switching streams drops queued and half-mixed audio from the old pair so channels never mix
    // across streams.
    synchronized (this.mixQueueLock) {
      this.mixQueue.clear();
    }

    // Flush the output line before selecting the stream
    // to avoid unwanted pauses in the audio
    if (deviceOutputLine != null) {
      deviceOutputLine.stop();
      deviceOutputLine.flush();
    }
    this.leftChannelSamples = null;
    this.rightChannelSamples = null;

    this.activeStreamId = streamId;

    logger.debug("Active stream: " + this.activeStreamId);
  }

  /**
   * Add (create) media monitoring input stream information. Creates a new input
   * monitoring stream source for this audio output device. The input includes a
   * media decoder suitable for the given codec.
   * 
   * @param streamId - The index number of the stream (Monitoring Stream
   * Resource stream id property)
   */
  public void addStream(int streamId, String codecName) {
    Integer key = new Integer(streamId);

    // Get decoder
    Decoder decoder = DecoderSelector.getInstance().getDecoder(codecName);
    // Unsupported codecs leave any previous decoder for this id in place.
    if (decoder == null) {
      logger.warn("Ignoring stream no: " + streamId
        + ". The media format is not supported.");
      return;
    }

    // Add (replace) the stream to the table
    if (this.mediaDecodersTable.containsKey(key) == true) {
      this.mediaDecodersTable.remove(key);
    }
    this.mediaDecodersTable.put(key, decoder);

    logger.debug("Added stream: " + streamId + " with decoder: " + decoder.getName());
  }

  /**
   * Change the codec of stream media monitoring input stream information.
   * 
   * @param streamId - The index number of the stream (Monitoring Stream
   * Resource stream id property)
   */
  public void changeStream(int streamId, String codecName) {
    // Change of the codec works exactly as replacing the decoder
    // from the table of decoders
    this.addStream(streamId, codecName);
  }

  /**
   * Remove a media monitoring input stream.
   * 
   * @param streamId - The index number of the stream (Monitoring Stream
   * Resource stream id property)
   */
  public void removeStream(int streamId) {
    Integer key = new Integer(streamId);

    // Remove the stream from the table
    if (this.mediaDecodersTable.containsKey(key) == true) {
      this.mediaDecodersTable.remove(key);
    }

    // Flush the mixer queue and output line

    if (streamId == this.activeStreamId) { // Flush if stream is now active
      synchronized (this.mixQueueLock) {
        this.mixQueue.clear();
      }
      if (deviceOutputLine != null) {
        deviceOutputLine.flush();
      }
      this.leftChannelSamples = null;
      this.rightChannelSamples = null;
    }

    logger.debug("Removed stream: " + streamId);
  }

  /**
   * Play (mix) media monitoring data.
   * 
   * @param streamId - The index number of the stream (Monitoring Stream
   * Resource return value)
   * @param mediaSamples - An array of encoded media format samples
   */
  public void renderMedia(int streamId, byte[] mediaSamples) {

    // Mixing from 2 streams at a time (that is, streamId and streamId+1)

    // Discard out of range streams
    if (streamId != this.activeStreamId) {
      // Only the active stream (left) and the next id (right) are played; all others are dropped.
      if (streamId != this.activeStreamId + 1) {
        return;
      }
    }

    byte[] stereoMix = null;

    // A new left packet closes the previous round: pending left samples, plus any right samples
    // from the same round, become one queued stereo buffer.
    if (streamId == this.activeStreamId) { // Render the left channel

      // Render the left channel and check for available right channel
      // samples from the previous round. They'll be mixed if available

      if (leftChannelSamples != null) {

        boolean monoStream = rightChannelSamples == null;

        if (monoStream == true) { // Duplicate mono samples on left and right

          // Mono case: each 2-byte sample is written to both channels, so 320 mono bytes become
          // 640 stereo bytes.
          stereoMix = new byte[this.leftChannelSamples.length * 2];
          Arrays.fill(stereoMix, (byte) 0);

          for (int byteIdx = 0; byteIdx < this.leftChannelSamples.length; byteIdx = byteIdx + 2) {
            stereoMix[byteIdx * 2] = this.leftChannelSamples[byteIdx];
            stereoMix[byteIdx * 2 + 1] = this.leftChannelSamples[byteIdx + 1];
            stereoMix[byteIdx * 2 + 2] = this.leftChannelSamples[byteIdx];
            stereoMix[byteIdx * 2 + 3] = this.leftChannelSamples[byteIdx + 1];
          }

        }
        else { // Mix stereo channels

          // Interleaves left into bytes 0-1 and right into bytes 2-3 of every 4-byte frame; the
          // frames run as long as the longer side, the shorter side's missing samples stay silent.
          stereoMix = new byte[2 * Math.max(this.leftChannelSamples.length,
            this.rightChannelSamples.length)];

          for (int byteIdx = 0; byteIdx < this.leftChannelSamples.length; byteIdx = byteIdx + 2) { // Left
            stereoMix[byteIdx * 2] = this.leftChannelSamples[byteIdx];
            stereoMix[byteIdx * 2 + 1] = this.leftChannelSamples[byteIdx + 1];
          }

          for (int byteIdx = 0; byteIdx < this.rightChannelSamples.length; byteIdx = byteIdx + 2) { // Right
            stereoMix[byteIdx * 2 + 2] = this.rightChannelSamples[byteIdx];
            stereoMix[byteIdx * 2 + 3] = this.rightChannelSamples[byteIdx + 1];
          }

        }

      }

    }

    if (stereoMix != null) {
      synchronized (this.mixQueueLock) {
        this.mixQueue.addLast(stereoMix);
      }
      // Cleared after queuing so each decoded packet is mixed only once.
      this.leftChannelSamples = null;
      this.rightChannelSamples = null;
    }

    // Get decoders for the active stream on the left and for the
    // next stream to be played ont he right channel

    Decoder decoder = (Decoder) this.mediaDecodersTable
      .get(new Integer(streamId));
    // Packets arriving before addStream, or for an unsupported codec, are dropped after the mix
    // step.
    if (decoder == null) {
      return;
    }

    if (streamId == this.activeStreamId) { // Render the left channel

      byte[] samples = new byte[mediaSamples.length
        * decoder.getExpansionFactor()];

      int decodedBytes = decoder.decode(mediaSamples, 0, mediaSamples.length,
        samples, 0);

      // Trimmed to the decoded length so the mix loops do not pad with zeros.
      if (decodedBytes != samples.length) {
        this.leftChannelSamples = new byte[decodedBytes];
        System.arraycopy(samples, 0, this.leftChannelSamples, 0, decodedBytes);
      }
      else {
        this.leftChannelSamples = samples;
      }
    }

    if (streamId == this.activeStreamId + 1) { // Render the right channel

      byte[] samples = new byte[mediaSamples.length
        * decoder.getExpansionFactor()];

      int decodedBytes = decoder.decode(mediaSamples, 0, mediaSamples.length,
        samples, 0);

      if (decodedBytes != samples.length) {
        this.rightChannelSamples = new byte[decodedBytes];
        System.arraycopy(samples, 0, this.rightChannelSamples, 0, decodedBytes);
      }
      else {
        this.rightChannelSamples = samples;
      }
    }

  }

  /**
   * Checks the device's output line buffer. Deliver new media frames to the
   * line in case enough buffer is available.
   */
  private void playMedia() {

    // Runs on the timer thread while renderMedia runs on the caller's; the lock guards only the
    // queue.
    synchronized (this.mixQueueLock) {
      while (true) {

        if (this.mixQueue.isEmpty() == false) {

          byte[] mixBuffer = (byte[]) this.mixQueue.getFirst();

          // Strictly less than available space so the write does not block while the lock is held;
          // a buffer larger than the line buffer stays queued forever and blocks everything behind
          // it.
          if (mixBuffer.length < deviceOutputLine.available()) {

            // Write mix buffer to the device's output line only if there's
            // enough space for it, so that the write does not block.

            deviceOutputLine.write(mixBuffer, 0, mixBuffer.length);

            if (!deviceOutputLine.isRunning()) {
              deviceOutputLine.start();
            }

            // Mix buffer written, remove the item from the queue
            this.mixQueue.removeFirst();
          }
          else {
            break;
          }

        }
        else {
          break;
        }

      } // End device line available buffer loop
    }
  }
}
