package org.quarenex;

import org.apache.log4j.Logger;

/**
 * a data getter meant to work with a log4j appender.
 */
public class Log4jAppenderDataGetter extends SimpleDataGetter {
	/**
	 * Adds only its own logger and a fileName field to SimpleDataGetter.
	 */
	Logger log = 
		Logger.getLogger(Log4jAppenderDataGetter.class);

	String fileName;
	
}
