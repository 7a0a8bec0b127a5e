package com.valsalia.sql;

import com.valsalia.concurrent.LockableResource;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.binary.BinaryData;
import com.valsalia.expr.SqlPredicate;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.NameIndexMap;
import com.valsalia.sql.ColumnInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An abstract table that keeps a size limited cache of row sets built by chained lookups.
 */
public abstract class TableBackend extends LockableResource {
  // placeholder stored while the value for a key is still being computed by another thread
  private final static transient Object PENDING_MARKER = new Object();

  protected int type;
  protected static final int TYPE_INT_A=1,TYPE_INT_B=2,TYPE_INT_C=3,TYPE_INT_D=4;
  
  protected String name=null;
  protected transient NameIndexMap lock=null;

  protected static final int NO_VALUE = -1, NO_ROW = -2;
  protected transient ObjectHashTable cache=null;
  private transient int cacheLimit;
  private transient int cacheSize=0;
  private transient int usageCount=0;

  public abstract void fillRows(java.util.Vector v) throws SQLException;
  // collects the cached values that are tables
  public static java.util.Vector snapshotCacheRows(ObjectHashTable cache){
    java.util.Vector v = null;
    Object[] objs = null;
    synchronized(cache){
      // The values are copied while the cache is locked, so the filtering below runs without
      // holding that lock.
      objs = cache.values();
    }
    v = new java.util.Vector(objs.length);
    for (int i=0;i<objs.length;i++){
      if (objs[i] instanceof TableBackend) v.addElement(objs[i]);
      objs[i] = null;
    }
    objs = null;
    return v;
  }

  public static final int MAX_ROWS = 1000000;// 1,000,000
  public abstract int getRowCount();
  public abstract int getRecordLength();

  protected abstract void setMode(int mode) throws SQLException;
  protected abstract ColumnCursor openLink(UpdateCallback updator,Condition cond,int tableRowCount, int mode, String encoding,boolean readWrite) throws SQLException;

  private final static int ENTRY_OVERHEAD=32;//32 byte entry overhead

  /** The record length, as the record buffers and block sizes read it (getRecordLength). */
  public int getMode() { return getRecordLength(); }
  public abstract int getFlags();

  public abstract int acquireLock(boolean wanna_read, int mode) throws SQLException;

  public void clearCache() throws SQLException {
    if (cache!=null){
      cache.clear();
      cache=null;
      cacheSize=0;
    }
  }

  protected String getObjectType() { return "table"; }
  protected String getLockStatus() {
    String s=null;
    if (isClosed()) {
      s="CLOSED";
    } else {
      switch (lockMode) {
        case 0: s="EXCLUSIVE WRITE";break;
        case 1: s="EXCLUSIVE READ/WRITE";break;
        case 2: s="SHARED WRITE";break;
        case 3: s="SHARED READ/WRITE";break;
        case 4: s="EXCLUSIVE READ";break;
        case 5: s="SHARED READ";break;
        case 6: s="SHARED READ";break;
      }
      if (isIdle()) s+=" idle";
    }
    return s;
  }
  public ResultSet getResultSet() throws SQLException {
    java.util.Vector v = new java.util.Vector();
    fillRows(v);
    return toResultSet(v,null);
  }
  /* builds a result set from the given rows
   * @param v is objects in resultset
   * @return result set to be shown
   * @throws SQLException if something goes wrong
   */
  abstract protected ResultSet toResultSet(java.util.Vector v, String catalog) throws SQLException;

  /** Return session instance
   * @return session instance
   */
  public abstract AbstractFile getSession();

  /* build key from the session identity, the table type and the alias,
   * the alias is separated by '&'
   */
  public static final String buildKey(AbstractFile source, int table_type, String alias) throws SQLException {
    // Type and alias are joined by '&', with the table type appended as a single char.
    // buildKeyPrefix yields the same text without "&alias", so every key built here starts with
    // that prefix.
    return source.getPrefix()+((char)table_type)+"&"+alias;
  }
  public static final String buildKeyPrefix(AbstractFile source, int table_type) throws SQLException {
    return source.getPrefix()+((char)table_type);
  }

  public int getType() {
    return type;
  }
  public String getName2() {
    return name;
  }

