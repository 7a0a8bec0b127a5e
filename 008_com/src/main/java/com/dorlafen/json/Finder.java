/*
 * Static helpers that look up, index and compare the loosely typed contents of JSON nodes. Content
 * may be a single object, an Object[], an AbstractObjectList of items or an ObjectHashMap. The
 * three name helpers all go through namesEqual, so "*" and SELF_KEY behave alike in each of them.
 * Indexed access signals that no item exists with JdbcTypes.LOCK rather than null, and
 * findChildByName and hasContent rely on that to stop. valuesEqual compares by name, description,
 * type byte and content, recursing into contents.
 */
package com.dorlafen.json;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.CompositeType;
import com.dorlafen.global.Describable;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.TypeUtil;
import com.dorlafen.global.ValueConverter;

public class Finder {
	
	/**
	 * namesEqual treats this name, in any letter case, as an empty name.
	 */
	public final static String SELF_KEY = "__self__";
	public final static String TEXT_KEY = "text";
	public final static String X_KEY = "x";
	public final static String Y_KEY = "y";
	public final static String WIDTH_KEY = "width";
	public final static String HEIGHT_KEY = "height";
	public final static String TOTAL_WIDTH_KEY = "totalWidth";
	
	public static boolean isNullValue(AbstractJsonNode node){
		return node == null || node.getContent() == null;
	}
	public static boolean valuesEqual(Object o1, Object o2, boolean caseSensitive) {
		// Checks run in order: identity, then names when o1 is named, then descriptions, then type
		// and content. A failed name or description check returns false, and a passing one falls
		// through to the next check.
		if (o1 == o2)
			return true;
		if (o1 instanceof TypeUtil){
			if (!(o2 instanceof TypeUtil))
				return false;
			if (!namesMatch((TypeUtil) o1, (TypeUtil) o2, caseSensitive))
				return false;
		}
		if (o1 instanceof Describable){
			if (!(o2 instanceof Describable))
				return false;
			if (!ValueConverter.stringEquals(((Describable) o1).describe(),
					((Describable) o2).describe(), caseSensitive))
				return false;
		}
		if (o1 instanceof CompositeType) {
			CompositeType node = (CompositeType) o1;
			byte t1 = node.nextByte();
			if (o2 instanceof CompositeType) {
				CompositeType other = (CompositeType) o2;
				byte t2 = other.nextByte();
				// -93/35 and -92/34 are treated as the same type
				switch (t1) {
				case -93:
				case 35:
					switch (t2) {
					case -93:
					case 35:
						t2 = t1;
						break;
					}
					break;
				case -92:
				case 34:
					switch (t2) {
					case -92:
					case 34:
						t2 = t1;
						break;
					}
					break;
				}
				if (t1 == t2) {
					switch (t1) {
					case -94:
						return node.matches(o2, caseSensitive);
					case -93:
					case -92:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
						return valuesEqual(node.getContent(), other.getContent(), caseSensitive);
					}
				} else {
				switch (t1) {
				case 31:
				case 32:
					switch (t2) {
					case 31:
					case 32:
						// one side holds a list of named items, the other a hash map
						AbstractObjectList list;
						ObjectHashMap map;
						Object first = node.getContent();
						Object second = other.getContent();
						if (first instanceof AbstractObjectList) {
							list = (AbstractObjectList) first;
							map = (ObjectHashMap) second;
						} else {
							list = (AbstractObjectList) second;
							map = (ObjectHashMap) first;
						}
						// The list may be longer than the map. Each list item must be named, and
						// its first value must equal the map entry under that name, so list [a:1,
						// b:2] matches map {a:1, b:2}. An item whose name is missing from the map
						// is compared against null.
						if (list.size() < map.getCount())
							return false;
						for (int i = 0; i < list.size(); i++) {
							Object item = list.get(i);
							if (!(item instanceof TypeUtil))
								return false;
							Object mapped = map.lookup(((TypeUtil) item).getName());
							if (!(item instanceof ObjectList) || !ValueConverter.valueEquals(mapped,
									((ObjectList) item).getFirst(), caseSensitive))
								return false;
						}
						return true;
					}
					break;
				}
				}
				return false;
			}
			// Only o1 is composite here. Type -94 defers to the node's own matches, -92 and 34
			// compare the node's content with the raw o2, and any other type is unequal.
			switch (t1) {
			case -94:
				return node.matches(o2, caseSensitive);
			case -92:
			case 34:
				return ValueConverter.valueEquals(node.getContent(), o2, caseSensitive);
			}
			return false;
		}
		if (o2 instanceof CompositeType)
			return valuesEqual(o2, o1, caseSensitive);
		return ValueConverter.valueEquals(o1, o2, caseSensitive);
	}
	public static Object findValue(Object container, String name, boolean caseSensitive) {
		return findValueWithAlias(container, name, null, caseSensitive);
	}

