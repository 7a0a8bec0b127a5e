/*
 * Keeps a table's per-page lock buffers, file handles and index files, and keeps its indexes in
 * step with row inserts, deletes and updates. Every row change runs against the indexes in
 * pendingRows. lockIndexes first locks each distinct index file. For each index, the row bytes are
 * loaded into the shared lockTarget context, the index's filter and key expression are evaluated
 * there, the key is added or removed, and the index's block store is saved. The insert and delete
 * paths undo the indexes already changed when a later one fails, and every path releases its locks
 * in finally. close drops the page arrays and closes each lock buffer.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.ResourceHandle;
import java.sql.SQLException;

public class BaseTable extends IndexHost {
  /**
   * Row context that refreshRecord creates on first use; deleteFromIndex and insertIntoIndex
   * synchronize on it, so it must be non-null before any index change runs, or the synchronized
   * block throws NullPointerException.
   */
  public FileContext lockTarget = null;

  /**
   * One buffer per page number, parallel to pages; rebuildIndexes truncates and rewrites
   * locks[pageNo] from pages[pageNo].
   */
  protected com.valsalia.concurrent.ChunkBuffer[] locks = null;

  public com.valsalia.concurrent.FileNode[] fileHandles = null;

  /**
   * For each page number, the index files whose content rebuildIndexes writes into locks[pageNo].
   */
  public transient IndexFile[][] pages = (IndexFile[][])null;

  public BaseTable() throws SQLException {
  }

  protected BaseTable(String name, com.valsalia.concurrent.FileNode f, int accessMode, int lockType,
                      int memoryIndexMode, int realMemoryIndexMode, int rowCacheMode) throws SQLException {
    super(name, f, accessMode, lockType, memoryIndexMode, realMemoryIndexMode, rowCacheMode);
  }

  /**
   * Clears each closed slot and then the array, so a second call finds locks null and does
   * nothing; fileHandles is cleared only when locks was non-null.
   */
  public synchronized void close() throws SQLException {
    this.pages = (IndexFile[][])null;
    if (this.locks != null) {
      for (int i = 0; i < this.locks.length; i++) {
        if (this.locks[i] != null) {
          this.locks[i].close();
          this.locks[i] = null;
        }
      }
      this.locks = null;
      this.fileHandles = null;
    }
  }

  /** An expired table is closed (DbHandleBase.isExpired). */
  public void closeEntries() throws SQLException {
    close();
  }

  /**
   * Needs pages and locks non-null, so it fails after close. A page with no index files is
   * skipped. Otherwise the page's buffer is emptied and rewritten. If the first entry has a key
   * name, every entry of the page is written through createTable. If not, only the first entry is
   * rebuilt from its own fileType, keyLength and flags. For example, listPages {3} with two named
   * files in pages[3] writes both into locks[3].
   */
  public final void rebuildIndexes(int[] listPages, int listOrder, String encoding) throws SQLException {
    for (int k = 0; k < listPages.length; k++) {
      int pageNo = listPages[k];
      if (this.pages[pageNo].length <= 0)
        continue;
      this.locks[pageNo].truncateAt(0L);
      if (this.pages[pageNo][0] instanceof IndexFile) {
        this.locks[pageNo].truncateAt(0L);
        if (this.pages[pageNo][0].getKey(encoding) != null) {
          IndexFile.createTable(this.locks[pageNo], false, this.pages[pageNo], encoding);
        } else {
          IndexFile.rebuildSingle(this.pages[pageNo][0].fileType, this.locks[pageNo], false, this.pages[pageNo][0],
                  false, this.pages[pageNo][0].keyLength, this.pages[pageNo][0].flags, encoding);
        }
      }
    }
  }
  /**
   * A record read afresh under its lock becomes the current record of the row context the
   * table's expressions read (created on first use), as release 010's tables set the current key
   * of their loader there.
   */
  protected void refreshRecord(int position, byte[] record, int length) {
    if (this.lockTarget == null)
      this.lockTarget = new FileContext(this);
    this.lockTarget.setKey(position, record, 0, length);
  }

  /**
   * The index list every public insert and update passes down; lockIndexes casts each element to
   * AbstractIndex and the per-index steps cast it to IndexFile, so elements must be both.
   */
  protected com.valsalia.collect.ObjectList pendingRows = new com.valsalia.collect.ObjectList(20);

  // Locks each index file once, even when several indexes share it
  private ResourceHandle[] lockIndexes(ObjectList indexes, int mode) throws SQLException {
    // Parallel to indexes; a slot stays null when an earlier index that holds a lock has the same
    // file object. For example, A, B, C with B sharing A's file gives {lockA, null, lockC}.
    ResourceHandle[] locks = new ResourceHandle[indexes.size()];
    for (int i = 0; i < indexes.size(); i++) {
      ChunkBuffer file = ((AbstractIndex)indexes.get(i)).getIndexFile();
      int j;
      for (j = 0; j < i; j++) {
        if (locks[j] != null && file == ((AbstractIndex)indexes.get(j)).getIndexFile())
          break;
      }
      if (j == i) {
        // If a lock fails, those already taken are released before the error is rethrown, so no
        // lock leaks.
        try {
          locks[i] = ((AbstractIndex)indexes.get(i)).lockIndex(false, mode);
        } catch (SQLException e) {
          ResourceHandle.releaseAll(locks);
          throw e;
        }
      }
    }
    return locks;
  }

  public void insertRecord(int value, byte[] county, int key, int to, int rowno, int mode, String encoding) throws SQLException {
    insertRecordInto(value, this.pendingRows, county, key, to, rowno, mode, encoding);
  }

  /**
   * Adds the row's key to each index in list order; i counts the indexes that finished before a
   * failure.
   */
  private synchronized void insertRecordInto(int value, ObjectList indexes, byte[] innerCounty, int key, int to, int rowno, int mode, String encoding) throws SQLException {
    ResourceHandle[] handles = lockIndexes(indexes, mode);
    int i = 0;
    try {
      for (i = 0; i < indexes.size(); i++)
        insertIntoIndex((IndexFile)indexes.get(i), value, innerCounty, key, to, rowno, encoding);
    } catch (SQLException e) {
      // mainErr is the tail of the chain, so each error from the undo is appended after the
      // previous one, and the first error e is the one rethrown.
      SQLException mainErr = e;
      // Undoes only indexes 0..i-1; an index whose filter skipped the row also skips it on
      // removal, because the filter is evaluated again.
      for (int j = 0; j < i; j++) {
        try {
          deleteFromIndex((IndexFile)indexes.get(j), value, innerCounty, key, to, rowno, encoding);
        } catch (SQLException err) {
          mainErr.setNextException(err);
          mainErr = err;
        }
      }
      throw e;
    } finally {
      ResourceHandle.releaseAll(handles);
    }
  }

  public void insertRecordAll(int row, byte[] columnValues, int columnOffset, int columnCount, int setKind, int wherePos, String defaultCollation) throws SQLException {
    insertRecordAllInto(this.pendingRows, row, columnValues, columnOffset, columnCount, setKind, wherePos, defaultCollation);
  }

  /**
   * Mirror of insertRecordInto: removes the row's key from each index, and on failure puts it back
   * into the indexes already changed, chaining errors the same way.
   */
  private synchronized void insertRecordAllInto(ObjectList indexes, int row, byte[] columnValues, int columnOffset, int columnCount, int setKind, int wherePos, String defaultCollation) throws SQLException {
    ResourceHandle[] handles = lockIndexes(indexes, setKind);
    int i = 0;
    try {
      for (; i < indexes.size(); i++) {
        deleteFromIndex((IndexFile)indexes.get(i), row, columnValues, columnOffset, columnCount, wherePos, defaultCollation);
      }
    } catch (SQLException e) {
      SQLException mainErr = e;
      for (int j = 0; j < i; j++) {
        try {
          insertIntoIndex((IndexFile)indexes.get(j), row, columnValues, columnOffset, columnCount, wherePos, defaultCollation);
        } catch (SQLException err) {
          mainErr.setNextException(err);
          mainErr = err;
        }
      }
      throw e;
    } finally {
      ResourceHandle.releaseAll(handles);
    }
  }

  /**
   * Returns false and leaves the index alone when the index has a filter (defaultValue) that is
   * not true for the row. Loading the row and evaluating under the lockTarget monitor keeps
   * another thread from swapping the row in between.
   */
  private boolean deleteFromIndex(IndexFile index, int row, byte[] columnValues, int columnOffset, int columnCount, int wherePos, String defaultCollation) throws SQLException {
    Object predicate = index.defaultValue;
    Object key;
    synchronized (this.lockTarget) {
      this.lockTarget.setKey(row, columnValues, columnOffset, columnCount);
      if (predicate != null && !ExprUtil.isTrue(predicate, wherePos, defaultCollation))
        return false;
      key = ExprUtil.evaluate(index.expression, wherePos, defaultCollation);
    }
    // The index blocks are saved after every single key change while the index lock is still held.
    synchronized (index) {
      boolean b = index.removeKey(key, row, wherePos, defaultCollation);
      index.blockStore.saveChanges();
      return b;
    }
  }

  /**
   * Same steps as deleteFromIndex, but adds the key; false means the filter excluded the row or
   * addKey reported no addition.
   */
  private boolean insertIntoIndex(IndexFile index, int row, byte[] columnValues, int columnOffset, int columnCount, int wherePos, String defaultCollation) throws SQLException {
    Object predicates = index.defaultValue;
    Object key;
    synchronized (this.lockTarget) {
      this.lockTarget.setKey(row, columnValues, columnOffset, columnCount);
      if (predicates != null && !ExprUtil.isTrue(predicates, wherePos, defaultCollation))
        return false;
      key = ExprUtil.evaluate(index.expression, wherePos, defaultCollation);
    }
    synchronized (index) {
      boolean b = index.addKey(key, row, wherePos, defaultCollation);
      index.blockStore.saveChanges();
      return b;
    }
  }

  public void updateRecord(int row, byte[] deletedValues, int deletedOffset, int deletedCount, byte[] insertedValues, int insertedOffset, int insertedCount, int setKind, int wherePos, String defaultCollation) throws SQLException {
    updateAllRecords(this.pendingRows, row, deletedValues, deletedOffset, deletedCount, insertedValues, insertedOffset, insertedCount, setKind, wherePos, defaultCollation);
  }

  /**
   * There is no undo here: if one index fails, the indexes before it keep the new key, and the
   * locks are still released.
   */
  public synchronized void updateAllRecords(ObjectList indexes, int row, byte[] deletedValues, int deletedOffset, int deletedCount, byte[] insertedValues, int insertedOffset, int insertedCount, int setKind, int wherePos, String defaultCollation) throws SQLException {
    ResourceHandle[] handles = lockIndexes(indexes, setKind);
    try {
      for (int i = 0; i < indexes.size(); i++) {
        updateRecordInIndex((IndexFile)indexes.get(i), row, deletedValues, deletedOffset, deletedCount, insertedValues, insertedOffset, insertedCount, wherePos, defaultCollation);
      }
    } finally {
      ResourceHandle.releaseAll(handles);
    }
  }

  /**
   * The old key is removed before the new one is added, so a failure in the add leaves the row
   * absent from this index. Any failure is wrapped with code 143360 and a message naming the row,
   * and the cause is chained.
   */
  private void updateRecordInIndex(IndexFile index, int row, byte[] deletedValues, int deletedOffset, int deletedCount, byte[] insertedValues, int insertedOffset, int insertedCount, int wherePos, String defaultCollation) throws SQLException {
    try {
      deleteFromIndex(index, row, deletedValues, deletedOffset, deletedCount, wherePos, defaultCollation);
      insertIntoIndex(index, row, insertedValues, insertedOffset, insertedCount, wherePos, defaultCollation);
    } catch (SQLException e) {
      SQLException err = ErrorFactory.create(
              "" + "Failed to update Record " + row + " because of corrupted index file:" + e.getMessage(), 143360);
      err.setNextException(e);
      throw err;
    }
  }
}
