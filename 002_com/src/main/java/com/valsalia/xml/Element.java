/*
 * Models one XML element whose attributes and children are each held in one field that is null, a
 * single item, or an AbstractObjectList. A list is created only when a second item arrives.
 * Readers go through getChild(index), which treats a single value as index 0 and returns null past
 * the end, so every child loop stops at the first null it gets. Attribute lookups and edits search
 * outward from a caller's index, and lookupNamespace falls back to defaults declared in the
 * NamespaceMap. The three transient fields are serialized by hand in one order (attributes,
 * content, namespaces), both to ByteBuilder and to object streams, and each reader must follow
 * that order.
 */
package com.valsalia.xml;

import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.Named;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TextWriter;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.ChunkBuffer;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/** An element. */
public class Element extends XmlElementBase implements XmlWritable, Named {
	/**
	 * Consulted by addAttribute to type new attributes and by lookupNamespace for declared
	 * defaults; while it is null, neither lookup happens.
	 */
	private transient NamespaceMap namespaces = null;

	// Attribute, AbstractObjectList or null
	private transient Object attributes;
	// XmlNode, AbstractObjectList or null
	private transient Object content;

	public Element(String qname) {
		super(new QName(qname));
	}

	/**
	 * Any object is accepted and stored alone, so it becomes child 0 without a list being built.
	 */
	public Element(String qname, Object value) {
		this(qname);
		this.content = value;
	}

	protected Element(XmlName name) {
		super(name);
	}

	/**
	 * The same pos array is handed to each decode call, so the reads must keep writeTo's order:
	 * name, attributes, content, namespaces.
	 */
	protected Element(byte[] buf, int[] pos) throws SQLException {
		super(new QName(buf, pos));
		attributes = ByteBuilder.decodeObject(buf, pos, XmlOptions.getInstance());
		content = ByteBuilder.decodeObject(buf, pos, XmlOptions.getInstance());
		namespaces = (NamespaceMap) ByteBuilder.decodeObject(buf, pos, XmlOptions.getInstance());
	}

	public void writeTo(ByteBuilder bb) throws SQLException {
		// The tag byte goes first; the byte-array constructor starts at the name and does not read
		// it.
		bb.writeByte((byte) 0xa2);
		delegate.writeTo(bb);
		bb.writeObject(getAttributes(), XmlOptions.getInstance());
		bb.writeObject(getContent(), XmlOptions.getInstance());
		bb.writeObject(namespaces, XmlOptions.getInstance());
	}

	protected void setNamespaces(NamespaceMap nsmap) {
		namespaces = nsmap;
		// A non-null map also sets the element's namespace (XmlElementBase.setSystemId) to the default
		// it declares for xmlns. Passing null leaves the previous namespace in place.
		if (namespaces != null) setSystemId(nsmap.getDefaultNamespace());
	}

	protected NamespaceMap getNamespaces() {
		return namespaces;
	}

	public Object getValue() {
		return content;
	}

	/** Gets the content. */
	public Object getContent() {
		return content;
	}

	/**
	 * Gets the attributes. Returns Attribute or AbstractObjectList or null.
	 */
	protected Object getAttributes() {
		return attributes;
	}

	/**
	 * Other methods cast this slot to Attribute or AbstractObjectList, so only null, an Attribute
	 * or a list of Attributes may be passed.
	 */
	protected final void setAttributes(Object attrs) {
		attributes = attrs;
	}

	/**
	 * The old single value is moved into the new list before value is added, which keeps document
	 * order: adding A, then B, then C gives [A, B, C]. parent is used only at that conversion, so
	 * it is not touched while content is empty or already a list.
	 */
	protected void addContent(Object value, ArrayNodeList parent) {
		if (content == null) {
			content = value;
		} else {
			AbstractObjectList content2;
			if (content instanceof AbstractObjectList) content2 = (AbstractObjectList) content;
			else {
				content2 = parent.createNodeList();
				content2.add(content);
				content = content2;
			}
			content2.add(value);
		}
	}

