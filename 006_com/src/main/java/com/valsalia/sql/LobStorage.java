/*
 * Extends a lob store so that each row keeps its values either inline in the row bytes, as an
 * offset and length reference into the file, or as that reference encoded in Base64 text.
 * decodeRow reads a row's leading byte to rebuild its value map. writeLobData merges the row's
 * pending properties into that map and writes the result back, appending to the old data where it
 * can. Rows read from the file are cached by location, and rows that share a cached map are cloned
 * before they change. The header keeps a flag bit, a name-registry position and a 17-byte row
 * holding column descriptors. When a delegate store is set, values of a positive lob type go to
 * it, and close, flush and SQL calls are passed on to it.
 */
package com.valsalia.sql;

import com.dorlafen.codec.Base64Codec;
import com.dorlafen.global.BitUtils;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.ObjectIntHashtable;
import com.dorlafen.json.NameRegistry;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.StoreFactory;

import java.sql.SQLException;

public class LobStorage extends LobStore
{
  /**
   * Secondary store for lob values; when null, writeValue uses the base encoding and marker 60
   * cannot be read.
   */
  private LobStore lobDelegate;
  /**
   * Highest index used in the name registry, kept in header bytes 65 to 68.
   */
  private int lobPosition;
  /**
   * Row built from header bytes 69 to 85; its source values hold the column descriptors that the
   * registry indexes.
   */
  private BinaryContent lobRow;
  /**
   * Built lazily by getIndex; loadHeader sets it back to null so the next use rebuilds it from the
   * fresh row.
   */
  private NameRegistry lobIndex;
  
  protected static final byte TYPE_NONE = 0;
  protected static final byte TYPE_INLINE = 1;
  protected static final byte TYPE_REF = 2;
  protected static final byte TYPE_NEW = 3;
  
  /**
   * Written as the row's first byte when NoSQL mode stores an empty row.
   */
  protected static final byte MARKER_EMPTY = 48;
  /**
   * Written before the Base64 text of the offset and length in NoSQL mode.
   */
  protected static final byte MARKER_NOSQL = 51;
  
  /**
   * cachePut trims the cache to this size before each insert; setCapacity changes it.
   */
  private int cacheLimit = 10000;
  private ObjectHashtable cache;
  protected static final int LOB_SPLIT_THRESHOLD = 10;

  public LobStorage(DatabaseFile file, int mode, int flags)
    throws SQLException
  {
    super(file, mode, flags);
  }

  protected void readHeader()
    throws SQLException
  {
    super.readHeader();
    // The cache is recreated on every header read, so rewrite drops all cached location maps.
    this.cache = new ObjectHashtable(100);
    loadHeader();
  }

  public synchronized void close()
    throws SQLException
  {
    super.close();
    if (this.lobDelegate != null)
    {
      this.lobDelegate.close();
      this.lobDelegate = null;
    }
  }

  protected int flushAndRelease()
    throws SQLException
  {
    // Returns 2 when a delegate was also flushed and 1 otherwise; the delegate is dropped either
    // way.
    super.flushAndRelease();
    if (this.lobDelegate != null)
    {
      this.lobDelegate.flushAndRelease();
      this.lobDelegate = null;
      return 2;
    }
    return 1;
  }

  protected int executeSql(String sql)
    throws SQLException
  {
    super.executeSql(sql);
    if (this.lobDelegate != null)
    {
      this.lobDelegate.executeSql(sql);
      this.lobDelegate = null;
      return 2;
    }
    return 1;
  }

  public void setFallbackHandler(ObjectCodec connection)
  {
    super.setFallbackHandler(connection);
    if (this.lobDelegate != null)
      this.lobDelegate.setFallbackHandler(connection);
  }

  public boolean writeValue(ByteBuffer buffer, Object[] args, Object value)
    throws SQLException
  {
    byte b = lobTypeOf(value);
    if (b > 0)
    {
      // The delegate gets a fresh one-element array holding the type byte; whatever args[0] holds
      // afterwards is written after the marker, and readValue decodes it as a long[] location.
      args = new Object[] { new Byte(b) };
      if (this.lobDelegate != null)
      {
        this.lobDelegate.writeValue(buffer, args, value);
        buffer.writeByte((byte)60);
        buffer.writeByte(b);
        buffer.writeObject(args[0]);
        return true;
      }
    }
    return super.writeValue(buffer, args, value);
  }

