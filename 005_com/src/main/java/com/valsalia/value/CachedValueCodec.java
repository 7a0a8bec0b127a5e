/*
 * Stores values into fixed slots of row byte buffers and reads them back, choosing a layout on
 * each write. In cache mode every value becomes a 4-byte big-endian key into the in-memory
 * IntHashMap while it holds fewer than cache_size entries; once it is full, the ObjectFile fills
 * the slot. With caching off, null is tag byte 0, byte arrays shorter than 20 are stored inline
 * behind a length byte, and larger values take tag 20 plus a cache key, with overflow going to the
 * file. A slot must be read in the same mode and by the reader that matches its writer. readValue
 * takes entries with cache.remove, while the other readers use cache.get.
 */
package com.valsalia.value;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.SqlTypes;
import com.valsalia.concurrent.ObjectFile;
import com.valsalia.concurrent.StorageConfig;

import java.sql.SQLException;

/**
 * Codec for values stored in row buffers. Short byte arrays are kept inline,
 * other values go to an in-memory cache while it has room, and to an
 * ObjectFile once the cache is full.
 */
class CachedValueCodec {

	// should data be cached or not
	boolean cacheEnabled;

	// last key used in the cache
	private transient int counter = 0;

	// cached data
	private transient IntHashMap cache = new IntHashMap();

	// file used for values that don't fit in the cache
	private transient ObjectFile file;

	// max number of values in cache
	private transient int cache_size;


	/**
	 * Closes the ObjectFile through release() if nobody did; release() can run twice because it
	 * nulls each field it clears.
	 */
	protected void finalize() {
		release();
	}

	/**
	 * After release the cache and file are null, so the codec must not be used for further reads
	 * or writes.
	 */
	public void release() {
		if (cache!=null){
		  cache = null;
	    }
		if (file != null) {
			file.close();
			file = null;
		}
	}

	/**
	 * The ObjectFile is opened even in cache mode because writes spill to it once the cache is
	 * full; with maxCacheEntries of 0 every non-inline value goes straight to the file.
	 */
	public CachedValueCodec(boolean cache_on, StorageConfig cfg) {
		this.cacheEnabled = cache_on;
	    this.file = new ObjectFile(null,cfg,true,null);
	     cache_size = cfg.maxCacheEntries;
	     scratchBuffer = new ByteBuilder();
	}

	/**
	 * The slot at ofs needs 4 bytes in cache mode, and otherwise up to 20 bytes (length byte plus
	 * 19 data bytes) for inline arrays or 5 bytes for tag 20 plus key, unless the ObjectFile
	 * writes the slot.
	 */
	public void writeValue(Object obj, byte[] buf, int ofs)
	    throws SQLException {
	    if(cacheEnabled) {
	    	if(cache.size() < cache_size) {
	    	  // counter is incremented and used under the lock so each cached value gets its own
	    	  // key; keys start at 1 and are written without a tag byte, which the readers take as
	    	  // positive-means-cache.
	    	  synchronized (this){
	    	  counter++;//用来标识cash序列
	    	  this.cache.put(counter, obj);
	    	  ByteCodec.writeIntBE(counter, buf, ofs, 4);
	    	  }
		    }
	    	else {
		    	// In cache mode a full cache hands the whole slot to the ObjectFile; the readers
		    	// negate a non-positive 4-byte value to get a file position.
		    	this.file.writeObject(obj, buf, ofs);
		    }
	    }
	    else if(obj == null) {
	      // Tag 0 marks null; readValue turns it back into null and readBytes into an empty array.
	      buf[ofs] = 0;
	    }
	    else if(obj instanceof byte[] && ((byte[]) obj).length
	            < 20) {
	        // Inline layout: a 3-byte array writes 3 at ofs and the data at ofs+1 to ofs+3. An
	        // empty array also writes tag 0, so it reads back as null from readValue.
	        byte[] bufbytes = (byte[]) obj;
	        buf[ofs] = (byte) bufbytes.length;
	        ArrayUtil.copy(bufbytes, 0, buf, ofs + 1, bufbytes.length);
	    }
	    else {
	      if(cache.size() < cache_size) {
	    	  synchronized (this){
	    	  counter++;//用来标识cash序列
	    	  this.cache.put(counter, obj);
	    	  // 20 is the first length an inline value can't have, so it is free to mark a cache
	    	  // key stored in the next 4 bytes.
	    	  buf[ofs] = (byte) 20;
	    	  ByteCodec.writeIntBE(counter, buf, ofs + 1, 4);
	    	  }
	      }
	      else {
	      // 最后将value写到objectfile里面去，并把该value在objectfile里面的位置存起来。
            this.file.writeObjectRecord(obj, buf, ofs);

	      }
	    }
	  }


