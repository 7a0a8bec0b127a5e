package com.valsalia.sql;

/**
 * An index a table's object map holds besides its definition's own (AccessTable.getIndexType reads
 * the entries past those as this): its index type. Written from AccessTable.
 */
public interface IndexStatistic {
	int getIndexType();
}