	/**
	 * In a list, a named item matches by its name, and a JsonObject item matches when its field
	 * called key holds a string equal to name; a null key skips that alias test. In a map, the
	 * found value is unwrapped to its first element only when it is an ObjectList, and otherwise
	 * null is returned.
	 */
	public static Object findValueWithAlias(Object container, String name, String key,
			boolean caseSensitive) {
		if (container instanceof AbstractObjectList) {
			AbstractObjectList wl = (AbstractObjectList)container;
			for (int i = 0; i < wl.size(); i++) {
				Object wn = wl.get(i);
				if (wn instanceof TypeUtil) {
					if (matchesName((TypeUtil) wn, name,
							caseSensitive)) {
						return wn;
					}
				} else if (wn instanceof JsonObject) {
					if (key != null) {
						Object found = ((JsonObject) wn).getValue(key,
								caseSensitive);
						if (found instanceof String) {
							if (ValueConverter.stringEquals((String) found, name,
									caseSensitive))
								return wn;
						}
					}
				}
			}
		} else if (container instanceof ObjectHashMap) {
			Object v = ((ObjectHashMap) container).getAndTouch(name, caseSensitive);
			if (v instanceof ObjectList)
				return ((ObjectList)v).getFirst();
		} else if (container instanceof JsonObject) {
			return ((JsonObject)container).getValue(name, caseSensitive);
		} else if (container instanceof JsonArray) {
			return findValueWithAlias(((JsonArray)container).getContent(), name, key, caseSensitive);
		} else if (container instanceof TypeUtil) {
			if (container instanceof ObjectList) {
				if (matchesName((TypeUtil) container, name,
						caseSensitive))
					return ((ObjectList)container).getFirst();
			}
		}
		return null;
	}
	/**
	 * Non-numbers, including a missing attribute, give defVal, and numbers are truncated, so 3.9
	 * gives 3.
	 */
	public static int getIntValue(Object container, String name, boolean caseSensitive, int defVal){
		Object v = findAttributeValue(container, name, caseSensitive);
		if (v instanceof Number){
			return ((Number)v).intValue();
		}else
			return defVal;
	}

	/**
	 * Returns the first value of the first matching named ObjectList item, or of the container
	 * itself when it is such a node; findAttributeNode returns the node instead of its value.
	 */
	public static Object findAttributeValue(Object container, String name,
			boolean caseSensitive) {
		if (container instanceof AbstractObjectList) {
			AbstractObjectList l = (AbstractObjectList) container;
			for (int i = 0; i < l.size(); i++) {
				Object wn = l.get(i);
				if (wn instanceof TypeUtil && matchesName((TypeUtil) wn, name, caseSensitive) && (wn instanceof ObjectList))
					return ((ObjectList)wn).getFirst();
			}
		} else if (container instanceof TypeUtil && matchesName((TypeUtil) container, name, caseSensitive) && (container instanceof ObjectList)) {
			return ((ObjectList)container).getFirst();
		}
		return null;
	}
	
	public static Object findAttributeNode(Object container, String name,
			boolean caseSensitive) {
		if (container instanceof AbstractObjectList) {
			AbstractObjectList l = (AbstractObjectList) container;
			for (int i = 0; i < l.size(); i++) {
				Object wn = l.get(i);
				if (wn instanceof TypeUtil && matchesName((TypeUtil) wn, name, caseSensitive) && (wn instanceof ObjectList))
					return wn;
			}
		} else if (container instanceof TypeUtil && matchesName((TypeUtil)container, name, caseSensitive) && (container instanceof ObjectList)) {
			return container;	
		}
		return null;
	}	
	/**
	 * Null counts as 0 and any other non-list, non-array object as 1, so sizeOf("a") is 1 and
	 * sizeOf(new Object[3]) is 3.
	 */
	public static int sizeOf(Object o1) {
		return o1 instanceof AbstractObjectList ? ((AbstractObjectList) o1)
				.size()
				: o1 instanceof Object[] ? ((Object[])o1).length
						: (o1 == null ? 0 : 1);
	}

