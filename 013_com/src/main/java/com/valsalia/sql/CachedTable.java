/*
 * Keeps an opened table object as an entry in one static cache that every instance shares, with
 * loading handed to a TableLoader. Both static open methods look the entry up by the string form
 * of the cache key and pass the owner, table info and key to the loader as an argument array. A
 * TimeoutFlag result becomes an SQLException that reports the owner's timeout setting. open wraps
 * the acquired CachedTable in a new Table using the owner's settings and open mode, while
 * openTableByName returns the acquired object cast to Table.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import com.valsalia.table.TableInfo;
import com.valsalia.concurrent.Cache;
import com.valsalia.concurrent.CacheEntry;
import com.valsalia.global.SQLID;

import java.sql.SQLException;

public class CachedTable extends CacheEntry {

    /**
     * Set by the constructor and cleared to null by release, so getTable returns null after a
     * release.
     */
    private Object table;

    /**
     * Static, so every CachedTable and both open methods use this single cache.
     */
    private static transient com.valsalia.concurrent.Cache cache
	= new com.valsalia.concurrent.Cache(new TableLoader());

//***************************************************************

    protected CachedTable(String fileName, String suffix, Object table, int deep, int done, int max) throws SQLException {

        super(fileName, suffix, deep, done, max);

        this.table = table;
    }

//***************************************************************

    public Object getTable() {

        return table;
    }

//***************************************************************

    public void release() throws SQLException {

        table = null;
    }

//***************************************************************

    protected com.valsalia.concurrent.Cache getCache() {

        return cache;
    }

    public static final Table open(JdbcConnection owner, TableInfo tableInfo, CacheKey cacheKey) throws SQLException {

	String fileName = cacheKey.toString();

	Object result = cache.acquire(fileName, 4096, new Object[] {owner, tableInfo, cacheKey}, 6, owner.getSettings());
	// Compared by identity against the sentinel, so only that exact flag object counts as a
	// timeout.
	if (result == SQLID.TimeoutFlag) {

	    throw SqlErrors.create(
		    "Timeout Interrupted Exception: beyond " + (owner.getSettings()).timeout +
		    " msecs to open a table of " + tableInfo.getName() + ".", 721152);
	}

	return new Table(tableInfo, (CachedTable) result, (owner.getSettings()), (owner.getSettings()).openMode);
    }

//***************************************************************

    public static final Table openTableByName(JdbcConnection owner, TableInfo tableInfo, String cacheKey) throws SQLException {

	// cacheKey is already a String here, so toString returns the same text.
	String fileName = cacheKey.toString();

	Object result = cache.acquire(fileName, 4096, new Object[] {owner, tableInfo, cacheKey}, 6, owner.getSettings());
	if (result == SQLID.TimeoutFlag) {

	    throw SqlErrors.create(
		    "Timeout Interrupted Exception: beyond " + (owner.getSettings()).timeout +
		    " msecs to open a table of " + tableInfo.getName() + ".", 721152);
	}

	return (Table)result;
    }
}
