package org.quarenex;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * counts log lines per second of the log's own time, taken from
 * each line's log4j timestamp, and logs the count of each second
 * once a line of a later second arrives.
 */
public class Statistics {
	Logger log = Logger.getLogger(Statistics.class);

	private static final String SECOND = "yyyy-MM-dd HH:mm:ss";

	private String currentSecond = null;
	private int linesThisSecond = 0;

	/**
	 * count the line. A line without a timestamp counts toward the current second.
	 * @param line
	 */
	public void processStats(String line) {
		String second = secondOf(line);
		if (null != second && !second.equals(currentSecond)) {
			if (null != currentSecond) {
				log.info("second " + currentSecond + " held " + linesThisSecond + " lines");
				linesThisSecond = 0;
			}
			currentSecond = second;
		}
		linesThisSecond++;
	}

	/**
	 * @return the timestamp at the start of the line, to the second, or null if it has none
	 */
	private String secondOf(String line) {
		if (line.length() < SECOND.length()) {
			return null;
		}
		String second = line.substring(0, SECOND.length());
		try {
			new SimpleDateFormat(SECOND).parse(second);
			return second;
		} catch (ParseException ex) {
			return null;
		}
	}
}
