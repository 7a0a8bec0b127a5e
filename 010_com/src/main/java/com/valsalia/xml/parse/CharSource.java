package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

/**
 * Characters read in order by a scanner, which may step back over the last ones read.
 */
public interface CharSource {
	/** Reads up to LEN characters into BUF at OFF; -1 at the end. */
	int read(char[] buf, int off, int len) throws XQueryException;

	/** Steps back COUNT characters, so that they are read again. */
	void rewind(int count);
}
