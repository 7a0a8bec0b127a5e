/*
 * Provides an Element whose content another thread may still be filling while readers already use
 * it. The constructor marks the component pending with pendingCount -1 and records startMark from
 * the holder. update then turns the holder's progress into pendingCount, and pending ends once
 * that value is no longer negative. The lookup methods first check isPending. When it is false
 * they defer to Element; otherwise they inspect the current value and poll in 1 ms sleeps until a
 * match appears or pending ends.
 */
package com.valsalia.xml;

import com.valsalia.parser.Holder;
import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComponentBase
		extends Element {
	/**
	 * Enclosing component, or null for a root; depth follows these links upward.
	 */
	transient ComponentBase parent;

	/**
	 * Set to holder.left minus one, so an update at the construction position already gives 1 and
	 * ends the pending state.
	 */
	protected transient long startMark;

	//negative while the content is still being read
	protected transient volatile int pendingCount = 0;

	/**
	 * Counts ancestors by walking parent links: a root gives 0 and a child of the root gives 1.
	 */
	protected int depth() {
		ComponentBase current = parent;
		int i = 0;
		while (current != null) {
			current = current.parent;
			i++;
		}
		return i;
	}

	protected void update(Holder holder) {
		// Example: built at a holder starting at 101, so startMark is 100. When the holder reaches 150,
		// pendingCount becomes 50 and the component is no longer pending.
		pendingCount = (int) (holder.left - startMark);
	}

	protected boolean isPending() {
		return pendingCount < 0;
	}

	/**
	 * Polls every millisecond with no timeout and ignores interrupts, so it returns only after
	 * pending ends.
	 */
	protected void awaitReady() {
		while (isPending()) {
			try {
				Thread.sleep(1);
			}
			catch (InterruptedException ex) {
			}
		}
	}

	protected ComponentBase(ComponentBase parent, XmlName xmlName, Holder holder) {
		super(xmlName);
		this.parent = parent;
		startMark = holder.left - 1;
		pendingCount = -1;
	}

	public Object getContent() {
		awaitReady();
		return getValue();
	}

	public boolean equals(Object obj) {
		awaitReady();
		return super.equals(obj);
	}

	private synchronized void writeState(ObjectOutputStream out)
			throws IOException {
	}

	private synchronized void readState(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		// Makes isPending false, so lookups on a restored component go straight to Element.
		pendingCount = 0;
	}

	/**
	 * While pending, a value or attributes already present mean not empty even though more may
	 * follow; otherwise Element decides.
	 */
	public boolean isEmpty() {
		if (isPending() && (getValue() != null || super.getAttributes() != null)) {
			return false;
		}
		return super.isEmpty();
	}

	/**
	 * names[index] is the step this component matched, and the search continues with names[index +
	 * 1] among its children. A single Element value is checked once. A list is rescanned while
	 * pending, with i kept across polls so earlier entries are not checked again.
	 */
	public Element findElementPath(Object[] names, boolean dtdChecking, int index) {
		if (!isPending()) {
			return super.findElementPath(names, dtdChecking, index);
		}
		// Example: names of length 3 and index 2 means every step has matched, so this component
		// is the result.
		if (names.length - 1 == index) {
			return this;
		}
		Object value = getValue();
		if (value instanceof Element) {
			Element ele = (Element) value;
			if (XmlNodeHelper.matchesNode(ele, names[index + 1], dtdChecking)) {
				return ele.findElementPath(names, dtdChecking, index + 1);
			}
		}
		else if (value instanceof AbstractObjectList) {
			AbstractObjectList vlist = (AbstractObjectList) value;
			int i = 0;
			while (isPending()) {
				while (i < vlist.getCount()) {
					Object ele = vlist.get(i);
					if (ele instanceof Element) {
						Element xele = (Element) ele;
						if (XmlNodeHelper.matchesNode(xele, names[index + 1], dtdChecking)) {
							return xele.findElementPath(names, dtdChecking, index + 1);
						}
					}
					i++;
				}
				if (isPending()) {
					try {
						Thread.sleep(1);
					}
					catch (InterruptedException ex) {
					}
				}
			}
			// This final pass catches entries added between the last scan and the end of pending;
			// null means no child matched the next step.
			while (i < vlist.getCount()) {
				Object ele = vlist.get(i);
				if (ele instanceof Element) {
					Element xele = (Element) ele;
					if (XmlNodeHelper.matchesNode(xele, names[index + 1], dtdChecking)) {
						return xele.findElementPath(names, dtdChecking, index + 1);
					}
				}
				i++;
			}
			return null;
		}
		return super.findElementPath(names, dtdChecking, index);
	}

	/**
	 * Returns the first child with a matching name, checking a single Element value once and
	 * otherwise polling the growing list like findElementPath; a non-matching single value or a
	 * value of another type defers to Element.
	 */
	protected Element findChild(String name, boolean dtdChecking) {
		if (!isPending()) {
			return super.findChild(name, dtdChecking);
		}
		Object value = getValue();
		if (value instanceof Element) {
			Element ele = (Element) value;
			if (XmlNodeHelper.equalsOptionalCase(ele.getName(), name, dtdChecking)) {
				return ele;
			}
		}
		else if (value instanceof AbstractObjectList) {
			AbstractObjectList vlist = (AbstractObjectList) value;
			int i = 0;
			while (isPending()) {
				while (i < vlist.getCount()) {
					Object ele = vlist.get(i);
					if (ele instanceof Element) {
						Element xele = (Element) ele;
						if (XmlNodeHelper.equalsOptionalCase(xele.getName(), name, dtdChecking)) {
							return xele;
						}
					}
					i++;
				}
				if (isPending()) {
					try {
						Thread.sleep(1);
					}
					catch (InterruptedException ex) {
					}
				}
			}
			while (i < vlist.getCount()) {
				Object ele = vlist.get(i);
				if (ele instanceof Element) {
					Element xele = (Element) ele;
					if (XmlNodeHelper.equalsOptionalCase(xele.getName(), name, dtdChecking)) {
						return xele;
					}
				}
				i++;
			}
			return null;
		}
		return super.findChild(name, dtdChecking);
	}

	/**
	 * Works like findChild, but list order matters: the first element named prohibit ends the
	 * search with null. Example: children b, p, a searched with name a and prohibit p return null.
	 */
	protected Element findChildUntil(String name, String prohibit, boolean dtdChecking) {
		if (!isPending()) {
			return super.findChildUntil(name, prohibit, dtdChecking);
		}
		Object value = getValue();
		if (value instanceof Element) {
			Element ele = (Element) value;
			if (XmlNodeHelper.equalsOptionalCase(ele.getName(), name, dtdChecking)) {
				return ele;
			}
			if (XmlNodeHelper.equalsOptionalCase(ele.getName(), prohibit, dtdChecking)) {
				return null;
			}
		}
		else if (value instanceof AbstractObjectList) {
			AbstractObjectList vlist = (AbstractObjectList) value;
			int i = 0;
			while (isPending()) {
				while (i < vlist.getCount()) {
					Object ele = vlist.get(i);
					if (ele instanceof Element) {
						Element xele = (Element) ele;
						if (XmlNodeHelper.equalsOptionalCase(xele.getName(), name, dtdChecking)) {
							return xele;
						}
						if (XmlNodeHelper.equalsOptionalCase(xele.getName(), prohibit, dtdChecking)) {
							return null;
						}
					}
					i++;
				}
				if (isPending()) {
					try {
						Thread.sleep(1);
					}
					catch (InterruptedException ex) {
					}
				}
			}
			while (i < vlist.getCount()) {
				Object ele = vlist.get(i);
				if (ele instanceof Element) {
					Element xele = (Element) ele;
					if (XmlNodeHelper.equalsOptionalCase(xele.getName(), name, dtdChecking)) {
						return xele;
					}
					if (XmlNodeHelper.equalsOptionalCase(xele.getName(), prohibit, dtdChecking)) {
						return null;
					}
				}
				i++;
			}
			return null;
		}
		return super.findChildUntil(name, prohibit, dtdChecking);
	}

	/**
	 * Collects every matching child, so unlike the single-result lookups it cannot stop early and
	 * waits until pending ends; a value that is not a list defers to Element.
	 */
	protected ObjectList findChildren(String name, boolean dtdChecking) {
		if (!isPending()) {
			return super.findChildren(name, dtdChecking);
		}
		Object value = getValue();
		if (value instanceof AbstractObjectList) {
			ObjectList rs = new ObjectList();
			AbstractObjectList vlist = (AbstractObjectList) value;
			int i = 0;
			while (isPending()) {
				while (i < vlist.getCount()) {
					Object ele = vlist.get(i);
					if (ele instanceof Element) {
						Element xele = (Element) ele;
						if (XmlNodeHelper.equalsOptionalCase(xele.getName(), name, dtdChecking)) {
							rs.add(xele);
						}
					}
					i++;
				}
				if (isPending()) {
					try {
						Thread.sleep(1);
					}
					catch (InterruptedException ex) {
					}
				}
			}
			while (i < vlist.getCount()) {
				Object ele = vlist.get(i);
				if (ele instanceof Element) {
					Element xele = (Element) ele;
					if (XmlNodeHelper.equalsOptionalCase(xele.getName(), name, dtdChecking)) {
						rs.add(xele);
					}
				}
				i++;
			}
			return rs;
		}
		return super.findChildren(name, dtdChecking);
	}

	/**
	 * A missing or single value may still grow into a list, so it polls while the value is not a
	 * list and either nothing is there or index is above 0. A list is then polled until it has
	 * more than index entries or pending ends. Every other outcome is left to Element.
	 */
	public Object getChild(int index) {
		Object value = getValue();
		while (!(value instanceof AbstractObjectList) &&
			   isPending() && (value == null || index > 0)) {
			try {
				Thread.sleep(1);
			}
			catch (InterruptedException ex) {
			}
			value = getValue();
		}
		if (value instanceof AbstractObjectList) {
			AbstractObjectList vlist = (AbstractObjectList) value;
			if (vlist.getCount() > index) {
				return vlist.get(index);
			}
			while (isPending()) {
				if (vlist.getCount() > index) {
					return vlist.get(index);
				}
				if (isPending()) {
					try {
						Thread.sleep(1);
					}
					catch (InterruptedException ex) {
					}
				}
			}
		}
		else if (index < 1 && value != null) {
			// A single non-list value counts as child 0.
			return value;
		}
		return super.getChild(index);
	}
}
