/*
 * Describes the result columns and parameters of a callable SQL statement as rows of metadata,
 * filtered by a column-name pattern. fillColumns prepares the stored statement once and caches its
 * result-set and parameter metadata in fields. It then appends one Object[] for each matching
 * result column, followed by one for each matching parameter, to the supplied list. getColumnCount
 * uses the cached parameter count once it exists and falls back to the count given at construction
 * before that.
 */
package com.valsalia.sql;

import com.valsalia.global.IntegerCache;
import com.valsalia.global.ObjectList;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ColumnMetadataQuery {
    /**
     * Statement text passed to prepareCall; it is set from the constructor's name argument.
     */
    public String sql;
    private ResultSetMetaData resultMeta;
    private ParameterMetaData paramMeta;
    /**
     * Read by getColumnCount only while paramMeta is still null.
     */
    private int paramCount;
    private boolean functionFlag;

    public int getColumnCount() throws SQLException {
        return paramMeta != null ? paramMeta.getParameterCount() : paramCount;
    }

    public boolean isFunction() {
        return functionFlag;
    }

    public ColumnMetadataQuery(String name, int paramCount0, boolean isFunction) {
        sql = name;
        paramCount = paramCount0;
        functionFlag = isFunction;
    }

    public void fillColumns(Connection conn, ObjectList listener, String catalog,
            String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        // Metadata is fetched only while resultMeta is unset, so later calls reuse the cached
        // objects without preparing again; a null from getMetaData leaves the cache empty and the
        // next call prepares the statement again.
        if (resultMeta == null) {
            CallableStatement cs = conn.prepareCall(sql);
            try {
                resultMeta = cs.getMetaData();
                paramMeta = cs.getParameterMetaData();
            } finally {
                cs.close();
            }
        }
        if (resultMeta != null) {
            // JDBC column indexes start at 1, so the loop runs from 1 up to and including the
            // column count.
            for (int i = 1; i <= resultMeta.getColumnCount(); i++) {
                String colName = resultMeta.getColumnLabel(i);
                if (!PatternMatcher.matches(colName,columnNamePattern)) {
                	continue;
                }
                
                // Row layout: the three pattern arguments as given, the column label, a fixed 3,
                // the SQL type code, the type name, the display size twice, the scale, a fixed 10,
                // a fixed 1, and the column's underlying name.
                Object[] line = new Object[] { catalog, schemaPattern, tableNamePattern, colName,
                        IntegerCache.valueOf(3),
                        IntegerCache.valueOf(resultMeta.getColumnType(i)),
                        resultMeta.getColumnTypeName(i),
                        IntegerCache.valueOf(resultMeta.getColumnDisplaySize(i)),
                        IntegerCache.valueOf(resultMeta.getColumnDisplaySize(i)),
                        IntegerCache.valueOf(resultMeta.getScale(i)),
						IntegerCache.valueOf(10),
						IntegerCache.valueOf(1),
						resultMeta.getColumnName(i) };
                listener.add((Object) line);
            }
        }
        if (paramMeta != null) {
            for (int i = 1; i <= paramMeta.getParameterCount(); i++) {
                // Parameter names are read through a package-specific metadata class, so paramMeta
                // is cast before reading them.
                String cName = ((com.valsalia.sql.HxttParameterMetaData)paramMeta).getParameterName(i);
                if ( !PatternMatcher.matches(cName,columnNamePattern)) {
                	continue;
                }
                
                // Same layout as the result-column rows, but with 1 in the fifth slot, precision
                // in place of display size, 2 in the twelfth slot and null as the last element.
                Object[] line = new Object[] { catalog, schemaPattern, tableNamePattern, cName,
                        IntegerCache.valueOf(1),
                        IntegerCache.valueOf(paramMeta.getParameterType(i)),
                        paramMeta.getParameterTypeName(i),
                        IntegerCache.valueOf(paramMeta.getPrecision(i)),
                        IntegerCache.valueOf(paramMeta.getPrecision(i)),
                        IntegerCache.valueOf(paramMeta.getScale(i)),
                        IntegerCache.valueOf(10),
						IntegerCache.valueOf(2),
						null };
                listener.add((Object) line);
            }
        }
    }

}
