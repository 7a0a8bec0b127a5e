/*
 * An element that a parser fills in while other threads already query it. progress stays negative
 * until loading ends, and until then the lookup overrides poll every millisecond. Each lookup
 * reads getText(), which may be a single XmlElement or an ObjectListBase of children. Over a list,
 * a lookup keeps its index across polls so each child is tested once, and after loading ends it
 * makes one final pass over children added in the meantime. Once loading is over, the superclass
 * methods answer directly.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.parsing.ParseSymbol;
import com.valsalia.xml.ExpandedName;
import com.valsalia.xml.XmlUtil;
import com.valsalia.xml.XmlElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * a node whose content may still be loading while it is read.<br>
 * the value of this type of node can be simple text, or <code>XmlElement</code>,
 * or a mixture.
 * 
 * @see XmlElement
 */
public class LazyNode extends XmlElement {
	transient LazyNode parent;

	protected transient long startOffset;

	/**
	 * Volatile because the parser thread writes it and waiting threads read it; any negative value
	 * means the node is still loading.
	 */
	protected transient volatile int progress = 0;

	/**
	 * Counts ancestors through parent, so a node without a parent has depth 0.
	 */
	protected int depth() {
		int count = 0;
		LazyNode n = parent;
		while (n != null) {
			n = n.parent;
			count++;
		}
		return count;
	}

	protected void updateProgress(ParseSymbol cursor) {
		// Stores the cursor's distance from startOffset; a non-negative result ends loading.
		progress = (int) (cursor.offset - startOffset);
	}

	protected boolean isLoading() {
		return progress < 0;
	}

	protected void awaitLoaded() {
		// Busy-waits with 1 ms sleeps and swallows interrupts. There is no timeout, so it returns
		// only once progress turns non-negative.
		while (isLoading()) {
			try {
				Thread.sleep(1L);
			} catch (InterruptedException e) {
			}
		}
	}

	protected LazyNode(LazyNode parent, ExpandedName qname, ParseSymbol cursor) {
		super(qname);
		this.parent = parent;
		// progress -1 marks the node as loading from the moment it is created.
		startOffset = cursor.offset - 1;
		progress = -1;
	}

	@Override
	public Object getContentValue() {
		awaitLoaded();
		return getText();
	}

	/**
	 * override <code>equals</code> to wait until this node is fully loaded.<br>
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object another) {
		awaitLoaded();
		return super.equals(another);
	}

	private synchronized void writeState(ObjectOutputStream oos)
			throws IOException {

	}

	private synchronized void readState(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		// Sets progress to 0, which isLoading treats as fully loaded.
		progress = 0;
	}

	/**
	 * while loading, a node that already has content or attributes is not
	 * empty.
	 */
	@Override
	public boolean isEmpty() {
		// While loading, any text or attributes already present mean the node is not empty,
		// without waiting.
		if (isLoading()) {
			Object v = getText();
			if (v == null && super.getAttributes() == null) {
				return super.isEmpty();
			}
			return false;
		}
		return super.isEmpty();
	}

