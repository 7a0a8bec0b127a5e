package com.valsalia.sql;

/**
 * A transaction that keeps the row lock of a change it committed until it ends: XmlTableStore hands
 * it a committed insert's row.
 */
public interface UndoableRow {
	public void keepLock(int rowNumber, Cursor change);
}
