/*
 * Keeps a growable, ordered array of Attribute objects with a live count. Attributes can be looked
 * up by position, by local name, or by qualified name and type together. Index getters return null
 * for a bad position, while index setters and removeAt throw ArrayIndexOutOfBoundsException.
 * addAttribute refuses a second attribute with the same local name, but append and appendAttribute
 * add without that check. The "value" accessors read and write each attribute's prefix field, and
 * the "default" accessors use its value field. Serialization writes the backing array, spare slots
 * included, followed by the count.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AttributeList implements Serializable {

	/**
	 * Only slots 0 to count-1 are in use. Slots past count are always null, because clear,
	 * removeAt and ensureCapacity leave them empty.
	 */
	private transient Attribute[] attributes;

	private transient int count;

	public void addAttribute(Attribute attr) throws XmlException {
		// The duplicate check compares local names only, so two attributes with the same local
		// name but different URIs are still rejected.
		int i = this.indexOfLocalName(attr.getLocalName());
		if (i >= 0) {
			throw new XmlException(
					2,
					"1",
					new StringBuffer().append("duplicate attribute '").append(
							attr.getLocalName()).append("'").toString());
		}
		this.append(attr);
	}

	public Attribute getAttribute(int index) {
		// Any failure, such as a null array or an index outside the array, is caught and turns
		// into null. Slots from count up to the array length are null, so those indexes return
		// null too.
		try {
			return this.attributes[index];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Two nulls are equal, and a null is never equal to a non-null string.
	 */
	private static boolean equalsNullable(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	public int getCount() {
		return this.count;
	}

	public String getQNameAt(int index) {
		try {
			return this.attributes[index].getQualifiedName();
		} catch (Exception e) {
			return null;
		}
	}

	public String getTypeAt(int index) {
		try {
			return this.attributes[index].getType();
		} catch (Exception e) {
			return null;
		}
	}

	public String getLocalNameAt(int index) {
		try {
			return this.attributes[index].getLocalName();
		} catch (Exception e) {
			return null;
		}
	}

	public String getValueAt(int index) {
		try {
			// Reads the prefix field, which setValueAt and getValueByQName also use.
			return this.attributes[index].prefix;
		} catch (Exception e) {
			return null;
		}
	}

	public String getDefaultAt(int index) {
		try {
			// Reads the value field, which setDefaultAt writes.
			return this.attributes[index].value;
		} catch (Exception e) {
			return null;
		}
	}

	public int indexOfQName(String qName, String type) {
		// A linear scan that returns the first match. Both the qualified name and the type must
		// match, null included, and -1 means no match.
		for (int n = 0; n < this.count; n++) {
			if (equalsNullable(this.attributes[n].getQualifiedName(), qName)
					&& equalsNullable(this.attributes[n].getType(), type)) {
				return n;
			}
		}
		return -1;
	}

	public int indexOfLocalName(String localName) {
		for (int n = 0; n < this.count; n++) {
			if (equalsNullable(this.attributes[n].getLocalName(), localName)) {
				return n;
			}
		}
		return -1;
	}

	public String getValueByQName(String qName, String type) {
		for (int n = 0; n < this.count; n++) {
			if (equalsNullable(this.attributes[n].getQualifiedName(), qName)
					&& equalsNullable(this.attributes[n].getType(), type)) {
				// Returns the prefix field of the first attribute that matches, or null when none
				// does.
				return this.attributes[n].prefix;
			}
		}
		return null;
	}

	public String getValueByLocalName(String localName) {
		for (int n = 0; n < this.count; n++) {
			if (equalsNullable(this.attributes[n].getLocalName(), localName)) {
				return this.attributes[n].prefix;
			}
		}
		return null;
	}

	public String getDefaultByQName(String qName, String type) {
		for (int n = 0; n < this.count; n++) {
			if (equalsNullable(this.attributes[n].getQualifiedName(), qName)
					&& equalsNullable(this.attributes[n].getType(), type)) {
				// Returns the value field of the first match, which keeps the lookup in step with
				// getDefaultAt.
				return this.attributes[n].value;
			}
		}
		return null;
	}

	public String getDefaultByLocalName(String localName) {
		for (int n = 0; n < this.count; n++) {
			if (equalsNullable(this.attributes[n].getLocalName(), localName)) {
				return this.attributes[n].value;
			}
		}
		return null;
	}

	public AttributeList() {
		this.count = 0;
		this.attributes = null;
	}

	public AttributeList(AttributeList atts) {
		this.copyFrom(atts);
	}

	public void clear() {
		// Clears the used slots so the attributes can be collected, but keeps the array and its
		// capacity.
		if (this.attributes != null) {
			for (int n = 0; n < this.count; n++) {
				this.attributes[n] = null;
			}
		}
		this.count = 0;
	}

	public void copyFrom(AttributeList atts) {
		this.clear();
		// The new array has exactly the source's count of slots. When the source is empty, the
		// cleared old array is kept, or null after the copy constructor. Each attribute is copied
		// through the Attribute copy constructor.
		this.count = atts.getCount();
		if (this.count > 0) {
			this.attributes = new Attribute[this.count];
			for (int n = 0; n < this.count; n++) {
				this.attributes[n] = new Attribute(atts.getAttribute(n));
			}
		}
	}

	public void appendAttribute(String prefix, String localName,
			String uri, String type, String value) {
		this.append(new Attribute(uri, prefix, localName, type, value));

	}

	public void append(Attribute attr) {
		// Grows the array first, when needed, so the slot at count exists. This is the only path
		// that adds an element, and it does no duplicate check.
		this.ensureCapacity(this.count + 1);
		this.attributes[this.count] = attr;
		this.count++;
	}

	public void setAttribute(int index, String prefix, String localName,
			String uri, String type, String value) {
		if (index >= 0 && index < this.count) {
			this.attributes[index] = new Attribute(uri, prefix, localName, type,
					value);
		} else {
			this.throwIllegalIndex(index);
		}
	}

	public void removeAt(int i) {
		if (i < 0 || i >= this.count) {
			this.throwIllegalIndex(i);
		} else {
			// Shifts the later elements left by one. For example, with count 4 and i 1, elements 2
			// and 3 move to slots 1 and 2, slot 3 is nulled, and count becomes 3.
			if (i < this.count - 1) {
				System.arraycopy(this.attributes, i + 1, this.attributes, i,
						this.count - i - 1);
			}
			this.attributes[this.count - 1] = null;
			this.count--;
		}
	}

	public void setType(int index, String type) {
		if (index >= 0 && index < this.count) {
			this.attributes[index].setType(type);
		} else {
			this.throwIllegalIndex(index);
		}
	}

	public void setLocalName(int index, String localName) {
		if (index >= 0 && index < this.count) {
			// A local-name change goes through the attribute's setContent method.
			this.attributes[index].setContent(localName);
		} else {
			this.throwIllegalIndex(index);
		}
	}

	public void setDefault(int index, String defaultString) {
		if (index >= 0 && index < this.count) {
			this.attributes[index].setDefault(defaultString);
		} else {
			this.throwIllegalIndex(index);
		}
	}

	public void setValueAt(int i, String value) {
		if (i < 0 || i >= this.count) {
			this.throwIllegalIndex(i);
		} else {
			this.attributes[i].prefix = value;
		}
	}

	public void setDefaultAt(int i, String def) {
		if (i < 0 || i >= this.count) {
			this.throwIllegalIndex(i);
		} else {
			this.attributes[i].value = def;
		}
	}

	private void ensureCapacity(int n) {
		// An empty array starts at 10 slots, and a full one doubles until it reaches n. For
		// example, length 10 with n = 11 grows to 20, and length 10 with n = 25 grows to 40. Only
		// the first count elements are copied.
		if (n <= 0) {
			return;
		}
		int max;
		if (this.attributes == null || this.attributes.length == 0) {
			max = 10;
		} else if (this.attributes.length >= n) {
			return;
		} else {
			max = this.attributes.length;
		}

		while (max < n) {
			max *= 2;
		}

		Attribute[] newAttributes = new Attribute[max];
		if (this.count > 0) {
			System.arraycopy(this.attributes, 0, newAttributes, 0,
					this.count);
		}
		this.attributes = newAttributes;
	}

	private void throwIllegalIndex(int index)
			throws ArrayIndexOutOfBoundsException {
		throw new ArrayIndexOutOfBoundsException((new StringBuffer().append(
				"Attempt to modify attribute at illegal index: ")
				.append(index)).toString());
	}

	private synchronized void writeState(ObjectOutputStream oos)
			throws IOException {
		// The whole array goes out, spare null slots included, and its length after reading is the
		// same as before writing.
		oos.writeObject(this.attributes);
		oos.writeInt(this.count);
	}

	private synchronized void readState(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		this.attributes = (Attribute[]) ois.readObject();
		this.count = ois.readInt();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		this.writeState(oos);
	}

	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		this.readState(ois);
	}
}
