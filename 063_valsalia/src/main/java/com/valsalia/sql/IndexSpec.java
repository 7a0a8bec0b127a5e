package com.valsalia.sql;

import com.valsalia.global.ObjectUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;

import java.sql.SQLException;

public class IndexSpec{

  // kinds of index
  public static final int TYPE_NONE=0,TYPE_PRIMARY=1,TYPE_UNIQUE=2,TYPE_NORMAL=3,TYPE_FULLTEXT=4;

  /* kind of index, one of
   * IndexSpec.TYPE_NONE,IndexSpec.TYPE_PRIMARY,IndexSpec.TYPE_UNIQUE,IndexSpec.TYPE_NORMAL,IndexSpec.TYPE_FULLTEXT
   */
  public int kind;
  // index name, a String or byte[]
  private Object indexName;
  public String expression,secondExpression=null;
  public boolean descending;// descend index ?
  public Object keyValue; // key expression
  public Object filter=null;// object expression for conditional index
  public int keyLength;// length of key record

  /* will always return type of String
   */
  public String getIndexName(String encoding){
    // A String is returned unchanged; bytes are decoded with the given encoding on every call.
    if (indexName==null) return null;
    if (indexName instanceof String) return (String)indexName;
    else return StringCodec.decode((byte[])indexName,0,((byte[])indexName).length,encoding);
  }

  /**
   * Accepts String, byte[] or null. A char[] is converted, and any other type fails with code
   * 139264.
   */
  public void setIndexName(Object indexName) throws SQLException{
    if (indexName instanceof String || indexName instanceof byte[] || indexName==null) {
      this.indexName = indexName;
    }else if (indexName instanceof char[]){
      this.indexName = ObjectUtils.fromChars((char[])indexName);
    }else{
      throw SQLState.SQLException("Inner error: unexpected index name object type "+ObjectUtils.describeType(indexName,null),139264);
    }
  }
}
