package org.quarenex;

import org.apache.log4j.Logger;

/** represents an instrument voice,
 * contains the name of the instrument,
 * the search string which will trigger playing the instument,
 * and the voice number.
 */
public class InstrumentVoice {
	Logger log = Logger.getLogger(InstrumentVoice.class);
	
	/**
	 * voiceNumber is the index Music uses into its instruments array, so it stays below
	 * Music.MAX_MIDI_VOICES (16).
	 */
	private int voiceNumber;
	private String searchString;
	private String instrumentName;
	
	/**
	 * This leaves the voice number 0 and both strings null, and logs nothing. The setters fill
	 * them in.
	 */
	public InstrumentVoice() {}
	
	public InstrumentVoice(int voiceNumber, String searchString, String instrumentName) {
		this.voiceNumber = voiceNumber;
		this.searchString = searchString;
		this.instrumentName = instrumentName;
		log.info("creating InstrumentVoice number" + voiceNumber + " srch:" + searchString + " instrumentName " + instrumentName);
	}
	
	/** the number of the voice.
	 * @return the voice number
	 */
	public int getVoiceNumber() {
		return voiceNumber;
	}
	public void setVoiceNumber(int voiceNumber) {
		this.voiceNumber = voiceNumber;
	}
	public String getSearchString() {
		return searchString;
	}
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	public String getInstrumentName() {
		return instrumentName;
	}
	public void setInstrumentName(String instrumentName) {
		this.instrumentName = instrumentName;
	}
	
}
