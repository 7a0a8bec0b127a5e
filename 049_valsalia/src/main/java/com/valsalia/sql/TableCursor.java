/*
 * Read-only Database view of one row of an AbstractTable. setRow stores the row number, a
 * reference to the raw byte array and its length, and must run before tryRead or getValue, which
 * decode those bytes through the table. Every read goes through checkOpen, which throws once the
 * table is closed. getRowIndex and getRowPosition both return the stored row.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * 表的当前行游标
 */
public class TableCursor implements Database
{
   private transient AbstractTable table;
   public transient int row;
   private transient byte[] data;
   private transient int length;

   private AbstractTable checkOpen() throws SQLException
   {
	   if (table.isClosed()){
		   throw SQLState.SQLException("Failed to access table "+table.getTableName()+" for it has been closed.",
		         393216);
	   }
	   return table;
   }
   public int getRowIndex(){
	   return row;
   }
   public int getRowPosition()
   {
	   return row;
   }
   public TableCursor(AbstractTable table){
       this.table = table;
   }
   public void setRow(int row,byte[] data,int length){
       this.row = row;
       this.data = data;
       this.length = length;
   }
   public boolean tryRead() throws SQLException
   {
       return checkOpen().applyBytes(data,length);
   }
   public Object getValue(BaseRecord column,int length,String catalog)
        throws SQLException
    {
        // The stored length describes the whole row buffer, while the length parameter is passed
        // separately for the column being decoded.
        return checkOpen().decodeValue(data,this.length,column,length,catalog);
    }
}
