/*
 * Column definition carrying a raw byte value and field attributes; its text comes from decoding
 * those bytes with Crypto.decode, and getValue passes a null encoding.
 */
package com.valsalia.sql.paradox;

import com.valsalia.sql.common.BaseColumn;

class ParadoxColumn extends BaseColumn
{
  byte[] data;
  int length;
  int decimals;
  byte fieldType;
  boolean isKey;
  int index;

  @Override
  public String getValue()
  {
    return decodeValue(null);
  }

  @Override
  public String decodeValue(String encoding)
  {
    return com.valsalia.global.Crypto.decode(this.data, encoding);
  }

  protected ParadoxColumn(int decimals, int length)
  {
    this.data = null; this.decimals = decimals;
    this.length = length;
  }
  protected ParadoxColumn(ParadoxColumn c) {
    this.data = null;
    copyFrom(c);
  }

  public void copyFrom(ParadoxColumn c) {
    super.copyAttributes(c);
    // The data array is shared with the source column, not copied.
    this.data = c.data;
    this.length = c.length;
    this.decimals = c.decimals;
    this.fieldType = c.fieldType;
    this.isKey = c.isKey;
    this.index = c.index;
  }
}
