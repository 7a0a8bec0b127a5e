/*
 * Wraps an inner storage whose rows are runs of fields, each fixed-width, length-prefixed or ended
 * by a terminator, and lets callers seek, read and write them as fixed-size records. A seek turns
 * a virtual position into a record number. loadEntry fetches that record's index entry, scanning
 * more rows through readRow and readField when needed. read re-splits the raw row with parseRow
 * before toFixedRecord and putField lay it out. write goes the other way through appendField, then
 * overwrites the old row in place, padding or growing it, or marks it deleted and appends the new
 * text at the end; scannedEnd, indexedCount and firstWideEntry are shared state that writeEntry
 * and reset keep in step.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Constants;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SerialBuffer;
import com.valsalia.paradox.FieldPositions;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.Backend;
import com.valsalia.storage.ByteFactory;
import com.valsalia.storage.DiskFile;
import com.valsalia.storage.FilterChannel;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;

/**
 * Presents a text file of variable-length rows as fixed-length records of descriptor.recordSize
 * bytes. An index file maps each 1-based record number to the offset, length and slack of its row,
 * and is filled lazily as rows are scanned.
 */
class VarLengthTextCursor extends FilterChannel {
   protected static final String INDEX_EXTENSION = "vli";
   /**
    * Slack value that marks a row as deleted; real slack is capped at 254, so it never equals this
    * value.
    */
   protected static final int DELETED_SLACK = 255;
   private StorageConfig config;
   /**
    * Backend holding the index entries; reset replaces it, and closeStream sets it to null.
    */
   private Backend indexFile = null;
   /**
    * Raw offset just past the last row indexed so far; scanning resumes here.
    */
   private long scannedEnd;
   /**
    * Number of rows with an index entry, which is also the highest record number loadEntry can
    * serve.
    */
   private int indexedCount;
   /**
    * First record number whose entry uses the 12-byte layout; Integer.MAX_VALUE while none does.
    */
   private int firstWideEntry;
   /**
    * Scratch space sized for the widest index entry.
    */
   private byte[] entryBuffer = new byte[12];
   private TableDescriptor descriptor = null;
   private ByteFactory byteFactory = null;
   /**
    * Holds the bytes of the current row, while fieldRanges holds the inclusive start and end of
    * each field inside it; readRow, read and write clear or reset them before use.
    */
   private SerialBuffer rowBuffer;
   private FieldPositions fieldRanges;
   private int cacheSize;
   /**
    * Record number the next read or write works on, followed by the offset, length and slack of
    * the entry last loaded or written.
    */
   private int currentRecord;
   private long rowOffset;
   private int rowLength;
   private int rowSlack;

   protected VarLengthTextCursor(PositionedStorage storage, VfsEntry entry, TableDescriptor descriptor, ByteFactory byteFactory, int mode, int options, StorageConfig config) throws SQLException {
      super(storage);
      // The index cache gets a quarter of the configured maximum but no less than 131072 bytes: a
      // maximum of 1,000,000 gives 250,000, and one of 400,000 gives 131072.
      this.cacheSize = config.maxCacheSize / 4;
      if (this.cacheSize < 131072) {
         this.cacheSize = 131072;
      }

      this.config = config;
      this.descriptor = descriptor;
      this.byteFactory = byteFactory;
      this.rowBuffer = new SerialBuffer(1024);
      // Without column definitions, the field-position table is sized for 25 columns.
      int columnCount = descriptor.columns == null ? 25 : descriptor.columns.length;
      this.fieldRanges = new FieldPositions(columnCount);
      if (entry instanceof DiskFile) {
         // An existing index file is discarded; the index is rebuilt while the data is scanned.
         VfsEntry indexEntry = entry.withExtension("vli");
         if (indexEntry instanceof DiskFile && indexEntry.isFileLike() && indexEntry.isDirectory()) {
            indexEntry.delete();
         }
      }

      // Starts the index empty at descriptor.dataStart and opens the index backend.
      this.reset();
   }

