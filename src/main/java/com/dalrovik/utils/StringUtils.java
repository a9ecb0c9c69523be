/*
 * Maps full-width text to half-width in one pass over a copied char array, changing each char on
 * its own.
 */
package com.dalrovik.utils;

public class StringUtils {

	/**
	 * 全角转半角 (to DBC case): the ideographic space U+3000 becomes a plain space and the full-width
	 * forms U+FF01..U+FF5E become the ASCII characters 0x21..0x7E, so "ＡＢ：１" becomes "AB:1".
	 * Other characters, Chinese ones included, stay as they are. null stays null.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// 0xFEE0 is the fixed gap between the two ranges: U+FF11 minus 0xFEE0 is 0x31, the
				// digit 1.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
