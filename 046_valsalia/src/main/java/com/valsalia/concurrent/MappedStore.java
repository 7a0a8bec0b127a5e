package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;

/**
 * The store StoreFactory opens on a file when the 0x1000 open flag asks for it: open read-only
 * (modes above 3), it reads the file's bytes from a memory map of the file; open for writing, or
 * past the first 2 GB, it reads and writes as the file store does. A write, truncation or mode
 * change drops the map, and the next read maps the file again.
 */
public class MappedStore extends FileStore implements DirectStore{
  private final File file;
  private MappedByteBuffer map;
  private long position;

  public MappedStore(File f, int mode, int timeout) throws SQLException{
    super(f, mode, timeout);
    this.file = f;
  }

  private MappedByteBuffer map() throws SQLException{
    if(map == null){
      try(FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)){
        map = channel.map(FileChannel.MapMode.READ_ONLY, 0,
                          Math.min(channel.size(), Integer.MAX_VALUE));
      }
      catch(IOException ex){
        throw closeWithIOException(ex);
      }
    }
    return map;
  }

  public void seek(long pos) throws SQLException{
    super.seek(pos);
    position = pos;
  }

  public int read(byte[] b, int off, int len) throws SQLException{
    if(accessMode > 3){
      MappedByteBuffer m = map();
      if(position >= m.limit()){
        // the file may have grown since it was mapped
        map = null;
        m = map();
      }
      if(position < m.limit()){
        int n = (int)Math.min(len, m.limit() - position);
        m.get((int)position, b, off, n);
        position += n;
        return n;
      }
      super.seek(position);
    }
    int n = super.read(b, off, len);
    if(n > 0){
      position += n;
    }
    return n;
  }

  public void write(byte[] b, int off, int len) throws SQLException{
    map = null;
    super.write(b, off, len);
    position += len;
  }

  public void setMode(int mode) throws SQLException{
    map = null;
    super.setMode(mode);
  }

  protected void truncate(long newSize) throws SQLException{
    map = null;
    super.truncate(newSize);
  }

  protected void close() throws SQLException{
    map = null;
    super.close();
  }
}
