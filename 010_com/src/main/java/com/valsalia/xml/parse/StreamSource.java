package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

import java.io.InputStream;

/**
 * InputSource from some stream.
 */
class StreamSource extends InputSource {
	InputStream stream;

	boolean autoClose;

	/**
	 * if stream is closed automatically.
	 * 
	 * @return autoClose
	 */
	public boolean isAutoClose() {
		return autoClose;
	}

	StreamSource(InputStream stream, boolean autoClose) {
		this.stream = stream;
		this.autoClose = autoClose;
	}

	/**
	 * close this XML InputSource.
	 * 
	 * @throws XQueryException
	 *             if the reader fails to close
	 */
	@Override
	public void close() throws XQueryException {
		opened = false;
		reader.close();
		this.stream = null;
	}

	/**
	 * open this XML InputSource.
	 * 
	 * @throws XQueryException
	 *             if the source is already open
	 */
	@Override
	public void open() throws XQueryException {
		// A source can be opened only once until it is closed; a second open throws.
		if (opened) {
			throw new XQueryException(2,
					"2", null);
		}
		// The reader reads through a StreamBuffer, so it can seek backwards within the retained
		// bytes. No encoding is given here.
		reader = new EncodingAwareReader(true, new StreamBuffer(stream), null);
		opened = true;
	}
}