	/**
	 * The duplicate check runs before anything is stored, so a throw leaves the attributes
	 * unchanged. Names are compared by local name only, case-insensitively when ignoreCase is set.
	 */
	protected void addAttribute(Attribute a, boolean ignoreCase) throws XmlException {
		if (attributes == null) {
			attributes = a;
		} else if (attributes instanceof AbstractObjectList) {
			AbstractObjectList al = (AbstractObjectList) attributes;
			for (int i = 0; i < al.getCount(); i++) {
				if (XmlNodeHelper.equalsOptionalCase(((Attribute) al.get(i)).getLocalName(), a.getLocalName(), ignoreCase)) throw new XmlException(XmlException.SEVERITY_ERROR, "1", "Element " + getLocalName() + " has a duplicate attribute " + a.getLocalName());
			}
			al.add(a);
		} else {
			if (XmlNodeHelper.equalsOptionalCase(a.getLocalName(), ((Attribute) attributes).getLocalName(), ignoreCase)) throw new XmlException(XmlException.SEVERITY_ERROR, "1", "Element " + getLocalName() + " has a duplicate attribute " + a.getLocalName());
			// A second attribute turns the single slot into a list that holds the old attribute
			// first.
			AbstractObjectList al = new ObjectList(3);
			al.add(attributes);
			al.add(a);
			attributes = al;
		}
		// With no namespace map, or no entry for the local name, the attribute gets type 3,
		// CDATA.
		if (namespaces == null) {
			a.prefix = NamespaceBinding.typeName(3);
		} else {
			// A declared attribute takes its type name from its binding's local name.
			IndexedValue iv = namespaces.getAttributeByName(a.getLocalName());
			if (iv == null) a.prefix = NamespaceBinding.typeName(3);
			else a.prefix = NamespaceBinding.typeName(((NamespaceBinding) iv.getValue()).getLocalName());
		}
	}

	/**
	 * Returns the value of the matching attribute nearest at or before index, scanning down to 0
	 * and then upward from index+1. For example, with 5 attributes and index 9, index is clamped
	 * to 4 and positions 4 to 0 are scanned; the upward pass then finds nothing. A negative index
	 * skips the downward pass, so it becomes a plain forward scan. With no attribute matching, a
	 * declared default is returned, and null when there is none.
	 */
	protected String lookupNamespace(Object prefix, int index, boolean ignoreCase) {
		String uri;
		Object object = getAttributes();
		if (object != null) {
			if (object instanceof AbstractObjectList) {
				AbstractObjectList arrayList = (AbstractObjectList) object;
				if (index >= arrayList.getCount()) index = arrayList.getCount() - 1;
				for (int i = index; i >= 0; --i) {
					if (XmlNodeHelper.matchesAttribute((Attribute) arrayList.get(i), prefix, ignoreCase)) {
						uri = ((Attribute) arrayList.get(i)).value;
						return uri;
					}
				}
				for (int i = index + 1; i < arrayList.getCount(); ++i) {
					if (!XmlNodeHelper.matchesAttribute((Attribute) arrayList.get(i), prefix, ignoreCase)) continue;
					uri = ((Attribute) arrayList.get(i)).value;
					return uri;
				}
			} else if (XmlNodeHelper.matchesAttribute((Attribute) object, prefix, ignoreCase)) {
				uri = ((Attribute) object).value;
				return uri;
			}
		}
		if (namespaces != null) {
			// An attribute the element's DTD declares gives its default value.
			IndexedValue iv = namespaces.getAttributeByName(XmlNodeHelper.toStringValue(prefix, true));
			if (iv != null) return ((NamespaceBinding) iv.getValue()).getDefaultValue();
			// The exact-name lookup has failed, so with ignoreCase each declaration's element name
			// is compared case-insensitively, and the first hit wins.
			if (ignoreCase) {
				for (int i = 0; i < namespaces.size(); i++) {
					if (XmlNodeHelper.equalsOptionalCase(namespaces.getAttributeAt(i).getElementName(), XmlNodeHelper.toStringValue(prefix, true), ignoreCase)) {
						return namespaces.getAttributeAt(i).getDefaultValue();
					}
				}
			}
		}
		return null;
	}

