package com.valsalia.sql;

/**
 * A table whose rows a filter condition can be evaluated against (AbstractTable, ReadOnlyTable).
 */
public interface Estimable {

	/** The table's named indexes; null until the table has built them. */
	NamedValueStore getIndexes();

	void setIndexes(NamedValueStore indexes);

	/** Told of each row the table writes; null while the table keeps no entries. */
	Evaluator getEvaluator();

	void setEvaluator(Evaluator evaluator);

	/** The bytes of a page of its file; 4096 where it keeps none. */
	default int getPageSize() {
		return 4096;
	}

	/** Its rows, the last row number; exact counts what a quick count leaves out, within the limit's wait. */
	long getRowCount(boolean exact, int limit) throws java.sql.SQLException;
}
