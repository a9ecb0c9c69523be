/*
 * Every public form ends in request. request escapes the URL, opens the connection with fixed
 * timeouts and no caching or redirects, adds the session cookie, writes a form body for any method
 * other than GET, and reads the reply only on 200. The forms differ only in the method, the body
 * parameters and where the session id comes from: Constants.jsessionid, or the activity's
 * preferences through Constants.getJsessionid.
 */
package com.dalrovik.utils;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls to the shop server. Call them off the UI thread only.
 * <p>
 * Every form returns the reply body as UTF-8 text, unchanged, or "" when the server answers
 * anything but 200 (a redirect included). A connection failure throws. The session id the app holds is sent as the
 * cookie JSESSIONID when it is not empty.
 * <p>
 * Callers put raw text into the query (the cart sends JSON there), so characters that may not
 * stand in a URL are percent-encoded as UTF-8 before the request; "%" signs that already start
 * an escape are kept.
 */
public class HttpUtils {

	/**
	 * Both timeouts are in milliseconds: 15 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * GET.
	 */
	public static String getHttpContent(String url) throws Exception {
		return request(url, "GET", null, Constants.jsessionid);
	}

	/**
	 * The given method (the app passes "POST") with the parameters in the query and no body.
	 */
	public static String getHttpContent(String url, String method) throws Exception {
		return request(url, method, null, Constants.jsessionid);
	}

	/**
	 * The given method with the map sent as form fields (application/x-www-form-urlencoded).
	 */
	public static String getHttpContent(String url, String method, Map<String, String> params) throws Exception {
		return request(url, method, params, Constants.jsessionid);
	}

	/**
	 * Like the three-argument form, with the session id saved in the activity's preferences.
	 */
	public static String getHttpContent(String url, String method, Map<String, String> params, Activity activity) throws Exception {
		return request(url, method, params, Constants.getJsessionid(activity));
	}

	private static String request(String url, String method, Map<String, String> params, String sessionId) throws Exception {
		// Escaping happens before new URL, so JSON placed raw in the query reaches the server as a
		// valid URL.
		HttpURLConnection conn = (HttpURLConnection) new URL(escapeUrl(url)).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Caching is off so that each call really asks the server and never receives a stored
			// reply.
			conn.setUseCaches(false);
			// A redirect is not the reply asked for; it ends as "" like any other non-200 answer.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(method);
			// Both null and "" mean no session, and then no cookie is sent at all.
			if (sessionId != null && !sessionId.equals("")) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
			}
			// Any method other than GET always writes a body. With no parameters it is empty and
			// has length 0, which is how the two-argument POST form sends its parameters in the
			// query only.
			if (!"GET".equals(method)) {
				byte[] body = formBody(params).getBytes("UTF-8");
				conn.setDoOutput(true);
				// The form Content-Type is declared only when there are parameters; an empty body
				// goes out without it.
				if (params != null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				// A fixed length sets Content-Length and streams the body instead of buffering it.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			// A non-200 status returns before the body is read, so error pages never reach
			// callers.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Disconnecting in finally releases the connection on every path, including
			// exceptions.
			conn.disconnect();
		}
	}

	/**
	 * "a=1&b=2" with names and values URL-encoded; a null value is sent empty.
	 */
	private static String formBody(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: {"a":"x y","b":null} becomes "a=x+y&b=". Pairs follow the map's own
				// iteration order.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Percent-encodes, after the host, every character that may not stand in a URL as it is, for
	 * example "http://h/p?s=[{"a":"b c"}]" becomes "http://h/p?s=%5B%7B%22a%22:%22b%20c%22%7D%5D".
	 */
	private static String escapeUrl(String url) throws Exception {
		int scheme = url.indexOf("://");
		int start = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
		if (start < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, start));
		// Works on UTF-8 bytes, so "é" becomes the two escapes "%C3%A9".
		byte[] bytes = url.substring(start).getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			// A "%" is kept only when two hex digits follow it: "%41" stays, while "%zz" and a
			// trailing "100%" turn the sign into "%25".
			boolean escape = b == '%' ? !(i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2])) : !isUrlChar(b);
			if (escape) {
				// Hex digits are written in upper case, because Character.forDigit returns lower
				// case.
				sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16))).append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private static boolean isUrlChar(int c) {
		// Letters, digits and the URL's own delimiters pass through unchanged. '%' also appears in
		// the list, but it is decided earlier by the hex test.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~!$&'()*+,;=:@/?#%".indexOf(c) >= 0;
	}

	private static boolean isHex(byte b) {
		return Character.digit((char) (b & 0xff), 16) >= 0;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