	/**
	 * A LazyElement is handed its own equals so both sides give the same answer. Two Elements are
	 * equal when super.equals accepts them, their attributes are equal by
	 * TypeConverter.valuesEqual, and their children match pairwise until both sides run out at the
	 * same index. For [a, b] against [a, b, c], index 2 compares null with c.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof LazyElement) return obj.equals(this);
		if (obj instanceof XmlName && super.equals(obj)) {
			Object attrs = getAttributes();
			// An element with no attributes and no children equals any XmlName that super.equals
			// accepts and that is not an Element; another Element must also be empty.
			if (attrs == null && getChild(0) == null && !(obj instanceof Element)) {
				return true;
			}
			if (obj instanceof Element) {
				Element obelem = (Element) obj;
				if (TypeConverter.valuesEqual(attrs, obelem.getAttributes())) {
					int i = 0;
					for (;;) {
						Object value = getChild(i);
						if (!TypeConverter.valuesEqual(value, obelem.getChild(i))) return false;
						if (value == null) return true;
						i++;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Namespaces are ignored, so an element that has only a namespace map still counts as empty.
	 */
	public boolean isEmpty() {
		return getAttributes() == null && getChild(0) == null;
	}

	public void clearContent() {
		content = null;
	}

	/**
	 * The namespace map is kept, and so is the namespace it set through setNamespaces.
	 */
	public void clear() {
		content = null;
		attributes = null;
	}

	/**
	 * Index 0 with exact case: only position 0 is checked backward, then the rest forward. The
	 * first match gets the new value, and if nothing matches a new attribute is appended.
	 */
	public void setAttribute(String name, String value) {
		setNamespace(name, value, 0, false);
	}

	/**
	 * Tags are written with getLocalName(). A childless element becomes a self-closing tag;
	 * otherwise each child is written until getChild returns null, and then the end tag. flushText
	 * then pushes the buffered text through the encoding into cb.
	 */
	public void writeSql(ChunkBuffer cb, TextWriter tw, String encoding) throws SQLException {
		tw.append('<');
		tw.append(getLocalName());
		if (getAttributes() != null) {
			XmlUtil.writeValue(cb, tw, getAttributes(), encoding);
		}
		Object value = getChild(0);
		if (value == null) {
			tw.append("/>");
		} else {
			tw.append('>');
			int i = 0;
			for (;;) {
				XmlUtil.writeValue(cb, tw, value, encoding);
				i++;
				if ((value = getChild(i)) == null) break;
			}
			tw.append("</");
			tw.append(getLocalName());
			tw.append('>');
		}
		XmlUtil.flushText(cb, tw, encoding);
	}

	/**
	 * Must write in the order readState reads; both are synchronized on the element.
	 */
	private synchronized void writeState(ObjectOutputStream oos) throws IOException {
		oos.writeObject(getAttributes());
		oos.writeObject(getContent());
		oos.writeObject(namespaces);
	}

