/*
 * Subclasses encode a key object into bytes for a locale.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/** 持有临时索引的键定义 **/
public abstract class KeyEncoder extends TempIndexInfo{
  public abstract  byte[] encodeKey(Object key,String locale)throws SQLException;
}
