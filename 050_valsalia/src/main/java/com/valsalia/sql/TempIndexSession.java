/*
 * Builds a temporary index for a table and serves key lookups, scans and key changes from it. The
 * constructor fills a TempIndexInfo, builds the index into a new temp file, creates an IndexFile
 * over that file, then calls initialize to read its header, set key fields and create its cursor.
 * Key changes do nothing once active is false, and release closes the file's first block only
 * while active is true.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.WriteContext;
import com.valsalia.expr.Expression;
import com.valsalia.global.Callback;
import com.valsalia.global.Defaults;

import java.sql.SQLException;

/**
 * 临时索引会话。
 *
 */
class TempIndexSession extends IndexAccessor {

  /**
   * 索引信息
   */
  private TempIndexInfo tempIndexInfo = new TempIndexInfo();

  /**
   * 索引文件
   */
  protected IndexFile tempIndex;

  /**
   * 索引键字段
   */
  @Override
  protected Object getExpression() {
    return tempIndex.keyFields;
  }

  /**
   * 按索引文件计算键的字节形式
   */
  @Override
  public byte[][] keyRange(Object parsed, String viewName) throws SQLException {
    return tempIndex.computeIndexKey(parsed, viewName);
  }

  /** 创建临时索引。 */
  protected TempIndexSession(String tableName, Object fields, int colId, int dataType, 
      ExecutionContext context, String sql) throws SQLException 
  {
    tempIndexInfo.setValue((Object) "TEMP_INDEX");
    tempIndexInfo.dataType = dataType;
    tempIndexInfo.kind = 1;
    tempIndexInfo.tableName = tableName;
    tempIndexInfo.keyFields = fields;
    tempIndexInfo.flags = new boolean[] { false };
    
    WriteContext[] contexts = new WriteContext[]
      {FileFactory.createTempFile("TIDX", context)};
    // Building happens before the IndexFile is created over the same context, and initialize reads
    // the header only after that.
    IndexBuilder.build(0, contexts[0], false, tempIndexInfo, false, 
        1024, sql);
    
    tempIndex = new IndexFile(contexts, 
        0, 0, null, Defaults.OPTIONS, 1024, sql);
    tempIndex.setTypeCode(colId);

    initialize(sql);
  }

  /**
   * 关闭索引文件。
   */
  @Override
  protected synchronized void release() {
    if(active) {
      active = false;
      // active is cleared first so a repeated release does nothing; a close error is ignored and
      // the block is set to null either way.
      if(tempIndex.blocks[0] != null) {
        try {
          tempIndex.blocks[0].close();
        } catch(SQLException shouldNotBoughtToAttention) {}
        tempIndex.blocks[0] = null;
      }
    }
  }

  /** 打开临时索引 */
  protected void initialize(String sql) throws SQLException {
    tempIndex.readHeader(sql);

    // Key fields are assigned from tempIndexInfo after readHeader, and the cursor is created last,
    // once the header and null fill are in place.
    tempIndex.keyFields = tempIndexInfo.keyFields;
    tempIndex.initNullFill();

    tempIndex.cursor = new IndexCursor(tempIndex);
  }

  /**
   * 增加条目。
   */
  @Override
  protected synchronized void addKey(Object obj, int recno, 
      String viewName) throws SQLException 
  {
    if(active) {
      tempIndex.lookupKey(obj, recno, viewName);
    }
  }

  /**
   * 更新条目。
   */
  @Override
  protected synchronized void removeKey(Object obj, int recno, 
      String viewName) throws SQLException 
  {
    if(active) {
      tempIndex.containsKey(obj, recno, viewName);
    }
  }

  /**
   * 按条件扫描并回调。
   */
  @Override
  protected synchronized void search(Callback callback, 
      Expression conditions, Object[] bytes, int max) throws SQLException 
  {
    tempIndex.getCurrentCursor().scan(callback, conditions, (byte[][]) bytes);
  }

  /**
   * 查找键值。
   * @param parsed 值
   * @param viewName 视图别名
   */
  @Override
  protected int findRecord(Object parsed, String viewName) throws SQLException {
    // The parsed value becomes key bytes the same way keyRange computes them, then the current
    // cursor looks those bytes up.
    return tempIndex.getCurrentCursor().putKeyFind(
        tempIndex.computeIndexKey(parsed, viewName));
  }
}
