package com.valsalia.concurrent;

/**
 * Options of the session a database operation runs for, as the Access engine's table copy and
 * definition writer read them: the charset of names and text. Written from those callers.
 */
public class SessionOptions {
	public String charset;
}
