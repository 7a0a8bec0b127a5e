package com.valsalia.sql;

/**
 * An index a table has open (missing from the first commit, written from AbstractTable2, which
 * picks one for a WHERE's terms, and IndexExpressionBuilder, which gathers the terms' values for
 * one; TableDescriptor was another name for it): its name and id, the score of a name among its
 * keys (negative where it is none, smaller is better), its keys, the place of a key's name, the
 * query that gathers its terms, and how its columns map onto the table's. A table without indexes
 * (AbstractTable2.getIndexCount 0, as an Excel sheet) opens none.
 */
abstract class TableIndex {
	protected abstract String getName();

	protected abstract int getId();

	protected abstract int findKey(String name);

	protected abstract int getKeyCount();

	protected abstract int keyAt(int i);

	protected abstract int keyPosition(String name);

	protected abstract IndexExpressionBuilder createQuery();

	protected abstract int values(int column);

	protected abstract int getFieldCount();

	protected abstract int getColumnCount();

	protected abstract int mapColumn(int column);
}
