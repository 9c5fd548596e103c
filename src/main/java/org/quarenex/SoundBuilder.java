/*
 * Thread that keeps building a JFugue music string from the shared Music state and playing it.
 * Each pass starts from a whole-note bass drum on percussion voice 9, calls music.swapIndex and
 * then dataGetter.swappedIndex, and appends a segment for each voice Music holds. The result goes
 * to the Player, and the next pass begins when play returns. setMusic, setPlayer and setDataGetter
 * must be called before start; the first two reject null.
 */
package org.quarenex;

import com.sun.media.sound.SoftSynthesizer;

import org.apache.log4j.Logger;
import org.jfugue.Pattern;
import org.jfugue.Player;

/**
 * A thread that sits in a loop building the music string
 * based on the Music.java data structure which contains info
 * on current beat and all voices.
 */
public class SoundBuilder	extends Thread {

	Logger log = Logger.getLogger(SoundBuilder.class);

	protected Music music;

	protected SoftSynthesizer synth = null;
	protected Player player = null;
	protected SimpleDataGetter dataGetter = null;


	public SoundBuilder() {
	}


	public void setMusic(Music m) {
		if (null == m) {
			throw new NullPointerException("invalid configuration, null music");
		}
		music = m;
	}

	public void setPlayer(Player p) {
		if (null == p) {
			throw new NullPointerException("invalid configuration, null player");
		}
		log.info("set the player class to " +p.getClass().getName());
		player = p;
	}

	public void setDataGetter(SimpleDataGetter dg) {
		dataGetter = dg;
	}

	/**
	 * Loop and build the music string for play via Player
	 */
	public void run() {
		int index = 0;

		log.info("at SoundBuilder thread.run");
		// Maximum priority favours this loop over the data threads so playback is not starved.
		setPriority(Thread.MAX_PRIORITY);
		Pattern pattern = null;

		String theBeat = " V9 [BASS_DRUM]w ";
		try {
			while (true) {
				String allVoices = new String(theBeat);
				music.swapIndex();
				dataGetter.swappedIndex();
				allVoices = buildMusicString(allVoices);
				log.info("about to play: " +index +" " +allVoices);
				player.play(allVoices);
				log.debug("back from play: " +index);
				index++;
			}
		} catch (Exception ex) {
			log.error("run method threw exception ",ex);
		}
	}

	/**
	 * Build the music string for all voices that are set.
	 */
	protected String buildMusicString(String allVoices) {
		for (int x=0; x<Music.MAX_MIDI_VOICES; x++) {
			InstrumentVoice iv = music.getInstrumentVoice(x);
			if (null != iv) {
				String instrument  = iv.getInstrumentName();
				Integer voiceNum   = iv.getVoiceNumber();
				Integer playCount  = music.getPlayCount(x);
				String thisVoice = buildVoiceString(instrument, voiceNum, playCount);
				allVoices += thisVoice;
			}
		}
		return allVoices;
	}

	/**
	 * Build the music string for one voice.
	 */
	private String buildVoiceString(String instrument, Integer voiceNum, Integer playCount) {
		String thisVoice = null;
		// A count of zero or less yields a single space, so that voice is silent this pass.
		if (playCount > 0) {
			thisVoice = String.format("V%d I[%s] %s ", 
												voiceNum, instrument, buildTempoString(voiceNum, playCount));
		} else {
			thisVoice = " ";
		}

		log.info("play count for " +instrument + " is " +playCount);

		return thisVoice;
	}

	/**
	 * Counts of 2 or more give quarter notes and 1 gives half notes. The "w" default is reached
	 * only for counts the caller never passes in. Voices 0, 1 and 2 get A6, B6 and C6, and all
	 * others get F6. Example: voice 1 with count 3 gives "B6q B6q B6q ", so buildVoiceString
	 * returns "V1 I[name] B6q B6q B6q  ".
	 */
	private String buildTempoString(Integer voiceNum, Integer playCount) {
		String tempoType = "w";
		if (playCount > 1) {
			tempoType = "q";
		} else if (playCount > 0) {
			tempoType = "h";
		}
		
		String note = null;
		switch (voiceNum) {
			case 0:
				note = "A6";
				break;
			case 1:
				note = "B6";
				break;
			case 2:
				note = "C6";
				break;
			default:
				note = "F6";
		}

		String thisString = "";
		for (int x=0; x<playCount; x++) {
			thisString += (note +tempoType + " ");
		}

		return thisString;
	}
}