   /**
    * Scans rows from scannedEnd until recordNumber rows are indexed, the data ends, or a row
    * cannot be read in full. The loop only advances because writeEntry, given the next record
    * number, bumps indexedCount and moves scannedEnd past the row.
    */
   private void indexUpTo(int recordNumber) throws SQLException {
      long dataSize = this.rawSize();
      if (this.scannedEnd < dataSize) {
         while(this.scannedEnd < dataSize && this.indexedCount < recordNumber) {
            int rowSize = this.readRow(this.scannedEnd);
            if (rowSize <= 0) {
               break;
            }

            // Slack counts raw bytes not kept in rowBuffer, such as trimmed trailing pad or a
            // length byte: a field holding ab plus three spaces and a two-byte terminator consumes
            // 7 bytes but keeps 4, giving 3. It is capped at 254 because 255 marks a deleted row.
            int slack = rowSize - this.rowBuffer.size();
            if (slack > 254) {
               slack = 254;
            }

            this.writeEntry(this.indexedCount + 1, this.scannedEnd, rowSize, slack);
         }

      }
   }

   /**
    * Reads one raw row at position field by field and returns its total size in bytes. A result of
    * 0 means either no data before the first field or a row cut short after some fields, and both
    * stop indexUpTo.
    */
   private int readRow(long position) throws SQLException {
      this.rowBuffer.reset();
      this.fieldRanges.clear();
      int total = 0;

      for(int column = 0; column < this.descriptor.columns.length; ++column) {
         this.rowBuffer.size();
         this.inner.seek(position);
         int consumed = readField(this.inner, position, this.rowBuffer, this.fieldRanges, this.descriptor.columns, column);
         position += (long)consumed;
         total += consumed;
         if (consumed == 0) {
            if (column == 0) {
               return total;
            }

            return 0;
         }
      }

      return total;
   }

   /**
    * Appends one field read from position to buffer and records its range. It returns the raw
    * bytes consumed, terminator and length byte included, or 0 when a fixed-width field is short
    * or the read hits the end.
    */
   private static int readField(PositionedStorage storage, long position, SerialBuffer buffer, FieldPositions ranges, PaddedColumn[] columns, int column) throws SQLException {
      PaddedColumn field = columns[column];
      int start = buffer.size();
      int chunk;
      // Read size: precision for fixed-width fields, 256 for length-prefixed ones (one length byte
      // plus up to 255 value bytes), and 250 plus the terminator length for terminated ones.
      if (field.isSpecialKind()) {
         if (field.value == PaddedColumn.sentinelBytes) {
            chunk = 256;
         } else {
            chunk = 250 + field.value.length;
         }
      } else {
         chunk = field.getPrecision();
      }

      byte[] bytes = buffer.ensureBuffer(start + chunk);
      storage.seek(position);
      int count = storage.read(bytes, start, chunk);
      if (count < 0) {
         return 0;
      }

      if (!field.isSpecialKind()) {
         // A fixed-width field must be read whole; a partial one yields 0, which readRow turns
         // into an incomplete row.
         if (count == chunk) {
            buffer.write(bytes, start, count);
            ranges.add(start, start + count - 1);
            return count;
         }

         return 0;
      }

      if (field.value == PaddedColumn.sentinelBytes) {
         if (count < 1) {
            throw ErrorFactory.create("Failed to read a full data row.", 28678);
         }
      } else if (count < field.value.length && column + 1 < columns.length) {
         throw ErrorFactory.create("Failed to read a full data row.", 28678);
      }

      int fieldStart = start;
      int end;
      found: {
         if (field.value != PaddedColumn.sentinelBytes) {
            do {
               if ((end = ArrayUtil.indexOfBytes(bytes, start, count, field.value)) >= 0) {
                  break found;
               }

               // Keep the tail so that a terminator split across two chunks is still found.
               if (count >= field.value.length - 1) {
                  // With a two-byte terminator and a 252-byte chunk that lacks it, count becomes
                  // 251, so the next read starts at the last byte already seen and a terminator
                  // whose first byte ended the chunk is still matched.
                  count -= field.value.length - 1;
               }

               start += count;
               bytes = buffer.ensureBuffer(start + chunk);
               position += (long)count;
               storage.seek(position);
               count = storage.read(bytes, start, chunk);
            } while(count >= field.value.length);

            // The data ran out without a terminator, which only the last column may do.
            if (column + 1 < columns.length) {
               throw ErrorFactory.create("Failed to read a full data row.", 28678);
            }

            // The last field of the file has no terminator: append one.
            storage.isValid(3);
            storage.write(field.value, 0, field.value.length);
            end = start + count;
         } else {
            // Length-prefixed value: the first byte holds the length.
            end = start + (255 & bytes[start]) + 1;
            // A prefix larger than the bytes read means the value runs past the data: a prefix of
            // 5 needs at least 6 bytes.
            if (end - start > count) {
               throw ErrorFactory.create("Failed to read a full data row.", 28678);
            }
         }
      }

      int consumed;
      // A length-prefixed field counts its prefix byte as consumed but skips it in the value. A
      // terminated field counts its terminator, and trailing pad bytes are trimmed, zeros for SQL
      // type -4 and spaces otherwise, stopping at the field's start.
      if (field.value == PaddedColumn.sentinelBytes) {
         consumed = end - fieldStart;
         ++fieldStart;
      } else {
         consumed = end - fieldStart + field.value.length;
         int pad = field.getSqlType() == -4 ? 0 : 32;

         while(end > 1 && bytes[end - 1] == pad && --end > fieldStart) {
         }
      }

      if (end > fieldStart) {
         buffer.write(bytes, fieldStart, end - fieldStart);
      }

      // The terminator stays after the trimmed value, so the buffered row still splits on the same
      // terminators.
      if (field.value != PaddedColumn.sentinelBytes) {
         buffer.write(field.value);
      }

      // Ranges are inclusive; an empty value gives an end below fieldStart, which toFixedRecord
      // treats as an empty field.
      ranges.add(fieldStart, end - 1);
      return consumed;
   }

