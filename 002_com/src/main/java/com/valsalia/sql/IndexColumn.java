package com.valsalia.sql;

import com.valsalia.aggregate.CompositeValue;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.TypeConverter;
import java.sql.SQLException;

public class IndexColumn
{
  public static final int FLAG_NONE = 0;
  public static final int FLAG_PRIMARY = 1;
  public static final int FLAG_UNIQUE = 2;
  public static final int FLAG_FOREIGN = 4;
  public static final int FLAG_CHECK = 8;
  public static final int FLAG_TEXT = 16;
  public static final int FLAG_BINARY = 32;
  public static final int FLAG_DEFAULT = 64;
  public static final int FLAG_GENERATED = 128;
  public static final int FLAG_ORDERED = 256;
  /**
   * True when FLAG_UNIQUE (2) or FLAG_FOREIGN (4) is set.
   */
  public static final boolean hasUniqueFlag(int flags) {
    return ((flags & 0x2) != 0 || (flags & 0x4) != 0);
  }
  /**
   * Whether an operand's flag (Condition.operandFlags) marks an expression rather than a column
   * that an index or handle can serve: a negative flag; 0 is a plain value, a positive flag a
   * column (AbstractTable's index planner).
   */
  public static final boolean isExpression(int flags) {
    return flags < 0;
  }
  /**
   * True when FLAG_GENERATED (128) or FLAG_ORDERED (256) is set.
   */
  public static final boolean hasOrderFlag(int flags) {
    return ((flags & 0x80) != 0 || (flags & 0x100) != 0);
  }

  
  /**
   * Reads the type field, not flags.
   */
  public final int kindCode() {
    return kindOfFlags(this.type);
  }
  
  /**
   * 96 when hasUniqueFlag holds for the given flags, otherwise 99.
   */
  public static final int kindOfFlags(int flags) {
    return hasUniqueFlag(flags) ? 96 : 99;
  }
  public String collation = null;
  public boolean[] nullable;
  public boolean isUnique() {
    return hasUniqueFlag(this.type);
  }
  
  public int getType() {
    return this.type;
  }
  
  public Object defaultValue = null;
  
  public int[] ordinals;
  public Object expression;
  /**
   * Converts only a NamedExpression[]. Once converted, expression is a CompositeValue, so repeat
   * calls change nothing, including sqlText.
   */
  public void compileExpression() throws SQLException {
    if (this.expression instanceof NamedExpression[]) {
      this.expression = new CompositeValue(22, (NamedExpression[])this.expression);
      this.sqlText = ExprUtil.toSql(this.expression);
    }
  }
  
  public int flags;
  private Object indexKey;
  
  /**
   * A String key is returned as it is. A byte[] key is decoded with the given encoding on every
   * call.
   */
  public String getKey(String encoding) throws SQLException {
    if (this.indexKey instanceof String)
      return (String)this.indexKey; 
    return CharsetUtil.decode((byte[])this.indexKey, encoding);
  }
  public int position;
  public String sqlText;
  /** The table column (or the columns) the entry indexes and its text, as the parser's actions set them. */
  public Object column;
  public String columnText;
  /** The entry's remarks, as an information listing shows them (InformationParserResultSet); no action sets them in this release. */
  public String remarks;
  /** The key's length in bytes, 0 until it is given or taken from the expression's type (TextIndexSet). */
  public int keyLength;
  public int type;
  
  /**
   * The nullable and ordinals arrays are shared, not copied. expression, defaultValue and position
   * are left unchanged.
   */
  public void copyFrom(IndexColumn peer) {
    this.type = peer.type;
    this.indexKey = peer.indexKey;
    this.sqlText = peer.sqlText;
    this.collation = peer.collation;
    this.nullable = peer.nullable;
    this.ordinals = peer.ordinals;
    this.flags = peer.flags;
  }
  
  /**
   * Accepts a String, a byte[] or null. A char[] becomes a String. Any other type throws.
   */
  public void setKey(Object key) throws SQLException {
    if (key instanceof String || key instanceof byte[] || key == null) {
      this.indexKey = key;
    } else if (key instanceof char[]) {
      this.indexKey = TypeConverter.charsToString((char[])key); 
    } else {
      throw ErrorFactory.create("Inner error: unexpected index name object type " + 
        TypeConverter.toStringValue(key, null), 139264);
    }
  }
}
