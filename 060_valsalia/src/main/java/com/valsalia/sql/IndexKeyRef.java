/*
 * Record keyed by a byte array that hands each operation to its owning connection's lock table:
 * saving goes to applyChange, deleting to update, the existence check to insert, and writing to
 * matchesBytes. The constructor stores the key through ArrayUtil.copy, keeps the other arrays as
 * given and adds 2000 to the type.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

public class IndexKeyRef extends RawRecord implements Lockable {
	
   public byte[] keyBytes;
   public ConnHolder ownerConn;
   public IndexKeyRef(ConnHolder pt, int none, byte[] keyBytes, byte[] payload,byte[] rowdata
		   ,int dataSize,int type,String colName){
	   this.ownerConn = pt;
      this.number = none;
      this.keyBytes  = ArrayUtil.copy(keyBytes);
      this.payload = payload;
      this.header    = rowdata;
      this.dataSize = dataSize;
      this.type = type + 2000;
      this.columnName = colName;
   }
   public void saveRecord(boolean error) throws SQLException {
	   ownerConn.getLockTable().applyChange(this, error);		   
   }
   public void deleteRecord() throws SQLException {
	   ownerConn.getLockTable().update(this);
   }
   public boolean recordExists() throws SQLException {
	   return ownerConn.getLockTable().insert(this);
   }
   public boolean matchesValue(Object context) throws SQLException {
	   LockingTable table = ownerConn.getLockTable();
	   // True only when the lock table reports at least one lock on the key and acquireLock,
	   // called with false, returns a non-null result.
	   return (table.lockCount(keyBytes) > 0 &&
	         !(table.acquireLock(context,keyBytes,false,type) == null));
   }
   public void writeValue(Object context) throws SQLException {
	   ownerConn.getLockTable().matchesBytes(context,keyBytes);
   }
}
