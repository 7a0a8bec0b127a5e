/*
 * Holds a callable SQL text and lists its result columns and parameters as rows whose names match
 * a pattern. The metadata is read on the first collectColumns call by preparing the call on the
 * given connection; later calls reuse it, whatever connection they pass.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.ValueUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ColumnMetaReader {
   public String sql;

   private ResultSetMetaData resultMeta;

   private ParameterMetaData paramMeta;

   /**
    * Count given at construction; used only until parameter metadata has been read.
    */
   private int paramCount;

   private boolean returnsResultSet;

   /**
    * Uses the driver's count once collectColumns has read parameter metadata.
    */
   public int getParamCount() throws SQLException {
      return this.paramMeta != null? this.paramMeta.getParameterCount() : this.paramCount;
   }

   public boolean isReturnsResultSet() {
      return this.returnsResultSet;
   }

   public ColumnMetaReader(final String sql, final int paramCount, final boolean returnsResultSet) {
      super();
      this.sql = sql;
      this.paramCount = paramCount;
      this.returnsResultSet = returnsResultSet;
   }

   /**
    * Appends one row per result column whose label matches, then one per matching parameter.
    * Result rows carry 3 and 1 in their fifth and twelfth fields and the column name last;
    * parameter rows carry 1 and 2 there and null last. Both repeat the display size or precision
    * twice and fix one field at 10.
    */
   public void collectColumns(final Connection connection, final ExprList rows, final String catalog, final String schema, final String procedure, final String columnPattern) throws SQLException {
      // The statement is closed right after its metadata is read. If the driver returns no result
      // metadata, resultMeta stays null and the prepare runs again on the next call.
      if(this.resultMeta == null) {
         CallableStatement statement = connection.prepareCall(this.sql);

         try {
            this.resultMeta = statement.getMetaData();
            this.paramMeta = statement.getParameterMetaData();
         } finally {
            statement.close();
         }
      }

      if(this.resultMeta != null) {
         for(int i = 1; i <= this.resultMeta.getColumnCount(); ++i) {
            String columnLabel = this.resultMeta.getColumnLabel(i);
            if(BaseConnection.matches(columnLabel, columnPattern)) {
               Object[] row = new Object[]{catalog, schema, procedure, columnLabel, ValueUtil.toInteger(3), ValueUtil.toInteger(this.resultMeta.getColumnType(i)), this.resultMeta.getColumnTypeName(i), ValueUtil.toInteger(this.resultMeta.getColumnDisplaySize(i)), ValueUtil.toInteger(this.resultMeta.getColumnDisplaySize(i)), ValueUtil.toInteger(this.resultMeta.getScale(i)), ValueUtil.toInteger(10), ValueUtil.toInteger(1), this.resultMeta.getColumnName(i)};
               rows.add(row);
            }
         }
      }

      if(this.paramMeta != null) {
         for(int i = 1; i <= this.paramMeta.getParameterCount(); ++i) {
            // Parameter names are read through NamedParameterMetaData, so paramMeta must be of that
            // type here.
            String parameterName = ((NamedParameterMetaData)this.paramMeta).getParameterName(i);
            if(BaseConnection.matches(parameterName, columnPattern)) {
               Object[] row = new Object[]{catalog, schema, procedure, parameterName, ValueUtil.toInteger(1), ValueUtil.toInteger(this.paramMeta.getParameterType(i)), this.paramMeta.getParameterTypeName(i), ValueUtil.toInteger(this.paramMeta.getPrecision(i)), ValueUtil.toInteger(this.paramMeta.getPrecision(i)), ValueUtil.toInteger(this.paramMeta.getScale(i)), ValueUtil.toInteger(10), ValueUtil.toInteger(2), null};
               rows.add(row);
            }
         }
      }

   }
}