  public Object readValue(byte[] data, int[] cursor)
    throws SQLException
  {
    // The marker byte is consumed here; any marker other than 60 is stepped back so the base
    // reader sees it.
    switch (data[(cursor[0]++)])
    {
    // 60 marks a reference into the delegate lob file
    case 60:
      try
      {
        byte b = data[(cursor[0]++)];
        long[] location = (long[])ByteBuffer.readObject(data, cursor);
        return this.lobDelegate.createLob(b, location);
      }
      catch (Exception e)
      {
        // Any failure, even one caused by a missing delegate, is raised as an SQLException, with
        // the message chosen by whether a delegate exists.
        if (this.lobDelegate == null)
          throw ErrorFactory.create("Failed to find lob4lob file.", 139264);
        throw ErrorFactory.create("Dirty lob data" + e.getMessage(), 139264);
      }
    }
    cursor[0] -= 1;
    return super.readValue(data, cursor);
  }

  public void setFlag(boolean enabled)
  {
    // Bit 0 of byte 64 is the add-missing flag that getIndex reads; it reaches the file only when
    // writeRow next writes bytes 64 to 85, and an index already built keeps its old setting.
    if (enabled)
      this.header[64] = BitUtils.setBit(this.header[64], 0);
    else
      this.header[64] = BitUtils.clearBit(this.header[64], 0);
  }

  protected IntObjectMap getTable()
  {
    return this.lobRow.source.values;
  }

  private NameRegistry getIndex()
  {
    if (this.lobIndex == null)
    {
      // Builds the registry over the descriptor map, starting from the stored position, then
      // records its real maximum; the inner getIndex call returns the new registry because the
      // field is now set.
      this.lobIndex = new NameRegistry(this.lobRow.source.values, this.lobPosition, true);
      this.lobIndex.setAddMissing(BitUtils.isFirstBitSet(this.header[64]));
      this.lobPosition = getIndex().getMaxIndex();
    }
    return this.lobIndex;
  }

  public int renameKey(String oldName, String newName)
  {
    // A missing name yields Integer.MIN_VALUE, which is returned with nothing changed.
    int index = getIndex().getIndexMap().remove(oldName);
    if (index != -2147483648)
    {
      Object value = getIndex().getValueAt(index);
      // Descriptors built by buildFromRows are arrays whose element 0 is the name, so only that
      // slot changes; plain entries are replaced by the new name.
      if ((value instanceof Object[]))
        ((Object[])value)[0] = newName;
      else
      {
        value = newName;
        getIndex().getTable().put(index, value);
      }
      getIndex().getIndexMap().put(newName, index);
      getIndex().setDirty(true);
      // Queued as a pending property on the header row, so the next saveState writes it out.
      this.lobRow.putProperty(index, value);
    }
    return index;
  }

  protected void saveState()
    throws SQLException
  {
    // The non-forced write does nothing unless the header row has pending properties.
    this.lobPosition = getIndex().getMaxIndex();
    writeRow(false, this.lobRow, this.lobPosition);
  }

  private void loadHeader()
    throws SQLException
  {
    // Position is 4 byte-swapped bytes at 65, followed by the 17-byte row at 69.
    this.lobPosition = ByteUtils.getIntSwapped(this.header, 65, 4);
    byte[] rowData = new byte[17];
    System.arraycopy(this.header, 69, rowData, 0, rowData.length);
    this.lobRow = new BinaryContent(rowData);
    decodeRow(this.lobRow, 0);
    this.lobIndex = null;
  }

  public synchronized void setCapacity(int capacity)
    throws SQLException
  {
    this.cacheLimit = capacity;
  }

  private static final byte[] buildHeader(byte type, int size, boolean flag)
            throws SQLException {
    // Builds a 512-byte header: type at byte 30, header length at 31, and block size at 33,
    // clamped to 24 through 256, so 10 becomes 24 and 300 becomes 256.
    byte[] headerBytes = new byte[512];
    ByteArrayUtil.copyInto(HEADER_BYTES, headerBytes, 0);
    headerBytes[30] = type;
    ByteUtils.writeInt(512, headerBytes, 31, 2);
    if (size < 24)
      size = 24;
    else if (size > 256)
      size = 256;
    ByteUtils.writeInt(size, headerBytes, 33, 2);
    // bit 0 of byte 64 holds the dynamic flag
    if (flag)
      headerBytes[64] |= 1;
    // A position of -1 marks an empty name registry.
    ByteUtils.writeInt(-1, headerBytes, 65, 4);
    headerBytes[90] = 12;
    return headerBytes;
  }

