/*
 * Captures result-column and parameter metadata by preparing the SQL as a call once and closing it
 * at once. fillColumns then turns that metadata into 13-element column rows that match a name
 * pattern, appending them to a caller-supplied list.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class StatementMeta{
        public   String sql;
        public ResultSetMetaData columnMeta;
        public  ParameterMetaData paramMeta;
        public transient PooledTable connection;
        /**
         * The finally block closes the statement even when reading metadata fails, so only the
         * metadata objects are kept.
         */
        public StatementMeta(Connection con,String sql) throws SQLException{
            this.sql=sql;
             CallableStatement stmt=con.prepareCall(sql);
             try{
                 columnMeta=stmt.getMetaData();
                 paramMeta=stmt.getParameterMetaData();
             }finally{
                 stmt.close();
             }
        }       /**
         * Adds one row per matching result column and per matching parameter.
         */
        public void fillColumns(ObjectArrayList result,String catalog,String schema,String table,String columnFilter) throws SQLException{
            if(columnMeta!=null){
                // JDBC metadata indexes start at 1, hence the inclusive upper bound.
                for(int i=1;i<=columnMeta.getColumnCount();i++){
                    String colName=columnMeta.getColumnLabel(i);
                    if(! AbstractConnection.matchesPattern(colName, columnFilter)){
                        continue;
                    }
                    // Result-column rows carry 3 in the fifth slot and 1 in the twelfth, use the
                    // display size for both size slots and end with the column name.
                    result.add((Object) new Object[]{catalog, schema, table, colName, ObjectArrayUtil.valueOf(3), ObjectArrayUtil.valueOf(columnMeta.getColumnType(i)), columnMeta.getColumnTypeName(i),   ObjectArrayUtil.valueOf(columnMeta.getColumnDisplaySize(i)), ObjectArrayUtil.valueOf(columnMeta.getColumnDisplaySize(i)),    ObjectArrayUtil.valueOf(columnMeta.getScale(i)), ObjectArrayUtil.valueOf(10), ObjectArrayUtil.valueOf(1), columnMeta.getColumnName(i)});
                }
            }
            if(paramMeta!=null){
                // Parameter rows use the same layout but with 1 and 2 in those slots, precision in
                // both size slots and null at the end.
                for(int i=1;i<=paramMeta.getParameterCount();i++){
                    // The parameter metadata must be a NamedParameterMetaData, or this cast throws
                    // ClassCastException.
                    String colName=((NamedParameterMetaData)paramMeta).getParameterName(i);
                    if(! AbstractConnection.matchesPattern(colName, columnFilter)){
                        continue;
                    }
                    // Non-matching parameter names are skipped, so the list receives only
                    // parameters that match the filter.
                    result.add((Object) new Object[]{catalog, schema, table, colName, ObjectArrayUtil.valueOf(1), ObjectArrayUtil.valueOf(paramMeta.getParameterType(i)), paramMeta.getParameterTypeName(i),   ObjectArrayUtil.valueOf(paramMeta.getPrecision(i)), ObjectArrayUtil.valueOf(paramMeta.getPrecision(i)),    ObjectArrayUtil.valueOf(paramMeta.getScale(i)), ObjectArrayUtil.valueOf(10), ObjectArrayUtil.valueOf(2), null});
                }
            }
        }
    }
