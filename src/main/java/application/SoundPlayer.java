package application;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the game's sounds, one WAV file per sound type, through Java Sound.
 */
public class SoundPlayer {

	String slib;
	String[] types;

	public SoundPlayer(String slib, String[] types) {
		this.slib = slib;
		this.types = types;
	}

	/**
	 * Plays slib + types[type] + ".wav" at volume dB in its own thread, joined when wait is set.
	 * Without a sound device the thread ends at once and the game goes on silently.
	 */
	public Thread play(int type, boolean wait, float volume) {
		Thread t = new Thread() {
			public void run() {
				try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(slib + types[type] + ".wav"));
						SourceDataLine line = AudioSystem.getSourceDataLine(in.getFormat())) {
					line.open(in.getFormat());
					FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
					gain.setValue(volume);
					line.start();
					byte[] data = in.readAllBytes();
					line.write(data, 0, data.length);
					line.drain();
				} catch (Exception e) {
					// no sound device or file: silence
				}
			}
		};
		t.setDaemon(true);
		t.start();
		if(wait) {
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
		return t;
	}
}