  public DatabaseFile createTempLob(int flags, ConnectionConfig config)
    throws SQLException
  {
    // Copies the descriptor row, position, flag and block size into a new temporary file.
    DatabaseFile tempFile = this.connection.createTempFile("TMPL", this.connection.getExtension());
    writeLobs(tempFile, this.lobRow, this.lobPosition, BitUtils.isFirstBitSet(this.header[64]), this.blockSize, flags);
    return tempFile;
  }

  public static boolean isDynamicValue(Column column)
  {
    Object value = column.getDefaultValue();
    if ((value instanceof String))
      return "dynamic".equalsIgnoreCase((String)value);
    return false;
  }

  public static void buildFromRows(DatabaseFile file, ObjectArrayList columns, int flags)
          throws SQLException {
    BinaryContent row = new BinaryContent(17);
    row.source = new ByteSource();
    row.source.location = new long[]{0L, 0L};
    row.source.values = new IntObjectMap();
    int maxIndex = -1;
    boolean dynamic = false;
    ObjectIntHashtable names = new ObjectIntHashtable(16, true);
    for (int k = 0; k < columns.size(); k++)
    {
      Column column = (Column)columns.get(k);
      // The marker column is not registered; only its default decides the dynamic flag.
      if ("_LobNoSQL_".equalsIgnoreCase(column.getStringValue()))
      {
        dynamic = isDynamicValue(column);
      }
      else
      {
        // Repeated names reuse their index, so columns A, B, A get 0, 1, 0 and the second A's
        // descriptor replaces the first; maxIndex ends at 1.
        int index = names.get(column.getStringValue());
        if (index == -2147483648)
        {
          index = ++maxIndex;
          names.put(column.getStringValue(), index);
        }

        // Each descriptor is the name plus sqlType, precision, length, column index and 1 or 0 for
        // unsigned.
        row.putProperty(index, new Object[]{column.getStringValue(), new int[]{column.getSqlType(), column.getPrecision(), column.getLength(), column.getIndex(),  column.isUnsigned() ? 1 : 0}});
      }
    }
    writeLobs(file, row, maxIndex, dynamic, 24, flags);
  }

  public static void writeLobs(DatabaseFile file, BinaryContent row, int position, boolean flag, int size, int flags)
          throws SQLException {
    // Creates the file with header type 30, then force-writes the row, if one is given, so the
    // header holds its position and row bytes.
    StoreFactory.createFile(file, buildHeader((byte)30, size, flag), flags, file.getConfig());
    if (row != null)
    {
      LobStorage storage = new LobStorage(file, 1, flags);
      storage.readHeader();
      storage.writeRow(true, row, position);
      storage.close();
    }
  }

  public int rewrite()
    throws SQLException
  {
    // Row and position are saved first because readHeader reloads them from the blank header.
    BinaryContent savedRow = this.lobRow;
    int savedPosition = this.lobPosition;
    byte[] headerBytes = buildHeader(readTypeByte(), this.blockSize, BitUtils.isFirstBitSet(this.header[64]));
    store.writeAt(0L, headerBytes);
    // Cuts the file back to the header, so the forced write below stores the saved values again at
    // a new location.
    store.truncateAt(headerBytes.length);
    readHeader();
    if (savedRow != null)
    {
      writeRow(true, savedRow, savedPosition);
      this.lobRow = savedRow;
      this.lobPosition = savedPosition;
    }
    return 1;
  }

  private void writeRow(boolean force, BinaryContent row, int position)
    throws SQLException
  {
    // Uses the full row length (17 bytes) as the limit, so values stay inline only when they fit
    // there; the header is written only when something was written.
    if (writeLobData(force, this, row, 0, row.getData().length, 0, this.connection.getConfig()))
    {
      ByteUtils.writeInt(position, this.header, 65, 4);
      System.arraycopy(row.getData(), 0, this.header, 69, row.getData().length);
      store.writeBytesAt(64L, this.header, 64, 22);
    }
  }

