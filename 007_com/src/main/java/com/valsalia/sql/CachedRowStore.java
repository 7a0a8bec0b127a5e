/*
 * Keeps an optional in-memory cache of BTreePage objects keyed by slot, where a slot is a page
 * number or byte offset divided by the subclass's row width. Subclasses supply that width and the
 * key encoding. The cache exists only when the constructor is asked for it; without it every cache
 * method does nothing and getRow returns null. The class also holds a fetch size, which starts at
 * 4.
 */
package com.valsalia.sql;

public abstract class CachedRowStore
    extends AbstractQuery {
  private com.dorlafen.global.IntCache rowCache;
  private static final int INITIAL_CAPACITY = 400;
  private short fetchSize = 4;

  public void putRow(BTreePage row) {
    if (this.rowCache != null) {
      // With a row width of 100, page number 2500 goes to slot 25; the long quotient is cast to
      // int, so slots have the range of int.
      this.rowCache.put( (int) (row.pageNumber / this.getRowWidth()), row);
    }
  }

  public void removeRow(BTreePage row) {
    if (this.rowCache != null) {
      this.rowCache.remove( (int) (row.pageNumber / this.getRowWidth()));
    }
  }

  public void removeRowAt(long off) {
    if (this.rowCache != null) {
      this.rowCache.remove( (int) (off / this.getRowWidth()));
    }
  }

  public void clearRows() {
    if (this.rowCache != null) {
      this.rowCache.clear();
    }
  }

  public BTreePage getRow(BTreePage r,
                         long off) {
    if (this.rowCache != null) {
      BTreePage rv = (BTreePage) this.rowCache.get( (int) (off /
          this.getRowWidth()));
      // A cached page counts as a hit for r only if its parent is r itself or has r's page number;
      // in the second case the parent link is moved to r, otherwise nothing is returned.
      if (rv != null && rv.parent != r) {
        if (rv.parent.pageNumber == r.pageNumber) {
          rv.parent = r;
        }
        else {
          rv = null;
        }
      }
      return rv;
    }
    return null;
  }

  public abstract int getRowWidth();

  public abstract byte[] encodeKey(Object value, String
                                   code) throws
      java.sql.SQLException;

  public CachedRowStore(boolean cacheRows,
                        com.dorlafen.concurrent.ConnectOptions connection) {
    super(connection);
    // Without cacheRows the cache field stays null, which every method above checks for.
    if (cacheRows) {
      this.rowCache = new com.dorlafen.global.IntCache(553,
          INITIAL_CAPACITY);
    }
  }

  public short getFetchSize() {
    return this.fetchSize;
  }

  public void setFetchSize(short size) {
    this.fetchSize = size;
  }

}
