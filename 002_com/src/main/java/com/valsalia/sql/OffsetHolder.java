/*
 * Operation that captures a statement's saved state as a long offset; it counts as ready while the
 * offset is 0, which reset restores.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;

import java.sql.SQLException;

class OffsetHolder extends Operation {
  long offset;

  OffsetHolder() {
  }

  protected boolean isReady() {
    return offset == 0;
  }

  protected void reset() {
    offset = 0;
  }

  protected void apply(SqlStatement sqlStatment) throws SQLException {
    byte[] state = sqlStatment.saveState();
    this.offset = ByteCodec.toLong(state, 0, state.length);
  }

}
