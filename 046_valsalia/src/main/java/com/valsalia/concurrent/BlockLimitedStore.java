package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A store over another store that reads and writes at most maxBlock bytes a call, so that no
 * single transfer of the store under it is larger.
 */
public class BlockLimitedStore extends StoreWrapper{
  private final int maxBlock;

  public BlockLimitedStore(AccessBase base, int maxBlock){
    super(base);
    this.maxBlock = maxBlock;
  }

  /** Reads up to len bytes, block by block, stopping at the end of the store. */
  public int read(byte[] b, int off, int len) throws SQLException{
    int done = 0;
    while(done < len){
      int n = base.read(b, off + done, Math.min(maxBlock, len - done));
      if(n <= 0){
        return done == 0 ? n : done;
      }
      done += n;
    }
    return done;
  }

  public void write(byte[] b, int off, int len) throws SQLException{
    for(int done = 0; done < len; ){
      int n = Math.min(maxBlock, len - done);
      base.write(b, off + done, n);
      done += n;
    }
  }
}
