package com.valsalia.sql;

import com.dorlafen.global.ValueConverter;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.sql.Column;
import com.valsalia.data.RowRef;
import com.valsalia.engine.RecordWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base result set for all supported database formats.
 * Navigation, seeking, loading and field reads are delegated to the wrapped CachingTableCursor.
 *
 */
public abstract class AbstractCursorResultSet extends AbstractResultSetBase {
	
	/**
	 * Constructor of AbstractCursorResultSet
	 * @param cursor The table cursor wrapped by this result set
	 * @param tableName The name of the table corresponding to this result set
	 * @param connection The connection settings of this result set
	 */
	protected AbstractCursorResultSet(CachingTableCursor cursor, String tableName, ConnectionSettings connection)
	{
		super(cursor, tableName, connection);
	}

	@Override
	protected boolean checkSupported() throws SQLException {
		return getTable().isSupported(getSettings());
	}

	@Override
	public void rewind() throws SQLException {
		((CachingTableCursor)tableHandle).setFirstPage(getRecord());
	}

	@Override
	public void moveAfterLast() throws SQLException {
		((CachingTableCursor)tableHandle).setLastPage(getRecord());
	}

	@Override
	public boolean skipRows(long rows) throws SQLException {
		return ((CachingTableCursor)tableHandle).skipRows(getRecord(), rows);
	}

	@Override
	public boolean moveToKey(Object key) throws SQLException {
		// The key is converted to a long and used as a page number, so key seeks and row-reference
		// seeks share one path with mode 1.
		return seekPage(ByteConverter.toLong(key), 1);
	}

	@Override
	public boolean seekRef(RowRef ref) throws SQLException {
		return seekPage(ref.getPosition(), 1);
	}

	/**
	 * Every seek fetches through the cursor with the current column set, and mode is passed on
	 * unchanged.
	 */
	protected boolean seekPage(long page, int mode) throws SQLException {
		return ((CachingTableCursor)tableHandle).fetchPage(page, getRecord(), mode);
	}

	@Override
	protected int insertRows(Column[] columns, ResultSet rs)
			throws SQLException {
		return ((CachingTableCursor)tableHandle).loadRows(columns, rs);
	}
	
	@Override
	protected Object insertRow(Column[] columns, Object[] values, ResultHolder rh) 
			throws SQLException{
		// The cursor returns a primitive long, which is boxed because the base class expects an
		// Object.
		return ValueConverter.boxLong(((CachingTableCursor)tableHandle).insertRows(columns, values, rh));
	}

	@Override
	public Object fetchValue(SourceColumn column, int sqlType, String typeName)
			throws SQLException {
		return ((CachingTableCursor)tableHandle).readField(getRecord(), column, sqlType, typeName);
	}

	@Override
	protected void writeTo(RecordWriter r, byte[] buf, int recordLen) throws SQLException {
		// The layout comes from the current column set, so records are written with the same
		// column set that reads and seeks use.
		r.writeRecord(getRecord().getLayout(), buf, recordLen);
	}
	
}