  public void cachePut(long[] key, IntObjectMap values)
  {
    this.cache.shrinkTo(this.cacheLimit);
    this.cache.put(key, values);
  }

  public void cacheRemove(long[] key)
  {
    this.cache.remove(key);
  }

  /**
   * writeLobData appends in place only when the old data starts at or beyond this length, that is
   * outside the header.
   */
  protected int getBufferSize()
  {
    return this.header.length;
  }

  public static void writeValues(ByteBuffer buffer, IntObjectMap values, boolean includeNulls, ObjectCodec connection)
          throws SQLException {
    // Each entry is written as an int key followed by its object; passing includeNulls keeps null
    // entries so that an appended null replaces an older value when the data is read back.
    int[] keys = values.keys();
    for (int i = 0; i < keys.length; i++)
    {
      Object value = values.get(keys[i]);
      if ((value != null) || (includeNulls))
      {
        buffer.writeInt(keys[i]);
        buffer.writeObject(value, connection);
      }
    }
  }

  protected byte readType(BinaryContent row, int offset)
    throws SQLException
  {
    return (byte)BitUtils.typeOf(row.getData()[offset]);
  }

  protected void decodeRow(BinaryContent row, int offset)
    throws SQLException
  {
    byte[] data = row.getData();
    // The type in the first byte picks the layout; the writer stores the width of the size field
    // minus 1 from bit 2 upward.
    byte b = data[(offset++)];
    int type = BitUtils.typeOf(b);
    row.source = new ByteSource();
    switch (type)
    {
    case 0:
      break;
    // values stored inline after a length field
    case 1:
      try
      {
        int sizeBytes = BitUtils.lengthBits(b) + 1;
        int length = ByteUtils.getIntSwapped(data, offset, sizeBytes);
        offset += sizeBytes;
        IntObjectMap values = new IntObjectMap();
        row.source.values = values;
        int[] cursor = ByteBuffer.newPosition();
        cursor[0] = offset;
        // Location is the start of the value bytes after the length field, together with their
        // length.
        row.source.location = new long[] { offset, length };
        int end = length + offset;
        while (cursor[0] < end)
        {
          int key = ByteBuffer.readInt(data, cursor);
          Object value = ByteBuffer.readObject(data, cursor, this.fallbackHandler);
          // A later pair with the same key replaces an earlier one, which is how appended changes
          // win.
          if (value == null)
            values.put(key, null);
          else
            values.put(key, value);
        }
      }
      catch (SQLException e)
      {
        // With error tolerance 1 or 2 the error is ignored and the values read so far are kept.
        switch (this.connection.getConfig().errorTolerance)
        {
        case 1:
        case 2:
          break;
        default:
          throw e;
        }
      }
      break;
    // values stored elsewhere in the file, located by offset and length
    default:
      long lobOffset;
      long lobLength;
      try
      {
        if (type == 2)
        {
          // Type 2 holds the offset width minus 1 at bit 2 and the length width minus 1 at bit 5,
          // followed by the offset and length bytes.
          int offsetBytes = BitUtils.lengthBits(b) + 1;
          int lengthBytes = BitUtils.secondLengthBits(b) + 1;
          lobOffset = ByteUtils.readLong(data, offset, offsetBytes);
          offset += offsetBytes;
          lobLength = ByteUtils.readLong(data, offset, lengthBytes);
          offset += lengthBytes;
        }
        else
        {
          // The decoded text must give exactly 16 bytes: an 8-byte offset and an 8-byte length.
          byte[] decoded = Base64Codec.decode(data, offset, 64);
          if (decoded.length != 16)
            throw ErrorFactory.create("Found invalid NoSQL values.", 139264);
          int[] cursor = ByteBuffer.newPosition();
          lobOffset = ByteBuffer.readLong(decoded, cursor);
          lobLength = ByteBuffer.readLong(decoded, cursor);
        }
        loadLob(row.source, lobOffset, lobLength);
      }
      catch (SQLException e)
      {
        switch (this.connection.getConfig().errorTolerance)
        {
        case 1:
        case 2:
          break;
        default:
          throw e;
        }
      }
    }
  }

