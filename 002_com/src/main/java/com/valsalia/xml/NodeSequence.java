/*
 * Keeps an ordered list of content models joined with concat and tests a node against all of them.
 * acceptsElement and acceptsAttribute succeed only when every item matches, and the two select
 * methods box those results as Boolean.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

public class NodeSequence
		implements ContentModel {
	private ObjectList items = new ObjectList();

	protected int size() {
		return items.getCount();
	}

	protected Object get(int index) {
		return items.get(index);
	}

	protected Object[] toArray() {
		Object[] res = new Object[items.getCount()];
		items.copyInto(res);
		return res;
	}

	public NodeSequence(Object contentModel) {
		items.add(contentModel);
	}

	protected void add(Object contentModel) {
		items.add(contentModel);
	}

	/**
	 * Appends to cm1 itself when it is already a NodeSequence, so the caller's sequence changes;
	 * otherwise it wraps cm1 first. Example: concat(a, b) gives a,b, and concat of that result
	 * with c gives a,b,c in the same object.
	 */
	public static NodeSequence concat(Object cm1, Object cm2) {
		NodeSequence rs;
		if (cm1 instanceof NodeSequence) {
			rs = (NodeSequence) cm1;
		}
		else {
			rs = new NodeSequence(cm1);
		}
		rs.add(cm2);
		return rs;
	}

	/**
	 * Joins the items' strings with commas and no spaces.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (items != null) {
			for (int i = 0; i < items.getCount(); i++) {
				if (i > 0) {
					buf.append(',');
				}
				buf.append(items.get(i).toString());
			}
		}
		return buf.toString();
	}

	public boolean acceptsElement(Attribute attri, boolean dtdChecking) {
		for (int i = 0; i < items.getCount(); i++) {
			if (!XmlNodeHelper.matchesAttribute(attri, items.get(i), dtdChecking)) {
				return false;
			}
		}
		return true;
	}

	public boolean acceptsAttribute(Element ele, boolean dtdChecking) {
		for (int i = 0; i < items.getCount(); i++) {
			if (!XmlNodeHelper.matchesNode(ele, items.get(i), dtdChecking)) {
				return false;
			}
		}
		return true;
	}

	public Object selectAttribute(Element ele, boolean dtdChecking) {
		return acceptsAttribute(ele, dtdChecking) ? Boolean.TRUE : Boolean.FALSE;
	}

	public Object selectElement(Attribute attri, boolean dtdChecking) {
		return acceptsElement(attri, dtdChecking) ? Boolean.TRUE : Boolean.FALSE;
	}


}
