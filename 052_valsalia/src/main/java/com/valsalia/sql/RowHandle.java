/*
 * Pairs a BaseTable with one row's raw bytes and parameter array, which setData sets together.
 * Each method that asks the table first goes through checkTable, which may throw SQLException code
 * 393216, and then passes data or params to the table.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class RowHandle implements ColumnSource {
   private transient BaseTable table;
   public transient byte data[];
   private transient Object params[];

   private BaseTable checkTable() throws SQLException {
      if ( table.isOpen() )
         throw SQLState.SQLException( "Failed to access table " + table.getName( ) + " for it has been closed.", 393216 );
      return table;
   }

   public byte[] getData( ) {
      return this.data;
   }

   public int getRowCount( ) {
      try {
         // Any SQLException, including the one from checkTable, yields 0 instead of being thrown.
         return checkTable( ).rowIdOf( this.data );
      } catch ( SQLException ignore ) {
         return 0;
      }
   }

   public RowHandle( BaseTable table ) {
      this.table = table;
   }

   public void setData( byte[] data, Object[] params ) {
      this.data = data;
      this.params = params;
   }

   public boolean isEmpty( ) throws SQLException {
	 return checkTable( ).isNull( this.params );
   }

   public boolean isAfterLast( ) throws SQLException {
      return checkTable( ).isLocked( this.data );
   }

   public Object getValue( ColumnMeta2 columnInfo, int recstart, String label ) throws SQLException {
      // Cell values are evaluated from params, not from the raw bytes.
      return checkTable( ).evaluateCell( this.params, columnInfo, recstart, label );
   }
}
