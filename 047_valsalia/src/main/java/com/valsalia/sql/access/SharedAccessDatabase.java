/*
 * Opens a shared database file and, in mode 1, a lock file beside it in which each user claims a
 * slot and takes byte-range locks at fixed offsets. The class also edits the table catalog in
 * place: it creates, alters and drops tables, indexes and relationships. A static cache keyed by
 * location and token supplies instances, checking the stored password first, and a per-instance
 * cache supplies opened tables. Schema edits split a table's definition bytes into segments,
 * rebuild them, write them back through TableDefinition.writeDefinitionPages and reload, then
 * update system tables with SQL over an internal connection. Stored queries are rebuilt into SQL
 * text from the rows of the queries catalog table. Complex and attachment column values are read
 * and written through their flat tables.
 */
package com.valsalia.sql.access;

import com.valsalia.util.StringUtil;
import com.valsalia.concurrent.AbstractDatabase;
import com.valsalia.concurrent.BufferedFile;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.LockManager;
import com.valsalia.concurrent.ObjectCache;
import com.valsalia.concurrent.DataLock;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.aggregate.ExprNode;
import com.valsalia.sql.IndexColumn;
import com.valsalia.global.AbstractObjectList;
import com.valsalia.global.TableAlteration;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.CharsetCodec;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.DateTimeFactory;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.Sentinel;
import com.valsalia.global.TextWriter;
import com.valsalia.global.ValueConverter;
import com.valsalia.security.Cipher;
import com.valsalia.sql.BaseLob;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.IndexDef;
import com.valsalia.sql.AbstractTableCursor;
import com.valsalia.sql.ResultTable;
import com.valsalia.sql.ProcedureMetadata;
import com.valsalia.sql.Relationship;
import com.valsalia.sql.common.TableName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Each instance holds the open data file and the AccessDatabase catalog parsed from it. When
 * opened in mode 1 it also holds the lock file, its LockManager and one user slot. closeResources
 * gives these back.
 */
class SharedAccessDatabase extends AbstractDatabase {

  /**
   * Wait in milliseconds for every byte-range lock. It is copied from the connection properties
   * and passed to each lockRegion and LockManager.lock call.
   */
  private int lockTimeout;
  /**
   * Shared by all instances. openDatabase keys it by the location's key prefix plus the token as a
   * single char.
   */
  private static transient ObjectCache globalTableCache = new ObjectCache(new AccessTableFactory());
  /**
   * Per-database cache of opened tables, keyed by AccessTable.makeTableKey and emptied in
   * closeResources.
   */
  private transient ObjectCache tableCache = new ObjectCache(new ObjectResolver(this));
  /**
   * Null before openStorage and after closeResources. getDataFile turns that null into an error,
   * while getStorage returns it as is.
   */
  private ConcurrentFile dataFile = null;
  /**
   * Header and system tables parsed from the data file. It is set in openStorage and nulled in
   * close after the files are shut.
   */
  protected AccessDatabase catalog;
  /**
   * Lock file path beside the data file. It is deleted on close only when no other user slot is
   * held.
   */
  private AbstractFile lockPath = null;
  /**
   * Opened only in mode 1 by initLocks. Each lock method checks it for null and does nothing
   * without it.
   */
  protected ConcurrentFile lockFile = null;
  private LockManager lockManager = null;
  /**
   * Slot 1 to 255 claimed in acquireUserSlot. It selects this user's byte in each lock range and
   * its 2-byte commit tag at getCommitOffset() + userSlot * 2.
   */
  private int userSlot;
  /**
   * Held while the instance is open, so other users' isRegionLocked scans see this slot as taken.
   */
  private DataLock userSlotLock;
  /**
   * Value of DateTimeFactory.clockTicks(10) at the last commit-tag check in refreshHeader.
   */
  private long lastRefreshTime = 0L;
  /**
   * Bases of the lock file's byte ranges: one byte per user slot above USER_LOCK_BASE, per-slot
   * bytes above COMMIT_LOCK_BASE and COMMIT_TAG_LOCK, and per-page ranges above the exclusive,
   * table, page and shared bases, spaced by toPageOffset.
   */
  private static final int USER_LOCK_BASE = 0x10000000;
  /**
   * Highest slot number. acquireUserSlot tries 1 to 255, and hasOtherUsers scans the same range.
   */
  private static final int MAX_USER_SLOTS = 0xFF;
  private static final int COMMIT_LOCK_BASE = 0x10000100;
  private static final int COMMIT_TAG_LOCK = 0x10000500;
  private static final int EXCLUSIVE_LOCK_BASE = 0x40000000;
  private static final int TABLE_LOCK_BASE = 0x50000000;
  private static final int PAGE_LOCK_BASE = 0x60000000;
  private static final int SHARED_LOCK_BASE = 0x20000000;
  /**
   * Decides in initLocks whether this user also takes tempLock. It starts false, so the first
   * initLocks takes the else branch.
   */
  private boolean systemLockHeld = false;
  /**
   * One byte at COMMIT_LOCK_BASE + userSlot - 1, taken only when systemLockHeld ends up false.
   */
  private DataLock tempLock;
  /**
   * In modes 8192 and 2 it covers the first two pages of the data file for as long as the file is
   * open.
   */
  private DataLock rootPageLock;
  /**
   * Minimum tick gap between non-exclusive commit-tag checks. It is 60000 unless openStorage in
   * mode 1 replaces it with properties.refreshInterval.
   */
  private int refreshInterval = 60000;
  protected static final int MODE_READ = 1;
  protected static final int MODE_WRITE = 2;

  @Override
  protected String getTypeName() {
    return "database";
  }

  /**
   * lockTimeout is assigned before open(...) runs, because the locking methods here read it.
   */
  protected SharedAccessDatabase(String path, AbstractFile location, int mode, int interfaceType, ConnectionInfo properties) throws SQLException {
    super(path, location, mode, interfaceType, properties, properties.sessionId);
    this.lockTimeout = properties.timeoutMillis;
    open(mode, properties);
  }

  @Override
  protected ObjectCache getGlobalCache() {
    return globalTableCache;
  }

  static protected final void clearGlobalCache() {
    globalTableCache.clear();
  }

  protected ObjectCache getTableCache() {
    return tableCache;
  }

  protected final void clearTableCache() {
    tableCache.clear();
  }

  /**
   * Opens the database in mode 6 only long enough to look up the table. The reference taken by
   * openDatabase is released in finally, whether the lookup returns or throws.
   */
  static protected final Object openTable(int token, AbstractFile location, String tableName, int interfaceType, ConnectionInfo properties) throws SQLException {
    SharedAccessDatabase db = openDatabase(token, location, 6, properties);
    try {
      return db.lookupTable(token, location, tableName, interfaceType, properties);
    } finally {
      db.release(6, properties.sessionId);
    }
  }

  /**
   * The cache returns Sentinel.TIMEOUT instead of throwing when the table could not be had in
   * time, and that marker becomes an SQLException here. Any other result goes back unchanged;
   * dropTable checks whether it is an AccessTable.
   */
  final protected Object lookupTable(int token, AbstractFile location, String tableName, int interfaceType, ConnectionInfo properties) throws SQLException {
    String key = AccessTable.makeTableKey(location, token, tableName);
    Object result = tableCache.get(key, token, tableName, interfaceType, properties);
    if (result == Sentinel.TIMEOUT) {
      throw ConversionErrors.create("Timeout Interrupted Exception: beyond " + properties.timeoutMillis + " msecs to open a table " + tableName + " of " + location.getPath() + ".", 721152);
    }
    return result;
  }

  /**
   * Gets or opens the shared instance, then compares the catalog's stored password, decoded with
   * the caller's encoding, with the supplied one. A null stored password skips the check. On a
   * mismatch the reference just obtained is released before throwing, just as a successful caller
   * releases it when done.
   */
  static protected final SharedAccessDatabase openDatabase(int token, AbstractFile location, int mode, ConnectionInfo i_properties) throws SQLException {
    // For a location whose key prefix is "p" and token 65, the key is "pA".
    String key = location.getKeyPrefix() + (char) token;
    Object result = globalTableCache.get(key, token, location, mode, i_properties);
    if (result == Sentinel.TIMEOUT) {
      throw ConversionErrors.create("Timeout Interrupted Exception: beyond " + i_properties.timeoutMillis + " msecs to open a database of " + location.getPath() + ".", 721152);
    }
    SharedAccessDatabase db = (SharedAccessDatabase) result;
    String databasePassword = db.catalog.getPassword(i_properties.encoding);
    if (databasePassword != null) {
      if (!databasePassword.equals(i_properties.password)) {
        db.release(mode, i_properties.sessionId);
        throw ConversionErrors.create("The password is error!", 163840);
      }
    }
    return db;
  }

  /**
   * The catalog is cleared outside the synchronized closeResources, after both files are shut.
   */
  @Override
  public void close() throws SQLException {
    closeResources();
    catalog = null;
  }

  /**
   * state is 4 while closing and is set back to 1 in finally, even when a close throws. Close
   * failures of either file are swallowed and the field is nulled anyway, so a second call finds
   * nothing to close. hasOtherUsers runs before lockFile.close because it queries the still-open
   * file.
   */
  private synchronized void closeResources() throws SQLException {
    try {
      state = 4;
      location = null;
      clearTableCache();
      if (dataFile != null) {
        try {
          dataFile.close();
        } catch (SQLException e) {
        } finally {
          dataFile = null;
        }
      }
      if (lockFile != null) {
        try {
          if (!hasOtherUsers()) {
            lockFile.close();
            lockPath.delete();
          } else {
            lockFile.close();
          }
        } catch (SQLException e) {
        } finally {
          lockFile = null;
          lockManager = null;
        }
      }
    } finally {
      state = 1;
    }
  }

  @Override
  synchronized public void setAccessMode(int mode) throws SQLException {
    ensureOpen();
    dataFile.setMode(mode);
  }

  /**
   * Turns a page number into its offset inside a lock range, spaced 512 bytes per page. Every
   * option value takes the default branch, so page 3 gives 3 << 9 = 1536.
   */
  private int toPageOffset(int podId) {
    switch (catalog.options) {
    default:
      return podId << 9;
    }
  }

  /**
   * Bumps this slot's 2-byte commit tag in the cached header and writes only those two bytes to
   * the data file. The tag wraps from 65535 to 256, not to 0. With commit offset 3584 and slot 3
   * the tag lives at 3590; a stored 65535 becomes 65536 and is written as 256. Without a lock file
   * nothing happens.
   */
  protected void writeCommitTag() throws SQLException {
    if (lockFile != null) {
      DataLock lock = null;
      try {
        switch (catalog.options) {
        default:
          // This slot's COMMIT_TAG_LOCK byte is held across the read, increment and write.
          // refreshHeader takes the same byte, so the two are serialized.
          lock = lockFile.lockRegion(null, COMMIT_TAG_LOCK + userSlot, 1L, false, lockTimeout);
          int offset = getCommitOffset() + userSlot * 2;
          int tag = BigEndianWriter.readInt(catalog.data, offset, 2) + 1;
          if (tag == 65536)
            tag = 256;
          BigEndianWriter.writeInt(tag, catalog.data, offset, 2);
          // catalog.data is updated before the write, so the cached header already holds the value
          // written to disk.
          dataFile.writeRange(offset, catalog.data, offset, 2);
          break;
        }
      } catch (SQLException ex) {
        throw ConversionErrors.create("Failed to set commit tag", 721152);
      } finally {
        DataLock.unlock(lock);
      }
    }
  }

  protected LockManager getLockManager() {
    return lockManager;
  }

  /**
   * Asks the LockManager for the range starting one byte past the page's offset in the shared
   * range, 256 + userSlot bytes long. For page 2 and slot 5 that is SHARED_LOCK_BASE + 1025 with
   * length 261. Returns null without a lock file, so callers must accept a null lock.
   */
  protected DataLock lockPage(AccessTable table, int pageNo, boolean excl) throws SQLException {
    if (lockFile != null) {
      try {
        return lockManager.lock(lockFile, table, SHARED_LOCK_BASE + toPageOffset(pageNo) + 1, 256 + userSlot, excl, lockTimeout);
      } catch (SQLException ex) {
        throw ConversionErrors.create("Failed to lock page " + pageNo, 721152);
      }
    }
    return null;
  }

  /**
   * Takes three locks at the table page's offset: this slot's EXCLUSIVE byte, a PAGE range of 256
   * + userSlot bytes, and this slot's TABLE byte. The PAGE range is held only while the TABLE byte
   * is taken, so the returned array has null at index 1. On any failure the locks already taken
   * are released before throwing. Returns null without a lock file.
   */
  protected DataLock[] lockTable(AccessTable table, boolean excl) throws SQLException {
    if (lockFile != null) {
      // The header is refreshed before any lock is taken. excl forces the refresh past the
      // refreshInterval throttle.
      refreshHeader(excl);
      DataLock locks[] = new DataLock[3];
      try {
        int tablePageOffset = toPageOffset(table.getState().pageNumber);
        int tmp = EXCLUSIVE_LOCK_BASE + tablePageOffset + userSlot;
        locks[0] = lockFile.lockRegion(table, tmp, 1L, false, lockTimeout);
        tmp = PAGE_LOCK_BASE + tablePageOffset + 1;
        locks[1] = lockFile.lockRegion(table, tmp, 256 + userSlot, false, lockTimeout);
        tmp = TABLE_LOCK_BASE + tablePageOffset + userSlot;
        locks[2] = lockFile.lockRegion(table, tmp, 1L, false, lockTimeout);
        DataLock.unlock(locks[1]);
        locks[1] = null;
        return locks;
      } catch (SQLException ex) {
        unlockAll(locks);
        throw ConversionErrors.create("Failed to lock table " + table.getTableName(), 721152);
      }
    }
    return null;
  }

  /**
   * Releases each non-null entry and nulls it, swallowing unlock errors so one failure leaves no
   * later lock held. A null array is ignored, and so is the null middle slot lockTable returns.
   */
  protected void unlockAll(DataLock locks[]) {
    if (locks != null) {
      for (int i = 0; i < locks.length; i++) {
        if (locks[i] != null) {
          try {
            DataLock.unlock(locks[i]);
          } catch (SQLException ex) {
          }
          locks[i] = null;
        }
      }
    }
  }

  /**
   * Opens the lock file named after the data file, with extension laccdb for option values 2, 3
   * and 5 and ldb otherwise, then claims a user slot. acquireUserSlot must come before tempLock,
   * because tempLock's offset is computed from userSlot.
   */
  private void initLocks(ConnectionInfo properties) throws SQLException {
    switch (catalog.options) {
    case 2:
    case 3:
    case 5:
      lockPath = location.changeExtension("laccdb");
      break;
    default:
      lockPath = location.changeExtension("ldb");
      break;
    }
    lockFile = FileFactory.open(lockPath, 3, getMode(), properties, 4 * 1024);
    lockManager = new LockManager();
    if (systemLockHeld) {
      // isRegionLocked is read here as in acquireUserSlot, where false means the range is free; a
      // true result means the 255 commit bytes above COMMIT_LOCK_BASE are in use elsewhere.
      systemLockHeld = !lockFile.isRegionLocked(COMMIT_LOCK_BASE, 255L, false);
    } else {
      // Starting from false, systemLockHeld becomes true when any of the 255 bytes from
      // COMMIT_LOCK_BASE + 1 is already locked. In that case no tempLock is taken.
      systemLockHeld = lockFile.isRegionLocked(COMMIT_LOCK_BASE + 1, 255L, false);
    }
    // Find an available user slot.
    acquireUserSlot();
    if (!systemLockHeld) {
      // Hold a lock in the commit range for this user slot.
      tempLock = lockFile.lockRegion(null, COMMIT_LOCK_BASE + userSlot - 1, 1L, false, properties.timeoutMillis);
    }

  }

