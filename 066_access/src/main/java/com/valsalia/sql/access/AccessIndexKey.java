/*
 * Adapts one index of an AccessTable to the IndexKey interface, answering width, offset, name and
 * precision queries from that index's column-id array, its name and its type.
 */
package com.valsalia.sql.access;

import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.IndexKey;

class AccessIndexKey extends IndexKey {
  AccessIndex index;

  /**
   * The index argument selects an entry of table.indexes.entries, while the superclass is sized by
   * the table's full column count rather than the index's.
   */
  protected AccessIndexKey(AccessTable table, int index) {
	    super(table.numColumns);
        this.index = table.indexes.entries[index];
    }

  @Override
  protected int getColumnWidth(int position)
  {
      // Returns the column id stored at this position of the index.
      return index.columnIds[position];
  }

  @Override
  public int getOffset(int column)
  {
        // Returns the position of column within the index's column array, as found by
        // ArrayUtil.indexOf.
        return ArrayUtil.indexOf(index.columnIds,column);
  }

    @Override
    protected String getName()
    {
        return index.getName(null);
    }

    @Override
    protected int getPrecision()
    {
        return index.type;
    }
}
