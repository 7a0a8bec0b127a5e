/*
 * Pairs an open table object with the reader state inherited from AbstractReader, and opens tables
 * through one static TaskCache shared by every instance and returned by getCache. openTable keys
 * that cache on the layout's string form, and openTableByName keys it on the SQL text. Both pass
 * the connection, source and key object as loader arguments, and both turn a Constants.TIMEOUT
 * result into an SQLException that quotes the connection's timeout. releaseTable only drops the
 * held reference.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractReader;
import com.valsalia.concurrent.TaskCache;
import com.valsalia.sql.common.TableSource;
import com.valsalia.collect.Constants;
import com.valsalia.collect.ErrorFactory;

import java.sql.SQLException;

public class CachedTable extends AbstractReader {
	private Object table;
	
    private static transient TaskCache openCache = new TaskCache(new QueryWithCatalog());

	protected CachedTable(String db, String name, Object file, int modType, int accessType, int transType)
		throws SQLException {
		
		super(db, name, modType, accessType, transType);
        this.table = file;
	}

    public Object getTable() {
        return table;
    }

    public void releaseTable() throws SQLException {
        table = null;
    }

    protected TaskCache getCache() {
    	return openCache;
    }

	public static final TableHandle openTable(RemoteConnection conn, TableSource expr, ColumnMetaInfo layout) throws SQLException {
        Object os = openCache.loadEntry(layout.toString(), 0x1000, new Object[] {conn, expr, layout}, 6, conn.getOptions());
        if (os == Constants.TIMEOUT) {
            throw ErrorFactory.createException("Timeout Interrupted Exception: beyond " + conn.getOptions().timeout + " msecs to open a table of " + expr.getLocation() + ".", 721152);
        }
        // The cached object must be a CachedTable here; it is wrapped in a new handle that carries
        // the connection's options and open mode.
        return new TableHandle(expr, (CachedTable) os, conn.getOptions(), conn.getOptions().openMode);
	}

	public static final TableHandle openTableByName(RemoteConnection conn, TableSource expr, String sql) throws SQLException {
        Object os = openCache.loadEntry(sql.toString(), 0x1000, new Object[] {conn, expr, sql}, 6, conn.getOptions());
        if (os == Constants.TIMEOUT) {
            throw ErrorFactory.createException("Timeout Interrupted Exception: beyond " + conn.getOptions().timeout + " msecs to open a table of " + expr.getLocation() + ".", 721152);
        }
        // Unlike openTable, the cached object is returned as is, so entries stored under SQL keys
        // must already be TableHandle objects.
        return (TableHandle) os;
	}

}