  /**
   * Scans slots 1 to 255 in order and claims the first whose byte at USER_LOCK_BASE + slot is
   * free. If the lock attempt fails, the scan moves on to the next slot. Each slot seen as locked
   * costs a 20 ms pause, so a full scan over taken slots waits about 5.1 seconds before the error.
   * Interrupts during the pause are swallowed.
   */
  private void acquireUserSlot() throws SQLException {
    for (int i = 1; i <= MAX_USER_SLOTS; i++) {
      if (!lockFile.isRegionLocked(USER_LOCK_BASE + i, 1L, false)) {
        try {
          userSlotLock = lockFile.lockRegion(null, USER_LOCK_BASE + i, 1L, false, lockTimeout);
          userSlot = i;
          // Each slot owns a 64-byte record at (slot - 1) * 64 in the lock file. The record is
          // filled with spaces and holds one 16-byte name at offset 0 and another at offset 32.
          // Slot 1 writes bytes 0 to 63, slot 2 bytes 64 to 127.
          byte[] dbName = new byte[32 * 2];
          java.util.Arrays.fill(dbName, (byte) 32);
          {
            ArrayUtil.copyTo("AcmeAccessServer".getBytes(), dbName, 0);
            ArrayUtil.copyTo("AcmeAccessClient".getBytes(), dbName, 32);
          }
          lockFile.write((userSlot - 1) * 64, dbName);
          return;
        } catch (SQLException e) {
        }
      } else {
        try {
          Thread.sleep(20L);
        } catch (InterruptedException ie) {
        }
      }
    }
    throw ConversionErrors.create("Failed to get a user lock.", 721152);
  }

  /**
   * Checks the slot bytes below this one, from USER_LOCK_BASE itself up to userSlot - 1. If none
   * is locked and slots remain, it then checks the bytes above, up to 255. For slot 3 that is base
   * + 0 to base + 2, then 252 bytes from base + 4. This slot's own byte is not checked.
   */
  private boolean hasOtherUsers() throws SQLException {
    boolean inUse = lockFile.isRegionLocked(USER_LOCK_BASE, userSlot, false);
    if (!inUse && userSlot < MAX_USER_SLOTS) {
      inUse = lockFile.isRegionLocked(USER_LOCK_BASE + userSlot + 1, MAX_USER_SLOTS - userSlot, false);
    }
    return inUse;
  }

  /**
   * Byte offset of the 512-byte commit-tag area in the header: 1536 when options is 0, and 3584
   * for any other value.
   */
  private int getCommitOffset() {
    final int Jet3CommitOffset = 1536;
    final int Jet4CommitOffset = 3584;
    switch (catalog.options) {
    case 0:
      return Jet3CommitOffset;
    default:
      return Jet4CommitOffset;
    }
  }

  /**
   * Forces a header refresh, then encodes a copy of the 512 commit bytes with Cipher.apply and hex
   * twice. The copy as read is returned second. The copy with this slot's two tag bytes zeroed, at
   * the same relative position writeCommitTag updates, is returned first. catalog.data itself is
   * not changed.
   */
  public String[] getFileIdentifiers() throws SQLException {
    refreshHeader(true);
    int commitOffset = getCommitOffset();
    byte[] lockBytes = new byte[512];
    ArrayUtil.copyBytes(catalog.data, commitOffset, lockBytes, 0, 512);
    String lastClient = ArrayUtil.toHexString(Cipher.apply(lockBytes));
    ArrayUtil.clearRange(lockBytes, userSlot * 2, 2);
    String thisClient = ArrayUtil.toHexString(Cipher.apply(lockBytes));
    return new String[] { thisClient, lastClient };
  }

  /**
   * Reads the 512 commit bytes from disk under this slot's COMMIT_TAG_LOCK byte and compares them
   * with the cached header. Any difference rereads the whole catalog and returns true.
   * Non-exclusive calls are skipped until refreshInterval ticks have passed. lastRefreshTime is
   * set before reading, so a failing read still restarts the interval. Always false without a lock
   * file.
   */
  protected boolean refreshHeader(boolean exclusive) throws SQLException {
    if (lockFile != null) {
      long currTime = DateTimeFactory.clockTicks(10);
      if ((currTime - lastRefreshTime) > refreshInterval || exclusive) {
        // Check whether the commit tags changed since the last read.
        lastRefreshTime = currTime;
        DataLock lock = null;
        try {
          lock = lockFile.lockRegion(null, COMMIT_TAG_LOCK + userSlot, 1L, false, lockTimeout);
          int commitOffset = getCommitOffset();
          byte[] commitBytes = new byte[512];
          // The fresh bytes come from the file, not the cache, so a tag written by another user
          // through writeCommitTag shows up here.
          dataFile.read(commitOffset, commitBytes);
          if (ArrayUtil.compareRegion(commitBytes, catalog.data, commitOffset, commitBytes.length) != 0) {
            catalog.refresh(dataFile);
            return true;
          }
        } finally {
          DataLock.unlock(lock);
        }
      }
    }
    return false;
  }

  @Override
  protected void openStorage(int mode, ConnectionInfo properties) throws SQLException {
    try {
      mode = (getMode() == 8192 || getMode() == 2) ? 1 : mode;
      dataFile = FileFactory.open(location, mode, getMode(), properties, 4 * 1024);
      if (getMode() == 8192 || getMode() == 2) {
        // The length is pageLength << 1, so with 4096-byte pages bytes 0 to 8191 are locked.
        rootPageLock = dataFile.lockRegion(null, 0L, location.getPageLength() << 1, false, lockTimeout);
        dataFile = new BufferedFile(dataFile, 4 * 1024);
      }
      catalog = new AccessDatabase(this, properties.encoding, !properties.isReadOnly());
      catalog.readHeader(dataFile);
      if (getMode() == 1) {
        initLocks(properties);
        this.refreshInterval = properties.refreshInterval;
      }
    } catch (SQLException e) {
      throw ConversionErrors.create("Failed to load database " + getDatabaseName() + ":" + e.getMessage(), e);
    }
  }

  /**
   * Fails once the location or the data file is gone, so callers after close get an error instead of
   * a null file.
   */
  protected ConcurrentFile getDataFile() throws SQLException {
    if (location != null && dataFile != null)
      return dataFile;
    throw ConversionErrors.create("Failed to access database " + getDatabaseName() + " for it has been closed.", 393216);
  }

  /** The data file the database is stored in, null once closed (AccessTable.getStorage). */
  protected ConcurrentFile getStorage() {
    return dataFile;
  }

  protected TableMetadata[] findTablesByName(String[] namePatterns, String encoding) throws SQLException {
    return catalog.findCatalogEntries(namePatterns, encoding, false);
  }

  /**
   * Never returns null; a missing table throws an error naming the table and the database.
   */
  final protected TableMetadata getTable(String tableName, String encoding, boolean linkedIncluded) throws SQLException {
    TableMetadata entry = catalog.findEntry(tableName, encoding, linkedIncluded);
    if (entry == null) {
      throw ConversionErrors.create("Failed to find table " + tableName + " in database " + getDatabaseName(), 212992);
    }
    return entry;
  }

  /**
   * Reads the definition. When it reports a long-text column, loadAppendOnlyInfo resolves the
   * complex metadata of each column that is primary or has SQL type 1118. Their positions go into
   * updatedColumnIndexes, and hasLongTextColumn is cleared on this definition. If columns 1 and 3
   * of five qualify, updatedColumnIndexes is {1, 3}.
   */
  protected final TableDefinition loadTableData(TableMetadata entry, boolean includeData, ConnectionInfo properties) throws SQLException {
    TableDefinition td = catalog.openTableDef(entry, includeData, dataFile, properties.encoding);
    if (td.hasLongTextColumn) {
      td.hasLongTextColumn = false;
      IntList updatedColumnIndexes = new IntList();
      for (int i = 0; i < td.columns.length; i++) {
        AccessColumn column = td.columns[i];
        if (column.primary || column.getSqlType() == 1118) {
          loadAppendOnlyInfo(entry, column, this, properties);
          updatedColumnIndexes.add(i);
        }
      }
      td.updatedColumnIndexes = updatedColumnIndexes.toArray();
    }
    return td;
  }

  /**
   * Validates new indexes before createIndexes writes anything. A name that already exists throws,
   * unless ifNotExists is set, in which case the call returns -1 at once and skips the remaining
   * indexes. Kind 4, the primary key according to its message, is refused when the table already
   * has one. Every column must exist. Returns 0 when all pass.
   */
  protected int checkNewIndexes(boolean ifNotExists, TableName tableRef, TableDefinition table, IndexDef[] indexes, ConnectionInfo properties) throws SQLException {
    for (int j = 0; j < indexes.length; j++) {
      IndexDef index = indexes[j];
      if ((table.indexSet != null) && table.indexSet.containsIndex(index.getName(properties.encoding), properties.encoding)) {
        if (!ifNotExists)
          throw ConversionErrors.create("Failed to create index in " + index.getName(properties.encoding) + " because it exists.", 274193);
        return -1;
      }
      if (index.kind == 4 && table.indexSet != null && table.indexSet.hasPrimary()) {
        throw ConversionErrors.create("Failed to create the primary key index,because it have exists.", 274193);
      }
      Object _columns[];
      if (indexes[j].columns instanceof Object[])
        _columns = (Object[]) indexes[j].columns;
      else
        _columns = new Object[] { indexes[j].columns };
      // index.columns may be one IndexColumn, an IndexColumn array, an Object array of
      // IndexColumn, or an ExprNode tree with IndexColumn leaves. Each form becomes a flat
      // IndexColumn array.
      IndexColumn[] columns;
      if (index.columns instanceof IndexColumn) {
        columns = new IndexColumn[] { (IndexColumn) index.columns };
      } else if (index.columns instanceof IndexColumn[]) {
        columns = (IndexColumn[]) index.columns;
      } else if (index.columns instanceof Object[]) {
        Object[] objectArray = (Object[]) index.columns;
        columns = new IndexColumn[objectArray.length];
        for (int i = 0; i < objectArray.length; i++) {
          columns[i] = (IndexColumn) objectArray[i];
        }
      } else {
        // Resolve the actual column(s) from the expression tree into a
        // flat list first.
        ObjectArrayList columnList = new ObjectArrayList();
        ObjectStack stack = new ObjectStack();
        stack.push(index.columns);
        // Iterative traversal of binary tree
        while (!stack.isEmpty()) {
          Object node = stack.pop();
          if (node instanceof IndexColumn) {
            columnList.add(node);
          } else {
            ExprNode exprNode = (ExprNode) node;
            // Left is pushed before right, so the right child is popped first. A tree listing a,
            // b, c from left to right yields c, b, a.
            if (exprNode.left != null)
              stack.push(exprNode.left);
            if (exprNode.right != null)
              stack.push(exprNode.right);
          }
        }
        columns = new IndexColumn[columnList.size()];
        for (int i = 0; i < columnList.size(); i++) {
          columns[i] = (IndexColumn) columnList.getElement(i);
        }
      }
      // For columns A and B this builds "or A is null or B is null " and ",A,B". substring(2) and
      // substring(1) later cut off the leading "or" and comma.
      String conditionExpression = "";
      String selectCols = "";
      for (int i = 0; i < columns.length; i++) {
        IndexColumn column = columns[i];
        AccessColumn columnMetadata = table.findColumn(column.getName().toString(), properties.encoding);
        if (columnMetadata != null) {
          conditionExpression += "or " + column.getName() + " is null ";
          selectCols += "," + column.getName();
        } else {
          throw ConversionErrors.create("Failed to create index in " + indexes[0].getName(properties.encoding) + " on unknown Column " + column.getName(), 213249);
        }
      }
      // Each index opens its own internal connection. closeQuietly closes it with the statement
      // and the last result set even when a check throws.
      Connection localConn = openConnection(properties, true);
      Statement stmt = localConn.createStatement();
      ResultSet rs = null;
      try {
        // A primary key is refused when any key column holds a null, checked with select * ...
        // where A is null or B is null.
        if (index.kind == 4) {
          rs = stmt.executeQuery(" select * from " + TableName.quoteName(tableRef, tableRef.getTableName()) + " where " + conditionExpression.substring(2));
          if (rs.next()) {
            throw ConversionErrors.create("Failed to create the primary key index,because the NULL data exists in this table on the primary key column .", 139264);
          }
        }
        if (index.kind == 4 || index.kind == 2) {
          // For columns A and B this runs select A,B,count(*) from T group by A,B having
          // count(*)>1. Any row means a duplicate key value, which kinds 4 and 2 refuse.
          rs = stmt.executeQuery(" select " + selectCols.substring(1) + ",count(*)  from " + TableName.quoteName(tableRef, tableRef.getTableName()) + " group by " + selectCols.substring(1) + " having count(*)>1 ");
          if (rs.next()) {
            throw ConversionErrors.create("Failed to create the unique or primary key index,because there have the repeat data exists in this table.", 139264);
          }
        }
      } finally {
        closeQuietly(rs, stmt, localConn);
      }
    }
    return 0;
  }