	/**
	 * Decodes a slot written by writeValue, fetching cached entries with cache.remove; readAny
	 * decodes the same layouts with cache.get.
	 */
	public Object readValue(byte[] buf, int ofs)
			throws SQLException {
		if(cacheEnabled)
        {
            // In cache mode the slot is only the key: counter keys are positive, so 0 and
            // negatives are negated and passed to file.readAt as a position.
            int lend = ByteCodec.readUnsigned(buf, ofs, 4);
            if (lend > 0)
                return cache.remove(lend);
            else
                return file.readAt(-lend);
        }
        // Tags 1 to 19 are inline lengths, 0 is null, 20 a cache key and negative tags go to the
        // ObjectFile; tags 21 to 127 reach the last branch and are read as inline bytes of that
        // length.
        if (buf[ofs] > 0 && buf[ofs] < 20)
        {
            return ArrayUtil.copyRange(buf, ofs + 1, buf[ofs]);
        }
        else if (buf[ofs] == 0)
        {
            return null;
        }
        else if (buf[ofs] == 20)
            return cache.remove(ByteCodec.readUnsigned(buf, ofs + 1, 4));

        else if (buf[ofs] < 0)
            return file.readObjectRecord(buf, ofs);

        else
            if(buf[ofs]>0)
            return ArrayUtil.copyRange(buf, ofs+1, buf[ofs]);
            else
            return null;
	}

	/**
	 * Unlike readValue, any tag outside 0 to 20, including 21 to 127, is read through
	 * readObjectRecordCached.
	 */
	public Object readAny(byte[] buf, int ofs) throws SQLException {

	    if(cacheEnabled) {
	      int reference = ByteCodec.readUnsigned(buf, ofs, 4);

	      // Cache keys are never 0 because counter is incremented before use, so 0 goes to the
	      // file branch with position 0.
	      if(reference > 0) {
	        // cached in-memory in the hash map
	        return cache.get(reference);
	      }
	      else {
	        // reconstruct pointer into the file and read object there
	        return file.readObjectAt( -reference);
	      }
	    }
	    else if(buf[ofs] > 0 && buf[ofs] < 20) {
	        return ArrayUtil.copyRange(buf, ofs + 1, buf[ofs]);
	    }
	    else if(buf[ofs] == 0) {
	      return null;
	    }
	    else if(buf[ofs] == 20) {
	      int tag = ByteCodec.readUnsigned(buf, ofs + 1, 4);

	      return cache.get(tag);
	    }
	    else {
	      return file.readObjectRecordCached(buf, ofs);
	    }
	}

	/**
	 * Byte-array counterpart of writeValue with the same slot layouts, but overflow goes through
	 * appendBytes or writeBytesRecord, so these slots belong with readBytes, copyBytes and
	 * compareBytes.
	 */
	public void writeBytes(final byte[] obj, final byte[] buf, final int ofs)
	          throws SQLException {
	          if(cacheEnabled) {
	            if(cache.size() < cache_size) {
	             synchronized(this){
	            	 counter++;
	              cache.put(counter, obj);
	              ByteCodec.writeIntBE(counter, buf, ofs, 4);
	              }
	            }
	            else {
	              file.appendBytes(obj, buf, ofs);
	            }
	          }
	          else if(obj == null) {
	            buf[ofs] = 0;
	          }
	          else if(obj.length < 20) {
	            buf[ofs] = (byte) obj.length;
	            System.arraycopy(obj, 0, buf, ofs + 1, obj.length);
	          }
	          else {
	            if(cache.size() < cache_size) {
	      		  synchronized(this){
	        	   counter++;//用来标识cash序列
	      	      cache.put(counter, obj);
	      	      buf[ofs] = (byte) 20;
	      	      ByteCodec.writeIntBE(counter, buf, ofs + 1, 4);
	        	  }
	          }

	            else {
	      file.writeBytesRecord(obj, buf, ofs);
	    }
	}
  }

  /**
   * With caching off, tag 0 (from null or an empty array) yields SqlTypes.EMPTY_BYTES, and any tag
   * other than 0 to 20 goes to file.readBytesRecord.
   */
  public byte[] readBytes(byte[] buff,int ptr) throws SQLException{
  	if(cacheEnabled)
    {
        int lend = ByteCodec.readUnsigned(buff, ptr, 4);
        if (lend > 0)
            return (byte[]) cache.get(lend);
        else
            return file.readBytesAt(-lend);
    }
        if (buff[ptr] > 0 && buff[ptr] < 20)
        {
            return ArrayUtil.copyRange(buff, ptr + 1, buff[ptr]);
        }
        else if (buff[ptr] == 0)
        {
            return SqlTypes.EMPTY_BYTES;
        }
        else if (buff[ptr] == 20)
            return (byte[]) cache.get(ByteCodec.readUnsigned(buff, ptr + 1, 4));

        else
            return file.readBytesRecord(buff, ptr);
  }

