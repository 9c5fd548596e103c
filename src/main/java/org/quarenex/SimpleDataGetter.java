package org.quarenex;

import java.io.PipedReader;
import java.io.PipedWriter;

import org.apache.log4j.Logger;

/**
 * Base class for the code that gets events for the beat to change.
 */
public abstract class SimpleDataGetter extends Thread {
	Logger log = Logger.getLogger(SimpleDataGetter.class);

	PipedWriter pipedWriter;

	public SimpleDataGetter() {
	}

	public void setWriter(PipedWriter writer) {
		pipedWriter = writer;
	}

	/* Connect the writer to the given reader */
	public void setReader(PipedReader reader) {
		log.info("set reader, writer is:" + pipedWriter);
		try {
			pipedWriter.connect(reader);
		} catch (Exception ex) {
			log.error("Exception setting reader in datagetter ",ex);
		}
	}

	/**
	 * Called after the primary index changes,
	 * anyone using the secondary index should re-clear that index now.
	 */
	public void swappedIndex() {
	}

	public void run() {
		log.info("starting simple data getter thread");

		String[] strs = new String[] {
			"stream create\n", "stream create\n", "stream failure\n", "stream sync\n"
		};

		while (true) {
			for (int x=0; x<strs.length; x++) {
				try {
					log.info("about to write to pipe");
					pipedWriter.write(strs[x]);
				} catch (Exception ex) {
					log.error("exception ", ex);
				}
			}
			try {
				Thread.sleep(2*1000);
			} catch (Exception ex) {
				log.error("ignore");
			}
		}
	}
}
