/*
 * Caches one window of a RandomAccessFile in a byte array and serves reads and writes through it,
 * using its own file pointer. The window covers file offsets bufStart to bufEnd inclusive, with
 * buffer[0] holding offset bufStart. When dirty is set, the window holds written bytes that flush
 * must still store. Reads flush first and then load block-aligned windows. Writes either grow the
 * dirty window or start a new one at the write position, and transfers longer than the buffer go
 * straight to the file.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomFile {
     private File file;
     private RandomAccessFile raf;
     private byte[] buffer;
     private int bufferSize;
     private boolean dirty = false;
     /**
      * Long.MAX_VALUE together with bufEnd -1 marks an empty window: every position fails the
      * range test in readInternal, which forces a load.
      */
     private long bufStart = Long.MAX_VALUE;
     private long bufEnd = -1;
     private long filePointer = -1;
     protected BufferedRandomFile(File file,String mode,int bufferSize)throws IOException {
       raf = new RandomAccessFile(file,mode);
       // Sizes under 512 fall back to 4096, so 100 becomes 4096 while 512 is kept.
       if (bufferSize < 512) {
         bufferSize = 4096;
       }
       this.file = file;
       this.buffer = new byte[bufferSize];
       this.bufferSize = bufferSize;
     }
     public void close() throws IOException {
       try {
         if (raf != null) {
           // The inner finally closes the file even if flush throws, and the outer one clears the
           // fields even if close throws. A second call finds raf null and only clears fields.
           try {
            flush();
          } finally {
             raf.close();
           }
         }
       } finally {
        raf = null;
        buffer = null;
         file = null;
      }
     }
     protected void finalize() throws IOException {
      close();
     }
     public void flush() throws IOException {
       if (dirty) {
         raf.seek(bufStart);
         // Writes bufEnd - bufStart + 1 bytes, so a window of 8192..8291 stores 100 bytes at
         // offset 8192.
         raf.write(buffer, 0, (int) (bufEnd - bufStart) + 1);
         dirty = false;
       }
     }
     protected int getBufferSize() {
       return bufferSize;
     }
     public long length() throws IOException {
       // Flushing first makes pending bytes past the old end count toward the length.
       flush();
       return raf.length();
     }
     private int readInternal(long pos, byte[] b, int off, int len) throws IOException {
       // Flushing first means a reload never drops unwritten data, and a read sees earlier writes.
       flush();
       if (len > bufferSize) {
         raf.seek(pos);
         return raf.read(b, off, len);
       } else {
         if (pos < bufStart || pos > bufEnd) {
           // Load the block that contains pos.
           long newBufStart = (pos / bufferSize) * bufferSize;
           // The window starts at the block boundary below pos: pos 10000 with a 4096-byte buffer
           // loads from 8192. At end of file read returns -1, which leaves bufEnd below bufStart,
           // so the check below returns -1.
           raf.seek(newBufStart);
           int k = raf.read(buffer, 0, bufferSize);
           bufStart = newBufStart;
           bufEnd = newBufStart + k - 1;
           if (pos < bufStart || pos > bufEnd) {
            // Invalid file position.
             return -1;
          }
         }
         int n = (int) (bufEnd - pos) + 1;
         if (n >= len) {
           n = len;
         }
         System.arraycopy(buffer, (int) (pos - bufStart), b, off, n);
         if (n < len) {
          // A request running past the window continues at bufEnd + 1. For example, pos 8190 with
          // bufEnd 8191 and len 10 copies 2 bytes here and asks for 8 more; if that call returns
          // -1, the partial count stands.
          int k = readInternal(bufEnd + 1, b, off + n, len - n);
          if (k > 0) {
            n += k;
          }
        }
         return n;
       }
     }
     public int read(byte[] b, int off, int len) throws IOException {
       int k = readInternal(filePointer, b, off, len);
       // The pointer moves only on a positive count, so -1 at end of file leaves it in place.
       if (k > 0) {
         filePointer += k;
       }
       return k;
     }
     public void seek(long pos) throws IOException {
       // Only records the position; no I/O happens until the next read or write.
       this.filePointer = pos;
     }
     public void setBufferSize(int newBufferSize) {
       // While dirty, the call does nothing, so callers must flush first for a new size to take
       // effect.
       if (dirty) {
        // Cannot set buffer size.
       } else {
         buffer = new byte[newBufferSize];
         bufferSize = newBufferSize;
         bufStart = Long.MAX_VALUE;
         bufEnd = -1;
       }
     }
     public void setLength(long newLen) throws IOException {
       // A window starting below newLen is flushed and cut at newLen - 1; for example, window
       // 4096..8191 with newLen 5000 keeps 4096..4999. A window wholly at or past newLen is
       // dropped unwritten.
       if (bufStart < newLen) {
         flush();
         bufEnd = Math.min(bufEnd, newLen - 1);
       } else {
         dirty = false;
         bufStart = Long.MAX_VALUE;
         bufEnd = -1;
       }
       raf.setLength(newLen);
     }

    private void writeInternal(long pos, byte[] b, int off, int len) throws IOException {
      if (dirty) {
        // Extend the dirty buffer when the data fits right into it.
        if (pos >= bufStart && (pos <= bufEnd + 1)) {
          // A write at a position from bufStart up to bufEnd + 1 lands inside the dirty window if
          // it still fits: window 0..99 in a 4096-byte buffer takes 50 bytes at 100 and then ends
          // at 149.
          if (bufferSize >= (int) (pos - bufStart) + len) {
             System.arraycopy(b, off, buffer, (int) (pos - bufStart), len);
             if (pos + len - 1 > bufEnd) {
               bufEnd = pos + len - 1;
            }
            return;
          }
        }
        this.flush();
      }
      // A write that fits becomes a new dirty window starting at pos, which is not block aligned.
      if (len <= bufferSize) {
         System.arraycopy(b, off, buffer, 0, len);
         dirty = true;
         bufStart = pos;
         bufEnd = bufStart + len - 1;
      } else {
         raf.seek(pos);
         raf.write(b, off, len);
         // A cached window overlapping the direct write would hold stale bytes, so it is marked
         // empty.
         if ((bufStart >= pos && bufStart < pos + len) ||
             (bufEnd >= pos && bufEnd < pos + len)) {
           bufStart = bufEnd = -1;
        }
      }
    }
     public void write(byte[] b, int off, int len) throws IOException {
      writeInternal(filePointer, b, off, len);
       filePointer += len;
     }
}
