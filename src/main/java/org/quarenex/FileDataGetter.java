package org.quarenex;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * read a file, eg containing an application log file, 
 * write data to pipe
 * 
 * if a logDelay is set, call its delayProcessing method
 * for each read line. logDelay is normally set when we want
 * to pace sound rendering at roughly the rate that log lines were
 * recorded in a file.
 * 
 * the program exits when the end of the file is reached.
 */
public class FileDataGetter extends SimpleDataGetter {
	Logger log = Logger.getLogger(FileDataGetter.class);

	String fileName;

	float speed = 1.0f;
	
	LogDelay logDelay = null;

	BufferedReader reader;

	/**
	 * The reader is opened here, so the file name must be set before the thread starts. If opening
	 * fails, the error is only logged and reader is left null.
	 */
	public void setFileName(String fileName) {
		log.info("setting filename to " + fileName);
		this.fileName = fileName;
		try {
			reader = new BufferedReader(new FileReader(fileName));
		} catch (FileNotFoundException ex) {
			log.error("failed to open log file " + fileName + " ", ex);
			reader = null;
		}
	}

	public void setFileDelaySpeed(float speed) {
		this.speed = speed;
	}
	
	public void setLogDelay(LogDelay logDelay) {
		this.logDelay = logDelay;
	}
	
	@Override
	public void swappedIndex() {
		if (null != logDelay) {
			logDelay.swappedIndex();
		}
	}

	@Override
	public void run() {
		log.info("starting file data getter thread");
		setPriority(MIN_PRIORITY);
		if (null != logDelay) {
			logDelay.setSpeed(speed);
		}
		try {
			// The loop lasts while a file is open and ready() reports readable data. Once it doesn't,
			// the whole program exits, not just this thread.
			while (null != reader && reader.ready()) {
				try {
					String data = reader.readLine();
					if (log.isDebugEnabled()) {
						log.debug("about to write to pipe:" + data);
					}
					// The newline is added back because readLine strips it and the receiving side
					// reads whole lines.
					pipedWriter.write(data + "\n");
					if (null != logDelay) {
						// The delay comes after the write, so each line is in the pipe before its
						// pause.
						logDelay.delayProcessing(data);
					}
				} catch (Exception ex) {
					// A failure on one line is logged and reading goes on with the next.
					log.error("exception ", ex);
				}
			}
			log.info("*** file reader got to eof ***");
			System.exit(0);
		} catch (IOException ex) {
			log.error("IOException reading or writing ", ex);
		}
	}
}
