package org.quarenex;

import java.io.BufferedReader;
import java.io.FileReader;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** checks that the given log file can be opened, then builds the app from
 * spring-quarenex.xml and starts the message receiver and data getter
 * threads.
 */
public class LogStats {
	
	Logger log = Logger.getLogger(LogStats.class);

	public static void main(String[] args) {
		String fileToProcess = null;
		if (null != args && args.length > 0) {
			fileToProcess = args[0];
		}

		try {
			System.out.println("at start");
			BufferedReader reader = null;
			// The file is opened only to check that it can be read, then closed at once. A failure
			// is printed and startup goes on.
			try {
				System.out.println("about to open " + fileToProcess);
				reader = new BufferedReader(new FileReader(fileToProcess));
				System.out.println("opened " + fileToProcess);
			} catch (Exception ex) {
				System.out.println("exception opening file " + ex);
			}
			finally {
				if (null != reader) {
					reader.close();
				}
			}
			ApplicationContext appContext = new ClassPathXmlApplicationContext(
					"spring-quarenex.xml");
			System.out.println("after got appContext");

			// get beans
			MessageReceiver mr = (MessageReceiver) appContext
					.getBean("messageReceiver");
			SimpleDataGetter dg = (SimpleDataGetter) appContext
					.getBean("dataGetter");
			System.out.println("after got beans");

			// The receiver starts before the data getter, so it is already reading when lines
			// arrive.
			System.out.println("about to start MessageReceiver thread");
			// this guy's in a while loop waiting for messages
			mr.start();

			// A command-line file name is applied only when the configured getter is a
			// FileDataGetter; otherwise it is ignored.
			if (null != fileToProcess && (dg instanceof FileDataGetter)) {
				((FileDataGetter) dg).setFileName(fileToProcess);
			}

			System.out.println("about to start data getter thread");
			dg.start();

		} catch (Exception ex) {
			System.out.println("Exception ");
			ex.printStackTrace();
		}
	}
}
