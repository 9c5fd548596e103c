/*
 * Runs a fixed sequence of manual sound and integration experiments from main, printing progress
 * to standard output. main calls its tests in order, and the first exception that escapes stops
 * the rest and has its stack trace printed. Most tests drive the JFugue Player, Rhythm and
 * StreamingPlayer with music strings. Others start a SocketDataGetter, feed LogDelay two log
 * lines, or play one note directly through the Java Sound MIDI synthesizer. testSounds in turn
 * calls tryRhythm, testNumeric and tryPlayManyTimes, so every method here is reached from main.
 */
package org.quarenex;

import com.sun.media.sound.SoftSynthesizer;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Synthesizer;

import org.apache.log4j.Logger;
import org.jfugue.Anticipator;
import org.jfugue.Pattern;
import org.jfugue.Player;
import org.jfugue.Rhythm;
import org.jfugue.StreamingPlayer;

/**
 * some experiments for quareNex. 
 * NOT part of the logging system.
 */
public class Experiments {
	Logger log = Logger.getLogger(Experiments.class);
	public static void main(String args[]) {
		try {
			// Order matters for timing: this first test alone blocks for a minute before any sound
			// is made.
			testSocketLogger();
			testSounds();
			testGroovy();
			testForDave();
			checkForMemoryLeak();			
		} catch (Exception ex) {
			System.out.println("Exception "); 
			ex.printStackTrace();
		}
	}
	
	
	private static void testSocketLogger() {
			// The getter runs on its own thread after start(), and this thread then sleeps 60000
			// ms before the method returns; an interrupt only ends the wait early.
			SocketDataGetter dg = new SocketDataGetter();
			dg.start();

			try {
				Thread.sleep(60000);
			} catch (Exception ex) {}

	}
	
	private static void testGroovy() {
		System.out.println("about to call groovy");
		LogDelay logDelay = new LogDelay();
		System.out.println("created the groovy object");
		// The two lines carry timestamps 2000 ms apart, so the second call gets a line two seconds
		// later than the first.
		logDelay.delayProcessing("2008-12-15 01:30:37,846 DEBUG");
		logDelay.delayProcessing("2008-12-15 01:30:39,846 DEBUG");
		System.out.println("back from groovy");
		
	}
	
	private static void testForDave() {
		System.out.println("testForDave");
		  try {
	      // This test goes straight to Java Sound instead of JFugue; the synthesizer is opened
	      // before its channels are read and closed after the note.
	      Synthesizer synthesizer = MidiSystem.getSynthesizer();
	      
	      synthesizer.open();
	      MidiChannel[] channels = synthesizer.getChannels();
	      
	      // Key 60 (middle C) at velocity 60 on the first channel, held for 500 ms before noteOff.
	      channels[0].noteOn(60, 60);          
	      Thread.sleep(500);          
	      channels[0].noteOff(60);
	      
	      synthesizer.close();
		  }
		  catch (Exception e) {
		    e.printStackTrace();
		  }
		System.out.println("done testForDave");
		
	}
	
	private static void checkForMemoryLeak() {
		System.out.println("checkForMemoryLeaks");
		Pattern testP = new Pattern("A B C D");
	    Player player = new Player();
	    // The Sequence is built once and replayed ten times through the Anticipator overload, then
	    // the Pattern overload is played ten times, so both play paths run repeatedly on one
	    // Player.
	    Sequence sequence = player.getSequence(testP);
	    
	    
	    for (int i=0; i < 10; i++) {
	    	player.play(new Anticipator(), sequence, sequence, 0);
	    }
	    System.out.println("checkForMemoryLeaks part2");

	    Pattern testP2 = new Pattern("C3 C3 B2 B2");
	    for (int i=0; i < 10; i++) {
	    	player.play(testP2);
	    }
	    System.out.println("done checkForMemoryLeaks");
	    
	}
	
