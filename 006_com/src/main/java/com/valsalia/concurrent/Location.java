package com.valsalia.concurrent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A remote file's URL, as scheme://user:password@host:port/path: its server, the login, and the
 * path after the host, which names the file from the directory the login starts in.
 */
class Location {
	private final String url;
	String host;
	int port;
	String user;
	String password;
	/** The path after the host's '/', as the URL writes it; "" for none. */
	String path = "";

	Location(int protocol, String url) {
		this.url = url;
		port = protocol == 2 ? 22 : protocol == 3 ? 80 : protocol == 4 ? 443 : 21;
		if (url == null)
			return;
		int start = url.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int slash = url.indexOf('/', start);
		if (slash < 0)
			slash = url.length();
		String authority = url.substring(start, slash);
		int at = authority.lastIndexOf('@');
		if (at >= 0) {
			String login = authority.substring(0, at);
			int colon = login.indexOf(':');
			user = decode(colon < 0 ? login : login.substring(0, colon));
			password = colon < 0 ? null : decode(login.substring(colon + 1));
			authority = authority.substring(at + 1);
		}
		int colon = authority.lastIndexOf(':');
		host = colon < 0 ? authority : authority.substring(0, colon);
		if (colon >= 0)
			port = Integer.parseInt(authority.substring(colon + 1));
		if (slash < url.length())
			path = url.substring(slash + 1);
	}

	/** The path as the server takes it, decoded; "." for the login directory. */
	String getRequestPath() {
		return path.length() == 0 ? "." : decode(path);
	}

	/** The request path of another URL on this server, as a rename's target names it. */
	String encodePath(String otherUrl) {
		return new Location(0, otherUrl).getRequestPath();
	}

	/** How many directories a path goes down, as many "CWD .." as lead back. */
	static int countSegments(String path) {
		int count = 0;
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0)
				count++;
		}
		return count;
	}

	static String decode(String text) {
		try {
			return text.indexOf('%') < 0 ? text : URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public String toString() {
		return url;
	}

	/** The URL without the password, for messages. */
	String toDisplayString() {
		if (url == null || password == null)
			return url;
		int start = url.indexOf("://") + 3;
		int slash = url.indexOf('/', start);
		int at = url.lastIndexOf('@', slash < 0 ? url.length() : slash);
		int colon = url.indexOf(':', start);
		return colon >= 0 && colon < at ? url.substring(0, colon) + url.substring(at) : url;
	}
}
