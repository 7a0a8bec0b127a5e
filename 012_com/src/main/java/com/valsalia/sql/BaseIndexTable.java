/*
 * Base class for tables whose keys are long row positions. The overridden entry points convert
 * each Object key with ValueConverter.toLong and pass it to abstract hooks such as scanByRow,
 * collectRow, locateRowId and findIndexEntry, which subclasses implement. filterRecords and
 * collectRowIds walk a cursor, load each row into a RowBuffer through scanRecords, and keep the
 * ids whose row passes an expression. A RowRefCache is shared by getSyncLock, putRowRef and
 * fetchRows. It is created only in fetchRows, so getSyncLock returns null and putRowRef has no
 * cache until fetchRows has run once.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.valsalia.aggregate.ExpressionHelper;
import com.valsalia.aggregate.SqlExpression;

import java.sql.SQLException;

public abstract class BaseIndexTable extends AbstractTable{
  /**
   * Batch size computed by nextId; 0 means it has not been computed yet, so the first call fills
   * it in.
   */
  protected int cacheSize=0;
  /**
   * Created lazily on the first fetchRows call and null until then.
   */
  private RowRefCache helper=null;

  @Override
  protected final com.valsalia.engine.LockResult lockRow(Object key,Object forwardPosition,boolean forward,int lockType) throws SQLException{
    // Only the forward position is converted to a long; the key and the flags pass through
    // unchanged.
    return scanByRow(key,ValueConverter.toLong(forwardPosition),
                           forward,lockType);
  }

  protected BaseIndexTable(String name,String description, int capacity,int length, int type,int flag)
      throws SQLException {
    super(name, description, capacity,length,type,flag);
   }
  protected abstract com.valsalia.engine.LockResult scanByRow(Object key, long offset, boolean forward,int lockType)throws SQLException;
  @Override
  protected final boolean scanRecords(Connection c, Object key, RowBuffer br, int lockType, com.valsalia.engine.ExecContext ctx)
      throws SQLException {
    try {
     // The buffer's cursor, its state and its held rows are reset before each read, so one
     // RowBuffer can be reused across calls; collectRow raises state above 0 when it finds the
     // row.
     br.currentRow = 0;
     br.state = 0;
     br.clearRows(0,lockType);

     collectRow(c, ValueConverter.toLong(key), ((RowBuffer) br), lockType, ctx);
     // When no row was found, the first position slot is set to one past the last position for
     // this mode, as given by lookupNext.
     if (br.state == 0) {
       ((RowBuffer) br).positions[0] = lookupNext(ctx.mode);
     }
      return br.state > 0;
    }catch(NullPointerException ex) {
      throw com.dorlafen.global.SqlExceptions.create (
"Maybe you are trying to access a closed table " + getTableName(), 393216);
    }
  }
  protected abstract void collectRow(Connection c, long position, RowBuffer br, int lockType, com.valsalia.engine.ExecContext ctx) throws
      SQLException;
  protected abstract long insertKey(TreeBlock block, long position, Object value, Object[] primary, Object[] row,int[] duplicated,boolean forward, com.valsalia.engine.ExecContext ctx, String key)throws SQLException;
  /** 删除节点
   * @param block TreeBlock
   * @param position long
   * @param forward boolean
   * @param ctx ExecContext
   * @param key String
   * @throws SQLException
   * @return boolean
   */
  protected abstract boolean removeKey(TreeBlock block, long position,boolean forward, com.valsalia.engine.ExecContext ctx, String key)throws SQLException;
  /** 扫描并返回所在的记录号
   * @param key 键值
   * @return long 索引或记录号
   * @throws SQLException
   */
  @Override
  protected final long getRecordIdOf(Object key) throws SQLException {
    // Only the key conversion happens here; the lookup itself is done by locateRowId.
    return locateRowId(ValueConverter.toLong(key));
  }
  protected abstract long locateRowId(long key)throws SQLException;
  @Override
  protected long fetchRecord(RowBuffer buf) throws SQLException {
    // Reads a long key from the buffer and resolves it with the same locateRowId hook that
    // getRecordIdOf uses.
    return locateRowId(buf.getLong());
  }
  /** 查询时过滤记录
   * @param rows Cursor
   * @param allFields String
   * @param buf RowBuffer
   * @param fieldInfo FieldInfo
   * @param fieldCount int
   * @param ctx ExecContext
   * @param rpn String
   * @throws SQLException
   * @return Cursor 过滤后的记录
   */
  @Override
  protected Cursor filterRecords(Cursor rows,String allFields, RowBuffer buf, FieldInfo fieldInfo, int fieldCount, com.valsalia.engine.ExecContext ctx,
      String rpn) throws SQLException{
    final LongList matched = new LongList(1000);
    rows.reset();
    RowBuffer row = (RowBuffer) buf;
    while(rows.hasNext()){
      // Each row is read with lock type 1 and no connection. A row is kept only when scanRecords
      // found it, isRecordNull is false for it, and the rpn expression matches over fieldInfo.
      if(scanRecords(null, rows.currentValue(), row,1, ctx) && !isRecordNull(row) && ExpressionHelper.matches(fieldInfo, fieldCount, rpn)) {
        matched.add(rows.nextValue());
      }
    }
    // The result cursor keeps the input cursor's type code.
    return new ResultCursor(allFields, matched,rows.typeCode);
  }
  /** 在Cursor上应用表达式过滤记录
   * @param buf RowBuffer
   * @param parent Cursor
   * @param expression SqlExpression
   * @param fieldCount int
   * @param ctx ExecContext
   * @param fxRpn String
   * @throws SQLException
   * @return Object 匹配的记录号列表
   */
  @Override
  public Object collectRowIds(RowBuffer buf, Cursor parent,
                                      SqlExpression expression, int fieldCount,
                                      com.valsalia.engine.ExecContext ctx, String fxRpn) throws
      SQLException {
    RowBuffer row = (RowBuffer) buf;
    final LongList matched = new LongList(200);
    parent.reset();
    while(parent.hasNext()){
      // Unlike filterRecords, there is no isRecordNull check here: a found row counts as soon as
      // the expression matches.
      if(scanRecords(null,parent.currentValue(), row,1, ctx) &&
          ExpressionHelper.matches(expression
                                       , fieldCount, fxRpn))
        matched.add(parent.nextValue());
    }
    // Returned as the bare LongList, typed as Object.
    return matched;
  }

  /**
   * 向一个树节点添加项
   *
   * @param bt TreeBlock
   * @param index long
   * @param primary KeyEntry[]
   * @param subordinates Object[]
   * @param position EntryPosition
   * @param ctx ExecContext
   * @param rpn String
   * @throws SQLException
   * @return long
   */
  protected abstract long insertEntries(TreeBlock bt, long index, KeyEntry[] primary, Object[] subordinates, EntryPosition position, com.valsalia.engine.ExecContext ctx, String rpn) throws SQLException;
  /**
   * 有监听器时发出行变更事件
   */
  protected final void logChange(long l, Object p) {
    // The event object is built only when someone is listening.
    if (hasListeners()) {
      fireEvent(new RowMapping(l,p,null));
    }
  }

  @Override
  protected final RowSource getSyncLock() {
    return helper;
  }
  @Override
  protected final void putRowRef(long position,Object value){
    // Depends on the cache that fetchRows creates.
    helper.put(position,value);
  }
  @Override
  protected void fetchRows(FetchContext fc,com.valsalia.engine.RecordPool recordPool,FetchPolicy policy,int rowBits) throws SQLException{
    if(helper==null)helper=new RowRefCache(this);
    // Passes the pool's string form along with the policy's start and limit.
    RowFetcher.fetch(helper,this,recordPool.toString(),fc,policy,policy.getStart(),policy.getLimit());
  }
  protected long getRowOffset(){return 0;}
  /**
   * Position 0 stands for the null key.
   */
  protected boolean isNullKey(long key){return key==0;}
  @Override
  protected int nextId() throws SQLException{
    // Double-checked initialisation: the outer test skips the lock once the size is known, and the
    // inner test keeps a second thread from recomputing it.
    if(cacheSize==0) {
    	synchronized(this){
    if(cacheSize==0){
      // A negative key length gives a fixed size of 30.
      if(getKeyLength()<0)cacheSize=30;
      else {
        // Example with key length 20: the first loop grows 8 to 25, since 25*20=500 is below 512
        // but 26*20=520 is not. The second loop then stops at once, because 500 mod 512 is not
        // below 384. With key length 100, the first loop leaves 8 (9*100 > 512) and the second
        // adds one, since 800 mod 512 = 288 < 384 while 900 mod 512 = 388.
        cacheSize=8;
        while ( (cacheSize+1)*(getKeyLength()) < 512)cacheSize++;
        while (getKeyLength() % 512>8 && (cacheSize*(getKeyLength())%512<384) && cacheSize<50) cacheSize++;
      }
    }
    	}
    }
    return cacheSize;
  }
  @Override
  protected Cursor queryIndexed(Connection c, FieldInfo b, Object o, String allFields,com.valsalia.engine.ExecContext ctx) throws SQLException{
    Cursor cursor=super.queryIndexed(c, b, o, allFields,ctx);
    // An empty cursor is returned exactly as the superclass gave it.
    if(cursor.size()>0){
      LongList fixedKeys=new LongList(cursor.size());
      cursor.reset();
      while(cursor.hasNext()){
        // Each record id is mapped to its index entry through findIndexEntry, using getRowOffset,
        // which is 0 unless a subclass overrides it.
        fixedKeys.add(findIndexEntry(c,getRowOffset(),cursor.nextValue()));
      }
      cursor=new ResultCursor(allFields, fixedKeys, b.typeCode);
    }
    return cursor;
  }
  protected abstract long findIndexEntry(Connection c,long tableRowId,long recordId)throws SQLException;
  protected long lookupNext(int mode) throws SQLException {
    // The next free position is one past the last one; a last position of 41 gives 42.
    return lastPosition(false, mode) + 1L;
  }
}
