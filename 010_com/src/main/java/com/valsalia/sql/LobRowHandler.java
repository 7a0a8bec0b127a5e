/*
 * Keeps a table's column metadata and per-row value records for a LobStorage file. Each record is
 * a fixed byte slice that holds an inline list of index/value pairs, or a locator to a block
 * written elsewhere in the file. readHeader parses two 17-byte sub-records from the header, at
 * offsets 47 and 69, and initRecords builds a KeyIndexer over the values of the second.
 * writeRecordData chooses inline or block storage, appending when it can, and rewrites the slice;
 * parseRecord and loadLobValues read it back, with decoded blocks cached in lobCache under
 * {location, length}. Static helpers build a new file's 512-byte header and first metadata record
 * from a column list.
 */
package com.valsalia.sql;

import com.dorlafen.codec.Base64Decoder;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BitUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Context;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.StringCodec;
import com.dorlafen.global.StringIntMap;
import com.dorlafen.json.KeyIndexer;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;
import com.valsalia.paradox.ByteShifter;

import java.sql.SQLException;

public class LobRowHandler extends LobStorage {
	/**
	 * When set, close, flushConnection and writeString forward to it and then drop it, and tag-60
	 * values in readCustom are read through it.
	 */
	private LobStorage lobDelegate;
	private KeyIndexer metaData;
	/**
	 * Metadata record parsed from header bytes 69..85; staged changes to it reach disk through
	 * flushRecord or writeLobs.
	 */
	private BytesValue header2;
	private BytesValue secondaryRecord;
	protected static final byte TYPE_NONE2 = 0;
	protected static final byte TYPE_INLINE = 1;
	protected static final byte TYPE_POINTER = 2;
	protected static final byte TYPE_LOB = 3;
	protected static final byte TAG_LOB_INLINE = (byte)48;
	protected static final byte TAG_LOB_LOCATOR = (byte)51;
	/**
	 * Applied to lobCache each time cacheEntry runs.
	 */
	private int cacheLimit = 10000;
	private EncodingMap lobCache;
	protected static final int MAX_REWRITES = 10;

	public LobRowHandler(VfsEntry entry, int mode, int chunkSize)
	throws SQLException
	{
		super(entry, mode, chunkSize);
	}

	@Override
	protected void readHeader()
	throws SQLException
	{
		super.readHeader();
		// Rebuilt on every readHeader, so writeLobs, which calls readHeader again, also empties
		// the cache.
		this.lobCache = new EncodingMap(100);
		this.secondaryRecord = subHeader(this.header, 47);
		initRecords();
	}

	private void initRecords()
	throws SQLException
	{
		// writeRecord stores this int at bytes 65..68 next to the record, and it is passed to the
		// KeyIndexer with the parsed value list.
		int offset = ByteUtil.readInt(this.header, 65, 4);
		this.header2 = subHeader(this.header, 69);
		this.metaData = new KeyIndexer(this.header2.locator.stream, offset, true);
		// Reads the same header byte that setLobFlag changes and that buildHeaderBlock seeds from
		// its flag argument.
		this.metaData.setAddMissing(BitUtil.isFlagSet(this.header[64]));
	}

	@Override
	public synchronized void close()
	throws SQLException
	{
		super.close();
		if (this.lobDelegate != null) {
			this.lobDelegate.close();
			this.lobDelegate = null;
		}

	}

	@Override
	protected int flushConnection()
	throws SQLException
	{
		// Returns 2 when a delegate was also flushed, else 1; the delegate is cleared, so a second
		// call returns 1.
		super.flushConnection();
		if (this.lobDelegate != null) {
			this.lobDelegate.flushConnection();
			this.lobDelegate = null;
			return 2;
		}

		return 1;
	}

	@Override
	protected int writeString(String value)
	throws SQLException
	{
		super.writeString(value);
		if (this.lobDelegate != null) {
			this.lobDelegate.writeString(value);
			this.lobDelegate = null;
			return 2;
		}

		return 1;
	}

