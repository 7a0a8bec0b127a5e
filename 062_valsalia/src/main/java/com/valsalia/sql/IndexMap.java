package com.valsalia.sql;

import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectArrayList;

/**
 * A table's indexes by name (missing from the first commit, written from ExcelTable): each name
 * stands for a slot, the place of the index's IndexDefinition, or a negative code for a pseudo
 * column (-2 RECNO(), -1 _rowid_); a name not held gives Integer.MIN_VALUE. Names are matched
 * without regard to case, as SQL names are.
 */
public class IndexMap extends IntHashtable {
	private final ObjectArrayList definitions = new ObjectArrayList();

	public IndexMap() {
		super(25, true);
	}

	public void addIndex(String name, int slot) {
		put(name, slot);
	}

	public int indexOf(String name) {
		return get(name);
	}

	/**
	 * The slot or pseudo-column code of the index a condition's term is on, its name looked up, as
	 * ExcelSession and ExcelTable open the condition's rows by it.
	 */
	public int findLevel(Object term) {
		return indexOf(String.valueOf(term));
	}

	/** The definition of the index at a slot. */
	public Object get(int slot) {
		return definitions.get(slot);
	}
}
