/*
 * Stand-in for the com.eaio.stringsearch library, which no registry serves.
 * Only the members that org.quarenex.MessageReceiver calls are here.
 */
package com.eaio.stringsearch;

import java.util.HashMap;

/**
 * Boyer-Moore-Horspool search: the processed pattern is its bad character skip table.
 */
public class BoyerMooreHorspool extends StringSearch {

	/**
	 * for each character of the pattern but the last, its distance from the pattern's end;
	 * characters not in the table skip the whole pattern length.
	 */
	public Object processString(String pattern) {
		HashMap<Character, Integer> skip = new HashMap<Character, Integer>();
		int last = pattern.length() - 1;
		for (int i = 0; i < last; i++) {
			skip.put(pattern.charAt(i), last - i);
		}
		return skip;
	}

	@SuppressWarnings("unchecked")
	public int searchString(String text, String pattern, Object processed) {
		HashMap<Character, Integer> skip = (HashMap<Character, Integer>) processed;
		int m = pattern.length();
		int pos = 0;
		while (pos <= text.length() - m) {
			int j = m - 1;
			while (j >= 0 && text.charAt(pos + j) == pattern.charAt(j)) {
				j--;
			}
			if (j < 0) {
				return pos;
			}
			Integer shift = skip.get(text.charAt(pos + m - 1));
			pos += (null == shift) ? m : shift;
		}
		return -1;
	}
}
