package com.valsalia.xml.parse;

import com.dorlafen.io.CharArrayStream;
import com.valsalia.sql.XmlReaderPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/** A document read from a stream of UTF-8 text, kept in memory once read. */
public class StreamSource extends ResultSource {
	private InputStream in;
	private char[] text;

	/** @param opened whether the stream is read at once */
	public StreamSource(InputStream in, boolean opened) throws SQLException {
		this.in = in;
		if (opened)
			open(true, null);
	}

	@Override
	public void open(boolean forRead, XmlReaderPool pool) throws SQLException {
		if (opened)
			return;
		if (text != null) {
			buffer = new CharArrayStream(text, 0, text.length);
			opened = true;
			return;
		}
		StringBuilder sb = new StringBuilder();
		char[] chars = new char[4096];
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			for (int n; (n = r.read(chars)) > 0;)
				sb.append(chars, 0, n);
		} catch (IOException e) {
			throw com.dorlafen.global.SqlErrors.create(e.getMessage(), 270336);
		}
		text = sb.toString().toCharArray();
		buffer = new CharArrayStream(text, 0, text.length);
		opened = true;
	}

	@Override
	public void close() {
		opened = false;
		buffer = null;
	}
}
