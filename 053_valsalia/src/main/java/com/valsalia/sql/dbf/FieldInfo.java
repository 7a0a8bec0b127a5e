package com.valsalia.sql.dbf;

import com.valsalia.global.TextCodec;
import com.valsalia.sql.common.DataValue;

/**
 * The <code>FieldInfo</code> class represents the metadata definition of the
 * fields in a database table file.
 *
 */
class FieldInfo extends DataValue {
  @Override
  public String renderValue() {
    return getString(null);
  }

  @Override
  public String getString(String encoding) {
    return TextCodec.decode(data, encoding);
  }

  byte
  data[] = null,
  extra[] = null;
  int
  offset,
  decimalCount,
  length;
  byte
  type2;
  boolean
  indexed;
  int
  flags;
  short
  index;
  boolean
  memo,
  notNull,
  autoIncrement2,
  hidden;

  protected FieldInfo(int length, int decimalCount) {
    this.length = length;
    this.decimalCount = decimalCount;
  }

  /**
   * copyFrom assigns the data and extra array references, so the copy shares them with src.
   * offset, decimalCount and length are not copied and stay zero.
   */
  protected FieldInfo(FieldInfo src) {
    copyFrom(src);
  }

  public void copyFrom(FieldInfo src) {
    super.copyFrom(src);
    data = src.data;
    extra = src.extra;
    type2 = src.type2;
    indexed = src.indexed;
    flags = src.flags;
    index = src.index;
    memo = src.memo;
    notNull = src.notNull;
    autoIncrement2 = src.autoIncrement2;
    hidden = src.hidden;
  }

  protected void setDecimals(int decimals) {
    decimalCount = decimals;
  }

  /**
   * Takes the final type, length and scale of the definition; the scale is the field's decimal
   * count.
   */
  protected void setDefinition(com.valsalia.sql.ColumnDefinition definition) {
    super.copyFrom(definition);
    length = definition.getLength();
    decimalCount = definition.getScale();
  }

  @Override
  public int getDisplaySize() {
    switch (getSqlType()) {
      case 2:
      case 3:
        return getPrecision() + 1;
      default:
        return getPrecision();
    }
  }

}
