package com.valsalia.sql;

/**
 * A source of named columns a query exposes (BaseQuery): the columns' names, their signature, the name of
 * the source, and a column's place looked up by name.
 */
public interface ColumnSource {

	String getColumnName(int index);

	/** The columns' names as one text, which tells two sources of the same columns alike. */
	String getSignature();

	String getSourceName();

	int getPosition();

	int mapIndex(int index);

	/** The place of the column of the name; -1 for none. */
	int findColumnByName(String name);

	int resolveColumn(String name);
}
