/*
 * Result set that lays a RowOverlay of changed and added rows over the table's data. With a
 * non-empty overlay, row counts come from the overlay, candidate row lists drop changed rows and
 * gain matching added rows, and row reads take a changed row's bytes before the base class runs.
 * With no overlay or an empty one, each override defers to the base class, and closing detaches
 * the overlay and notifies the table.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.IntList;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * 在底层数据之上叠加改动集（新增与修改的行）的结果集。
 */
public class OverlayResultSet extends BaseResultSet {

  /**
   * 叠加的改动集，为{@code null}时直接读取底层数据。
   */
  private RowOverlay overlay;

  /** 按参数列表定制。 */
  public OverlayResultSet(ConnectionBase connection, String catalogName, TableName sql, 
      int autoCommit, ExecutionContext context)
  {
    super(connection, catalogName, sql, autoCommit, context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void registerWith(BaseTable table) {
    // The cast needs the table to be a LockingTable; any other table throws ClassCastException
    // here.
    super.registerWith(table);

    ((LockingTable) table).addListener(this);
  }

  /**
   * 设置改动集。
   * @param overlay 改动集
   */
  protected void setOverlay(RowOverlay overlay) {
    this.overlay = overlay;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int countRows(boolean implicit) throws SQLException {

    if(overlay == null) {
      return super.countRows(implicit);
    }
    // 有改动集时以改动集的行数为准
    return overlay.getRowCount();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isOverlayClean() {
    return super.isOverlayClean() && (overlay == null || overlay.isEmpty());
  }

  /**
   * 按改动集过滤候选行。
   * <p>
   * 先剔除超出行数或已被改动的行，再加入未被删除且满足条件的改动行，
   * 最后交给父类处理。
   */
  @Override
  protected ColumnVector readOverlayRows(ColumnVector results, IntArrayBuffer sharedBuffer, 
      Condition where, int type, String sql) throws SQLException
  {
    if(overlay == null || overlay.isEmpty()) {
      return super.readOverlayRows(results, sharedBuffer, where, type, sql);
    }

    boolean allSatisfied = true;
    IntList boundary = new IntList(results.getSize());

    results.reset();
    while(results.hasNext()) {
      int rowId = results.getCurrentLength();

      // 超出改动集行数的行
      if(rowId > overlay.getRowCount()) {
        allSatisfied = false;
        continue;
      }

      // 已被改动的行
      KeyEntry entry = (KeyEntry) overlay.changedRows.get(rowId);
      if(entry != null) {
        allSatisfied = false;
        continue;
      }

      boundary.add(rowId);
    }

    // 改动行：未删除且符合条件的才记录
    for(int i = 0; i < overlay.addedRows.size(); ++i) {
      KeyEntry entry = (KeyEntry) overlay.addedRows.get(i);
      if(!getTable().isDeleted(entry.bytes, 0, entry.bytes.length)) {
        // The entry's bytes go into the shared buffer first, so the where condition is evaluated
        // against that added row.
        loadEntry(sharedBuffer, entry);
        if(ExpressionUtil.evaluateBoolean(where, 32, sql)) {
          allSatisfied = false;
          boundary.add(entry.rowId);
        }
      }
    }

    // With nothing dropped or added, the original vector reaches the base class unchanged.
    // Example: results 1, 2, 5 with overlay row count 4 drop 5, so a new vector of 1, 2 plus any
    // matching added rows is used.
    if(!allSatisfied) {
      results = new DerivedColumnVector(results.name, boundary, results.kind);
    }

    return super.readOverlayRows(results, sharedBuffer, where, type, sql);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void fillOverlayBuffer(int off, IntArrayBuffer buffer) throws SQLException {

    if(overlay != null && !overlay.isEmpty()) {
      // 用改动集值覆于结果字段值。
      for(int i = 0; i < buffer.rowCount; ++i) {
        KeyEntry entry = (KeyEntry) overlay.changedRows.get(off + i);
        if(entry != null) {
          // Row i of the buffer starts at i * rowSize, so the changed bytes replace that slot and
          // its length is set to match.
          System.arraycopy(entry.bytes, 0, 
              buffer.data, i * buffer.rowSize, entry.bytes.length);
          buffer.lengths[i] = entry.bytes.length;
        }
      }
    }

    super.fillOverlayBuffer(off, buffer);
  }

  /**
   * {@inheritDoc}
   *
   * @param rowId 行标识位
   * @param buffer 字节缓冲
   * @param value 值长度
   */
  @Override
  public int readOverlayBytes(int rowId, byte[] buffer, int value) throws SQLException {

    if(overlay != null && !overlay.isEmpty()) {
      KeyEntry entry = (KeyEntry) overlay.changedRows.get(rowId);

      // 命中改动集时使用改动后的值
      if(entry != null) {
        value = entry.bytes.length;
        System.arraycopy(entry.bytes, 0, buffer, 0, value);
      }
    }

    // When the row was changed, value now holds its new length, and that is what the base class
    // receives.
    return super.readOverlayBytes(rowId, buffer, value);
  }

  /**
   * 结束时解除与改动集及表的关联。
   */
  @Override
  public void beforeClose() {
    super.beforeClose();

    // beforeClose and afterClose run the same detach; clearing overlay makes whichever runs second
    // skip it, and a failing table event is ignored so closing continues.
    if(overlay != null) {
      overlay.unregister(this);
      overlay = null;
      try {
        getTable().onEvent(this);
      } catch(SQLException shouldKeepPWhenTheException) {}// 忽略解除时的异常
    }
  }

  /**
   *  {@inheritDoc}
   */
  @Override
  public void afterClose() {
    super.afterClose();

    if(overlay != null) {
      overlay.unregister(this);
      overlay = null;
      try {
        getTable().onEvent(this);
      } catch(SQLException shouldKeepPWhenTheException) {}// 忽略解除时的异常
    }
  }
}
