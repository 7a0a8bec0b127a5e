package com.valsalia.xml.parse;

import com.dorlafen.parsing.ParseSymbol;
import com.valsalia.xml.ExpandedName;

/**
 * A node deep in a large document whose content isn't kept: where its text lies in the source
 * is, so that the parser reads it again when the content is asked for.
 */
public class LazyCachedNode extends LazyNode {
	/** The reader or text the node was read from. */
	Object source;

	/** Where the node's text starts in the source, and its length. */
	long offset;

	int length;

	transient XmlParser parser;

	protected LazyCachedNode(LazyNode parent, ExpandedName qname, XmlParser parser, ParseSymbol start) {
		super(parent, qname, start);
		this.parser = parser;
		this.source = start.value;
		this.offset = start.offset;
	}

	/** The number of the node's ancestors. */
	public int getDepth() {
		return depth();
	}
}