	private static void tryPlayManyTimes() {
		// play the same pattern many times with one player
		System.out.println("tryPlayManyTimes");
		        Pattern p = new Pattern("V1 I[Piano] C6q E6q G6q E6q V2 I[Harpischord] C3h G3h V3 I[Flute] C4s E4s C4s E4s G4s E4s G4s B4s G4s E4s G4s E4s");
		        // The tempo token is inserted after repeat(4), so it appears once rather than
		        // being copied with each repetition.
		        p.repeat(4);
		        p.insert("T180");
		        
		        Player player = new Player();
		        // Each play runs the whole pattern, so 1000 iterations make this much longer than
		        // any other step reached from testSounds.
		        for (int i=0; i < 1000; i++) {
		        	System.out.println("Iteration " + i);
		        	player.play(p);
		        }
		        System.out.println("done tryPlayManyTimes");

	}
	private static void testNumeric() {
		Player player = new Player();
        // Each string here spans the same total length: 4 × 0.25, 8 × 0.125, and the loops below
        // build 16 × 0.0625 and 32 × 0.03125, all summing to 1.0, so only the subdivision changes.
        String numericStr = "V1 I[Piano] C6/0.25 C6/0.25 C6/0.25 C6/0.25";
        System.out.println("about to try numeric note durations");
        player.play(numericStr);
        
        numericStr = "V1 I[Piano] C6/0.125 C6/0.125 C6/0.125 C6/0.125 C6/0.125 C6/0.125 C6/0.125 C6/0.125";

        player.play(numericStr);
        
        numericStr = "V1 I[Piano]";
        double duration = 0.0625;
        for (int x=0; x < 16; x++) {
        	// Double concatenation gives tokens such as C6/0.0625, and each pass appends to the
        	// same string, so after 16 passes it holds the voice header plus 16 notes.
        	numericStr += " C6/" + duration;
        }
        System.out.println("about to play " + numericStr);
        player.play(numericStr);
 
        numericStr = "V1 I[Piano]";
        duration = 0.03125;
        for (int x=0; x < 32; x++) {
        	numericStr += " C6/" + duration;
        }
        System.out.println("about to play " + numericStr);
        player.play(numericStr);

        
	}
	private static void tryRhythm() throws MidiUnavailableException {
		
	    System.out.println("testing rhythm");
	    	    
	    
	    // Create a rhythm pattern with 3 layers
	    Rhythm rhythm = new Rhythm();
	    // Each layer is 16 characters and every substitution ends in s (a sixteenth note or rest),
	    // so a layer lasts 16 sixteenths. With the first table, O is a bass drum, o a snare, ^ and
	    // ` hi-hats, and . a rest.
	    rhythm.setLayer(1, "O.OO...O.OO....O");
	    rhythm.setLayer(2, "....o.......o...");
	    rhythm.setLayer(3, "^.`.^.`.^.`.^.`.");
	    
	    // Substitutions are registered before getPattern is called, because getPattern uses them
	    // to turn the layers into a music string.
	    doRhythmSubstitution(rhythm);
	    
	    Pattern pattern = rhythm.getPattern();
	    		
		pattern.repeat(1);
		Player player = new Player();
		System.out.println("about to play rhythm via player");
		
		// Wall-clock time around each play shows how long play blocks, and playing the same
		// pattern twice lets the two runs be compared.
		long now = System.currentTimeMillis();
		player.play(pattern);
		System.out.println("play took " + (System.currentTimeMillis() - now) + " ms");
		
		now = System.currentTimeMillis();
		player.play(pattern);
		System.out.println("play took " + (System.currentTimeMillis() - now) + " ms");
		

	    
	    rhythm = new Rhythm();
	    // The digit 0 is also in the first table, mapped to the same bass drum as O.
	    rhythm.setLayer(1, "O0OO......O....O");
	    rhythm.setLayer(2, "o.o.o.o.o.o.o.o.");
	    rhythm.setLayer(3, "^^`.^^`.^^`.^^`.");
	    
	    doRhythmSubstitution(rhythm);
	    pattern = rhythm.getPattern();
		pattern.repeat(1);
		
		now = System.currentTimeMillis();
		player.play(pattern);
		System.out.println("play took " + (System.currentTimeMillis() - now) + " ms");
	    
	    
	    rhythm = new Rhythm();
	    // Only O and 0 appear in this layer, so it is 16 bass drum sixteenths with no rests.
	    rhythm.setLayer(1, "O0OO000000O0000O");
	    
	    doRhythmSubstitution(rhythm);
	    pattern = rhythm.getPattern();
		pattern.repeat(1);
		
		now = System.currentTimeMillis();
		player.play(pattern);
		System.out.println("play took " + (System.currentTimeMillis() - now) + " ms");
	    
	    // try another pattern with many instruments
	    
	    rhythm = new Rhythm();
	    rhythm.setLayer(1, "0011223344556677");
	    
	    // This uses the second table, where digits and A to C are drum sounds.
	    // doRhythmSubstitution maps no digit but 0.
	    doRhythmSubstitution2(rhythm);
	    pattern = rhythm.getPattern();
		pattern.repeat(1);
		
		now = System.currentTimeMillis();
		player.play(pattern);
		System.out.println("play took " + (System.currentTimeMillis() - now) + " ms");
		
		
	    rhythm = new Rhythm();
	    // Pairs of 8, 9, 0, A, B and C give maracas, bongo, crash cymbal 2, hand clap, crash
	    // cymbal 1 and Chinese cymbal, followed by four sixteenth rests.
	    rhythm.setLayer(1, "889900AABBCC....");
	    
	    doRhythmSubstitution2(rhythm);
	    pattern = rhythm.getPattern();
		pattern.repeat(1);
		
		now = System.currentTimeMillis();
		player.play(pattern);
		System.out.println("play took " + (System.currentTimeMillis() - now) + " ms");

	    // try a rhythm string with several simultaneous drum notes
	    String rhythmString = "V9 [ACOUSTIC_SNARE]q+[CLOSED_HI_HAT]q+[OPEN_HI_HAT]q+[ELECTRIC_SNARE]q";	     
	    // A new Player plays a literal string in which + joins four drum quarter notes so they
	    // sound together.
	    player = new Player();
	    player.play(rhythmString);


	}
	
