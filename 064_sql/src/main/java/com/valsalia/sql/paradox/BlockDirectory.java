/*
 * Records a table and index pair in a shared directory file. ensureEntry starts the work with the
 * owning NetDirectory's session id and user index. For any name other than PARADOX,
 * updateDirectoryEntry first records the same pair under PARADOX. It then opens a block cache on
 * the file lazily, locks the file's first byte, finds the table's entry block through the
 * directory block, and passes that block to allocateEntry. allocateEntry appends or updates
 * records in the entry block and may move the block to the end of the file. The cache is kept
 * between calls until close, which finalize also calls.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.RemoteFile;
import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.util.ByteArrays;
import com.valsalia.util.Bytes;
import com.valsalia.util.SqlErrors;
import com.valsalia.util.StringCodec;

import java.sql.SQLException;

public class BlockDirectory {

   /**
    * Directory file, resolved once by the constructor with two empty path parts; after that it is
    * only read through blockCache.
    */
   private VirtualFile file = null;
   NetDirectory table;
   /**
    * Opened lazily by updateDirectoryEntry and reset to null by close, so the next update opens a
    * fresh cache.
    */
   private RandomFile blockCache = null;
   private int maxBlocks = 3;
   /**
    * Cache block size passed to FileAccess.cached: 4096 bytes, or 2048 once the constructor halves
    * it for a RemoteFile.
    */
   private int blockSize = 0x1000;
   private static final String TABLE_MARKER = "PARADOX";

   /**
    * Records the owning NetDirectory's session id as the table number and its user index as the
    * index number under the given table name.
    */
   protected void ensureEntry(Session store, String tablename) throws SQLException {
      updateDirectoryEntry(store, tablename, this.table.sessionId, this.table.userIndex);
   }

   protected BlockDirectory(NetDirectory myFileNub, VirtualFile f) throws SQLException {
      this.table = myFileNub;
      this.file = f.resolve("", "");
      if(this.file instanceof RemoteFile) {
         // halve the cache block size for this kind of file
         blockSize >>= 1;
      }

   }

   /**
    * Closes the cache when the object is collected; an SQLException from close is dropped here.
    */
   protected void finalize() {
      try {
         this.close();
      } catch (SQLException ignored) {
         ;
      }

   }

   protected void close() throws SQLException {
      if(this.blockCache != null) {
         try {
            this.blockCache.close();
         } finally {
            // Clears the field even if close throws, so a later update opens a new cache instead
            // of reusing the old one.
            this.blockCache = null;
         }
      }

   }

   private void updateDirectoryEntry(Session store, String tablename, int tableNumber_, int indexNumber) throws SQLException {
      // Names other than PARADOX, compared by reference or ignoring case, first record the same
      // numbers under PARADOX. The call passes the literal, so allocateEntry's reference checks
      // recognise it.
      if(tablename != "PARADOX" && !"PARADOX".equalsIgnoreCase(tablename)) {
         this.updateDirectoryEntry(store, "PARADOX", tableNumber_, indexNumber);
      }

      if(this.blockCache == null) {
         // A missing directory file, or one shorter than one 1024-byte block, makes the update a
         // silent no-op. The cache stays unopened, so a later call checks again.
         if(!this.file.exists() || this.file.length() < 1024L) {
            return;
         }

         this.blockCache = FileAccess.cached(this.file, this.maxBlocks, this.blockSize, store, 16384);
      }

      LockHandle lock = null;
      int entryOffset = -1;

      try {
         // Takes a one-byte lock at offset 0 for the whole lookup and pointer rewrite, with 60000
         // as the wait argument; the finally block releases it on every exit.
         lock = this.blockCache.lock(null, 0L, 1L, false, 60000);
         byte[] buffer = new byte[1024];
         // A short first block and a first byte other than 35 are both rejected with the same
         // error code.
         if(this.blockCache.read(0L, buffer) < buffer.length) {
            throw SqlErrors.create("", 40960);
         }

         if(buffer[0] != 35) {
            throw SqlErrors.create("", 40960);
         }

         // The 2-byte value at offset 242 is the directory's block number; multiplying by 1024
         // gives its byte offset, so 3 becomes 3072.
         int directoryOffset = Bytes.readInt(buffer, 242, 2) * 1024;
         if(this.blockCache.read((long)directoryOffset, buffer) < buffer.length) {
            throw SqlErrors.create("", 40960);
         }

         int entry;
         // Directory entries are 20 bytes each: a zero-terminated name of up to 8 bytes at +12 and
         // a 4-byte block number at +6. An empty name ends the list.
         for(entry = 0; entry < 1024; entry += 20) {
            byte[] name = ByteArrays.readUntil(buffer, entry + 12, 8, (byte)0);
            if(name.length == 0) {
               break;
            }

            // Names are decoded with the session's encoding and compared ignoring case; the first
            // match wins.
            if(tablename.equalsIgnoreCase(StringCodec.decode(name, store.encoding))) {
               entryOffset = Bytes.readInt(buffer, entry + 6, 4) * 1024;
               break;
            }
         }

         // entryOffset stays -1 when no name matched, and an entry with block number 0 gives 0, so
         // neither leads to allocation.
         if(entryOffset > 0) {
            int newOffset = this.allocateEntry(tablename, entryOffset, tableNumber_, indexNumber);
            // allocateEntry returns a different offset only when it moved the block to the end of
            // the file. The entry's 4-byte block number is then replaced; an offset of 8192 stores
            // 8.
            if(newOffset != entryOffset) {
               Bytes.writeInt(newOffset / 1024, buffer, entry + 6, 4);
               this.blockCache.write(entry + 6, buffer, entry + 6, 4);
            }
         }
      } finally {
         if(lock != null) {
            LockHandle.release(lock);
         }

      }

   }

   /**
    * Adds or updates the records for a table and index pair inside the entry block at the given
    * byte offset. It returns the offset where the block was written. The PARADOX literal gets one
    * 12-byte type 5 record. Any other name gets a 232-byte type 1 record plus a 12-byte type 5
    * record; if its type 1 record already exists, only that record's counter rises.
    */
   protected int allocateEntry(String tablename, int directoryEntryCurBlockOffset, int tableNumber, int indexNumber) throws SQLException {
      LockHandle lock = null;

      try {
         // Locks one byte at 2^28 plus the block number minus one, so each entry block has its own
         // lock byte apart from the one at 0; offset 3072 locks byte 268435458.
         lock = this.blockCache.lock(null, 268435456L + (long)(directoryEntryCurBlockOffset / 1024 - 1), 1L, false, 60000);
         byte[] buffer = new byte[1024];
         if(this.blockCache.read((long)directoryEntryCurBlockOffset, buffer) < buffer.length) {
            throw SqlErrors.create("", 40960);
         } else {
            // Header bytes 10 and 14 hold the record count and the total length of the records.
            int entryCount = Bytes.readInt(buffer, 10, 2);
            int usedLength = Bytes.readInt(buffer, 14, 2);
            int entryType = 0;
            int pos;
            int counted;
            int found;
            int totalLength;
            int entryLength;
            if(usedLength == 0) {
               pos = 0x400;
            } else if(usedLength > buffer.length) {
               // A used length beyond one block rounds the buffer up to whole blocks, so 1500
               // bytes gives 2048, and the block is read again at that size.
               buffer = new byte[(usedLength - 1) / 1024 * 1024 + 1024];
               if(this.blockCache.read((long)directoryEntryCurBlockOffset, buffer) < buffer.length) {
                  throw SqlErrors.create("", 40960);
               }
            }

            // Records start after the 24-byte header. Each record begins with a 2-byte length, a
            // 1-byte type and 2-byte table and index numbers.
            pos = 24;
            counted = 0;
            found = 0;
            totalLength = 0;

            while(true) {
               // The walk ends after entryCount records of non-zero type, or at a zero length
               // word, leaving pos where a new record goes.
               if(counted >= entryCount || (entryLength = Bytes.readInt(buffer, pos, 2)) == 0) {
                  // grow the buffer by one block when the new entries do not fit
                  checkSpace: {
                     // If the records to append would not fit, the buffer grows by 1024 bytes. The
                     // write target then becomes the file length rounded down to a multiple of
                     // 1024, so the enlarged block is written at the end of the file. A type 1
                     // record that was found needs no room.
                     if(tablename == "PARADOX") {
                        if(buffer.length >= pos + 12) {
                           break checkSpace;
                        }
                     } else if(found != 0 || buffer.length >= pos + 232 + 12) {
                        break checkSpace;
                     }

                     buffer = ByteArrays.resize(buffer, 0, buffer.length, buffer.length + 1024);
                     directoryEntryCurBlockOffset = (int)this.blockCache.length() / 1024 * 1024;
                  }
                  break;
               }

               totalLength += entryLength;
               entryType = Bytes.readInt(buffer, pos + 2, 1);
               int regtable = Bytes.readInt(buffer, pos + 3, 2);
               int regindex = Bytes.readInt(buffer, pos + 5, 2);
               if(regtable == tableNumber && indexNumber == regindex) {
                  // A PARADOX record that already exists needs nothing written, so the offset is
                  // returned unchanged.
                  if("PARADOX" == tablename) {
                     return directoryEntryCurBlockOffset;
                  }

                  // For other names only a type 1 record counts as present; pos then stays on it
                  // for the counter update below.
                  if(entryType == 1) {
                     found = 1;
                     break;
                  }
               }

               // Type 0 records are stepped over without counting towards entryCount.
               if(entryType != 0) {
                  ++counted;
               }

               pos += entryLength;
               // A type 131 record of length 11 followed by a zero length word spans 232 bytes in
               // all, so the remaining 221 are skipped.
               if(entryType == 131 && entryLength == 11 && Bytes.readInt(buffer, pos, 2) == 0) {
                  pos += 221;
               }
            }

            if(tablename == "PARADOX") {
               Bytes.writeInt(entryCount + 1, buffer, 10, 2);
               Bytes.writeInt(12, buffer, pos, 2);
               buffer[pos + 2] = 5;
               Bytes.writeInt(tableNumber, buffer, pos + 3, 2);
               Bytes.writeInt(indexNumber, buffer, pos + 5, 2);
               ByteArrays.copyInto(new byte[]{}, buffer, pos + 7);
               pos += 12;
               totalLength += 12;
            } else if(found == 0) {
               // A new table adds two records, so the count rises by 2 and the used length is
               // rewritten from totalLength; 300 bytes of existing records become 544.
               Bytes.writeInt(entryCount + 2, buffer, 10, 2);
               Bytes.writeInt(232, buffer, pos, 2);
               buffer[pos + 2] = 1;
               Bytes.writeInt(tableNumber, buffer, pos + 3, 2);
               Bytes.writeInt(indexNumber, buffer, pos + 5, 2);
               int counter = Bytes.readInt(buffer, pos + 14, 4);
               int blockoffset = Bytes.readInt(buffer, pos + 20, 2);
               ByteArrays.copyInto(new byte[]{}, buffer, pos + 7);
               // The counter at +14 of a type 1 record rises by 2, both for a new record and for
               // one found in the walk.
               Bytes.writeInt(counter + 2, buffer, pos + 14, 4);
               pos += 232;
               totalLength += 232;
               Bytes.writeInt(12, buffer, pos, 2);
               buffer[pos + 2] = 5;
               Bytes.writeInt(tableNumber, buffer, pos + 3, 2);
               Bytes.writeInt(indexNumber, buffer, pos + 5, 2);
               ByteArrays.copyInto(new byte[]{}, buffer, pos + 7);
               pos += 12;
               totalLength += 12;
               Bytes.writeInt(totalLength, buffer, 14, 2);
            } else {
               int counter = Bytes.readInt(buffer, pos + 14, 4);
               int blockoffset = Bytes.readInt(buffer, pos + 20, 2);
               Bytes.writeInt(counter + 2, buffer, pos + 14, 4);
            }

            // The whole buffer, possibly several blocks long, is written back at the chosen offset
            // before the lock is released.
            this.blockCache.writeAll((long)directoryEntryCurBlockOffset, buffer);
            return directoryEntryCurBlockOffset;
         }
      } finally {
         if(lock != null) {
            LockHandle.release(lock);
         }

      }
   }
}
