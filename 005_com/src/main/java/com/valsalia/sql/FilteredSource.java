/*
 * Cursor over one table that, once onRow hands it a pool of pending changes, overlays those
 * changes on what BufferedRowCursor returns. Row sets lose rows above the pool's getTimeout()
 * limit or keyed in its active map, and gain pending entries that pass the index match. Values
 * read for a row take the active entry's first value. With no pool, or an empty one, each method
 * defers to the superclass.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.LongList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.ValueConverter;
import com.valsalia.concurrent.StorageConfig;

/**
 * Cursor that applies the pending changes held by its ResourcePool.
 */
public class FilteredSource extends BufferedRowCursor implements RowListener {

  /**
   * The associated pool of pending changes.
   */
  private ResourcePool filter;

  /**
   * Source file constructor.
   * @param ctx      the connection
   * @param pathname the path of the table
   * @param table    the name of the table
   * @param buffer   A buffer to hold data
   * @param rc       the storage configuration
   */
  public FilteredSource(AbstractTransactionalConnection ctx, String pathname,
      QualifiedName table, int buffer, StorageConfig rc) {
    super(ctx, pathname, table, buffer, rc);
  } // end of constructor

  /**
   * Sets the base handle first, then registers this cursor on that table.
   */
  public void setHandle(AbstractTable table) {
    super.setHandle(table);

    // Listen to changes
    table.addCursor(this);
  }

  public void onRow(ResourcePool rl) {
    filter = rl;
  }

  /**
   * With a pool present, the count comes from the pool's getTimeout() value, and approximately is
   * not used.
   */
  protected long countRowsInternal(boolean approximately) throws SQLException {
    if (filter == null) {
      return super.countRowsInternal(approximately);
    }
    else {
      return filter.getTimeout();
    }
  }

  /**
   * Changes exist if the base cursor has any or the pool holds entries.
   */
  protected boolean hasNoChanges() {
    return super.hasNoChanges() && ((filter == null) || filter.isEmpty());
  }

  protected AbstractCursor applyPendingChanges(AbstractCursor set,
      ResultCursor pending, Condition clause, String alias) throws SQLException {
    if ((filter != null) && !filter.isEmpty()) {
      LongList new_set = new LongList(set.getSize());
      // Stays true only while no row is dropped and none is added, so an untouched set is passed
      // on as is.
      boolean nonblank = true;
      set.reset();

      while (set.hasNext()) {
        long row = set.nextRaw();

        // With a limit of 100, row 101 is dropped and row 100 kept.
        if (row > filter.getTimeout()) {
          nonblank = false;

          continue;
        }

        // Rows with an active entry are left out of the set here.
        LongKey key = (LongKey)filter.active.get(ValueConverter.newLong(
              row));

        if (key != null) {
          nonblank = false;

          continue;
        }

        new_set.add(row);
      }

      // Find the pending tags
      for (int i = 0; i < filter.pending.size(); i++) {
        LongKey key = (LongKey)filter.pending.get(i);

        // Pending entries whose first value is null in the table are skipped and not cached.
        if (getHandle().isNull(key.first)) {
          continue;
        }

        // Cache
        pending.addEntry(key);

        if (AbstractTable.isIndexMatch(clause, getOptions(), alias)) {
          nonblank = false;

          new_set.add(key.key);
        }
      }

      if (!nonblank) {
        // A new BitmapResult is built only when the set changed, keeping the old label and kind.
        set = new BitmapResult(set.label, new_set, set.kind);
      }
    }

    return super.applyPendingChanges(set, pending, clause, alias);
  }

  protected void applyPendingRows(ResultCursor source) throws SQLException {
    if ((filter != null) && !filter.isEmpty()) {
      boolean [ ] filtered = null;

      // Find out
      for (int i = 0; i < source.getFlags(); i++) {
        // The replacement is stored before the limit check, so that check sees the replaced value.
        LongKey key = (LongKey)filter.active.get(source.getCachedObject(
              i));

        if (key != null) {
          source.setAt(i, key.first);
        }

        if (source.getLong(i) > filter.getTimeout()) {
          if (filtered == null) {
            filtered = new boolean [source.getFlags()];
          }

          filtered[ i ] = true;
        }
      }

      // Process changes collectively
      if (filtered != null) {
        // h is the next write slot; with dropped flags [false, true, false], entry 2 moves to slot
        // 1 and h ends at 2.
        int h = 0;

        for (int i = 0; i < source.getFlags(); i++) {
          if (!filtered[ i ]) {
            if (h != i) {
              source.setAt(h, source.getObject(i));
            }

            h++;
          }
        }

        // Shrinks the count to the kept entries.
        source.setFlags(h);
      }
    }

    // Delegate to super
    super.applyPendingRows(source);
  }

  /**
   * Reads the value of the given row, taking the pending replacement value if there is one.
   */
  public Object readAt(long setID, ValueBytes cache) throws SQLException {
    if ((filter != null) && !filter.isEmpty()) {
      LongKey key = (LongKey)filter.active.get(ValueConverter.newLong(
            setID));

      if (key != null) {
        // The replacement goes into the cache before the base read uses it.
        cache.setValue(key.first);
      }
    }

    return super.getObjectAt(setID, cache);
  }

  public void closeResources() {
    super.closeResources();

    // Both close paths detach from the pool and clear it, so the cursor falls back to base
    // behaviour.
    if (filter != null) {
      filter.removeListener(this);
      filter = null;
      try {
        getHandle().addCursor(this);
      }

      catch (SQLException ex) {
        ;
      }
    }
  }

  public void closeAll() {
    super.closeAll();

    if (filter != null) {
      filter.removeListener(this);
      filter = null;
      try {
        getHandle().addCursor(this);
      }

      catch (SQLException ex) {
        ;
      }
    }
  }
}