	public static Object getItem(Object o1, long i) {
		return (o1 instanceof ObjectList) ? ((ObjectList)o1).get2(i)
				: getItemAt(o1, i);
	}

	/**
	 * A lone object acts as a one-item sequence: getItemAt("a", 0) gives "a" and getItemAt("a", 1)
	 * gives LOCK. Maps and null have no item 0, and negative indexes always give LOCK.
	 */
	public static Object getItemAt(Object o1, long i) {
		if (i >= 0) {
			if (o1 instanceof AbstractObjectList) {
				return ((AbstractObjectList)o1).get2(i);
			} else if (o1 instanceof Object[]) {
				Object[] array = (Object[])o1;
				if (array.length > i) {
					return array[(int)i];
				}
			} else if (!(i != 0 || o1 instanceof ObjectHashMap || o1 == null))
				return o1;
		}
		return JdbcTypes.LOCK;
	}
	/**
	 * Bytes outside the listed cases fall back to the same code as 34 and 35.
	 */
	public static int typeToCode(byte byteCode){
		switch(byteCode){
		case -95:
		case -94:
		case -93:
		case -92:
			return 2009;
		case 31:
			return 1132;
		case 32:
			return 1133;
		case 33:
			return 1134;
		case 34:
		case 35:
			return 2000;
		}
		
		return 2000;
	}
	public static boolean matchesName(TypeUtil named, String name,
			boolean flag) {
		return namesEqual(named.getName(), name, flag);
	}

	public static boolean namesMatch(TypeUtil named1, TypeUtil named2,
			boolean flag) {
		return namesEqual(named1.getName(), named2.getName(), flag);
	}

	public static boolean matchesObjectName(Object o1, String name,
			boolean flag) {
		return namesEqual((o1 instanceof TypeUtil) ? ((TypeUtil) o1)
				.getName() : "", name, flag);
	}

	/**
	 * Identical references, including two nulls, match at once. "*" on either side matches any
	 * name, so namesEqual("*", "price", true) is true, and SELF_KEY is compared as an empty name.
	 */
	public static boolean namesEqual(String name1, String name2, boolean flag) {
		if (name1 == name2)
			return true;
		if (SELF_KEY.equalsIgnoreCase(name1))
			name1 = "";
		else if ("*".equalsIgnoreCase(name1))
			return true;
		if (SELF_KEY.equalsIgnoreCase(name2))
			name2 = "";
		else if ("*".equalsIgnoreCase(name2))
			return true;
		return ValueConverter.stringEquals(name1, name2, flag);
	}
	/**
	 * True when get2(0) does not return LOCK, that is, when the list has an item at index 0.
	 */
	public static boolean hasContent(ObjectList o1) {
		return (o1.get2(0L) != JdbcTypes.LOCK);
	}
	/**
	 * Walks indexes from 0 until get2 gives LOCK, so the list must end with that sentinel. For
	 * each ObjectList child, the value found under name must be a JsonScalarNode or the cast
	 * fails. The first child whose content equals value returns either the child or that scalar,
	 * as returnContainer chooses.
	 */
	public static ObjectList findChildByName(boolean returnContainer, ObjectList o1, String name, String value, boolean flag) {
		for (int i = 0; ; i++) {
			Object o = o1.get2(i);
			if (o == JdbcTypes.LOCK)
				break;
			if (o instanceof ObjectList) {
				ObjectList child = (ObjectList)o;
				Object attr = findValue(child, name, flag);
				if (attr != null) {
					JsonScalarNode scalar = (JsonScalarNode) attr;
					if (ValueConverter.valueEquals(value, (scalar.getContent()), flag))
						return returnContainer ? child : scalar;
				}
			}
		}
		return null;
	}
}
