package org.quarenex;

import com.eaio.stringsearch.BoyerMooreHorspool;
import com.eaio.stringsearch.StringSearch;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Gets a list of instruments and messages. 
 * Instruments are specified as the name of a jfugue string,
 * eg PIANO
 * and messages are stored as java strings.
 * we create a map binding them together, scan text that we
 * get from our reader, and update the instrument counts in Music as 
 * matches are found.
 * 
 * @see org.quarenex.Music
 */
public class MessageReceiver extends Thread {
	Logger log = Logger.getLogger(MessageReceiver.class);

	/**
	 * Keys are instrument names (the property names) and values are the text to find.
	 * stringSearchMap uses the same keys.
	 */
	private HashMap<String, String> instrumentMessageMap = new HashMap<String, String>();

	// preprocessed search patterns, keyed by instrument
	private HashMap<String, Object> stringSearchMap = new HashMap<String, Object>();

	/**
	 * One searcher is shared. Each preprocessed pattern in stringSearchMap came from this searcher
	 * and is passed back to it.
	 */
	private StringSearch searcher = new BoyerMooreHorspool();

	private Music music = null;
	private int counterIndex = 0;

	private Properties messages;

	private BufferedReader reader = null;

	private Statistics statistics = null;

	public MessageReceiver() {
		log.info("at MessageReceiver constructor");
	}

	public void setReader(Reader reader) {
		log.info("set buffered reader");
		// Any Reader is wrapped so that run can read whole lines.
		this.reader = new BufferedReader(reader);
	}

	public void setStatistics(Statistics statistics) {
		this.statistics = statistics;
	}

	/**
	 * set the music object whose instrument counts are incremented.
	 * 
	 * @param music
	 */
	public void setMusic(Music music) {
		log.info("set music");
		this.music = music;
	}

	/** instrument map and instrument properties. 
	 * 
	 * build the message map and set the instruments into the music.
	 * 
	 * @param messages
	 */
	public void setMessages(Properties messages) {
		log.info("setMessages");
		this.messages = messages;
		log.info("the messages are " + messages.toString());
		try {
			// The maps must be built before run starts matching lines.
			initializeMessagemap(messages);
		} catch (Exception ex) {
			log.error("exception initializingMessageMap ", ex);
		}
		try {
			// This needs setMusic to have been called first; with music null the call fails and
			// the error is only logged.
			music.setProperties(messages);
		} catch (Exception ex) {
			log.error("exception setting messages to music");
		}
	}

	/** create the list of messages to look for, keyed to their names.
	 * @param messages
	 */
	private void initializeMessagemap(Properties messages) {
		Enumeration e = messages.propertyNames();

		// A second call adds to the existing maps; keys missing from the new properties stay in
		// them.
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String pattern = messages.getProperty(key);
			log.info("putting " + key + ":" + pattern + " into message map");
			instrumentMessageMap.put(key, pattern);

			// preprocess the search strings once, rather than per line
			Object processedPattern = searcher.processString(pattern);
			stringSearchMap.put(key, processedPattern);

		}

	}

	/**
	 * @return the names of the instruments
	 */
	public Set<String> getInstrumentList() {
		return instrumentMessageMap.keySet();
	}

	/**
	 * toggle the counter index between 0 and 1.
	 */
	public void swapCounters() {
		// 0 becomes 1; any other value becomes 0.
		counterIndex = counterIndex == 0 ? 1 : 0;
	}

	/**
	 * unused variant of processAMessageFaster using String.indexOf
	 * 
	 * @param searchMe
	 */
	private void processAMessage(String searchMe) {
		if (log.isDebugEnabled()) {
			log.debug("processing the message " + searchMe + ".");
		}

		Iterator it = instrumentMessageMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String searchString = instrumentMessageMap.get(key);

			if (log.isDebugEnabled()) {
				log.debug("testing for message " + searchString);
			}

			// A line counts once per instrument, however many times the text appears in it.
			if ((searchMe.indexOf(searchString)) != -1) {
				if (log.isDebugEnabled()) {
					log.debug("found an instance of text for instrument " + key);
				}
				music.incrementInstrumentCount(key);

			}
		}
	}

	/**
	 * process the message by search for each existing instrument in the
	 * message.
	 * 
	 * for each instrument to find in the message, increment the count of that 
	 * instrument
	 * 
	 * @param searchMe the log4j message
	 */
	private void processAMessageFaster(String searchMe) {
		if (log.isDebugEnabled()) {
			log.debug("processing the message " + searchMe + ".");
		}

		Iterator it = instrumentMessageMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String pattern = instrumentMessageMap.get(key);
			// pre-processed search pattern
			Object processedPattern = stringSearchMap.get(key);

			// One line can raise the counts of several instruments, one increment each.
			if (searcher.searchString(searchMe, pattern, processedPattern) != -1) {
				if (log.isDebugEnabled()) {
					log.debug("found an instance of text for instrument " + key);
				}
				music.incrementInstrumentCount(key);

			}
		}
	}

	/**
	 * loop to retrieve logged messages from the reader set with setReader,
	 * until end of stream.
	 */
	@Override
	public void run() {
		log.info("at MessageReceiver thread.run");
		String line;
		try {
			while (true) {
				if (log.isDebugEnabled()) {
					log.debug("about to wait for line");
				}
				// readLine blocks until a line arrives; null means end of stream.
				line = reader.readLine();
				if (log.isDebugEnabled()) {
					log.debug("got line " + line);
				}
				if (line == null) {
					// we've got to eof
					break;
				}
				// Counts are updated before statistics, which is optional.
				processAMessageFaster(line);
				if (null != statistics) {
					statistics.processStats(line);
				}
			}
		} catch (Exception ex) {
			// Any exception, including one from Music for an unknown name, ends the loop for good.
			log.error("exception in thread.run ", ex);
		}
		log.info("message receiver run loop exiting");
	}
}
