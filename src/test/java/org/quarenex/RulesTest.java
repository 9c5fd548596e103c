/*
 * Checks single classes directly, with no Spring context: Music's swap of counting rows, note
 * length from a count, MessageReceiver matching lines, LogDelay pacing, and Statistics counting
 * lines without a timestamp.
 */
package org.quarenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.Test;

/**
 * the rules the jobs rest on.
 */
public class RulesTest {

	/**
	 * Arguments come in pairs of instrument name then message text; an odd count fails at x + 1.
	 */
	private Music music(String... instrumentsAndTexts) {
		Properties messages = new Properties();
		for (int x = 0; x < instrumentsAndTexts.length; x += 2) {
			messages.setProperty(instrumentsAndTexts[x], instrumentsAndTexts[x + 1]);
		}
		Music music = new Music();
		music.setProperties(messages);
		return music;
	}

	@Test
	public void musicBuildsOneRowWhileTheOtherPlays() {
		// Counts go to the building row and show only after a swap: two counts read 2 after the
		// first swap, the later single count reads 1 after the second, and the third swap shows 0.
		Music music = music("PIANO", "x");
		music.incrementInstrumentCount("PIANO");
		music.incrementInstrumentCount("PIANO");
		assertEquals(0, music.getPlayCount(0));
		music.swapIndex();
		music.incrementInstrumentCount("PIANO");
		assertEquals(2, music.getPlayCount(0));
		music.swapIndex();
		assertEquals(1, music.getPlayCount(0));
		// the row that played is cleared for building
		music.swapIndex();
		assertEquals(0, music.getPlayCount(0));
	}

	@Test
	public void noteLengthFollowsTheCount() {
		// One count gives PIANO a half note and three give TUBA three quarter notes, all in octave
		// 6; FLUTE, never counted, is left out.
		Music music = music("PIANO", "p", "TUBA", "t", "FLUTE", "f");
		music.incrementInstrumentCount("PIANO");
		for (int x = 0; x < 3; x++) {
			music.incrementInstrumentCount("TUBA");
		}
		music.swapIndex();
		SoundBuilder sb = new SoundBuilder();
		sb.setMusic(music);
		String measure = sb.buildMusicString("");
		assertTrue(measure, measure.matches(".*I\\[PIANO\\] [A-G]6h .*"));
		assertTrue(measure, measure.matches(".*I\\[TUBA\\] ([A-G]6q ){3} .*"));
		assertFalse(measure, measure.contains("FLUTE"));
	}

	@Test
	public void receiverCountsALineOncePerMatchingInstrumentUntilEndOfStream() throws Exception {
		MessageReceiver mr = new MessageReceiver();
		Music music = new Music();
		mr.setMusic(music);
		Properties messages = new Properties();
		messages.setProperty("PIANO", "stream create");
		messages.setProperty("TUBA", "ERROR");
		messages.setProperty("FLUTE", "destroyImpl");
		mr.setMessages(messages);
		// The first line holds "stream create" twice and "ERROR" once, so PIANO and TUBA each get
		// one; the final "ERROR" line makes TUBA 2, and run returns on this thread at end of
		// stream.
		mr.setReader(new StringReader("ERROR stream create, stream create\nstream sync\nERROR\n"));
		mr.run();
		music.swapIndex();
		assertEquals(1, music.getPlayCount(music.getInstrumentIndex("PIANO")));
		assertEquals(2, music.getPlayCount(music.getInstrumentIndex("TUBA")));
		assertEquals(0, music.getPlayCount(music.getInstrumentIndex("FLUTE")));
	}

	private long paced(LogDelay logDelay, String... lines) {
		long start = System.currentTimeMillis();
		for (String line : lines) {
			logDelay.delayProcessing(line);
		}
		return System.currentTimeMillis() - start;
	}

	@Test
	public void logDelayWaitsOnlyForLaterTimestampsDividedBySpeed() {
		LogDelay logDelay = new LogDelay();
		// No wait is expected for the first timestamp, for an untimed line or for an earlier
		// timestamp.
		assertTrue(paced(logDelay, "2008-12-15 01:30:39,846 first", "no timestamp",
				"2008-12-15 01:30:37,846 earlier") < 200);
		logDelay.setSpeed(4);
		// Two seconds after the previous line's timestamp, divided by speed 4, gives about 500 ms.
		long took = paced(logDelay, "2008-12-15 01:30:39,846 two seconds on, at speed 4");
		assertTrue("took " + took, took >= 450 && took < 1500);
	}

	@Test
	public void statisticsCountUntimedLinesInTheCurrentSecond() {
		StringWriter out = JobsTest.capture(Statistics.class);
		Statistics statistics = new Statistics();
		statistics.processStats("2008-12-15 01:30:37,846 INFO a");
		// The untimed line joins the first second, making 2; the next timestamp closes that second
		// and stays unlogged itself.
		statistics.processStats("    at a stack trace line");
		statistics.processStats("2008-12-15 01:30:38,001 INFO b");
		assertEquals("second 2008-12-15 01:30:37 held 2 lines\n", out.toString());
	}
}
