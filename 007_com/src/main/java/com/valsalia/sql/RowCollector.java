package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The row key a join took from one of its sources, held until the whole joined row matches and
 * the key is bound into that source's row list.
 */
class RowCollector {
  private Object key;
  private boolean pending;

  /** Takes the current row key of source. */
  protected void collect(AbstractMetadataResult source) throws SQLException {
    key = source.getValueObject();
    pending = true;
  }

  /** Forgets the key. */
  protected void reset() {
    pending = false;
  }

  /** Whether a key was taken since the last reset. */
  protected boolean isPending() {
    return pending;
  }

  protected Object getKey() {
    return key;
  }

  protected long getRowKey() {
    return RowKeyUtil.toLong(key);
  }
}
