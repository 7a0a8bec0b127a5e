/*
 * Abstract index entry with public slot, label, handle, key and value fields, inserted into or
 * deleted from a given root.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class IndexBase {
	public int slot;
	public String label;
	public int handle;
	public byte[] key;
	public byte[] value;

	IndexBase() {
	}

	public abstract boolean delete(Object root) throws SQLException;

	public abstract void insert(Object root) throws SQLException;
}
