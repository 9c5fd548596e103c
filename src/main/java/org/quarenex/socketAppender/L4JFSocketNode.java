package org.quarenex.socketAppender;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.PipedWriter;
import java.net.Socket;

import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

/**
 * reads the log4j events that a SocketAppender sends, logs each one
 * locally through the repository, and writes it to the pipe as a
 * log file line, so that it can be turned into music.
 */
public class L4JFSocketNode implements Runnable {
	Logger log = Logger.getLogger(L4JFSocketNode.class);

	Socket socket;
	LoggerRepository hierarchy;
	PipedWriter pipedWriter;

	// the same shape as a line of a log file
	Layout layout = new PatternLayout("%d %p %c - %m%n");

	/**
	 * @param pipedWriter where each event's line goes; null writes nothing
	 */
	public L4JFSocketNode(Socket socket, LoggerRepository hierarchy, PipedWriter pipedWriter) {
		this.socket = socket;
		this.hierarchy = hierarchy;
		this.pipedWriter = pipedWriter;
	}

	public void run() {
		try {
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				LoggingEvent event = (LoggingEvent) ois.readObject();
				Logger remoteLogger = hierarchy.getLogger(event.getLoggerName());
				if (event.getLevel().isGreaterOrEqual(remoteLogger.getEffectiveLevel())) {
					remoteLogger.callAppenders(event);
				}
				if (null != pipedWriter) {
					pipedWriter.write(layout.format(event));
				}
			}
		} catch (EOFException ex) {
			log.info("client closed the connection");
		} catch (Exception ex) {
			log.error("exception reading events ", ex);
		}
		try {
			socket.close();
		} catch (Exception ex) {
			log.error("exception closing socket ", ex);
		}
	}
}
