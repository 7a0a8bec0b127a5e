package com.valsalia.xml;

import com.dorlafen.parser.LRParser;

/**
 * Lends out XML stream parsers, one set for reading and one for writing, and takes them back, as a
 * lazy node borrows one to parse its text again.
 */
public interface ParserPool {

	/** A pooled parser of the kind asked for, or a new one. */
	LRParser borrowParser(boolean forRead);

	/** Takes the parser back into the pool of its kind. */
	void returnParser(boolean forRead, LRParser parser);
}
