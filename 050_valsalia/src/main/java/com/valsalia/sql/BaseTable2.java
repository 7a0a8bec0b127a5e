/*
 * An open table that shares one underlying BaseTable handle among its users through an open count.
 * incrementOpenCount raises the count, and closeHandle lowers it. The handle is detached and
 * released only when the count drops to zero or below. forceClose zeroes the count first, so the
 * next close always proceeds. The query, cursor, update and column methods all reach the handle
 * through getHandle, which throws once the handle is cleared; several of them also pass this
 * table's access context and location. getTempIndex lazily builds a cache of temporary indexes,
 * looked up both by key definition and by that definition's SQL text.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.OpenTable;
import com.valsalia.sql.common.ConnectionCore;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
     * 打开的表。
     * 子类通过实现抽象方法 initStatement() writeValue() readValue() 支持具体的表格式。
     */
    public abstract class BaseTable2 extends TableName
    implements OpenTable{

  /**
   * Shared by all instances; it serializes nextId so that concurrent constructors draw distinct
   * successive values from the seed.
   */
  private static final transient Object lock=new Object();
  /**
   * The starting seed comes from the clock and is masked to a non-negative int, so ids do not
   * start from the same value each time.
   */
  private static transient int idSeed=(int)com.valsalia.global.Clock.now()&0x7fffffff;


  /**
   * Assigned once in the constructor from nextId.
   */
  private int id;
  protected ExecutionContext connectionParams;
  protected String location=null;
  protected ConnectionBase tableRef;
  protected int mode;
  /**
   * Null means the table is closed; handleLock guards it together with openCount.
   */
  private BaseTable handle;
  private Object handleLock=new Object();
  /**
   * Number of outstanding opens. Example: two opens give 2; the first close leaves 1 and returns;
   * the second reaches 0 and releases the handle.
   */
  private int openCount=0;


  /**
   * The seed wraps to 0 before incrementing at Integer.MAX_VALUE, so returned ids stay in
   * 1..Integer.MAX_VALUE and never turn negative; a seed at MAX_VALUE yields 1.
   */
  private static int nextId(){
    synchronized(lock){
      if(idSeed==Integer.MAX_VALUE) idSeed=0;
      return ++idSeed;
    }
  }
  @Override
  public int getId(){
    return this.id;
  }

  @Override
  public ConnectionCore getLayout(){
    // Null when there is no table reference, as after finalize.
    return tableRef==null ? null : tableRef.layout;
  }
  @Override
  public ExecutionContext getStructure(){
    return tableRef==null ? null : tableRef.layout.getContext();
  }

  /**
   *  忽略打开计数，直接关闭底层的表。
   */
  @Override
  public void forceClose() throws SQLException{
    // With the count zeroed, closeHandle's decrement lands at -1, which fails the >0 test, so the
    // handle is released however many opens were outstanding.
    synchronized(handleLock){
      openCount=0;
    }
    closeHandle(-1);
  }

  @Override
  public boolean isClosed(){
          // Also reports closed when a handle is still attached but the handle itself says it is
          // closed.
          synchronized(handleLock){
            return handle==null||handle.isClosed();
          }
  }
  @Override
  public String getState(){
      // A null handle surfaces as a NullPointerException and is reported as CLOSED.
      try{
          return handle.getState();
      }catch(NullPointerException e){
          return "CLOSED";
      }
  }
 /**
  *  以 previous 的名称信息创建新实例
  */
  protected BaseTable2(ConnectionBase tableRef, String name, TableName previous, int m,ExecutionContext ac1){
    super(name);
    // Each instance gets a fresh id, even when it reopens the same table as previous.
    this.id=nextId();
    // Only the qualifying names (schema, catalog prefix, catalog) are copied from previous; the
    // table name comes from the name argument.
    setSchemaName(previous.getQualifier());
    setCatalogPrefix(previous.getCatalogPrefix());
    setCatalogName(previous.getCatalogName());

    this.mode=m;
    this.connectionParams=ac1;
    // location starts as the context's location and can be replaced through setLocation;
    // openCursor, executeQuery and getField pass this field, not the context's, to the handle.
    this.location=ac1.location;
    this.tableRef=tableRef;
  }

    /**
     * 设置当前表的链接字符串
     *
     * @param location 双方约定的任意字符串，如当前表的数据文件。
     */
    public void setLocation(String location) {
        this.location=location;
    }

    /**
     * 返回当前表的链接字符串
     *
     * @return 双方约定的任意字符串，如当前表的数据文件。
     */
    public String getLocation() {
        return this.location;
    }


    public ConnectionBase getTableRef(){
        return this.tableRef;
    }

    /**
     * Returns the BaseTable implementation behind this table.
     * Throws if the table has been closed.
     */
    public BaseTable getHandle() throws SQLException{
      // Once closeHandle has cleared the handle, every forwarding method below fails here with an
      // SQLException instead of a NullPointerException.
      synchronized(handleLock){
        if(handle!=null) return handle;
      }
      throw SQLState.SQLException("Failed to access table "+getTableName()+" for it has been closed.",393216);
    }
    public void setHandle(BaseTable handle){
      synchronized(handleLock){
        this.handle=handle;
      }
    }
    /**
     * Two tables are equal if they map to the same table implementation.
     */
    @Override
    public boolean equals(Object obj){
        // Two instances whose handles are both null compare equal. The Object[] form is
        // {TableName, DatabaseFile}, and the names are compared case-insensitively.
        if(obj instanceof BaseTable2)
            return handle==((BaseTable2)obj).handle;
        else if(obj instanceof Object[]){
            Object[] bvs=(Object[])obj;
            if(handle!=null&&bvs.length==2
                    &&bvs[0] instanceof TableName&&bvs[1] instanceof DatabaseFile){
                try{
                    // A NullPointerException from a missing table name or lock manager yields
                    // false rather than propagating.
                    return getTableName().equalsIgnoreCase(((TableName)bvs[0]).getTableName())
                           &&handle.getLockManager().equals(bvs[1]);
                }catch(NullPointerException npe){
                    return false;
                }
            }else
                return false;
        }else
            return false;
    }
    protected int executeUpdate(int type, String expression, Object[] binaryValue) throws SQLException{
      return getHandle().resolveColumnSlot(type,expression,binaryValue);
    }
    protected ColumnVector openCursor(BufferKey index, Condition func, int fx, boolean openPrevious) throws SQLException{
        // Passes this table's access context and current location along with the cursor request.
        return getHandle().openQuery(index,func,fx,connectionParams,location,openPrevious);
    }
    protected ScrollableCursor executeQuery(BufferKey index,Object[] values,int[] columnIndexes,int fx) throws SQLException{
        return getHandle().openIndexCursor(index,values,columnIndexes,fx,connectionParams,location);
    }

    public int fetchBlock(boolean backward) throws SQLException{
      // The context's timeout bounds the row-count call on the handle.
      return getHandle().getRowCount(backward,connectionParams.timeout);
    }
    /** A table's rows are read where they stand, so a result over it sees others' changes. */
    protected int getResultSetType(){
        return java.sql.ResultSet.TYPE_SCROLL_SENSITIVE;
    }
    /** Updatable when the table was opened in a writable access mode. */
    protected int getConcurrency(){
        return com.valsalia.concurrent.AccessPolicy.isWritable(mode) ? java.sql.ResultSet.CONCUR_UPDATABLE : java.sql.ResultSet.CONCUR_READ_ONLY;
    }
    protected int getUpdateCount() throws SQLException{
        return getHandle().getUpdateCount();
    }
    protected int getOpenCount(){
        synchronized(handleLock){
          return this.openCount;
        }
    }
    protected void incrementOpenCount(){
        synchronized(handleLock){
          // Held under handleLock so an increment cannot interleave with closeHandle's decrement
          // and test.
          this.openCount++;
        }
    }

    protected void releaseValue(Object v){
        synchronized(handleLock){
          // Does nothing once the table is closed.
          if(handle!=null) handle.releaseValue(v);
        }
    }
    @Override
    protected void finalize() throws SQLException{
        // Releases the handle regardless of the open count before dropping tableRef, because
        // closeHandle still needs tableRef to run transaction 301.
        forceClose();
        this.tableRef=null;

    }

    /** 打开计数减一，降到 0 时关闭底层的表 */
    protected void closeHandle(int autoType) throws SQLException{
      BaseTable handle0=null;
      synchronized(this.handleLock){
         // Decrement and test happen together under the lock, so only one of several concurrent
         // closers sees the count reach zero and takes the handle.
         this.openCount--;
         if(openCount>0) return;
         if(handle==null) return;

         handle0=handle;
         // Clearing the field before leaving the lock makes later getHandle calls fail and makes a
         // second close return early; the event and release calls then run outside the lock.
         handle=null;
      }
      try{
         // The table is detached before it is closed, it is closed even if the detach throws,
         // and transaction 301 runs even if close throws.
         try{
            handle0.onEvent(this);
         }finally{
            handle0.releaseAccess(this.mode, autoType);
         }
      }finally{
           // Skipped when the table has no reference, since the transaction is run through the
           // reference's layout.
           if(tableRef!=null)
                tableRef.layout.doTransaction(301,this);
      }
    }
    protected void updateStatus(int status) throws SQLException{
        getHandle().setStatus(status);
    }

    /**
     * 子类可覆盖的扩展点，默认不做任何事。
     */
    public void beforeClose(){}

    /**
     * 子类可覆盖的扩展点，默认不做任何事。
     */
    public void afterClose(){}


    /**
     * Returns the index of the named column in the given result set.
     */
    protected int indexOfField(AbstractResultSet j, String field) throws SQLException{
      return getHandle().lookupColumnIndex(j,field);
    }


    /**
     * Returns the ColumnDescriptor of the given column.
     */
    protected ColumnDescriptor getField(AbstractResultSet j, int columnIndex) throws SQLException{
      return getHandle().openResultSet(j,columnIndex,location);
    }

    /** 用于建立临时索引的游标 **/
    protected IndexedCursor indexCache;
    /** 由键定义或其 SQL 文本到临时索引的映射 **/
    protected IndexResolver tempIndexMap;

  protected abstract void initStatement(BufferKey index);


    protected abstract boolean writeValue(Object handle,
                                          byte[] buffer) throws SQLException;

    protected abstract boolean readValue(Object handle,
                                         byte[] buffer) throws SQLException;

    /**
     * Returns the default batch size of this table. The default
     * implementation returns 2000.
     */
    protected int getDefaultBatchSize(){
        return 2000;
    }

  /**
   * The SQL text of the key serves as a second cache key: the expression text, followed by " AND "
   * and the filter text when present. Two different KeyEncoder objects that describe the same
   * expression therefore share one index.
   */
  public synchronized IndexAccessor getTempIndex(KeyEncoder keyDef) throws SQLException{
    // Lazy setup and the lookups below are done under this object's lock.
    synchronized(this){
      // The cursor and the map are built on the first request and reused after that.
      if(indexCache==null){
        indexCache=new IndexedCursor(this,0);
        tempIndexMap=new IndexResolver();
      }
    }
    //先按键定义查找，再按其 SQL 文本查找
    IndexAccessor tempIdx=(IndexAccessor)tempIndexMap.get(keyDef);
    if(tempIdx==null){
      StringBuffer s=new StringBuffer();
      ExpressionUtil.appendSql(s,keyDef.expression);
      if(keyDef.filterExpression!=null){
        s.append(" AND ");
        ExpressionUtil.appendSql(s,keyDef.filterExpression);
      }
      String key=s.toString();
      tempIdx=(IndexAccessor)tempIndexMap.get(key);
      if(tempIdx!=null){
        // Found by text only, so the index is also registered under this keyDef; the next lookup
        // then hits on the first get.
        tempIndexMap.put(keyDef,tempIdx);
      }else{
        String name=ExpressionUtil.toDisplayString(keyDef.expression);
        Object condition=SelectParser.parseColumn(1,name,connectionParams.flags,connectionParams.location);

        Object context=null;
        // Without a filter, a UniqueIndex over the parsed expression is used. With a filter, a
        // TempIndexSession also carries the key's type code, key length and the parsed filter.
        if(keyDef.filterExpression==null){
          tempIdx=new UniqueIndex(condition);
        }else{
          TempIndexSession ti=new TempIndexSession(name,condition,com.valsalia.sql.common.TypeUtil.typeCode(keyDef.expression),
                                IndexedCursor.computeKeyLength(keyDef.expression,connectionParams.flags),
                                connectionParams,connectionParams.location
                                );
          ti.tempIndex.expressionText2=ExpressionUtil.toDisplayString(keyDef.filterExpression);
          ti.tempIndex.filterExpression=SelectParser.parseColumn(1,ti.tempIndex.expressionText2,
                 connectionParams.flags,connectionParams.location
                 );
          tempIdx=ti;
        }
        // The new index is bound and added to indexCache.handlers before it is cached under both
        // keys; context is passed as null.
        ExpressionBinder2.bindDefaultValues(indexCache.handler,
           this,"temporary index",indexCache,tempIdx,tempIdx.getExpression(),context
        );
        indexCache.handlers.add(tempIdx);
        tempIndexMap.put(keyDef,tempIdx);
        tempIndexMap.put(key,tempIdx);
      }
    }
    return tempIdx;
  }
  protected void onIndexCreated(IndexAccessor ta) throws SQLException{

  }

}