  protected TableBackend(String path, String name, int mode, int attr, int autolock, int cache_limit)
  throws SQLException {
    super(path,name,mode,autolock);
    this.type=attr;
    cacheLimit = cache_limit;
  }

  // command 82 queries the lock state, 2 and 3 are the exclusive results
  protected boolean isExclusive(String rowComparator) throws SQLException {
    int result_type;
    result_type=executeCommand(82,rowComparator,null);
    return (result_type==2 ||
            result_type==3);
  }

  /* Executing commands against one specific table
   */
  protected abstract int executeCommand(int command, String par1, Object[] par2) throws SQLException;

  protected void onFlush(AbstractTableStatement sender) {
    if (cacheSize>0 && cache!=null){
      cache.clear();
      cacheSize = 0;
    }
  }

  abstract protected Object loadValue(UpdateCallback updator,ColumnCursor row,SqlPredicate cond,int tableRowCount, int mode, String encoding) throws SQLException;

  abstract protected com.valsalia.sql.common.Column getColumnType(int option);

  // when the cache is over its limit, entries used less than average are dropped first
  protected void putCacheEntry(String key, ColumnCursor rowSet){
    synchronized(cache){
      // Removing the key also drops a pending marker reserved in getCacheEntry, so threads waiting
      // on that key stop polling and recompute.
      if (rowSet==null || rowSet.noCache){
        cache.remove(key);
        return;
      }
      // avgUsage is the mean hit count over all entries, pending markers included. For example,
      // usageCount 30 over 20 entries gives 1. Survivors get their hits reset and cacheSize is
      // recounted from them alone.
      if (cacheSize>cacheLimit){
        Object[] keys = cache.keys();
        int avgUsage = usageCount/cache.size();
        usageCount = 0;
        cacheSize = 0;
        // With low average use, a low-hit row set is dropped only at odd positions, so about half
        // of the cold entries stay.
        if (avgUsage<=1){
          ColumnCursor temp;
          for (int i=0;i<keys.length;i++){
            Object obj = cache.get(keys[i]);
            if (obj instanceof ColumnCursor){
              temp = (ColumnCursor)obj;
              // Only ColumnCursor values are judged, so pending markers are never evicted.
              if (temp.hits<=avgUsage && i%2!=0)
                cache.remove(keys[i]);
              else{
                temp.hits = 0;
                cacheSize += (temp.getByteCount()+ENTRY_OVERHEAD) ;
              }
            }
          }
        }else{
          ColumnCursor temp;
          for (int i=0;i<keys.length;i++){
            Object obj = cache.get(keys[i]);
            if (obj instanceof ColumnCursor){
              temp = (ColumnCursor)obj;
              // Entries at or above the average are kept; all others are dropped.
              if (temp.hits>=avgUsage){
                temp.hits = 0;
                cacheSize += (temp.getByteCount()+ENTRY_OVERHEAD) ;
              }else{
                cache.remove(keys[i]);
              }
            }
          }
        }
        // If the survivors still exceed the limit, only every third row set is kept.
        if (cacheSize>cacheLimit){
          cacheSize = 0;
          for (int i=0;i<keys.length;i++){
            Object obj = cache.get(keys[i]);
            if (obj instanceof ColumnCursor){
              ColumnCursor temp = (ColumnCursor)obj;
              if (i%3==0) cacheSize += (temp.getByteCount()+ENTRY_OVERHEAD) ;
              else cache.remove(keys[i]);
            }
          }
        }
      }
      // The new entry is counted after eviction, so it is never removed by this call.
      cacheSize += (rowSet.getByteCount()+ENTRY_OVERHEAD);
      usageCount += rowSet.hits;
      cache.put(key, rowSet);
    }
  }
  // waits while another thread is computing the entry; on a miss reserves the key unless forUpdate
  protected ColumnCursor getCacheEntry(String key, boolean forUpdate){
    ColumnCursor rowSet=null;
    Object obj=null;
    while(true) {
      synchronized(cache){
        obj = cache.get(key);
        // A miss reserves the key with a marker so other threads wait instead of computing the
        // same entry. Unless forUpdate is set, the caller must later call putCacheEntry for this
        // key, even with null, or waiters poll forever.
        if (obj==null && !forUpdate) cache.put(key,PENDING_MARKER);
      }
      if (obj==null) break;
      if (obj instanceof ColumnCursor) {
        rowSet=(ColumnCursor)obj;
        break;
      }
      if (obj==PENDING_MARKER) {
        try{
          // The thread polls every 20 ms; an interrupt ends the wait and is reported as a miss.
          Thread.sleep(20);
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
          break;
        }
      }
    }
    if (rowSet!=null) {
      // Only hits are counted; these counts feed the average used for eviction.
      synchronized(cache){
        rowSet.hits++;
        usageCount++;
      }
    }
    return rowSet;
  }
  protected BaseValue lookupChain(UpdateCallback updator, Object[] refs,int[] c, int tableRowCount, int mode, String encoding)
  throws SQLException {
    ColumnCursor rowSet=null;
    // c lists indexes into refs. The first condition opens the row set, each later one narrows it,
    // and the loop stops early once no rows remain.
    int first=c[0];
    Condition cond = (Condition)refs[first];
    rowSet = openLink(updator,cond,tableRowCount,mode,encoding,true);
    int joinMode = cond.columnIndex;

    for (int i=1;i<c.length && rowSet.getRowCount()!=0;i++){
      int nid = c[i];
      cond = (Condition)refs[nid];
      rowSet = resolveLink(joinMode, updator, rowSet, cond, tableRowCount, mode, encoding);
    }
    // The value is taken from the column named by the first condition, not the last.
    return rowSet.getCell(((Condition)refs[first]).valueIndex);
  }
  // joins the picked source rows with the rows of the current condition, using the cache
  private final ColumnCursor resolveLink(int joinMode, UpdateCallback updator, ColumnCursor source_picked, Condition current, int tableRowCount, int mode, String encoding)
  throws SQLException {
    String sub_key=null;
    ColumnCursor current_picked=null;
    String joinKey;
    ColumnCursor rowSet = null;
    // With at most 8 source rows, the key is computed from the condition itself, so the current
    // link is not opened.
    if (source_picked.getRowCount()<=8){
      sub_key = Condition.keyOf(current,SqlPredicate.evaluateIn(current.left,(Object[])current.right,1,encoding)).toString();
    } else{
      current_picked = openLink(updator,current,tableRowCount,mode,encoding,true);
      sub_key = current_picked.label;
    }
    joinKey = source_picked.label+"&"+sub_key;
    // uncached conditions reserve nothing here, which matches skipping putCacheEntry for them in
    // the finally block.
    rowSet = getCacheEntry(joinKey, current.uncacheable);
    if (rowSet!=null) return rowSet;
    try{
      if (current_picked==null){
        // The cached object may be a pending marker, hence the type check.
        Object obj = cache.get(sub_key);
        if (obj instanceof ColumnCursor) current_picked=(ColumnCursor)obj;
      }
      if (current_picked==null){
        // An IntArrayList result becomes an EmptyRowSet; any other result is treated as the
        // BinaryData of keys a key-based table gives.
        Object obj = loadValue(updator, source_picked, current,tableRowCount,mode,encoding);
        if (obj instanceof IntArrayList){
          rowSet = new EmptyRowSet(joinKey,(IntArrayList)obj,source_picked.type);
        }else{
          rowSet = new ConcatExpression(joinKey,(BinaryData)obj,source_picked.type);
        }
      } else{
        rowSet = QueryPlanner.joinTableSources(joinKey, joinMode,source_picked,current_picked);
      }
      return rowSet;
    }finally{
      // Runs even when an exception is thrown, so the key reserved above is always filled or
      // removed. A null rowSet removes it.
      if (rowSet!=null) rowSet.noCache = ((current_picked!=null) && current_picked.noCache);
      if (!current.uncacheable) putCacheEntry(joinKey, rowSet);
    }
  }

  abstract protected int lookupIndex(String alias, String columnName) throws SQLException;

  abstract protected boolean encodeValue(Object value, byte[] data);

  abstract protected ColumnInfo createColumn(TableScanStep step,int type_hint, String encoding) throws SQLException;

  abstract protected void releaseValue(Object obj);

  abstract protected void flushCache(AbstractTableStatement sender);
  abstract protected int executeUpdate(String comparator) throws SQLException;
}