	@Override
	public void setLongWriter(Context context)
	{
		super.setLongWriter(context);
		if (this.lobDelegate != null) {
			this.lobDelegate.setLongWriter(context);
		}

	}

	@Override
	public boolean writeCustom(SerialBuffer buffer, Object[] values, Object value)
	throws SQLException
	{
		byte lobType;
		// Only values that typeOf rates above zero take this path; values is replaced even with no
		// delegate, so super then receives the one-element type array.
		if ((lobType = typeOf(value)) > 0) {
			values = new Object[] { new Byte(lobType) };
			if (this.lobDelegate != null) {
				// The delegate runs before values[0] is serialized, so whatever it leaves in that
				// slot is what gets stored.
				this.lobDelegate.writeCustom(buffer, values, value);
				// This is the layout readCustom expects: tag 60, the lob type byte, then values[0],
				// which readCustom casts back to long[] as the locator.
				buffer.writeRawByte((byte)60);
				buffer.writeRawByte(lobType);
				buffer.serialize(values[0]);
				return true;
			}
		}

		return super.writeCustom(buffer, values, value);
	}

	@Override
	public Object readCustom(byte[] bytes, int[] position)
	throws SQLException
	{
		// The tag byte is consumed here; position[0] then points at the lob type byte.
		switch (bytes[(position[0]++)]) {
		case 60:
			try {
				byte lobType = bytes[(position[0]++)];
				long[] locator = (long[])SerialBuffer.deserialize(bytes, position);
				return this.lobDelegate.readLob(lobType, locator);
			}
			catch (Exception e) {
				// With no delegate, the readLob call above fails and lands here, and this message
				// names the missing file rather than bad data.
				if (this.lobDelegate == null) {
					throw ErrorFactory.create("Failed to find lob4lob file.", 139264);
				}

				throw ErrorFactory.create("Dirty lob data" + e.getMessage(), 139264);
			}

		}

		// Steps back over the tag so super reads it again itself.
		position[0] -= 1;
		return super.readCustom(bytes, position);
	}

	/**
	 * Changes only the in-memory header; the byte reaches disk when writeRecord rewrites header
	 * bytes 64..85.
	 */
	public void setLobFlag(boolean enabled)
	{
		if (enabled)
			this.header[64] = BitUtil.setBit(this.header[64], 0);
		else
			this.header[64] = BitUtil.clearBit(this.header[64], 0);
	}

	protected IntObjectList getValues()
	{
		return this.header2.locator.stream;
	}

	/**
	 * Renames a metadata key and returns its index, or Integer.MIN_VALUE when oldName is absent,
	 * in which case nothing changes.
	 */
	public int setNamedValue(String oldName, String newName)
	{
		int i = this.metaData.getKeyMap().remove(oldName);
		if (i != -2147483648) {
			Object value = this.metaData.valueAt(i);
			// Entries built by writeTable are {name, int[]} arrays, so only the name slot is
			// replaced; any other value is replaced whole.
			if (value instanceof Object[])
				((Object[])value)[0] = newName;
			else {
				value = newName;
				this.metaData.getValues().put(i, value);
			}
			this.metaData.getKeyMap().put(newName, i);
			this.metaData.setModified(true);
			// Staging the new value in header2's attributes lets a later flushRecord persist the
			// rename.
			this.header2.setAttribute(i, value);
		}
		return i;
	}

	protected void flushRecord()
	throws SQLException
	{
		// A non-strict write; writeRecordData returns false and writes nothing when no attribute
		// is staged.
		writeRecord(false, this.header2, this.metaData.getMaxIndex());
	}

	/**
	 * 17 bytes match the record slice: 69 + 17 = 86, the end of the 22 bytes from offset 64 that
	 * writeRecord writes back.
	 */
	private BytesValue subHeader(byte[] source, int offset)
	throws SQLException
	{
		byte[] bytes = new byte[17];
		System.arraycopy(source, offset, bytes, 0, bytes.length);
		BytesValue record = new BytesValue(bytes);
		parseRecord(record, 0);
		return record;
	}

