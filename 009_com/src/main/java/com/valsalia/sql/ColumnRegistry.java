package com.valsalia.sql;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.IntIntHashMap;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.StringCodec;
import com.dorlafen.sql.ColumnEntry;
import com.dorlafen.text.AliasFormatter;

/**
 * Registry of columns by name, plus two ordinal spaces: regular index columns numbered
 * 0..indexCount-1, and soft index columns numbered after them. indexOfEntry returns indexCount
 * plus the soft position.
 */
public class ColumnRegistry {
	/**
	 * columns by name
	 */
	private volatile ObjectHashMap nameTable = null;

	/**
	 * count of all added columns
	 */
	private int totalCount;
	/**
	 * number of index columns
	 */
	private int indexCount;

	/**
	 * index columns
	 */
	private volatile IntHashMap ordinalTable = null;

	/**
	 * inverse mapping for index columns
	 */
	private volatile IntIntHashMap ordinalLookup = null;

	/**
	 * number of soft columns
	 */
	private int auxCount;

	/**
	 * soft index columns
	 */
	private volatile IntHashMap auxOrdinalTable = null;

	/**
	 * inverse mapping for soft columns
	 */
	private volatile IntIntHashMap auxLookup = null;

	public void setTotalCount(int n){
		totalCount = n;
	}
	public int getIndexCount(){
		return indexCount;
	}

	public ColumnEntry findByName(String name,CacheConfig cc){
		ColumnEntry ce = (ColumnEntry) nameTable
		.get(name);
		// try the alias forms of the stored names
		if (ce == null&& cc!=null) {
			String pattern = NameFormat.aliasPattern(cc);
			if(pattern!=null){
				Object[] keys = nameTable.keys();
				for(int i=0;i<keys.length;i++){
					String ss = keys[i].toString();
					String alias = AliasFormatter.format(ss,pattern);
					// This is an identity comparison: only keys for which format returned a
					// different string object are tried.
					if(alias!=ss){
						if(alias.equalsIgnoreCase(name)){
							return (ColumnEntry) nameTable.get(keys[i]);
						}
					}
				}
				// Unless the pattern is a single space, a second pass tries names containing
				// spaces, with the spaces removed.
				if(!pattern.equals(" ")){
					for(int i=0;i<keys.length;i++){
						String ss = keys[i].toString();
						if(ss.indexOf(' ')>=0){
							String alias = AliasFormatter.format(StringCodec.replaceAll(ss, " ",""),pattern);
							if(alias.equalsIgnoreCase(name)){
								return (ColumnEntry) nameTable.get(keys[i]);
							}
						}
					}
				}
			}
		}
		return ce;
	}
	
	public ColumnEntry getByOrdinal(int i){
		return i<indexCount?(ColumnEntry)ordinalTable
				.get(i):
				(ColumnEntry)auxOrdinalTable
				.get(i-indexCount);
	}

	public int indexOfEntry(ColumnEntry ce){
		if(ce.isSoftIndex()){
			return indexCount + auxLookup
			.get(ce.getOrdinal());
		}
		else{
			return ordinalLookup
					.get(ce.getOrdinal());
		}
	}
	/**
	 * clear up
	 */
	public void clear() {
			// This does nothing until allocate has created the tables. The tables are emptied and
			// kept for reuse.
			if(nameTable!=null){
				nameTable.clear();
				indexCount = 0;
				totalCount = 0;
				ordinalTable.clear();
				ordinalLookup.clear();
				auxCount = 0;
				auxOrdinalTable.clear();
				auxLookup.clear();
			}
	}

	/**
	 * initial before add
	 * 
	 * @param capacity
	 *            approzimate size
	 */
	public void allocate(int capacity) {
		// Tables are created only on the first call. Later calls neither resize nor reset them.
		// The name table gets four times the capacity, for example 40 slots for 10 columns.
		if (nameTable == null) {
			nameTable = new ObjectHashMap(capacity << 2, true);
			indexCount = 0;
			totalCount = 0;
			ordinalTable = new IntHashMap(capacity);
			ordinalLookup = new IntIntHashMap(
					capacity);
			auxCount = 0;
			auxOrdinalTable = new IntHashMap(
					capacity );
			auxLookup = new IntIntHashMap(
					capacity);
		}
	}

	/**
	 * init column registry for correct mapping relationship
	 * 
	 * @param columns
	 * @param tableName
	 */
	public void initWith(ColumnEntry[] columns, String tableName) {
		if(columns==null)
			return ;
		allocate(columns.length);
		addAllEntries(columns, tableName);
	}

	/**
	 * add columns info for mapping
	 * 
	 * @param columns
	 * @param tableName
	 */
	public void addAllEntries(ColumnEntry[] columns, String tableName) {
				if(columns==null)
					return;
				for (int i = 0; i < columns.length; i++) {
					addEntry(columns[i], tableName);
				}
		
	}

	/**
	 * add column info for mapping
	 * 
	 * @param column
	 * @param tableName
	 */
	public void addEntry(ColumnEntry column, String tableName) {
		// Soft index columns go to the aux tables. Excluded columns are neither named nor
		// numbered, yet totalCount still counts every column passed in.
		if (column.isSoftIndex()) {
			column
					.register(nameTable, tableName);
			auxOrdinalTable
					.put(auxCount, column);
			auxLookup.put(
					column.getOrdinal(), auxCount);
			auxCount++;
		} else if (!column.isExcluded()) {
			column
					.register(nameTable, tableName);
			ordinalTable.put(indexCount, column);
			ordinalLookup
					.put(column.getOrdinal(), indexCount);
			indexCount++;
		}
		totalCount++;
	}

	/**
	 * rename
	 * @param oldName
	 * @param ce
	 */
	public void putEntry(String oldName,ColumnEntry ce) {
		// Only the name key changes. The ordinal tables keep the same entry.
		nameTable.remove(oldName);
		nameTable.put(ce.getName
				(),ce);
	}

}