  /**
   * Appends new indexes to a table's definition bytes. table.data is split into its segments, each
   * index adds records to the matching ones, and the whole is reassembled and written back. Each
   * index also gets a newly allocated empty index page and a root row in a data page. The
   * definition is then reloaded, and the last indexes.length entries of indexSet are rebuilt.
   * Returns the number of indexes given.
   */
  protected int createIndexes(boolean ifNotExists, TableName tableRef, TableDefinition table, TableMetadata entry, boolean linked, IndexDef[] indexes, ConnectionInfo properties) throws SQLException {
    byte[] copy = ArrayUtil.copyRange(table.data, 0, TableDefinition.getHeaderOffset(table));
    ByteBuilder indexMetaBuffer = new ByteBuilder();
    ByteBuilder indexColumnsBuffer = new ByteBuilder();
    ByteBuilder indexEntriesBuffer = new ByteBuilder();
    ByteBuilder indexEntryMetaBuffer = new ByteBuilder();
    ByteBuilder indexEntryMetaBuffer2 = new ByteBuilder();
    byte[] variableColumnBytes;
    {
      int len = TableDefinition.getVariableColumnsOffset(table);
      // The trailing variable-column block is the last getVariableColumnsOffset bytes before
      // table.recordCount. It is moved, unchanged, to the end of the rebuilt bytes.
      variableColumnBytes = ArrayUtil.copyRange(table.data, table.recordCount - len, len);
    }
    // cursor walks the segments in stored order. The getters must run in this order, because
    // getColumnNamesLength and getIndexNamesLength measure from the current cursor.
    int cursor = copy.length;
    {
      int len = TableDefinition.getIndexDefLength(table);
      indexMetaBuffer.write(table.data, cursor, len);
      cursor += len;
    }
    {
      int len = TableDefinition.getColumnDefsLength(table);
      indexColumnsBuffer.write(table.data, cursor, len);
      cursor += len;
    }
    {
      int len = TableDefinition.getColumnNamesLength(table, cursor);
      indexColumnsBuffer.write(table.data, cursor, len);
      cursor += len;
    }
    {
      int len = TableDefinition.getIndexDefsLength(table);
      indexEntriesBuffer.write(table.data, cursor, len);
      cursor += len;
    }
    {
      int len = TableDefinition.getIndexEntriesLength(table);
      indexEntryMetaBuffer.write(table.data, cursor, len);
      cursor += len;
    }
    {
      int len = TableDefinition.getIndexNamesLength(table, cursor);
      indexEntryMetaBuffer2.write(table.data, cursor, len);
      cursor += len;
    }
    DataPage rowGroup = null;
    for (int i = 0; i < indexes.length; i++) {
      IndexDef index = indexes[i];
      // Index definition record: 52 bytes when isNonZero(options), 39 otherwise. It holds an
      // optional 4-byte marker, ten 3-byte column slots, a 4-byte root row reference, the 4-byte
      // index page number, 4 optional zero bytes, one flag byte and 5 optional zero bytes. 4 + 30
      // + 4 + 4 + 4 + 1 + 5 = 52, and 30 + 4 + 4 + 1 = 39.
      byte[] indexBytes = new byte[AccessPage.isNonZero(catalog.options) ? 52 : 39];
      int offset = 0;
      if (AccessPage.isNonZero(catalog.options)) {
        BigEndianWriter.writeInt(0x00000783, indexBytes, 0, 4);
        offset += 4;
      }
      Object _columns[];
      if (indexes[i].columns instanceof Object[])
        _columns = (Object[]) indexes[i].columns;
      else
        _columns = new Object[] { indexes[i].columns };
      IndexColumn[] columns;
      if (index.columns instanceof IndexColumn) {
        columns = new IndexColumn[] { (IndexColumn) index.columns };
      } else if (index.columns instanceof IndexColumn[]) {
        columns = (IndexColumn[]) index.columns;
      } else if (index.columns instanceof Object[]) {
        Object[] objectArray = (Object[]) index.columns;
        columns = new IndexColumn[objectArray.length];
        for (int k = 0; k < objectArray.length; k++) {
          columns[k] = (IndexColumn) objectArray[k];
        }
      } else {
        // Resolve the actual column(s) from the expression tree
        // into a flat list first.
        ObjectArrayList columnList = new ObjectArrayList();
        ObjectStack stack = new ObjectStack();
        stack.push(index.columns);
        // Iterative traversal of binary tree
        while (!stack.isEmpty()) {
          Object node = stack.pop();
          if (node instanceof IndexColumn) {
            columnList.add(node);
          } else {
            ExprNode exprNode = (ExprNode) node;
            if (exprNode.left != null)
              stack.push(exprNode.left);
            if (exprNode.right != null)
              stack.push(exprNode.right);
          }
        }
        columns = new IndexColumn[columnList.size()];
        for (int k = 0; k < columnList.size(); k++) {
          columns[k] = (IndexColumn) columnList.getElement(k);
        }
      }
      // An index covers at most 10 columns.
      if (columns.length > 10) {
        // Extra columns are cut rather than refused, because the record has exactly ten slots; a
        // 12-column index keeps its first 10.
        columns = (IndexColumn[]) ArrayUtil.copyArray((Object) columns, 0, 10, 10);
      }
      for (int k = 0; k < columns.length; k++) {
        IndexColumn column = columns[k];
        AccessColumn columnMetadata = table.findColumn(column.getName().toString(), properties.encoding);
        if (columnMetadata != null) {
          // A column with a default value is refused as a calculated field. Otherwise bindColumn
          // ties it to the index, and its slot gets the column's 2-byte length field followed by
          // an order byte.
          if (columnMetadata.defaultValue == null) {
            column.bindColumn(columnMetadata);
            BigEndianWriter.writeInt(columnMetadata.length, indexBytes, offset, 2);
            offset += 2;
            // The order byte is 0 for ascending and 1 for descending. When ascending has one entry
            // per column each column uses its own entry; otherwise every column uses ascending[0].
            // With ascending null the byte stays 0.
            if (index.ascending != null) {
              BigEndianWriter.writeInt(index.ascending[(index.ascending.length == columns.length ? k : 0)] ? 0 : 1, indexBytes, offset, 1);
            }
            offset++;
          } else {
            throw ConversionErrors.create("Failed to create index in " + indexes[0].getName(properties.encoding) + " on Column " + column.getName() + " because it\'s a calculated field.", 393216);
          }
        } else {
          throw ConversionErrors.create("Failed to create index in " + indexes[0].getName(properties.encoding) + " on Column " + column.getName(), 213249);
        }
      }
      // Unused slots get 0xFFFF written over 3 bytes. A 2-column index fills slots 3 to 10, which
      // is 24 bytes.
      for (int k = columns.length; k < 10; k++) {
        BigEndianWriter.writeInt(0xFFFF, indexBytes, offset, 3);
        offset += 3;
      }
      // A fresh empty index page is written to a newly allocated page. Its number goes into the
      // record as the index page.
      byte[] pageData = IndexPage.createPageBytes(table, (byte) 4, 0, 0, 0, 0, (short) 0);
      int indexPageNumber = catalog.allocatePage(getDataFile());
      catalog.writePageData(indexPageNumber, pageData, getDataFile());
      byte[] rootData = TableDefinition.createIndexRootEntry(table, indexPageNumber);
      // Only the first index looks up a page; later indexes in the same call insert their root
      // rows into that same DataPage.
      if (rowGroup == null) {
        rowGroup = TableDefinition.findPageWithSpace(rootData.length, rowGroup, table, catalog, getDataFile());
      }
      // insertRow returns the row reference that getRowNumber and getPageNumber split for the
      // 4-byte field below.
      byte[] rootRef = rowGroup.insertRow(rootData, false, catalog, getDataFile());
      int rowNumber = TableDefinition.getRowNumber(rootRef);
      int pageNumber = TableDefinition.getPageNumber(rootRef);
      {
        byte[] lobRef = new byte[4];
        lobRef[0] = (byte) rowNumber;
        BigEndianWriter.writeInt(pageNumber, lobRef, 1, 3);
        ArrayUtil.copyBytes(lobRef, 0, indexBytes, offset, 4);
      }
      offset += 4;
      // Header page of this index.
      BigEndianWriter.writeInt(indexPageNumber, indexBytes, offset, 4);
      offset += 4;
      if (AccessPage.isNonZero(catalog.options)) {
        BigEndianWriter.writeInt(0, indexBytes, offset, 4);
        offset += 4;
      }
      // Flag byte 0x89 for kinds 2, 4 and 16, and 0x80 for any other kind.
      switch (index.kind) {
      case 2:
      case 4:
      case 16:
        BigEndianWriter.writeInt(0x00000089, indexBytes, offset, 1);
        break;
      default:
        BigEndianWriter.writeInt(0x00000080, indexBytes, offset, 1);
        break;
      }
      if (AccessPage.isNonZero(catalog.options)) {
        offset++;
        BigEndianWriter.writeLong(0L, indexBytes, offset, 5);
      }
      indexEntriesBuffer.write(indexBytes);
      // Relationship fields of the index entry. Kinds 16, 32 and 64 carry relatedObjectId, flags
      // 257 and type 1 or 2. Other kinds get type 0, related index -1, object 0 and flags 1028.
      // Index type is 1 for kind 4, 2 for kinds 16 and 32, and 0 otherwise.
      int relationshipType = 0;
      switch (index.kind) {
      case 16:
        relationshipType = 1;
        break;
      case 32:
      case 64:
        relationshipType = 2;
        break;
      default:
        break;
      }
      int relatedIndexNumber = -1;
      switch (index.kind) {
      case 16:
      case 64:
        relatedIndexNumber = 2;
        break;
      case 32:
        relatedIndexNumber = 1;
        break;
      default:
        break;
      }
      int relatedObjectId = 0;
      switch (index.kind) {
      case 16:
      case 32:
      case 64:
        relatedObjectId = index.relatedObjectId;
        break;
      default:
        break;
      }
      int relationshipFlags = 1028;
      switch (index.kind) {
      case 16:
      case 32:
      case 64:
        relationshipFlags = 257;
        break;
      default:
        break;
      }
      int indexType = 0;
      switch (index.kind) {
      case 4:
        indexType = 1;
        break;
      case 16:
      case 32:
        indexType = 2;
        break;
      default:
        break;
      }
      // The index entry record is 4+4+4+1+4+4+2+1+4 = 28 bytes. It holds the value at offset 12 of
      // table.data, the new entry and index numbers (existing count plus i), then the relationship
      // fields. When isZero(options), the first and last sizes become 0 and packFields skips them,
      // leaving 20 bytes.
      int[][] fields = { { 4, BigEndianWriter.readInt(table.data, 12, 4) }, { 4, table.indexEntryCount + i }, { 4, table.indexCount + i }, { 1, relationshipType }, { 4, relatedIndexNumber }, { 4, relatedObjectId }, { 2, relationshipFlags }, { 1, indexType }, { 4, 0 } };
      if (AccessPage.isZero(catalog.options)) {
        fields[0][0] = 0;
        fields[8][0] = 0;
      }
      indexEntryMetaBuffer.write(packFields(fields));
      // Names carry a 1-byte length in the isZero format, encoded with the connection encoding,
      // and a 2-byte length otherwise, via AccessPage.encodeText. Either way they are cut to 128
      // bytes.
      byte[] nameBytes;
      if (AccessPage.isZero(catalog.options)) {
        nameBytes = ValueConverter.toBytes(index.getName(properties.encoding), properties.encoding);
        if (nameBytes.length > 128) {
          nameBytes = ArrayUtil.copyRange(nameBytes, 0, 128);
        }
        indexEntryMetaBuffer2.appendByte((byte) nameBytes.length);
      } else {
        nameBytes = AccessPage.encodeText(index.getName(properties.encoding));
        if (nameBytes.length > 128) {
          nameBytes = ArrayUtil.copyRange(nameBytes, 0, 128);
        }
        indexEntryMetaBuffer2.appendShort((short) nameBytes.length);
      }
      indexEntryMetaBuffer2.write(nameBytes);
      // Each new index also adds an all-zero metadata record, 8 or 12 bytes by format.
      indexMetaBuffer.write(new byte[AccessPage.isZero(table.options) ? 8 : 12]);
    }
    ByteBuilder pageData0 = new ByteBuilder();
    pageData0.write(copy);
    pageData0.appendBuilder(indexMetaBuffer);
    pageData0.appendBuilder(indexColumnsBuffer);
    pageData0.appendBuilder(indexEntriesBuffer);
    pageData0.appendBuilder(indexEntryMetaBuffer);
    pageData0.appendBuilder(indexEntryMetaBuffer2);
    pageData0.write(variableColumnBytes);
    pageData0.appendInt(0);
    pageData0.appendInt(0);
    // Counts are patched in the reassembled header: entry count at offset 27 (isZero) or 47, index
    // count 4 bytes later, each raised by the number of new indexes. A table with 2 entries
    // getting 1 index stores 3.
    int offset = AccessPage.isZero(table.options) ? 27 : 47;
    pageData0.writeIntAt(offset, table.indexEntryCount + indexes.length);
    pageData0.writeIntAt(offset + 4, table.indexCount + indexes.length);
    {
      TableDefinition.writeDefinitionPages(table, table.pageNumber, pageData0.toByteArray(), catalog, getDataFile(), properties.encoding);
      // A definition that spilled past one page leaves table.data longer than pageSize. It is
      // replaced by a page-sized buffer before reloadPage refills it.
      if (table.data.length > table.pageSize) {
        table.data = new byte[table.pageSize];
      }
      catalog.reloadPage(table, dataFile);
      table.load(catalog, entry, dataFile, properties.encoding);
      for (int i = 0; i < indexes.length; i++) {
        // New indexes were appended last, so they are rebuilt counting back from the end. With 5
        // indexes after adding 2, entries 4 and 3 are updated.
        int indexno = table.indexSet.indexes.length - i - 1;
        table.indexSet.updateIndex(indexno, table, dataFile, properties.encoding);
      }

    }

    // The DateUpdate stamp in MSysObjects is set over an internal connection. Failures are printed
    // to standard error and neither undo nor fail the index creation.
    Connection localConn = null;
    try {
      try {
        localConn = openConnection(properties, true);
        Statement stmt = localConn.createStatement();
        stmt.executeUpdate("update " + TableName.quoteName(tableRef, "MSysObjects") + " set DateUpdate=Date() where Id=" + entry.kind);
        stmt.close();
        localConn.close();
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    } finally {

      try {

        if (localConn != null)
          localConn.close();

      } catch (Exception e1) {
        e1.printStackTrace(System.err);
      }
    }
    return indexes.length;
  }

  /**
   * Removes the named indexes, matched ignoring case, by rebuilding the definition from the kept
   * records. Without ifExists every name must exist before anything changes. A null name list
   * keeps nothing, so every index is dropped. Kept indexes are renumbered from 0 in their old
   * order: dropping B from A, B, C keeps A as 0 and C as 1 and returns 1.
   */
  protected int dropIndexes(boolean ifExists, TableName tableRef, ObjectArrayList indexNames, ConnectionInfo properties) throws SQLException {
    TableMetadata entry = getTable(tableRef.getTableName(), properties.encoding, false);
    if (entry == null) {
      throw ConversionErrors.create("Failed to drop index in " + tableRef.getTableName() + " because it doesn't exists.", 212992);
    }
    // Loaded with includeData true, so table.data holds the bytes to rebuild.
    TableDefinition table = loadTableData(entry, true, properties);
    int keptCount = 0;
    int existingCount = table.indexSet == null ? 0 : table.indexSet.indexes.length;
    boolean[] kept = new boolean[existingCount];
    int[] newIndexNos = new int[existingCount];
    if (indexNames != null) {
      if (table.indexSet == null) {
        if (!ifExists) {
          throw ConversionErrors.create("Failed to drop index in " + tableRef.getTableName() + " because it doesn't have index.", 213252);
        }
      } else {
        if (!ifExists) {
          for (int i = 0; i < indexNames.size(); i++) {
            String name = (String) indexNames.getElement(i);
            int j;
            for (j = 0; j < table.indexSet.indexes.length && !table.indexSet.indexes[j].getName(properties.encoding).equalsIgnoreCase(name); j++) {
            }
            if (j == table.indexSet.indexes.length) {
              throw ConversionErrors.create("Failed to drop index " + name + " in " + tableRef.getTableName() + " because it doesn't exists.", 213252);
            }
          }
        }
        // Keep every index whose name is not in the drop list.
        for (int i = 0; i < table.indexSet.indexes.length; i++) {
          String name = table.indexSet.indexes[i].getName(properties.encoding);
          int j;
          for (j = 0; j < indexNames.size() && !name.equalsIgnoreCase((String) indexNames.getElement(j)); j++) {
          }
          if (j == indexNames.size()) {
            kept[i] = true;
            newIndexNos[i] = keptCount;
            keptCount++;
          }
        }
      }
    }
    // Nothing is written when every index is kept, including for a table without indexes; the
    // result is then 0.
    if (table.indexSet != null && keptCount != table.indexSet.indexes.length) {
      byte[] header = ArrayUtil.copyRange(table.data, 0, TableDefinition.getHeaderOffset(table));
      ByteBuilder indexMetaBuffer = new ByteBuilder();
      ByteBuilder columnsBuffer = new ByteBuilder();
      ByteBuilder indexDefsBuffer = new ByteBuilder();
      ByteBuilder indexEntriesBuffer = new ByteBuilder();
      ByteBuilder indexNamesBuffer = new ByteBuilder();
      int trailingLength = TableDefinition.getVariableColumnsOffset(table);
      byte[] trailingBytes = ArrayUtil.copyRange(table.data, table.recordCount - trailingLength, trailingLength);
      int cursor = header.length;
      int indexDefLength = TableDefinition.getIndexDefLength(table);
      // Per-index records have fixed sizes here: 8 or 12 bytes of metadata and 39 or 52 bytes of
      // definition, as createIndexes appends them. Kept records are therefore copied by position i
      // times size.
      int metaSize = AccessPage.isZero(table.options) ? 8 : 12;
      for (int i = 0; table.indexSet != null && i < table.indexSet.indexes.length; i++) {
        if (kept[i]) {
          indexMetaBuffer.write(table.data, cursor + i * metaSize, metaSize);
        }
      }
      cursor += indexDefLength;
      int len = TableDefinition.getColumnDefsLength(table);
      columnsBuffer.write(table.data, cursor, len);
      cursor += len;
      len = TableDefinition.getColumnNamesLength(table, cursor);
      columnsBuffer.write(table.data, cursor, len);
      cursor += len;
      int indexDefsLength = TableDefinition.getIndexDefsLength(table);
      int defSize = AccessPage.isZero(table.options) ? 39 : 52;
      for (int i = 0; table.indexSet != null && i < table.indexSet.indexes.length; i++) {
        if (kept[i]) {
          indexDefsBuffer.write(table.data, cursor + i * defSize, defSize);
        }
      }
      cursor += indexDefsLength;
      for (int i = 0; table.indexSet != null && i < table.indexSet.indexes.length; i++) {
        if (kept[i]) {
          IndexDef index = table.indexSet.indexes[i];
          // Entries are rewritten rather than copied. Both numbers become the new position, and
          // the relationship fields are reset to the defaults createIndexes gives non-relationship
          // kinds, with index type 1 only for kind 4.
          int[][] fields = { { 4, BigEndianWriter.readInt(table.data, 12, 4) }, { 4, newIndexNos[i] }, { 4, newIndexNos[i] }, { 1, 0 }, { 4, -1 }, { 4, 0 }, { 2, 1028 }, { 1, index.kind == 4 ? 1 : 0 }, { 4, 0 } };
          if (AccessPage.isZero(catalog.options)) {
            fields[0][0] = 0;
            fields[8][0] = 0;
          }
          indexEntriesBuffer.write(packFields(fields));
        }
      }
      for (int i = 0; table.indexSet != null && i < table.indexSet.indexes.length; i++) {
        if (kept[i]) {
          IndexDef index = table.indexSet.indexes[i];
          // Names get the same 1- or 2-byte length prefix as in createIndexes, without the
          // 128-byte cut.
          byte[] nameBytes;
          if (AccessPage.isZero(catalog.options)) {
            nameBytes = ValueConverter.toBytes(index.getName(properties.encoding), properties.encoding);
            indexNamesBuffer.appendByte((byte) nameBytes.length);
          } else {
            nameBytes = AccessPage.encodeText(index.getName(properties.encoding));
            indexNamesBuffer.appendShort((short) nameBytes.length);
          }
          indexNamesBuffer.write(nameBytes);
        }
      }
      ByteBuilder pageData = new ByteBuilder();
      pageData.write(header);
      pageData.appendBuilder(indexMetaBuffer);
      pageData.appendBuilder(columnsBuffer);
      pageData.appendBuilder(indexDefsBuffer);
      pageData.appendBuilder(indexEntriesBuffer);
      pageData.appendBuilder(indexNamesBuffer);
      pageData.write(trailingBytes);
      pageData.appendInt(0);
      pageData.appendInt(0);
      // Both counts at offset 27 or 47 are set to keptCount.
      int countOffset = AccessPage.isZero(table.options) ? 27 : 47;
      pageData.writeIntAt(countOffset, keptCount);
      pageData.writeIntAt(countOffset + 4, keptCount);
      TableDefinition.writeDefinitionPages(table, table.pageNumber, pageData.toByteArray(), catalog, getDataFile(), properties.encoding);
      if (table.data.length > table.pageSize) {
        table.data = new byte[table.pageSize];
      }
      catalog.reloadPage(table, dataFile);
      table.load(catalog, entry, dataFile, properties.encoding);

      Connection localConn = null;
      try {
        try {
          localConn = openConnection(properties, true);
          Statement stmt = localConn.createStatement();
          stmt.executeUpdate("update " + TableName.quoteName(tableRef, "MSysObjects") + " set DateUpdate=Date() where Id=" + entry.kind);
          stmt.close();
          localConn.close();
        } catch (Exception e) {
          e.printStackTrace(System.err);
        }
      } finally {
        try {
          if (localConn != null)
            localConn.close();
        } catch (Exception e1) {
          e1.printStackTrace(System.err);
        }
      }
      // Number removed: the existing index count minus the kept count.
      return kept.length - keptCount;
    }
    return 0;
  }

  /**
   * Rebuilds the chosen indexes of an open table, or all of them when indexItems is null, looking
   * them up by name ignoring case. An unknown name throws before any index is touched. Without
   * indexes, a full reindex returns 0 but a named one throws. The table's state flag is switched
   * from wait to 1 for the rebuild and restored in finally. Returns how many indexes were rebuilt.
   */
  protected int reindex(AccessTable table, String indexNames, ObjectArrayList indexItems, int wait, int timeout, ConnectionInfo properties) throws SQLException {
    PageUtil indexSet = table.getState().indexSet;
    if (indexSet == null) {
      if (indexItems == null)
        return 0;
      throw ConversionErrors.create("Failed to reindex " + indexNames + " because it hasn't any index expressions.", 393216);
    }
    int indexNos[];
    if (indexItems == null) {
      indexNos = new int[indexSet.indexes.length];
      for (int j = 0; j < indexNos.length; j++) {
        indexNos[j] = j;
      }
    } else {
      indexNos = new int[indexItems.size()];
      for (int j = 0; j < indexItems.size(); j++) {
        int k = 0;
        for (; k < indexSet.indexes.length; k++) {
          if (indexSet.indexes[k].getName(properties.encoding).equalsIgnoreCase((String) indexItems.getElement(j))) {
            indexNos[j] = k;
            break;
          }
        }
        if (k >= indexSet.indexes.length) {
          throw ConversionErrors.create("Failed to reindex " + indexItems.getElement(j) + " because it isn't an index name of " + indexNames + ".", 393216);
        }
      }
    }
    int oldFlag = wait;
    int newFlag = 1;
    table.setStateFlag(oldFlag, newFlag);
    try {
      table.upgradeAccessMode(newFlag);
      // One empty index page image is built once. For each index it is copied over the start of
      // the page data after updateChildren, then the page is written and reparsed before
      // updateIndex reloads the index.
      byte[] pageData0 = IndexPage.createPageBytes(table.getState(), (byte) 4, 0, 0, 0, 0, (short) 0);
      for (int i = 0; i < indexNos.length; i++) {
        ParameterSet index = indexSet.indexes[indexNos[i]];
        ByteBlock entry = new ByteBlock(index.columnIndexes.length);
        indexSet.indexReaders[indexNos[i]].updateChildren(entry, index, table.getState(), getDataFile());
        System.arraycopy(pageData0, 0, indexSet.indexReaders[indexNos[i]].data, 0, pageData0.length);
        catalog.writePage(indexSet.indexReaders[indexNos[i]], getDataFile());
        indexSet.indexReaders[indexNos[i]].parseHeader();
        indexSet.updateIndex(indexNos[i], table.getState(), getDataFile(), properties.encoding);
      }
    } finally {
      table.setStateFlag(newFlag, oldFlag);
    }
    return indexNos.length;
  }

  /**
   * Each row is {byteSize, value}. Values are written big-endian back to back, and a size of 0
   * drops the field. {{1, 5}, {2, 0x0102}, {0, 9}} packs to 05 01 02.
   */
  static protected byte[] packFields(int fields[][]) {
    int size = 0;
    for (int i = 0; i < fields.length; i++) {
      size += fields[i][0]; // size
    }
    byte[] data = new byte[size];
    int offset = 0;
    for (int i = 0; i < fields.length; i++) {
      if (fields[i][0] != 0) {
        BigEndianWriter.writeInt(fields[i][1], data, offset, fields[i][0]);
        offset += fields[i][0];
      }
    }
    return data;
  }

  /**
   * Packs one column definition record: 18 bytes when isZero(formatVersion), 25 otherwise, the
   * 0x12 and 0x19 alterTable steps by. The flag byte is 2, or 3 with the autoIncrement field set,
   * plus 4 when isAutoIncrement() is true. Numeric types 2 and 3 store getByteSize and getScale
   * where others store 4 and 8. Callers pass 1625 as columnNo, which only the 25-byte form writes.
   */
  private byte[] buildColumnDef(int formatVersion, int columnNo, AccessColumn column) throws SQLException {
    final boolean isNumericType = (column.getSqlType() == 2 || column.getSqlType() == 3);
    int data[][];
    if (AccessPage.isZero(formatVersion)) {
      data = new int[][] { { 1, column.sqlType }, { 2, column.length }, { 2, column.decimalDigits }, { 2, column.ordinal }, { 2, 0x0000 }, { 1, (isNumericType ? column.getByteSize() : 0x04) }, { 1, (isNumericType ? column.getScale() : 0x08) }, { 2, 0xA803 }, { 1, (column.autoIncrement ? 0x03 : 0x02) + (column.isAutoIncrement() ? 0x04 : 0x00) }, { 2, column.radix }, { 2, column.getColumnSize() } };
    } else {
      data = new int[][] { { 1, column.sqlType }, { 4, columnNo }, { 2, column.length }, { 2, column.decimalDigits }, { 2, column.ordinal }, { 1, (isNumericType ? column.getByteSize() : 0x04) }, { 1, (isNumericType ? column.getScale() : 0x08) }, { 2, 0x0000 }, { 1, (column.autoIncrement ? 0x03 : 0x02) + (column.isAutoIncrement() ? 0x04 : 0x00) }, { 1, column.readOnly ? 0x01 : 0x00 }, { 4, 0 }, { 2, column.radix }, { 2, column.getColumnSize() } };
    }
    return packFields(data);
  }

  /**
   * Finds the table row by name and type 1 in the cached objects table. A missing table returns 0
   * with ifExists. Rows with flag bits 0x80000002 set are refused as system tables. The table is
   * fetched through the cache and released once, then its MSysObjects row is deleted by id. The
   * catalog header is reloaded only when a row went. Returns the delete count.
   */
  protected int dropTable(boolean ifExists, TableName tableRef, int wait, ConnectionInfo properties) throws SQLException {
    Connection localConn = null;
    try {
      localConn = openConnection(properties, true);
      // pos is the row in the catalog's objects table. It is reused for the flags check and for
      // the id in the delete.
      int pos = catalog.getObjectsTable(dataFile, properties.encoding).findFirstBy("name", tableRef.getTableName(), "type", "1");
      if (pos < 0) {
        if (ifExists)
          return 0;
        throw ConversionErrors.create("Failed to drop table " + tableRef + " because it doesn't exists.", 212992);
      }
      if ((catalog.getObjectsTable(dataFile, properties.encoding).getInt(pos, "flags") & 0x80000002) != 0) {
        throw ConversionErrors.create("Failed to drop table " + tableRef + " because it is a system table.", 270338);
      }
      int interfaceType = 1;
      Object table = lookupTable(wait, location, tableRef.getTableName(), interfaceType, properties);
      if (table instanceof AccessTable) {
        ((AccessTable) table).release(interfaceType, -1);
      }
      Statement stmt = localConn.createStatement();
      int result = stmt.executeUpdate("delete from " + TableName.quoteName(tableRef, "MSysObjects") + " where Id=" + catalog.getObjectsTable(dataFile, properties.encoding).getInt(pos, "id"));
      stmt.close();
      if (result > 0) {
        catalog.reloadHeader(getDataFile());
      }
      return result;
    } finally {
      try {
        if (localConn != null)
          localConn.close();
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Builds a new table definition: column records and names, two blank rows whose references are
   * patched into the header, and usage maps. It is written as new definition pages, whose page
   * number becomes the MSysObjects Id. Relationships are added after the header reload, so
   * addRelationships finds the new table. Returns 0 when it exists and ifNotExists is set, else 1.
   */
  protected int createTable(boolean ifNotExists, TableName tableRef, ObjectArrayList columns, ObjectArrayList[] relationships, ConnectionInfo properties) throws SQLException {
    AccessDatabaseMetaData localConn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      localConn = openConnection(properties, true);
      // Existence is checked only among entries under the tables container, so a non-table object
      // with the same name does not block creation.
      if (catalog.getObjectsTable(dataFile, properties.encoding).findFirstBy("name", tableRef.getTableName(), "ParentId", catalog.tablesObjectId + "") >= 0) { // exist
        if (ifNotExists) {
          return 0;
        }
        throw ConversionErrors.create("Failed to create table " + tableRef + " because it exists.", 786710);
      }
      {
        ByteBuilder defs = new ByteBuilder(catalog.pageSize);
        int autoCount = 0, colIndex = 0, inlineLOBSize = 0;
        AccessColumn[] tColumns = new AccessColumn[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
          Object obj = columns.getElement(i);
          AccessColumn newCol;
          // An AccessColumn is cloned so the caller's object is not renumbered. A ColumnDefinition
          // is converted with ColumnMeta.writeColumnDef.
          if (obj instanceof AccessColumn) {
            newCol = ((AccessColumn) obj).clone();
          } else {
            newCol = new AccessColumn();
            ColumnMeta.writeColumnDef(catalog.options, newCol, (ColumnDefinition) obj, properties.encoding);
          }
          // length holds the column index and ordinal the 1-based position. Columns with the
          // autoIncrement field set get radix as the running sum of earlier such columns' sizes;
          // the others get decimalDigits 0, 1, 2 in order. If only the first and third of three
          // columns have it set, with sizes 4 and 8, their radix is 0 and 4, and the second column
          // gets decimalDigits 0.
          newCol.length = i; // column index
          newCol.ordinal = i + 1;
          if (newCol.autoIncrement) {
            newCol.radix = inlineLOBSize;
            inlineLOBSize += newCol.getColumnSize();
          } else {
            newCol.decimalDigits = colIndex++;
          }
          tColumns[i] = newCol;
          if (tColumns[i].autoIncrement)
            autoCount++;
        }
        byte[] headerBytes = TableDefinition.buildPageHeader(catalog, tColumns.length, autoCount, 0);
        ByteBuilder colDefs = new ByteBuilder();
        for (int i = 0; i < tColumns.length; i++) {
          // Each definition is built with columnNo 1625. All names follow all definitions rather
          // than being interleaved with them.
          colDefs.write(buildColumnDef(catalog.options, 1625, tColumns[i]));
        }
        for (int i = 0; i < tColumns.length; i++) {
          String name = tColumns[i].getName();
          byte[] nameBytes;
          if (AccessPage.isZero(catalog.options)) {
            nameBytes = ValueConverter.toBytes(name, properties.encoding);
            colDefs.appendByte((byte) nameBytes.length);
          } else {
            nameBytes = AccessPage.encodeText(name);
            colDefs.appendShort((short) nameBytes.length);
          }
          colDefs.write(nameBytes);
        }
        // Mode 3 is set on the data file before any page is allocated for the new table.
        setAccessMode(3);
        // Two blank rows of 133 bytes (isZero) or 69 bytes are inserted, the second looking for
        // space from the page that took the first. Their references are patched into the header at
        // offsets 35 and 39, or 55 and 59.
        byte[] v = new byte[AccessPage.isZero(catalog.options) ? 4 + 128 + 1 : 4 + 64 + 1];
        DataPage ownedPage = null;
        ownedPage = TableDefinition.findPageWithSpace(v.length, ownedPage, null, catalog, getDataFile());
        byte[] ref1 = ownedPage.insertRow(v, false, catalog, getDataFile());
        ownedPage = TableDefinition.findPageWithSpace(v.length, ownedPage, null, catalog, getDataFile());
        byte[] ref2 = ownedPage.insertRow(v, false, catalog, getDataFile());
        // Usage maps follow the names and then the -1 short that closes the column area. Two zero
        // ints end the definition, as in every rebuild in this class.
        TableDefinition.writeColumnUsageMaps(colDefs, ownedPage, catalog, tColumns, getDataFile(), properties);
        colDefs.appendShort(-1);
        defs.write(headerBytes);
        defs.appendBuilder(colDefs);
        int indexCount = -1;
        defs.appendInt(0);
        defs.appendInt(0);
        {
          byte[] pageData = defs.toByteArray();
          byte[] lobRef = new byte[4];
          BigEndianWriter.writeInt(TableDefinition.getRowNumber(ref1), lobRef, 0, 1);
          BigEndianWriter.writeInt(TableDefinition.getPageNumber(ref1), lobRef, 1, 3);
          final int offset1 = AccessPage.isZero(catalog.options) ? 35 : 55;
          ArrayUtil.copyTo(lobRef, pageData, offset1);
          BigEndianWriter.writeInt(TableDefinition.getRowNumber(ref2), lobRef, 0, 1);
          BigEndianWriter.writeInt(TableDefinition.getPageNumber(ref2), lobRef, 1, 3);
          final int offset2 = AccessPage.isZero(catalog.options) ? 39 : 59;
          ArrayUtil.copyTo(lobRef, pageData, offset2);
          // Passing null and -1 asks for new pages. The returned page number identifies the table
          // from here on.
          int pageNumber = TableDefinition.writeDefinitionPages(null, -1, pageData, catalog, getDataFile(), properties.encoding);
          // Only name, owner and property blob are bound as parameters. Id, parent and type are
          // concatenated, with type 1 as dropTable searches for.
          pstmt = localConn.prepareStatement("insert into " + TableName.quoteName(tableRef, "MSysObjects") + "(Id,ParentId,Type,DateCreate,DateUpdate,Flags,Name,Owner,LvProp) values (" + pageNumber + "," + catalog.tablesObjectId + ",1,date(),date(),0,?,?,?)");
          pstmt.setString(1, tableRef.getTableName());
          pstmt.setBytes(2, new byte[] { (byte) 0xF9, 'G' });
          pstmt.setBytes(3, catalog.buildPropertiesBlob(tColumns, properties.encoding));
          pstmt.executeUpdate();
          // The new table inherits access rights by copying every ACE of the tables container with
          // ACM 1048575 and FINHERITABLE false.
          pstmt.executeUpdate("insert into " + TableName.quoteName(tableRef, "MSysACEs") + "(ObjectId,SID,ACM,FINHERITABLE) SELECT " + pageNumber + ",SID" + ",1048575,FALSE " + " FROM " + TableName.quoteName(tableRef, "MSysACEs") + " WHERE  OBJECTID= " + catalog.tablesObjectId);
          catalog.reloadHeader(getDataFile());
        }
      }
      // Relationship SQL, if any, runs on the same prepared statement. Foreign keys in
      // relationships[3] are handled separately by addRelationships.
      String sql = Relationship.buildRelationshipSql(tableRef, relationships);
      if (sql != null)
        pstmt.executeUpdate(sql);
      addRelationships(tableRef, relationships, localConn, properties);
      return 1;
    } finally {
      closeQuietly(rs, pstmt, localConn);
    }
  }

  private static long uniqueCounter;
  private static Object uniqueCounterLock = new Object();

  /**
   * Process-wide counter seeded lazily from DateTimeFactory.randomSeed masked to 31 bits, then
   * raised by one per call under a lock. At Integer.MAX_VALUE it drops by that amount, so results
   * stay between 1 and Integer.MAX_VALUE. Used for "_temp_" names.
   */
  static private long nextUniqueId() {
    synchronized (uniqueCounterLock) {
      if (uniqueCounter == 0L) {
        uniqueCounter = DateTimeFactory.randomSeed() & 0x7fffffffL;
      }
      if (uniqueCounter >= Integer.MAX_VALUE) {
        uniqueCounter -= Integer.MAX_VALUE;
      }
      uniqueCounter++;
      return uniqueCounter;
    }
  }

  /**
   * Adds each foreign key in relationships[3]; a null array or slot does nothing. Each pass
   * reloads the table definition, because earlier passes may have added indexes, and requires
   * every column pair to exist with the same SQL type. Nonzero flags add an index on each side.
   * Then one MSysRelationships row per column pair, a type 8 MSysObjects row and ACEs are written,
   * and the catalog header is reloaded.
   */
  private void addRelationships(TableName tableRef, ObjectArrayList relationships[], AccessDatabaseMetaData localConn, ConnectionInfo properties) throws SQLException {
    if ((relationships == null) || (relationships[3] == null))
      return;
    for (int i = 0; i < relationships[3].size(); i++) {
      TableMetadata entry = getTable(tableRef.getTableName(), properties.encoding, false);
      if (entry == null) {
        throw ConversionErrors.create("Failed to create foreign key constraint because table " + tableRef.getTableName() + " doesn't exists.", 212992);
      }
      TableDefinition table = loadTableData(entry, true, properties);
      Relationship relationship = (Relationship) relationships[3].getElement(i);
      TableMetadata referencedEntry = getTable(relationship.referencedTable, properties.encoding, true);
      TableDefinition referencedTable = catalog.openTableDef(referencedEntry, false, dataFile, properties.encoding);
      IndexColumn[] columns = new IndexColumn[relationship.columns.size()];
      IndexColumn[] referencedColumns = new IndexColumn[columns.length];
      // asc is overwritten for each column pair, so only the last pair decides it. It picks index
      // kind 64 or 32 and the 0x01 grbit bit.
      boolean asc = true;
      for (int j = 0; j < relationship.columns.size(); j++) {
        String columnName = (String) relationship.columns.getElement(j);
        AccessColumn column = table.findColumn(columnName, properties.encoding);
        if (column != null) {
          columns[j] = new IndexColumn(columnName.toUpperCase());
        } else {
          throw ConversionErrors.create("Failed to create foreign key constraint because column " + columnName + " doesn't exists.", 213249);
        }
        String referencedColumnName = (String) relationship.referencedColumns.getElement(j);
        AccessColumn referencedColumn = referencedTable.findColumn(referencedColumnName, properties.encoding);
        if (referencedColumn != null) {
          referencedColumns[j] = new IndexColumn(referencedColumnName.toUpperCase());
        } else {
          throw ConversionErrors.create("Failed to create foreign key constraint because column " + referencedColumnName + " doesn\'t exists.", 213249);
        }
        if (column.getSqlType() != referencedColumn.getSqlType()) {
          throw ConversionErrors.create("Failed to create foreign key constraint because column " + column.getName() + " and column " + referencedColumn.getName() + " has different type.", 139264);
        }
        asc = column.isRequired() || column.isNullable();
      }
      String indexName = relationship.name;
      // One prepared insert is reused for every column pair. Its executeQuery(String) and
      // executeUpdate(String) calls also run the ad-hoc statements below.
      PreparedStatement pstmt = localConn.prepareStatement("insert into " + TableName.quoteName(tableRef, "MSysRelationships") + " (ccolumn,grbit,icolumn,szColumn,szObject,szReferencedColumn,szReferencedObject,szRelationship) values(?,?,?,?,?,?,?,?);");
      // Pick a name that is not used by another relationship yet.
      while (true) {
        // Apostrophes in the name are doubled, so O'Key is searched as 'O''Key'. A taken name is
        // replaced and checked again until a free one is found.
        ResultSet rs = pstmt.executeQuery("select 1  from " + TableName.quoteName(tableRef, "MSysObjects") + " where ParentId=" + catalog.relationshipsObjectId + " and upper(Name)=upper('" + indexName.replace("'", "''") + "');");
        try {
          if (rs.next()) {
            indexName = "_temp_" + nextUniqueId();
          } else {
            break;
          }
        } finally {
          rs.close();
        }
      }
      if (relationship.flags != 0) {
        // Create index on the primary table.
        IndexDef relationshipIndex = new IndexDef();
        relationshipIndex.columns = columns;
        relationshipIndex.setName(indexName);
        // Kind 64 when asc, 32 otherwise, with relatedObjectId pointing at the referenced table's
        // page. The referenced side gets kind 16, named ".r" plus this table's index entry count,
        // pointing back at this table's page.
        relationshipIndex.kind = asc ? 64 : 32;
        relationshipIndex.relatedObjectId = referencedTable.pageNumber;
        createIndexes(false, tableRef, table, entry, true, new IndexDef[] { relationshipIndex }, properties);
        TableName referencedTableRef = new TableName(tableRef.getCatalogName(), tableRef.getSchemaName(), relationship.referencedTable, null);
        IndexDef referencedIndex = new IndexDef();
        referencedIndex.columns = referencedColumns;
        referencedIndex.setName(".r" + table.indexEntryCount);
        referencedIndex.kind = 16;
        referencedIndex.relatedObjectId = table.pageNumber;
        createIndexes(false, referencedTableRef, referencedTable, referencedEntry, false, new IndexDef[] { referencedIndex }, properties);
        table.inProgress = false;
        referencedTable.inProgress = false;
      }
      // Now we can write relationship information.
      pstmt.setString(5, tableRef.getTableName());
      pstmt.setString(7, relationship.referencedTable);
      pstmt.setString(8, indexName);
      // grbit: 0x01 not enforced, 0x100 cascade update, 0x1000 cascade delete
      int grbit = 0;
      // With zero flags no indexes are made, and only asc can set 0x01.
      if (relationship.flags != 0) {
        if (asc) {
          grbit |= 0x01;
        }
        if ((relationship.flags & 2) != 0) {
          grbit |= 0x100;
        }
        if ((relationship.flags & 1) != 0) {
          grbit |= 0x1000;
        }
      } else if (asc) {
        grbit |= 0x01;
      }
      // One row per column pair: icolumn is the 0-based position and ccolumn carries the number
      // of column pairs.
      for (int j = 0; j < relationship.columns.size(); j++) {
        pstmt.setInt(1, relationship.columns.size());
        pstmt.setInt(2, grbit);
        pstmt.setInt(3, j); // icolumn
        pstmt.setString(4, (String) relationship.columns.getElement(j));
        pstmt.setString(6, (String) relationship.referencedColumns.getElement(j));
        pstmt.executeUpdate();
      }
      catalog.invalidateRelationships();
      // New relationship ids are negative: one more than the largest negative id present, or
      // 0x80000008 when there is none.
      int id = 0x80000008;
      ResultSet rs = pstmt.executeQuery("select count(1),max(id) from " + TableName.quoteName(tableRef, "MSysObjects") + " where id<0");
      if (rs.next() && rs.getInt(1) >= 1) {
        id = rs.getInt(2) + 1;
      }
      rs.close();
      // The object row stores the final relationship name, apostrophes doubled, with type 8 under
      // the relationships container.
      pstmt.executeUpdate("insert into " + TableName.quoteName(tableRef, "MSysObjects") + "(Id,ParentId,Type,DateCreate,DateUpdate,Flags,Name) values (" + id + "," + catalog.relationshipsObjectId + ",8,date(),date(),0,'" + indexName.replace("'", "''") + "')");
      // Give an ACE for the relationship object
      pstmt.executeUpdate("insert into " + TableName.quoteName(tableRef, "MSysAces") + "(ObjectId,SID,ACM,FINHERITABLE) SELECT " + id + ",SID" + ",1048575,FALSE " + " FROM " + TableName.quoteName(tableRef, "MSysACEs") + " WHERE  OBJECTID= " + catalog.relationshipsObjectId + " and ACM in (983294,1048575,1048319)");
      catalog.reloadHeader(getDataFile());
      pstmt.close();
    }
  }

  /**
   * Applies a TableAlteration in a fixed order: column renames (spec 93), added columns (92),
   * dropped columns (67), foreign keys (157), modified columns (95), then a table rename (11). The
   * first three rewrite the definition in place and reload after each step, while a modify
   * rebuilds the table through a temporary copy. An SQLException in these steps reloads the
   * definition to drop in-memory edits and is rethrown with the table name.
   */
  protected int alterTable(boolean ifExists, TableName tableRef, TableAlteration spec, int wait, ConnectionInfo properties) throws SQLException {
    AccessDatabaseMetaData localConn = null;
    BaseLob reader = null;
    try {
      localConn = openConnection(properties, true);
      // The updatable reader is held for the whole alteration. For a view or linked table it is
      // not an AccessResultSet, and the call is refused.
      reader = localConn.getUpdatableTable(65, tableRef, 1, 0, false);
      if (reader instanceof AccessResultSet) {
        if (catalog.getObjectsTable(dataFile, properties.encoding).findFirstBy("name", tableRef.getTableName(), "ParentId", catalog.tablesObjectId + "") < 0) {
          if (ifExists) {
            return 0;
          }
          throw ConversionErrors.create("Failed to alter table " + tableRef + " because it doesn't exist.", 212992);
        }
        TableMetadata entry = getTable(tableRef.getTableName(), properties.encoding, false);
        if (entry == null) {
          if (ifExists) {
            return 0;
          }
          throw ConversionErrors.create("Failed to drop index in " + tableRef.getTableName() + " because it doesn't exists.", 212992);
        }
        TableDefinition table = loadTableData(entry, true, properties);
        try {
          // Alter column change
          AbstractObjectList changes = (AbstractObjectList) spec.getSpec(93);
          if (changes != null) {
            // Names start after header, index metadata and column definitions. len spans the whole
            // names segment, which is rebuilt.
            int offset = TableDefinition.getHeaderOffset(table) + TableDefinition.getIndexDefLength(table) + TableDefinition.getColumnDefsLength(table);
            int len = TableDefinition.getColumnNamesLength(table, offset);
            for (int i = 0; i < changes.size(); i++) {
              // Each change is an {old, new} pair. Names are changed on the column objects first
              // and serialized afterwards.
              String[] rename = (String[]) changes.getElement(i);
              AccessColumn column = table.findColumn(rename[0], properties.encoding);
              if (column != null) {
                // The new name is checked against the current names, including names already
                // changed earlier in this list.
                if (table.findColumn(rename[1], properties.encoding) == null) {
                  column.setName((Object) rename[1]);
                } else {
                  throw ConversionErrors.create("Duplicated column name: " + rename[1], 213249);
                }
              } else {
                throw ConversionErrors.create("Invalid column: " + rename[0], 213249);
              }
            }
            ByteBuilder columnNameBuffer = new ByteBuilder();
            columnNameBuffer.write(table.data, 0, offset);
            // Names are written in stored order: readIndexFlags gives each record's page index,
            // and findPageIndex maps it into the columns array.
            for (int i = 0; i < table.columnCount; i++) {
              int pageIndex = TableDefinition.readIndexFlags(table, i);
              pageIndex = table.findPageIndex(pageIndex);
              AccessColumn column = table.columns[pageIndex];
              {
                String name = column.getName(properties.encoding);
                byte[] nameBytes;
                if (AccessPage.isZero(catalog.options)) {
                  nameBytes = ValueConverter.toBytes(name, properties.encoding);
                  columnNameBuffer.appendByte((byte) nameBytes.length);
                } else {
                  nameBytes = AccessPage.encodeText(name);
                  columnNameBuffer.appendShort((short) nameBytes.length);
                }
                columnNameBuffer.write(nameBytes);
              }
            }
            // Everything after the old names up to recordCount is copied unchanged, then two zero
            // ints close the bytes.
            columnNameBuffer.write(table.data, offset + len, table.recordCount - (offset + len));
            columnNameBuffer.appendInt(0);
            columnNameBuffer.appendInt(0);
            TableDefinition.writeDefinitionPages(table, table.pageNumber, columnNameBuffer.toByteArray(), catalog, getDataFile(), properties.encoding);
            if (table.data.length > table.pageSize) {
              table.data = new byte[table.pageSize];
            }
            catalog.reloadPage(table, dataFile);
            table.load(catalog, entry, dataFile, properties.encoding);
          }
          // Alter column add
          changes = (AbstractObjectList) spec.getSpec(92);
          if (changes != null) {
            int offset = TableDefinition.getHeaderOffset(table) + TableDefinition.getIndexDefLength(table) + TableDefinition.getColumnDefsLength(table);
            int len = TableDefinition.getColumnNamesLength(table, offset);
            AccessColumn[] additions = new AccessColumn[changes.size()];
            for (int i = 0; i < additions.length; i++) {
              Object obj = changes.getElement(i);
              if (obj instanceof AccessColumn) {
                additions[i] = ((AccessColumn) obj).clone();
              } else {
                additions[i] = new AccessColumn();
                ColumnMeta.writeColumnDef(catalog.options, additions[i], (ColumnDefinition) obj, properties.encoding);
              }
              if (table.findColumn(additions[i].getName(), properties.encoding) == null) {
                // New columns continue the table's counters. Addition i gets length
                // variableColumnCount + i, ordinal columnCount + i + 1 and decimalDigits
                // nullBitCount + i, and its autoIncrement field is cleared. On a 4-column table
                // the first addition gets ordinal 5.
                additions[i].length = (table.variableColumnCount + (i));
                additions[i].ordinal = (table.columnCount + (i + 1));
                additions[i].autoIncrement = false;
                additions[i].decimalDigits = (table.nullBitCount + (i));
              } else {
                throw ConversionErrors.create("Refuse to add an existed column " + additions[i].getName(properties.encoding), 213249);
              }
            }
            // Rebuild order: header through old definitions, new definitions, old names, new
            // names, then the remaining old bytes except their last 2. New usage maps, a -1 short
            // and two zero ints follow.
            ByteBuilder fields = new ByteBuilder();
            fields.write(table.data, 0, offset);
            for (int i = 0; i < additions.length; i++) {
              byte[] data = buildColumnDef(catalog.options, 1625, additions[i]);
              fields.write(data);
            }
            {
              fields.write(table.data, offset, len);
            }
            for (int i = 0; i < additions.length; i++) {
              String name = additions[i].getName();
              byte[] nameBytes;
              if (AccessPage.isZero(catalog.options)) {
                nameBytes = ValueConverter.toBytes(name, properties.encoding);
                fields.appendByte((byte) nameBytes.length);
              } else {
                nameBytes = AccessPage.encodeText(name);
                fields.appendShort((short) nameBytes.length);
              }
              fields.write(nameBytes);
            }
            {
              fields.write(table.data, offset + len, table.recordCount - (offset + len) - 2);
            }
            {
              int newVariableColumnCount = table.variableColumnCount + additions.length;
              int newNullBitCount = table.nullBitCount + additions.length;
              int newColumnCount = table.columnCount + additions.length;
              TableDefinition.writeColumnUsageMaps(fields, null, catalog, additions, getDataFile(), properties);
              fields.appendShort(-1);
              fields.appendInt(0);
              fields.appendInt(0);
              // Three shorts are patched at 0x15 (isZero) or 0x29: variable column count, null bit
              // count and column count, each raised by the number of additions.
              int headerOffset = AccessPage.isZero(table.options) ? 0x15 : 0x29;
              fields.writeShortAt(headerOffset, newVariableColumnCount);
              fields.writeShortAt(headerOffset + 2, newNullBitCount);
              fields.writeShortAt(headerOffset + 4, newColumnCount);
              {
                TableDefinition.writeDefinitionPages(table, table.pageNumber, fields.toByteArray(), catalog, getDataFile(), properties.encoding);
                if (table.data.length > table.pageSize) {
                  table.data = new byte[table.pageSize];
                }
                catalog.reloadPage(table, dataFile);
                table.load(catalog, entry, dataFile, properties.encoding);
              }
            }
          }
          // fields remove
          changes = (AbstractObjectList) spec.getSpec(67);
          if (changes != null) {
            // deletedCols is indexed by position in table.columns, so a name listed twice counts
            // once. Indexes using a dropped column are collected by registerColumnIndexes.
            boolean deletedCols[] = new boolean[table.columnCount];
            int deletedColumns = 0;
            ObjectArrayList dropped = new ObjectArrayList();
            for (int i = 0; i < changes.size(); i++) {
              String name = (String) changes.getElement(i);
              // findColumnIndex gives the same position that findPageIndex returns, so both can
              // index deletedCols.
              int pageIndex = table.findColumnIndex(name, properties.encoding);
              if (pageIndex >= 0) {
                if (!deletedCols[pageIndex]) {
                  TableDefinition.registerColumnIndexes(dropped, table, pageIndex, properties.encoding);
                  deletedCols[pageIndex] = true;
                  deletedColumns++;
                }
              } else {
                throw ConversionErrors.create("Refuse to drop an inexistent column " + name, 213249);
              }
            }
            // Dropping every column drops the table instead, after the reader is released.
            if (table.columnCount == deletedColumns) {
              AbstractTableCursor.release(reader, -1);
              return dropTable(false, tableRef, wait, properties);
            }
            // Indexes on dropped columns are removed first, with ifExists set.
            if (dropped.size() > 0)
              dropIndexes(true, tableRef, dropped, properties);
            int offset = TableDefinition.getHeaderOffset(table) + TableDefinition.getIndexDefLength(table);
            int indexColumns = offset + TableDefinition.getColumnDefsLength(table);
            int columnNameOff = TableDefinition.getColumnNamesLength(table, indexColumns);
            ByteBuilder fields = new ByteBuilder();
            fields.write(table.data, 0, offset);
            {
              // Definition records are 0x12 or 0x19 bytes, the sizes buildColumnDef produces, so
              // kept records are copied by position.
              int len = AccessPage.isZero(table.options) ? 0x12 : 0x19;
              for (int i = 0; i < table.columnCount; i++) {
                if (!deletedCols[table.findPageIndex(TableDefinition.readIndexFlags(table, i))])
                  fields.write(table.data, offset + i * len, len);
              }
            }
            for (int i = 0; i < table.columnCount; i++) {
              int pageIndex = TableDefinition.readIndexFlags(table, i);
              pageIndex = table.findPageIndex(pageIndex);
              if (!deletedCols[pageIndex]) {
                AccessColumn column = table.columns[pageIndex];
                {
                  String name = column.getName(properties.encoding);
                  byte[] nameBytes;
                  if (AccessPage.isZero(catalog.options)) {
                    nameBytes = ValueConverter.toBytes(name, properties.encoding);
                    fields.appendByte((byte) nameBytes.length);
                  } else {
                    nameBytes = AccessPage.encodeText(name);
                    fields.appendShort((short) nameBytes.length);
                  }
                  fields.write(nameBytes);
                }
              }
            }
            int trailingCount = TableDefinition.getVariableColumnsOffset(table);
            fields.write(table.data, indexColumns + columnNameOff, table.recordCount - (indexColumns + columnNameOff) - trailingCount);
            // When the trailing block is longer than 2 bytes, it is read as 10-byte records, one
            // per column up to a 0xFFFF entry. Records of dropped columns are left out.
            if (trailingCount > 0x02) {
              offset = table.recordCount - trailingCount;
              int len = 0x0A;
              for (int i = 0; i < table.columnCount; i++) {
                int flags = TableDefinition.readVariableColumnOffset(table, i);
                if (flags == 0xFFFF) {
                  break;
                } else if (!deletedCols[table.findPageIndex(flags)]) {
                  fields.write(table.data, offset + i * len, len);
                }
              }
            }
            fields.appendShort(-1);
            fields.appendInt(0);
            fields.appendInt(0);
            // Only the column count at 0x19 (isZero) or 0x2D is patched, lowered by
            // deletedColumns.
            int headerOffset = AccessPage.isZero(table.options) ? 0x19 : 0x2D;
            fields.writeShortAt(headerOffset, table.columnCount - deletedColumns);
            TableDefinition.writeDefinitionPages(table, table.pageNumber, fields.toByteArray(), catalog, getDataFile(), properties.encoding);
            if (table.data.length > table.pageSize) {
              table.data = new byte[table.pageSize];
            }
            catalog.reloadPage(table, dataFile);
            table.load(catalog, entry, dataFile, properties.encoding);
          }
          ObjectArrayList relationships[] = null;
          {
            ObjectArrayList foreignKey = (ObjectArrayList) spec.getSpec(157);
            if (foreignKey != null) {
              relationships = Relationship.parseRelationships(null, foreignKey);
            }
          }
          // column alter
          changes = (AbstractObjectList) spec.getSpec(95);
          if (changes != null) {
            // Columns are placed by position, padded with null for gaps, and each altered column
            // is replaced by its ColumnDefinition in the same slot.
            ObjectArrayList columns = new ObjectArrayList(table.columns.length);
            for (int i = 0; i < table.columns.length; i++) {
              while (table.columns[i].position >= columns.size()) {
                columns.add(null);
              }
              columns.put(table.columns[i].position, table.columns[i]);
            }
            for (int i = 0; i < changes.size(); i++) {
              ColumnDefinition change = (ColumnDefinition) changes.getElement(i);
              AccessColumn alteredColumn = table.findColumn(change.getName(), properties.encoding);
              if (alteredColumn != null) {
                columns.put(alteredColumn.position, change);
              } else {
                throw ConversionErrors.create("Refuse to modify an inexistent column " + change.getName(), 213249);
              }
            }
            // Keep the existing indexes on the rebuilt table.
            if (table.indexSet != null) {
              if (relationships == null)
                relationships = new ObjectArrayList[5];
              if (relationships[2] == null)
                relationships[2] = new ObjectArrayList();
              for (int i = 0; i < table.indexSet.indexes.length; i++) {
                ParameterSet index = table.indexSet.indexes[i];
                ObjectArrayList indexColumns = new ObjectArrayList(index.columnIndexes.length);
                for (int j = 0; j < index.columnIndexes.length; j++) {
                  indexColumns.add(table.columns[index.columnIndexes[j]].getName(properties.encoding));
                }
                Relationship indexRelationship = new Relationship(1972082910, index.getName(properties.encoding), indexColumns);
                indexRelationship.index = index;
                relationships[2].add(indexRelationship);
              }
            }
            // The copy is created under a "_temp_" name without foreign keys, filled by insert ...
            // select *, the original is dropped and the copy renamed back. addRelationships then
            // adds the foreign keys under the final name. The clone keeps the caller's array
            // intact while slot 3 is nulled in the copy.
            TableName tmpRef = new TableName(tableRef.getCatalogName(), tableRef.getSchemaName(), "_temp_" + nextUniqueId(), null);
            ObjectArrayList[] tmpRelationships = relationships;
            if (relationships != null && relationships[3] != null) {
              tmpRelationships = relationships.clone();
              tmpRelationships[3] = null;
            }
            createTable(false, tmpRef, columns, tmpRelationships, properties);
            AbstractTableCursor.release(reader, -1);
            Statement stmt = localConn.createStatement();
            // select * copies by position. The rebuilt columns were placed at the original
            // positions above.
            stmt.executeUpdate("insert into " + TableName.quoteName(tmpRef, tmpRef.getTableName()) + " select * from " + TableName.quoteName(tableRef, tableRef.getTableName()));
            dropTable(false, tableRef, wait, properties);
            stmt.executeUpdate("rename table " + TableName.quoteName(tmpRef, tmpRef.getTableName()) + " to " + TableName.quoteName(null, tableRef.getTableName()));
            stmt.close();
          } else if (relationships != null) {
            String sql = Relationship.buildRelationshipSql(tableRef, relationships);
            if (sql != null) {
              AbstractTableCursor.release(reader, -1);
              Statement stmt = localConn.createStatement();
              stmt.executeUpdate(sql);
              stmt.close();
            }
          }
          addRelationships(tableRef, relationships, localConn, properties);
        } catch (SQLException e) {
          table.load(catalog, entry, dataFile, properties.encoding);
          throw ConversionErrors.create("Failed to alter table " + tableRef.getTableName() + ":" + e.getMessage(), e);
        }
        {
          // The rename uses the last name in the list and is refused when a table of that name
          // exists. It returns the update count instead of 1.
          ObjectArrayList rename = (ObjectArrayList) spec.getSpec(11);
          if (rename != null) {
            String newName = (String) (rename.getElement(rename.size() - 1));
            if (catalog.getObjectsTable(dataFile, properties.encoding).findFirstBy("name", newName, "ParentId", catalog.tablesObjectId + "") < 0) {
              PreparedStatement stmt = localConn.prepareStatement("update " + TableName.quoteName(tableRef, "MSysObjects") + " set name=? where id=" + entry.kind);
              stmt.setString(1, newName);
              int result = stmt.executeUpdate();
              stmt.close();
              if (result > 0) {
                catalog.reloadHeader(getDataFile());
              }
              return result;
            } else {
              throw ConversionErrors.create("Failed to rename table " + tableRef + " to an existent table " + newName + ".", 245760);
            }
          }
        }
        return 1;
      } else {
        throw ConversionErrors.create("You can't alter table for VIEW or LINKED TABLE.", 393216);
      }
    } finally {
      // Released on every path, including the early returns.
      AbstractTableCursor.release(reader, -1);
      try {
        if (localConn != null)
          localConn.close();
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Builds a fresh ConnectionInfo from the caller's url, user, database name and properties and
   * marks it internal. keepFlag is carried over only when volatileRead is true, which the schema
   * methods pass and the query builders do not.
   */
  private final static AccessDatabaseMetaData openConnection(ConnectionInfo properties, boolean volatileRead) throws SQLException {
    ConnectionInfo info = new ConnectionInfo(properties.url, properties.user, properties.databaseName, properties.properties);
    if (volatileRead) {
      info.keepFlag = properties.keepFlag;
    }
    info.internalFlag = true;
    return new AccessDatabaseMetaData(info, info.properties, null);
  }

  /**
   * Closes result set, statement and connection in that order, accepting nulls and swallowing
   * exceptions.
   */
  private static void closeQuietly(ResultSet rs, Statement stmt, Connection localConn) {
    try {
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
      if (localConn != null)
        localConn.close();
    } catch (Exception e) {
    }
  }

  /**
   * Returns the name as is when it is non-empty, starts with '[' or has no space, does not start
   * with a digit and has no '-'; otherwise it brackets it. "Total" stays, while "Order Date",
   * "2nd", "a-b" and "" become [Order Date], [2nd], [a-b] and [].
   */
  private final static String bracketName(String string) {
    if ((string.length() != 0) && ((string.startsWith("[")) || (string.indexOf(' ') < 0)) && !Character.isDigit(string.charAt(0))
        && (string.indexOf('-') < 0))
      return string;
    return "[" + string + "]";
  }

  /**
   * Turns " & " into "+" except inside apostrophe-quoted literals.
   */
  private static String replaceAmpersands(String sql) {
    StringBuilder sb = new StringBuilder(sql.length());
    boolean inString = false;
    for (int i = 0; i < sql.length(); i++) {
      char c = sql.charAt(i);
      // Each apostrophe toggles the literal state, so a doubled apostrophe toggles out and back
      // in. "a & b" becomes "a+b" while "'x & y'" is left alone. i += 2 plus the loop step skips
      // the three matched characters.
      if (c == '\'') {
        inString = !inString;
      } else if (!inString && sql.startsWith(" & ", i)) {
        sb.append('+');
        i += 2;
        continue;
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Chooses the builder by flags: 48 update, 32 delete, 64 insert, and 0, 16 or any of bits 0x80,
   * 0x10000000, 0x8000000 select. Other values throw.
   */
  static protected final ProcedureMetadata buildQuery(String name, TableMetadata entry, SharedAccessDatabase db, ConnectionInfo properties) throws SQLException {
    if (entry.flags == 48) {
      return buildUpdateStatement(name, entry, db, properties);
    } else if (entry.flags == 32) {
      return buildDeleteStatement(name, entry, db, properties);
    } else if (entry.flags == 64) {
      return buildInsertStatement(name, entry, db, properties);
    } else if ((entry.flags == 0 || entry.flags == 16) || (entry.flags & 0x80) != 0 || (entry.flags & 0x10000000) != 0 || (entry.flags & 0x8000000) != 0) {
      return buildSelectStatement(name, entry, db, properties);
    } else {
      throw ConversionErrors.create("Don't know the meaning of " + entry.getName(properties.encoding), 40960);
    }
  }

  /**
   * Rewrites a stored expression: literals opened by #, ' or " are emitted with apostrophes, and
   * outside them & and ! become + and '.'. Runs of letters, digits, underscores, spaces and tabs
   * are gathered and passed through convertLiteral at the next delimiter or the end. Every
   * "[Forms]." is removed, ignoring case, and counted in forms[0]. "Active=Yes" becomes
   * "Active=true", "Fix(x)" becomes "int(x)".
   */
  static private final String convertExpression(String exp, int[] forms) {
    TextWriter sb = new TextWriter();
    boolean inString = false;
    char quote = 0;
    TextWriter wb = new TextWriter();
    boolean hasWord = false;
    for (int i = 0; i < exp.length(); i++) {
      char c = exp.charAt(i);
      switch (c) {
      case '#':
      case '\'':
      case '"':
        // Inside a literal only the same quote character closes it. An apostrophe inside a # or "
        // literal is written once extra, so it ends up doubled. #1/1/2000# becomes '1/1/2000'.
        if (inString) {
          if (quote == c) {
            inString = false;
            c = '\''; // write out as apostrophe
          } else if (c == '\'') {
            sb.write(c); // double an apostrophe inside the literal
          }
        } else {
          inString = true;
          quote = c;
          c = '\'';
        }
        break;
      case '&':
        if (!inString)
          c = '+';
        break;
      case '!':
        if (!inString)
          c = '.';
        break;
      default:
        break;
      }
      if (!inString) {
        switch (c) {
        case '(':
        case ')':
        case ',':
        case '*':
        case '=':
        case '-':
        case '%':
        case '.':
        case '>':
        case '<':
        case '\r':
        case '\n':
        case ';':
        case '/':
        case '+':
        case '[':
        case ']':
        case '!':
        case '\'':
          break;
        case '_':
        case '\t':
        case ' ':
          wb.write(c);
          continue;
        default:
          // Letters and digits extend the word. Any unlisted character is kept too but sets
          // hasWord, which makes convertLiteral quote the word.
          if (Character.isLetterOrDigit(c)) {
            wb.write(c);
          } else {
            wb.write(c);
            hasWord = true;
          }
          continue;
        }
      }
      // The pending word is flushed before the delimiter is written, so convertLiteral sees the
      // delimiter as nextChar.
      if (wb.size() > 0) {
        sb.append(convertLiteral(wb.toString(), c, hasWord));
        wb.reset();
      }
      // append the operator or quoted character
      sb.write(c);
      hasWord = false;
    }
    if (wb.size() > 0) {
      sb.append(convertLiteral(wb.toString(), (char) 0, hasWord));
      wb.reset();
    }
    String result = sb.toString();
    // remove forms
    result = replaceAll(result, "[Forms].", "", forms);
    return result;
  }

  /**
   * Case-insensitive replace-all. Matches are found in a lower-cased shadow copy edited in step
   * with source, and the search resumes after the inserted text. Each replacement adds 1 to
   * count[0]; "x.[forms].y" with "" becomes "x.y".
   */
  static final private String replaceAll(String source, String oldstring, String newstring, int[] count) {
    oldstring = oldstring.toLowerCase();
    String tmp = source.toLowerCase();
    int index = tmp.indexOf(oldstring, 0);
    int oldLength = oldstring.length();
    int newLength = newstring.length();
    while (index >= 0) {
      source = source.substring(0, index) + newstring + source.substring(index + oldLength);
      tmp = tmp.substring(0, index) + newstring + tmp.substring(index + oldLength);
      index = tmp.indexOf(oldstring, index + newLength);
      count[0] = count[0] + 1;
    }
    return source;
  }

  /**
   * yes and no become true and false, and fix becomes int only before '('. These match ignoring
   * case but compare the word as gathered, spaces included. A hasWord word goes through
   * StringUtil.replaceChar for space and tab and is then wrapped in double quotes, unless nextChar
   * is '"' or ']'.
   */
  static final protected String convertLiteral(String word, char nextChar, boolean hasWord) {
    if (word.equalsIgnoreCase("yes")) {
      return "true";
    }
    if (word.equalsIgnoreCase("no")) {
      return "false";
    }
    if (word.equalsIgnoreCase("fix") && nextChar == '(') {
      return "int";
    }
    if (hasWord && nextChar != '"' && nextChar != ']') {
      word = StringUtil.replaceChar(StringUtil.replaceChar(word, ' '), '\t');
      word = '"' + word + '"';
    }
    return word;
  }
  
  /**
   * Reassembles a stored query from its rows in the queries table, in the order findAll returns
   * them. Each Attribute feeds one part of QueryParseState; the parts are emitted as SELECT list,
   * FROM with joins, PIVOT, WHERE, GROUP BY, HAVING and ORDER BY, and " & " becomes "+". The
   * parameter count is the attribute-2 rows plus each removed "[Forms].".
   */
  private static final ProcedureMetadata buildSelectStatement(String name, TableMetadata entry, SharedAccessDatabase db, ConnectionInfo properties) throws SQLException {
    AccessDatabaseMetaData localConn = null;
    java.sql.Statement stmt = null;
    try {
      localConn = openConnection(properties, false);
      // A database other than the root directory sets its catalog name on the internal connection.
      if (!db.location.equals(properties.rootDir))
        localConn.setCatalog(db.location.getCatalogName());
      QueryParseState qs = new QueryParseState();
      qs.cachedString = name;
      ResultTable queries = db.catalog.getQueriesTable(db.dataFile, properties.encoding);
      // entry.kind serves as the query's object id here and in the other builders.
      int[] indexes = queries.findAll("ObjectId", new Integer(entry.kind));
      int[] forms = new int[1];
      for (int i = 0; i < indexes.length; i++) {
        int row = indexes[i];
        int attribute = queries.getInt(row, "Attribute");
        String name1 = queries.getString(row, "Name1");
        String name2 = queries.getString(row, "Name2");
        String expression = queries.getString(row, "Expression");
        int flag = queries.getInt(row, "Flag");
        // Attribute 1 sets qs.flags, 2 adds a parameter token, 3 holds union or DISTINCT/TOP
        // options, 4 a prefix for later attribute-5 names, 5 sources, 6 output columns or pivot
        // parts, 7 joins, 8 WHERE, 9 GROUP BY, 10 HAVING and 11 ORDER BY.
        switch (attribute) {
        case 1:
          qs.flags = flag;
          break;
        case 2:
          qs.tokens.add(name1);
          break;
        case 3:
          if (qs.isSystem()) {
            if (flag == 0x01) {
              qs.buffer.append("UNION ALL ");
            } else {
              qs.buffer.append("UNION ");
            }
            continue;
          } else {
            if ((flag & 0x02) != 0) {
              qs.buffer.append("DISTINCT ");
            } else if ((flag & 0x08) != 0) {
              qs.buffer.append("DISTINCTROW ");
            }
            // Flag 0x30 with name1 "10" gives TOP 10 PERCENT.
            if ((flag & 0x10) != 0) {
              qs.buffer.append("TOP " + name1 + " ");
              if ((flag & 0x20) != 0) {
                qs.buffer.append("PERCENT ");
              }
            }
            if ((flag & 0x01) != 0) {
              qs.functions.add("*");
            }
          }
          break;
        case 4:
          qs.text = name1;
          break;
        case 5:
          if (qs.isSystem()) {
            qs.aliases.add(convertExpression(expression, forms));
          } else {
            if (name2 == null) {
              qs.keywords.add(name1);
            } else {
              qs.keywords.add(name2);
            }
            if (name1 == null) {
              expression = convertExpression(expression, forms);
              qs.aliases.add("(" + expression + ") AS " + bracketName(name2));
            } else if (name1.indexOf(' ') >= 0 && name1.indexOf('[') < 0) {
              name1 = '[' + name1 + ']';
              if (qs.text != null) {
                name1 = '"' + qs.text + '"' + '.' + name1;
              }
              if (name2 == null) {
                qs.aliases.add(name1);
              } else {
                qs.aliases.add(name1 + " AS " + bracketName(name2));
              }
            } else {
              if (qs.text != null) {
                name1 = '"' + qs.text + '"' + '.' + name1;
              }
              if (name2 == null) {
                qs.aliases.add(name1);
              } else {
                qs.aliases.add(name1 + " AS " + bracketName(name2));
              }
            }
          }
          break;
        case 6:
          expression = convertExpression(expression, forms);
          // Outside a pivot each row is an output column. In a pivot, flag 2 rows are output
          // columns with their first qualifier dropped (T.Price becomes Price), flag 0 gives the
          // text after PIVOT ( and flag 1 the text after FOR.
          if (!qs.isRequired()) {
            if (name1 == null) {
              qs.functions.add(expression);
            } else {
              qs.functions.add(expression + " AS " + bracketName(name1));
            }
          } else {
            if (flag == 0x02) {
              int pos = expression.indexOf('.');
              if (pos > 0) {
                expression = expression.substring(pos + 1);
              }
              if (name1 == null) {
                qs.functions.add(expression);
              } else {
                qs.functions.add(expression + " AS " + bracketName(name1));
              }
            } else if (flag == 0x00) { // pivot
              if (name1 == null) {
                qs.quoted = expression;
              } else {
                qs.quoted = expression;
              }
            } else if (flag == 0x01) {
              qs.leadingText = expression;
            }
          }
          break;
        case 7:
          expression = convertExpression(expression, forms);
          // Flag 1 gives INNER, 2 LEFT and anything else RIGHT. Rows for the same pair and type
          // merge, their conditions combined as (c1) AND (c2) unless identical.
          String joinType = flag == 0x01 ? "INNER" : (flag == 0x02 ? "LEFT" : "RIGHT");
          joinType = joinType + " JOIN";
          int j;
          for (j = 0; j < qs.operators.size(); j++) {
            String[] items = (String[]) qs.operators.getElement(j);
            if (name1.equals(items[0]) && joinType.equals(items[1]) && name2.equals(items[2])) {
              if (!items[3].equals(expression)) {
                items[3] = '(' + items[3] + ')' + " AND " + '(' + expression + ')';
              }
              break;
            }
          }
          if (j == qs.operators.size()) {
            qs.operators.add(new String[] { name1, joinType, name2, expression });
          }
          break;
        case 8:
          qs.sourceText = convertExpression(expression, forms);
          break;
        case 9:
          expression = convertExpression(expression, forms);
          // In a pivot only flag 2 GROUP BY rows are kept.
          if (qs.isRequired() && flag != 0x02) {
            continue;
          }
          qs.identifiers.add(expression);
          break;
        case 10:
          qs.prefixText = convertExpression(expression, forms);
          break;
        case 11:
          expression = convertExpression(expression, forms);
          // A name1 of D marks descending, so Total becomes Total DESC.
          if ("D".equalsIgnoreCase(name1)) {
            qs.literals.add(expression + " DESC");
          } else {
            qs.literals.add(expression);
          }
          break;
        default:
          break;
        }
      }
      StringBuffer buffer = new StringBuffer(250);
      // A union is written as first source, the UNION keyword from attribute 3, then the second
      // source.
      if (qs.isSystem()) {
        buffer.append((String) qs.aliases.getElement(0));
        buffer.append(' ');
        buffer.append(qs.buffer.toString());
        buffer.append((String) qs.aliases.getElement(1));
      } else {
        buffer.append("SELECT ");
        buffer.append(qs.buffer.toString());
        for (int i = 0; i < qs.functions.size(); i++) {
          buffer.append((String) qs.functions.getElement(i));
          if (i < qs.functions.size() - 1) {
            buffer.append(',');
          }
        }
        buffer.append(" FROM ");
        // Joins are merged into JoinNode trees and must collapse to one root, otherwise the view
        // is reported corrupt. Conditions from collectNodes are appended with AND, and a pivot
        // wraps the join in parentheses. Sources the join did not absorb follow after commas, and
        // the list is replaced by that one FROM string.
        if (qs.operators.size() > 0) {
          ObjectArrayList joins = new ObjectArrayList();
          for (int i = 0; i < qs.operators.size(); i++) {
            JoinNode.insertJoin(joins, (String[]) qs.operators.getElement(i));
          }
          JoinNode.mergeAll(joins);
          JoinNode root = null;
          ObjectArrayList conditions = new ObjectArrayList();
          if (joins.size() == 1) {
            root = (JoinNode) joins.getElement(0);
            JoinNode.collectNodes(root, conditions);
          }
          if (root == null) {
            throw ConversionErrors.create("Inner Error for VIEW: corrupted view definition informtion in View " + entry.getName(properties.encoding), 393216);
          }
          IntList replaceIndexes = new IntList();
          String join = root.buildSql(null, null, replaceIndexes, qs, entry, properties);
          for (int i = 0; i < conditions.size(); i++) {
            String[] items = (String[]) conditions.getElement(i);
            join += ' ' + "AND" + ' ' + items[3];
          }
          if (qs.isRequired()) {
            join = '(' + join + ')';
          }
          for (int i = 0; i < qs.aliases.size(); i++) {
            if (!replaceIndexes.contains(i)) {
              join += "," + qs.aliases.getElement(i);
            }
          }
          qs.aliases.clear();
          qs.aliases.add(join);
        }
        for (int i = 0; i < qs.aliases.size(); i++) {
          buffer.append((String) qs.aliases.getElement(i));
          if (i < qs.aliases.size() - 1) {
            buffer.append(',');
          }
        }
      }
      // Emitted as PIVOT ( value FOR column ) AS name, with the query's name passed through
      // bracketName.
      if (qs.isRequired()) {
        buffer.append(" PIVOT ( ");
        buffer.append(qs.quoted);
        buffer.append(" FOR ");
        buffer.append(qs.leadingText);
        buffer.append(" ) AS ");
        buffer.append(bracketName(entry.getName(properties.encoding)));
      }
      if (qs.sourceText != null) {
        buffer.append(" WHERE ");
        buffer.append(qs.sourceText);
      }
      if (qs.identifiers.size() > 0) { 
        buffer.append(" GROUP BY ");
        for (int i = 0; i < qs.identifiers.size(); i++) {
          buffer.append((String) qs.identifiers.getElement(i));
          if (i < qs.identifiers.size() - 1) {
            buffer.append(',');
          }
        }
      }
      if (qs.prefixText != null) {
        buffer.append(" HAVING ");
        buffer.append(qs.prefixText);
      }
      if (qs.literals.size() > 0) {
        buffer.append(" ORDER BY ");
        for (int i = 0; i < qs.literals.size(); i++) {
          buffer.append((String) qs.literals.getElement(i));
          if (i < qs.literals.size() - 1) {
            buffer.append(',');
          }
        }
      }
      buffer.append(';');
      qs.suffix = buffer.toString();
      // " & " with surrounding spaces becomes "+" across the whole statement, except inside
      // apostrophe-quoted literals.
      qs.suffix = replaceAmpersands(qs.suffix);
      return new ProcedureMetadata(qs.suffix, qs.tokens.size() + forms[0], true);
    } finally {
      closeQuietly(null, stmt, localConn);
    }
  }

  /**
   * Attribute 5 gives the target table and 8 the WHERE text, both used as stored without
   * convertExpression. The result is "DELETE FROM t WHERE c;" with ampersands rewritten and no
   * parameters.
   */
  static private final ProcedureMetadata buildDeleteStatement(String name, TableMetadata entry, SharedAccessDatabase db, ConnectionInfo properties) throws SQLException {
    AccessDatabaseMetaData localConn = null;
    java.sql.Statement stmt = null;
    try {
      localConn = openConnection(properties, false);
      if (!db.location.equals(properties.rootDir))
        localConn.setCatalog(db.location.getCatalogName());
      DeleteDef def = new DeleteDef();
      def.sourceText = name;
      ResultTable queries = db.catalog.getQueriesTable(db.dataFile, properties.encoding);
      int[] indexes = queries.findAll("ObjectId", new Integer(entry.kind));
      for (int i = 0; i < indexes.length; i++) {
        int row = indexes[i];
        int attribute = queries.getInt(row, "Attribute");
        String name1 = queries.getString(row, "Name1");
        String expression = queries.getString(row, "Expression");
        switch (attribute) {
        case 5:
          def.table = name1;
          break;
        case 8:
          def.where = expression;
          break;
        default:
          break;
        }
      }
      StringBuffer buffer = new StringBuffer(250);
      buffer.append("DELETE FROM ");
      buffer.append(def.table);
      if (def.where != null) {
        buffer.append(" WHERE ");
        buffer.append(def.where);
      }
      buffer.append(';');
      def.sql = buffer.toString();
      def.sql = replaceAmpersands(def.sql);
      return new ProcedureMetadata(def.sql, 0, false);
    } finally {
      closeQuietly(null, stmt, localConn);
    }
  }

  /**
   * Attribute 5 names the table and 8 is the WHERE text. Each attribute 6 row adds name2 =
   * expression, with name2 cut after its first dot (T.Price becomes Price). Columns and values sit
   * in two parallel lists of equal length.
   */
  static private final ProcedureMetadata buildUpdateStatement(String name, TableMetadata entry, SharedAccessDatabase db, ConnectionInfo properties) throws SQLException {
    AccessDatabaseMetaData localConn = null;
    java.sql.Statement stmt = null;
    try {
      localConn = openConnection(properties, false);
      if (!db.location.equals(properties.rootDir))
        localConn.setCatalog(db.location.getCatalogName());
      QueryDef def = new QueryDef();
      def.alias = name;
      ResultTable queries = db.catalog.getQueriesTable(db.dataFile, properties.encoding);
      int[] indexes = queries.findAll("ObjectId", new Integer(entry.kind));
      for (int i = 0; i < indexes.length; i++) {
        int row = indexes[i];
        int attribute = queries.getInt(row, "Attribute");
        String name1 = queries.getString(row, "Name1");
        String name2 = queries.getString(row, "Name2");
        String expression = queries.getString(row, "Expression");
        switch (attribute) {
        case 5:
          def.expression = name1;
          break;
        case 6:
          if (name2.indexOf('.') > 0) {
            name2 = name2.substring(name2.indexOf('.') + 1);
          }
          def.columns.add(name2);
          def.joins.add(expression);
          break;
        case 8:
          def.tableName = expression;
          break;
        default:
          break;
        }
      }
      StringBuffer buffer = new StringBuffer(250);
      buffer.append("UPDATE ");
      buffer.append(def.expression);
      buffer.append(" SET ");
      for (int i = 0; i < def.columns.size(); i++) {
        buffer.append((String) def.columns.getElement(i));
        buffer.append("=");
        buffer.append((String) def.joins.getElement(i));
        if (i < def.columns.size() - 1) {
          buffer.append(',');
        }
      }
      if (def.tableName != null) {
        buffer.append(" WHERE ");
        buffer.append(def.tableName);
      }
      buffer.append(';');
      def.condition = buffer.toString();
      def.condition = replaceAmpersands(def.condition);
      return new ProcedureMetadata(def.condition, 0, false);
    } finally {
      closeQuietly(null, stmt, localConn);
    }
  }

  /**
   * Attribute 1 names the target table, and each attribute 6 row adds a column with its value. The
   * result is a single-row INSERT ... VALUES statement with ampersands rewritten and no
   * parameters.
   */
  static private final ProcedureMetadata buildInsertStatement(String name, TableMetadata entry, SharedAccessDatabase db, ConnectionInfo properties) throws SQLException {
    AccessDatabaseMetaData localConn = null;
    java.sql.Statement stmt = null;
    try {
      localConn = openConnection(properties, false);
      if (!db.location.equals(properties.rootDir))
        localConn.setCatalog(db.location.getCatalogName());
      ViewDef def = new ViewDef();
      def.name = name;
      ResultTable queries = db.catalog.getQueriesTable(db.dataFile, properties.encoding);
      int[] indexes = queries.findAll("ObjectId", new Integer(entry.kind));
      for (int i = 0; i < indexes.length; i++) {
        int row = indexes[i];
        int attribute = queries.getInt(row, "Attribute");
        String name1 = queries.getString(row, "Name1");
        String name2 = queries.getString(row, "Name2");
        String expression = queries.getString(row, "Expression");
        switch (attribute) {
        case 1:
          def.sql = name1;
          break;
        case 6:
          if (name2.indexOf('.') > 0) {
            name2 = name2.substring(name2.indexOf('.') + 1);
          }
          def.fields.add(name2);
          def.joins.add(expression);
          break;
        default:
          break;
        }
      }
      StringBuffer buffer = new StringBuffer(250);
      buffer.append("INSERT INTO ");
      buffer.append(def.sql);
      buffer.append(" (");
      for (int i = 0; i < def.fields.size(); i++) {
        buffer.append((String) def.fields.getElement(i));
        if (i < def.fields.size() - 1) {
          buffer.append(',');
        }
      }
      buffer.append(") VALUES(");
      for (int i = 0; i < def.fields.size(); i++) {
        buffer.append((String) def.joins.getElement(i));
        if (i < def.fields.size() - 1) {
          buffer.append(',');
        }
      }
      buffer.append(")");
      buffer.append(';');
      def.alias = buffer.toString();
      def.alias = replaceAmpersands(def.alias);
      return new ProcedureMetadata(def.alias, 0, false);
    } finally {
      closeQuietly(null, stmt, localConn);
    }
  }

  /**
   * Lists the foreign keys of tableName as 14-element rows, one per MSysRelationships row whose
   * szObject matches. The same array is filled, added and then cloned, so each added row keeps its
   * values. grbit 0x02 gives 4 for both rules and deferrability 7. Otherwise 0x0100 and 0x1000
   * give update and delete rule 0, DatabaseMetaData.importedKeyCascade, with 3,
   * importedKeyNoAction, as default and deferrability 6.
   */
  static protected ObjectArrayList readRelationsByObject(String catalog, String schema, String tableName, SharedAccessDatabase db, ConnectionInfo properties) throws SQLException {
    ObjectArrayList objectArrayList = new ObjectArrayList(10);
    // [PK_CATALOG, PK_SCHEMA, PK_TABLE, PK_COLUMN, FK_CATALOG, FK_SCHEMA, FK_TABLE, FK_COLUMN, KEY_SEQ, UPDATE_RULE, DELETE_RULE, FK_NAME, PK_NAME, DEFERRABILITY]
    Object[] relation = new Object[] { catalog, schema, null, null, catalog, schema, tableName, null, null, null, null, null, null, null };
    ResultTable relationships = db.catalog.getRelationshipsTable(db.dataFile, properties.encoding);
    int[] indexes = relationships.findAll("szObject", tableName);
    for (int i = 0; i < indexes.length; i++) {
      int row = indexes[i];
      int flag = relationships.getInt(row, "grbit");
      relation[7] = relationships.getString(row, "szColumn");
      relation[2] = relationships.getString(row, "szReferencedObject");
      relation[3] = relationships.getString(row, "szReferencedColumn");
      // KEY_SEQ is the 0-based icolumn as stored.
      relation[8] = new Short(relationships.getShort(row, "icolumn"));
      if ((flag & 0x02) != 0) {
        relation[9] = new Short((short) 4);
      } else if ((flag & 0x0100) != 0) {
        relation[9] = new Short((short) 0);
      } else {
        relation[9] = new Short((short) 3);
      }
      if ((flag & 0x02) != 0) {
        relation[10] = new Short((short) 4);
      } else if ((flag & 0x1000) != 0) {
        relation[10] = new Short((short) 0);
      } else {
        relation[10] = new Short((short) 3);
      }
      relation[11] = relation[12] = relationships.getString(row, "szRelationship");
      if ((flag & 0x02) != 0) {
        relation[13] = new Short((short) 7);
      } else {
        relation[13] = new Short((short) 6);
      }
      objectArrayList.add(relation);
      relation = ArrayUtil.cloneArray(relation);
    }
    return objectArrayList;
  }

  /**
   * Same row layout and rule mapping as readRelationsByObject, but it selects rows whose
   * szReferencedObject is tableName. So tableName fills PK_TABLE and the referencing table goes
   * into FK_TABLE.
   */
  static protected ObjectArrayList readRelationsByReferenced(String catalog, String schema, String tableName, SharedAccessDatabase db, ConnectionInfo properties) throws SQLException {
    ObjectArrayList objectArrayList = new ObjectArrayList(10);
    // [PK_CATALOG, PK_SCHEMA, PK_TABLE, PK_COLUMN, FK_CATALOG, FK_SCHEMA, FK_TABLE, FK_COLUMN, KEY_SEQ, UPDATE_RULE, DELETE_RULE, FK_NAME, PK_NAME, DEFERRABILITY]
    Object[] relation = new Object[] { catalog, schema, tableName, null, catalog, schema, null, null, null, null, null, null, null, null };
    ResultTable relationships = db.catalog.getRelationshipsTable(db.dataFile, properties.encoding);
    int[] indexes = relationships.findAll("szReferencedObject", tableName);
    for (int i = 0; i < indexes.length; i++) {
      int row = indexes[i];
      int flag = relationships.getInt(row, "grbit");
      relation[6] = relationships.getString(row, "szObject");
      relation[7] = relationships.getString(row, "szColumn");
      relation[3] = relationships.getString(row, "szReferencedColumn");
      relation[8] = new Short(relationships.getShort(row, "icolumn"));
      if ((flag & 0x02) != 0) {
        relation[9] = new Short((short) 4);
      } else if ((flag & 0x0100) != 0) {
        relation[9] = new Short((short) 0);
      } else {
        relation[9] = new Short((short) 3);
      }
      if ((flag & 0x02) != 0) {
        relation[10] = new Short((short) 4);
      } else if ((flag & 0x1000) != 0) {
        relation[10] = new Short((short) 0);
      } else {
        relation[10] = new Short((short) 3);
      }
      relation[11] = relation[12] = relationships.getString(row, "szRelationship");
      if ((flag & 0x02) != 0) {
        relation[13] = new Short((short) 7);
      } else {
        relation[13] = new Short((short) 6);
      }
      objectArrayList.add(relation);
      relation = ArrayUtil.cloneArray(relation);
    }
    return objectArrayList;
  }

  /**
   * Attaches a CatalogEntry describing where a complex column's values live. It reads the
   * complex-columns row, then the flat table that holds the values, and picks the flat table's
   * name, key, order and value columns by type and name. Nothing is attached when no complex row
   * or flat table is found; incomplete flat tables throw.
   */
  private final static void loadAppendOnlyInfo(TableMetadata entry, AccessColumn column, SharedAccessDatabase db, ConnectionInfo properties) throws SQLException {
    ResultTable memos = db.catalog.getComplexColumnsTable(db.dataFile, properties.encoding);
    int row = -1;
    if (column.primary) {
      // A primary column takes the table's first complex row whose ComplexTypeObjectID is above
      // 39. Other columns match by table id and column name.
      int indexes[] = memos.findAll("ConceptualTableID", entry.kind + "");
      for (int i = 0; i < indexes.length; i++) {
        if (memos.getInt(indexes[i], "ComplexTypeObjectID") > 39) {
          row = indexes[i];
          break;
        }
      }
    } else {
      row = memos.findFirstBy("ConceptualTableID", entry.kind + "", "ColumnName", column.getName());
    }
    if (row >= 0) {
      CatalogEntry attachMeta = new CatalogEntry();
      attachMeta.properties = properties;
      attachMeta.path = memos.getString(row, "ColumnName");
      attachMeta.pageNumber = memos.getInt(row, "ConceptualTableID");
      attachMeta.typeCode = memos.getInt(row, "FlatTableID");
      attachMeta.objectId = memos.getInt(row, "ComplexTypeObjectID");
      attachMeta.ownerId = memos.getInt(row, "ComplexID");
      // mapComplexTypeToSql's result steers readAttachmentValues; 2000 selects the FileName and
      // FileData form.
      attachMeta.size = mapComplexTypeToSql(column, attachMeta.objectId);
      // The flat table is the MSysObjects entry whose Id equals FlatTableID. Without one,
      // column.table stays unset.
      int owner = db.catalog.getObjectsTable(db.dataFile, properties.encoding).findFirstIndex("Id", attachMeta.typeCode + "");
      if (owner >= 0) {
        attachMeta.ownerName = db.catalog.getObjectsTable(db.dataFile, properties.encoding).getString(owner, "Name");
        TableMetadata LVTable = db.getTable(attachMeta.ownerName, null, true);
        if (LVTable == null) {
          throw ConversionErrors.create("Appendonly memo information was invalid", 139264);
        }
        TableDefinition LVTableDef = db.loadTableData(LVTable, false, properties);
        // Flat columns fill the metadata by type. Type 93 gives name for primary or
        // VersionHistory_ columns. An auto-increment type 4 column with '_' after its first
        // character gives parent, and a non-auto type 4 column starting with '_' gives kind. Type
        // -1 gives path for VersionHistory_ columns. Later matches overwrite earlier ones.
        for (int i = 0; i < LVTableDef.columns.length; i++) {
          if ((column.primary || column.getName().startsWith("VersionHistory_")) && LVTableDef.columns[i].getSqlType() == 93) {
            attachMeta.name = LVTableDef.columns[i].getName();
          }
          if (LVTableDef.columns[i].getSqlType() == 4) {
            if (LVTableDef.columns[i].isAutoIncrement()) {
              if (LVTableDef.columns[i].getName().indexOf("_") > 0)
                attachMeta.parent = LVTableDef.columns[i].getName();
            } else if (LVTableDef.columns[i].getName().startsWith("_")) {
              attachMeta.kind = LVTableDef.columns[i].getName();
            }
          }
          if (LVTableDef.columns[i].getSqlType() == -1 && column.getName().startsWith("VersionHistory_")) {
            attachMeta.path = LVTableDef.columns[i].getName();
          }
        }
        // kind and parent are always required, name only for primary columns.
        if (column.primary && attachMeta.name == null) {
          throw ConversionErrors.create("Appendonly memo information was invalid", 139264);
        }
        if (attachMeta.kind == null || attachMeta.parent == null) {
          throw ConversionErrors.create("FlatTable information was invalid", 139264);
        }
        column.table = attachMeta;
      }
    }
  }

  /**
   * Reads one owning row's values (pageNumber against the kind column) from the flat table,
   * ordered by the parent column. With name set it returns {name, path} pairs where path is not
   * null, with size 2000 {FileName, FileData} pairs, else single Value objects. No rows gives
   * null, not an empty array. The getTable call throws when the table is missing.
   */
  static protected final Object[] readAttachmentValues(final String tableName, final AccessColumn column, final int pageNumber, SharedAccessDatabase db) throws SQLException {
    final CatalogEntry attachment = column.table;
    final ConnectionInfo i_properties = attachment.properties;
    db.getTable(tableName, i_properties.encoding, true);
    AccessDatabaseMetaData localConn = null;
    Statement stmt = null;
    try {
      localConn = openConnection(i_properties, false);
      ResultSet rs;
      if (!db.location.equals(i_properties.rootDir))
        localConn.setCatalog(db.location.getCatalogName());
      stmt = localConn.createStatement();
      String selectSQL;
      if (attachment.name != null) {
        // Names from the metadata go inside double quotes, and pageNumber is concatenated as a
        // number.
        selectSQL = "select \"" + attachment.name + "\",\"" + attachment.path + "\" from \"" + attachment.ownerName + "\" where \"" + attachment.kind + "\"=" + pageNumber + " and \"" + attachment.path + "\"!=null order by \"" + attachment.parent + "\";";
      } else if (attachment.size == 2000) {
        selectSQL = "select FileName,FileData from \"" + attachment.ownerName + "\" where \"" + attachment.kind + "\"=" + pageNumber + " order by \"" + attachment.parent + "\";";
      } else {
        selectSQL = "select Value from \"" + attachment.ownerName + "\" where \"" + attachment.kind + "\"=" + pageNumber + " order by \"" + attachment.parent + "\";";
      }
      rs = stmt.executeQuery(selectSQL);
      ObjectArrayList values = new ObjectArrayList();
      if (attachment.name != null || attachment.size == 2000) {
        while (rs.next()) {
          values.add(new Object[] { rs.getObject(1), rs.getObject(2) });
        }
      } else {
        while (rs.next()) {
          values.add(rs.getObject(1));
        }
      }
      rs.close();
      return values.size() == 0 ? null : values.toArray();
    } finally {
      try {
        stmt.close();
        localConn.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Writes one owning row's values into the flat table. A primary column inserts one row of the
   * current time and the value. A plain complex column inserts one row per element of an Object[]
   * or one row otherwise, first deleting the row's existing values unless append is set. Columns
   * mapped to 2000 are refused.
   */
  static protected final void writeAttachmentValue(final AccessColumn column, final int pageNumber, final Object value, SharedAccessDatabase db, final boolean append) throws SQLException {
    final CatalogEntry attachment = column.table;
    final ConnectionInfo i_properties = attachment.properties;
    AccessDatabaseMetaData localConn = null;
    PreparedStatement pstmt = null;
    try {
      localConn = openConnection(i_properties, false);
      if (!db.location.equals(i_properties.rootDir))
        localConn.setCatalog(db.location.getCatalogName());
      String deleteSQL = null;
      String insertSQL;
      if (column.primary) {
        insertSQL = "insert into \"" + attachment.ownerName + "\" (\"" + attachment.name + "\",\"" + column.getName() + "\",\"" + attachment.kind + "\") values(?,?," + pageNumber + ")";
      } else if (attachment.size == 2000) {
        insertSQL = "insert into \"" + attachment.ownerName + "\" (FileName,FileData,FileType,\"" + attachment.kind + "\") values(?,?,?," + pageNumber + ")";
        throw ConversionErrors.create("Do not support update/insert operation on Attachment column.", 40960);
      } else {
        insertSQL = "insert into \"" + attachment.ownerName + "\" (Value,\"" + attachment.kind + "\") values(?," + pageNumber + ")";
        if (!append) {
          deleteSQL = "delete from \"" + attachment.ownerName + "\"  where \"" + attachment.kind + "\"=" + pageNumber + ";";
        }
      }
      pstmt = localConn.prepareStatement(insertSQL);
      if (deleteSQL != null) {
        pstmt.executeUpdate(deleteSQL);
      }
      if (column.primary) {
        pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
        pstmt.setObject(2, value);
        pstmt.executeUpdate();
      } else if (attachment.size == 2000) {
        String newSql = "insert into \"" + attachment.ownerName + "\" (FileName,FileData,FileType,\"_" + attachment.path + "\") values(?,?,?," + pageNumber + ")";
        if (value instanceof Object[]) {
          Object[] value1 = (Object[]) value;
          for (int i = 0; i < value1.length; i++) {
            if (value1[i] instanceof File) {
              File file = (File) value1[i];
              pstmt.setObject(1, file.getName());
              try {
                pstmt.setObject(2, new FileInputStream(file));
              } catch (IOException e) {
                throw ConversionErrors.create("Failed to read file object for attachement type", e, 139264);
              }
              pstmt.setString(3, file.getName().lastIndexOf('.') < 0 ? null : file.getName().substring(file.getName().lastIndexOf('.') + 1));
            } else {
              throw ConversionErrors.create("Need a java.io.File object for attachement type", 139264);
            }
            pstmt.executeUpdate();
          }
        } else if (value instanceof File) {
          File file = (File) value;
          pstmt.setObject(1, file.getName());
          try {
            pstmt.setObject(2, new FileInputStream(file));
          } catch (IOException e) {
            throw ConversionErrors.create("Failed to read file object for attachement type", e, 139264);
          }
          pstmt.setString(3, file.getName().lastIndexOf('.') < 0 ? null : file.getName().substring(file.getName().lastIndexOf('.') + 1));
          pstmt.executeUpdate();
        } else {
          throw ConversionErrors.create("Need a java.io.File object for attachement type", 139264);
        }
      } else {
        if (value instanceof Object[]) {
          Object[] value1 = (Object[]) value;
          for (int i = 0; i < value1.length; i++) {
            pstmt.setObject(1, value1[i]);
            pstmt.executeUpdate();
          }
        } else {
          pstmt.setObject(1, value);
          pstmt.executeUpdate();
        }
      }
    } finally {
      try {
        if (pstmt != null)
          pstmt.close();
        localConn.close();
      } catch (Exception e) {
      }
    }
  }
  
  /**
   * For non-primary columns, ids up to 39 map the odd ids 23 to 39 to fixed codes: 23 gives 1116,
   * 29 gives 7 and 39 gives 2000. Any other id in that range, such as 24, throws. Primary columns
   * and ids above 39 give 2005.
   */
  private static int mapComplexTypeToSql(AccessColumn column, int complexTypeObjectID) throws SQLException {
    int result;
    if (!column.primary && complexTypeObjectID <= 39) {
      switch (complexTypeObjectID) {
      case 23:
        result = 1116;
        break;
      case 25:
        result = 5;
        break;
      case 27:
        result = 4;
        break;
      case 29:
        result = 7;
        break;
      case 31:
        result = 8;
        break;
      case 33:
        result = 1117;
        break;
      case 35:
        result = 2;
        break;
      case 37:
        result = 12;
        break;
      case 39:
        result = 2000;
        break;
      default:
        throw ConversionErrors.create("Unknown ComplexTypeObjectID " + complexTypeObjectID, 40960);
      }
    } else {
      result = 2005;
    }
    return result;
  }
}