	public synchronized void setLockTimeout(int timeout)
	throws SQLException
	{
		this.file.setLockTimeout(timeout);
	}

	/**
	 * Builds a fresh 512-byte header: type at byte 30, the header size 512 at bytes 31..32, and
	 * the block size at 33..34.
	 */
	private static final byte[] buildHeaderBlock(byte type, int blockSize, boolean b)
			throws SQLException {
		byte[] bytes = new byte[512];

		ArrayUtil.copyInto(HEADER, bytes, 0);
		bytes[30] = type;// 0x1e
		ByteUtil.write(512, bytes, 31, 2);

		// Clamps to 24..256, so 10 becomes 24 and 1000 becomes 256.
		blockSize=blockSize<24?24:blockSize>256?256:blockSize;
		ByteUtil.write(blockSize, bytes, 33, 2);

		if (b) {
			bytes[64] |= 1;
		}
		// Index -1 stands until writeRecord stores the real one.
		ByteUtil.write(-1, bytes, 65, 4);
		bytes[90] = 12;
		return bytes;
	}

	/**
	 * Writes a new file whose header and metadata copy this table's, with this handler's chunkSize
	 * as block size and the argument as chunk size.
	 */
	public VfsEntry createTempTable( int chunkSize,StorageConfig config)
			throws SQLException {
		VfsEntry entry = this.connection.createFile("TMPL",
				this.connection.getExtension());
		// The bytes and value list are cloned so writing the copy leaves header2 unchanged;
		// longValues and attributes are shared.
		BytesValue record = new BytesValue(this.header2.getBytes().clone());
		record.locator = new CounterState();
		record.locator.longValues = this.header2.locator.longValues;
		record.locator.stream = this.header2.locator.stream == null ? null : (IntObjectList)this.header2.locator.stream.clone();
		record.attributes = this.header2.attributes;
		writeTableWithHeader(entry, record,this.metaData.getMaxIndex(),BitUtil.isFlagSet(this.header[64]),this.chunkSize, chunkSize);
		return entry;
	}

	public static boolean isDynamicColumn(Column column)
	{
		Object defaultValue = column.getDefaultValue();
		if ((defaultValue instanceof String))
			return "dynamic".equalsIgnoreCase((String)defaultValue);
		return false;
	}

	/**
	 * Writes a new table file, staging one metadata entry per column and then writing it as the
	 * first record.
	 */
	public static void writeTable(VfsEntry entry, ObjectArrayList columns, int chunkSize)
	throws SQLException
	{
		BytesValue record = new BytesValue(17);
		record.locator = new CounterState();
		record.locator.longValues = new long[] { 0L, 0L };
		record.locator.stream = new IntObjectList();
		int i = -1;
		boolean dynamic = false;
		StringIntMap names = new StringIntMap(16, true);

		for (int j = 0; j < columns.size(); j++) {
			Column column = (Column)columns.get(j);
			// The _LobNoSQL_ column gets no entry; its default value only decides the dynamic
			// flag.
			if ("_LobNoSQL_".equalsIgnoreCase(column.getText())) {
				dynamic = isDynamicColumn(column);
			} else {
				int k = names.indexOf(column.getText());
				if (k == Integer.MIN_VALUE)
					k = ++i;
				// Each entry is {name, int[]{sqlType, precision, scale, aux, readOnly as 1 or 0}};
				// for columns A, _LobNoSQL_, B, A gets 0, B gets 1, and i ends at 1, or -1 with no
				// entries.
				record.setAttribute(k, new Object[] { column.getText(), new int[] { 
					column.getSqlType(), column.getPrecision(), column.getScale(), column.getAuxValue(), column.isReadOnly() ? 1 : 0 } });
			}
		}
		// A block size of 24 is the smallest the clamp allows.
		writeTableWithHeader(entry, record, i, dynamic, 24, chunkSize);
	}

