// Stand-in for the shop server (not the real one): one request as the handlers see it.
package shop;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<String>> headers;
	private final String pathSessionId;
	final List<String> cookies = new ArrayList<String>();

	/** rawQuery and body are the undecoded texts (either may be null). */
	Req(String rawQuery, String body, String pathSessionId, Map<String, List<String>> headers) {
		this.pathSessionId = pathSessionId;
		this.headers = headers;
		parse(rawQuery);
		parse(body);
	}

	/** The app puts some values into the query raw (JSON with "{}[]:), so this splits by hand. */
	private void parse(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			List<String> list = params.get(name);
			if (list == null) {
				list = new ArrayList<String>();
				params.put(name, list);
			}
			list.add(value);
		}
	}

	/** Decodes once; a value that is not valid URL encoding is kept as sent. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** First value from the query string, then the form body; null when absent. */
	public String param(String name) {
		List<String> list = params.get(name);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public int intParam(String name, int dflt) {
		String v = param(name);
		if (v == null) {
			return dflt;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** From the "Cookie: JSESSIONID=..." header, else a ";jsessionid=" path parameter, else null. */
	public String sessionId() {
		List<String> list = headers == null ? null : headers.get("Cookie");
		if (list != null) {
			for (String header : list) {
				for (String part : header.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0 && part.substring(0, eq).trim().equals("JSESSIONID")) {
						String v = part.substring(eq + 1).trim();
						if (!v.isEmpty()) {
							return v;
						}
					}
				}
			}
		}
		return pathSessionId;
	}

	/** Adds "Set-Cookie: name=value; Path=/" (no Domain) to the reply. */
	public void setCookie(String name, String value) {
		cookies.add(name + "=" + value + "; Path=/");
	}
}