   // An index entry holds the row offset, its length (3 bytes) and its slack (1 byte).
   // Entries from the first offset beyond the int range on use an 8-byte offset.
   private void writeEntry(int recordNumber, long offset, int length, int slack) throws SQLException {
      // Only the next record in line extends the index; rewriting an earlier entry leaves
      // indexedCount and scannedEnd alone.
      if (this.indexedCount + 1 == recordNumber) {
         this.indexedCount += 1;
         this.scannedEnd += (long)length;
      }

      int entrySize = 8;
      long entryPosition = (long)(recordNumber - 1) * entrySize;
      // Once an offset reaches Integer.MAX_VALUE, this record and every later one use 12-byte
      // entries.
      if (offset >= 2147483647L && recordNumber < this.firstWideEntry) {
         this.firstWideEntry = recordNumber;
      }

      if (recordNumber >= this.firstWideEntry) {
         // Each wide entry adds four bytes past firstWideEntry: with firstWideEntry 10, record 12
         // sits at 11 * 8 + 2 * 4 = 96, after nine 8-byte entries and two 12-byte ones.
         entryPosition += (long)((recordNumber - this.firstWideEntry) * 4);
         entrySize = 12;
      }

      // The offset takes 4 or 8 bytes, then the length takes 3 bytes, which hold values up to
      // 16,777,215, and the slack takes 1.
      ByteUtil.writeLongBytes(offset, this.entryBuffer, 0, entrySize - 4);
      ByteUtil.writeIntBytes(length, this.entryBuffer, entrySize - 4, 3);
      ByteUtil.writeIntBytes(slack, this.entryBuffer, entrySize - 1, 1);
      this.indexFile.writeAt(entryPosition, this.entryBuffer, 0, entrySize);
   }

   /**
    * Forgets every index entry and opens a fresh index backend; the constructor and truncate both
    * use it, so record numbers restart at 1 from descriptor.dataStart.
    */
   private void reset() throws SQLException {
      this.scannedEnd = this.descriptor.dataStart;
      this.indexedCount = 0;
      this.firstWideEntry = Integer.MAX_VALUE;
      if (this.indexFile != null) {
         this.indexFile.close();
      }

      this.indexFile = Backend.open(this.config, this.cacheSize);
   }

   @Override
   public long getSize() throws SQLException {
      // Reports the size of the virtual fixed-record file, not of the text, so the whole file is
      // indexed first: dataStart 100, three rows and recordSize 50 give 250.
      this.indexUpTo(Integer.MAX_VALUE);
      return this.descriptor.dataStart + (long)this.indexedCount * this.descriptor.recordSize;
   }

   @Override
   protected void closeStream() throws SQLException {
      if (this.indexFile != null) {
         // The inner stream is closed first, and any failure is held until the index has been
         // closed as well; a second call finds indexFile null and does nothing.
         SQLException failure = null;

         try {
            super.closeStream();
         } catch (SQLException e) {
            failure = e;
         }

         this.indexFile.close();
         this.indexFile = null;
         if (failure != null) {
            throw failure;
         }

      }
   }