	/**
	 * Writes the header first, then reopens the file to write the record in strict mode, so a null
	 * record leaves only the header.
	 */
	public static void writeTableWithHeader(VfsEntry entry, BytesValue record, int index, boolean dynamic, int blockSize, int chunkSize)
	throws SQLException
	{
		StorageFactory.writeAll(entry, buildHeaderBlock((byte)30, blockSize, dynamic), chunkSize, entry.getSource());

		if (record != null) {
			// Mode 1 is non-zero, so writeRecordData may append to earlier data; closing in
			// finally releases the file even when the write fails.
			LobRowHandler handler = new LobRowHandler(entry, 1, chunkSize);
			try {
				handler.readHeader();
				handler.writeRecord(true, record, index);
			} finally {
				handler.close();
			}
		}
	}

	/**
	 * Rewrites the file as a bare header plus the current metadata record.
	 */
	public int writeLobs()
			throws SQLException {
		BytesValue bytesValue = this.header2;
		// Record and index are saved first because readHeader below replaces header2 and metaData.
		int index=this.metaData.getMaxIndex();
		byte[] bytes = buildHeaderBlock(getHeaderType(), this.chunkSize, BitUtil.isFlagSet(this.header[64]));
		this.file.writeFully(0L, bytes);// 从offset 0重写整个文件头
		this.file.setLength(bytes.length);

		this.readHeader();
		if (bytesValue != null) {
			this.writeRecord(true, bytesValue,index);
			// readHeader already ran initRecords, but against the reset header; running it again
			// picks up the record just written.
			initRecords();
		}
		return 1;
	}

	/**
	 * The record is written into its own 17-byte slice: offset 0, with its full length as the
	 * inline limit.
	 */
	private void writeRecord(boolean strict, BytesValue record, int index)
	throws SQLException
	{
		// Success means the slice was rebuilt, so bytes 64..85 (flag byte, index, record) are
		// copied into the header and written as one 22-byte span.
		if (writeRecordData(strict, this, record, 0, record.getBytes().length, 0, this.connection.getSource())) {
			ByteUtil.write(index, this.header, 65, 4);
			System.arraycopy(record.getBytes(), 0, this.header, 69, record.getBytes().length);
			this.file.writeAt(64L, this.header, 64, 22);
		}
	}

	public void cacheEntry(long[] key, IntObjectList values)
	{
		this.lobCache.setLimit(this.cacheLimit);
		this.lobCache.put(key, values);
	}

	public void evictEntry(long[] key)
	{
		this.lobCache.remove(key);
	}

	protected int getBufferLength()
	{
		return this.header.length;
	}

	/**
	 * Writes key then value for each entry; a null written with includeNulls is read back by the
	 * parse loops as a removal, which lets appended data delete earlier values.
	 */
	public static void writeValues(SerialBuffer buffer, IntObjectList values, boolean includeNulls, Context context)
	throws SQLException
	{
		int[] keys=values.keys();
		for (int i=0;i<keys.length;i++)
			{
				Object value = values.get(keys[i]);

			if ((value == null) && (!includeNulls))
				continue;
				buffer.writeInteger(keys[i]);
				buffer.serialize(value, context);
			}
	}

	protected byte readType(BytesValue record, int offset)
	throws SQLException
	{
		return (byte)BitUtil.typeOf(record.getBytes()[offset]);
	}

