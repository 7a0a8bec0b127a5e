/*
 * Keeps an element node whose value and children can be dropped to free memory and parsed again
 * from its source region on demand. detach clears value and children and sets loaded, unless the
 * node is in use or pinned. getContent, getChildren and load then borrow a worker from the pool
 * and call parseInto, which clears loaded on success. Each mutating method first calls
 * ensureLoaded, which re-parses a dropped node and sets detached on it and on its chain of
 * LazyNode ancestors, so edited content is not dropped afterwards. Flag changes and re-parses
 * happen while holding the node's own lock.
 */
package com.valsalia.xml.parse;

import com.dorlafen.concurrent.LazyLoadable;
import com.dorlafen.concurrent.TrackedNode;
import com.dorlafen.global.DataHandle;
import com.dorlafen.global.ParseContext;
import com.dorlafen.parser.ParseItem;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.ParserProvider;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.xpath.XPathOptions;

import java.sql.SQLException;

public class LazyNode extends ParseNode implements LazyLoadable {
	transient ParserProvider pool;
	transient boolean cacheable;
	transient ParseContext source;
	transient DataHandle handle;
	/**
	 * Once set, detach always returns false, so the node keeps its content for good.
	 */
	private transient boolean detached = false;
	private int index;
	/**
	 * True while value and children are dropped and must be parsed again; detach sets it and a
	 * successful runLoad clears it.
	 */
	transient boolean loaded;
	/**
	 * Set during runLoad so that isInUse reports true and detach will not drop a node while it is
	 * being parsed.
	 */
	private boolean loading = false;

	public DataHandle getHandle() {
		return handle;
	}

	public LazyNode(ParseNode parent, QualifiedName qname, ParseItem handler, 
		ParserProvider pool, boolean cacheable, ParseContext source) {
		super(parent, qname, handler);
		this.pool = pool;
		this.cacheable = cacheable;
		this.source = source;
		// The handle comes from the parse item and is what equals compares by identity.
		this.handle = (DataHandle) handler.handle;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean detach() {
		if (detached || loaded)
			return false;
		// A node for which isInUse holds is kept, and detach reports false.
		if (handle != null && !isInUse()) {
			drain();
			synchronized (this) {
				// Checked again under the lock, because another thread may drop or modify the node
				// between the first check and here.
				if (detached || loaded)
					return false;
				else
					loaded = true;
				super.setValue(null);
				super.setChildren(null);
			}
		} else
			return false;
		return true;
	}
	
	/**
	 * While the node is dropped, change notifications are not passed on.
	 */
	public void notifyListener(TrackedNode notifier) {
		if(!loaded)
			super.notifyListener(notifier);
	}

	public boolean isInUse() {
		return loading || super.isActive();
	}

	/**
	 * Parses the node content again if it has been dropped.
	 */
	public Object load() {
		if (detached || !loaded)
			return this;
		drain();
		synchronized (this) {
			if (!loaded)
				return this;
			runLoad();	
		}
		return this;
	}
	
	private void runLoad() {
		XmlParseWorker worker = pool.borrowParser(cacheable);
		try {
			loading = true;
			worker.parseInto(this);
			// Cleared only when the parse succeeded, so a failed one is tried again on the next
			// access.
			loaded = false;
		} catch (SQLException exc) {
			// A parse failure reaches callers as an unchecked exception and leaves loaded set.
			throw new IllegalStateException(exc);
		} finally {
			// The worker's state is reset and it goes back to the pool even when the parse fails.
			worker.release();
			pool.returnParser(cacheable, worker);
			loading = false;
		}
	}

	private void ensureLoaded() {
		if (detached)
			return;
		boolean done = false;
		synchronized (this) {
			if (detached)
				return;
			
			if (loaded)
				load();

			else
				drain();
			detached = true;
			done = true;
		}
		// Pinning walks up through LazyNode parents and stops at the root or at the first parent
		// that is not a LazyNode.
		if (done) {
			ParseNode p = parent;
			while (p != null && p instanceof LazyNode) {
				((LazyNode) p).detached = true;
				p = p.parent;
			}
		}
	}

	public Object getContent() {
		Object q = super.getContent();
		// Present content is returned without taking the lock; otherwise a dropped node is parsed
		// again under the lock before reading.
		if (q != null)
			return q;
		synchronized (this) {
			if (loaded) {
				runLoad();
			}
			return super.getContent();
		}
	}

	public Object getChildren() {
		Object q = super.getChildren();
		if (q != null)
			return q;
		synchronized (this) {
			if (loaded) {
				runLoad();
			}
			return super.getChildren();
		}
	}
	
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Nodes with a known start offset are equal when they share the start and the same handle
		// object; a negative start falls back to the inherited equality.
		if (getStart() < 0 || !(obj instanceof LazyNode))
			return super.equals(obj);
		return getStart() == ((LazyNode) obj).getStart() && handle == ((LazyNode) obj).handle;
	}	
	
	public void setValue(Object userObject) {
		// Each mutator pins the node through ensureLoaded first, so the change is made on parsed
		// content and is not lost to a later detach.
		ensureLoaded();
		super.setValue(userObject);
	}
	
	public int removeChild(Object child) {
		ensureLoaded();
		return super.removeChild(child);
	}
	
	public void appendValue(Object aChild) {
		ensureLoaded();
		super.appendValue(aChild);
	}

	public void updateAttribute(String prefix, String uri, int opcode, XPathOptions ctx) {
		ensureLoaded();
		super.updateAttribute(prefix, uri, opcode, ctx);
	}
	
	public void setAttributeAt(String name, String value, int opcode, XPathOptions ctx) {
		ensureLoaded();
		super.setAttributeAt(name, value, opcode, ctx);
	}

	public Object removeAttribute(String name, int opcode, XPathOptions ctx) {
		ensureLoaded();
		return super.removeAttribute(name, opcode, ctx);
	}

	public void addChild(Object node) {
		ensureLoaded();
		super.addChild(node);
	}

}
