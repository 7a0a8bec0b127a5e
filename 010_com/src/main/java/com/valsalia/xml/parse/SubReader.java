package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

/**
 * Reads again a part of what another reader reads: the LENGTH bytes from OFFSET of its source,
 * in its encoding.
 */
public class SubReader extends EncodingAwareReader {
	public SubReader(EncodingAwareReader parent, long offset, int length) throws XQueryException {
		super(false, parent.getSource(), parent.getEncoding(), offset, length);
	}

	/** A part of the part PARENT reads, OFFSET counted from its start. */
	public SubReader(SubReader parent, long offset, int length) throws XQueryException {
		super(false, parent.getSource(), parent.getEncoding(), parent.start + offset, length);
	}
}