	/**
	 * Sets record.locator from the slice: inline payloads are decoded in place, pointer and Base64
	 * forms go through loadLobValues.
	 */
	protected void parseRecord(BytesValue record, int offset)
	throws SQLException
	{
		byte[] arrayOfByte = record.getBytes();
		byte totalByte = arrayOfByte[(offset++)];
		int type = BitUtil.typeOf(totalByte);

		record.locator = new CounterState();
		// 0: 无数据, 1: 内联数据, 2: 指针, 其它: Base64编码的定位符
		switch (type) {
		case 0:
			break;
		case 1:
			try {
				// For an inline record with a one-byte length of 20, the length sits at byte 1,
				// entries span 2..21, and longValues becomes {2, 20}.
				int indexLen = BitUtil.firstLength(totalByte) + 1;
				int totalLen = ByteUtil.readInt(arrayOfByte, offset, indexLen);
				offset += indexLen;
				IntObjectList intObjectList = new IntObjectList();
				record.locator.stream = intObjectList;
				int[] pos = SerialBuffer.newIndex();
				SerialBuffer.setPosition(pos, offset);
				record.locator.longValues = new long[] { offset, totalLen };
				totalLen += offset;
				// Later pairs override earlier ones, so data appended after a rewrite takes effect
				// in order.
				while (SerialBuffer.hasMoreAt(pos, totalLen)) {
					int idx = SerialBuffer.readInteger(arrayOfByte, pos);
					Object obj = SerialBuffer.readObject(arrayOfByte, pos, this.fallbackWriter);
					if (obj == null) {
						intObjectList.removeIndex(idx);
					} else {
						intObjectList.put(idx, obj);
					}
				}
				break;
			} catch (SQLException sqlEx) {
				// In error modes 1 and 2 a bad payload is tolerated; the record keeps whatever
				// locator fields were set before the failure.
				switch (this.connection.getSource().errorMode) {
				case 1:
				case 2:
					break;
				default:
					throw sqlEx;
				}
				break;
			}
		default:
			try {
				long locBytes;
				long lobLen;
				// The pointer form packs the byte widths of location and length into the type
				// byte; other types read 64 Base64 bytes that must decode to two 8-byte longs.
				if (type == 2) {
					int locLen = BitUtil.firstLength(totalByte) + 1;
					int intLen = BitUtil.secondLength(totalByte) + 1;
					locBytes = ByteUtil.readLong(arrayOfByte, offset, locLen);
					offset += locLen;
					lobLen = ByteUtil.readLong(arrayOfByte, offset, intLen);
					offset += intLen;
				} else {
					byte[] decoded = Base64Decoder.decode(arrayOfByte, offset, 64);
					if (decoded.length != 16) {
						throw ErrorFactory.create("Found invalid NoSQL values.", 139264);
					}
					int[] locInt = SerialBuffer.newIndex();
					locBytes = SerialBuffer.readLongRaw(decoded, locInt);
					lobLen = SerialBuffer.readLongRaw(decoded, locInt);
				}
				loadLobValues(record.locator, locBytes, lobLen);
				break;
			} catch (SQLException sqlEx) {
				switch (this.connection.getSource().errorMode) {
				case 1:
				case 2:
					break;
				default:
					throw sqlEx;
				}
				break;
			}
		}
	}

	/**
	 * Fills state with the value list of the block at indexLoc/indexLength, from lobCache when
	 * possible.
	 */
	public void loadLobValues(CounterState state, long indexLoc, long indexLength)
			throws SQLException {
		long[] arrayOfLong = new long[] { indexLoc, indexLength };
		IntObjectList intObjectList = (IntObjectList) this.lobCache.get(arrayOfLong);
		// A cache miss resets intValues to {-1, 0}, so the append count restarts; a hit leaves
		// intValues as it was.
		if (intObjectList == null) {
			SerialBuffer serialBuffer = this.bufferPool.acquire();
			// findLastBlock takes intValues and its result bounds the truncate, so the buffer
			// holds only the block data before the pairs are replayed.
			state.intValues = new int[] { -1, 0 };
			truncate(serialBuffer, findLastBlock(indexLoc, indexLength, serialBuffer, state.intValues));

			intObjectList = new IntObjectList();
			state.stream = intObjectList;
			int[] pos = SerialBuffer.newIndex();
			while (serialBuffer.hasMore(pos)) {
				int i = serialBuffer.readInteger(pos);
				Object value = serialBuffer.readObject(pos, this.fallbackWriter);
				if (value == null)
					intObjectList.removeIndex(i);
				else
					intObjectList.put(i, value);
			}
			// The key array is also kept as longValues, so the locator and the cache share the
			// {location, length} pair.
			state.longValues = arrayOfLong;
			cacheEntry(arrayOfLong, intObjectList);
			this.bufferPool.release(serialBuffer);
		} else {
			state.longValues = arrayOfLong;
			state.stream = intObjectList;
		}
	}

