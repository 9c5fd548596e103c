/*
 * Thread that configures log4j from log4j.properties and listens on a TCP port, 4445 by default.
 * It accepts one client and runs an L4JFSocketNode for that socket on its own thread, passing the
 * log4j repository and the inherited pipedWriter. run waits for that thread to end, then the
 * server socket closes, so one client is served per start.
 */
package org.quarenex;

import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;
import org.quarenex.socketAppender.L4JFSocketNode;

/**
 * This is a socket listener that then sends log4j events via a piped writer
 */
public class SocketDataGetter extends SimpleDataGetter {

	static Logger log = Logger.getLogger(SocketDataGetter.class);

	int port = 4445; // default port

	public SocketDataGetter() {
		log.info("at SocketDataGetter constructor");
	}

	/**
	 * Takes effect only before start, since run reads port once when binding.
	 */
	public void setPort(int port) {
		log.info("setting port to " +port);
		this.port = port;
	}

	public void run() {
		log.info("starting SocketDataGetter thread");
		init("log4j.properties");
		try (ServerSocket serverSocket = new ServerSocket(port)) {
			log.info("at top of loop");
			log.info("Waiting to accept a new client.");
			Socket socket = serverSocket.accept();
			log.info("Connected to client at " + socket.getInetAddress() +
							 " Starting new socket node.");
			Thread thread =
				new Thread(new L4JFSocketNode(socket, LogManager.getLoggerRepository(), pipedWriter));
			thread.start();
			log.info("started the L4JFSocketNode thread");
			thread.join();
			log.info("The L4JFSocketNode thread exited");
		} catch (Exception ex) {
			log.error("exception ", ex);
		}
	}

  /**
   * A name ending in ".xml" is read as XML; any other name is read as a properties file.
   */
  static void init(String configFile) {
    log.info("about to PropertyConfigurator " +configFile);
    if (configFile.endsWith(".xml")) {
      new DOMConfigurator();
      DOMConfigurator.configure(configFile);
    } else {
      new PropertyConfigurator();
      PropertyConfigurator.configure(configFile);
    }
  }
}
