/*
 * Caches the text of a callable statement and describes its result columns and parameters as rows.
 * The metadata is fetched lazily on the first describe call by preparing the statement once. The
 * statement is closed in a finally block, and both metadata objects are kept for later calls.
 * Result columns and parameters whose names match the pattern become 13-field rows in the caller's
 * list.
 */
package com.valsalia.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueConverter;

public class StatementMetadata {
    public String sql;
    private ResultSetMetaData resultMeta;
    private ParameterMetaData paramMeta;
    private int declaredParams;
    private boolean function;
    /**
     * Before describe has fetched metadata, this falls back to the count given to the constructor.
     */
    public int getParamCount() throws SQLException {
        if (this.paramMeta != null) return this.paramMeta.getParameterCount();
        return this.declaredParams;
    }
    public boolean isFunction() {
        return this.function;
    }
    public StatementMetadata(String sql_,int params,boolean function) {
        sql = sql_;
        declaredParams = params;
        this.function = function;
    }
    public void describe(Connection con,ObjectList rows,String catalog,String schema,String table,String pattern) throws SQLException {
        // Runs at most once while resultMeta remains non-null. A failing prepareCall propagates,
        // and nothing is cached.
        if (resultMeta == null) {
            CallableStatement stmt = con.prepareCall(sql);
            try {
                resultMeta = stmt.getMetaData();
                paramMeta = stmt.getParameterMetaData();
            } finally{stmt.close();}
        }
        if (resultMeta != null) {
            // JDBC column indexes are 1-based. Display size fills both the seventh and eighth
            // slots, and the last slot holds the column's underlying name.
            for(int i=1;i<=resultMeta.getColumnCount();i++) {
                String column = resultMeta.getColumnLabel(i);
                if (!JdbcConnection.matchesPattern(column,pattern)) continue;
                rows.add(new Object[] { catalog,schema,table,column,
                               ValueConverter.integerObject(3),ValueConverter.integerObject(resultMeta.getColumnType(i)),
                               resultMeta.getColumnTypeName(i),ValueConverter.integerObject(resultMeta.getColumnDisplaySize(i)),
                               ValueConverter.integerObject(resultMeta.getColumnDisplaySize(i)),ValueConverter.integerObject(resultMeta.getScale(i)),
                               ValueConverter.integerObject(10),ValueConverter.integerObject(1),
                               resultMeta.getColumnName(i)
                              });
            }
        }

        if (paramMeta != null) {
            for(int i=1;i<=paramMeta.getParameterCount();i++) {
                // The cast requires the driver's own parameter metadata class; another
                // ParameterMetaData would throw ClassCastException. Precision fills both size
                // slots, and the name slot is null.
                String column = ((HxttParameterMetaData)paramMeta).getParameterName(i);
                if (!JdbcConnection.matchesPattern(column,pattern)) continue;
                rows.add(new Object[] { catalog,schema,table,column,
                               ValueConverter.integerObject(1),ValueConverter.integerObject(paramMeta.getParameterType(i)),
                               paramMeta.getParameterTypeName(i),ValueConverter.integerObject(paramMeta.getPrecision(i)),
                               ValueConverter.integerObject(paramMeta.getPrecision(i)),ValueConverter.integerObject(paramMeta.getScale(i)),
                               ValueConverter.integerObject(10),ValueConverter.integerObject(2),
                               null
                              });
            }
        }
    }
}
