package com.valsalia.sql;

/**
 * An index as a table defines it (its name and kind held by IndexDef): the order of each key
 * column (descending), their sizes and the key length, the index type code, what a duplicate key
 * does (conflictAction), and the key-column lookups its subclass answers. Written from its callers (ParameterSet, the Access
 * index definition, and the TableDefinition and IndexPage code that reads its fields).
 */
public abstract class IndexKey extends IndexDef {
	/** Per key column: true when the column is sorted descending. */
	public boolean[] descending;
	/** Per key column: the bytes its key part takes. */
	public int[] columnSizes;
	/** The bytes of a whole key: the sum of columnSizes. */
	public int keyLength;
	/** The index's type code as the definition stores it. */
	public byte typeCode;
	/** What inserting a duplicate key does; 2 and 4 reject it. */
	public int conflictAction;
	/** Per key column: where its part starts in an encoded key. */
	public int[] offsets;
	/** The constructor's flag, as the subclass passes it. */
	protected final boolean flag;

	private static int lastId;
	/** This index object's number, as IndexOptimizer marks the predicates it answers with it. */
	private final int id = nextId();

	private static synchronized int nextId() {
		return ++lastId;
	}

	public int getId() {
		return id;
	}

	protected IndexKey(boolean flag) {
		this.flag = flag;
	}

	protected abstract int getVersion();

	public abstract String getKeyName();

	public abstract int getKeyColumnIndex(int i);

	public abstract int indexOfColumn(int originalIndex);

	public abstract int getParameterCount();

	public abstract int getColumnCount();

	public abstract int getPosition(int i);

	public abstract int findColumn(String columnRef);

	public abstract int findPosition(String columnName);

	/** An optimizer of lookups through this index (AbstractRowCursor's index plans). */
	public abstract IndexOptimizer createOptimizer() throws java.sql.SQLException;
}