	@Override
	public XmlElement findByPath(ColumnRef column, boolean ignoreCase,
			int firstNode) {
		if (!isLoading()) {
			return super.findByPath(column, ignoreCase, firstNode);
		}
		// When firstNode is the last step index, e.g. 2 of a three-step path, this node itself is
		// the match and nothing waits.
		if ((column.getStepCount() - 1) == firstNode) {
			return this;
		}
		Object value = getText();
		// A single child is tested against the next step; if it does not match, the superclass
		// search runs.
		if (value instanceof XmlElement) {
			XmlElement xe = (XmlElement) value;
			if (XmlUtil.matchesElement(xe, column.getStep(firstNode + 1),
					ignoreCase)) {
				return xe.findByPath(column, ignoreCase, firstNode + 1);
			}
		} else if (value instanceof ObjectListBase) {
			ObjectListBase ol = (ObjectListBase) value;
			int i = 0;
			while (isLoading()) {
				while (i < ol.getSize()) {
					Object o = ol.get(i);
					if (o instanceof XmlElement) {
						XmlElement xe = (XmlElement) o;
						if (XmlUtil.matchesElement(xe,
								column.getStep(firstNode + 1), ignoreCase)) {
							return xe.findByPath(column, ignoreCase,
									firstNode + 1);
						}
					}
					i++;
				}
				if (!isLoading()) {
					break;
				}
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
				}
			}
			// Final pass after loading stopped, so children added since the last scan are still
			// tested. No match gives null without the superclass search.
			while (i < ol.getSize()) {
				Object o = ol.get(i);
				if (o instanceof XmlElement) {
					XmlElement xe = (XmlElement) o;
					if (XmlUtil.matchesElement(xe,
							column.getStep(firstNode + 1), ignoreCase)) {
						return xe.findByPath(column, ignoreCase, firstNode + 1);
					}
				}
				i++;
			}
			return null;
		}
		return super.findByPath(column, ignoreCase, firstNode);
	}

	/**
	 * while loading, scans the children read so far.
	 */
	@Override
	public XmlElement findChildByName(String name, boolean ignoreCase) {
		// Only a list value is polled. A single child that does not match, or any other value,
		// goes to the superclass.
		if (isLoading()) {
			Object v = getText();
			if (v instanceof XmlElement) {
				XmlElement e = (XmlElement) v;
				if (XmlUtil.namesMatch(e.getQualifiedName(),
						name, ignoreCase)) {
					return e;
				}
			} else if (v instanceof ObjectListBase) {
				ObjectListBase ss = (ObjectListBase) v;
				int i = 0;
				while (isLoading()) {
					while (i < ss.getSize()) {
						Object c = ss.get(i);
						if (c instanceof XmlElement) {
							XmlElement e = (XmlElement) c;
							if (XmlUtil.namesMatch(e
									.getQualifiedName(), name,
									ignoreCase)) {
								return e;
							}
						}
						i++;
					}
					if (!isLoading()) {
						break;
					}
					try {
						Thread.sleep(1L);
					} catch (InterruptedException e) {
					}
				}
				while (i < ss.getSize()) {
					Object c = ss.get(i);
					if (c instanceof XmlElement) {
						XmlElement e = (XmlElement) c;
						if (XmlUtil.namesMatch(e.getQualifiedName(),
								name, ignoreCase)) {
							return e;
						}
					}
					i++;
				}
				return null;
			}
		}
		return super.findChildByName(name, ignoreCase);
	}

	@Override
	public XmlElement findChildBetween(String name, String previous,
			boolean ignoreCase) {
		// A child named previous that comes before one named name ends the search with null. For
		// example, children a, p, n with name n and previous p give null at p.
		if (isLoading()) {
			Object v = getText();
			if (v instanceof XmlElement) {
				XmlElement e = (XmlElement) v;
				if (XmlUtil.namesMatch(e.getQualifiedName(),
						name, ignoreCase)) {
					return e;
				}

				if (XmlUtil.namesMatch(e.getQualifiedName(),
						previous, ignoreCase)) {
					return null;
				}
			} else if (v instanceof ObjectListBase) {
				ObjectListBase ss = (ObjectListBase) v;
				int i = 0;
				while (isLoading()) {
					while (i < ss.getSize()) {
						Object c = ss.get(i);
						if (c instanceof XmlElement) {
							XmlElement e = (XmlElement) c;
							if (XmlUtil.namesMatch(e
									.getQualifiedName(), name,
									ignoreCase)) {
								return e;
							}
							if (XmlUtil.namesMatch(e
									.getQualifiedName(), previous,
									ignoreCase)) {
								return null;
							}
						}
						i++;
					}
					if (!isLoading()) {
						break;
					}
					try {
						Thread.sleep(1L);
					} catch (InterruptedException e) {
					}
				}
				while (i < ss.getSize()) {
					Object c = ss.get(i);
					if (c instanceof XmlElement) {
						XmlElement e = (XmlElement) c;
						if (XmlUtil.namesMatch(e
								.getQualifiedName(), name,
								ignoreCase)) {
							return e;
						}

						if (XmlUtil.namesMatch(e
								.getQualifiedName(), previous,
								ignoreCase)) {
							return null;
						}
					}
					i++;
				}
				return null;
			}
		}
		return super.findChildBetween(name, previous, ignoreCase);
	}

	@Override
	public ObjectArrayList findChildrenByName(String prefixedName,
			boolean ignoreCase) {
		if (isLoading()) {
			Object value = getText();
			// Only a list value is scanned here. Matches are gathered while loading continues, so
			// the list is returned only after loading ends.
			if (value instanceof ObjectListBase) {
				ObjectArrayList all = new ObjectArrayList();
				ObjectListBase ss = (ObjectListBase) value;
				int i = 0;
				while (isLoading()) {
					while (i < ss.getSize()) {
						Object c = ss.get(i);
						if (c instanceof XmlElement) {
							XmlElement e = (XmlElement) c;
							if (XmlUtil.namesMatch(e
									.getQualifiedName(), prefixedName,
									ignoreCase)) {
								all.add(e);
							}
						}
						i++;
					}
					if (!isLoading()) {
						break;
					}
					try {
						Thread.sleep(1L);
					} catch (InterruptedException e1) {
					}
				}
				while (i < ss.getSize()) {
					Object c = ss.get(i);
					if (c instanceof XmlElement) {
						XmlElement e = (XmlElement) c;
						if (XmlUtil.namesMatch(e
								.getQualifiedName(), prefixedName,
								ignoreCase)) {
							all.add(e);
						}
					}
					i++;
				}
				return all;
			}
		}
		return super.findChildrenByName(prefixedName, ignoreCase);
	}

	/**
	 * returns the child at index, waiting while this node is still being
	 * loaded.
	 */
	public Object getItem(int index) {
		Object v = getText();
		// Waits until the value becomes a list, loading ends, or index is 0 or below with a value
		// already present.
		while (!(v instanceof ObjectListBase)) {
			if (!isLoading()) {
				break;
			}
			if (v != null && index <= 0) {
				break;
			}
			try {
				Thread.sleep(1L);
			} catch (InterruptedException e) {
			}
			v = getText();
		}
		if (v instanceof ObjectListBase) {
			ObjectListBase l = (ObjectListBase) v;
			// A list too short for index is polled until it grows past index or loading ends;
			// after that, superclass getChild answers.
			if (l.getSize() > index) {
				return l.get(index);
			}
			do {
				if (!isLoading()) {
					break;
				}
				if (l.getSize() > index) {
					return l.get(index);
				}
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
				}
			} while (true);
		} else if (index < 1 && v != null) {
			// A single non-list value stands as child 0, so getItem(0) returns it.
			return v;
		}
		return super.getChild(index);
	}
}