  public void loadLob(ByteSource source, long offset, long length)
          throws SQLException {
    long[] key = { offset, length };
    // Keyed by offset and length; on a hit the stored map is shared, not copied.
    IntObjectMap values = (IntObjectMap)this.cache.get(key);
    if (values == null)
    {
      ByteBuffer buffer = this.bufferPool.acquire();
      // scanChain fills this append state while it collects the bytes for the location into the
      // buffer, and its result sets the buffer's used size.
      source.appendState = new int[] { -1, 0 };
      truncateBuffer(buffer, scanChain(offset, length, buffer, source.appendState));
      values = new IntObjectMap();
      source.values = values;
      int[] cursor = ByteBuffer.newPosition();
      while (cursor[0] < buffer.size())
      {
        int field = ByteBuffer.readInt(buffer.getBuffer(), cursor);
        Object value = ByteBuffer.readObject(buffer.getBuffer(), cursor, this.fallbackHandler);
        if (value == null)
          values.put(field, null);
        else
          values.put(field, value);
      }
      // The map is cached only after it is fully parsed, and the pooled buffer is then returned.
      source.location = key;
      cachePut(key, values);
      this.bufferPool.release(buffer);
    }
    else
    {
      source.location = key;
      source.values = values;
    }
  }

  protected static boolean writeLobValue(LobStorage storage, BinaryContent row, int offset, int maxSize, int shared, ConnectionConfig config)
          throws SQLException {
    return writeLobData(false, storage, row, offset, maxSize, shared, config);
  }

