/*
 * Encodes values into fixed slots of a caller's byte array and decodes them back, keeping each
 * value in an in-memory map under a generated integer key, or in an ObjectStore once the map
 * reaches its entry limit. The useCache flag picks one of two slot layouts, and each read must use
 * the layout its write used. With useCache the slot is a 4-byte key, positive for map entries.
 * Without it the first byte is a tag: 0 for null, 1 to 19 for an inline byte length, 20 for a map
 * key in the next 4 bytes, and negative for a value handed to the store.
 */
package com.valsalia.aggregate;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Constants;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.IntObjectList;
import com.dorlafen.global.SerialBuffer;
import com.valsalia.storage.ObjectStore;
import com.valsalia.storage.StorageConfig;

import java.sql.SQLException;

/**
 * Encodes values into byte buffers, keeping them in an in-memory cache while it has room
 * and in an external object store otherwise.
 */
class CachingCodec
{
	/**
	 * Read by every method, so slots written before a change would be decoded under the other
	 * layout.
	 */
	boolean useCache;
	/**
	 * This is the last key handed out. Pre-incrementing it under the object lock makes keys start
	 * at 1 and stay distinct, and the readers rely on that to tell map keys (above 0) from store
	 * references.
	 */
	private transient int counter = 0;
	private transient IntObjectList cache = new IntObjectList();
	private transient ObjectStore codec;
	/**
	 * Used only by compareBytes, which locks on it while out-of-line values sit in it.
	 */
	private transient SerialBuffer tmpbuf;
	/**
	 * Once the map holds this many entries, new values go to the object store instead.
	 */
	private transient int threshold;


