/*
 * Presents the bytes of an AbstractStorage from offset up to offset+length as an InputStream, with
 * position counted from offset. Reads, skip and available all clamp to the remaining length, and
 * mark and reset move position within the range.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * AbstractStorage 背后的类, 将 offset, length 所包围的区域作为一个 Inputstream
 */
public class RangeInputStream extends InputStream {
   /** The data source */
   AbstractStorage source;
   /** dataSourcez 中偏移量 */
   long offset;
   /** 数据的总长度 */
   long length;
   /** 读的字节数 */
   long position;
   long markPosition;

   public RangeInputStream(AbstractStorage source, long offset, long length) {
      this.source = source;
      this.offset = offset;
      this.length = length;
      this.markPosition = 0;
      this.position = 0;
   }

   public int read() throws IOException {
      try {
         // At the end of the range, -1 is returned without touching source.
         if (position >= length) { return -1; }
         int rst = source.readByteAt(offset + position);
         if (rst >= 0) {
            position++;
         }
         return rst;
      } catch (SQLException e) {
         throw new IOException(e.getMessage());
      }
   }

   public int read(byte[] buf, int off, int len) throws IOException {
      // len is cut to what remains: with length 100 and position 90, a request for 32 reads at
      // most 10.
      if (len > length - position) {
         len = (int) (length - position);
      }
      try {
         int rst = source.readRangeAt(offset + position, buf, off, len);
         if (rst > 0) {
            position += rst;
         }
         return rst;
      } catch (SQLException e) {
         throw new IOException(e.getMessage());
      }
   }

   public long skip(long size) throws IOException {
      if (size > length - position) {
         size = (int) (length - position);
      }
      // A negative size is reported as 0 skipped and leaves position unchanged.
      if (size < 0) {
         size = 0;
      } else {
         position += size;
      }
      return size;
   }

   public int available() throws IOException {
      return (int) (length - position);
   }

   public void close() throws IOException {
      source = null;
   }

   public synchronized void mark(int readLimit) {
      // readLimit is ignored, so the mark holds for any distance. Before any mark, reset returns
      // to the start of the range.
      markPosition = position;
   }

   public synchronized void reset() throws IOException {
      position = markPosition;
   }

   public boolean markSupported() {
      return true;
   }
}
