package com.valsalia.sql;

import com.dorlafen.global.ResourceDecoder;

class ShortTableHolder
{
  // Each field decodes its own copy of the table data.
  protected static final short[] primaryTable = ResourceDecoder.decodeShortTables("")[0];
  protected static final short[] secondaryTable = ResourceDecoder.decodeShortTables("")[0];
  protected static final short[][] tables = ResourceDecoder.decodeShortTables("");
}
