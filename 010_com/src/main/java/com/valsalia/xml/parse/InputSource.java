package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

/**
 * An entity the XML parser reads: a document, an external entity or a text. It is opened before
 * its characters are read through its reader, and closed after.
 */
public abstract class InputSource {
	protected boolean opened;

	protected InputReader reader;

	public abstract void open() throws XQueryException;

	public abstract void close() throws XQueryException;

	/** Whether the source is open, so that its reader is being read. */
	public boolean isActive() {
		return opened;
	}

	public InputReader getReader() {
		return reader;
	}
}
