/*
 * A column entry keyed by a byte array. setValue turns a record position into bytes and passes
 * them to setByKey, which stores those bytes as the key and the record as rowKey.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BinaryColumn extends BinaryBase{
	public transient byte[] bytes;
	@Override
   public  Object getKey(){
	   return bytes;
   }
	public BinaryColumn(KeyedRowSource table) {
		super(table);
		}
	@Override
	public void setValue(long recordPosition,Object byteRecord) throws SQLException{
		setByKey(ByteConverter.fromLong(recordPosition),byteRecord);
		}
	@Override
	public void setByKey(Object bytesKey,Object byteRecord){
		bytes = ByteConverter.toBytes(bytesKey);
		rowKey = byteRecord;
	}	
}