  protected static boolean writeLobData(boolean force, LobStorage storage, BinaryContent row, int offset, int maxSize, int shared, ConnectionConfig config)
          throws SQLException {
    if (row.source == null)
    {
      // Decoded on demand so the old values and location are known before merging.
      storage.decodeRow(row, offset);
    }
    // A non-forced call with no pending properties writes nothing and returns false, which makes
    // writeRow skip the header.
    if ((!force) && (row.properties == null))
      return false;
    // try to append the changed values to the existing data
    boolean append = (!force) && ((shared != 0) || ((row.source.appendState != null) && (row.source.appendState[1] < 10)));
    ByteBuffer buffer = storage.bufferPool.acquire();
    if (row.properties != null)
      writeValues(buffer, row.properties, true, storage.fallbackHandler);
    IntObjectMap merged = null;
    byte type;
    // Modes 4 and 6 always write the text reference; other modes keep the row's current type.
    switch (config.mode)
    {
    case 4:
    case 6:
      type = TYPE_NEW;
      break;
    default:
      type = storage.readType(row, offset);
      break;
    }
    switch (type) {
      case 0:
      case 1: {
        // Inline case: appending adds the new bytes after the old ones, and getEncodedSize adds
        // the type byte and size field to see whether the result fits maxSize.
        int oldLength = row.source.length();
        int newLength = buffer.size() + oldLength;
        boolean fits = append && getEncodedSize(newLength) <= maxSize;
        // When appending is ruled out or too large, old and pending values are merged and written
        // again without nulls, and oldLength 0 makes the new buffer replace the old bytes.
        if ((!append || !fits) && (row.source.values != null) && (row.source.values.getCount() > 0)) {
          merged = (IntObjectMap)row.source.values.clone();
          if (row.properties != null)
            merged.putAll(row.properties);
          ByteBuffer mergedBuffer = storage.bufferPool.acquire();
          writeValues(mergedBuffer, merged, false, storage.fallbackHandler);
          fits = getEncodedSize(mergedBuffer.size()) <= maxSize;
          storage.bufferPool.release(buffer);
          buffer = mergedBuffer;
          oldLength = 0;
          newLength = buffer.size();
        }
        if (fits) {
          byte[] data = row.getData();
          int pos = offset;
          // Nothing left to store: type 0 with an empty source.
          if (buffer.size() == 0) {
            data[pos] = 0;
            row.source = new ByteSource();
            row.properties = null;
            break;
          }
          int sizeBytes = BitUtils.byteCount(newLength);
          if (merged != null) {
            data[pos] = 1;
            data[pos] = ((byte)(data[pos] | sizeBytes - 1 << 2));
            row.source.values = merged;
          } else {
            // When the size field needs another width, the old value bytes move; going from 1 to 2
            // bytes shifts them one byte right.
            int oldSizeBytes = BitUtils.lengthBits(data[pos]);
            oldSizeBytes++;
            data[pos] = 1;
            if (oldSizeBytes != sizeBytes) {
              // Minus binds tighter than shift, so a 2-byte size field gives 1 | 1<<2 = 5.
              data[pos] = ((byte)(data[pos] | sizeBytes - 1 << 2));
              ByteArrayUtil.copy(data, pos + 1 + oldSizeBytes, data, pos + 1 + sizeBytes, oldLength);
            }
            if (row.source.values == null)
              row.source.values = row.properties;
            else {
              if (shared != 0)
                row.source.values = ((IntObjectMap)row.source.values.clone());
              row.source.values.putAll(row.properties);
            }
          }
          row.properties = null;
          pos++;
          ByteUtils.writeInt(newLength, data, pos, sizeBytes);
          pos += sizeBytes;
          // The new location covers the old inline bytes plus the appended ones.
          row.source.location = new long[] { pos, oldLength + buffer.size() };
          ByteArrayUtil.copyInto(buffer.getBuffer(), data, pos + oldLength, buffer.size());
          break;
        }
        // Values too large to stay inline fall through to the reference case as a full rewrite.
        append = false;
      }
      default: {
        if ((!append) && (merged == null) && (row.source.values != null) && (row.source.values.getCount() > 0)) {
          merged = (IntObjectMap)row.source.values.clone();
          if (row.properties != null)
            merged.putAll(row.properties);
          ByteBuffer mergedBuffer = storage.bufferPool.acquire();
          writeValues(mergedBuffer, merged, false, storage.fallbackHandler);
          storage.bufferPool.release(buffer);
          buffer = mergedBuffer;
        }
        byte[] data = row.getData();
        int pos = offset;
        if ((!append) && (buffer.size() == 0)) {
          data[pos] = (type == TYPE_NEW ? MARKER_EMPTY : 0);
          row.source = new ByteSource();
          row.properties = null;
        } else {
          long start = row.source.offset();
          // In-place appending needs data already outside the header; otherwise storeBytes returns
          // a new location.
          boolean appendInPlace = (append) & (start >= storage.getBufferSize());
          long[] location = storage.storeBytes(start, buffer.getBuffer(), 0, buffer.size(), appendInPlace, shared == 0, !appendInPlace, config.writeOption);
          // A fresh location is cached with its map, and the append count starts again at 0.
          if (!appendInPlace) {
            row.source.values = (merged == null ? row.properties : merged);
            storage.cachePut(location, row.source.values);
            row.source.location = location;
            row.source.appendState = new int[] { -1, 0 };
          } else {
            if (row.source.values == null)
              row.source.values = row.properties;
            else {
              if (shared != 0)
                row.source.values = ((IntObjectMap)row.source.values.clone());
              if (row.properties != null)
                row.source.values.putAll(row.properties);
            }
            // After an in-place append only the length changes; once the count reaches 10,
            // appending stops and the next write rewrites the data.
            row.source.setLength(location[1]);
            if (row.source.appendState != null)
              row.source.appendState[1]++;
          }
          row.properties = null;
          if (type == TYPE_NEW) {
            // NoSQL form: offset and length as encoded text
            data[(pos++)] = MARKER_NOSQL;
            // Offset and length are written as 8 bytes each, Base64-encoded and copied after the
            // marker as ISO-8859-1 bytes.
            byte[] locationBytes = new byte[16];
            ByteUtils.writeInt(row.source.location[0], locationBytes, 0, 8);
            ByteUtils.writeInt(row.source.location[1], locationBytes, 8, 8);
            ByteArrayUtil.copyInto(Equality.toBytes(Base64Codec.encode(locationBytes), "ISO8859_1"), data, pos);
          } else {
            // With a 3-byte offset and a 2-byte length the first byte becomes 2 | 2<<2 | 1<<5 =
            // 42.
            data[pos] = 2;
            int offsetBytes = BitUtils.longByteCount(row.source.location[0]);
            int lengthBytes = BitUtils.longByteCount(row.source.location[1]);
            data[pos] = ((byte)(data[pos] | offsetBytes - 1 << 2));
            data[pos] = ((byte)(data[pos] | lengthBytes - 1 << 5));
            pos++;
            ByteUtils.writeInt(row.source.location[0], data, pos, offsetBytes);
            pos += offsetBytes;
            ByteUtils.writeInt(row.source.location[1], data, pos, lengthBytes);
            pos += lengthBytes;
          }
        }
        break;
      }
    }
    storage.bufferPool.release(buffer);
    return true;
  }