   @Override
   protected void truncate(long length) throws SQLException {
      // Only truncation to the start of the data, which removes every row, is acted on; any other
      // length leaves the file and index unchanged.
      if (length == this.descriptor.dataStart) {
         super.truncate(length);
         this.reset();
      }

   }

   @Override
   public void seek(long position) throws SQLException {
      // Turns a virtual offset into a 1-based record number: dataStart 100, recordSize 50 and
      // position 200 give record 3, and positions inside a record round down to it.
      this.currentRecord = (int)((position - this.descriptor.dataStart) / this.descriptor.recordSize + 1L);
      this.loadEntry(this.currentRecord);
   }

   /**
    * Loads the offset, length and slack of recordNumber, indexing further rows first if needed.
    * Past the last row it returns false, with rowOffset at the end of the raw data and zero length
    * and slack.
    */
   private boolean loadEntry(int recordNumber) throws SQLException {
      if (recordNumber < 1) {
         throw ErrorFactory.create("Record number is less than 1.", 786693);
      } else {
         if (recordNumber > this.indexedCount) {
            this.indexUpTo(recordNumber);
         }

         if (recordNumber >= this.indexedCount + 1) {
            this.rowOffset = this.rawSize();
            this.rowLength = 0;
            this.rowSlack = 0;
            return false;
         } else {
            int entrySize = 8;
            long entryPosition = (long)(recordNumber - 1) * entrySize;
            if (recordNumber >= this.firstWideEntry) {
               entryPosition += (long)((recordNumber - this.firstWideEntry) * 4);
               entrySize = 12;
            }

            // A short read means the index file lacks an entry that indexedCount says it holds.
            if (this.indexFile.readAt(entryPosition, this.entryBuffer, 0, entrySize) == entrySize) {
               this.rowOffset = ByteUtil.readLongBytes(this.entryBuffer, 0, entrySize - 4);
               this.rowLength = ByteUtil.readIntBytes(this.entryBuffer, entrySize - 4, 3);
               this.rowSlack = ByteUtil.readIntBytes(this.entryBuffer, entrySize - 1, 1);
               return true;
            } else {
               throw ErrorFactory.create("Please delete corrupt Variable Length Index File.", 786692);
            }
         }
      }
   }

   @Override
   public int read(byte[] bytes, int offset, int length) throws SQLException {
      // Only whole records are returned; a tail shorter than recordSize is ignored, and reading
      // stops at the last indexed row.
      int recordCount = length / this.descriptor.recordSize;

      int done;
      for(done = 0; done < recordCount && this.loadEntry(this.currentRecord); ++this.currentRecord) {
         // A deleted row only gets '*' in the last byte of its slot, the same mark toFixedRecord
         // sets for an all-empty row.
         if (this.rowSlack == 255) {
            bytes[offset + (done + 1) * this.descriptor.recordSize - 1] = 42;
         } else {
            this.inner.seek(this.rowOffset);
            // The raw row is read again and re-split by parseRow, because the index keeps only
            // offset, length and slack, not field positions.
            this.inner.readBuffered(this.rowBuffer, 0, this.rowLength);
            this.fieldRanges.clear();
            if (!parseRow(this.fieldRanges, this.descriptor, this.rowBuffer.ensureBuffer(this.rowLength), 0, this.rowLength)) {
               throw ErrorFactory.create("Inner error when read data from " + this.rowOffset + " to " + (this.rowOffset + (long)this.rowLength), 393216);
            }

            this.toFixedRecord(bytes, offset + done * this.descriptor.recordSize);
         }

         ++done;
      }

      // Returns the bytes filled, a multiple of recordSize that is 0 at the end of the data.
      return done * this.descriptor.recordSize;
   }

