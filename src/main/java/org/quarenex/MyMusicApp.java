/*
 * Command-line entry point that picks one of three modes from its first argument. "testsounds"
 * runs a fixed series of audio experiments with JFugue and the Java MIDI synthesizer, and
 * "justPlay" reads a saved music string from music.output2 and plays it through a synthesizer
 * loaded from a soundbank file. Any other argument, or none, builds a Spring context from
 * spring-quarenex.xml and starts the message receiver, data getter and sound builder it defines.
 * The test helpers are independent static methods: testSounds also calls tryRhythm, testNumeric
 * and tryPlayManyTimes, and the two substitution helpers give meaning to the rhythm layer
 * characters.
 */
package org.quarenex;

import com.sun.media.sound.SoftSynthesizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;

import org.apache.log4j.Logger;
import org.jfugue.Anticipator;
import org.jfugue.Pattern;
import org.jfugue.Player;
import org.jfugue.Rhythm;
import org.jfugue.StreamingPlayer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Code to test sound from java.
 *
 */
public class MyMusicApp {

	Logger log = Logger.getLogger(MyMusicApp.class);

	public static void main(String[] args) {
		try {
			System.out.println("args " +args);
			System.out.println("args.length " +args.length);
			if (null != args  &&  args.length > 0) {
		  	// The match ignores case, and the helpers run one after another; returning here means
		  	// the Spring threads are never started in test mode.
		  	if (args[0].equalsIgnoreCase("testsounds")) {
        	testSocketLogger();
        	testSounds();
        	testGroovy();
        	testForPat();
        	checkForMemoryLeak();
			    return;
			  }
		  }
			if (null != args  &&  args.length > 0) {
			  if (args[0].equalsIgnoreCase("justPlay")) {
			  	// readLine drops line terminators, so each line is appended with a trailing space
			  	// to keep tokens on adjacent lines apart: lines "A B" and "C" become "A B C ". A
			  	// failed read is printed and the loop keeps going while ready() reports data.
			  	BufferedReader reader = new BufferedReader(new FileReader("music.output2"));
			  	String messageBody = "";
			  	while (reader.ready()) {
			  		try {
				  		String tmp = reader.readLine();
				  		messageBody += tmp + " ";
				    } catch (Exception ex) {
				      System.out.println("exception reading " +ex.getMessage());
				    }
			  	}
			  	reader.close();
			  	Synthesizer synth = MidiSystem.getSynthesizer();
			  	// The soundbank path is relative to the working directory. Instruments load one at
			  	// a time, so a failing instrument is reported and the rest still load.
			  	Soundbank soundbank = MidiSystem.getSoundbank(new File("lib/soundbank-deluxe.gm"));
					Instrument[] midiInstrument = soundbank.getInstruments();
					for (int x=0; x<midiInstrument.length; x++) {
					  try {
					    System.out.println("loading instrument " + midiInstrument[x].getName());
					    synth.loadInstrument(midiInstrument[x]);
					  } catch (Exception ex) {
					    System.out.println("exception " + ex.getMessage());
					  }
					}
			    // The Player is built on this synthesizer so the string sounds with the loaded
			    // instruments; the program then waits 30 seconds before returning.
			    Player player = new Player(synth);
			     player.play(messageBody);
           Thread.sleep(30000);
			    return;
			  }
		  }

			System.out.println("at start");
  		// Beans are fetched by ID and cast. A bean of the wrong type throws ClassCastException,
  		// which the outer catch prints. The dataGetter bean must be a concrete subclass, because
  		// SimpleDataGetter is abstract.
  		ApplicationContext appContext = new ClassPathXmlApplicationContext("spring-quarenex.xml");
  		System.out.println("after got appContext");
  		MessageReceiver mr = (MessageReceiver) appContext.getBean("messageReceiver");
  		SoundBuilder    sb = (SoundBuilder)    appContext.getBean("soundBuilder");
  		SimpleDataGetter dg = (SimpleDataGetter) appContext.getBean("dataGetter");

  		System.out.println("after got beans");

  		System.out.println("about to start MessageReceiver thread");
  		// Start order is receiver, then data getter, then sound builder; main returns after
  		// starting them.
  		mr.start();
  		System.out.println("about to start data getter thread");
  		dg.start();
  		System.out.println("about to start SoundBuilder thread");
  		sb.start();
		} catch (Exception ex) {
  		System.out.println("Exception ");
  		ex.printStackTrace();
  	}
	}

