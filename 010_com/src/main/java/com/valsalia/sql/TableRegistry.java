/*
 * Keeps two name-to-object maps, a table map guarded by the instance lock and a cache guarded by
 * its own lock. Flags choose whether an existing entry is kept or replaced. findMatching treats
 * each registered name as a pattern: shell-style * and ? become LIKE wildcards after any literal %
 * and _ are escaped, and the first name whose pattern matches the argument supplies the result.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class TableRegistry {

    public synchronized int addTable(boolean flag, String s, Object obj)
        throws SQLException
    {
        // With the flag set, an existing name is kept and 0 returned; otherwise the entry is put,
        // replacing any earlier one, and 1 returned.
        if(tables.get(s) != null && flag)
        {
            return 0;
        } else
        {
            tables.put(s, obj);
            return 1;
        }
    }

    public synchronized int dropTable(boolean flag, String s)
        throws SQLException
    {
        // A missing name returns 0 when the flag is set and raises an error otherwise.
        Object removed = tables.remove(s);
        if(removed == null)
            if(flag)
                return 0;
            else
                throw com.dorlafen.global.ErrorFactory.createException((new StringBuffer()).append("Failed to drop table ").append(s).append(" because it doesn't exist.").toString(), 0x34000);
        else
            return 1;
    }

    public synchronized Object findMatching(String s)
        throws SQLException
    {
        Object found = null;
        if(tables.size() > 0)
        {
            // Names are tried in the order keys() returns them, and the first matching pattern
            // wins; no match gives null.
            Object names[] = tables.keys();
            for(int i = 0; i < names.length; i++)
                if(likeMatch(s, (String)names[i]))
                    return tables.get(names[i]);

        }
        return found;
    }

    public int putCached(boolean flag, String s, Object obj)
        throws SQLException
    {
        synchronized(cache)
        {
            if(cache.get(s) != null)
            {
                // Same rule as addTable: with the flag set an existing entry is kept and 0
                // returned.
                if(flag)
                    return 0;
                cache.put(s, obj);
            } else
            {
                cache.put(s, obj);
            }
            return 1;
        }
    }

    public Object getCached(String s)
    {
        synchronized(cache)
        {
            return cache.get(s);
        }
    }

    public Object peekCached(String s)
    {
        synchronized(cache)
        {
            // Removes the entry as it returns it, so a second call for the same name finds
            // nothing.
            return cache.remove(s);
        }
    }

    public TableRegistry()
    {
        tables = new com.dorlafen.global.EncodingMap(2, true);
        cache = new com.dorlafen.global.EncodingMap(50, true);
    }

    public static final boolean hasWildcard(String s)
    {
        if(s.indexOf('*') >= 0 || s.indexOf('?') >= 0 )
            return true;
        else
            return false;
    }

    public static final boolean likeMatch(String src, String pattern)
            throws SQLException
        {
            Character escapeChar = null;
            // Literal % and _ are escaped with a backslash first, and the backslash is made the
            // escape character so they match only themselves. For example, a_b* becomes a\_b%.
            if(pattern.indexOf('%') >= 0)
            {
                escapeChar = new Character('\\');
                pattern = com.dorlafen.global.StringCodec.replace(pattern, "%", (new StringBuffer()).append("\\").append("%").toString());
            }
            if(pattern.indexOf('_') >= 0)
            {
                if(escapeChar == null)
                    escapeChar = new Character('\\');
                pattern = com.dorlafen.global.StringCodec.replace(pattern, "_", (new StringBuffer()).append("\\").append("_").toString());
            }
            if(pattern.indexOf('*') >= 0)
                pattern = com.dorlafen.global.StringCodec.replace(pattern, "*", (new StringBuffer()).append("").append("%").toString());
            if(pattern.indexOf('?') >= 0)
                pattern = com.dorlafen.global.StringCodec.replace(pattern, "?", (new StringBuffer()).append("").append("_").toString());

            // 1072 selects the LIKE operation
            if(com.valsalia.aggregate.ColumnSet.createOperation(1072, src, pattern, escapeChar, null).evaluate(96, null) == Boolean.TRUE)
                return true;
            else
                return false;
        }
    private com.dorlafen.global.EncodingMap tables;
    private com.dorlafen.global.EncodingMap cache;
}
