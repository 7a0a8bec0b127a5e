/*
 * Registers schema types by name and gives each a number, kept in three maps so a type can be
 * found by name or by number, and the number by name. Numbers leave the table shifted left by 6
 * bits and come back through getNameByIndex shifted right. It also keeps a name set, a list of
 * names joined by listNames, subtype lists per name, and reserved names that may replace an
 * existing registration once.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;

class SchemaTypeTable {
	protected SchemaTypeTable() {
		subtypes = new RowCache();
		reserved = new ObjectList();
		ordered = new ObjectList();
	}

	synchronized void addName(String name) {
		names.add(name);
	}

	synchronized boolean containsName(String name) {
		return names.contains(name);
	}

	synchronized void registerType(String name, SchemaComponent component)
			throws XmlException {
		// A name already registered throws err:XQST0035 unless it is still reserved or lies in the
		// XML Schema namespace; a reserved name leaves the reserved list on registration, so a
		// later redefinition throws.
		if (!reserved.contains(name) && typesByName.get(name) != null
				&& !name.startsWith("{http://www.w3.org/2001/XMLSchema}")) {
			throw new XmlException(2,
					"err:XQST0035",
					"Type " + name + " defined more than once");
		} else if (reserved.contains(name)) {
			reserved.remove(name);
		}
		// A redefined name keeps its index. A new name gets the number of types before it, so the
		// first type gets 0 and the second gets 1.
		Integer integer = (Integer) indexByName.get(name);
		if (integer == null) {
			integer = new Integer(typesByName.size());
		}
		typesByName.put(name, component);
		namesByIndex.put(integer, name);
		indexByName.put(name, integer);
	}

	SchemaComponent getTypeByName(String name) {
		return (SchemaComponent) typesByName.get(name);
	}

	SchemaComponent getTypeByIndex(int index) {
		return (SchemaComponent) typesByName.get(getNameByIndex(index));
	}

	// Type indexes are exposed shifted left by 6 bits.
	String getNameByIndex(int index) {
		// For an exposed index of 128, 128 >> 6 gives internal number 2.
		return (String) namesByIndex.get(new Integer(index >> 6));
	}

	Integer getIndexByName(String name) {
		Integer integer = (Integer) indexByName.get(name);
		if (integer != null) {
			// Internal number 2 comes back as 2 << 6 = 128; an unknown name gives null.
			return Integer.valueOf(String.valueOf(integer.intValue() << 6));
		}
		return null;
	}

	synchronized String listNames() {
		StringBuffer buffer = new StringBuffer();
		// Names are separated by single spaces; an empty list gives an empty string.
		for (int i = 0; i < ordered.size(); i++) {
			if (i > 0) {
				buffer.append(" ");
			}
			buffer.append(ordered.get(i));
		}
		return buffer.toString();
	}

	synchronized void addOrderedName(String name) {
		ordered.add(name);
	}

	public static int getKindOf(int kind, SchemaTypeTable table) {
        return OTHER_KIND;
	}

	synchronized void registerSubtypes(String name, ObjectList list) {
		subtypes.put(name, list);
	}

	ObjectList getSubtypes(String name) {
		// A name without registered subtypes gives null.
		Object value = subtypes.get(name);
		if (value != null) {
			return (ObjectList) value;
		}
		return null;
	}

	void addReservedName(String name) {
		reserved.add(name);
	}

	private RowCache typesByName = new RowCache();
	private RowCache namesByIndex = new RowCache();
	private RowCache indexByName = new RowCache();
	private RowCache subtypes;
	private ObjectList names = new ObjectList();
	private ObjectList reserved;
	private ObjectList ordered;

	public static final int CHAR_KIND = 0;
	public static final int FOR_KIND = 1;
	public static final int ELSE_KIND = 2;
	public static final int IF_KIND = 3;
	public static final int OTHER_KIND = 4;
}