	/**
	 * Every symbol maps to one sixteenth-note drum, or for the dot a sixteenth rest, so a layer's
	 * length in characters equals its length in sixteenths.
	 */
	private static void doRhythmSubstitution2(
			Rhythm rhythm) {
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
	/**
	 * O and 0 share the bass drum, so a layer may use either. x maps to an electric snare, but no
	 * layer in tryRhythm contains it.
	 */
	private static void doRhythmSubstitution(Rhythm rhythm) {
	    rhythm.addSubstitution('O', "[ACOUSTIC_BASS_DRUM]s");
	    rhythm.addSubstitution('0', "[ACOUSTIC_BASS_DRUM]s");
	    rhythm.addSubstitution('o', "[ACOUSTIC_SNARE]s");
	    rhythm.addSubstitution('^', "[CLOSED_HI_HAT]s");
	    rhythm.addSubstitution('`', "[OPEN_HI_HAT]s");
	    rhythm.addSubstitution('x', "[ELECTRIC_SNARE]s");
	    rhythm.addSubstitution('.', "Rs");		
	}
	
	

	private static void testSounds() throws InterruptedException, MidiUnavailableException {
		// This synthesizer is used only by the StreamingPlayer created below.
		SoftSynthesizer synth = new SoftSynthesizer();
	    
		System.out.println("about to play V9 3 bass drum quarter notes");
		Player player = new Player();
	    // V9 selects the percussion voice, so [BASS_DRUM] names a drum sound rather than a pitch.
	    Pattern pattern = new Pattern("V9 [BASS_DRUM]q [BASS_DRUM]q [BASS_DRUM]q ");

	    player.play(pattern);
	    Thread.sleep(1000);
	    
	    

		tryRhythm();
		
		// try numeric 
		testNumeric();
		
		tryPlayManyTimes();
		
		StreamingPlayer streamer = new StreamingPlayer(synth);
		System.out.println("about to loop on player, seems to eat memory");
		// setMusicString replaces the contents of the existing pattern object. The loop then plays
		// two voices of four quarter notes 20 times, calling close on the player after each play.
		pattern.setMusicString("V0 I[PIANO] Aq Aq Aq Aq V1 I[TUBA] Bq Bq Bq Bq");
		for (int x=0; x < 20; x++) {
			player.play(pattern);
			player.close();
		}
		
		
		System.out.println("about to streamAndWait three instruments");
		streamer.streamAndWait("V0 I[PIANO] Aq Aq Aq Aq V1 I[TUBA] Bq Bq Bq Bq V2 I[DISTORTION_GUITAR] Cq Cq Cq Cq");
		System.out.println("back from streamAndWait");

		
		System.out.println("two half notes");
		// The duration letters add, so hh totals the same length as the w in the whole note below.
		player.play(new Pattern("V0 I[PIANO] A6hh"));
		System.out.println("back from play");
		
		Thread.sleep(2000);
				
		System.out.println("one whole note");
		player.play(new Pattern("V0 I[PIANO] A6w"));
		System.out.println("back from play");

		Thread.sleep(2000);

		System.out.println("about to call streamAndWait");
		
		streamer.streamAndWait("I[Flute]C D E");
		Thread.sleep(2000);
		
		System.out.println("about to play flute quarter notes");
		streamer.streamAndWait("I[Flute] Fq Fq Fq Fq Fq Fq Fq Fq");
		Thread.sleep(2000);
		
		
		System.out.println("about to play flute whole notes");
		streamer.streamAndWait("I[Flute] Fw Fw");
		Thread.sleep(2000);
		
		System.out.println("about to play various instruments");
		// Each call streams one voice and returns before the next starts; the call further down
		// sends all four voices in one string.
		streamer.streamAndWait("V0 I[Flute] Fh Fh");
		streamer.streamAndWait("V1 I[Violin] Fh Fh");
		streamer.streamAndWait("V2 I[Guitar] Fh Fh");
		streamer.streamAndWait("V3 I[Trumpet] Fh Fh");
		Thread.sleep(2000);

		System.out.println("about to play various instruments at the same time");
		streamer.streamAndWait("V0 I[Flute] Fh Fh V1 I[Violin] Fh Fh V2 I[Guitar] Fh Fh V3 I[Trumpet] Fh Fh");
		Thread.sleep(2000);
		
		
		
		System.out.println("about to call streamAndWait");
		streamer.streamAndWait("V9 Fq Gq Aq");
		Thread.sleep(2000);
		
		System.out.println("about to call streamAndWait in a bass_drum loop");
		// Ten separate one-note streams, each a single bass drum quarter note, before the streamer
		// is closed.
		for (int x=0; x < 10; x++) {
			streamer.streamAndWait("V9 [BASS_DRUM]q");
		}
		
		streamer.close();
		
	}

}
