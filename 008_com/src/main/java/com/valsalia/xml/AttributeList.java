/*
 * Keeps an ordered, growable list of attributes as NameTest objects, with lookups by index, by
 * qualified name, or by namespace plus local name. Index accessors catch errors and return null,
 * while mutators reject indexes outside 0..count-1 with ArrayIndexOutOfBoundsException. Storage
 * starts at 10 and doubles. count, not the array length, marks the valid entries. Name lookups are
 * linear scans that return the first match.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AttributeList implements Serializable {

	private static final long SERIAL_VERSION = 1L;

	/**
	 * Only slots 0..count-1 hold attributes; later slots are kept null.
	 */
	private transient NameTest[] attributes;

	private transient int count = 0;


	
	public void addAttributeUnique(NameTest newAttribute) throws XmlException2 {
		
		// Duplicates are found by a linear name scan, so each add costs O(n); addAttribute itself
		// accepts duplicates.
		if(indexOf(newAttribute.getName()) >= 0) {
			
			throw new XmlException2(XmlException2.CODE_GENERIC, "1", "duplicate attribute '" +
				newAttribute.getName() + "'");
		}
		
		addAttribute(newAttribute);
	}
	
	
	/*
	 * Return the attribute at the given index (starting at 0).
	 *
	 * @param index The index of the attribute (zero-based).
	 * @return The attribute, or null if the index is out of range.
	 *
	 */
	public NameTest getAttribute(int index) {
		try {
			// An index at or past count hits a null slot and returns null. A negative index or a
			// still-null array throws inside the try and also gives null.
			return attributes[index];
		} catch (Exception e) {
			return null;
		}
	}
	
	private static boolean equalsNullable(String a, String b) {
		
		if(a == null || b == null) {
			// Two nulls count as equal, so a null query matches an attribute with a null name.
			return a == null && b == null;
		}
		
		return a.equals(b);
	}
	
	/*
	 * Return the number of attributes in the list.
	 *
	 * @return The number of attributes in the list.
	 *
	 */
	public int getLength() {
		return count;
	}
	
	
	/*
	 * Look up an attribute's name by index.
	 *
	 * @param index The attribute index (zero-based).
	 * @return The name, or null if there is no name, or if the
	 * index is out of range.
	 *
	 */
	public String getName(int index) {
		try {
			// An out-of-range index makes getAttribute return null; the NullPointerException from
			// calling getName on it is caught here and gives null.
			return getAttribute(index).getName();
		} catch (Exception e) {
			return null;
		}
	}
	
	
	/*
	 * Look up an attribute's value by index.
	 *
	 * @param index The attribute index (zero-based).
	 * @return The attribute's value as a string, or null if the index is
	 * out of range.
	 *
	 */
	public String getValue(int index) {
		try {
			return getAttribute(index).describe();
		} catch (Exception e) {
			return null;
		}
	}
	
	public Object getObject(int index) {
		try {
			return getAttribute(index).getContent();
		} catch (Exception e) {
			return null;
		}
	}
	
	public int indexOfQualified(String namespaceUri, String localName) {
		
		// Namespace and local name are combined through QName2, and the result is compared with
		// each stored name.
		String fullName = new QName2(namespaceUri, localName).getQualifiedName();
		for(int i = 0; i < count; i++) {
			if(equalsNullable(getAttribute(i).getName(), fullName)) {
				return i;
			}
		}
		return -1;
	}
	
	public int indexOf(String qualifiedName) {
	
		for(int i = 0; i < count; i++) {
			if(equalsNullable(getAttribute(i).getName(), qualifiedName)) {
				return i;
			}
		}
		return -1;
	}
	
	public String getValueQualified(String namespaceUri, String localName) {
		
		String fullName = new QName2(namespaceUri, localName).getQualifiedName();
		for(int i = 0; i < count; i++) {
			if(equalsNullable(getAttribute(i).getName(), fullName)) {
				return getAttribute(i).describe();
			}
		}
		return null;
	}
	
	public String getValueByName(String qualifiedName) {
		
		for(int i = 0; i < count; i++) {
			if(equalsNullable(getAttribute(i).getName(), qualifiedName)) {
				return getAttribute(i).describe();
			}
		}
		return null;
	}
	
	public Object getObjectQualified(String namespaceUri, String localName) {
		
		String fullName = new QName2(namespaceUri, localName).getQualifiedName();
		for(int i = 0; i < count; i++) {
			if(equalsNullable(getAttribute(i).getName(), fullName)) {
				return getAttribute(i).getContent();
			}
		}
		return null;
	}
	
	public Object getObjectByName(String qualifiedName) {
		
		for(int i = 0; i < count; i++) {
			if(equalsNullable(getAttribute(i).getName(), qualifiedName)) {
				return getAttribute(i).getContent();
			}
		}
		return null;
	}

	public AttributeList() {

		count = 0;
		attributes = null;
	}


	public AttributeList(AttributeList atts) {

		assignFrom(atts);
	}

	public void clear() {

		// Slots are nulled so dropped attributes are no longer reachable, while the array is kept
		// for reuse.
		if (attributes != null) {
			for (int i = 0; i < count; i++) {
				attributes[i]= null;
			}
		}

		count = 0;
	}

	public void assignFrom(AttributeList atts) {

		clear();
		count = atts.getLength();

		// With a count of 0 the old, already-cleared array stays in place.
		if (count > 0) {

			attributes = new NameTest[count];

			for (int i = 0; i < count; i++) {
				// Each entry becomes a new NameTest built from the source one, so the two lists
				// hold distinct objects.
				attributes[i] = new NameTest(atts.getAttribute(i));
			}
		}
	}

	public void addAttributeParts(String uri, String qName, String localName, String type, String value) {

		addAttribute(new NameTest(localName, uri, qName, type, value));
	}

	public void addAttribute(NameTest newAttribute) {


		// Growing first guarantees that attributes[count] is in range.
		ensureCapacity(count + 1);

		attributes[count]= newAttribute;

		count++;
	}

	public void setAttribute(int index, String uri, String qName, String localName, String type, String value) {
		if (index >= 0 && index < count) {
			attributes[index] = new NameTest(localName, uri, qName, type, value);
		} else {
			throwIllegalIndex(index);
		}
	}


	public void removeAttribute(int index) {
		if (index >= 0 && index < count) {
			if (index < count - 1) {
				// Shifts later entries left by one. Removing index 1 of 4 copies the two entries
				// at 2 and 3 down to 1 and 2, then nulls slot 3.
				System.arraycopy(attributes, index + 1, attributes, index, (count - index - 1));
			}

			attributes[count - 1]=null;
			count--;
		} else {
			throwIllegalIndex(index);
		}

	}

	public void setNamespace(int index, String uri) {
		if (index >= 0 && index < count) {
			attributes[index].setValue(uri);
		} else {
			throwIllegalIndex(index);
		}
	}


	public void setLocalName(int index, String localName) {
		if (index >= 0 && index < count) {
			attributes[index].setLocalName(localName);
		} else {
			throwIllegalIndex(index);
		}
	}

	public void setValue(int index, String value) {
		if (index >= 0 && index < count) {
			attributes[index].setValue(value);
		} else {
			throwIllegalIndex(index);
		}
	}

	private void ensureCapacity(int n) {

		if (n <= 0)
			return;
		int max;

		if (attributes == null || attributes.length == 0) {
			// A missing or empty array starts at 10, then doubles until it fits. With length 10, n
			// of 11 gives 20, and n of 25 gives 40.
			max = 10;
		} else if (attributes.length >= n) {
			return;
		} else {
			max = attributes.length;
		}

		while (max < n) {
			max *= 2;
		}

		NameTest newAttributes[] = new NameTest[max];
		// Only the count valid entries are copied into the new array.
		if (count > 0) {
			System.arraycopy(attributes, 0, newAttributes, 0, count);
		}
		attributes = newAttributes;
	}


	private void throwIllegalIndex(int index) throws ArrayIndexOutOfBoundsException {
		String message = "Attempt to modify attribute at illegal index: " + index;
		throw new ArrayIndexOutOfBoundsException(message);
	}

	
	private synchronized void writeState(ObjectOutputStream stream) throws
		IOException {
	
		stream.writeObject(attributes);
		stream.writeInt(count);
	}
	
	private synchronized void readState(ObjectInputStream stream) throws
		IOException, ClassNotFoundException {
		
		// Reads the array and then the count, the same order writeState uses.
		attributes = (NameTest[])stream.readObject();
		count = stream.readInt();
	}
}
