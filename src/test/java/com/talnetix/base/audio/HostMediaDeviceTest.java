package com.talnetix.base.audio;

import static org.junit.Assert.*;

import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

public class HostMediaDeviceTest {

	@After
	public void clearSoundOut() {
		System.clearProperty("tr.soundout");
	}

	/** Points the stand-in sound card at a new file; runs only where the stand-in is the host's only mixer. */
	private static File soundOut() throws IOException {
		File out = File.createTempFile("soundout", ".raw");
		out.deleteOnExit();
		System.setProperty("tr.soundout", out.getPath());
		Assume.assumeTrue(AudioSystem.getMixerInfo().length == 1);
		return out;
	}

	private static void waitFor(File out, int length) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (out.length() < length && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	@Test
	public void hostWithoutSoundCardIsRefused() {
		Assume.assumeTrue(AudioSystem.getMixerInfo().length == 0);
		try {
			new HostMediaDevice();
			fail();
		} catch (HostMediaDeviceException e) {
			assertEquals("Host does not have monitoring capability.", e.getMessage());
		}
	}

	/** Left = stream 0 (ULAW), right = stream 1 (ALAW; a change to unsupported GSM is refused). */
	@Test
	public void streamPairIsPlayedAsStereoToTheSoundOutFile() throws Exception {
		File out = File.createTempFile("soundout", ".raw");
		out.deleteOnExit();
		System.setProperty("tr.soundout", out.getPath());
		DataLine.Info stereo = new DataLine.Info(SourceDataLine.class, new AudioFormat(8000, 16, 2, true, false));
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		int first = 0;
		while (first < mixers.length && !AudioSystem.getMixer(mixers[first]).isLineSupported(stereo)) {
			first++;
		}
		Assume.assumeTrue("the stand-in mixer is the host's first", "File sound out".equals(mixers[first].getName()));

		HostMediaDevice device = new HostMediaDevice();
		device.setActiveStreamId(0);
		device.start();
		device.addStream(0, "ulaw");
		device.addStream(1, "ALAW");
		device.changeStream(1, "GSM");
		byte[][] left = new byte[3][160];
		byte[][] right = new byte[3][160];
		byte[] expected = new byte[3 * 640];
		Decoder ulaw = DecoderSelector.getInstance().getDecoder("ULAW");
		Decoder alaw = DecoderSelector.getInstance().getDecoder("ALAW");
		byte[] l = new byte[320];
		byte[] r = new byte[320];
		for (int k = 0; k < 3; k++) {
			for (int i = 0; i < 160; i++) {
				left[k][i] = (byte) (k * 160 + i);
				right[k][i] = (byte) (255 - k * 160 - i);
			}
			ulaw.decode(left[k], 0, 160, l, 0);
			alaw.decode(right[k], 0, 160, r, 0);
			for (int i = 0; i < 160; i++) {
				System.arraycopy(l, i * 2, expected, k * 640 + i * 4, 2);
				System.arraycopy(r, i * 2, expected, k * 640 + i * 4 + 2, 2);
			}
			device.renderMedia(0, left[k]);
			device.renderMedia(1, right[k]);
			device.renderMedia(2, right[k]);
		}
		device.renderMedia(0, left[0]); // a new left packet closes the last pair
		long end = System.currentTimeMillis() + 5000;
		while (out.length() < expected.length && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		device.stop();
		assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
	}

	/** A right packet half as long as the left one is mixed into frames as long as the left one. */
	@Test
	public void streamPairOfDifferentPacketSizesIsMixed() throws Exception {
		File out = soundOut();
		HostMediaDevice device = new HostMediaDevice();
		device.start();
		device.addStream(0, "ULAW");
		device.addStream(1, "ULAW");
		device.renderMedia(0, new byte[160]);
		device.renderMedia(1, new byte[80]);
		device.renderMedia(0, new byte[160]); // closes the pair
		waitFor(out, 640);
		device.stop();
		assertEquals(640, out.length());
	}

	/** A stream added again after the device was closed plays on a new line. */
	@Test(timeout = 10000)
	public void streamAddedAgainAfterCloseIsPlayed() throws Exception {
		File out = soundOut();
		AudioOutputDeviceImpl device = new AudioOutputDeviceImpl();
		device.addStream(0, "ULAW");
		device.close();
		device.addStream(0, "ULAW");
		device.startAudio();
		device.handleData(0, new byte[160], 160, 0, false);
		waitFor(out, 320);
		device.close();
		assertEquals(320, out.length());
	}

	/** A pair whose line cannot open keeps no port: the next pair takes it and plays with its own codec. */
	@Test(timeout = 10000)
	public void pairWhoseLineCannotOpenLeavesItsPortFree() throws Exception {
		File out = soundOut();
		MappingAudioOutputDevice device = new MappingAudioOutputDevice(new AudioOutputDeviceImpl());
		System.setProperty("tr.soundout", out.getParent()); // a folder: no line opens on it
		try {
			device.addStream(0, 0, "ALAW");
			fail();
		} catch (LineUnavailableException e) {
			// expected
		}
		System.setProperty("tr.soundout", out.getPath());
		device.addStream(0, 1, "ULAW");
		assertEquals(0, device.getStream(0, 1));
		byte[] coded = new byte[160];
		for (int i = 0; i < 160; i++) {
			coded[i] = (byte) i;
		}
		byte[] expected = new byte[320];
		DecoderSelector.getInstance().getDecoder("ULAW").decode(coded, 0, 160, expected, 0);
		device.startAudio();
		device.handleData(0, coded, 160, 0, false);
		waitFor(out, 320);
		device.close();
		assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
	}
}
