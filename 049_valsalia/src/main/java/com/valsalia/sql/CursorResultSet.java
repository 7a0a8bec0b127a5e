/*
 * Cursor-side data source that forwards nearly every operation to the TableBase returned by
 * getCore, passing along its inherited settings and resultContext. Row keys live in a
 * KeyValueIndex window (keys, count, position, plus per-column value and flag caches), which
 * seekRow, resetLowKey and resetHighKey move and getCachedValue reads through. Rows enter through
 * fetchRows from a JDBC ResultSet or through buildRow from value arrays, and leave through
 * loadRows and openResultSet. Several small helpers turn a SQLException from the table into false,
 * 0 or null instead of throwing.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DateFormats;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Vector;

public class CursorResultSet extends DataSource2 {
   protected CursorResultSet(RecordList transactionmanager, 
                             String path,
                             ColumnMeta columnmeta, 
                             int securitykeyid,
                             FileOptions fileoptions) {
      super(transactionmanager, path, columnmeta, securitykeyid, fileoptions);
   }
   
   /**
    * The cast assumes the inherited table is a TableBase; any other type makes this throw
    * ClassCastException.
    */
   protected TableBase getCore() throws SQLException {
      return (TableBase)super.getTable();
   }
   
   protected boolean addLongData(byte[] key)throws SQLException{
	    	      TableBase table=getCore();
	    	      return table.isLocked(key);
	}
    	
    /**
     * Returns false without trying to lock when the key is pending, and also when acquireLock
     * fails with a SQLException within settings.timeout, so callers see a refused lock rather than
     * an exception.
     */
    protected boolean setLongData(Object context,byte[] key)throws SQLException{
    	      TableBase table=getCore();
    	      if(table.isPending(key)) return false;
    	      try{	
    	       table.acquireLock(context,key,false,settings.timeout);	
    	      }
    	      catch(SQLException e){
    	    	       return false;
    	      }
    	    return true;  
    }
    	
    protected boolean updateValue(Object tag,byte[]key)throws SQLException{
    	    	return getCore().matchesRecord(tag,key);
    }


    /**
     * A closed source leaves the collector untouched rather than throwing.
     */
    public void loadRows(Vector collector) throws SQLException {
       if (!isClosed()) {
          getCore().collectRows(collector);
       }  // end if
    }  // end method

    
    /**
     * Collects the rows into a fresh Vector before the table wraps them, so a closed source yields
     * a result set built from an empty list.
     */
    public ResultSet openResultSet() throws SQLException{
         Vector rs=new Vector();
         loadRows(rs);  
         return getCore().buildResultSet(rs,resultContext);
    } 
  
    
    // 通过游标的偏移量来定位键码位置
	protected boolean seekRow(KeyValueIndex keyvalueindex, int i) throws SQLException {
		  // The target key is derived from the key at the current position and the offset i; the
		  // fast path then checks whether it sits exactly i slots away, e.g. position 2 with i = 1
		  // checks slot 3.
		  byte[] abyte0 = toKeyBytes(keyvalueindex.keys[keyvalueindex.position], i);
          int j = keyvalueindex.position + i;
          if (j < keyvalueindex.count && j >= 0
              && ArrayUtil.bytesEqual(keyvalueindex.keys[j], abyte0)) {
             keyvalueindex.position = j;
             return true;
          }  // end if
                    
          // Otherwise scans all count loaded keys; only when none matches does it ask the table to
          // read the key, using the window's rows value.
          for (int k = 0; k < keyvalueindex.count; k++) {
             if (ArrayUtil.bytesEqual(keyvalueindex.keys[k], abyte0)) {
                keyvalueindex.position = k;
                return true;
             }  // end if
          }  // end for
          
          return findRow(abyte0, keyvalueindex, keyvalueindex.rows);
    }
		
   protected boolean findRow(byte[] key,KeyValueIndex keyvalueindex,int i)throws SQLException{
        TableBase table=getCore();
	    	return table.readRecord(getRecordList(),key,keyvalueindex,i,settings.timeout);
  } 	
   
   public byte[] toKeyBytes(byte wholeKey[],int length) throws SQLException{
   	    TableBase table=getCore();
   	    return table.transformBlock(wholeKey,length);
  }
   
  protected int fetchRows(int columns[],ResultSet rs)throws SQLException{
       TableBase table=getCore();
       table.checkOpen();
       int rows=0;
       // One tags array is refilled for every row, so each buildRecord call sees the current row's
       // values in column order.
       Object[] tags=new Object[columns.length];
       boolean useObjects=false;	 
       Calendar cal=settings.calendar;
       while(rs.next()){
           for(int i=0;i<columns.length;i++){
         	     Object tag=rs.getObject(i+1);	
         	     // Dates are converted through the settings calendar only when one is set;
         	     // java.sql.Date and Time are tested first because both extend java.util.Date,
         	     // which otherwise falls to the timestamp conversion.
         	     if(tag instanceof java.util.Date && cal!=null){
         	         if(tag instanceof java.sql.Date)
         	            tag=DateFormats.convertDate((java.sql.Date)tag, cal,useObjects);
         	         else if(tag instanceof Time)
         	        	    tag=DateFormats.convertTime((Time)tag,cal,useObjects);
         	         else
         	        	    tag=DateFormats.convertTimestamp((java.util.Date)tag,cal,useObjects); 
         	     }
         	     tags[i]=tag;
           }  // end for
           table.buildRecord(this, columns,tags,null,settings,resultContext);
           rows++;
       }  // end while
       return rows;
   }  // end method
  
   
   protected byte[] buildRow(int columns[], Object values[], Object oldValues[])throws SQLException{
   	TableBase table=getCore();
        table.checkOpen();
        return table.buildRecord(this,columns,values,oldValues,settings,resultContext);
   }  // end method

   protected byte[] computeRow(KeyValueIndex keyvalueindex, 
                              byte[] abyte0,
                              int[] ai, 
                              Object[] aTag,
                              Object[] atag1, 
                              int[] ai1,  
                              boolean flag)throws SQLException{
    	         return getCore().readBlock(this,abyte0,
    	        		                           keyvalueindex,
    	        		                           ai,aTag,atag1,ai1,flag,settings,resultContext);
   }
      
   protected boolean matchKey(byte abyte0[], boolean flag)throws SQLException{
     return (getCore()).tryLock(this,abyte0,flag,settings,resultContext);
  }
  
  
  protected Object getCachedValue(KeyValueIndex index,IndexedRecord fieldimp,int flag, String s)
          throws SQLException {
          TableBase table=getCore();
          // A record deleted at the current position reads as null before any cache is touched.
          if(table.isDeleted(index.keys[index.position])) return null;
      try{

          
          // With flag not 7, bit 0 set and a VARCHAR (12) or CHAR (1) column, the value is read
          // fresh each time and never cached; every other read fills the per-position, per-column
          // cache once and then reuses it.
          if (flag != 7 && (flag & 1) != 0
                  && (fieldimp.getSqlType() == 12 || fieldimp.getSqlType() == 1)) {
              return table.readValue(index, fieldimp, flag, s);
          } else if (!index.flags[index.position][fieldimp.fileIndex]) {
              index.values[index.position][fieldimp.fileIndex] = table.readValue(index, fieldimp,
                      flag, s);
              index.flags[index.position][fieldimp.fileIndex] = true;
          }
          return index.values[index.position][fieldimp.fileIndex];

      } catch (NullPointerException npe) {
          throw SQLState.SQLException("You are trying to access a closed table.",
                  393216);
      }
  } 
	     
   /**
    * Puts the table's header key in slot 0 and empties the window so the cursor restarts from
    * there; resetHighKey does the same with the record key.
    */
   protected void resetLowKey(KeyValueIndex keyvalueindex)throws SQLException{
         keyvalueindex.keys[0] = getLowKey();
         keyvalueindex.position = 0;
         keyvalueindex.count = 0;
   }  

   protected void resetHighKey(KeyValueIndex keyvalueindex)throws SQLException{
         keyvalueindex.keys[0] = getHighKey();
         keyvalueindex.position = 0;
         keyvalueindex.count = 0;
   }  
  
   protected byte[] getLowKey() throws SQLException{
   	   return (getCore()).getHeaderKey();
   }  
   
   protected byte[] getHighKey()throws SQLException{
   	return (getCore()).getRecordKey();
   }  
        
   protected int lengthOf(byte abyte0[])throws SQLException{
       return (getCore()).getRecordSize(abyte0);
   }  

   /**
    * A failing lookup reports index 0 instead of throwing.
    */
   protected int indexOf(byte abyte0[]){
       try{
       return (getCore()).indexOfRecord(abyte0);
       }
       catch(SQLException e){
       	return 0;
       }
   }  

   /**
    * Returns null when the table raises a SQLException.
    */
   protected byte[] getRowBytes(int i){
   	try{
   	    return (getCore()).getRowBytes(i);
        }
        catch(SQLException e){
         	return null;
       }   	
   }  

   /**
    * Any SQLException from releasing the context is discarded.
    */
   protected void releaseBlock(DataGrid resultset){
       try{
       (getCore()).releaseContext(resultset);
       }
       catch(SQLException e){
       }
  }
}
