/*
 * Generates synthetic log traffic through log4j. main runs doSome in eight phases, each logging
 * randomly weighted messages at a set rate for a set number of seconds. The phases run back to
 * back for 85 seconds, rising from 2 to 10 messages per second and adding failure messages before
 * falling back to 8.
 */
package org.quarenex;

import org.apache.log4j.Logger;

/**
 * write log messages from scratch, picked at random by percentage,
 * at a given rate per second.
 */
public class LogMaker {

	static Logger log = Logger.getLogger(LogMaker.class);

	/**
	 * thisValue is between 0 and 99 and is matched against running totals of percents: with {45,
	 * 45, 10}, 0-44 picks message 0, 45-89 message 1 and 90-99 message 2. Values past the total
	 * fall back to message 0. The sleep after each batch makes the real rate slightly lower than
	 * the target.
	 */
	static void doSome(int[] percents, String msgs[], int msgsPerSecond, int numSeconds) {
		for (int seconds=0; seconds < numSeconds; seconds++) {
			for (int x=0; x < msgsPerSecond; x++) {
				int thisValue = (int) (100 * Math.random());
				int total = 0;
				int whichMsg = 0;
				for (int y=0; y < msgs.length; y++) {
					if (thisValue < (total + percents[y])) {
						whichMsg = y;
						break;
					}
					total += percents[y];
				}
				log.info(msgs[whichMsg]);
			}
			try {
				Thread.sleep(1000);
			}
			catch (Exception ex) {
				log.error("got ", ex);
			}
		}
	}
	
	public static void main(String[] args) {
		
		String streamDestroy = "destroyImpl";
		String streamFailure = "MasterAgentTrap";
		String failure2 = "ERROR";
		// assign percentages
		doSome(new int[] {50, 50}, new String[] { 
				"response to stream create", 
				streamDestroy 
			}, 2, 10);
		
		doSome(new int[] {50, 50}, new String[] { 
				"response to stream create", 
				streamDestroy 
			}, 4, 10);

		doSome(new int[] {50, 50}, new String[] { 
				"response to stream create", 
				streamDestroy 
			}, 6, 5);
		doSome(new int[] {50, 50}, new String[] { 
				"response to stream create", 
				streamDestroy 
			}, 8, 5);

		doSome(new int[] {45, 45, 10}, new String[] { 
				"response to stream create", 
				streamDestroy, 
				streamFailure,
		}, 10, 10);
		
		doSome(new int[] {35, 35, 30}, new String[] { 
				"response to stream create", 
				streamDestroy, 
				streamFailure,
		}, 10, 10);
		
		doSome(new int[] {25, 25, 25, 25}, new String[] { 
				"response to stream create", 
				streamDestroy, 
				streamFailure,
				failure2
		}, 10, 10);
		
		doSome(new int[] {50, 50}, new String[] { 
				"response to stream create", 
				streamDestroy
		}, 8, 25);
		
	}
}
