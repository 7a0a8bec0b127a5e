package com.valsalia.sql;

import java.sql.SQLException;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.global.Describable;

/**
 * Table reference as a row reader.
 */
public class TableRef implements ResultReader, Describable {

	/** The table. */
	private transient OpenTable table;

	/** The index. */
	public transient int index;
	
	/** The filter. */
	private transient BinaryContent filter;

	/**
	 * Gets accessible table.
	 * 
	 * @return the open table
	 * @throws SQLException 
	 */
	private OpenTable getOpenTable() throws SQLException {
		// Checked on every read, so any access after the table is closed fails with error code
		// 393216.
		if (table.isClosed())
			// table is closed
			throw ErrorFactory.create(
					"Failed to access table " + table.getName()
							+ " for it has been closed.",
					393216);
		else
			return table;
	} // getOpenTable

	/**
	 * Uses the table directly, so describing still works after it is closed.
	 */
	public String describe() {
		return table.getName();
	} // describe
	
	public int getIndex() {
		return index;
	}// getIndex

	public int getRowCount() {
		return index;
	} // getRowCount

	/**
	 * Instantiates a new table ref.
	 * 
	 * @param table
	 *            the table
	 */
	public TableRef(OpenTable table) {
		this.table = table;
	} // TableRef

	/**
	 * Binds index and filter.
	 * 
	 * @param index
	 *            the index
	 * @param pairs
	 *            the filter
	 */
	public void bind(int index, BinaryContent pairs) {
		// The filter stays null until bind, and hasMore and readValue pass it on as given.
		this.index = index;
		this.filter = pairs;
	} // bind

	public boolean hasMore() throws SQLException {
		return this.getOpenTable().advance(filter);
		
	}
	
	public Object readValue(ColumnFactory factory, int sqlType, String charset) throws SQLException {
		return getOpenTable().readValue(filter, factory, sqlType, charset);
	} // readValue

} // class TableRef
