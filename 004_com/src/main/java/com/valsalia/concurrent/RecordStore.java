/*
 * Appends serialized objects or raw byte arrays to one random-access file and reads them back by
 * position, with an optional in-memory object cache keyed by int file position. Records are
 * written in two layouts. In the first, a 4-byte length prefix is followed by the data:
 * storeObject and storeBytes put the negated start position into the caller's pointer,
 * appendObject returns it, and readObject, readCachedObject, readBytes, readInto and
 * readObjectAtOffset read this layout. In the second, the data has no prefix and the caller gets a
 * 12-byte pointer: writeKeyedObject and writeRawBytes write it, and the methods ending in At,
 * readBytesInto and readBufferInto decode it. Every writer calls ensureOpen first, but readers do
 * not, so the file must already be open before any read.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Options;
import com.dorlafen.global.SerialBuffer;
import com.valsalia.global.ObjectCache;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class RecordStore
{
   private transient com.dorlafen.global.Owner owner;
   private transient FileSpec fileSpec;
   /**
    * Offset where the next record is written; it starts at 0 for each instance and only changes
    * inside a writeBuffer lock, after a successful file write.
    */
   private transient long writePosition = 0L;
   /**
    * Scratch buffer shared by reads; its monitor keeps two decodes from sharing the bytes at once.
    */
   private transient SerialBuffer readBuffer;
   /**
    * Serialization buffer shared by writers; its monitor orders every write and the writePosition
    * update that follows it.
    */
   private transient SerialBuffer writeBuffer;
   /**
    * Volatile, so the unsynchronized null test in ensureOpen sees a fully constructed file; null
    * until ensureOpen and again after close.
    */
   private transient volatile RandomAccessFile file = null;
   /**
    * When true, the read methods use objectCache without a null check, so ensureOpen must have
    * created the cache first; close sets it back to false.
    */
   private transient boolean cacheEnabled;
   private transient ObjectCache objectCache;
   protected final transient Options codec;

   /**
    * Opens nothing; the file and the cache are created lazily by ensureOpen.
    */
   public RecordStore(com.dorlafen.global.Owner owner, FileSpec fileSpec, boolean cacheEnabled, Options codec)
   {
      this.owner = owner;
      this.fileSpec = fileSpec;
      this.cacheEnabled = cacheEnabled;
      this.readBuffer = new SerialBuffer();
      this.writeBuffer = new SerialBuffer();
      this.codec = codec;
   }

   /**
    * Double-checked locking on this instance, so concurrent first callers open the file once.
    */
   public void ensureOpen()
      throws SQLException
   {
      if(this.file == null)
      {
         synchronized(this)
         {
            if(this.file == null)
            {
               // The hook must be a FileHook, because its path is opened in "rw" mode, which
               // creates the file if it does not exist.
               SerialHook hook = HookFactory.create("HXTT", this.fileSpec);
               // objectCache is created only here, before the file is published, so the cache
               // lookups in the read methods rely on this having run while caching is enabled.
               if(this.cacheEnabled)
                  this.objectCache = new ObjectCache(1024, this.fileSpec.cacheMode);

               try
               {
                  this.file = new RandomAccessFile(((FileHook)hook).path, "rw");
               }
               catch(IOException e)
               {
                  // Every IOException in this class becomes an SQLException carrying the exception
                  // text and this same error code.
                  throw ErrorFactory.newSQLException(e.toString(), 393216);
               }
            }
         }
      }
   }

   @Override
   protected void finalize()
   {
      // Releases the file handle when an unclosed store is collected.
      this.close();
   }

   /**
    * Errors from closing the file are ignored; the file and cache references are dropped either
    * way.
    */
   public void close()
   {
      this.fileSpec = null;
      if(this.file != null)
      {
         try
         {
            this.file.close();
         }
         catch(IOException e)
         {
         }

         this.file = null;
      }

      if(this.objectCache != null)
      {
         this.objectCache = null;
         this.cacheEnabled = false;
      }

   }

   /**
    * Writes one length-prefixed record at writePosition. For example, with writePosition 100 and
    * an object that serializes to 20 bytes, the buffer holds 24 bytes with 20 in the header, the
    * pointer receives -100, and writePosition becomes 124.
    */
   public void storeObject(Object value, byte[] pointer, int offset)
      throws SQLException
   {
      this.ensureOpen();
      synchronized(this.writeBuffer)
      {
         // a 4-byte length prefix precedes the serialized object
         this.writeBuffer.setLength(4);
         this.writeBuffer.writeObjectWith(value, this.codec);
         this.writeBuffer.putInt(0, this.writeBuffer.size() - 4);
         // the record position is stored negated in the caller's pointer
         ByteUtil.write((int)(-this.writePosition), pointer, offset, 4);
         // In this class, locks are always taken on writeBuffer or readBuffer first and on file
         // second.
         synchronized(this.file)
         {
            try
            {
               this.file.seek(this.writePosition);
               this.file.write(this.writeBuffer.getBuffer(), 0, this.writeBuffer.size());
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         // If the write throws, this line is skipped and the next record overwrites the same
         // offset.
         this.writePosition += (long)this.writeBuffer.size();
      }

   }

   /**
    * Writes the same layout as storeObject, but the data goes to the file straight from the
    * caller's array. For example, 10 bytes at writePosition 100 put the header at 100 and the data
    * at 104 to 113, the pointer gets -100, and writePosition ends at 114.
    */
   public void storeBytes(byte[] data, byte[] pointer, int offset)
      throws SQLException
   {
      this.ensureOpen();
      synchronized(this.writeBuffer)
      {
         // Only the first 4 bytes of writeBuffer are used here, so its earlier contents past them
         // do not matter.
         this.writeBuffer.putInt(0, data.length);
         synchronized(this.file)
         {
            try
            {
               this.file.seek(this.writePosition);
               this.file.write(this.writeBuffer.getBuffer(), 0, 4);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         ByteUtil.write((int)(-this.writePosition), pointer, offset, 4);
         this.writePosition += 4L;
         synchronized(this.file)
         {
            try
            {
               this.file.seek(this.writePosition);
               this.file.write(data, 0, data.length);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         this.writePosition += (long)data.length;
      }

   }

   /**
    * Expects the non-negated start of a length-prefixed record. It reads the 4-byte length, then
    * that many bytes, and decodes them with codec. A cache hit is returned, but a decoded value is
    * not added to the cache; readCachedObject does that.
    */
   public Object readObject(int position)
      throws SQLException
   {
      if(this.cacheEnabled)
      {
         Object cached = this.objectCache.get(position);
         if(cached != null)
            return cached;
      }

      int length;
      synchronized(this.readBuffer)
      {
         synchronized(this.file)
         {
            try
            {
               this.file.seek(position);
               this.file.read(this.readBuffer.ensureCapacity(4), 0, 4);
               length = this.readBuffer.readIntAt(0);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }
      }

      // Skips the 4-byte header to reach the data.
      position += 4;
      synchronized(this.readBuffer)
      {
         synchronized(this.file)
         {
            try
            {
               this.file.seek(position);
               this.file.read(this.readBuffer.ensureCapacity(length), 0, length);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         // Limits decoding to this record's bytes, since the buffer may be longer from earlier
         // reads.
         this.readBuffer.setLength(length);
         Object value = this.readBuffer.readWith(this.codec);
         return value;
      }
   }

   /**
    * Same read as readObject, but when caching is on, the decoded value is stored so the next
    * lookup at this position skips the file.
    */
   public Object readCachedObject(int position)
      throws SQLException
   {
      if(this.cacheEnabled)
      {
         Object cached = this.objectCache.get(position);
         if(cached != null)
            return cached;
      }

      int length;
      synchronized(this.readBuffer)
      {
         synchronized(this.file)
         {
            try
            {
               this.file.seek(position);
               this.file.read(this.readBuffer.ensureCapacity(4), 0, 4);
               length = this.readBuffer.readIntAt(0);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }
      }

      position += 4;
      synchronized(this.readBuffer)
      {
         synchronized(this.file)
         {
            try
            {
               this.file.seek(position);
               this.file.read(this.readBuffer.ensureCapacity(length), 0, length);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         this.readBuffer.setLength(length);
         if(this.cacheEnabled)
         {
            Object value = this.readBuffer.readWith(this.codec);
            // cached under the record's start position, the key used for lookups
            this.objectCache.put(position - 4, value);
            return value;
         }

         return this.readBuffer.readWith(this.codec);
      }
   }

   /**
    * Returns a new array sized from the header, for example 10 bytes read from position + 4 when
    * the header holds 10. The readBuffer is needed only for the header; the data read holds just
    * the file lock.
    */
   public byte[] readBytes(int position)
      throws SQLException
   {
      int length;
      synchronized(this.readBuffer)
      {
         synchronized(this.file)
         {
            try
            {
               this.file.seek(position);
               this.file.read(this.readBuffer.ensureCapacity(4), 0, 4);
               length = this.readBuffer.readIntAt(0);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }
      }

      byte[] data = new byte[length];
      position += 4;
      synchronized(this.file)
      {
         try
         {
            this.file.seek(position);
            this.file.read(data, 0, length);
         }
         catch(IOException e)
         {
            throw ErrorFactory.newSQLException(e.toString(), 393216);
         }
      }

      return data;
   }

   /**
    * Copies the record's data into target starting at targetOffset and returns its length; target
    * must have room for that many bytes past targetOffset.
    */
   public int readInto(int position, byte[] target, int targetOffset)
      throws SQLException
   {
      int length;
      synchronized(this.readBuffer)
      {
         synchronized(this.file)
         {
            try
            {
               this.file.seek(position);
               this.file.read(this.readBuffer.ensureCapacity(4), 0, 4);
               length = this.readBuffer.readIntAt(0);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }
      }

      position += 4;
      synchronized(this.file)
      {
         try
         {
            this.file.seek(position);
            this.file.read(target, targetOffset, length);
         }
         catch(IOException e)
         {
            throw ErrorFactory.newSQLException(e.toString(), 393216);
         }
      }

      return length;
   }

   /**
    * Writes the serialized object without a length prefix, so its size exists only in the pointer,
    * which needs 12 bytes from offset. Its 3-byte length field can hold at most 16777215. For
    * example, at writePosition 500 with 30 serialized bytes, the pointer gets 500 and 30, and
    * writePosition becomes 530.
    */
   public void writeKeyedObject(Object value, byte[] pointer, int offset)
      throws SQLException
   {
      this.ensureOpen();
      synchronized(this.writeBuffer)
      {
         this.writeBuffer.setLength(0);
         this.writeBuffer.writeObjectWith(value, this.codec);
         synchronized(this.file)
         {
            try
            {
               this.file.seek(this.writePosition);
               this.file.write(this.writeBuffer.getBuffer(), 0, this.writeBuffer.size());
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         // pointer layout: marker byte -1, 8-byte file position, 3-byte length
         pointer[offset] = -1;
         ByteUtil.write(this.writePosition, pointer, offset + 1, 8);
         ByteUtil.write(this.writeBuffer.size(), pointer, offset + 9, 3);
         this.writePosition += (long)this.writeBuffer.size();
      }

   }

   /**
    * Same pointer layout as writeKeyedObject, with the caller's bytes written unchanged. The
    * writeBuffer lock is taken only to order this write and the writePosition update with the
    * other writers.
    */
   public void writeRawBytes(byte[] data, byte[] pointer, int offset)
      throws SQLException
   {
      this.ensureOpen();
      synchronized(this.writeBuffer)
      {
         synchronized(this.file)
         {
            try
            {
               this.file.seek(this.writePosition);
               this.file.write(data, 0, data.length);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         pointer[offset] = -1;
         ByteUtil.write(this.writePosition, pointer, offset + 1, 8);
         ByteUtil.write(data.length, pointer, offset + 9, 3);
         this.writePosition += (long)data.length;
      }

   }

   /**
    * Decodes a 12-byte pointer; the marker byte at offset is not read. The cache is checked only
    * for positions below Integer.MAX_VALUE, because its keys are ints, and a decoded value is not
    * added to it.
    */
   public Object readObjectAt(byte[] pointer, int offset)
      throws SQLException
   {
      long position = ByteUtil.readLong(pointer, offset + 1, 8);
      Object value;
      if(this.cacheEnabled && position < 2147483647L)
      {
         value = this.objectCache.get((int)position);
         if(value != null)
            return value;
      }

      // The length comes from the pointer, since this layout has no header in the file.
      int length = ByteUtil.readInt(pointer, offset + 9, 3);
      synchronized(this.readBuffer)
      {
         synchronized(this.file)
         {
            try
            {
               this.file.seek(position);
               this.file.read(this.readBuffer.ensureCapacity(length), 0, length);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         this.readBuffer.setLength(length);
         value = this.readBuffer.readWith(this.codec);
         return value;
      }
   }

   /**
    * Same read as readObjectAt, but it also stores the decoded value under the same int key when
    * the position fits.
    */
   public Object readCachedObjectAt(byte[] pointer, int offset)
      throws SQLException
   {
      long position = ByteUtil.readLong(pointer, offset + 1, 8);
      Object value;
      if(this.cacheEnabled && position < 2147483647L)
      {
         value = this.objectCache.get((int)position);
         if(value != null)
            return value;
      }

      int length = ByteUtil.readInt(pointer, offset + 9, 3);
      synchronized(this.readBuffer)
      {
         synchronized(this.file)
         {
            try
            {
               this.file.seek(position);
               this.file.read(this.readBuffer.ensureCapacity(length), 0, length);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         this.readBuffer.setLength(length);
         if(this.cacheEnabled && position < 2147483647L)
         {
            value = this.readBuffer.readWith(this.codec);
            this.objectCache.put((int)position, value);
            return value;
         }

         return this.readBuffer.readWith(this.codec);
      }
   }

   /**
    * Returns a new array of exactly the length stored in the pointer; no decoding, so only the
    * file lock is needed.
    */
   public byte[] readBytesAt(byte[] pointer, int offset)
      throws SQLException
   {
      long position = ByteUtil.readLong(pointer, offset + 1, 8);
      int length = ByteUtil.readInt(pointer, offset + 9, 3);
      byte[] data = new byte[length];
      synchronized(this.file)
      {
         try
         {
            this.file.seek(position);
            this.file.read(data, 0, length);
         }
         catch(IOException e)
         {
            throw ErrorFactory.newSQLException(e.toString(), 393216);
         }
      }

      return data;
   }

   /**
    * Copies the pointed-to bytes into target at targetOffset and returns how many were requested.
    */
   public int readBytesInto(byte[] pointer, int offset, byte[] target, int targetOffset)
      throws SQLException
   {
      long position = ByteUtil.readLong(pointer, offset + 1, 8);
      int length = ByteUtil.readInt(pointer, offset + 9, 3);
      synchronized(this.file)
      {
         try
         {
            this.file.seek(position);
            this.file.read(target, targetOffset, length);
         }
         catch(IOException e)
         {
            throw ErrorFactory.newSQLException(e.toString(), 393216);
         }
      }

      return length;
   }

   /**
    * ensureCapacity(targetOffset + length) makes the target's backing array large enough before
    * reading into it at targetOffset.
    */
   public int readBufferInto(byte[] pointer, int offset, SerialBuffer target, int targetOffset)
      throws SQLException
   {
      long position = ByteUtil.readLong(pointer, offset + 1, 8);
      int length = ByteUtil.readInt(pointer, offset + 9, 3);
      synchronized(this.file)
      {
         try
         {
            this.file.seek(position);
            this.file.read(target.ensureCapacity(targetOffset + length), targetOffset, length);
         }
         catch(IOException e)
         {
            throw ErrorFactory.newSQLException(e.toString(), 393216);
         }
      }

      return length;
   }

   /**
    * Reads a length-prefixed record at a long position, such as one returned by appendObject. It
    * fetches up to 512 bytes first and reads the rest only for longer records. For example, with
    * length 600 and 512 bytes read, 604 > 512, so the remaining 92 bytes are read from position +
    * 512 into buffer offset 512; with length 100, one read is enough.
    */
   public Object readObjectAtOffset(long position)
      throws SQLException
   {
      if(this.cacheEnabled && position < 2147483647L)
      {
         Object cached = this.objectCache.get((int)position);
         if(cached != null)
            return cached;
      }

      int bytesRead;
      synchronized(this.readBuffer)
      {
         // read a first block and fetch the rest only when the record is longer
         synchronized(this.file)
         {
            try
            {
               this.file.seek(position);
               bytesRead = this.file.read(this.readBuffer.ensureCapacity(512), 0, 512);
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         // The length is the first 4 bytes of the block just read, the record's prefix.
         int length = ByteUtil.readInt(this.readBuffer.getBuffer(), 0, 4);
         if(length + 4 > bytesRead)
         {
            synchronized(this.file)
            {
               try
               {
                  this.file.seek(position + bytesRead);
                  this.file.read(this.readBuffer.ensureCapacity(length + 4), bytesRead, length + 4 - bytesRead);
               }
               catch(IOException e)
               {
                  throw ErrorFactory.newSQLException(e.toString(), 393216);
               }
            }
         }

         int[] offsets = SerialBuffer.newOffsets();

         // Decoding starts at 4, just past the length prefix.
         offsets[0] = 4;
         Object value;
         if(this.cacheEnabled && position < 2147483647L)
         {
            value = SerialBuffer.decodeValue(this.readBuffer.getBuffer(), offsets, this.codec);
            this.objectCache.put((int)position, value);
            return value;
         }

         value = SerialBuffer.decodeValue(this.readBuffer.getBuffer(), offsets, this.codec);
         return value;
      }
   }

   /**
    * Writes the same length-prefixed layout as storeObject but returns the record's start offset
    * as a long. For example, at writePosition 0 with 20 serialized bytes it returns 0 and leaves
    * writePosition at 24.
    */
   public long appendObject(Object value)
      throws SQLException
   {
      this.ensureOpen();
      synchronized(this.writeBuffer)
      {
         this.writeBuffer.setLength(4);
         this.writeBuffer.writeObjectWith(value, this.codec);
         this.writeBuffer.putInt(0, this.writeBuffer.size() - 4);
         long recordPosition = this.writePosition;
         synchronized(this.file)
         {
            try
            {
               this.file.seek(this.writePosition);
               this.file.write(this.writeBuffer.getBuffer(), 0, this.writeBuffer.size());
            }
            catch(IOException e)
            {
               throw ErrorFactory.newSQLException(e.toString(), 393216);
            }
         }

         this.writePosition += (long)this.writeBuffer.size();
         return recordPosition;
      }
   }
}