   /**
    * Splits a raw row already in memory the way readField does: fixed widths by precision,
    * prefixed values by their length byte, and terminated values by searching and trimming pad. It
    * reports whether the fields use exactly length bytes.
    */
   private static boolean parseRow(FieldPositions ranges, TableDescriptor descriptor, byte[] bytes, int offset, int length) throws SQLException {
      int start = offset;

      for(int column = 0; column < descriptor.columns.length; ++column) {
         PaddedColumn field = descriptor.columns[column];
         int consumed;
         if (!field.isSpecialKind()) {
            ranges.add(offset, offset + field.getPrecision() - 1);
            consumed = field.getPrecision();
         } else {
            int end;
            if (field.value == PaddedColumn.sentinelBytes) {
               end = offset + (255 & bytes[offset]) + 1;
               ++offset;
               consumed = end - offset;
            } else {
               end = ArrayUtil.indexOfBytes(bytes, offset, length - offset, field.value);
               if (end < 0) {
                  return false;
               }

               consumed = end - offset + field.value.length;
               int pad = field.getSqlType() == -4 ? 0 : 32;

               while(end > 1 && bytes[end - 1] == pad && --end > offset) {
               }
            }

            ranges.add(offset, end - 1);
         }

         offset += consumed;
      }

      // A row with bytes left over or missing after the last field fails, and read turns that into
      // an error.
      return offset - start == length;
   }

   /**
    * Lays the buffered fields into one fixed record and sets its last byte to '*' when every field
    * is empty, which reads as deleted, and to a space otherwise.
    */
   private void toFixedRecord(byte[] record, int offset) throws SQLException {
      boolean empty = true;

      for(int column = 0; column < this.descriptor.columns.length; ++column) {
         int[] range = this.fieldRanges.boundsAt(column);
         if (range[0] <= range[1]) {
            empty = false;
            this.putField(record, offset, this.descriptor.columns[column], this.rowBuffer.ensureBuffer(0), range[0], range[1] - range[0] + 1);
         }
      }

      record[offset + this.descriptor.recordSize - 1] = (byte)(empty ? '*' : 32);
   }

   /**
    * Writes one field starting precision2 bytes into the record: fixed-width values are copied
    * padded to precision, while other values use a one-byte marker that appendField reads back.
    */
   private void putField(byte[] record, int offset, PaddedColumn field, byte[] source, int start, int length) throws SQLException {
      offset += field.precision2;
      if (!field.isSpecialKind()) {
         PaddedColumn.copyBytesPadded(record, offset, field.getPrecision(), field, source, start, length);
      } else if (length == 0) {
         // Marker 0 keeps one byte of the source after it; appendField maps a space there to
         // SPACE_BYTES and any other byte to no value.
         record[offset] = 0;
         record[offset + 1] = source[start];
      } else if (length < 20) {
         // Short values are stored inline after their length byte.
         record[offset] = (byte)length;
         ArrayUtil.copyBytes(source, start, record, offset + 1, length);
      } else {
         // Longer values are kept by the byte factory and referenced by id.
         int id = this.byteFactory.store(field.getSqlType(), source, start, length, false, 10000);
         // Marker 20 is followed by the 4-byte id returned by store, so a 50-byte value takes five
         // bytes in the record.
         record[offset] = 20;
         ByteUtil.writeIntBytes(id, record, offset + 1, 4);
      }

   }

   /**
    * Rebuilds the text form of one field from its fixed-record slot into rowBuffer, reversing
    * putField. Fixed-width bytes are copied unchanged, while other fields decode their marker and
    * are written with a length byte or followed by their terminator.
    */
   private void appendField(byte[] record, int offset, int length, PaddedColumn field) throws SQLException {
      if (field.isSpecialKind()) {
         byte[] value = null;
         int marker = record[offset];
         if (marker == 0) {
            if (record[offset + 1] == 32) {
               value = Constants.SPACE_BYTES;
            }
         } else if (marker < 20 && marker > 0) {
            // Markers 1 to 19 hold the value inline; every other nonzero marker, 20 included, is
            // read as a byte-factory id.
            value = ArrayUtil.copyRange(record, offset + 1, record[offset]);
         } else {
            marker = ByteUtil.readIntBytes(record, offset + 1, 4);
            value = this.byteFactory.load(marker);
         }

         if (field.value == PaddedColumn.sentinelBytes) {
            // A missing value is written as PaddedColumn.sentinelBytes itself, and a present one
            // as its length byte and bytes, so it must be under 256 bytes.
            if (value == null) {
               this.rowBuffer.write(PaddedColumn.sentinelBytes);
            } else {
               if (value.length >= 256) {
                  throw ErrorFactory.create("Pascal style strings are limited to 255 bytes", 139264);
               }

               this.rowBuffer.writeRawByte((byte)value.length);
               this.rowBuffer.write(value);
            }
         } else {
            // A missing value leaves only the terminator, which reads back as an empty field.
            if (value != null) {
               this.rowBuffer.write(value);
            }

            this.rowBuffer.write(field.value);
         }
      } else {
         this.rowBuffer.write(record, offset, length);
      }

   }

