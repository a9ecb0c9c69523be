/*
 * Form-encodes one query value as UTF-8. A null input throws, because URLEncoder does not accept
 * null.
 */
package com.dalrovik.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InputStreamUtils {

	/**
	 * URL-encodes a query value as UTF-8, the same as URLEncoder.encode(s, "UTF-8"): a space
	 * becomes "+", and "鞋" becomes "%E9%9E%8B".
	 */
	public static String getURLEncoder(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
