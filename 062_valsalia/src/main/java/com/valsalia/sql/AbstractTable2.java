/*
 * Implements the shared part of a table over a file-backed source, built on BaseSession, and
 * leaves reading, writing, counting and column lookup to subclasses. It keeps a byte-bounded cache
 * of ColumnValue results, keyed by strings. Eviction is driven by how often each entry was
 * borrowed. resolveChain opens the first key of a chain and joins each following key through that
 * cache or through fetchValue. Row locks sit in one map in which record 0 means the whole table,
 * and waiting callers poll it in 5 ms steps. applyIndexes groups predicates by the index number
 * that findBestIndex or the field registry gives them, and turns the groups into
 * IndexExpressionBuilder queries with key encoders.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.BaseSession;
import com.valsalia.concurrent.StreamFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.aggregate.Converter;
import com.valsalia.expression.Expression;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DottedName;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ExpiringValue;
import com.valsalia.global.HashTable;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.core.ByteArrayVector;
import com.valsalia.collection.RangeList;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ObjectName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractTable2 extends BaseSession
{
   /**
    * Mode set at construction. runCallable passes work to Session.execute only when it equals
    * 4096.
    */
   protected int mode;
   protected String name=null;
   /**
    * Share lock passed to the constructor. getLockStatus maps the values 0 to 6 to a label.
    */
   protected int lockState;
   /**
    * Session closed and cleared by close().
    */
   protected Session session;
   /**
    * Field registry. applyIndexes looks names up in it and encodeValue reads entries by index
    * number. releaseCache and close set it to null.
    */
   protected transient IndexMap metaCache=null;

   protected static final int NOT_FOUND=-1;
   protected static final int INVALID=-2;

   protected String getTypeName() {
      return "table";
   }

   /**
    * Gives "CLOSED" for a closed table. Otherwise it gives the label for lockState, where 5 and 6
    * share "SHARED READ". Any other lockState gives null, and " idle" is appended only to a found
    * label. For example, lockState 3 with no lock held gives "SHARED READ/WRITE idle".
    */
   protected String getLockStatus() {
      String lockStatus=null;
      if(isClosed())
         lockStatus="CLOSED";
      else {
         switch(lockState) {
            case 0:
               lockStatus="EXCLUSIVE WRITE";
               break;
            case 1:
               lockStatus="EXCLUSIVE READ/WRITE";
               break;
            case 2:
               lockStatus="SHARED WRITE";
               break;
            case 3:
               lockStatus="SHARED READ/WRITE";
               break;
            case 4:
               lockStatus="EXCLUSIVE READ";
               break;
            case 5:
            case 6:
               lockStatus="SHARED READ";
               break;
         }
         if(lockStatus!=null && isIdle())
            lockStatus+=" idle";
      }
      return lockStatus;
   }

   /** Whether no one holds the table now; ExcelSession adds that no row is locked. */
   public boolean isIdle() {
      return !isLocked();
   }

   public ResultSet fetchAll() throws SQLException {
      // Every row is gathered by collectRows first, then handed to queryRows with no SQL text.
      Vector v=new Vector();
      collectRows(v);
      return queryRows(v,null);
   }

   /**
    Used by fetchAll().
    */
   protected abstract ResultSet queryRows(Vector v,String sql)
      throws SQLException;

   public abstract void collectRows(Vector rows)
         throws SQLException;

   public abstract VirtualFile getDataSource();

   /**
    Collects the AbstractTable2 instances held in the cache.

    @param table2Cahce The cache to read. NOT null.
    */
   public static Vector collectTables(ObjectHashtable table2Cahce) {
      // The values are copied out while holding the cache's monitor, so the type checks below run
      // without holding it.
      Object[] o=null;
      synchronized(table2Cahce) {
         o=table2Cahce.values();
      }

      Vector v=new Vector(o.length);
      for (int i=0; i<o.length; i++) {
         if(o[i] instanceof AbstractTable2) {
            v.addElement(o[i]);
         }
         // Each slot of the snapshot is cleared once it has been handled, so the array stops
         // referring to that value.
         o[i]=null;
      }

      o=null;
      return v;
   }

   protected abstract ColumnValue openRecord(ResultGrid intReader,
         ColumnDef tcm,
         int dataLen,
         ConnectionInfo sp,
         String sql) throws SQLException;

   /**
    @return <code>getCount()-1</code>, so -1 if no record exists.
    */
   protected int getLastIndex() throws SQLException {
      return getCount()-1;
   }

   public abstract int getCount()
      throws SQLException;

   public abstract int resolveIndex(boolean warnReindex,int sizeConfigure) throws SQLException;

   /**
    Whether the record number does not exceed the resolved index.
    */
   protected boolean isWithinLimit(int i,ConnectionInfo sp) throws SQLException {
      // The check is inclusive, so a record equal to the resolved index passes. The limit is
      // resolved again on each call with the caller's sizeConfigure.
      return i<=resolveIndex(false,sp.sizeConfigure);
   }

   /** Whether a record number stands for one of the table's records, 1 up to getCount(). */
   protected boolean isRowVisible(int record) throws SQLException {
      return record>0 && record<=getCount();
   }

   /**
    * Value cache shared by putCache, borrowCached, flushCache and resolveLink. Keys are buildKey
    * strings or link keys of the form "previous name&distinct". releaseCache sets the field to
    * null.
    */
   protected transient ObjectHashtable objectCache=null;

   /**
    * Byte budget taken from the constructor's mc. putCache starts evicting once cacheBytes exceeds
    * it.
    */
   private transient int maxSize;//in bytes

   /**
    * Estimated size of the cached values, counted as getTotalLength() plus ENTRY_OVERHEAD for each
    * entry.
    */
   private transient int cacheBytes=0;

   /**
    * Sum of use counts since the last eviction. putCache divides it by the entry count to get the
    * average use of an entry.
    */
   private transient int useCount=0;

   /**
    Clears the value cache and the field registry.
    */
   public void releaseCache() throws SQLException {
      // cacheBytes is reset only when a cache existed. entryCount and useCount are left as they
      // are.
      if(objectCache!=null) {
         objectCache.clear();
         objectCache=null;
         cacheBytes=0;
      }
      metaCache=null;
   }

   public static final String buildKey(VirtualFile dbfFile,int col,String recordNO) throws SQLException {
      // Joins the directory path, the column number as a single char, "&" and the record text. For
      // example, column 65 and record "12" give path + "A&12". buildKeyPrefix builds the same
      // string without "&record", so it is a prefix of every key for that column.
      return dbfFile.getDirectoryPath()+(char)col+"&"+recordNO;
   }

   public static final String buildKeyPrefix(VirtualFile dbfFile,int col) throws SQLException {
      return dbfFile.getDirectoryPath()+(char)col;
   }

   public int getMode() {
      return mode;
   }

   public String getName() {
      return name;
   }

   /**
    * IS and IF go straight to BaseSession. shareLock is kept in both places, and mc becomes the
    * cache's byte budget.
    */
   protected AbstractTable2(String strFilePath,String md,
         int shareLock,int m,int IS,int IF,int mc) throws SQLException {
      super(strFilePath,md,shareLock,IS,IF);
      lockState=shareLock;
      mode=m;
      maxSize=mc;
   }

   /** Closing the table closes its session; the field registry goes with it. */
   public void close() throws SQLException {
      // The session reference is cleared after closing, so a second close does not close it again.
      // The value cache is not touched here.
      if(session!=null) {
         session.close();
         session=null;
      }
      metaCache=null;
   }

   protected abstract int executeStatement(int extra,String constraint,
         Object[] jdt) throws SQLException;

   protected void flushCache(TableBase tb) throws SQLException {
      // Only runs once some bytes are counted. It clears the entries and resets the byte and put
      // counters, but leaves useCount.
      if(cacheBytes>0 && objectCache!=null) {
         objectCache.clear();
         cacheBytes=0;
         entryCount=0;
      }
   }

   protected void putCache(String qkey,ColumnValue col) {
      // The map's own monitor guards the map and the byte, use and put counters during a put.
      synchronized(objectCache) {
         // Nothing is stored for a null or null-valued result, or once 2000 puts have happened
         // without a cache hit, because borrowCached resets entryCount on a hit. Any old entry
         // under the key is removed and its bytes subtracted. This also clears a placeholder left
         // under the key.
         if(col==null || col.isNull || entryCount>= 2000) {
            Object old=objectCache.remove(qkey);
            if(old instanceof ColumnValue)
               cacheBytes-=((ColumnValue)old).getTotalLength()+ENTRY_OVERHEAD;
            return;
         }
         // Over budget: drop rarely used entries, then thin out further if still too large.
         if(cacheBytes>maxSize) {
            Object[] keys=objectCache.keys();
            // v is the average use per entry. For example, useCount 30 over 10 entries gives v=3.
            // Both counters restart, and cacheBytes is rebuilt from the entries that are kept.
            int v=useCount/objectCache.size();
            useCount=0;
            cacheBytes=0;
            // With little use overall (v≤1), an entry is dropped only when it sits at an odd
            // position in the key snapshot and its count is at most v. For example, at v=1 an
            // entry at position 3 with count 1 goes, and one at position 2 stays. Every kept entry
            // has its count reset to 0.
            if(v<= 1) {
               for (int i=0; i<keys.length; i++) {
                  Object el=objectCache.get(keys[i]);
                  if(el instanceof ColumnValue) {
                     ColumnValue r=(ColumnValue)el;
                     // offset acts as the entry's use count here, since borrowCached increments it
                     // on each hit.
                     if(r.offset<=v && i%2!=0)
                        objectCache.remove(keys[i]);
                     else {
                        r.offset=0;
                        cacheBytes+=(r.getTotalLength()+ENTRY_OVERHEAD);
                     }
                  }
               }
            }
            else {
               // With higher average use, only entries used at least v times survive, and their
               // counts are reset.
               for (int i=0; i<keys.length; i++) {
                  Object el=objectCache.get(keys[i]);
                  if(el instanceof ColumnValue) {
                     ColumnValue r=(ColumnValue)el;
                     if(r.offset>=v) {
                        r.offset=0;
                        cacheBytes+=(r.getTotalLength()+ENTRY_OVERHEAD);
                     }
                     else {
                        objectCache.remove(keys[i]);
                     }
                  }
               }
            }
            //must clear more
            if(cacheBytes>maxSize || entryCount> 1000) {
               entryCount=0;
               cacheBytes=0;
               for (int i=0; i<keys.length; i++) {
                  Object el=objectCache.get(keys[i]);
                  if(el instanceof ColumnValue) {
                     ColumnValue r=(ColumnValue)el;
                     if(i%3==0) {
                        cacheBytes+=(r.getTotalLength()+ENTRY_OVERHEAD);
                     }
                     else {
                        objectCache.remove(keys[i]);
                     }
                  }
               }
            }
         }//if fill

         // The new entry is counted after eviction. Its current use count is added to useCount, so
         // it takes part in the next average.
         cacheBytes+=(col.getTotalLength()+ENTRY_OVERHEAD);
         useCount+=col.offset;
         objectCache.put(qkey,col);
         entryCount++;
      }
   }

   /**
    * A noCache caller gets null without any lookup. Otherwise putExpiring is called with 2000, and
    * a null result tells the caller to load the value and putCache it. A ColumnValue is a hit:
    * entryCount is reset and the entry's and the table's use counts go up. An ExpiringValue means
    * another thread is still loading, so the method sleeps 1 ms and asks again. Any other result
    * is retried at once.
    */
   protected ColumnValue borrowCached(String qkey,boolean hint_iCacheable) {
      ColumnValue col=null;
      while(true) {
         Object el2cache=null;
         if(!hint_iCacheable) {
            el2cache=objectCache.putExpiring(qkey,1500+500);
         }
         if(el2cache==null) { //first loading
            return col;
         }
         if(el2cache instanceof ColumnValue) {
            entryCount=0;
            col=(ColumnValue)el2cache;
            col.offset++;
            useCount++;
            break;
         }
         else if(el2cache instanceof ExpiringValue) { //loading to wait
            try {
               Thread.sleep(1);
            }
            catch(InterruptedException ex2) {
            }
         }
      }
      return col;
   }

   /**
    * map_fieldIndex_qIndex gives the order in which keys of jql are applied. For example, {2,0}
    * opens jql[2] with openRecord, then links jql[0] onto it. The first key's linkIndex is passed
    * to every link, and the result is picked from the last result by the first key's resultType.
    */
   protected RowCursor resolveChain(ResultGrid intReader,
         Object[] jql ,
         int[] map_fieldIndex_qIndex,
         int dataLen,
         ConnectionInfo sp,
         String sql) throws SQLException {
      ColumnDef lastKey=(ColumnDef)jql [map_fieldIndex_qIndex[0]];
      ColumnValue lastCol=openRecord(intReader,lastKey,dataLen,sp,sql);
      int rowNO=lastKey.linkIndex;
      for (int i=1; i<map_fieldIndex_qIndex.length; i++) {
         // Once a step yields no elements, later links cannot add any, so the rest of the chain is
         // skipped.
         if(lastCol.getSize()==0) //if empty, terminate it
            break;
         ColumnDef thisKey=(ColumnDef)jql[map_fieldIndex_qIndex[i]];
         lastCol=resolveLink(rowNO,intReader,lastCol,thisKey,dataLen,sp,sql);
      }
      return lastCol.getElementAt(lastKey.resultType);
   }

   private final ColumnValue resolveLink(int lastRowNO,
         ResultGrid ir,
         ColumnValue lastCol,
         ColumnDef thisKey,
         int dl,
         ConnectionInfo sp,
         String sql) throws SQLException {
      ColumnValue thisCol=null;
      String thisDistinct=null;
      // For a previous result of up to 800 elements, the distinct part of the key is built from
      // the key and its expression text without reading anything. A larger result opens thisKey's
      // record now and uses its name. For example, 500 elements take the first path and 1000 take
      // the second.
      if(lastCol.getSize()<= 800) { //<=800
         thisDistinct=ColumnDef.cacheKey(thisKey,
                                             Expression.create(thisKey.opCode,thisKey.value,
                1,sql));
      }
      else {
         thisCol=openRecord(ir,thisKey,dl,sp,sql);
         thisDistinct=thisCol.name;
      }
      // The link key joins both names with "&". For example, "A" and "B" give "A&B".
      String qkey=lastCol.name+"&"+thisDistinct;
      // null here means either that the key is noCache or that this call must load the value.
      ColumnValue destCol=borrowCached(qkey,thisKey.noCache);
      if(destCol!=null) {
         return destCol;
      }
      try {
         // On the small-result path, this key's own result may already be cached under its
         // distinct key.
         if(thisCol==null) { //look it up in the cache
            Object el=objectCache.get(thisDistinct);
            if(el instanceof ColumnValue) {
               thisCol=(ColumnValue)el;
            }
         }
         if(thisCol==null) {
            // fetchValue yields either an IntArrayList of record numbers or a ByteArrayVector of row
            // keys. Anything that is not an IntArrayList is cast to ByteArrayVector.
            Object r=fetchValue(ir,lastCol,thisKey,dl,sp,sql);
            // A list of record numbers becomes a KeyedArray and anything else a LobColumn. Both
            // are named by the link key and take the previous result's type.
            if(r instanceof IntArrayList) {
               destCol=new KeyedArray(qkey,(IntArrayList)r,lastCol.type);
            }
            else {
               destCol=new LobColumn(qkey,(ByteArrayVector)r,lastCol.type);
            }
         }
         else if(destCol==null) {
            // With thisCol known, the previous result and thisCol are joined through
            // LinkResolver.join, using the first key's row number.
            destCol=LinkResolver.join(qkey,lastRowNO,lastCol,thisCol);
         }
      }
      finally {
         // This also runs when a step throws. isNull is set only when thisCol exists and is null.
         // A null destCol makes putCache remove the link key, which clears any placeholder left by
         // borrowCached.
         if(destCol!=null) {
            destCol.isNull=thisCol!=null && thisCol.isNull;
         }
         if(!thisKey.noCache) {
            putCache(qkey,destCol);
         }
      }
      return destCol;
   }

   protected abstract Object fetchValue(ResultGrid ir,
                                                     ColumnValue lastCol,
                                                     Expression thisFK,
                                                     int dataLen,
                                                     ConnectionInfo sc,
                                                     String sql) throws SQLException;

   public abstract int getColumnCount() throws SQLException;

   protected abstract ColumnMeta getField(int i) throws SQLException;

   protected abstract int readRecords(TableHandle handle,int row,int count,RowResultBuffer buffer,int timeout) throws SQLException;

   /**
    * Reads up to count records from row into buffer, which counts them in updateCount; whether
    * any came.
    */
   protected boolean read(TableHandle handle,int row,RowResultBuffer buffer,int count,int timeout) throws SQLException {
      buffer.updateCount=readRecords(handle,row,count,buffer,timeout);
      return buffer.updateCount>0;
   }

   /** The most rows a row set over the table asked for (its maximum rows); 0 for all. */
   protected int maxRows;

   /**
    * Only records the limit; no rows are removed here.
    */
   protected void truncate(int maxRows) {
      this.maxRows=maxRows;
   }

   /** Makes the table ready to take new rows, as a result set asks before its first insert: it must be open. */
   protected void prepare() throws SQLException {
      checkOpen();
   }

   /**
    * What a table does once a result set's inserts are done, handed the result set's row buffer:
    * nothing here, as a table writes each new row when it is inserted (ExcelTable saves its sheet).
    */
   protected void afterInsert(ResultGrid rows) throws SQLException {
   }

   /** A buffer of rows records of this table's columns, as the result set reading it caches one or ExcelResultSet reads through. */
   public RowResultBuffer createBuffer(TableBase reader,int rows) throws SQLException {
      // The buffer is sized by rows and given the record count at the moment of the call.
      return new OffsetCounter(rows,getCount());
   }

   /** The lock of a row: the table's path, the row's number, whether the whole table is locked. */
   protected abstract com.valsalia.concurrent.ObjectList createRowLock(Object tablePath,int charMode,boolean lockEntire,int timeout) throws SQLException;

   /** The locks the table's changes hold, by record number; record 0 stands for the whole table. */
   protected final ObjectHashtable rowLocks=new ObjectHashtable(100);

   /**
    * Locks a record for a change (createRowLock makes the lock). Null where the handle holds the
    * record's lock or the table's already. While another one holds the table's lock it waits in 5
    * ms steps up to timeout; a record another one holds goes to createRowLock, which decides. Any
    * failure is reported as the record being locked by another process.
    */
   protected com.valsalia.concurrent.ObjectList acquireRowLock(TableHandle handle,int row,boolean lockEntire,int timeout) throws SQLException {
      try {
         // The record's own lock is checked first. The table lock is waited on only when the
         // record has none.
         com.valsalia.concurrent.ObjectList lock=(com.valsalia.concurrent.ObjectList)rowLocks.get(KeyEquality.valueOf(row));
         if(lock==null) {
            int elapse=0;
            // elapse grows by 5 per pass. For example, with timeout 20 it passes at 0, 5, 10, 15
            // and 20, then throws at 25, after five sleeps.
            while((lock=(com.valsalia.concurrent.ObjectList)rowLocks.get(KeyEquality.valueOf(0)))!=null) {
               if(lock.getOwner()==handle)
                  return null;
               if(elapse>timeout)
                  throw ErrorFactory.create("Table "+getName()+" has been locked by another process",721152);
               elapse+=5;
               try {
                  Thread.sleep(5);
               }
               catch(InterruptedException ignored) {
               }
            }
         }
         else if(lock.getOwner()==handle)
            return null;
         // Reached when no lock blocks, or when another handle holds the record's own lock. Only a
         // non-null lock is registered, and it replaces the record's entry.
         lock=createRowLock(handle,row,lockEntire,timeout);
         if(lock!=null)
            rowLocks.put(KeyEquality.valueOf(row),lock);
         return lock;
      }
      catch(SQLException e) {
         // Row 0 is reported as "Table header", any other row as "Rowid n". The code is 721152,
         // the same as the wait timeout's.
         throw ErrorFactory.create((row==0?"Table header":"Rowid "+row)+" in "+getName()+" has been locked by another process",721152);
      }
   }

   /**
    * Whether a record stays locked by another one (its own lock or the table's) after waiting up to
    * timeout in 5 ms steps; false at once where the handle holds the lock.
    */
   protected boolean isRowLocked(TableHandle handle,int row,int timeout) throws SQLException {
      // The table lock's owner is checked only when the record has no lock of its own.
      com.valsalia.concurrent.ObjectList lock=(com.valsalia.concurrent.ObjectList)rowLocks.get(KeyEquality.valueOf(row));
      if(lock==null)
         lock=(com.valsalia.concurrent.ObjectList)rowLocks.get(KeyEquality.valueOf(0));
      if(lock!=null && lock.getOwner()==handle)
         return false;
      // The wait ends when both entries are gone. For example, timeout 12 sleeps at 12, 7 and 2,
      // then returns true at -3 if a lock remains. A timeout of 0 returns true at once while a
      // lock is there.
      while(rowLocks.get(KeyEquality.valueOf(row))!=null || rowLocks.get(KeyEquality.valueOf(0))!=null) {
         if(timeout<=0)
            return true;
         timeout-=5;
         try {
            Thread.sleep(5);
         }
         catch(InterruptedException ignored) {
         }
      }
      return false;
   }

   /** Gives back the lock a row was held by while it changed; a null lock is none. */
   protected void releaseRowLock(int row,com.valsalia.concurrent.ObjectList lock) throws SQLException {
      if(lock!=null) {
         rowLocks.remove(KeyEquality.valueOf(row));
         com.valsalia.concurrent.ObjectList.release(lock);
      }
   }

   /**
    * Ends a change once its transaction is committed, as TableHandle finishes each one: the row
    * lock it still holds (commitRecord takes one for a new row) is given back.
    */
   protected void terminate(PageRequest page) throws SQLException {
      releaseRowLock(page.index,page.lock);
      // Cleared so that a later terminate on the same page releases nothing again.
      page.lock=null;
   }

   protected abstract int insertRecord(TableResultSet column,int[] columnIndexes,Object[] values,BindParams result,ConnectionInfo info,String command) throws SQLException;

   protected abstract int updateRecord(TableResultSet q,int bufferIndex,RowResultBuffer toBuffer,Object dbColumns,Object[] values,Object[] rawValues,int[] columnIndexes,boolean doingFull,ConnectionInfo info,String command) throws SQLException;

   protected abstract boolean deleteRecord(TableResultSet column,int bufferIndex,boolean autoPrepare,ConnectionInfo info,String command) throws SQLException;

   protected abstract Object convertValue(Object[] record,ColumnMeta sf,int changeType,String command) throws SQLException;

   /** Writes a change a session deferred to its commit. */
   public abstract void commitRecord(PageRequest page) throws SQLException;

   /** Takes back a change a session deferred, at its rollback. */
   public abstract void rollbackRecord(PageRequest pr,boolean allowDirty) throws SQLException;

   protected abstract boolean matches(Object obj,byte[] oid);

   protected abstract void release(Object obj);

   protected abstract void onStatementClose(TableBase tb);

   protected abstract int resolveColumn(AbstractRowSet r,DottedName qid)
      throws SQLException;

   protected abstract ResultColumn lookupColumn(AbstractRowSet r,int model,String qid) throws SQLException;

   protected int lookupName(String columnName) {
      // Wraps the plain name in a DottedName for lookupIndex.
      return lookupIndex(new DottedName(columnName));
   }

   protected abstract int lookupIndex(DottedName qid);

   protected abstract ResultColumn lookupTarget(RowSource lString,int contextVal,
         ObjectName rString,int model,String hint)
      throws SQLException;

   protected int runWithParams(int nMode,String model,Object[] locatorOrEPPInfo)
   throws SQLException {
      // Same as runCallable with conflict policy 0.
      return runCallable(nMode,model,locatorOrEPPInfo,0);
   }

   protected int runCallable(int nMode,String model,
                             Object[] locatorOrEPPInfo,int conflictsPolicy) throws
      SQLException {
      // Work goes to Session.execute only with parameters present and mode 4096. Every other case
      // returns 0 without acting.
      if(locatorOrEPPInfo!=null && mode==4096) {
         return Session.execute(this,nMode,model,locatorOrEPPInfo,
                conflictsPolicy)
            ;
      }
      return 0;
   }

   protected int getIndexCount() throws SQLException {
      // With no indexes by default, applyIndexes returns at once and findBestIndex finds nothing.
      return 0;
   }

   protected TableIndex getIndex(int i) throws SQLException {
      return null;
   }

   protected boolean hasOrderedIndex() {
      return false;
   }

   protected boolean supportsIndex(TableIndex index) {
      return false;
   }

   protected boolean allowsIndexScan() {
      return false;
   }

   /**
    * Filter names of the indexes by index number, or null. By default null.
    */
   protected com.valsalia.global.HashTable getIndexNames() {
      return null;
   }

   /**
    * Whether an index may serve the predicates. Without names, or without a name for this index,
    * it may. An index named "NOT DELETED()" may serve unless iFromCountAll001 is set. Any other
    * named index needs a predicate whose single operand name equals the name, so a null list rules
    * it out.
    */
   private boolean matchesIndexFilter(com.valsalia.global.HashTable indexNames,int indexNO,com.valsalia.global.ObjectArrayList ppArray,boolean iFromCountAll001)
   {
      if(indexNames!=null) {
         String indexName=(String)indexNames.get(indexNO);
         if(indexName!=null) {
            if(!iFromCountAll001 && "NOT DELETED()".equals(indexName)) {
               return true;
            }
            if(ppArray==null) {
               return false;
            }
            for (int j=0; j<ppArray.size(); j++) {
               Predicate pp=(Predicate)ppArray.getElement(j);
               if(pp.operandNames!=null && pp.operandNames.length==1
                  && indexName.equals(pp.operandNames[0])
                  )
                  return true;
            }
            return false;
         }
      }
      return true;
   }

   protected int findIndex(String fileName) throws SQLException
   {
      // Without predicates, a named index other than "NOT DELETED()" never qualifies here.
      return findBestIndex(fileName,null,false);
   }

   private int findBestIndex(String fileName,com.valsalia.global.ObjectArrayList ppArray,boolean iFromCountAll001) throws
      SQLException {
      // The result packs index number × 1000 + key position. For example, index 2 holding the name
      // at position 1 gives 2001. When no index holds the name, Integer.MIN_VALUE is returned.
      int iBestIndex=Integer.MIN_VALUE;
      int iBestValue=Integer.MIN_VALUE;
      int iBestLength_3=Integer.MIN_VALUE;
      com.valsalia.global.HashTable indexNames=this.getIndexNames();
      for (int indexNO=0,size=this.getIndexCount(); indexNO<size; indexNO++) {
         TableIndex index=this.getIndex(indexNO);
         if(index==null) { //index not open now
            continue;
         }
         if(!matchesIndexFilter(indexNames,indexNO,ppArray,iFromCountAll001)) {
            continue;
         }
         int fixedValue=index.findKey(fileName)
             ;
         if(fixedValue<0) {
            continue;
         }
         int ikl=index.getKeyCount();
         // iBestValue is negative only before the first candidate. After that, a lower key
         // position wins, and on equal positions the index with more keys wins.
         if(iBestValue<0 ||
            //smaller is better  :)
            fixedValue<iBestValue || fixedValue==iBestValue &&
            //larger is better  :)
            ikl>iBestLength_3
            ) {
            iBestIndex=indexNO;
            iBestValue=fixedValue;
            iBestLength_3=ikl;
            if(indexNO==0 && hasOrderedIndex())
            {
               break; //first index of an ordered table wins
            }
         }
      }
      return iBestValue<0 ? iBestValue:iBestIndex*1000+iBestValue;
   }

   /**
    * Moves predicates that an index can answer out of attemptedExpressions/reasons into IndexExpressionBuilder
    * objects. The two lists are kept in step: entry j of one belongs with entry j of the other.
    */
   protected void applyIndexes(com.valsalia.sql.AbstractRowSet2 tCache,
                                                          int iColumnIndex,
                                                          com.valsalia.global.ObjectArrayList attemptedExpressions,
                                                          com.valsalia.global.ObjectArrayList reasons,
                                                          int mode, boolean ammedOrTx2, boolean suffixIsSearch
                                                          ) throws SQLException {
      // Without indexes both lists are left untouched.
      if(getIndexCount()==0) {
         return;
      }

      // index key -> groups of (expression, predicate, operand name)
      com.valsalia.global.HashTable loHash=new com.valsalia.global.HashTable(attemptedExpressions.size());
      com.valsalia.global.HashTable indexNames = this.getIndexNames();
      // Triples taken back from groups whose first predicate belongs to another table. They are
      // appended to the lists after the scan.
      com.valsalia.global.ObjectArrayList strangeIndex = new com.valsalia.global.ObjectArrayList();
      // Every group key in the order it was added. The final pass uses it to return leftover
      // groups.
      IntArrayList groupKeys=new IntArrayList(attemptedExpressions.size());

      for (int j_letterPos=0; j_letterPos<attemptedExpressions.size();
                           j_letterPos++) {
         Predicate pp=(Predicate)reasons.getElement(j_letterPos);
         // Predicates without operand paths, including ones cleared further down, take no part.
         if(pp.operandPaths==null) {
         	continue;
         }

         // Two special table values lead to the second branch. A value of -2147483541 counts as
         // this table when the path ends in iColumnIndex.
         int ii=LinkResolver.tableOf(pp.path);
         if(ii!=-2147483542 && ii!=-2147483543) {
            if(ii!=iColumnIndex && (ii!=-2147483541 || pp.path[pp.path.length-1]!=iColumnIndex)) {
               continue;
            }
            // both operands end in the same column
            if(pp.operandPaths.length==2
               && pp.operandPaths[0][pp.operandPaths[0].length-1]==pp.operandPaths[1][pp.operandPaths[1].length-1]) {
               // Clearing operandPaths makes the null check above skip this predicate from now on.
               pp.operandPaths=null;
               continue;
            }

            for (int i=0; i<pp.operandPaths.length; i++) {
               int iTarget=LinkResolver.tableOf(pp.operandPaths[i]);
               if(iTarget!=iColumnIndex) {
                  continue;
               }

               // A plain field found in the registry is used only when its entry is a TableIndex
               // and allowsIndexScan is false. Its group key is then -field-1, for example field 4
               // gives -5, which stays apart from findBestIndex's non-negative numbers.
               int identifiableField=metaCache.indexOf(pp.operandNames[i]);
               int indexNO;
               if(identifiableField>=0 && !ColumnDefinition.isExpression(pp.operandFlags[i])) {
                  if(!(metaCache.get(identifiableField) instanceof TableIndex) || allowsIndexScan()) {
                     continue;
                  }
                  indexNO=-identifiableField-1;
               }
               else {
                  // Other operands get findBestIndex's packed number, with the remaining
                  // predicates used for the filter checks.
                  indexNO=findBestIndex(pp.operandNames[i],reasons,ammedOrTx2);
               }
               if(indexNO==Integer.MIN_VALUE) {
                  continue;
               }

               ObjectArrayList lstWhole=(ObjectArrayList)loHash.get(indexNO);
               String strFileName=pp.operandNames[i];
               if(lstWhole!=null) {
                  // getElement(1) is the predicate of the group's first triple.
                  Predicate first=(Predicate)lstWhole.getElement(1);
                  int iFirst=LinkResolver.tableOf(first.path);
                  if(iFirst!=iColumnIndex && (iFirst!=-2147483541 || first.path[first.path.length-1]!=iColumnIndex)) {
                     // the group belongs to another table: hand it back later
                     strangeIndex.addRange(lstWhole,0,3);
                     lstWhole.removeRange(0,3);
                  }
                  else {
                     // A group for this table already exists under the key, so only the operand's
                     // flag is cleared and the pair stays in the lists.
                     pp.operandFlags[i]=0;
                     lstWhole=null;
                  }
               }
               else {
               	lstWhole=new ObjectArrayList();
               }
               if(lstWhole!=null) {
                  // When the matching operand is the second one, the expression and its predicate
                  // are reversed together, so the pair stays consistent.
                  if(i==1) {
                     ((Expression)attemptedExpressions.getElement(j_letterPos)).reverse();
                     pp.reverse();
                  }
                  // A group holds triples of (expression, predicate, operand name). Removing at j
                  // and stepping j back keeps the loop on the element that slid into place.
                  lstWhole.add(attemptedExpressions.removeAt(j_letterPos));
                  lstWhole.add(reasons.removeAt(j_letterPos));
                  lstWhole.add(strFileName);
                  loHash.put(indexNO,lstWhole);
                  groupKeys.add(indexNO);
                  --j_letterPos;
               }
               // Only the first operand on this table is tried for each predicate.
               break;
            }
         }
         else {
            for (int i=0; i<pp.operandPaths.length; i++) {
               if(iColumnIndex!=LinkResolver.tableOf(pp.operandPaths[i])) {
                  continue;
               }

               int identifiableField=metaCache.indexOf(pp.operandNames[i]);
               int indexNO;
               if(identifiableField>=0 && !ColumnDefinition.isExpression(pp.operandFlags[i])) {
                  if(!(metaCache.get(identifiableField) instanceof TableIndex) || allowsIndexScan()) {
                     continue;
                  }
                  indexNO=-identifiableField-1;
               }
               else {
                  indexNO=findBestIndex(pp.operandNames[i],reasons,ammedOrTx2);
               }
               // marked predicate: only usable with a whole-index key or a usable other operand
               if(indexNO!=Integer.MIN_VALUE && (indexNO%1000==0 || i==0 && pp.operandPaths.length==2
                     && LinkResolver.tableOf(pp.operandPaths[1])!=-2147483542
                     && (pp.operandFlags[1]==0 || ColumnDefinition.isExpression(pp.operandFlags[1])) || i
                     ==1 && pp.operandPaths.length==2 && LinkResolver.tableOf(pp.operandPaths[0])!=-2147483542
                     && (pp.operandFlags[0]==0 || ColumnDefinition.isExpression(pp.operandFlags[0]))) && (suffixIsSearch || ii!=-2147483542
                     || pp.operandPaths.length==2 && (i==0 && LinkResolver.tableOf(pp.operandPaths[1])!=-2147483542
                     || i==1 && LinkResolver.tableOf(pp.operandPaths[0])!=-2147483542) && iColumnIndex==1)) {
                  // Unlike the first branch, an existing group never takes the triple; the flag is
                  // cleared instead. The loop breaks only after a triple is grouped, so a later
                  // operand may still qualify.
                  ObjectArrayList lstWhole;
                  if(loHash.get(indexNO)!=null) {
                     pp.operandFlags[i]=0;
                     lstWhole=null;
                  }
                  else {
                     lstWhole=new ObjectArrayList();
                  }
                  if(lstWhole!=null) {
                     String strFileName=pp.operandNames[i];
                     if(i==1) {
                        ((Expression)attemptedExpressions.getElement(j_letterPos)).reverse();
                        pp.reverse();
                     }
                     lstWhole.add(attemptedExpressions.removeAt(j_letterPos));
                     lstWhole.add(reasons.removeAt(j_letterPos));
                     lstWhole.add(strFileName);
                     loHash.put(indexNO,lstWhole);
                     groupKeys.add(indexNO);
                     --j_letterPos;
                     break;
                  }
               }
            }
         }
      }
      // Returned triples go to the ends of both lists. The first flagged operand on this table
      // gets its flag cleared.
      for (int j_letterPos=0;j_letterPos<strangeIndex.size();j_letterPos+=3) {
        attemptedExpressions.add(strangeIndex.getElement(j_letterPos));
        Predicate pp=(Predicate)strangeIndex.getElement(j_letterPos+1);
        for (int i=0; i<pp.operandPaths.length; i++) {
           if(pp.operandFlags[i]==0) {
              continue;
           }
           int ii=LinkResolver.tableOf(pp.operandPaths[i]);
           if(iColumnIndex!=ii) {
              continue;
           }
           pp.operandFlags[i]=0;
           break;
        }
        reasons.add(pp);
     }

      // Nothing was grouped and there are no filter names to act on.
      if(loHash.size()==0 && indexNames==null) { //none match
         return;
      }
      TableIndex index;
      IndexExpressionBuilder ua=null;
      com.valsalia.global.ObjectArrayList vbList=new com.valsalia.global.ObjectArrayList(loHash.size());
      int ce=this.getIndexCount();
      // Indexes are visited in order, and the walk stops at the first one that is not open.
      for (int fixedValue=0;fixedValue<ce; fixedValue++) {
         index=this.getIndex(fixedValue);
         if(index==null) { //index not open now
            break;
         }
         // The registry-field group of index fixedValue sits under -fixedValue-1. For example,
         // index 0 uses -1.
         com.valsalia.global.ObjectArrayList lsi=(com.valsalia.global.ObjectArrayList)loHash.remove( -fixedValue-1);
         // Key-part groups sit under fixedValue*1000 + key. They are returned to the lists when a
         // field group exists, or when none sits at position 0 of the index.
         if(lsi!=null || loHash.get(fixedValue*1000)==null) {
            // key-part groups of this index are not used: return them to the lists
            for (int indexNO=0; indexNO<index.getKeyCount(); indexNO++) {
               ObjectArrayList exprUnknown=(ObjectArrayList)loHash.remove(fixedValue*1000+index.keyAt(indexNO));
               if(exprUnknown==null) {
                  continue;
               }
               for (int fromIndex=0;fromIndex<exprUnknown.size(); fromIndex+=3) {
                  attemptedExpressions.add(exprUnknown.getElement(fromIndex));
                  Predicate pp=(Predicate)exprUnknown.getElement(fromIndex+1);
                  pp.operandFlags[0]=0;
                  reasons.add(pp);
               }
            }
         }
         IndexExpressionBuilder query=null;
         // Every triple of a field group is added as value 0 of one query.
         if(lsi!=null) {
            query=index.createQuery();
            for (int indexNO=0;indexNO<lsi.size(); indexNO+=3) {
               query.addValue(0,lsi.getElement(indexNO),(Predicate)lsi.getElement(indexNO+1));
            }
         }
         else if(loHash.get(fixedValue*1000)!=null) {
            query=index.createQuery();
            for (int indexNO=0;indexNO<index.getKeyCount(); indexNO++) {
               ObjectArrayList exprUnknown=(ObjectArrayList)loHash.remove(fixedValue*1000+index.keyAt(indexNO));
               if(exprUnknown==null) {
                  continue;
               }
               for (int fromIndex=0;fromIndex<exprUnknown.size(); fromIndex+=3) {
                  query.addValue(index.keyPosition((
                     String)exprUnknown.getElement(fromIndex+2)),
                              exprUnknown.getElement(fromIndex),
                              (Predicate)exprUnknown.getElement(fromIndex+1));
               }
            }
         }

         if(query!=null) {
            // A query on an index that supportsIndex accepts is held as ua, and a later one
            // replaces it. The others are collected in vbList.
            if(supportsIndex(index)){
              ua=query;
            }
            else {
              vbList.add(query);
            }
         }
         else if(indexNames!=null) {
            String strFilterName=(String)indexNames.get(fixedValue);
            if(strFilterName!=null) {
               for (int indexNO=0; indexNO<reasons.size(); indexNO++) {
                  Predicate ppTmp=(Predicate)reasons.getElement(indexNO);
                  if(ppTmp.operandNames==null || ppTmp.operandNames.length!=1)
                     continue;
                  if(!strFilterName.equals(ppTmp.operandNames[0])) {
                     continue;
                  }
                  index.createQuery();
               }
            }
         }
      }
      // Groups left unmatched by any open index go back into the lists with the flag cleared.
      if(loHash.size()>0) {
         for (int k=0; k<groupKeys.getSize(); k++) {
            ObjectArrayList rest=(ObjectArrayList)loHash.remove(groupKeys.get(k));
            if(rest==null) {
               continue;
            }
            for (int fromIndex=0;fromIndex<rest.size(); fromIndex+=3) {
               attemptedExpressions.add(rest.getElement(fromIndex));
               Predicate pp=(Predicate)rest.getElement(fromIndex+1);
               pp.operandFlags[0]=0;
               reasons.add(pp);
            }
         }
      }
      // ua is merged into every collected query, or becomes the only one when none were collected.
      if(ua!=null) {
         if(vbList.size()>0) {
            for (int fixedValue=0;fixedValue<vbList.size(); fixedValue++) {
               ((IndexExpressionBuilder)vbList.getElement(fixedValue)).merge(ua);
            }
         }
         else {
            vbList.add(ua);
         }
         ua=null;
      }
      Object[] ot;
      for (int fixedValue=0;fixedValue<vbList.size(); fixedValue++) {
         ua=(IndexExpressionBuilder)vbList.getElement(fixedValue);
         // Collects the field slots present in the query and their column numbers in the index's
         // table.
         IntArrayList lstField=new IntArrayList(ua.present.length);
         IntArrayList lstColumnIndex=new IntArrayList(ua.present.length);
         for (int i=0;i<ua.present.length; i++) {
            if(ua.present[i]) {
                 lstField.add(i);
                 lstColumnIndex.add(ua.getTable().values(i));
            }
         }
         // Types and values are ordered by column number. For example, slots 0 and 2 on columns 3
         // and 1 give eldj {1,3}, with slot 2's type and value first. A column listed twice maps
         // to its first slot through indexOf.
         int[] eldj=lstColumnIndex.toArray();
         ArrayUtil.sort(eldj);
         int[] ary=new int[eldj.length];
         ot=new Object[eldj.length];
         for (int i=0;i<eldj.length; i++) {
            int sr=lstColumnIndex.indexOf(eldj[i]);
            ary[i] = ua.types[lstField.get(sr)];
            ot[i]=ua.values[lstField.get(sr)];
         }
         // one encoder for all keys when they cover the leading columns with one plain type
         boolean sameOne=false;
         // The columns must run from 0 up: the highest sorted column must equal the count minus 1
         // and the table must have at least that many fields. For example, {0,1,2} passes and
         // {0,2} does not. All types must also be equal and not one of the codes encodeValues
         // handles as byte or object arrays.
         if(!hasOrderedIndex() && ua.getTable().getFieldCount()>=eldj.length &&
            eldj[eldj.length-1]==eldj.length-1) {
           sameOne=true;
           for (int f_type=0;f_type<ary.length; f_type++) {
              if(ary[0]==ary[f_type] && ary[0]!=1081
                 && ary[0]!=1078
                 && ary[0]!=1071)
                 ;
              else {
                 sameOne=false;
                 break;
              }
           }
        }
         TypedParams encoderParams;
         if(sameOne) {
            encoderParams=new UniformParamsEncoder(ary[0],eldj,ot);
         }
         else {
            encoderParams=new TypedParamsEncoder(ary,eldj,ot);
         }
         // Mode 1 goes with the uniform encoder and 2 with the typed one.
         ua.addIndex(sameOne?1:2,encoderParams,iColumnIndex,
                     attemptedExpressions,reasons,mode);
         // Once added, the query's index number is looked up. If that index has a filter name, the
         // first non-ColumnDef predicate naming it alone is removed from both lists.
         if(indexNames!=null) {
            int liSel=-1;
            for (int indexNO=0; indexNO<ce; indexNO++) {
               if(ua.getTable()==this.getIndex(indexNO)) {
                  liSel=indexNO;
                  break;
               }
            }
            if(liSel>=0) {
               String strFilterName=(String)indexNames.get(liSel);
               if(strFilterName!=null) {
                  for (int indexNO=0; indexNO<reasons.size(); indexNO++) {
                     if(attemptedExpressions.getElement(indexNO) instanceof ColumnDef)
                        ;
                     else {
                        Predicate pp=(Predicate)reasons.getElement(indexNO);
                        if(pp.operandNames==null || pp.operandNames.length!=1
                           || !strFilterName.equals(pp.operandNames[0])
                           ) {
                           continue;
                        }
                        attemptedExpressions.removeAt(indexNO);
                        reasons.removeAt(indexNO);
                        break;
                     }
                  } // for loop
               } // if
            } // if
         }
      } // for

   }
   protected byte[] encodeValue(int indexNO,int ii,Object o,int cmd,String strFileName) throws
      SQLException {
      // The entry must be a UniqueKeyIndex or a MemoryIndex. Any other type fails the cast.
      Object challenger=metaCache.get(indexNO);
      // A UniqueKeyIndex entry encodes the key itself, and a MemoryIndex entry builds it with
      // readRecord.
      if(challenger instanceof UniqueKeyIndex) {
         return ( (UniqueKeyIndex)challenger).encodeKey(o,cmd,strFileName);
      }
      else {
         return ( (MemoryIndex)challenger).readRecord(o,cmd,strFileName);
      }
   }
   protected byte[][] encodeValues(int indexNO,int ii,int calculateMode,Object o,int cmd,String strFileName) throws
         SQLException {
      switch(calculateMode) {
         // The value is a byte array. An encoded key longer than the value is cut to the value's
         // length, so a 3-byte value with an 8-byte key keeps the first 3 bytes. A value longer
         // than its key gives null. A null key passes through unchanged.
         case 1071: {
            byte[] byte2cmp=(byte[])o;
            byte[] bt=encodeValue(indexNO,ii,byte2cmp,cmd,strFileName);
            if(bt instanceof byte[] && byte2cmp.length!=bt.length) {
               if(byte2cmp.length>=bt.length) {
                  return null;
               }
               else {
                  bt=ArrayUtil.copyRange(bt,0,byte2cmp.length);
               }
            }
            return new byte[][] {bt};
         }
         case 1078:
         case 1081: {
            Object[] os=(Object[])o;
            // 1078 takes a pair and proceeds only when Converter.evaluate with code 1034 returns
            // Boolean true. Otherwise it gives null. For 1081, an empty list gives null.
            if(calculateMode==1078) {
               Object res=Converter.evaluate(1034,os[0],os[1],cmd,strFileName);
               if(res instanceof Boolean && ( (Boolean)res).booleanValue()) {

                  ;
               }
               else {
                  return null;
               }
            }
            else if(os.length==0) {
               return null;
            }

            byte[][] bt=new byte[os.length][];
            for (int i=0; i<os.length; i++) {
               bt[i]=encodeValue(indexNO,ii,os[i],cmd,strFileName);
            }
            // Several keys of a 1081 list are sorted before use.
            if(calculateMode==1081 && os.length>1) {
               ArrayUtil.sortKeys(bt,strFileName);
            }
            return bt;
         }
         // These codes give one empty key slot rather than encoded keys.
         case 1091:
         case 1093:
            return new byte[1][];
      }

      // Every other code gives exactly one encoded key.
      byte[] bt=encodeValue(indexNO,ii,o,cmd,strFileName);
      return new byte[][] {bt};

   }

   protected ColumnValue buildFilter(int dbfIndex,ColumnDef tcm,Object value,
                               String ForeignDistinct,ConnectionInfo sp) throws
      SQLException {
      // Code 1036 with a number selects one record. For example, with a resolved limit of 10,
      // value 5 gives {5}, while 0 or 11 give an empty set.
      if(tcm.opCode==1036 && value instanceof Number) {
         int rowNO=( (Number)value).intValue();
         ColumnValue result;
         if(rowNO<1 || !isWithinLimit(rowNO,sp)) {
            result=KeyedArray.createEmpty(ForeignDistinct);
         }
         else {
            IntArrayList lv=new IntArrayList(1);
            lv.add(rowNO);
            result=new KeyedArray(ForeignDistinct,lv,tcm.resultType);
         }
         return result;
      }
      RangeList ba=null;
      if(value instanceof Number) {
         // Other codes with a single number are computed over records 1 up to the resolved index.
         ba=RowIdSet.calculateSingle(1,resolveIndex(false,sp.sizeConfigure),
                                            tcm.opCode,
                                            ( (Number)value).intValue());
      }
      else if(value instanceof Object[]) {
         Object[] os=(Object[])value;
         int si;
         IntArrayList lstRecordNO=new IntArrayList(os.length);
         // Elements that are not numbers are skipped. Under 1081 only numbers from 1 up to the
         // limit are kept, while 1078 keeps its numbers unchecked.
         for (int i=0; i<os.length; i++) {
            if(os[i] instanceof Number) {
               si=( (Number)os[i]).intValue();
               if(tcm.opCode==1081) {
                  if(si>0 && isWithinLimit(si,sp))
                     ;
                  else {
                     continue;
                  }
               }
               lstRecordNO.add(si);
            }
         }
         // 1081 needs at least one kept number. 1078 needs exactly two in rising order: {3,7}
         // gives a range, while {7,3} or three numbers give an empty result.
         if( (tcm.opCode==1081 && lstRecordNO.getSize()>0) ||
            (tcm.opCode==1078 && lstRecordNO.getSize()==2
            && lstRecordNO.get(0)<=lstRecordNO.get(1))
            ) {
            if(tcm.opCode==1081) {
               ba=RowIdSet.calculateScope(1,
                                                 resolveIndex(false,sp.sizeConfigure),
                                                 tcm.opCode,
                                                 lstRecordNO.toArray());
            }
            else {
               ba=RowIdSet.calculatePair(1,resolveIndex(false,sp.sizeConfigure),
                                                  tcm.opCode,
                                                  lstRecordNO.get(0),
                                                  lstRecordNO.get(1));
            }
         }
      }
      else if(tcm.opCode==1093 || tcm.opCode==1091) {
         // 1093 and 1091 with a value that is neither a number nor an array cover all records from
         // 1 to the limit.
         ba=new RangeList(5);
         ba.add(1,resolveIndex(false,sp.sizeConfigure));
      }

      ColumnValue result;
      // Any case that produced no range gives an empty KeyedArray under the caller's name.
      if(ba==null)
         result=KeyedArray.createEmpty(ForeignDistinct);
      else {
         result=RowIdSet.createRowSet(ForeignDistinct,ba);
      }

      return result;
   }

   protected int getRevision() {
      return revision;
   }
   protected void bumpRevision(TableBase tb) {
      // The table's revision goes up, and tb's version too when one is given.
      ++revision;
      if(tb!=null) {
         tb.bumpVersion();
      }
   }

   /** Whether the table's data is to be read again from its source (ExcelTable opens one with none pending). */
   protected transient boolean reloadPending;

   protected void refreshState(int mf) throws SQLException {
      if(reloadPending) {
      	 // The flag is cleared only for a StreamFile source; the base refresh runs in every case.
      	 if(getDataSource() instanceof StreamFile) {
      	    reloadPending=false;
      	 }
      }
      super.refreshState(mf);
   }

   /**
    * Change counter read by getRevision and raised by bumpRevision.
    */
   private int revision=0;

   private transient int entryCount=0; // puts since the last cache hit

   /**
    * Fixed byte cost added to each cached value's length in the cache estimate.
    */
   private static final int ENTRY_OVERHEAD=32;


   public static final int MAX_BYTES=2000000;


}
