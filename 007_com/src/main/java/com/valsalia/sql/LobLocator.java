/*
 * Tracks a LOB position in slot 1 of positions, which reads as 0 while the array is unset.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntObjectMap;

public class LobLocator {

  public transient int[] flags = new int[] { -1, 0 };

  public transient long[] positions;

  public transient IntObjectMap handle;

  public int getIndex() {
    // The position from slot 1, truncated to int.
    return this.positions == null ? 0 : (int) this.positions[1];
  }

  public long getPosition() {
    return this.positions == null ? 0 : this.positions[1];
  }

  public void setPosition(long pos) {
    // positions must already be allocated; it is not created here.
    this.positions[1] = pos;
  }
}