	protected static boolean writeLobRecord(LobRowHandler handler, BytesValue record, int offset, int maxInline, int mode, StorageConfig config)
	throws SQLException
	{
		return writeRecordData(false, handler, record, offset, maxInline, mode, config);
	}

	/**
	 * Serializes a record's staged attributes and stores them inline or in a block, then rewrites
	 * the record bytes at offset; returns false only when modify is off and nothing is staged.
	 */
	protected static boolean writeRecordData(boolean modify, LobRowHandler handler, BytesValue record, int offset, int maxInline, int mode, StorageConfig config)
	throws SQLException
	{
		if (record.locator == null)
			handler.parseRecord(record, offset);
		if ((!modify) && (record.attributes == null))
			return false;
		// 是否尝试追加到已有数据之后
		boolean flag = !modify && (mode != 0 || record.locator.intValues != null && record.locator.intValues[1] < 10);
		SerialBuffer buffer = handler.bufferPool.acquire();
		// Nulls are kept here because in append form they must delete earlier values.
		if (record.attributes != null)
			writeValues(buffer, record.attributes, true, handler.fallbackWriter);
		IntObjectList merged = null;
		Object pending = null;
		byte type;
		switch (config.rowMapping) {
		// Row mapping 4 and 6 use the Base64 locator form, whatever the stored type byte
		// says, when the record has room for the 64 bytes that parseRecord reads.
		case 4:
		case 6:
			type = record.getBytes().length - offset > 64 ? 3 : handler.readType(record, offset);
			break;
		default:
			type = handler.readType(record, offset);
			break;
		}

		switch (type) {
		case 0:
		case 1:
			{
				int inlineLen = record.locator.getIntValue();
				int n = buffer.size() + inlineLen;
				// With a one-byte length, a 17-byte slice holds 15 payload bytes: lobSizeOf(15) =
				// 1 + 1 + 15 = 17, while 16 gives 18 and does not fit.
				boolean fits = flag && lobSizeOf(n) <= maxInline;
				// When appending is off or too large, stored and staged values are merged and
				// rewritten without nulls, since a full list needs no deletion markers.
				if ((!flag || !fits) && record.locator.stream != null && record.locator.stream.getSize() > 0) {
					merged = (IntObjectList)record.locator.stream.clone();
					if (record.attributes != null) {
						merged.putAll(record.attributes);
					}
					SerialBuffer full = handler.bufferPool.acquire();
					writeValues(full, merged, false, handler.fallbackWriter);
					fits = lobSizeOf(full.size()) <= maxInline;
					handler.bufferPool.release(buffer);
					buffer = full;
					Object discarded = null;
					// The merged list replaces the old payload, so nothing before it is kept.
					inlineLen = 0;
					n = buffer.size();
				}
				if (fits) {
					byte[] bytes = record.getBytes();
					int j = offset;
					// Nothing to store, so the slice is marked type 0 and the locator cleared.
					if (buffer.size() == 0) {
						bytes[j] = 0;
						record.locator = new CounterState();
						record.attributes = null;
						break;
					}
					int k = BitUtil.byteCount(n);
					if (merged != null) {
						bytes[j] = 1;
						bytes[j] |= (byte)(k - 1 << 2);
						record.locator.stream = merged;
					} else {
						// If the width of the length field changes, the existing payload is moved
						// so it still starts right after the field.
						int oldLen = BitUtil.firstLength(bytes[j]) + 1;
						bytes[j] = 1;
						if (oldLen != k) {
							bytes[j] |= (byte)(k - 1 << 2);
							ByteShifter.shiftRange(bytes, j + 1 + oldLen, j + 1 + k, inlineLen);
						}
						if (record.locator.stream == null)
							record.locator.stream = record.attributes;
						else {
							// With a non-zero mode the list is cloned first, so a list held in
							// lobCache is not changed in place.
							if (mode != 0)
								record.locator.stream = (IntObjectList)record.locator.stream.clone();
							record.locator.stream.putAll(record.attributes);
						}
					}
					record.attributes = null;
					j++;
					ByteUtil.write(n, bytes, j, k);
					j += k;
					// Same {payload start, length} form that parseRecord builds.
					record.locator.longValues = new long[] { j, inlineLen + buffer.size() };
					// New bytes go after the inlineLen bytes kept from before, which is 0 after a
					// merge.
					ArrayUtil.copyRange(buffer.getBuffer(), bytes, j + inlineLen, buffer.size());
					break;
				}
				// Falls through to block storage as a full write.
				flag = false;
			}
		default:
			{
				// The same merge as the inline case, skipped if that case already built it.
				if (!flag && merged == null && record.locator.stream != null && record.locator.stream.getSize() > 0) {
					merged = (IntObjectList)record.locator.stream.clone();
					if (record.attributes != null) {
						merged.putAll(record.attributes);
					}
					SerialBuffer full = handler.bufferPool.acquire();
					writeValues(full, merged, false, handler.fallbackWriter);
					handler.bufferPool.release(buffer);
					buffer = full;
					Object discarded = null;
				}
				byte[] bytes = record.getBytes();
				int j = offset;
				// With nothing to store, type 3 records get TAG_LOB_INLINE and others the empty
				// type 0.
				if (!flag && buffer.size() == 0) {
					bytes[j] = type == 3 ? TAG_LOB_INLINE : (byte)0;
					record.locator = new CounterState();
					record.attributes = null;
				} else {
					long l = record.locator.getLongValue();
					// Appends only when allowed and the current location is at or past
					// getBufferLength(), the header size, that is, when a block already exists.
					boolean append = flag & l >= handler.getBufferLength();
					long[] arrayOfLong = handler.writeBlock(l, buffer.getBuffer(), 0, buffer.size(), append, mode == 0, !append, config.flushMode);
					// A full write caches the whole list under the new {location, length} and
					// resets the append count.
					if (!append) {
						record.locator.stream = (merged == null ? record.attributes : merged);
						handler.cacheEntry(arrayOfLong, record.locator.stream);
						record.locator.longValues = arrayOfLong;
						record.locator.intValues = new int[] { -1, 0 };
					} else {
						if (record.locator.stream == null)
							record.locator.stream = record.attributes;
						else {
							if (mode != 0)
								record.locator.stream = (IntObjectList)record.locator.stream.clone();
							if (record.attributes != null)
								record.locator.stream.putAll(record.attributes);
						}
						// After an append the location is unchanged; only the length taken from
						// writeBlock's result is updated.
						record.locator.setValue(arrayOfLong[1]);

						record.locator.intValues[1] += 1;
					}
					record.attributes = null;
					// Base64 of 16 bytes is 24 characters, copied after the tag.
					if (type == 3) {
						bytes[(j++)] = TAG_LOB_LOCATOR;
						byte[] raw = new byte[16];
						ByteUtil.write(record.locator.longValues[0], raw, 0, 8);
						ByteUtil.write(record.locator.longValues[1], raw, 8, 8);
						ArrayUtil.copyInto(StringCodec.encode(Base64Decoder.encode(raw), "ISO8859_1"), bytes, j);
					} else {
						// If longByteCount gives 3 for the location and 2 for the length, the type
						// byte is 2 | 2<<2 | 1<<5 = 42, which parseRecord splits with firstLength
						// and secondLength.
						bytes[j] = 2;
						int k = BitUtil.longByteCount(record.locator.longValues[0]);
						int i1 = BitUtil.longByteCount(record.locator.longValues[1]);
						bytes[j] |= (byte)(k - 1 << 2);
						bytes[j] |= (byte)(i1 - 1 << 5);
						j++;
						ByteUtil.write(record.locator.longValues[0], bytes, j, k);
						j += k;
						ByteUtil.write(record.locator.longValues[1], bytes, j, i1);
						j += i1;
					}
				}
				break;
			}
		}

		handler.bufferPool.release(buffer);
		return true;
	}