   @Override
   public void write(byte[] bytes, int offset, int length) throws SQLException {
      // As with read, only whole records in the input are written.
      int recordCount = length / this.descriptor.recordSize;
      // Every row is indexed first, so indexedCount is the last row in the file and a row moved
      // to the end gets the next free number.
      this.indexUpTo(Integer.MAX_VALUE);

      for(int done = 0; done < recordCount; ++done) {
         boolean rewrite = false;
         boolean append = false;
         // A record whose last byte is '*' is treated as a delete.
         boolean deleted = bytes[offset + (done + 1) * this.descriptor.recordSize - 1] == 42;
         if (deleted) {
            this.rowSlack = 255;
            rewrite = true;
         }

         int recordStart = offset + done * this.descriptor.recordSize;
         this.rowBuffer.reset();
         int padType = -1;
         int padPosition = -1;

         // Builds the new text row. padType and padPosition end up describing the first terminated
         // field, with padPosition at its terminator's offset in rowBuffer; length-prefixed fields
         // before it update padType but set no position.
         for(int column = 0; column < this.descriptor.columns.length; ++column) {
            PaddedColumn field = this.descriptor.columns[column];
            this.appendField(bytes, recordStart + field.precision2, field.getPrecision(), field);
            if (field.isSpecialKind() && padPosition < 0) {
               padType = field.getSqlType();
               if (field.value != PaddedColumn.sentinelBytes) {
                  padPosition = this.rowBuffer.size() - field.value.length;
               }
            }
         }

         // An existing row can be rewritten in place or moved, but a record number past the last
         // row is always appended.
         if (this.loadEntry(this.currentRecord)) {
            rewrite = true;
            // Slack here is the old length minus the new one: 30 old bytes and 24 new give 6.
            this.rowSlack = this.rowLength - this.rowBuffer.size();
            if (deleted) {
               this.rowSlack = 255;
            } else if (this.rowSlack >= 0 && (this.rowSlack <= 0 || padPosition >= 0)) {
               if (this.rowSlack > 0) {
                  // The new row is shorter: pad it to the old length in place.
                  int pad = padType == -4 ? 0 : 32;
                  // Inserting pad before the first terminator keeps the row at its old length, and
                  // parseRow trims it off again: six spaces let a 24-byte row fill its old 30
                  // bytes.
                  this.rowBuffer.insertFill(padPosition, this.rowSlack, (byte)pad);
                  if (this.rowSlack > 254) {
                     this.rowSlack = 254;
                  }
               }
            } else if (this.rowSlack < 0 && this.currentRecord == this.indexedCount && this.rowOffset + this.rowLength >= this.rawSize()) {
               this.scannedEnd += (long)(-this.rowSlack);
               this.rowSlack = 0;
               this.rowLength = this.rowBuffer.size();
            } else {
               // The new row does not fit: mark the old one deleted and append it.
               this.rowSlack = 255;
               append = true;
            }
         } else {
            append = true;
         }

         // A rewrite overwrites the old bytes unless the row is deleted; then only its index entry
         // changes, and its text stays in the file.
         if (rewrite) {
            this.inner.seek(this.rowOffset);
            if (this.rowSlack != 255) {
               this.inner.write(this.rowBuffer.ensureBuffer(this.rowLength), 0, this.rowLength);
            }

            this.writeEntry(this.currentRecord, this.rowOffset, this.rowLength, this.rowSlack);
         }

         if (append) {
            // The new text goes at the current end of the raw data, and writeEntry, given the next
            // number, moves indexedCount and scannedEnd past it, so it is never scanned again.
            this.rowOffset = this.rawSize();
            this.rowLength = this.rowBuffer.size();
            this.rowSlack = 0;
            this.inner.seek(this.rowOffset);
            this.inner.write(this.rowBuffer.ensureBuffer(this.rowLength), 0, this.rowLength);
            this.writeEntry(this.indexedCount + 1, this.rowOffset, this.rowLength, this.rowSlack);
         }

         // Each input record moves on to the next record number, whether it was rewritten or
         // appended.
         ++this.currentRecord;
      }

   }
}
