/*
 * Plugs into the shared binary codec: it writes null and any object that writes itself, and reads
 * back three object types chosen by a leading tag byte. One instance is created and registered
 * under key 3 when the class loads, and getInstance returns that same instance.
 */
package com.dorlafen.sql;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SerializerRegistry;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.ValueCodec;

import java.sql.SQLException;

public class ObjectCodec implements CustomCodec {
  private static ObjectCodec instance;
  
  public ObjectCodec() {}
  
  public static ObjectCodec getInstance() { 
	  return instance; 
	  }
  
  static  { 
	  instance = new ObjectCodec();
	  SerializerRegistry.register(3, instance); 
	  }
  
  @Override
  public boolean tryWrite(BinaryBuffer dst, Object[] codecs, Object obj) throws SQLException {
    // Null is passed on to the generic value writer and counts as handled.
    if (obj == null) {
      ValueCodec.writeValue(dst, obj);
      return true;
    } 
    if (obj instanceof SqlCallback) {
      ((SqlCallback)obj).writeTo(dst);
      return true;
    } 
    // Returning false leaves obj for another codec to write.
    return false;
  }
  
  @Override
  public Object tryRead(byte[] src, MutableInt cur) throws SQLException {
    // Reading the tag moves cur past it, so each constructor starts at its first field;
    // ResultColumn.writeTo writes tag 72 itself.
    switch (src[cur.getAndIncrement()]) {
      case 71:
        return new QualifiedName(src, cur);
      case 72:
        return new ResultColumn(src, cur);
      case 73:
        return new CachedResultSet(src, cur);
    } 
    // Unknown tag: step back so another codec can read it.
    cur.decrement();
    // BinaryBuffer.lock is returned in place of a decoded object when no tag matched.
    return BinaryBuffer.lock;
  }
}
