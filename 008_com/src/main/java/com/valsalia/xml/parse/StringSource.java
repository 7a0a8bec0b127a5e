package com.valsalia.xml.parse;

import com.dorlafen.io.StringCharReader;
import com.valsalia.sql.XmlReaderPool;

/** A document given as text. */
public class StringSource extends ResultSource {
	private final String text;

	/** @param opened whether the text is its buffer at once, as a cached loader's is */
	public StringSource(String text, boolean opened) {
		this.text = text;
		if (opened)
			open(true, null);
	}

	@Override
	public void open(boolean forRead, XmlReaderPool pool) {
		buffer = new StringCharReader(text);
		opened = true;
	}

	@Override
	public void close() {
		opened = false;
		buffer = null;
	}
}