  /**
   * Copies the stored bytes into out at pos and returns the count: inline tag 5 copies
   * buff[ptr+1..ptr+5] and returns 5, while tag 0 copies nothing and returns 0.
   */
  public int copyBytes(byte[] buff,int ptr,byte[] out, int pos) throws SQLException {
  	if(cacheEnabled)
    {
        int lend = ByteCodec.readUnsigned(buff, ptr, 4);
        if (lend > 0)
        {
            byte byte1[] = (byte[]) cache.get(lend);
            System.arraycopy(byte1, 0, out, pos, byte1.length);
            return byte1.length;
        }
        else
            return file.readBytesInto(-lend,out, pos);
    }
        // Any tag outside 0 to 20 is read through the ObjectFile straight into out.
        byte fc = buff[ptr];
        if (fc >= 0 && fc < 20)
        {
            if(fc!=0)
                System.arraycopy(buff, ptr + 1, out, pos, fc);
            return fc;
        }

        if (fc == 20)
        {
            byte[] byte1 = (byte[]) cache.get(ByteCodec.readUnsigned(buff, ptr + 1, 4));
            System.arraycopy(byte1, 0, out, pos, byte1.length);
            return byte1.length;
        }
        else
          return file.readBytesRecordInto(buff,ptr,out,pos);
  }

  /**
   * Work area for compareBytes when values live in the ObjectFile; it is also the lock that
   * serialises those comparisons.
   */
  private transient ByteBuilder scratchBuffer;

	/**
	 * In cache mode both values are read with readBytes, null becoming an empty array. Otherwise
	 * inline values are compared in place, cached ones through their array, and file values are
	 * loaded into scratchBuffer.
	 */
	public int compareBytes(final byte[] b1,
			                int p1, final byte[] b2, int p2)
			    throws SQLException {

	  if(cacheEnabled) {
	    final byte[] r1 = this.readBytes(b1, p1);
	    final byte[] r2 = this.readBytes(b2, p2);
	    final byte[] b1o = r1 == null ? SqlTypes.EMPTY_BYTES : r1;
	    final byte[] b2o = r2 == null ? SqlTypes.EMPTY_BYTES : r2;
	    return ArrayUtil.compare(b1o, 0, b1o.length, b2o, 0, b2o.length);
	  }
	  else {
	    synchronized(scratchBuffer) {

	      // if necessary use $scratchBuffer for BLOBs

	      int l1;
	      byte[] v1;

	      // Inline case: l1 takes the length byte and p1 moves past it, so the data is
	      // v1[p1..p1+l1); tag 0 gives length 0.
	      if(b1[p1] >= 0 && b1[p1] < 20) {
	        v1 = b1;
	        l1 = b1[p1++];
	      }
	      else if(b1[p1] == 20) {
	        int ptr1 = ByteCodec.readUnsigned(b1, p1+1, 4);

	        v1 = (byte[]) this.cache.get(ptr1);
	        l1 = v1.length;
	        p1 = 0;
	      }
	      else {
	        // The first file value is read into scratchBuffer from offset 0, and its length l1
	        // says where the second one may start.
	        l1 = this.file.readBytesRecordBuffer(b1, p1, scratchBuffer, 0);
	        v1 = scratchBuffer.rawBuffer();
	        p1 = 0;
	      }
	      int l2;
	      byte[] v2;

	      if(b2[p2] >= 0 && b2[p2] < 20) {
	        v2 = b2;
	        l2 = b2[p2++];
	      }
	      else if(b2[p2] == 20) {
	        int ptr2 = ByteCodec.readUnsigned(b2, p2+1, 4);

	        v2 = (byte[]) this.cache.get(ptr2);
	        l2 = v2.length;
	        p2 = 0;
	      }
	      else {
	        // The second file value is written at offset l1 so it doesn't overwrite the first, and
	        // p2 points there.
	        l2 = this.file.readBytesRecordBuffer(b2, p2, scratchBuffer, l1);
	        v2 = scratchBuffer.rawBuffer();
	        p2 = l1;
	      }
	      return ArrayUtil.compare( v1, p1, l1, v2, p2, l2);
	    }
	  }
	}
}
