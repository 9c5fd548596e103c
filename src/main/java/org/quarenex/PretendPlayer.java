package org.quarenex;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;
import org.jfugue.Pattern;
import org.jfugue.Player;

/**
 * Write the music string that should be played
 * into the file music.output. Useful for unit testing
 * if we don't want to actually play the audio.
 *
 */
public class PretendPlayer extends Player {

	Logger log = Logger.getLogger(PretendPlayer.class);

	FileOutputStream file = null;
	int durationOfPlay = 1000;


	public PretendPlayer() throws FileNotFoundException {
		file = new FileOutputStream("music.output");
	}

	public void setDurationOfPlay(int ms) {
		durationOfPlay = ms;
	}

	public void close() {
		try {
			file.close();
		} catch (Exception ex) {
			log.error("exception closing music.output ", ex);
		}
		super.close();
	}

	public void play(Pattern pattern) {
		String musicString = pattern.getMusicString();
		play(musicString);
	}

	/**
	 * Write the string to a file and sleep for
	 * durationOfPlay milliseconds to simulate playing
	 */
	public void play(String musicString) {
		try {
			musicString += "\n\n";
			file.write(musicString.getBytes());
			try {
				Thread.sleep(durationOfPlay);
			} catch (Exception ex) {
				log.error("exception during sleep ",ex);
			}
		} catch (Exception ex) {
			log.error("Exception writing music string to file ",ex);
		}
	}
}