	private synchronized void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		attributes = ois.readObject();
		content = ois.readObject();
		namespaces = (NamespaceMap) ois.readObject();
	}

	/**
	 * The default fields are written first, then the transient ones by hand; readObject mirrors
	 * this order.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		readState(ois);
	}

	/**
	 * For a list, an index at or past its count gives null; a single value answers only index 0.
	 */
	public Object getChild(int index) {
		Object value = getContent();
		if (value instanceof AbstractObjectList) {
			AbstractObjectList col = (AbstractObjectList) value;
			if (col.getCount() > index) {
				return col.get(index);
			} else {
				return null;
			}
		} else {
			return (index == 0) ? value : null;
		}
	}

	public void setContent(Object value) {
		content = value;
	}

	/**
	 * Matching is by identity. If content is node itself, it is cleared. Otherwise the first
	 * identical list entry is removed, and an emptied list is replaced by null so that getChild(0)
	 * and isEmpty see no children. A list left with one entry stays a list.
	 */
	public void removeContent(Object node) {
		if (getContent() == node) {
			content = null;
		} else {
			if (content instanceof AbstractObjectList) {
				AbstractObjectList col = (AbstractObjectList) content;
				for (int i = 0; i < col.getCount(); i++) {
					if (col.get(i) == node) {
						col.removeAt(i);
						break;
					}
				}
				if (col.getCount() == 0) clearContent();
			}
		}
	}

	/**
	 * When there is no first child, including when content is an empty list, contents replaces
	 * content outright. A single value is wrapped first: content X, then appending Y, gives [X,
	 * Y].
	 */
	public void appendContent(Object contents) {
		if (getChild(0) == null) {
			content = contents;
		} else {
			AbstractObjectList col;
			if (content instanceof AbstractObjectList) col = (AbstractObjectList) content;
			else {
				col = new ObjectList(2);
				col.add(content);
				content = col;
			}
			col.add(contents);
		}
	}

	/**
	 * When empty and index is 0, contents is stored alone. Otherwise content becomes a list, and a
	 * null content is not added to it, so an empty element with index 2 gets an empty list.
	 * contents is then passed to the list's set at index.
	 */
	public void insertContent(int index, Object contents) {
		if (getChild(0) == null && index == 0) {
			content = contents;
		} else {
			AbstractObjectList col;
			if (content instanceof AbstractObjectList) col = (AbstractObjectList) content;
			else {
				col = new ObjectList();
				if (content != null) col.add(content);
				content = col;
			}
			col.set(index, contents);
		}
	}

	/**
	 * Returns the child count after the append, which is 1 when contents was stored alone.
	 */
	public int appendChildCount(Element element) {
		appendContent(element);
		if (content instanceof AbstractObjectList) return ((AbstractObjectList) content).getCount();
		else return 1;
	}

	/**
	 * Does nothing if the element has no children or existing is not found by identity. In a list,
	 * node is set at the position after the first identical match.
	 */
	public void insertAfter(Object node, Object existing) {
		if (getChild(0) != null) {
			if (content instanceof AbstractObjectList) {
				AbstractObjectList col = (AbstractObjectList) content;
				for (int i = 0; i < col.getCount(); i++) {
					if (col.get(i) == existing) {
						col.set(i + 1, node);
						break;
					}
				}
			} else {
				if (content == existing) {
					AbstractObjectList ol = new ObjectList(2);
					ol.add(content);
					ol.add(node);
					content = ol;
				}
			}
		}
	}

	/**
	 * An empty element just takes node, and existing is ignored. If existing is not found, i ends
	 * at the count, so node is set at the end.
	 */
	public void insertBefore(Element node, Element existing) {
		if (getChild(0) == null) {
			content = node;
		} else {
			AbstractObjectList col;
			if (this.content instanceof AbstractObjectList) col = (AbstractObjectList) content;
			else {
				col = new ObjectList();
				col.add(this.content);
				this.content = col;
			}
			int i = 0;
			for (; i < col.getCount(); i++) {
				if (col.get(i) == existing) break;
			}
			col.set(i, node);
		}
	}

	/**
	 * Uses the same outward search as lookupNamespace and overwrites the value of the first match.
	 * Otherwise it appends a new Attribute. That attribute gets no type prefix, unlike one added
	 * by addAttribute.
	 */
	protected void setNamespace(Object prefix, String uri, int index, boolean ignoreCase) {
		if (this.attributes != null) {
			if (this.attributes instanceof AbstractObjectList) {
				AbstractObjectList al = (AbstractObjectList) this.attributes;
				if (index >= al.getCount()) index = al.getCount() - 1;
				for (int i = index; i >= 0; --i) {
					Attribute a = (Attribute) al.get(i);
					if (XmlNodeHelper.matchesAttribute(a, prefix, ignoreCase)) {
						a.value = uri;
						return;
					}
				}
				for (int i = index + 1; i < al.getCount(); ++i) {
					Attribute a = (Attribute) al.get(i);
					if (!XmlNodeHelper.matchesAttribute(a, prefix, ignoreCase)) continue;
					a.value = uri;
					return;
				}
			} else if (XmlNodeHelper.matchesAttribute((Attribute) this.attributes, prefix, ignoreCase)) {
				((Attribute) this.attributes).value = uri;
				return;
			}
		}
		// An XmlName prefix is used as the attribute name directly; anything else is turned into a
		// string and parsed into a QName.
		XmlName name;
		if (prefix instanceof XmlName) {
			name = (XmlName) prefix;
		} else {
			name = new QName(XmlNodeHelper.toStringValue(prefix, true));
		}
		Attribute a = new Attribute(name, uri);
		if (this.attributes == null) {
			this.attributes = a;
		} else if (this.attributes instanceof AbstractObjectList) {
			((AbstractObjectList) this.attributes).add(a);
		} else {
			AbstractObjectList al = new ObjectList(2);
			al.add(this.attributes);
			al.add(a);
			this.attributes = al;
		}
	}

	/**
	 * Renames the matching attribute (its local name, XmlElementBase.setContent), found by the same
	 * outward search as setNamespace. It is a no-op when no attribute matches.
	 */
	protected void setNamespacePrefix(Object prefix, String newPrefix, int index, boolean ignoreCase) {
		if (this.attributes != null) {
			if (this.attributes instanceof AbstractObjectList) {
				AbstractObjectList al = (AbstractObjectList) this.attributes;
				if (index >= al.getCount()) index = al.getCount() - 1;
				for (int i = index; i >= 0; --i) {
					Attribute a = (Attribute) al.get(i);
					if (XmlNodeHelper.matchesAttribute(a, prefix, ignoreCase)) {
						a.setContent(newPrefix);
						return;
					}
				}
				for (int i = index + 1; i < al.getCount(); ++i) {
					Attribute a = (Attribute) al.get(i);
					if (!XmlNodeHelper.matchesAttribute(a, prefix, ignoreCase)) continue;
					a.setContent(newPrefix);
					return;
				}
			} else if (XmlNodeHelper.matchesAttribute((Attribute) this.attributes, prefix, ignoreCase)) {
				((Attribute) this.attributes).setContent(newPrefix);
				return;
			}
		}
	}

	/**
	 * Uses the same outward search and returns the removed Attribute, or null. A one-entry list is
	 * dropped to null instead of being shrunk; a longer list keeps its list form even when one
	 * entry remains.
	 */
	protected Object removeAttribute(Object name, int index, boolean ignoreCase) {
		if (attributes != null) {
			if (attributes instanceof AbstractObjectList) {
				AbstractObjectList al = (AbstractObjectList) attributes;
				if (index >= al.getCount()) index = al.getCount() - 1;
				for (int i = index; i >= 0; --i) {
					Attribute a = (Attribute) al.get(i);
					if (XmlNodeHelper.matchesAttribute(a, name, ignoreCase)) {
						if (al.getCount() == 1) attributes = null;
						else al.removeAt(i);
						return a;
					}
				}
				for (int i = index + 1; i < al.getCount(); ++i) {
					Attribute a = (Attribute) al.get(i);
					if (!XmlNodeHelper.matchesAttribute(a, name, ignoreCase)) continue;
					if (al.getCount() == 1) attributes = null;
					else al.removeAt(i);
					return a;
				}
			} else if (XmlNodeHelper.matchesAttribute((Attribute) attributes, name, ignoreCase)) {
				Object result = attributes;
				attributes = null;
				return result;
			}
		}
		return null;
	}

	/**
	 * Replaces this element's attributes with new Attribute objects built from ce's, skipping null
	 * list entries. A null slot on ce clears this one. Content and namespaces are left as they
	 * are.
	 */
	public void copyAttributes(Element ce) {
		if (ce.attributes != null) {
			if (ce.attributes instanceof AbstractObjectList) {
				AbstractObjectList oal = (AbstractObjectList) ce.attributes;
				AbstractObjectList al = new ObjectList(oal.getCount());
				for (int i = 0; i < oal.getCount(); i++) {
					Attribute oa = (Attribute) oal.get(i);
					if (oa == null) continue;
					al.add(new Attribute(oa));
				}
				attributes = al;
			} else {
				attributes = new Attribute((Attribute) ce.attributes);
			}
		} else {
			attributes = null;
		}
	}

	/**
	 * names[index] is taken as already matched by this element. For names [a, b, c] called on a
	 * with index 0, it finds child b (index 1), then child c (index 2), and returns c because 2
	 * equals length-1. Only the first matching child is followed, so a sibling that would complete
	 * the path is not tried.
	 */
	public Element findElementPath(Object[] names, boolean ignoreCase, int index) {
		if (names.length - 1 == index) return this;

		for (int i = 0;; i++) {
			Object obj = getChild(i);
			if (obj == null) break;
			if (obj instanceof Element) {
				Element child = (Element) obj;
				if (XmlNodeHelper.matchesNode(child, names[index + 1], ignoreCase)) {
					return child.findElementPath(names, ignoreCase, index + 1);
				}
			}
		}
		return null;
	}

	/**
	 * Non-Element children such as text are skipped; the first child whose local name matches is
	 * returned.
	 */
	protected Element findChild(String qname, boolean ignoreCase) {
		for (int i = 0;; i++) {
			Object obj = getChild(i);
			if (obj == null) break;
			if (obj instanceof Element) {
				Element child = (Element) obj;
				if (XmlNodeHelper.equalsOptionalCase(child.getLocalName(), qname, ignoreCase)) return child;
			}
		}
		return null;
	}

	/** Stops if find stopName Element */
	protected Element findChildUntil(String qname, String stopName, boolean ignoreCase) {
		// A child matching qname is returned before stopName is checked, so a name equal to both
		// still returns the child. Children after the first stopName child are never examined.
		for (int i = 0;; i++) {
			Object obj = getChild(i);
			if (obj == null) break;
			if (obj instanceof Element) {
				Element child = (Element) obj;
				if (XmlNodeHelper.equalsOptionalCase(child.getLocalName(), qname, ignoreCase)) return child;

				if (XmlNodeHelper.equalsOptionalCase(child.getLocalName(), stopName, ignoreCase)) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the matches in child order, and an empty list rather than null when none match.
	 */
	protected ObjectList findChildren(String qname, boolean ignoreCase) {
		ObjectList result = new ObjectList();
		for (int i = 0;; i++) {
			Object obj = getChild(i);
			if (obj == null) break;
			if (obj instanceof Element) {
				Element child = (Element) obj;
				if (XmlNodeHelper.equalsOptionalCase(child.getLocalName(), qname, ignoreCase)) {
					result.add(child);
				}
			}
		}
		return result;
	}

	/**
	 * Only direct children are visited, each with the same level; this method does not recurse. An
	 * SQLException from visit propagates and ends the walk.
	 */
	protected void traverseChildren(int level, NodeVisitor tv, Object userObj, String qname, boolean ignoreCase) throws SQLException {
		for (int i = 0;; i++) {
			Object obj = getChild(i);
			if (obj == null) break;
			if (obj instanceof Element) {
				Element child = (Element) obj;
				if (XmlNodeHelper.equalsOptionalCase(child.getLocalName(), qname, ignoreCase)) {
					tv.visit(level, child, userObj);
				}
			}
		}
	}
}
