package com.valsalia.charset;

/**
 * The collation an index file's keys are compared by: the charset its text keys are held in. Written from the index
 * files (IndexTag, FileTable), which hand it to their page accessors.
 */
public final class CharsetInfo {

	/** The charset's name; null for the platform's. */
	public final String encoding;

	public CharsetInfo(String encoding) {
		this.encoding = encoding;
	}
}
