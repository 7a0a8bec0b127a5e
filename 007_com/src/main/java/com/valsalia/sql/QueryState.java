/*
 * Holds the per-query resources of a prepared statement: open cursors, subquery values, a name
 * index and the owning statement state. release frees them in turn: cursors go through CursorUtil,
 * the name index is cleared, each subquery value is released with the same result-set argument,
 * and the statement link is dropped. Each of these fields is nulled once freed, so a later
 * release, such as the one finalize makes, finds nothing left to free.
 */
package com.valsalia.sql;

class QueryState {
  protected StartCondition statement;
  protected com.dorlafen.global.NameIndex
      cache;
  protected com.dorlafen.global.ObjectMap
      buffer;
  protected AbstractMetadataResult[] cursors;
  protected SubqueryValue[] blobs;
  protected PreparedStatementState
      connection;
  protected transient boolean closed;
  protected PlanRecorder handle;
  /** The result of a query whose value doesn't change, once it has run. */
  protected java.util.concurrent.atomic.AtomicReference cachedValue;
  protected Object subquery;
  /** Whether the markers gathered for a sequence function so far include a '?' parameter. */
  protected boolean parameterized;

  protected QueryState(final PreparedStatementState connection1) {
    super();
    this.connection = connection1;
    // The name index is the only resource made at construction; the others are set later and may
    // still be null at release.
    cache = new com.dorlafen.global.NameIndex(10, true);
  }

  protected void finalize() {
    // Finalization releases with -1 as the result-set argument.
    this.release( -1);
  }

  protected void release(final int resultSet) {
    if (cursors != null) {
      CursorUtil.releaseSources(cursors, resultSet);
      cursors = null;
    }
    if (this.cache != null) {
      this.cache.clear();
      this.cache = null;
    }
    if (blobs != null) {
      for (int i = 0; i < blobs.length; i++) {
        if (blobs[i] != null) {
          blobs[i].release(resultSet);
          blobs[i] = null;
        }
      }
      blobs = null;
    }
    this.connection = null;
  }

  protected void flushCursors() {
    if (cursors != null) {
      for (int i = 0; i < cursors.length; i++) {
        // Only entries that are AbstractResultSet instances are reset; other metadata results and
        // null entries are skipped.
        AbstractMetadataResult w = cursors[i];
        if (w instanceof AbstractResultSet) {
          ( (AbstractResultSet) w).onReset();
        }
      }
    }
  }
}
