package com.valsalia.sql.access;

import com.dorlafen.global.SqlException;
import com.dorlafen.types.TypeConverter;
import com.valsalia.c.SqlUtil;
import com.valsalia.sql.ColumnRef;

import java.sql.SQLException;
import java.sql.Types;

class Column extends ColumnRef {

  int size;
  byte flags;
  int position;
  boolean fixedWidth;
  int fixedOffset;
  int varIndex;
  byte flags2;
  boolean readOnly = false;
  boolean nullable = true;
  boolean autoIncrement = false;
  boolean dirty = false;
  boolean deleted = false;

  UsageMap memoUsageMap;
  CachedUsageMap memoCachedMap;
  Object value;
  public void setValue(Object value) {
    try {
      // Strings pass through convertLiteral, and are then converted further only for non-text
      // types. A null result is not stored for BIT columns, so the previous value stays.
      if( value instanceof String ) {
        value = SharedAccessDatabase.convertLiteral((String) value,(char)0,false);
        if( !SqlUtil.isTextType( getType() )) {
          value = TypeConverter.convert(6,(String) value,7,null);
        }
      } else {
        value = TypeConverter.convert(getType(),value,7,null);
      }
      if(( value != null ) || ( getType() != Types.BIT )) super.setValue(value);
    } catch (SQLException e) {} // throw away error: don't accept values on conversion failure
  }
  /**
   * Same conversion as setValue, but the result goes to this.value instead of the inherited value.
   */
  public void setDefaultValue(Object value){
      try {
        if( value instanceof String ) {
          value = SharedAccessDatabase.convertLiteral((String) value,(char)0,false);
          if( !SqlUtil.isTextType( getType() )) {
            value = TypeConverter.convert(6,(String) value,7,null);
          }
        } else {
          value = TypeConverter.convert(getType(),value,7,null);
        }
        if(( value != null ) || ( getType() != Types.BIT )) this.value = value;
      } catch (SQLException e) {} // throw away error: don't accept values on conversion failure
  }
  ColumnDesc extraInfo;
  boolean isIndexedValue;

  /// Position among the fixed-width columns.
  int fixedIndex;

  protected Column() {
    // the default is that all columns are nullable, not auto increment.
  }

  public void copyFrom(ColumnRef cloneMe) {
    super.copyFrom(cloneMe);

    // Only layout fields are copied from a Column; readOnly, nullable, autoIncrement and the other
    // state flags keep their own values.
    if(cloneMe instanceof Column) {
      Column col = (Column) cloneMe;
      size = col.size;
      flags2 = col.flags2;
      position = col.position;
      fixedWidth = col.fixedWidth;
      fixedOffset = col.fixedOffset;
      varIndex = col.varIndex;
      flags = col.flags;
      fixedIndex = col.fixedIndex;
    }
  }

  /**
   * Takes a column definition's description (CREATE or ALTER TABLE's, as applyColumnDef reads it),
   * keeping this column's place and the Jet type code applyColumnDef set (its precision).
   */
  void apply(ColumnRef definition) {
    int ownIndex = index;
    byte jetType = precision;
    copyFrom(definition);
    index = ownIndex;
    precision = jetType;
  }

  /**
   * Returns the size of a key value of this column in an index.
   *
   * @exception SQLException Thrown if the type can't be used in an index.
   */
  protected int getStorageSize() throws SQLException {

    // Each indexable type has a fixed key size, except VARCHAR, which uses its declared length.
    // Type 1114 and unknown types cannot be used as index columns and throw.
    switch(getType()) {
      case Types.BIT:
      case Types.BOOLEAN:
        return 1;
      case Types.BIGINT:
        return 8;
      case Types.VARBINARY:
      case Types.BINARY:
        return 9;
      case Types.LONGVARCHAR:
      case Types.CHAR:
        return 255;
      case Types.NUMERIC:
      case Types.DECIMAL:
        return 17;
      case Types.INTEGER:
      case 1118:
        return 4;
      case Types.SMALLINT:
        return 2;
      case Types.REAL:
        return 4;
      case Types.DOUBLE:
        return 8;
      case Types.VARCHAR:
        return getLength();
      case Types.TIMESTAMP:
        return 8;
      case 1112:
        return 8;
      case 1114:
        throw SqlException.create("HXTT Access doesn't support use " +
          getTypeName() + " as index column",
          139264);
      case 1116:
        return 1;
      case 1117:
        return 18;
      default:
        throw SqlException.create(
          "Unknown data type: " + getType(),
          139264);
    }
  }

}