	/**
	 * Starts a socket listener, which serves one client on port 4445 unless reconfigured, and
	 * keeps the test sequence paused for a minute; an interrupted sleep is ignored.
	 */
	private static void testSocketLogger() {
		SocketDataGetter dg = new SocketDataGetter();
		dg.start();
		try {
			Thread.sleep(60000);
		} catch (Exception ex) { // NOOP
		}
	}

	private static void testGroovy() {
		System.out.println("about to call groovy");
		LogDelay logDelay = new LogDelay();
		System.out.println("created the groovy object");

		// Two log-line prefixes whose timestamps are two seconds apart, passed in order.
		logDelay.delayProcessing("2008-12-15 01:30:37,846 DEBUG");
		logDelay.delayProcessing("2008-12-15 01:30:39,846 DEBUG");
		System.out.println("back from groovy");
	}

	private static void testForPat() {
		System.out.println("testForPat");

		try {
			// Drives the default synthesizer directly: note 60 (middle C) at velocity 60 on
			// channel 0, held for 500 ms, then released before the synthesizer closes.
			Synthesizer synth = MidiSystem.getSynthesizer();
			synth.open();
			MidiChannel[] mc = synth.getChannels();
	
			mc[0].noteOn(60, 60);
			Thread.sleep(500);
			mc[0].noteOff(60);
			synth.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println("done testForPat");
	}

	private static void checkForMemoryLeak() {
		System.out.println("checkForMemoryLeaks");

		Pattern pattern = new Pattern("A B C D");
		Player player = new Player();
		// The Sequence is built once and the same object is replayed ten times. The second loop
		// instead hands over a Pattern, so it is converted again on each of its ten plays.
		Sequence sq = player.getSequence(pattern);
		for (int i=0; i<10; i++) {
		  player.play(new Anticipator(), sq, sq, 0);
		}

		System.out.println("checkForMemoryLeaks part2");
		pattern = new Pattern("C3 C3 B2 B2");
		for (int i=0; i<10; i++) {
		  player.play(pattern);
		}

		System.out.println("done checkForMemoryLeaks");
	}

	private static void tryPlayManyTimes() {
		System.out.println("tryPlayManyTimes");

		// Three voices (piano, harpsichord, flute), each totalling one whole note per pass.
		Pattern pattern = new Pattern("V1 I[Piano] C6q E6q G6q E6q V2 I[Harpischord] C3h G3h V3 I[Flute] C4s E4s C4s E4s G4s E4s G4s B4s G4s E4s G4s E4s");
		pattern.repeat(4);
		// insert places the tempo token ahead of the repeated music, so T180 applies once to all
		// four repetitions. The result is played 1000 times on one Player.
		pattern.insert("T180");
		  
    Player player = new Player();
    for (int i=0; i<1000; i++) {
    	System.out.println("Iteration " +i);
      player.play(pattern);		
    }
		
		System.out.println("done tryPlayManyTimes");
	}

	private static void testNumeric() {
		Player player = new Player();
		// Each string sums to one whole note: 4 × 0.25 = 1 and 8 × 0.125 = 1. The loops below keep
		// this with 16 × 0.0625 and 32 × 0.03125.
		String numericStr = "V1 I[Piano] C6/0.25 C6/0.25 C6/0.25 C6/0.25";
		System.out.println("about to try numeric note durations");
		player.play(numericStr);
		numericStr = "V1 I[Piano] C6/0.125 C6/0.125 C6/0.125 C6/0.125 C6/0.125 C6/0.125 C6/0.125 C6/0.125";
		player.play(numericStr);
		
		numericStr = "V1 I[Piano]";
		for (int x=0; x<16; x++) {
			double y = 0.0625;
			numericStr += " C6/" +y;
		}
		System.out.println("about to play " +numericStr);
		player.play(numericStr);
		
		numericStr = "V1 I[Piano]";
		for (int x=0; x<32; x++) {
			double y = 0.03125;
			numericStr += " C6/" +y;
		}
		System.out.println("about to play " +numericStr);
		player.play(numericStr);
	}

  /**
   * Plays several 16-step drum rhythms and prints how long each play call took, then plays four
   * drums at once.
   */
  private static void tryRhythm() throws MidiUnavailableException
	{
		System.out.println("testing rhythm");
		Rhythm rhythm = new Rhythm();

		// Each layer has 16 characters, and every character becomes a sixteenth-note drum or rest,
		// so one layer fills one whole measure. In this layer, bass drums fall on steps 1, 3, 4,
		// 8, 10, 11 and 16.
		rhythm.setLayer(1, "O.OO...O.OO....O");
		// Layer 2 is the snare drum
		rhythm.setLayer(2, "....o.......o...");
		rhythm.setLayer(3, "^.`.^.`.^.`.^.`.");

		doRhythmSubstitution(rhythm);

		Pattern pattern = rhythm.getPattern();

		pattern.repeat(1);
		
		Player player = new Player();
		System.out.println("about to play rhythm via player");
		long start = System.currentTimeMillis();
		player.play(pattern);
		long stop = System.currentTimeMillis();
		System.out.println("play took " + (stop-start) + " ms");
		start = System.currentTimeMillis();
		player.play(pattern);
		stop = System.currentTimeMillis();
		System.out.println("play took " + (stop-start) + " ms");

		rhythm = new Rhythm();
		rhythm.setLayer(1, "O0OO......O....O");
		rhythm.setLayer(2, "o.o.o.o.o.o.o.o.");
		rhythm.setLayer(3, "^^`.^^`.^^`.^^`.");

		doRhythmSubstitution(rhythm);

		pattern = rhythm.getPattern();

		pattern.repeat(1);	
		start = System.currentTimeMillis();
		player.play(pattern);
		stop = System.currentTimeMillis();
		System.out.println("play took " + (stop-start) + " ms");

		rhythm = new Rhythm();
		rhythm.setLayer(1, "O0OO000000O0000O");

		doRhythmSubstitution(rhythm);

		pattern = rhythm.getPattern();

		pattern.repeat(1);	
		start = System.currentTimeMillis();
		player.play(pattern);
		stop = System.currentTimeMillis();
		System.out.println("play took " + (stop-start) + " ms");

		rhythm = new Rhythm();
		// Digits and letters go through doRhythmSubstitution2, so this layer plays pairs of
		// different drums, with '0' as crash cymbal 2 rather than a bass drum.
		rhythm.setLayer(1, "0011223344556677");

		doRhythmSubstitution2(rhythm);

		pattern = rhythm.getPattern();

		pattern.repeat(1);	
		start = System.currentTimeMillis();
		player.play(pattern);
		stop = System.currentTimeMillis();
		System.out.println("play took " + (stop-start) + " ms");

		rhythm = new Rhythm();
		rhythm.setLayer(1, "889900AABBCC....");

		doRhythmSubstitution2(rhythm);

		pattern = rhythm.getPattern();

		pattern.repeat(1);	
		start = System.currentTimeMillis();
		player.play(pattern);
		stop = System.currentTimeMillis();
		System.out.println("play took " + (stop-start) + " ms");

		String patternString =
			"V9 [ACOUSTIC_SNARE]q+[CLOSED_HI_HAT]q+[OPEN_HI_HAT]q+[ELECTRIC_SNARE]q";
		player = new Player();
		player.play(patternString);
	}

  private static void doRhythmSubstitution2(Rhythm rhythm) {
		// Maps thirteen characters to distinct sixteenth-note percussion sounds and '.' to a
		// sixteenth rest.
		rhythm.addSubstitution('1', "[ACOUSTIC_BASS_DRUM]s");
		rhythm.addSubstitution('2', "[ACOUSTIC_SNARE]s");
		rhythm.addSubstitution('3', "[CLOSED_HI_HAT]s");
		rhythm.addSubstitution('4', "[OPEN_HI_HAT]s");
		rhythm.addSubstitution('5', "[ELECTRIC_SNARE]s");
		rhythm.addSubstitution('6', "[SHORT_WHISTLE]s");
		rhythm.addSubstitution('7', "[HI_WOOD_BLOCK]s");
		rhythm.addSubstitution('8', "[MARACAS]s");
		rhythm.addSubstitution('9', "[HI_BONGO]s");
		rhythm.addSubstitution('0', "[CRASH_CYMBAL_2]s");
		rhythm.addSubstitution('A', "[HAND_CLAP]s");
		rhythm.addSubstitution('B', "[CRASH_CYMBAL_1]s");
		rhythm.addSubstitution('C', "[CHINESE_CYMBAL]s");
		rhythm.addSubstitution('.', "Rs");
	}

  private static void doRhythmSubstitution(Rhythm rhythm) {
		// 'O' and '0' both give a bass drum, so either character may be used in a layer.
		rhythm.addSubstitution('O', "[ACOUSTIC_BASS_DRUM]s");
		rhythm.addSubstitution('0', "[ACOUSTIC_BASS_DRUM]s");
		rhythm.addSubstitution('o', "[ACOUSTIC_SNARE]s");
		rhythm.addSubstitution('^', "[CLOSED_HI_HAT]s");
		rhythm.addSubstitution('`', "[OPEN_HI_HAT]s");
		rhythm.addSubstitution('x', "[ELECTRIC_SNARE]s");
		rhythm.addSubstitution('.', "Rs");
	}

	private static void testSounds() throws InterruptedException, MidiUnavailableException {
    // A software synthesizer is created directly; only the StreamingPlayer uses it, while the
    // plain Player uses the default device.
    SoftSynthesizer synth = new SoftSynthesizer();

		System.out.println("about to play V9 3 bass drum quarter notes");

		Player player = new Player();
		Pattern pattern = new Pattern("V9 [BASS_DRUM]q [BASS_DRUM]q [BASS_DRUM]q ");
		player.play(pattern);

		Thread.sleep(1000);

		tryRhythm();
		testNumeric();

		tryPlayManyTimes();  
		
		StreamingPlayer streamer = new StreamingPlayer(synth);

		System.out.println("about to loop on player, seems to eat memory");
		// The same Pattern object is reused with a new two-voice string and played twenty times.
		pattern.setMusicString("V0 I[PIANO] Aq Aq Aq Aq V1 I[TUBA] Bq Bq Bq Bq");
		for (int x=0; x<20; x++) {
			player.play(pattern);
			player.close();
		}

    System.out.println("about to streamAndWait three instruments");
    streamer.streamAndWait("V0 I[PIANO] Aq Aq Aq Aq V1 I[TUBA] Bq Bq Bq Bq V2 I[DISTORTION_GUITAR] Cq Cq Cq Cq");
    System.out.println("back from streamAndWait");

		System.out.println("two half notes");
		// In JFugue duration letters add up, so A6hh should last as long as the A6w played next.
		player.play(new Pattern("V0 I[PIANO] A6hh"));
		System.out.println("back from play");
		Thread.sleep(2000);
		System.out.println("one whole note");
		player.play(new Pattern("V0 I[PIANO] A6w"));
		System.out.println("back from play");
		Thread.sleep(2000);

		System.out.println("about to call streamAndWait");
    // Each streamAndWait call sends a whole string through the streamer; the sleeps add gaps
    // between tests.
    streamer.streamAndWait("I[Flute]C D E");
    Thread.sleep(2000);

		System.out.println("about to play flute quarter notes");
    streamer.streamAndWait("I[Flute] Fq Fq Fq Fq Fq Fq Fq Fq");
    Thread.sleep(2000);

		System.out.println("about to play flute whole notes");
    streamer.streamAndWait("I[Flute] Fw Fw");
    Thread.sleep(2000);

    System.out.println("about to play various instruments");
    // Sent as four separate calls, these voices play one after another, whereas the next call puts
    // all four in one string so they sound together.
    streamer.streamAndWait("V0 I[Flute] Fh Fh");
    streamer.streamAndWait("V1 I[Violin] Fh Fh");
    streamer.streamAndWait("V2 I[Guitar] Fh Fh");
    streamer.streamAndWait("V3 I[Trumpet] Fh Fh");
    Thread.sleep(2000);

    System.out.println("about to play various instruments at the same time");
    streamer.streamAndWait("V0 I[Flute] Fh Fh V1 I[Violin] Fh Fh V2 I[Guitar] Fh Fh V3 I[Trumpet] Fh Fh");
    Thread.sleep(2000);

		System.out.println("about to call streamAndWait");
    // V9 is the MIDI percussion channel, so pitched notes here sound as whichever drums those note
    // numbers select.
    streamer.streamAndWait("V9 Fq Gq Aq");
    Thread.sleep(2000);

		System.out.println("about to call streamAndWait in a bass_drum loop");
    for (int x=0; x<10; x++) {
      streamer.streamAndWait("V9 [BASS_DRUM]q");
    }

		// The streamer is closed only after the last streaming test.
		streamer.close();
	}
}