	/**
	 * Closes the store when the garbage collector finalizes this object.
	 */
	@Override
	protected void finalize()
	{
		release();
	}
	/**
	 * The null checks make a second call do nothing.
	 */
	public void release()
	{
		if (cache != null)
			cache = null;
		if (codec != null)
		{
			codec.close();
			codec = null;
		}
	}
	public CachingCodec(boolean useCache, StorageConfig config)
	{
		this.useCache = useCache;
		codec = new ObjectStore(null, config, true, null);
		threshold = config.maxCacheEntries;
		tmpbuf = new SerialBuffer();
	}
	/**
	 * With useCache the slot always takes 4 bytes. Without it, a null takes 1 byte and a map entry
	 * takes 5. A byte array under 20 bytes takes 1 plus its length: a 5-byte array writes 5 and
	 * then the bytes, 6 bytes in all.
	 */
	public void writeValue(Object value, byte[] buf, int pos) throws SQLException
	{
		if (useCache)
		{
			if (cache.size() < threshold)
			{ // 使用缓存
				int key;
				synchronized (this)
				{
					key = ++counter;
					cache.put(key, value);
				}
				ByteUtil.writeInt(key, buf, pos, 4);
			}
			else
			{ // 缓存不全使用小数据直接写入或使用外部缓存法写入
				codec.writeObject(value, buf, pos);
			}
		}
		else
		{
			if (value == null)
			{
				buf[pos] = 0;
			}
			else if (value instanceof byte[] && ((byte[]) value).length < 20)
			{
				byte[] bc = (byte[]) value;
				buf[pos] = (byte) bc.length;
				ArrayUtil.copy(bc, 0, buf, pos + 1, bc.length);
			}
			else
			{
				if (cache.size() < threshold)
				{ // 使用缓存
					int key;
					synchronized (this)
					{
						key = ++counter;
						cache.put(key, value);
					}
					buf[pos] = (byte) 20;
					ByteUtil.writeInt(key, buf, pos + 1, 4);
				}
				else
				{ // 缓存不全使用小数据直接写入或使用外部缓存法写入
					codec.writeObjectRef(value, buf, pos);
				}
			}
		}
	}
	/**
	 * Reverses writeValue using the same tag rules. For example, a first byte of 3 returns a new
	 * 3-byte array copied from pos+1.
	 */
	public Object readValue(byte[] buf, int pos) throws SQLException
	{
		if (useCache)
		{
			int key = ByteUtil.readInt(buf, pos, 4);
			// Keys issued by the counter are positive, so any other value is negated and resolved
			// by the store.
			if (key > 0)
				return cache.fetch(key);
			else
				return codec.readObject(-key);
		}
		else
		{
			int len = buf[pos];
			if (len > 0 && len < 20)
				return ArrayUtil.subArray(buf, pos + 1, len);
			else if (buf[pos] == 0)
				return null;
			else if (buf[pos] == 20)
				return cache.fetch(ByteUtil.readInt(buf, pos + 1, 4));
			else if (buf[pos] < 0)
			{
				return codec.readObjectRef(buf, pos);
			}
			else if (buf[pos] > 0)
				return ArrayUtil.subArray(buf, pos + 1, len);
			else
				return null;
		}
	}
	/**
	 * Uses the same decoding as readValue, but map entries are read with get instead of fetch, and
	 * store entries go through the store's caching readers.
	 */
	public Object readObjectAt(byte[] buf, int pos) throws SQLException
	{
		if (useCache)
		{
			int key = ByteUtil.readInt(buf, pos, 4);
			if (key > 0)
				return cache.get(key);
			else
				return codec.readObjectCaching(-key);
		}
		else
		{
			int len = buf[pos];
			if (len > 0 && len < 20)
				return ArrayUtil.subArray(buf, pos + 1, len);
			else if (buf[pos] == 0)
				return null;
			else if (buf[pos] == 20)
				return cache.get(ByteUtil.readInt(buf, pos + 1, 4));
			else
				return codec.readObjectRefCaching(buf, pos);
		}
	}
	public void writeBytes(byte[] value, byte[] buf, int pos) throws SQLException
	{
		if (useCache)
		{
			if (cache.size() < threshold)
			{ // 使用缓存
				int key;
				synchronized (this)
				{
					key = ++counter;
					cache.put(key, value);
				}
				ByteUtil.writeInt(key, buf, pos, 4);
			}
			else
			{ // 缓存不全使用小数据直接写入或使用外部缓存法写入
				codec.writeRaw(value, buf, pos);
			}
		}
		else
		{
			if (value == null)
			{
				buf[pos] = 0;
			}
			else if (value.length < 20)
			{
				buf[pos] = (byte) value.length;
				System.arraycopy(value, 0, buf, pos + 1, value.length);
			}
			else
			{
				if (cache.size() < threshold)
				{ // 使用缓存
					int key;
					synchronized (this)
					{
						key = ++counter;
						cache.put(key, value);
					}
					buf[pos] = (byte) 20;
					ByteUtil.writeInt(key, buf, pos + 1, 4);
				}
				else
				{ // 缓存不全使用小数据直接写入或使用外部缓存法写入
					codec.writeRawRef(value, buf, pos);
				}
			}
		}
	}
	/**
	 * Unlike readValue, a null tag yields Constants.EMPTY rather than null.
	 */
	public byte[] readBytes(byte[] buf, int pos) throws SQLException
	{
		if (useCache)
		{
			int key = ByteUtil.readInt(buf, pos, 4);
			if (key > 0)
				return (byte[]) cache.get(key);
			else
				return (byte[]) codec.readObjectAt(-key);
		}
		else
		{
			int len = buf[pos];
			if (len > 0 && len < 20)
			{
				return ArrayUtil.subArray(buf, pos + 1, len);

			}
			else if (buf[pos] == 0)
			{
				return Constants.EMPTY;
			}
			else if (buf[pos] == 20)
			{
				return (byte[]) cache.get(ByteUtil.readInt(buf, pos + 1, 4));
			}
			else
			{
				return codec.readBytesRef(buf, pos);
			}
		}
	}
	/**
	 * Copies the bytes stored at pos into returnBuf.
	 *
	 * @return int the number of bytes copied
	 */
	public int readBytesInto(byte[] buf, int pos, byte[] returnBuf, int returnPos) throws SQLException
	{
		if (useCache)
		{
			int key = ByteUtil.readInt(buf, pos, 4);
			if (key > 0)
			{
				byte[] value = (byte[]) cache.get(key);
				System.arraycopy(value, 0, returnBuf, returnPos, value.length);
				return value.length;
			}
			else
				return codec.readBytesInto(-key, returnBuf, returnPos);
		}
		else
		{
			int len = buf[pos];
			// A tag of 0 falls in this branch and returns 0 without copying, so a null and an
			// empty array read back the same way.
			if (len >= 0 && len < 20)
			{
				int off = 1;
				if (len != 0)
					System.arraycopy(buf, pos + off, returnBuf, returnPos, len);
				return len;
			}
			else if (len == 20)
			{
				byte[] value = (byte[]) cache.get(ByteUtil.readInt(buf, pos + 1, 4));
				System.arraycopy(value, 0, returnBuf, returnPos, value.length);
				return value.length;
			}
			else
			{
				return codec.readBytesRefInto(buf, pos, returnBuf, returnPos);
			}
		}
	}
	/**
	 * With useCache both values are read in full first. Otherwise inline and map values are
	 * compared where they lie, and only store values are copied into tmpbuf.
	 */
	public int compareBytes(byte[] buf1, int pos1, byte[] buf2, int pos2) throws SQLException
	{
		if (useCache)
		{
			byte[] data1 = readBytes(buf1, pos1);
			byte[] data2 = readBytes(buf2, pos2);
			return ArrayUtil.compare(data1, 0, data1.length, data2, 0, data2.length);
		}
		else
		{
			// The lock keeps another comparison from overwriting tmpbuf while this one still reads
			// from it.
			synchronized (tmpbuf)
			{
				int off1, off2, len1, len2;
				byte[] betab1, betab2;

				len1 = buf1[pos1];
				if (len1 >= 0 && len1 < 20)
				{
					betab1 = buf1;
					off1 = pos1 + 1;
				}
				else if (len1 == 20)
				{
					betab1 = (byte[]) cache.get(ByteUtil.readInt(buf1, pos1 + 1, 4));
					// A map slot carries no length, so the length comes from the stored array.
					len1 = betab1.length;
					off1 = 0;
				}
				else
				{
					len1 = codec.readBytesRefIntoBuffer(buf1, pos1, tmpbuf, 0);
					betab1 = tmpbuf.getBuffer();
					off1 = 0;
				}
				len2 = buf2[pos2];
				if (len2 >= 0 && len2 < 20)
				{
					betab2 = buf2;
					off2 = pos2 + 1;
				}
				else if (len2 == 20)
				{
					betab2 = (byte[]) cache.get(ByteUtil.readInt(buf2, pos2 + 1, 4));
					len2 = betab2.length;
					off2 = 0;
				}
				else
				{
					// the second value is placed after the first one in the shared buffer
					len2 = codec.readBytesRefIntoBuffer(buf2, pos2, tmpbuf, len1);
					betab2 = tmpbuf.getBuffer();
					off2 = len1;
				}
				return ArrayUtil.compare(betab1, off1, len1, betab2, off2, len2);
			}
		}
	}
}