	/**
	 * Staged values stay in attributes until the next writeRecordData stores them.
	 */
	protected static void setRecordValue(BytesValue record, int index, Object value)
	{
		if (record.attributes == null)
			record.attributes = new IntObjectList();
		record.attributes.put(index, value);
	}

	/**
	 * Type byte, length field and payload.
	 */
	protected static int lobSizeOf(int length)
	{
		return 1 + BitUtil.byteCount(length) + length;
	}

	/**
	 * Returns a field's value by name, staged values first, then the stored list.
	 */
	protected static final Object getFieldValue(LobRowHandler handler, BytesValue record, int offset, String name)
	throws SQLException
	{
		int i = handler.metaData.indexOf(name);
		if (record.attributes != null) {
			Object value = record.attributes.lookup(i);
			// MISSING tells an absent key from a staged null, so a staged null returns null
			// without reading stored data.
			if (value != IntObjectList.MISSING) {
				return value;
			}
		}
		Object result = null;
		if (record.locator == null)
			handler.parseRecord(record, offset);
		if (record.locator.stream != null) {
			result = record.locator.stream.get(i);
		}

		return result;
	}

	/**
	 * Removes virtual and NoSQL columns from columns when scan is set, then returns the virtual
	 * list with a wrapped lob column appended, or null.
	 */
	public static ObjectArrayList collectLobColumns(ObjectListBase columns, ObjectArrayList lobColumns, Column lobColumn, boolean scan, StorageConfig config)
	throws SQLException
	{
		if (scan) {
			for (int i = 0; i < columns.size(); i++) {
				Object item = columns.get(i);
				if ((item instanceof Column)) {
					Column column = (Column)item;
					if (column.isVirtual()) {
						if (lobColumns == null)
							lobColumns = new ObjectArrayList();
						lobColumns.add(column);
					} else if (column.isLobNoSql()) {
						lobColumn = column;
					} else {
						continue;
					}
					// Steps i back so the element moved into slot i is not skipped.
					columns.remove(i);
					i--;
				}
			}
		}

		// An empty list survives only when the lob column is dynamic; otherwise no lob column is
		// added.
		if ((lobColumns == null) || (lobColumns.size() == 0)) {
			if ((lobColumn != null) && (isDynamicColumn(lobColumn))) {
				if (lobColumns == null)
					lobColumns = new ObjectArrayList();
			}
			else
				lobColumns = null;
		}
		if (lobColumns != null) {
			lobColumn = wrapLobColumn(lobColumn, false, config);

			columns.add(lobColumn);
			lobColumns.add(lobColumn);
		}
		return lobColumns;
	}

