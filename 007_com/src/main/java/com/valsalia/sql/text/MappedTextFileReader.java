/*
 * Reads a text table's file through a read-only memory-mapped window of at most 1073741823 bytes.
 * setPosition maps a new window that starts at the requested absolute offset whenever that offset
 * lies outside the current window. getPosition adds the window start back to the buffer position,
 * so callers work only in absolute offsets. Both fields start at zero, so the first setPosition
 * call always maps.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.LocalFile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedTextFileReader extends TextTable {
   private long mappedStart = 0L;
   private int mappedSize = 0;

   protected MappedTextFileReader(String dir, LocalFile setting, TextTableInfo text, int name, ConnectOptions spfs, RandomAccessFile raf, long fd) throws java.sql.SQLException {
      super(dir, setting, text, name, spfs, raf, null, fd);
   }

   protected void setPosition(long abspos) throws java.sql.SQLException {
      long rel = abspos - this.mappedStart;
      int pos = (int)rel;
      // Inside the window the buffer is only repositioned. Example: with mappedStart 1000 and
      // mappedSize 500, abspos 1200 gives pos 200. abspos 1600 gives rel 600, so a new window is
      // mapped starting at 1600.
      if(rel < 0L || rel >= (long)this.mappedSize) {
         try {
            FileChannel fc = this.file.getChannel();
            this.mappedStart = abspos;
            pos = 0;
            long reminder = fc.size() - abspos;
            if(reminder > 1073741823L || reminder < 0L) {
               this.mappedSize = 1073741823;
            } else {
               this.mappedSize = (int)reminder;
            }

            this.buffer = fc.map(FileChannel.MapMode.READ_ONLY, this.mappedStart, (long)this.mappedSize);
            // Only a capped window is shrunk. Positions in its last 1048575 mapped bytes then
            // count as outside, so moving there remaps. The buffer itself still holds those bytes
            // past mappedSize.
            if(this.mappedSize == 1073741823) {
               this.mappedSize = 1072693248;
            }
         } catch (IOException e) {
            throw this.wrapIOException(e);
         }
      }

      this.buffer.position(pos);
   }

   protected long getPosition() {
      return this.mappedStart + (long)this.buffer.position();
   }
}
