/*
 * Runs a metadata query for a table inside the catalog that the table name points to, copies the
 * whole result into an in-memory ArrayResultSet and wraps it in a CatalogResult for caching. The
 * connection's catalog is switched only for the query and is restored afterwards, even if the
 * query fails.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.CacheLoader;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * task to run a metadata query in the table's catalog and cache its result<p>
 */

class CatalogQueryTask implements CacheLoader {
    public Object execute(String holderKey, int cacheTimeout, Object arg, int writeRowByByte, com.valsalia.concurrent.FileConfig config, Object reg) throws SQLException {
        // arg must be an Object array holding the connection, the table name and the query holder,
        // in that order.
        final Object loaderArg[] = (Object[])arg;
        BaseConnection cn = (BaseConnection)loaderArg[0];
        QualifiedName table = (QualifiedName)loaderArg[1];
        QueryHolder query = (QueryHolder)loaderArg[2];

		String oldDatabase = cn.getCatalog();
		String newDatabase = table.getSchema();
		// Catalog and schema are joined with '/': catalog "db" and schema "s" give "db/s". Either
		// one alone is used as is, and with neither the catalog stays unchanged.
		if(table.getCatalog() != null)
			if(newDatabase == null)
				newDatabase = table.getCatalog();
			else
				newDatabase = table.getCatalog()+'/'+newDatabase;
			
		if(newDatabase != null)
			cn.setCatalog(newDatabase);

		try {
		        JdbcStatement statement = (JdbcStatement)cn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                ResultSet resSet = null;
                com.valsalia.sql.common.ArrayResultSet queryRs;
                try {
                resSet = statement.executeQuery(query.sql);
                // The rows are copied, by cloning or by building a full cache, because the result
                // set and statement are closed before returning.
                if(resSet instanceof com.valsalia.sql.common.ArrayResultSet) {
                        queryRs = (com.valsalia.sql.common.ArrayResultSet)((com.valsalia.sql.common.ArrayResultSet) resSet).clone();
                }
                else {
                        queryRs = ((ScrollResultSet) resSet).buildFullCache();
                }
                } finally {
                        try {
                                if (resSet != null)
                                        resSet.close();
                        } finally {
				statement.close();
                        }
                }
                return new CatalogResult(holderKey, table.getTable(), queryRs, writeRowByByte, config.idleMillis,
        				config.delayedCloseMillis);
        } finally {
			// The old catalog is restored only when it was switched above.
			if (newDatabase != null) {
				cn.setCatalog(oldDatabase);
			}
		}
    }
}
