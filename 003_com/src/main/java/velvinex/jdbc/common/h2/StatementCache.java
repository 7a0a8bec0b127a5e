/*
 * Caches c objects in a Hashtable keyed by OperationTables.getCacheTableName of a name. put takes
 * that name from the object's a(), while contains, get and remove take it as a plain string, so
 * both sides pass through the same key mapping. clear drops the table itself, so it has to be the
 * last call made on an instance.
 */
package velvinex.jdbc.common.h2;

import java.util.Hashtable;

/**
 * Кеш запросов
 */
public class StatementCache
{
    private Hashtable cache = new Hashtable();

    /**
     * A second put whose name maps to the same key replaces the earlier entry.
     */
    void put(velvinex.database.a.c sql)
    {
        cache.put(OperationTables.getCacheTableName(sql.a()), sql);
    }

    public boolean contains(String sqlName)
    {
        return cache.containsKey(OperationTables.getCacheTableName(sqlName));
    }

    public velvinex.database.a.c get(String sqlName)
    {
        // Returns null when nothing is stored under the mapped key.
        return (velvinex.database.a.c)cache.get(OperationTables.getCacheTableName(sqlName));
    }

    public void remove(String sqlName)
    {
        cache.remove(OperationTables.getCacheTableName(sqlName));
    }

    void clear()
    {
        if (cache != null) cache.clear();
        cache = null;
    }


    /**
     * Puts two b objects, then prints contains and the fetched entry's if_() for each name.
     */
    public static void runSample(String[] args) throws Throwable
    {
        StatementCache statementCache = new StatementCache();

        statementCache.put(new velvinex.database.a.b("дубликаты", "select * from test"));
        System.out.println(statementCache.contains("дубликаты"));
        System.out.println(statementCache.get("дубликаты").if_());
        statementCache.put(new velvinex.database.a.b("a", "select * from test2"));
        System.out.println(statementCache.contains("a"));
        System.out.println(statementCache.get("a").if_());
    }

}
