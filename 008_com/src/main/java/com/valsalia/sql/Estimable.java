package com.valsalia.sql;

/**
 * A table whose rows a filter condition can be evaluated against (AbstractTable, ReadOnlyTable).
 */
public interface Estimable {

	/** The table's named indexes; null until the table has built them. */
	NamedValueStore getIndexes();

	void setIndexes(NamedValueStore indexes);

	/** Its rows, the last row number; exact counts what a quick count leaves out, within the limit's wait. */
	long getRowCount(boolean exact, int limit) throws java.sql.SQLException;
}
