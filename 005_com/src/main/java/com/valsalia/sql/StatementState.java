/*
 * Tracks the execution state of a statement over a row buffer. It links the plan's result key and
 * flag table with per-index Aggregate slots taken from the parent row state's indexer.
 * clearReferences lets the superclass clear its fields first, then drops these links, the column
 * values and the block grid.
 */
package com.valsalia.sql;

import com.valsalia.value.Aggregate;

class StatementState extends RowBuffer {
  protected int rowCount;

  protected int[][] indexes = (int [][]) null;
  protected ConstraintState cursor = null;
  protected transient Aggregate[] rows;

  protected AbstractRowCursor[][] blocks = (AbstractRowCursor[][])
      null;

  protected StatementState(StatementPlan ss, RowState p,
                         Object[] row, int rowId, int row2Id) {
    super(p, row, rowId, row2Id);

    rowCount = 0;

    // 状态集初始化
    if(p.indexer!=null){
      // The array is sized to the indexer's length, handed to the indexer through setElements, and
      // each entry is then reset before use.
      rows = new Aggregate[p.indexer.length()];
      p.indexer.setElements(rows);
      for(int i=0;i<rows.length;i++){
        rows[i].reset();
      }
    }

    // The cursor and the flag table are shared with the plan, not copied.
    cursor = ss.resultKey;

    // 状态集指向
    indexes = ss.flags;
  }

  protected void clearReferences() {
    super.clearReferences();
    //遍历记集
    indexes = (int[][]) null;

    rows = null;
    cursor = null;

    columnValues = null;

    if (blocks != null) {
      // Each inner row of blocks is emptied before the row itself and the outer array are dropped.
      for (int j, i = 0; i < blocks.length; i++) {
        if (blocks[i] != null) {
          for (j = 0; j < blocks[i].length; j++) {
            if (blocks[i][j] != null) {
              blocks[i][j] = null;
            }

          }
          blocks[i] = null;
        }
      }
      blocks = (AbstractRowCursor[][]) null;
    }
  }
}
