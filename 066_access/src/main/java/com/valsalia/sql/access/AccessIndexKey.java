package com.valsalia.sql.access;

import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.IndexKey;

class AccessIndexKey extends IndexKey {
  AccessIndex column;

  protected AccessIndexKey(AccessTable table, int index) {
	    // index must be a valid position in table.indexes.entries. The superclass is sized by the
	    // table's column count.
	    super(table.numColumns);
        column = table.indexes.entries[index];
    }

  @Override
  protected int getColumnWidth(int size)
  {
      return column.columnIds[size];
  }

  @Override
  public int getOffset(int size)
  {
        // Returns the position of size within the index's column array, as found by
        // ArrayUtil.indexOf.
        return ArrayUtil.indexOf(column.columnIds,size);
  }

    @Override
    protected String getName()
    {
        return column.getName(null);
    }

    @Override
    protected int getPrecision()
    {
        return column.type;
    }
}
