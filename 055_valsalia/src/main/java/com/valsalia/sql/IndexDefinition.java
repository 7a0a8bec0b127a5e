package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

/**
 * Describes one index. Its name is held as a String or as raw bytes that are decoded when read.
 */
public class IndexDefinition {

  /**
   * <code>position</code> field.
   * */
  public int position;

  /**
   * <code>indexNameObject</code> field.
   * Store the original index name.
   * */
  private Object indexNameObject;

  /**
   * <code>indexName</code> field.
   * */
  public String indexName;

  /**
   * <code>expression</code> field.
   * Note: it's maybe null;
   * */
  public String expression = null;

  /**
   * <code>unique</code> field.
   * whether unique index.
   * */
  public boolean unique;

  /** Keys sort from high to low. */
  public boolean descending;

  /**
   * <code>columnInfo</code> field.
   * */
  public Object columnInfo;

  public Object tag = null;

  /**
   * <code>extraInfo</code> field.
   * */
  public int extraInfo;

  public final static int KIND_NORMAL = 0;

  public final static int KIND_UNIQUE = 1;

  public final static int KIND_PRIMARY = 2;

  public final static int KIND_FULLTEXT = 3;

  public final static int KIND_OTHER = 4;

  /**
   * Returns the index name, decoding stored bytes with the given character set.
   * @param characterSet String
   * @return String
   */
  public String getIndexName(String characterSet){
    // Byte names are decoded with characterSet on every call, and a String name ignores
    // characterSet.
    if(this.indexNameObject instanceof String){
      return (String)indexNameObject;
    }else{
      return StringCodec.decode( (byte[]) indexNameObject, characterSet);
    }
  }

  /**
   * Stores the index name object; char arrays are converted to String.
   * @param indexNameObject String, byte[], char[] or null
   * @throws SQLException
   */
  public void setIndexName(Object indexNameObject)throws SQLException{
    // null clears the name. char[] is stored as a String, and any other type raises an
    // SQLException.
    if (indexNameObject instanceof String ||
        indexNameObject instanceof byte[] || indexNameObject==null) {
      this.indexNameObject = indexNameObject;
    }
    else if (indexNameObject instanceof char[]) {
      this.indexNameObject = ValueConverter.charsToString( (char[]) indexNameObject);
    }
    else {
      throw SQLState.SQLException(
          "Inner error: unexpected index name object type "
          + ValueConverter.asString(indexNameObject, null),
          139264);
    }
  }

  /**
   * Copies every field except columnInfo and tag, which keep this object's values. A byte[] name
   * refers to the same array afterwards.
   */
  public void copyFrom(IndexDefinition from) {
    position = from.position;
    indexNameObject = from.indexNameObject;
    indexName = from.indexName;
    expression = from.expression;
    unique = from.unique;
    descending = from.descending;
    extraInfo = from.extraInfo;
  }

}
