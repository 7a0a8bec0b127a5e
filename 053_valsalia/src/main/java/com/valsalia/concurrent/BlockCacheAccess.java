/*
 * Puts a one-block read cache in front of another access and keeps its own position, which seekTo
 * only records. Reads are served from a block-aligned buffer that is refilled from the wrapped
 * access on a miss. Writes always go straight through and are also copied into the cached block
 * when they fit inside it.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class BlockCacheAccess extends FileAccessWrapper 
{
  private byte[] cacheBuffer = null;
  
  private int blockSize = 0;
  /**
   * Together with cacheLength, this marks the cached range [cacheStart, cacheStart + cacheLength);
   * a cacheLength of 0 means nothing is cached.
   */
  private long cacheStart = 0;
  private int cacheLength = 0;
  
  private long position = 0;
  
  public BlockCacheAccess(AbstractFileAccess p, int blockSize) throws SQLException
    { super(p); 
      this.blockSize = blockSize;
      cacheBuffer = new byte[blockSize];
    } 

  @Override
  public void seekTo(long offset) throws SQLException { position=offset; }
  @Override
  public int readBytes(byte[] b, int offset, int len) throws SQLException {
    int readlen = readCached(position, b, offset, len); 
    if(readlen > 0) position += readlen;
    return readlen; 
  }
  @Override
  public void writeBytes(byte[] b, int offset, int len) throws SQLException {
    writeCached(position, b, offset, len); 
    position += len; 
  }
  
  @Override
  protected void truncate(long len) throws SQLException { 
    // Keeps the cached range within the new length so later reads cannot return bytes that were
    // cut off.
    if(cacheStart >= len) {
      cacheStart=0;
      cacheLength = 0;
    } else if(cacheStart + cacheLength > len) {
      cacheLength = (int)(len - cacheStart);
    }
    super.truncate(len); 
  }

  private int readCached(long offset, byte[] b, int start, int len) throws SQLException 
  { int cacheOffset = (int)(offset - cacheStart);
    // Reads longer than one block, and reads at offset 0 while the cache starts after 0, bypass
    // the cache and go straight to the wrapped access.
    if((offset != 0 || cacheOffset >= 0) && len <= blockSize) 
    { boolean eof = false;
      if(cacheOffset < 0 || cacheOffset >= cacheLength) 
      { long cacheReadStart = blockSize * (offset/blockSize);
        wrapped.seekTo(cacheReadStart);
        cacheLength = wrapped.readBytes(cacheBuffer, 0, blockSize);
        cacheStart = cacheReadStart;
        cacheOffset = (int)(offset - cacheStart);
        if(cacheLength < 0 || cacheOffset >= cacheLength) return -1;
        if(cacheLength < blockSize) eof=true; 
      }
      int cacheReadLen = cacheLength-cacheOffset; 
      if(cacheReadLen >= len)
        cacheReadLen = len;
      System.arraycopy(cacheBuffer, cacheOffset, b, start, cacheReadLen);
      // A read that runs past the cached block continues by recursion into the next block, unless
      // this fill came back short, which marks end of data.
      if(cacheReadLen < len && !eof)
      { int moreread = readCached(cacheStart + cacheLength, b, start + cacheReadLen, len - cacheReadLen);
        if(moreread > 0) cacheReadLen += moreread;
      }
      return cacheReadLen; 
    } 
    else
    { wrapped.seekTo(offset);
      return wrapped.readBytes(b, start, len); 
    }
  }
  
  private void writeCached(long offset, byte[] b, int start, int len) throws SQLException
  { 
    wrapped.seekTo(offset);
    wrapped.writeBytes(b, start, len);
    int cacheOffset = (int)(offset - cacheStart);
    // The cache is dropped when the write starts before it, starts past its end, or would run past
    // blockSize; otherwise the bytes are patched in and the cached length may grow.
    if(cacheOffset < 0 || cacheOffset > cacheLength || blockSize < cacheOffset + len) { cacheStart=0; cacheLength = 0; return; }
    System.arraycopy(b, start, cacheBuffer, cacheOffset, len);
    if(cacheOffset + len > cacheLength) cacheLength = cacheOffset+len;
  }
}
