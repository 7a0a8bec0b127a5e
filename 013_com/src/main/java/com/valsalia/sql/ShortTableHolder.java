package com.valsalia.sql;

import com.dorlafen.global.TableCodec;

class ShortTableHolder
{
  // Each field decodes its own copy of the table data.
  protected static final short[] primaryTable = TableCodec.decodeShortTables("")[0];
  protected static final short[] secondaryTable = TableCodec.decodeShortTables("")[0];
  protected static final short[][] tables = TableCodec.decodeShortTables("");
}
