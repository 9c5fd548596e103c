package org.quarenex

import java.text.ParseException
import java.text.SimpleDateFormat

import org.apache.log4j.Logger

/**
 * paces log lines at the rate they were written.
 *
 * a line that starts with a log4j timestamp, eg 2008-12-15 01:30:37,846,
 * waits for the time since the previous timestamped line, divided by speed.
 */
class LogDelay {
	Logger log = Logger.getLogger(LogDelay.class)

	static final String TIMESTAMP = "yyyy-MM-dd HH:mm:ss,SSS"

	/** 2.0 plays the log twice as fast as it was written */
	double speed = 1.0

	Long lastTime = null

	int linesPaced = 0

	void delayProcessing(String line) {
		linesPaced++
		Long time = timeOf(line)
		if (null == time) {
			return
		}
		// the first timestamped line, and one earlier than the last, do not wait
		if (null != lastTime && time > lastTime) {
			long wait = (long) ((time - lastTime) / speed)
			if (log.isDebugEnabled()) {
				log.debug("waiting " + wait + " ms")
			}
			Thread.sleep(wait)
		}
		lastTime = time
	}

	/**
	 * the time of the line's timestamp in ms, or null if it has none.
	 */
	Long timeOf(String line) {
		if (null == line || line.length() < TIMESTAMP.length()) {
			return null
		}
		try {
			return new SimpleDateFormat(TIMESTAMP).parse(line.substring(0, TIMESTAMP.length())).time
		} catch (ParseException ex) {
			return null
		}
	}

	/**
	 * called once per measure: log how many lines were paced since the last call.
	 */
	void swappedIndex() {
		log.debug("lines paced this measure: " + linesPaced)
		linesPaced = 0
	}
}
