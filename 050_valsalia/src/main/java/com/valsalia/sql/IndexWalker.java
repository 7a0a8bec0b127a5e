package com.valsalia.sql;

import java.sql.SQLException;

abstract class IndexWalker extends ScrollableCursor{
  /**
   * Passes scrollable and maxRows unchanged to ScrollableCursor.
   */
  protected IndexWalker(boolean scrollable,int maxRows){
    super(scrollable,maxRows);
  }
  protected abstract void walkNode(StepHandler h);
  protected abstract void clearState();
  /** Puts the rows in order, as a merge searches them (ExpressionBinder2). */
  protected abstract void sort();
  protected abstract int seekKey(int leaf,ByteSource key0) throws SQLException;
}
