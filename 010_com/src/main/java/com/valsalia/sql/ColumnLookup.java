/*
 * Keeps a table's columns in two position-ordered groups: read-only columns go to a secondary
 * group, and other columns that are not placeholders go to a primary group. Each group pairs a
 * position list with an ordinal-to-position map, and every stored column is also written into the
 * shared name map. Combined positions put all primaries first and the secondaries after them.
 * allocate (or allocateAndAdd) must run before add, findByKey or put, because only allocate
 * creates the structures.
 */
package com.valsalia.sql;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.IntIndexMap;
import com.dorlafen.global.IntObjectList;

public class ColumnLookup {

	private volatile EncodingMap nameMap = null; 

	private int totalCount;
	private int primaryCount;
	private volatile IntObjectList primaryPos = null; 
	private volatile IntIndexMap primaryIndex = null;

	private int secondaryCount; 
	private volatile IntObjectList secondaryPos = null; 
	private volatile IntIndexMap secondaryIndex = null; 

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	public int getPrimaryCount() {
		return this.primaryCount;
	}

	public Column findByKey(Object key) {
		return (Column) nameMap.get(key);
	}

	/**
	 * A combined position below primaryCount reads the primary list; otherwise it is shifted into
	 * the secondary list, e.g. with primaryCount 3, pos 4 reads secondary slot 1.
	 */
	public Column getAt(int pos) {
		if (pos < primaryCount)
			return (Column) primaryPos.get(pos);
		else
			return (Column) secondaryPos.get(pos - primaryCount);
	}

	/**
	 * Inverse of getAt: a read-only column stored in secondary slot 1 with primaryCount 3 maps
	 * back to 4.
	 */
	public int indexOf(Column column) {
		if (column.isReadOnly())
			return primaryCount + secondaryIndex.get(column.getOrdinal());
		else
			return primaryIndex.get(column.getOrdinal());
	}

	public void clear() {
		// Before the first allocate there is nothing to empty; afterwards the containers are
		// emptied but kept for reuse.
		if (nameMap != null) {
			nameMap.clear();

			primaryCount = 0;
			totalCount=0;
			primaryPos.clear();
			primaryIndex.clear();

			secondaryCount = 0;
			secondaryPos.clear();
			secondaryIndex.clear();
		}
	}

	public void allocate(int length) {
		// Only the first call builds the containers, so later calls keep the existing sizes and
		// contents; the name map gets length << 2, e.g. 40 for 10 columns.
		if (nameMap == null) {
			nameMap = new EncodingMap(length << 2, true);
			
			primaryCount = 0;
			totalCount =0;

			primaryPos = new IntObjectList(length);
			primaryIndex = new IntIndexMap(length);

			secondaryCount = 0;

			secondaryPos = new IntObjectList(length);
			secondaryIndex = new IntIndexMap(length);
		}
	}

	public void allocateAndAdd(Column[] columns, String dataBase) {
		if (columns != null) {
			allocate(columns.length);
			addAll(columns, dataBase);
		}
	}

	public void addAll(Column[] columns, String dataBase) {
		if(columns!=null)
			for (int i = 0; i < columns.length; i++)
				add(columns[i], dataBase);
	}

	/**
	 * Every call bumps totalCount, but a non-read-only placeholder is stored nowhere, so
	 * totalCount can exceed primaryCount + secondaryCount.
	 */
	public void add(Column column, String dataBase) {
			if (column.isReadOnly()) {
				column.writeTo(nameMap, dataBase);

				secondaryPos.put(secondaryCount, column);
				secondaryIndex.put(column.getOrdinal(), secondaryCount);
				secondaryCount++;
			} else if (!column.isPlaceholder()) {
				column.writeTo(nameMap, dataBase);
				
				primaryPos.put(primaryCount, column);
				primaryIndex.put(column.getOrdinal(), primaryCount);
				primaryCount++;
			}
		totalCount++;
	}

	
	/**
	 * The old key is removed and the column is stored under its getText value, so the entry can be
	 * re-keyed to a new name.
	 */
	public void put(String name, Column column){
		nameMap.remove(name);
		nameMap.put(column.getText(), column);
	}
}
