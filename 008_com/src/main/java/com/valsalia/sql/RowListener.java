package com.valsalia.sql;

/**
 * Told by a row buffer when one of its rows is reset or copied.
 */
public interface RowListener {

	public void rowChanged(int row);
}
