package org.quarenex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * contains Music parameters.
 * 
 * presently - instruments and counts per instrument.
 * 
 * contains instrument list with instanciated parms: instrument name, search
 * string, voice number.
 * 
 * counts are kept in two rows: one is built while the other is played;
 * swapIndex switches them.
 * 		
 * @see org.quarenex.MessageReceiver
 */

public class Music {
	Logger log = Logger.getLogger(Music.class);
	public static final int MAX_MIDI_VOICES = 16;

	/**
	 * There are two rows of 16. The row at buildIndex takes increments; the other row is read by
	 * getPlayCount.
	 */
	protected int[][] counts = new int[2][MAX_MIDI_VOICES];

	protected Integer buildIndex;

	// indexed by voice number
	private InstrumentVoice[] instruments = new InstrumentVoice[MAX_MIDI_VOICES];

	// instrument name to voice number
	private HashMap<String, Integer> instrumentIndexes = new HashMap<String, Integer>();

	public Music() {
		buildIndex = 0;
	}

	/**
	 * set the instrument voices.
	 * 
	 * notes: each voice has three parameters in messages:
	 * 	- name -eg PIANO, provided as a music message property name 
	 *  - search string -the property value
	 *  - voice number  -a sequential counter of the property names
	 *    when read by setProperties.
	 * @param messages
	 */
	public void setProperties(Properties messages) {
		Enumeration e = messages.propertyNames();

		// Voice numbers follow the Properties enumeration order, not the file order. A 17th
		// property overruns the 16-slot array and throws.
		int index = 0;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = messages.getProperty(key);

			InstrumentVoice thisVoice = new InstrumentVoice(index, value, key);
			instruments[index] = thisVoice;

			log.info("added voice " + index + " " + key + " " + value
					+ " to music array");
			instrumentIndexes.put(key, index);
			index++;
		}
	}

	/**
	 * extract the voice number of an instrument by the instrument name.
	 * 
	 * @param name
	 * @return
	 */
	public int getInstrumentIndex(String name) {
		// An unknown name gives null from the map, and unboxing it throws NullPointerException.
		return instrumentIndexes.get(name);
	}

	/**
	 * retrieve the voice structure , with the name,searchstring, and voice
	 * number.
	 * 
	 * @param voiceNumber
	 * @return
	 */
	public InstrumentVoice getInstrumentVoice(int voiceNumber) {
		return instruments[voiceNumber];
	}

	private synchronized Integer getBuildIndex() {
		return buildIndex;
	}

	/**
	 * increase the count of the instrument by one in the row being built.
	 * 
	 * @param instrumentName
	 */
	public void incrementInstrumentCount(String instrumentName) {
		// The name must be a property key given to setProperties, or this throws as in
		// getInstrumentIndex.
		int whichInstrument = instrumentIndexes.get(instrumentName);
		// The count goes into the build row. With buildIndex 0, row 0 grows while getPlayCount
		// reads row 1.
		counts[this.getBuildIndex()][whichInstrument]++;
		log.debug("instrument " + instrumentName + ", " + whichInstrument
				+ " count incred to "
				+ counts[this.getBuildIndex()][whichInstrument]);
	}

	/**
	 * get the index of the counts row being played, the one not being built
	 * @return
	 */
	private synchronized Integer getPlayIndex() {
		// buildIndex only ever holds 0 or 1, so the play row is always the other one.
		return buildIndex == 1 ? 0 : 1;
	}

	/**
	 * instrument count, for example to create the instruments for a rhythm player.
	 * @param voiceNumber
	 * @return
	 */
	public int getPlayCount(int voiceNumber) {
		return counts[this.getPlayIndex()][voiceNumber];
	}

	/**
	 * swap the build index and clear out the counts in the new build row.
	 */
	synchronized void swapIndex() {

		// The row just built becomes the play row and the old play row is zeroed. For example,
		// buildIndex 0 becomes 1: row 0 is played and row 1 is cleared.
		buildIndex = (buildIndex == 1) ? 0 : 1;
		// clear new count register
		for (int x = 0; x < MAX_MIDI_VOICES; x++) {
			counts[buildIndex][x] = 0;
		}
	}
}
