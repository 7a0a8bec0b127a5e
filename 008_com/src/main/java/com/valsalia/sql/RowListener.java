package com.valsalia.sql;

/**
 * Told by a row buffer when one of its rows is reset or copied; a row source adds the row it stands on.
 */
public interface RowListener {

	public void rowChanged(int row);

	/** The row id of the row it stands on. */
	public long getRowKey();
}
