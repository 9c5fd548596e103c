/*
 * Each test runs one job of the program through its real beans or classes and checks what comes
 * out as text, counts, files or timing. receiveSampleLog builds the Spring context, starts the
 * MessageReceiver, copies the sample log into the piped writer, closes the pipe and joins the
 * receiver, so every count is final before a test reads it. capture adds a message-only
 * WriterAppender to a class's logger, which lets log output be compared as a plain string. Tests
 * also share files in the working directory: sample.log, music.output, music.output2 and
 * alsa-out.raw.
 */
package org.quarenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.jfugue.Pattern;
import org.jfugue.Player;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * one test a job, run the way the program joins the parts.
 */
public class JobsTest {

	/**
	 * the beans of spring-quarenex.xml, with the sample log fed through the pipe
	 * as FileDataGetter.run feeds it, less its System.exit at end of file.
	 */
	private ApplicationContext receiveSampleLog() throws Exception {
		// Each call loads a new context, so every caller gets its own beans and counts.
		ApplicationContext appContext = new ClassPathXmlApplicationContext("spring-quarenex.xml");
		MessageReceiver mr = (MessageReceiver) appContext.getBean("messageReceiver");
		// The receiver must run before the writes, because a piped writer blocks once the pipe's
		// buffer is full and no one reads.
		mr.start();
		PipedWriter writer = (PipedWriter) appContext.getBean("writer");
		BufferedReader sampleLog = ((FileDataGetter) appContext.getBean("dataGetter")).reader;
		String line;
		while ((line = sampleLog.readLine()) != null) {
			writer.write(line + "\n");
		}
		// Closing the writer gives the receiver end of stream, and join then waits until it has
		// counted every line.
		writer.close();
		mr.join();
		return appContext;
	}

	static StringWriter capture(Class<?> c) {
		StringWriter out = new StringWriter();
		// The logger is shared per class and the appender stays on it, so later output of that
		// class also lands in this writer.
		Logger.getLogger(c).addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
		return out;
	}

