/*
 * Tracks an element node's parent link and its region in the parsed input as a start and a length,
 * and forwards change and flush events to the node's tracker when that tracker is a NodeTracker.
 */
package com.valsalia.xml.parse;

import com.dorlafen.concurrent.NodeTracker;
import com.dorlafen.concurrent.TrackedNode;
import com.dorlafen.parser.ParseItem;
import com.valsalia.xml.QualifiedName;


public class ParseNode extends com.valsalia.xml.XmlNode implements TrackedNode {
	
	transient ParseNode parent;
	

	/**
	 * Counts ancestors, so a root has depth 0 and its grandchild has depth 2.
	 */
	public int depth() {
		int n = 0;
		ParseNode q = parent;
		for(;q!=null;q=q.parent,n++);
		return n;
	}

	public Object getParent() {
		return parent;
	}
	
	private transient long start;
	private transient long length;
	private transient boolean empty;

	protected void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public ParseNode(ParseNode parent, QualifiedName qname, ParseItem handler) {
		super(qname);
		this.parent = parent;
		// The start is one before the item's position, so position 11 gives start 10.
		start = handler.position - 1;
		setLength(-1);
	}

	public void notifyListener(TrackedNode notifier) {
		Object q = getTracker();
		if (q instanceof NodeTracker)
			((NodeTracker) q).nodeChanged(notifier, false);
	}
	
	public void releaseAt(int i) {
		Object q = getTracker();
		if (q instanceof NodeTracker)
			if (((NodeTracker) q).shouldFlush(i))
				((NodeTracker) q).flush();
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getRegionLength() {
		return length;
	}

	/** A node is open until the parse gives it its length. */
	public boolean isOpen() {
		return length < 0;
	}

	public void setLength(long length) {
		this.length = length;
		setEmpty(length <= 0);
	}

	/**
	 * Only an open node gets a length, the current position minus start: start 10 and position 25
	 * give 15. A length of 0 or less also marks the node empty.
	 */
	public void finishLength(ParseItem handler) {
		if (length < 0)
			setLength(handler.position - start);
	}
	
}
