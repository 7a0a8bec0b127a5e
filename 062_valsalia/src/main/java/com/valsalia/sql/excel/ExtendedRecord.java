/*
 * A ShortRecord whose value bit 0x0100 works as a flag; the no-argument constructor creates id 129
 * holding DEFAULT_VERSION.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

class ExtendedRecord extends ShortRecord
{
  private static final int FLAG_MASK = 0x0100;

  private static final short DEFAULT_VERSION = 0x04C1;

  protected ExtendedRecord(int id, SerialBuffer buf)
  {
    super(id, buf);
  }

  protected ExtendedRecord()
  {
    super(129, DEFAULT_VERSION);
  }

  /**
   * The extended flag is bit 0x0100 of the value.
   */
  protected boolean isExtended()
  {
    return (value & FLAG_MASK) != 0;
  }

  protected void setExtended(boolean yes)
  {
    // Only bit 8 changes; for example, the default 0x04C1 has it clear and becomes 0x05C1 when
    // set.
    if (yes) value |= FLAG_MASK;
    else value &= ~FLAG_MASK;
  }
}
