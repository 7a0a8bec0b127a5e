package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

/**
 * XML text held in a string: a document given as text, or the replacement text of an internal
 * entity.
 */
class StringSource extends InputSource {
	private final String text;

	/** Whether the text is an entity's replacement text rather than a document. */
	final boolean entity;

	StringSource(String text, boolean entity) {
		this.text = text;
		this.entity = entity;
	}

	public String getText() {
		return text;
	}

	@Override
	public void open() throws XQueryException {
		if (opened) {
			throw new XQueryException(2, "2", null);
		}
		char[] chars = text == null ? new char[0] : text.toCharArray();
		reader = new CharArrayParser(chars).createReader(0, chars.length);
		opened = true;
	}

	@Override
	public void close() throws XQueryException {
		opened = false;
		reader = null;
	}
}
