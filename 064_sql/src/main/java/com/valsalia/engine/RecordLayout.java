package com.valsalia.engine;

import java.util.ArrayList;

/**
 * The layout of the records of a temporary index (their length and the type and size of each
 * field), and the entries (key value, row number) last loaded into it.
 */
public class RecordLayout {
	/** Length of a record. */
	public int length;
	public int[] sizes = new int[0];
	public String encoding;
	private int[] types = new int[0];
	private int type = java.sql.Types.VARCHAR;
	private final ArrayList<Object[]> entries = new ArrayList<Object[]>();

	/** The SQL type of a one-field key; ARRAY for a key of several fields. */
	public int getType() {
		return type;
	}

	public int[] getTypes() {
		return types;
	}

	public int getFieldCount() {
		return types.length == 0 ? 1 : types.length;
	}

	public void clear() {
		entries.clear();
	}

	/** Takes the entries a writer wrote. */
	public void load(RecordWriter writer) {
		entries.addAll(writer.entries);
	}

	/** The entries: {key value, Integer row}. */
	public ArrayList<Object[]> entries() {
		return entries;
	}
}
