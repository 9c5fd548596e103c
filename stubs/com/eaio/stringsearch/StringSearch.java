/*
 * Stand-in for the com.eaio.stringsearch library, which no registry serves.
 * Only the members that org.quarenex.MessageReceiver calls are here.
 */
package com.eaio.stringsearch;

/**
 * a string search whose pattern is preprocessed once and then used on many texts.
 */
public abstract class StringSearch {

	/**
	 * preprocess the pattern.
	 * @return the processed pattern, to be handed back to searchString
	 */
	public abstract Object processString(String pattern);

	/**
	 * @return the index of the first match of pattern in text, or -1
	 */
	public abstract int searchString(String text, String pattern, Object processed);
}
