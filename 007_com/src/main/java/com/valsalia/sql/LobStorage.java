/*
 * Keeps per-row field maps for a large-object file and stores the column definitions in its
 * header. Each row record is a small byte slot that parseRecord decodes and saveRecordForced
 * rewrites. A slot is empty, holds key/value pairs inline, or points through two positions to a
 * chain written by writeLob; the chain's decoded map is cached under those positions. The 512-byte
 * header from buildHeader carries a flag bit at byte 64, a field count at 65 and a 17-byte record
 * at 69 whose field map names the columns; loadHeader must run before records are read because it
 * builds the cache and the column map. Values marked with byte 60 go to a delegate store, and
 * static helpers create files from column lists and add the hidden holder column to query lists.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class LobStorage extends LobStore {
   /**
    * Second store that readValue and writeValue send marker-60 values through; close, sync,
    * writeText and setFallback pass on to it, and sync and writeText detach it afterwards.
    */
   private LobStore delegate;
   /**
    * Column names and slots, built by loadIndex from the header row's field map; setValueByName
    * and getFieldValue resolve names through it.
    */
   private com.dorlafen.json.FieldDictionary columnMap;
   /**
    * Header row parsed from the 17 bytes at offset 69; its field map holds one {name, int[]
    * metadata} entry per column slot, as initFromColumns writes them.
    */
   private BytesValue row;
   /**
    * Parsed again from the 17 bytes at header offset 47 on every loadHeader.
    */
   private BytesValue template;
   protected static final byte TYPE_NONE = 0;
   protected static final byte TYPE_INLINE = 1;
   protected static final byte TYPE_SHORT = 2;
   protected static final byte TYPE_LONG = 3;
   /**
    * Same values as the literal bytes saveRecordForced writes for an empty and a filled
    * text-encoded pointer.
    */
   protected static final byte TYPE_NOSQL_EMPTY = 48;
   protected static final byte TYPE_NOSQL = 51;
   /**
    * Set as the cache's maximum on every cachePut, replacing the 100 given when loadHeader creates
    * the cache.
    */
   private int cacheLimit = 10000;
   private com.dorlafen.global.LruCache cache;
   protected static final int DEFAULT_BATCH = 10;

   public LobStorage(com.dorlafen.concurrent.FileObject object, int mode, int chunkSize) throws SQLException {
      super(object, mode, chunkSize);
   }

   /**
    * Must run before any record is read or written, since it creates the chain cache and the
    * column map that parseRecord, loadCachedValues and getFieldValue use; each call replaces the
    * cache, dropping cached chains.
    */
   protected void loadHeader() throws SQLException {
      super.loadHeader();
      this.cache = new com.dorlafen.global.LruCache(100);
      this.template = this.readRecord(this.block, 47);
      this.loadIndex();
   }

   private void loadIndex() throws SQLException {
      // The count at 65 and the record at 69 are the bytes writeRow stores; a fresh header from
      // buildHeader carries -1 as the count.
      int limit = com.dorlafen.global.ByteCodec.readInt(this.block, 65, 4);
      this.row = this.readRecord(this.block, 69);
      LobLocator tmp = this.row.locator;
      this.columnMap = new com.dorlafen.json.FieldDictionary(tmp.handle, limit, true);
      // Bit 0 of byte 64 is the bit setCompressed changes and buildHeader sets for its compressed
      // argument.
      this.columnMap.setDynamic(com.dorlafen.global.BitUtil.isLowBitSet(this.block[64]));
   }

   /**
    * This file closes first, then the delegate, which is dropped so a later close does not reach
    * it again.
    */
   public synchronized void close() throws SQLException {
      super.close();
      if (this.delegate != null) {
         this.delegate.close();
         this.delegate = null;
      }
   }

   /** Closes this large-value file and deletes it, as a dropped table's files go; returns the number deleted. */
   public int finish() throws SQLException {
      // The channel is fetched before close so it can still be deleted afterwards; the result is 0
      // when its status code is 0 or the delete fails.
      com.dorlafen.concurrent.FileObject lobFile = this.getChannel();
      this.close();
      return lobFile.statusCode() != 0 && lobFile.delete() ? 1 : 0;
   }

   /**
    * Returns how many stores were synced, 2 with a delegate and 1 without; the delegate is
    * detached after syncing, so a second call returns 1.
    */
   protected int sync() throws SQLException {
      super.sync();
      if (this.delegate != null) {
         this.delegate.sync();
         this.delegate = null;
         return 2;
      } else {
         return 1;
      }
   }

   /**
    * Counts like sync: 2 when a delegate also received the text, after which it is detached.
    */
   protected int writeText(String text) throws SQLException {
      super.writeText(text);
      if (this.delegate != null) {
         this.delegate.writeText(text);
         this.delegate = null;
         return 2;
      } else {
         return 1;
      }
   }

   public void setFallback(com.dorlafen.global.ValueCodec fb) {
      super.setFallback(fb);
      if (this.delegate != null) {
         this.delegate.setFallback(fb);
      }
   }

   /**
    * Values with a positive kind from typeOf are stored through the delegate, leaving in buffer
    * the marker byte 60, the kind byte and indexes[0]. indexes[0] is encoded after the delegate
    * call, so whatever the delegate leaves there is written, and readValue expects it to decode to
    * a long[]. Without a delegate the base class writes the value, receiving the one-element
    * {kind} array for positive kinds.
    */
   public boolean writeValue(com.dorlafen.global.ByteBuilder buffer, Object[] indexes, Object value) throws SQLException {
      byte type = this.typeOf(value);
      if (type > 0) {
         indexes = new Object[]{new Byte(type)};
         if (this.delegate != null) {
            this.delegate.writeValue(buffer, indexes, value);
            buffer.writeByte((byte)60);
            buffer.writeByte(type);
            com.dorlafen.global.ValueCodec.write(buffer, indexes[0]);
            return true;
         }
      }

      return super.writeValue(buffer, indexes, value);
   }

   public Object readValue(byte[] bs, com.dorlafen.global.ReadPosition offset) throws SQLException {
      // Any byte other than 60 is stepped back over so the base reader sees the value from its
      // first byte.
      switch (bs[offset.next()]) {
         case 60:
            try {
               byte type = bs[offset.next()];
               long[] indexes = (long[])com.dorlafen.global.ValueCodec.read(bs, offset);
               return this.delegate.openLob(type, indexes);
            } catch (Exception e) {
               if (this.delegate == null) {
                  throw com.dorlafen.global.ExceptionFactory.create("Failed to find lob4lob file.", 139264);
               }

               throw com.dorlafen.global.ExceptionFactory.create(new StringBuffer().append("Dirty lob data").append(e.getMessage()).toString(), 139264);
            }
         default:
            offset.back();
            return super.readValue(bs, offset);
      }
   }

   /**
    * Changes only the in-memory header; the bit reaches the file through writeRow's header write
    * or persist's rebuilt header.
    */
   public void setCompressed(boolean compressed) {
      if (compressed) {
         this.block[64] = com.dorlafen.global.BitUtil.setBit(this.block[64], 0);
      } else {
         this.block[64] = com.dorlafen.global.BitUtil.clearBit(this.block[64], 0);
      }

   }

   protected com.dorlafen.global.IntObjectMap getFieldMap() {
      LobLocator tmp = this.row.locator;
      return tmp.handle;
   }

   /**
    * Renames a column: the slot found for name takes value as its name, in element 0 of its {name,
    * metadata} array or as the whole cell. The new name maps to the same slot, and the cell is
    * queued as a pending attribute of the header row for saveRow. Returns the slot, or
    * Integer.MIN_VALUE with nothing changed when name is unknown.
    */
   public int setValueByName(String name, String value) {
      int index = this.columnMap.getNames().get(name);
      if (index != Integer.MIN_VALUE) {
         Object cell = this.columnMap.get(index);
         if (cell instanceof Object[]) {
            Object[] array = (Object[])cell;
            array[0] = value;
         } else {
            cell = value;
            this.columnMap.getValues().put(index, cell);
         }

         this.columnMap.getNames().put(value, index);
         this.columnMap.setChanged(true);
         this.row.setAttribute(index, cell);
      }

      return index;
   }

   /**
    * Writes only when the header row has pending attributes, such as those from setValueByName;
    * otherwise saveRecordForced returns false and the header stays as it is.
    */
   protected void saveRow() throws SQLException {
      this.writeRow(false, this.row, this.columnMap.size());
   }

   /**
    * Parses a copy, so changes to the returned record reach block only when writeRow copies its
    * bytes back.
    */
   private BytesValue readRecord(byte[] buffer, int offset) throws SQLException {
      byte[] tmp = new byte[17];
      System.arraycopy(buffer, offset, tmp, 0, tmp.length);
      BytesValue to = new BytesValue(tmp);
      this.parseRecord(to, 0);
      return to;
   }

   public synchronized void seek(int pos) throws SQLException {
      this.file.seek(pos);
   }

   /**
    * Layout: type at 30, the value 512 at 31, chunk size at 33 clamped to 24..256 (10 becomes 24,
    * 1000 becomes 256), the flag bit at 64 and -1 as the field count at 65.
    */
   private static final byte[] buildHeader(byte type, int chunkSize, boolean compressed) throws SQLException {
      byte[] b = new byte[512];
      com.dorlafen.global.ArgumentUtil.copyInto(HEADER_MAGIC, b, 0);
      b[30] = type;
      com.dorlafen.global.ByteCodec.write(512, b, 31, 2);
      if (chunkSize < 24) {
         chunkSize = 24;
      } else if (chunkSize > 256) {
         chunkSize = 256;
      }

      com.dorlafen.global.ByteCodec.write(chunkSize, b, 33, 2);
      if (compressed) {
         b[64] = (byte)(b[64] | 1);
      }

      com.dorlafen.global.ByteCodec.write(-1, b, 65, 4);
      b[90] = 12;
      return b;
   }

   /**
    * Copies the current column definitions into a new temporary file; the current chunk size and
    * flag bit go into its header, and the chunkSize argument becomes its block size.
    */
   public com.dorlafen.concurrent.FileObject createTempTable(int chunkSize, com.dorlafen.concurrent.ConnectOptions options) throws SQLException {
      com.dorlafen.concurrent.FileObject object = this.channel.createTemp("TMPL", this.channel.getTempFolder());
      createLobFile(object, this.row, this.columnMap.size(), com.dorlafen.global.BitUtil.isLowBitSet(this.block[64]), this.chunkSize, chunkSize);
      return object;
   }

   /**
    * Non-string options, null included, count as not dynamic.
    */
   public static boolean isDynamic(com.dorlafen.sql.Column meta) {
      Object key = meta.getOption();
      return key instanceof String ? "dynamic".equalsIgnoreCase((String)key) : false;
   }

   public static void initFromColumns(com.dorlafen.concurrent.FileObject object, com.dorlafen.global.ExprList columns, int chunkSize) throws SQLException {
      BytesValue row = new BytesValue(17);
      row.locator = new LobLocator();
      // Empty positions and an empty field map make the record count as parsed, so
      // saveRecordForced never runs parseRecord on its unset bytes.
      row.locator.positions = new long[]{0L, 0L};
      row.locator.handle = new com.dorlafen.global.IntObjectMap();
      int i = -1;
      boolean dynamic = false;
      com.dorlafen.global.NameIndex map = new com.dorlafen.global.NameIndex(16, true);

      // Names get slots from 0 in first-seen order; a repeated name reuses its slot, so the later
      // column's metadata replaces the earlier one. For columns A, B, A the slots are 0 and 1, i
      // ends at 1 and slot 0 holds the second A. The _LobNoSQL_ column takes no slot; its option
      // sets the flag bit through isDynamic.
      for(int k = 0; k < columns.size(); ++k) {
         com.dorlafen.sql.Column meta = (com.dorlafen.sql.Column)columns.get(k);
         if ("_LobNoSQL_".equalsIgnoreCase(meta.getName())) {
            dynamic = isDynamic(meta);
         } else {
            int hashKey = meta.hashCode();
            int slot = map.get(meta.getName());
            if (slot == Integer.MIN_VALUE) {
               slot = ++i;
               map.put(meta.getName(), slot);
            }

            // Metadata order: SQL type, length, precision, scale, then 1 or 0 for nullable.
            int[] fm = new int[]{meta.getSqlType(), meta.getLength(), meta.getPrecision(), meta.getScale(), meta.isNullable() ? 1 : 0};
            Object[] index = new Object[]{meta.getName(), fm};
            row.setAttribute(slot, index);
         }
      }

      // i, the highest slot assigned (-1 with no columns), is what writeRow stores as the count at
      // 65; the header chunk size is 24, the smallest buildHeader allows.
      createLobFile(object, row, i, dynamic, 24, chunkSize);
   }

   /**
    * The header is written first; with a row, the file is reopened in mode 1 and the row written
    * with force, so its field map is stored even without pending attributes, and its record and
    * columnIndex are copied into the header.
    */
   public static void createLobFile(com.dorlafen.concurrent.FileObject object, BytesValue row, int columnIndex, boolean compressed, int chunkSize, int blockSize) throws SQLException {
      byte[] header = buildHeader((byte)30, chunkSize, compressed);
      com.dorlafen.concurrent.FileFactory.create(object, header, blockSize, object.getOptions());
      if (row != null) {
         LobStorage storage = new LobStorage(object, 1, blockSize);
         storage.loadHeader();
         storage.writeRow(true, row, columnIndex);
         storage.close();
      }

   }

   /**
    * Row and field count are read before loadHeader, which replaces both through loadIndex. The
    * file is cut back to the 512-byte header, and the row is rewritten with force from its
    * in-memory field map; loadIndex then rebuilds the column map from the new record.
    */
   public int persist() throws SQLException {
      BytesValue row = this.row;
      int fieldCount = this.columnMap.size();
      byte[] header = buildHeader(this.getType(), this.chunkSize, com.dorlafen.global.BitUtil.isLowBitSet(this.block[64]));
      this.file.write(0L, header);
      this.file.setLength(header.length);
      this.loadHeader();
      if (row != null) {
         this.writeRow(true, row, fieldCount);
         this.loadIndex();
      }

      return 1;
   }

   /**
    * Bytes 64 to 85 go back in one write: flag byte, 4-byte count at 65 and 17-byte record at 69,
    * 1 + 4 + 17 = 22. Nothing is written when saveRecordForced reports no change.
    */
   private void writeRow(boolean multi, BytesValue row, int columnCount) throws SQLException {
      boolean saved = saveRecordForced(multi, this, row, 0, row.getBytes().length, 0, this.channel.getOptions());
      if (saved) {
         com.dorlafen.global.ByteCodec.write(columnCount, this.block, 65, 4);
         System.arraycopy(row.getBytes(), 0, this.block, 69, row.getBytes().length);
         this.file.writeRange(64L, this.block, 64, 22);
      }

   }

   /**
    * Keys are positions arrays: those a chain was read from in loadCachedValues or written to in
    * saveRecordForced.
    */
   public void cachePut(long[] positions, com.dorlafen.global.IntObjectMap row) {
      this.cache.setMaxSize(this.cacheLimit);
      this.cache.put(positions, row);
   }

   public void cacheRemove(long[] positions) {
      this.cache.remove(positions);
   }

   /**
    * Size of the header block; saveRecordForced appends in place only to chains positioned at or
    * past it.
    */
   protected int getLength() {
      return this.block.length;
   }

   /**
    * Each entry is an int key followed by the value encoded with fb; nulls are written only with
    * force, which keeps pending deletions while merged maps drop them. parseRecord and
    * loadCachedValues read these pairs back.
    */
   public static void writeFields(com.dorlafen.global.ByteBuilder buffer, com.dorlafen.global.IntObjectMap fields, boolean force, com.dorlafen.global.ValueCodec fb) throws SQLException {
      int[] indexes = fields.keys();

      for(int c = 0; c < indexes.length; ++c) {
         Object value = fields.get(indexes[c]);
         if (value != null || force) {
            buffer.writeInt(indexes[c]);
            com.dorlafen.global.ValueCodec.writeWithFallback(buffer, value, fb);
         }
      }

   }

   /**
    * The record kind: the low bits of the record's first byte.
    */
   protected byte readFlag(BytesValue row, int shift) throws SQLException {
      return (byte)com.dorlafen.global.BitUtil.lowBits(row.getBytes()[shift]);
   }

   /**
    * Decodes the record at shift into a new locator; the low bits of its first byte pick the kind.
    * 0 is empty, 1 is fields inline, 2 is two binary positions and any other value is a
    * text-encoded pointer. Under recovery modes 1 and 2 an unreadable record is left partly
    * decoded instead of failing.
    */
   protected void parseRecord(BytesValue row, int shift) throws SQLException {
      byte[] bs = row.getBytes();
      byte type = bs[shift++];
      int validLength = com.dorlafen.global.BitUtil.lowBits(type);
      row.locator = new LobLocator();
      switch (validLength) {
         case 1:
            try {
               // The mid bits hold the length prefix width minus 1. Example: bytes 1 then 5 at
               // shift 0 give positions {2, 5}, and pairs are read from bytes 2 to 6, with nulls
               // kept as explicit entries.
               int lengthLength = com.dorlafen.global.BitUtil.midBits(type) + 1;
               int length = com.dorlafen.global.ByteCodec.readInt(bs, shift, lengthLength);
               shift += lengthLength;
               com.dorlafen.global.IntObjectMap attr = new com.dorlafen.global.IntObjectMap();
               row.locator.handle = attr;
               com.dorlafen.global.ReadPosition offset = new com.dorlafen.global.ReadPosition();
               com.dorlafen.global.ByteBuilder.seekTo(offset, shift);
               row.locator.positions = new long[]{(long)shift, (long)length};

               int total = shift + length;
               while (com.dorlafen.global.ByteBuilder.hasMoreBefore(offset, total)) {
                  int k = com.dorlafen.global.ByteBuilder.readInt(bs, offset);
                  Object value = com.dorlafen.global.ValueCodec.readWithFallback(bs, offset, this.fallbackHandler);
                  if (value == null) {
                     attr.putNull(k);
                     continue;
                  }

                  attr.put(k, value);
               }
               break;
            } catch (SQLException exc) {
               switch (this.channel.getOptions().recoveryMode) {
                  case 1:
                  case 2:
                     return;
                  default:
                     throw exc;
               }
            }
         case 0:
            break;
         default:
            try {
               long pos0;
               long pos1;
               // Widths are the mid and high bits plus 1, as saveRecordForced writes them; widths
               // 2 and 1 give the kind byte 2 | 1 << 2 | 0 << 5 = 6, and the widest case, 1 + 8 +
               // 8 bytes, fills the 17-byte record.
               if (validLength == 2) {
                  int valueLength0 = com.dorlafen.global.BitUtil.midBits(type) + 1;
                  int valueLength1 = com.dorlafen.global.BitUtil.highBits(type) + 1;
                  pos0 = com.dorlafen.global.ByteCodec.readLong(bs, shift, valueLength0);
                  shift += valueLength0;
                  pos1 = com.dorlafen.global.ByteCodec.readLong(bs, shift, valueLength1);
                  shift += valueLength1;
               } else {
                  // The text form must decode to 16 bytes, two 8-byte positions; any other size is
                  // rejected.
                  byte[] b = com.dorlafen.codec.TextCodec.decode(bs, shift, 64);
                  if (b.length != 16) {
                     throw com.dorlafen.global.ExceptionFactory.create("Found invalid NoSQL values.", 139264);
                  }

                  com.dorlafen.global.ReadPosition offset = new com.dorlafen.global.ReadPosition();
                  pos0 = com.dorlafen.global.ByteBuilder.readLong(b, offset);
                  pos1 = com.dorlafen.global.ByteBuilder.readLong(b, offset);
               }

               this.loadCachedValues(row.locator, pos0, pos1);
            } catch (SQLException exc) {
               switch (this.channel.getOptions().recoveryMode) {
                  case 1:
                  case 2:
                     return;
                  default:
                     throw exc;
               }
            }
      }

   }

   /**
    * On a miss the chain from pos0 to pos1 is read into a pooled buffer, with flags set to {-1, 0}
    * (no appends yet) before readChain. The pairs are decoded into a map cached under the
    * positions. On a hit the cached map itself becomes the handle and flags stay as they were, so
    * a record fresh from parseRecord has none.
    */
   public void loadCachedValues(LobLocator state, long pos0, long pos1) throws SQLException {
      long[] positions = new long[]{pos0, pos1};
      com.dorlafen.global.IntObjectMap ref = (com.dorlafen.global.IntObjectMap)this.cache.get(positions);
      if (ref == null) {
         com.dorlafen.global.ByteBuilder buffer = this.bufferPool.acquire();
         state.flags = new int[]{-1, 0};
         this.truncateBuffer(buffer, this.readChain(pos0, pos1, buffer, state.flags));
         com.dorlafen.global.IntObjectMap attr = new com.dorlafen.global.IntObjectMap();
         state.handle = attr;

         com.dorlafen.global.ReadPosition offset = new com.dorlafen.global.ReadPosition();
         while (buffer.hasMore(offset)) {
            int k = com.dorlafen.global.ValueCodec.readKey(buffer, offset, this.fallbackHandler);
            Object v = com.dorlafen.global.ValueCodec.readFromBuffer(buffer, offset, this.fallbackHandler);
            if (v == null) {
               attr.putNull(k);
               continue;
            }

            attr.put(k, v);
         }

         state.positions = positions;
         this.cachePut(positions, attr);
         this.bufferPool.release(buffer);
      } else {
         state.positions = positions;
         state.handle = ref;
      }

   }

   protected static boolean saveRecord(LobStorage lob, BytesValue row, int shift, int length, int copied, com.dorlafen.concurrent.ConnectOptions options) throws SQLException {
      return saveRecordForced(false, lob, row, shift, length, copied, options);
   }

   /**
    * Writes pending attributes merged with the current fields into the record slot of length bytes
    * at shift, or into a chain through writeLob when they do not fit or the format requires it.
    * Without force and with nothing pending it returns false and writes nothing; force writes the
    * current field map even with nothing pending.
    */
   protected static boolean saveRecordForced(boolean force, LobStorage storage, BytesValue row, int shift, int length, int copied, com.dorlafen.concurrent.ConnectOptions options) throws SQLException {
      if (row.locator == null) {
         storage.parseRecord(row, shift);
      }

      if (force || row.attributes != null) {
         // Appending is tried only without force, and only when copied is nonzero or the chain has
         // had fewer than 10 appends; flags[1] counts them. At 9 one more append is allowed; at 10
         // the whole map is rewritten and the count restarts at 0.
         boolean inline = !force && (copied != 0 || row.locator.flags != null && row.locator.flags[1] < 10);
         com.dorlafen.global.ByteBuilder buffer = storage.bufferPool.acquire();
         // Pending attributes keep their nulls so an append records deletions.
         if (row.attributes != null) {
            writeFields(buffer, row.attributes, true, storage.fallbackHandler);
         }

         com.dorlafen.global.IntObjectMap updated = null;
         byte type;
         // Formats 4 and 6 always store text-encoded pointers; other formats keep the record's
         // current kind.
         switch (options.lobFormat) {
            case 4:
            case 6:
               type = 3;
               break;
            default:
               type = storage.readFlag(row, shift);
         }

         switch (type) {
            case 0:
            case 1:
               // Appending keeps the existing inline payload and adds the new pairs after it; with
               // type byte and length prefix it must fit, so 12 payload bytes need 1 + 1 + 12 = 14
               // of 17 when bytesForInt gives 1.
               int originalLength = row.locator.getIndex();
               int newLength = originalLength + buffer.length();
               boolean valid = inline && encodedLength(newLength) <= length;
               // When appending is off or does not fit, existing and pending fields are merged and
               // re-encoded without nulls, so deleted fields disappear and the payload starts
               // over; a record with no existing fields skips the merge.
               if ((!inline || !valid) && row.locator.handle != null && row.locator.handle.size() > 0) {
                  updated = (com.dorlafen.global.IntObjectMap)row.locator.handle.clone();
                  if (row.attributes != null) {
                     updated.putAll(row.attributes);
                  }

                  originalLength = 0;
                  com.dorlafen.global.ByteBuilder newBuffer = storage.bufferPool.acquire();
                  writeFields(newBuffer, updated, false, storage.fallbackHandler);
                  newLength = newBuffer.length();
                  valid = encodedLength(newLength) <= length;
                  storage.bufferPool.release(buffer);
                  buffer = newBuffer;
               }

               if (valid) {
                  byte[] bs = row.getBytes();
                  // An empty encoding turns the record into kind 0 with a new empty locator.
                  if (buffer.length() == 0) {
                     bs[shift] = 0;
                     row.locator = new LobLocator();
                     row.attributes = null;
                  } else {
                     int lengthLength = com.dorlafen.global.BitUtil.bytesForInt(newLength);
                     if (updated != null) {
                        bs[shift] = 1;
                        bs[shift] = (byte)(bs[shift] | lengthLength - 1 << 2);
                        row.locator.handle = updated;
                     } else {
                        // When the prefix width changes, the existing originalLength payload bytes
                        // are moved to start right after the new prefix.
                        int preLengthLength = com.dorlafen.global.BitUtil.midBits(bs[shift]) + 1;
                        bs[shift] = 1;
                        if (preLengthLength != lengthLength) {
                           bs[shift] = (byte)(bs[shift] | lengthLength - 1 << 2);
                           com.valsalia.util.ByteArrays.move(bs, shift + 1 + preLengthLength, shift + 1 + lengthLength, originalLength);
                        }

                        if (row.locator.handle == null) {
                           row.locator.handle = row.attributes;
                        } else {
                           // With a nonzero copied the map is cloned before merging, leaving the
                           // previous map instance unchanged.
                           if (copied != 0) {
                              row.locator.handle = (com.dorlafen.global.IntObjectMap)row.locator.handle.clone();
                           }

                           row.locator.handle.putAll(row.attributes);
                        }
                     }

                     // Example at shift 0 with a 1-byte prefix, 5 existing and 6 new payload
                     // bytes: byte 1 holds 11, positions become {2, 11} and the new pairs go to
                     // bytes 7 to 12.
                     row.attributes = null;
                     ++shift;
                     com.dorlafen.global.ByteCodec.write((long)newLength, bs, shift, lengthLength);
                     shift += lengthLength;
                     row.locator.positions = new long[]{(long)shift, (long)(originalLength + buffer.length())};
                     shift += originalLength;
                     com.dorlafen.global.ArgumentUtil.copy(buffer.buffer(), bs, shift, buffer.length());
                     shift += buffer.length();
                  }
                  break;
               }

               // values do not fit into the record, store them outside
               inline = false;
            default:
               // Out of line the whole map is written unless an append is still allowed, so the
               // chain is replaced, not extended; this merge is skipped when the inline branch
               // already built one.
               if (!inline && updated == null && row.locator.handle != null && row.locator.handle.size() > 0) {
                  updated = (com.dorlafen.global.IntObjectMap)row.locator.handle.clone();
                  if (row.attributes != null) {
                     updated.putAll(row.attributes);
                  }

                  com.dorlafen.global.ByteBuilder newBuffer = storage.bufferPool.acquire();
                  writeFields(newBuffer, updated, false, storage.fallbackHandler);
                  storage.bufferPool.release(buffer);
                  buffer = newBuffer;
               }

               byte[] bs = row.getBytes();
               // With nothing to store the record becomes empty; 48 has zero low bits, so
               // parseRecord reads it as empty too.
               if (!inline && buffer.length() == 0) {
                  bs[shift] = (byte)(type == 3 ? 48 : 0);
                  row.locator = new LobLocator();
                  row.attributes = null;
               } else {
                  long handle = row.locator.getPosition();
                  // An in-place append needs a chain positioned past the header block; otherwise
                  // the buffer becomes a new chain.
                  inline &= handle >= (long)storage.getLength();
                  long[] idx = storage.writeLob(handle, buffer.buffer(), 0, buffer.length(), inline, copied == 0, !inline, options.writeMode);
                  // A new chain takes the written map as its handle, is cached under its returned
                  // positions and restarts the append count; an append merges into the current map
                  // and moves the locator's position to idx[1].
                  if (!inline) {
                     row.locator.handle = updated == null ? row.attributes : updated;
                     storage.cachePut(idx, row.locator.handle);
                     row.locator.positions = idx;
                     row.locator.flags = new int[]{-1, 0};
                  } else {
                     if (row.locator.handle == null) {
                        row.locator.handle = row.attributes;
                     } else {
                        if (copied != 0) {
                           row.locator.handle = (com.dorlafen.global.IntObjectMap)row.locator.handle.clone();
                        }

                        if (row.attributes != null) {
                           row.locator.handle.putAll(row.attributes);
                        }
                     }

                     row.locator.setPosition(idx[1]);
                     if (row.locator.flags != null) {
                        row.locator.flags[1]++;
                     }
                  }

                  row.attributes = null;
                  switch (type) {
                     case 3:
                        // Marker 51 is followed by the two positions as 16 bytes in text form,
                        // which parseRecord's text branch decodes.
                        bs[shift++] = 51;
                        byte[] b = new byte[16];
                        com.dorlafen.global.ByteCodec.write(row.locator.positions[0], b, 0, 8);
                        com.dorlafen.global.ByteCodec.write(row.locator.positions[1], b, 8, 8);
                        com.dorlafen.global.ArgumentUtil.copyInto(com.dorlafen.global.EncodingUtil.toBytes(com.dorlafen.codec.TextCodec.encode(b), "ISO8859_1"), bs, shift);
                        break;
                     default:
                        // Kind 2 with each position at its minimal width, width minus 1 placed
                        // from bit 2 and from bit 5.
                        bs[shift] = 2;
                        int shift0 = com.dorlafen.global.BitUtil.bytesForLong(row.locator.positions[0]);
                        int shift1 = com.dorlafen.global.BitUtil.bytesForLong(row.locator.positions[1]);
                        bs[shift] = (byte)(bs[shift] | shift0 - 1 << 2);
                        bs[shift] = (byte)(bs[shift] | shift1 - 1 << 5);
                        ++shift;
                        com.dorlafen.global.ByteCodec.write(row.locator.positions[0], bs, shift, shift0);
                        shift += shift0;
                        com.dorlafen.global.ByteCodec.write(row.locator.positions[1], bs, shift, shift1);
                        shift += shift1;
                  }
               }
         }

         storage.bufferPool.release(buffer);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Queues a value for the next saveRecordForced; getFieldValue sees it before the stored fields.
    */
   protected static void setField(BytesValue row, int k, Object v) {
      if (row.attributes == null) {
         row.attributes = new com.dorlafen.global.IntObjectMap();
      }

      row.attributes.put(k, v);
   }

   /**
    * Bytes one inline record needs: type byte, length prefix and payload.
    */
   protected static int encodedLength(int length) {
      return 1 + com.dorlafen.global.BitUtil.bytesForInt(length) + length;
   }

   /**
    * The MISSING sentinel separates a field that is not pending from one pending as null, so a
    * pending null hides the stored value. Otherwise the record is parsed on first use and the
    * field read from its map; a record without a map gives null.
    */
   protected static final Object getFieldValue(LobStorage storage, BytesValue row, int rowIndex, String name) throws SQLException {
      int fieldKey = storage.columnMap.keyOf(name);
      Object result;
      if (row.attributes != null) {
         result = row.attributes.lookup(fieldKey);
         if (result != com.dorlafen.global.IntObjectMap.MISSING) {
            return result;
         }
      }

      result = null;
      if (row.locator == null) {
         storage.parseRecord(row, rowIndex);
      }

      if (row.locator.handle != null) {
         result = row.locator.handle.get(fieldKey);
      }

      return result;
   }

   /**
    * With selectAllLobs, LOB columns and the holder column are taken out of list; LOB columns go
    * into selectedLobs and the last holder is kept. The index steps back after each removal so the
    * shifted element is checked. With no LOB columns the result is null unless the holder is
    * dynamic, which yields an empty list; a non-null result gets the ensured holder appended to
    * both lists.
    */
   public static com.dorlafen.global.ExprList collectLobColumns(com.dorlafen.global.ExprList list, com.dorlafen.global.ExprList selectedLobs, com.dorlafen.sql.Column lobHolder, boolean selectAllLobs, com.dorlafen.concurrent.ConnectOptions options) throws SQLException {
      if (selectAllLobs) {
         for(int i = 0; i < list.size(); ++i) {
            Object exp = list.get(i);
            if (exp instanceof com.dorlafen.sql.Column) {
               com.dorlafen.sql.Column col = (com.dorlafen.sql.Column)exp;
               if (col.isLobColumn()) {
                  if (selectedLobs == null) {
                     selectedLobs = new com.dorlafen.global.ExprList();
                  }

                  selectedLobs.add(col);
               } else {
                  if (!col.isLobHolder()) {
                     continue;
                  }

                  lobHolder = col;
               }

               list.remove(i);
               --i;
            }
         }
      }

      if (selectedLobs == null || selectedLobs.size() == 0) {
         if (lobHolder != null && isDynamic(lobHolder)) {
            if (selectedLobs == null) {
               selectedLobs = new com.dorlafen.global.ExprList();
            }
         } else {
            selectedLobs = null;
         }
      }

      if (selectedLobs != null) {
         lobHolder = ensureLobColumn(lobHolder, false, options);
         list.add(lobHolder);
         selectedLobs.add(lobHolder);
      }

      return selectedLobs;
   }

   /**
    * Required length is 65 under formats 4 and 6, which store text-encoded pointers, and 17
    * otherwise, the record size readRecord parses. A ColumnSpec holder not of type -3 or shorter
    * than that is replaced, and a dynamic request replaces any holder, taking over its length. The
    * replacement is a hidden type -3 column named _LobNoSQL_ carrying the old option; other
    * holders are returned as given.
    */
   public static com.dorlafen.sql.Column ensureLobColumn(com.dorlafen.sql.Column holder, boolean dynamic, com.dorlafen.concurrent.ConnectOptions options) {
      int index;
      Object fake = null;
      switch (options.lobFormat) {
         case 4:
         case 6:
            index = 65;
            break;
         default:
            index = 17;
      }

      if (holder instanceof ColumnSpec && (holder.getSqlType() != -3 || holder.getLength() < index)) {
         fake = holder.getOption();
         holder = null;
      }

      if (dynamic && holder != null) {
         fake = holder.getOption();
         index = holder.getLength();
         holder = null;
      }

      if (holder == null) {
         ColumnSpec tmp = new ColumnSpec(-3, index, 0, null);
         tmp.setName("_LobNoSQL_");
         tmp.setHidden(true);
         tmp.setOption(fake);
         holder = tmp;
      }

      return holder;
   }
}