	@Test
	public void j1LogFilePlaysOneVoicePerMatchedInstrument() throws Exception {
		ApplicationContext appContext = receiveSampleLog();
		Music music = (Music) appContext.getBean("music");
		music.swapIndex();
		// After swapIndex the counts built from the sample log are the ones read, and the measure
		// starts from the given drum voice.
		String measure = ((SoundBuilder) appContext.getBean("soundBuilder")).buildMusicString(" V9 [BASS_DRUM]w ");
		for (String played : new String[] {"PIANO", "TUBA", "FLUTE", "VIOLIN"}) {
			assertTrue(measure, measure.contains("I[" + played + "]"));
		}
		assertFalse(measure, measure.contains("I[GUITAR]"));
		// Each line containing "stream create" adds exactly one to PIANO, so the count of such
		// lines in sample.log must equal PIANO's play count.
		long creates = Files.lines(Paths.get("sample.log")).filter(l -> l.contains("stream create")).count();
		assertEquals(creates, music.getPlayCount(music.getInstrumentIndex("PIANO")));

		// started where the XML's log file is missing, the program ends
		File noLog = new File("target/no-log");
		noLog.mkdirs();
		Process app = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "org.quarenex.MyMusicApp")
				.directory(noLog).redirectErrorStream(true).redirectOutput(new File(noLog, "out")).start();
		// Up to 60 seconds are allowed; destroyForcibly ends the process if it is still running,
		// and the test then fails on ended being false.
		boolean ended = app.waitFor(60, TimeUnit.SECONDS);
		app.destroyForcibly();
		String log = new String(Files.readAllBytes(Paths.get("target/no-log/out")));
		assertTrue(log, ended && log.contains("file reader got to eof"));
	}

	@Test
	public void j2SocketEventsBecomePipeLines() throws Exception {
		// Binding port 0 yields a free port, which is closed again so the getter can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SocketDataGetter dg = new SocketDataGetter();
		dg.setPort(port);
		dg.setWriter(new PipedWriter());
		PipedReader reader = new PipedReader();
		dg.setReader(reader);
		dg.start();

		SocketAppender sender = new SocketAppender();
		sender.setRemoteHost("localhost");
		sender.setPort(port);
		// A short reconnection delay lets the appender connect soon after the getter's server
		// starts listening.
		sender.setReconnectionDelay(100);
		sender.activateOptions();
		// events sent before the connection is made are lost
		for (int x = 0; x < 50 && !reader.ready(); x++) {
			sender.doAppend(new LoggingEvent("test", Logger.getLogger("remote"), Level.WARN, "MasterAgentTrap", null));
			Thread.sleep(100);
		}
		// The expected shape comes from the node's layout "%d %p %c - %m%n", whose date ends in a
		// comma and milliseconds.
		String line = new BufferedReader(reader).readLine();
		sender.close();
		assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} WARN remote - MasterAgentTrap"));
	}

	@Test
	public void j3DemoLines() throws Exception {
		SimpleDataGetter dg = new Log4jAppenderDataGetter();
		dg.setWriter(new PipedWriter());
		PipedReader reader = new PipedReader();
		dg.setReader(reader);
		// As a daemon thread the getter cannot keep the JVM alive after the test.
		dg.setDaemon(true);
		dg.start();
		BufferedReader lines = new BufferedReader(reader);
		for (String expected : new String[] {"stream create", "stream create", "stream failure", "stream sync"}) {
			assertEquals(expected, lines.readLine());
		}
	}

	@Test
	public void j4PretendPlayerRecordsEachMeasure() throws Exception {
		Music music = new Music();
		PretendPlayer player = new PretendPlayer();
		player.setDurationOfPlay(100);
		SoundBuilder sb = new SoundBuilder();
		sb.setMusic(music);
		sb.setPlayer(player);
		sb.setDataGetter(new Log4jAppenderDataGetter());
		sb.setDaemon(true);
		sb.start();
		// With a duration of 100 ms, 500 ms gives time for at least two measures; each holds only
		// the drum voice and is followed by an empty line.
		Thread.sleep(500);
		String recorded = new String(Files.readAllBytes(Paths.get("music.output")));
		assertTrue(recorded, recorded.startsWith(" V9 [BASS_DRUM]w \n\n V9 [BASS_DRUM]w \n\n"));
	}

	@Test
	public void j5JustPlayPlaysRecordedMusic() throws Exception {
		FileWriter recorded = new FileWriter("music.output2");
		recorded.write("V0 I[PIANO] C5q E5q\nG5h\n");
		recorded.close();
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is swapped so the player's printed text can be searched; finally
		// restores it and removes the recorded file even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			MyMusicApp.main(new String[] {"justPlay"});
		} finally {
			System.setOut(stdout);
			new File("music.output2").delete();
		}
		assertTrue(out.toString(), out.toString().contains("loading instrument"));
		assertFalse(out.toString(), out.toString().contains("Exception"));
		boolean sounded = false;
		// Any nonzero byte in alsa-out.raw is taken as sound having been written.
		for (byte b : Files.readAllBytes(Paths.get("alsa-out.raw"))) {
			sounded |= b != 0;
		}
		assertTrue(sounded);
	}

	@Test
	public void j6StatisticsPerSecondOfTheLog() throws Exception {
		StringWriter out = capture(Statistics.class);
		FileDataGetter dg = (FileDataGetter) receiveSampleLog().getBean("dataGetter");
		// a missing log file leaves nothing to read, not the file before it
		dg.setFileName("no-such.log");
		assertNull(dg.reader);
		// the last second of the log is never finished
		assertEquals("second 2026-12-16 12:38:54 held 10 lines\n"
				+ "second 2026-12-16 12:38:55 held 10 lines\n"
				+ "second 2026-12-16 12:38:56 held 10 lines\n"
				+ "second 2026-12-16 12:38:57 held 10 lines\n"
				+ "second 2026-12-16 12:38:58 held 10 lines\n", out.toString());
	}

	@Test
	public void j7LogMakerPicksByPercentage() {
		StringWriter out = capture(LogMaker.class);
		// With percentages {0, 100} every pick is "b", giving three lines; with {0, 0} both picks
		// fall to "c", giving two.
		LogMaker.doSome(new int[] {0, 100}, new String[] {"a", "b"}, 3, 1);
		// percentages short of 100 fall through to the first message
		LogMaker.doSome(new int[] {0, 0}, new String[] {"c", "d"}, 2, 1);
		assertEquals("b\nb\nb\nc\nc\n", out.toString());
	}

	@Test
	public void j8GroovyPauseAndSequenceReplay() throws Exception {
		Method testGroovy = MyMusicApp.class.getDeclaredMethod("testGroovy");
		testGroovy.setAccessible(true);
		long start = System.currentTimeMillis();
		// Both methods are private and static, so they are made accessible and invoked with a null
		// target; the Groovy run must take from 1900 ms to under 3900 ms.
		testGroovy.invoke(null);
		long took = System.currentTimeMillis() - start;
		assertTrue("took " + took, took >= 1900 && took < 3900);

		Method checkForMemoryLeak = MyMusicApp.class.getDeclaredMethod("checkForMemoryLeak");
		checkForMemoryLeak.setAccessible(true);
		// Microseconds divided by 1000 give one play's length in milliseconds; the bound of 19
		// rather than 20 plays leaves one play of slack.
		long oneSequence = new Player().getSequence(new Pattern("A B C D")).getMicrosecondLength() / 1000;
		start = System.currentTimeMillis();
		checkForMemoryLeak.invoke(null);
		// ten plays of the Sequence, then ten of the pattern, each as long
		assertTrue(System.currentTimeMillis() - start >= 19 * oneSequence);
	}
}
