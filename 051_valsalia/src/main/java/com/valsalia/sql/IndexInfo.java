package com.valsalia.sql;

import com.valsalia.global.ByteDecoder;
import com.valsalia.global.ObjectUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class IndexInfo {

  public final static int TYPE_NORMAL = 0;
  public final static int TYPE_UNIQUE = 1;
  public final static int TYPE_PRIMARY = 2;
  public final static int TYPE_FULLTEXT = 3;
  public final static int TYPE_SPATIAL = 4;

  public int indexType;

  private Object nameValue;

  public String tableName;

  public String schemaName = null;

  public boolean unique;

  public Object columnRef;

  public Object expression = null;

  public int position;

  /** Set for a key kept in descending order. */
  public boolean descending;

  public String getNameString(String encoding) {
    // A String name is returned as is and a char array as a String of its characters; any other
    // stored value is decoded as bytes with the given encoding.
    if (nameValue instanceof String)
      return (String) nameValue;
    if (nameValue instanceof char[])
      return new String((char[]) nameValue);
    return ByteDecoder.decode((byte[]) nameValue, encoding);
  }

  public void setName(Object value) throws SQLException {
    // Strings, byte arrays and null are kept as given and char arrays are copied; any other type
    // raises an SQLException.
    if (value instanceof String ||
            value instanceof byte[] ||
            value == null)
      nameValue = value;
    else if (value instanceof char[])
      nameValue = ObjectUtil.copyOf(((char[]) value));
    else throw SQLState.SQLException(
              "Inner error: unexpected index name object type " +
                      ObjectUtil.typeName(value, null),
              139264);
  }

}
