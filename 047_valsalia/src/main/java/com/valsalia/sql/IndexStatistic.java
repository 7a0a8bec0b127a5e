package com.valsalia.sql;

/**
 * An index a table's object map holds besides its definition's own (AccessTable.getIndexType reads
 * the entries past those as this): its index type, and the key it gives a value
 * (AbstractRowCursor.encodeValue, which named it TableColumn). Written from AccessTable and
 * AbstractRowCursor.
 */
public interface IndexStatistic {
	int getIndexType();

	byte[] toKey(Object value, int mode, String encoding) throws java.sql.SQLException;
}
