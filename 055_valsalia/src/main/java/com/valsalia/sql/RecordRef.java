package com.valsalia.sql;

/**
 * Reference to a record of a table, with its number and a description.
 */
public class RecordRef implements com.valsalia.sql.common.Endpoint {

	Object owner;

	AbstractTable table;

	byte[] key;

	int index;

	String description;

	protected RecordRef(Object owner, AbstractTable table, byte[] key, int index, String description) {
		this.owner = owner;
		this.table = table;
		this.key = key;
		this.index = index;
		this.description = description;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Gives "RECORD", the index and the description, separated by spaces.
		return this.getLabel() + " " + this.getPath();
	}

	public String getLabel() {
		return "RECORD " + this.index;
	}

	/**
	 * @return Returns the path.
	 */
	public String getPath() {
		return this.description;
	}

	/**
	 * Hands owner and key back to the table's validateEntry. Its result is dropped.
	 */
	public void dispose() {
		this.table.validateEntry(this.owner, this.key);
	}

}
