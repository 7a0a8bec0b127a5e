/*
 * Holds the pieces gathered for one parsed query text: lists of tokens, aliases, keywords,
 * functions, operators, identifiers and literals, several text fields and a flags word.
 */
package com.valsalia.sql.access;

import com.valsalia.global.ObjectArrayList;

class QueryParseState {
	String cachedString; //string representation
	int flags;
	ObjectArrayList tokens = new ObjectArrayList();
	StringBuffer buffer = new StringBuffer(250);
	String text;
	ObjectArrayList aliases = new ObjectArrayList();
	ObjectArrayList keywords = new ObjectArrayList();
	ObjectArrayList functions = new ObjectArrayList();
	ObjectArrayList operators = new ObjectArrayList();
	String sourceText;
	com.valsalia.global.ObjectArrayList identifiers = new com.valsalia.global.ObjectArrayList();
	String prefixText;
	com.valsalia.global.ObjectArrayList literals = new com.valsalia.global.ObjectArrayList();
	String quoted;
	String leadingText;
	String suffix;

	@Override
	public String toString(){
		// The default Object string is computed once and then reused.
		if (this.cachedString==null) this.cachedString = super.toString();
		return this.cachedString;
	}

	boolean isSystem() {
		return (flags & 8) != 0;
	}

	boolean isRequired() {
		// True when either of the bits 2 and 4 is set.
		return (this.flags & 6) != 0;
	}

	/**
	 * Searches keywords and then aliases, ignoring case; the index is the position within
	 * whichever list matched first, and -1 means neither did.
	 */
	protected int findIndex(String name) {
		for (int i = 0; i < this.keywords.size(); i++) {
			if (name.equalsIgnoreCase((String) this.keywords.getElement(i)))
				return i;
		}
		for (int i = 0; i < this.aliases.size(); i++) {
			if (name.equalsIgnoreCase((String) this.aliases.getElement(i)))
				return i;
		}
		return -1;
	}

}
