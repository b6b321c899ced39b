/*
 * Turns a one-letter tower id into the tower's 1-based number.
 */
package com.cydavik.polaris.plugins.pdu.servertech.data;

/**
 * Maps the tower letter that starts an infeed, outlet or sensor id onto the tower number.
 */
public class TrapData {

	/**
	 * A is tower 1, B is tower 2, and so on up to Z. Anything that is not a single tower letter
	 * gives null.
	 */
	public static Integer getNumberFromId(String id) {
		// Only a single character passes, so a two-letter id such as "AA" gives null.
		if ((id == null) || (id.length() != 1))
			return null;
		char towerLetter = id.charAt(0);
		if ((towerLetter < 'A') || (towerLetter > 'Z'))
			return null;
		// For example, 'C' - 'A' + 1 gives 3.
		return towerLetter - 'A' + 1;
	}
	
}