  protected static void setValue(BinaryContent row, int index, Object value)
  {
    // Changes are only queued here; the next writeLobData writes them.
    if (row.properties == null)
      row.properties = new IntObjectMap();
    row.properties.put(index, value);
  }

  protected static int getEncodedSize(int length) {
    // One type byte, the size field and the data; if byteCount gives 1 for length 10, the result
    // is 12, which fits a 17-byte row.
    return 1 + BitUtils.byteCount(length) + length;
  }

  protected static final Object getField(LobStorage storage, BinaryContent row, int offset, String name)
    throws SQLException
  {
    int index = storage.getIndex().indexOfKey(name);
    if (row.properties != null)
    {
      // getOrMissing tells a queued null apart from a field with no pending change, so a pending
      // null still wins over the stored value.
      Object value = row.properties.getOrMissing(index);
      if (value != IntObjectMap.missingValue)
      {
        return value;
      }
    }
    Object value = null;
    if (row.source == null)
      storage.decodeRow(row, offset);
    if (row.source.values != null)
      value = row.source.values.get(index);
    return value;
  }

  public static ObjectArrayList extractLobs(ObjectArrayList columns, ObjectArrayList lobColumns, Column marker, boolean scan, ConnectionConfig config)
    throws SQLException
  {
    if (scan)
    {
      // When scanning, hidden columns move into the lob list and the NoSQL lob column becomes the
      // marker; both are removed from columns, and i-- keeps the loop on the next item.
      for (int i = 0; i < columns.size(); i++)
      {
        Object item = columns.get(i);
        if ((item instanceof Column))
        {
          Column column = (Column)item;
          if (column.isHidden())
          {
            if (lobColumns == null)
              lobColumns = new ObjectArrayList();
            lobColumns.add(column);
          }
          else if (column.isNoSqlLob())
          {
            marker = column;
          }
          else
          {
           continue;
          }
          columns.removeAt(i);
          i--;
        }
      }
    }
    if ((lobColumns == null) || (lobColumns.size() == 0))
    {
      // With no lob columns the list is kept, empty, only when the marker's default is "dynamic";
      // otherwise null is returned and no marker is added.
      if ((marker != null) && (isDynamicValue(marker)))
      {
        if (lobColumns == null)
          lobColumns = new ObjectArrayList();
      }
      else {
        lobColumns = null;
      }
    }
    if (lobColumns != null)
    {
      Column column = createLobMarker(marker, false, config);
      columns.add(column);
      lobColumns.add(column);
    }
    return lobColumns;
  }
  
  public static Column createLobMarker(Column column, boolean replace, ConnectionConfig config) {
    Object defaultValue = null;

    int size;
    switch (config.mode) {
      case 4:
      case 6:
        // A marker holds 65 bytes in modes 4 and 6 and 17 in all other modes.
        size = 65;
        break;
      case 5:
      default:
        size = 17;
    }
    // An existing column is kept only when it is VARBINARY with at least that precision; otherwise
    // a new marker is made carrying its default. In mode 5, VARBINARY(10) becomes a new
    // VARBINARY(17).
    if (((column instanceof Column)) && ((column.getSqlType() != -3) || (column.getPrecision() < size))) {
      defaultValue = column.getDefaultValue();
      column = null;
    }

    // With replace, a column that passed the check is rebuilt too, keeping its precision and
    // default.
    if ((replace) && (column != null)) {
      defaultValue = column.getDefaultValue();
      size = column.getPrecision();
      column = null;
    }

    if (column == null) {
      Column markerColumn = new Column();
      markerColumn.setSqlType(-3);
      markerColumn.setPrecision(size);
      markerColumn.setValue("_LobNoSQL_");
      markerColumn.setUnsigned(true);
      markerColumn.setDefaultValue(defaultValue);
      column = markerColumn;
    }
    return column;
  }
}