	/**
	 * Returns a read-only _LobNoSQL_ binary column wide enough for the record format, reusing the
	 * given column when it already qualifies.
	 */
	public static Column wrapLobColumn(Column column, boolean replace, StorageConfig config)
	{
		Object defaultValue = null;
		int i;
		// Mappings 4 and 6 need 65 bytes: one tag byte plus the 64 Base64 bytes parseRecord reads;
		// others need the 17-byte slice.
		switch(config.rowMapping){
		case 4:
		case 6:
			i=65;
			break;
		default:
			i = 17;
			break;
		}
		// A binary column of another SQL type, or narrower than the minimum, is replaced, keeping
		// only its default value.
		if (((column instanceof BinaryColumn)) && (
				(column.getSqlType() != -3) || 
				(column.getPrecision() < i))) {
			defaultValue = column.getDefaultValue();
			column = null;
		}
		// replace swaps any remaining column, keeping its precision and default.
		if ((replace) && (column != null)) {
			defaultValue = column.getDefaultValue();
			i = column.getPrecision();
			column = null;
		}
		// A null input column also gets the minimum width and no default.
		if (column == null) {
			BinaryColumn binaryColumn = new BinaryColumn(-3, i, 0, null);
			binaryColumn.setName("_LobNoSQL_");
			binaryColumn.setReadOnly(true);
			binaryColumn.setDefaultValue(defaultValue);
			column = binaryColumn;
		}
		return column;
	}

}
