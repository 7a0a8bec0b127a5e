package com.valsalia.global;

/**
 * Objects by name in the order they were put: a name's position (indexOf, -1 when absent) and the
 * object at a position, as AccessTable keeps a table's indexes by name (which named it
 * NamedIndexMap), AbstractRowCursor its fields and PreparedStatementImpl a call's out parameters
 * (with a capacity and names compared ignoring case). A name put again keeps its position and
 * takes the new object. Written from those callers.
 */
public class ObjectTable {
	private final StringIntHash positions;
	private final ObjectArrayList objects;

	public ObjectTable() {
		this(16, false);
	}

	public ObjectTable(int initialCapacity, boolean ignoreCase) {
		this.positions = new StringIntHash(initialCapacity, ignoreCase);
		this.objects = new ObjectArrayList(initialCapacity);
	}

	public void put(String name, Object value) {
		int position = positions.get(name);
		if (position >= 0) {
			objects.set(position, value);
		} else {
			positions.put(name, objects.size());
			objects.add(value);
		}
	}

	public int indexOf(String name) {
		return positions.get(name);
	}

	public Object get(int position) {
		return objects.get(position);
	}

	public int size() {
		return objects.size();
	}

	public void clear() {
		positions.clear();
		objects.clear();
	}
}
