/*
 * Reads, rebuilds and writes the header pages of a paged index file, and turns key values into
 * byte arrays whose unsigned order follows value order. The constructor calls readHeader, which
 * loads the first half-page into bufferAt and decodes the page size, root pointer, free-page head,
 * flags, data type and key expression, then picks the accessor for the root page. loadChildren
 * opens a file. When bit 0x80 is set it builds one master tag and one child tag per stored entry,
 * and each child uses the master as delegate for page size, allocation and flushing. createTable
 * and writePage build new files: a master header, then a header and an empty root page for each
 * column. encodeValue, convertToBytes and mapBytes produce the keys, and compareBytes orders them.
 * bufferAt, dirty and nextOffset are shared state: mutators change the buffer, and flushPending
 * writes it back.
 */
package com.valsalia.sql;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.FixedDecimal;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.sql.Column;
import com.dorlafen.sql.SqlTypeUtil;
import com.valsalia.charset.CharsetInfo;
import com.valsalia.data.NumberCodec;
import com.valsalia.data.TypeCodec;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/** An index tag node stored in a paged index file. */
public class IndexTag extends BaseNode {

  /**
   * Marks nextOffset as having no reusable page. readHeader turns a stored 0 into this value for
   * top-level tags, and getNextValue stores it after handing out the head.
   */
  static final int UNSET = -1;

  protected int pageSize;
  /**
   * getEntriesPerPage returns pageSize divided by this value. It is 1 by default and 4 for
   * extended layouts, and children copy it from the delegate; an extended page of 4096 bytes gives
   * 1024 entries.
   */
  private int sizeDivisor = 1;

  /**
   * Both limits are set at the end of readHeader as pageSize minus 12 and minus 24, so a 512-byte
   * page gives 500 and 488.
   */
  protected int innerLimit;
  protected int usableSize;

  /**
   * These bits match header byte 0x0e. readHeader keeps only the highest one that is set in
   * pageFlags, and loadChildren tests the same bits to choose what to build.
   */
  protected static final short FLAG_BIT_80 = (short) 0x80;
  protected static final short FLAG_BIT_40 = (short) 0x40;
  protected static final short FLAG_BIT_20 = (short) 0x20;

  /**
   * Non-null only for tags that loadChildren builds under a master tag; page allocation, header
   * touching and flushing then go through it.
   */
  protected BaseNode delegate = null;
  /**
   * Filled only on a master tag by loadChildren and returned from there; it stays null when the
   * master lists no child offsets.
   */
  protected BaseNode[] children;

  protected short pageFlags;
  /**
   * Type code read at header offset 0x1ee. applyEncoding uses it for the padding bytes, and
   * writePage copies it back when the column is an IndexTag.
   */
  public short dataType = 0;
  /**
   * Boolean.TRUE for data type 2, otherwise the value TypeCodec.typeValue returns. convertToBytes
   * and mapBytes treat a byte[] as a one-byte-per-input table and a byte[][] as a
   * two-byte-per-input table.
   */
  protected Object defaultValue;
  /**
   * Header bit 2. When it is set, convertToBytes puts a 0x80 pad byte in front of every non-null
   * key and leaves null keys as all zeros.
   */
  private boolean indexed;

  protected int headerFlags = 0;
  protected int headerType = 0;

  /**
   * The header is read as half of this size (512 bytes), and the key expression text starts at
   * offset 512 once readHeader widens the buffer to the full 1024.
   */
  protected static final int PAGE_SIZE = 1024;

  /**
   * Sentinel for a type that has not been resolved yet. getDataType computes it on the first call,
   * and readHeader sets VARCHAR directly for a master tag.
   */
  private int cachedType = -80298029;
  /**
   * Built on first use by getFieldMap and kept for later calls.
   */
  private int[] cachedFieldMap = null;

  /**
   * Padding bytes set by applyEncoding; encodeValue and encodeWithPadding use them to fill and
   * rewrite the ends of character keys.
   */
  protected byte paddingStart;
  private byte paddingEnd;

  /**
   * Set whenever bufferAt changes in memory. flushPending writes the whole buffer at offset and
   * clears it.
   */
  private boolean dirty = false;

  /**
   * Head of the reusable page offsets, read from header offset 4; UNSET means getNextValue must
   * allocate a new page.
   */
  private int nextOffset = 0;

 
  /**
   * Unlisted codes fall to the empty default and return 0. For example, code 8 gives 999999999 and
   * code 16384 gives the large 62-bit bound.
   */
  @Override
public long getMaxValue(int dataType) {
    long value = 0;
    switch (dataType) {
      case 1:
      case 2:
      case 2048:
      case 32:
      case 64:
      case 128:
        value = 0x7FFFFFFE;
        break;
      case 4:
        value = 0x40000000;
        break;
      case 8:
      case 16:
      case 256:
        value = 999999999L;
        break;
      case 512:
        value = 0x3FFFFFFE;
        break;
      case 16384:
        value = 4611686016279904254L;
        break;
      case 1024:
        value = 0x40000000;
        break;
      default:

    }
    return value;
  }

  /**
   * Listed codes give 1, 0x3FFFFFFF or 2; every other code gives 1024.
   */
  @Override
public int getPrecision(int dataType) {
    int v = 1;

    switch (dataType) {
      case 1:
      case 2:
      case 32:
      case 64:
      case 128:
      case 512:
      case 16384:
      case 2048:
        v = 1;
        break;

      case 4:
      case 1024:
        v = 0x3FFFFFFF;
        break;

      case 8:
      case 16:
      case 256:
        v = 2;
        break;

      default:
        v = 1024;
    }

    return v;
  }


  @Override
public final int getPageSize() {
    return pageSize;
  }

  /**
   * For a child, the constructor derives sizeDivisor from the delegate, so a delegate with
   * pageSize 4096 and 1024 entries per page gives divisor 4 and the same 1024 here.
   */
  @Override
  public int getEntriesPerPage() {
    return pageSize / sizeDivisor;
  }

  /**
   * The type comes from the current value through SqlTypeUtil on the first call and is then
   * cached, so later calls return the type of the value present at that first call. An INTEGER
   * result for the expression RECNO() becomes DOUBLE unless the tag is row-id only.
   */
  @Override
public int getDataType() {
    if (cachedType == -80298029) {
      cachedType = SqlTypeUtil.getSqlType(getValue());
      if (cachedType == Types.INTEGER && !isRowIdOnly() && "RECNO()".equalsIgnoreCase(expression)) {
        cachedType = Types.DOUBLE;
      }
    }
    return cachedType;
  }


/**
 * Used only on the row-id-only path of encodeValue; computed once from this tag by fieldMapOf.
 */
protected int[] getFieldMap() {
    if (cachedFieldMap == null) {
      cachedFieldMap = fieldMapOf(this);
    }
    return cachedFieldMap;
  }


  @Override
protected byte getPaddingStart() {
    return paddingStart;
  }

  @Override
protected byte getPaddingEnd() {
    return paddingEnd;
  }

  /**
   * Both padding bytes come from TypeCodec for the stored and the resolved type, true for the
   * start and false for the end. For code 2048 both become 0, and if the lookup table holds 17 at
   * entry 32, a copy with that byte set to 0 replaces defaultValue.
   */
  public void applyEncoding(int curSign) {
    paddingStart = TypeCodec.typeByte(dataType, getDataType(), true);
    paddingEnd = TypeCodec.typeByte(dataType, getDataType(), false);

    if (curSign == 2048) {
      paddingStart = paddingEnd = 0;
      if (defaultValue instanceof byte[]) {
        byte[] bs = (byte[]) defaultValue;
        // The table is copied before the write, so the original array keeps its byte; only
        // defaultValue points at the changed copy.
        if (bs[32] == 17) {
          bs = ArrayUtil.copyBytes(bs);
          bs[32] = (byte) 0;
          defaultValue = bs;
        }
      } else if (defaultValue instanceof byte[][]) {
        byte[][] bs = (byte[][]) defaultValue;
        if (bs[32][0] == 17) {
          // Only the outer array and row 32 are copied; the other rows stay the same arrays as in
          // the original table.
          byte[][] bss = new byte[bs.length][];
          for (int i = 0; i < bss.length; i++) {
            bss[i] = bs[i];
          }
          bss[32] = ArrayUtil.copyBytes(bss[32]);
          bss[32][0] = (byte) 0;
          defaultValue = bss;
        }
      }
    }
  }


  /**
   * A top-level tag with no counter hands out the free-page head once, then stores UNSET both in
   * memory and at header offset 4 and marks the header dirty. Later calls allocate a fresh page of
   * getPageSize bytes until setNextValue stores a head again. Children always ask the delegate.
   */
  @Override
synchronized public long getNextValue() throws SQLException {
    if (delegate == null) {
      int r = 0;
      if (nextOffset != UNSET && !hasCounter) {
        r = nextOffset;
        nextOffset = UNSET;
        // Offset 4 is the same slot readHeader reads nextOffset from, so the consumed head is not
        // handed out again after a reload.
        ByteCodec.writeLong(nextOffset, bufferAt, 0 + 4, 4);
        dirty = true;
      } else {
        r = allocatePage(getPageSize());
      }

      return r;
    }

    return delegate.getNextValue();
  }


  /**
   * Only the in-memory head changes; neither bufferAt nor dirty is touched, so the header on disk
   * keeps its old value until something else rewrites slot 4.
   */
  @Override
public synchronized void setNextValue(int curSign) throws SQLException {
    if (delegate == null) {
      if (nextOffset != curSign) {
        nextOffset = curSign;
      }
    } else {
      delegate.setNextValue(curSign);
    }
  }

  /**
   * With a counter and presert true, a top-level tag increments the 4-byte counter at offset 8 and
   * writes just those 4 bytes. A dirty header is then written whole, and the result is true.
   * Otherwise the result is the delegate's answer, or false for a top-level tag.
   */
  @Override
public synchronized boolean flushPending(boolean presert) throws SQLException {
    boolean rc = false;
    if (delegate != null) {
      rc = delegate.flushPending(presert);
    } else if (hasCounter && presert) {
      // For example, a stored counter of 41 becomes 42 in the buffer before the 4 bytes go to
      // offset + 8.
      int count = ByteCodec.readInt(bufferAt, 8, 4) + 1;
      ByteCodec.writeLong(count, bufferAt, 8, 4);
      stream().writeAt(offset + 8, bufferAt, 8, 4);
    }

    if (dirty) {
      stream().writeBytesAt(offset, bufferAt);
      dirty = false;
      return true;
    }

    return rc;
  }

  /**
   * Reads the counter at offset 8, runs the stream call over the first 16 header bytes, and
   * returns true when the counter in the buffer differs afterwards. Children answer through the
   * delegate.
   */
  @Override
protected boolean touchHeader() throws SQLException {
    if (delegate != null) {
      return delegate.touchHeader();
    }

    int token = ByteCodec.readInt(bufferAt, 8, 4);
    stream().writeAt(offset, bufferAt, 0, 16);

    return token != ByteCodec.readInt(bufferAt, 8, 4);
  }

  /**
   * The change is handed to the accessor chosen at the end of readHeader.
   */
  @Override
public void setCharset(CharsetInfo charset) throws SQLException {
    accessor.updateRecord(charset);
  }

  /**
   * A child copies its table type, page size and divisor from the delegate before readHeader runs,
   * because readHeader skips page-size decoding for children but still uses getEntriesPerPage to
   * check the root pointer.
   */
  protected IndexTag(AbstractLobStream[] streams, int sno, long offset, BaseNode delegate, byte[] buffer,
      int columnIndex, ConnectionSettings config, String charsetName) throws SQLException {
    super(streams, sno, offset, buffer, columnIndex, config, charsetName);

    this.delegate = delegate;
    if (delegate != null) {
      setSettings(delegate.getTableType());
      pageSize = delegate.getPageSize();
      sizeDivisor = delegate.getPageSize() / delegate.getEntriesPerPage();
    }

    // Must run before the value is set below, because it decodes expression from the header.
    readHeader();

    // With no name buffer, the tag's value becomes the key expression that readHeader just
    // decoded.
    if (buffer == null) {
      setValue((Object) expression);
    }
  }


  /**
   * Loads the first 512 header bytes and decodes them in a fixed order. The page size must be
   * known before the root pointer check, and the flags must be known before the accessor at the
   * end is chosen.
   */
  @Override
public void readHeader() throws SQLException {
    bufferAt = new byte[PAGE_SIZE / 2];
    stream().readAt(offset, bufferAt);

    if (delegate == null) {
      // The flag is set when the 4-byte word at offset 0 is not a multiple of 512; for example,
      // 1024 leaves it clear and 1100 sets it.
      setPageSizeFlag((ByteCodec.readInt(bufferAt, 0, 4) % 512) != 0);

      // Extended layouts ignore the stored size and use 4096-byte pages split into 4 entries of
      // 1024.
      if (isExtended()) {
        sizeDivisor = 4;
        pageSize = PAGE_SIZE * sizeDivisor;
      } else {
        pageSize = ByteCodec.readInt(bufferAt, 0x24, 2);
        // A stored size that is zero or not a multiple of 512 falls back to 512. Only a valid
        // stored size marks the file as having its own page size.
        if (pageSize == 0 || pageSize % 512 != 0) {
          pageSize = 512;
        } else {
          setCustomBlockSize(true);
        }
      }
    }

    // Root pointer at 0, free-page head at 4 and key length at 0x0c, a 2-byte field.
    rootPointer = readRef(bufferAt, 0x00);
    nextOffset = readRef(bufferAt, 0x04);
    length = ByteCodec.readInt(bufferAt, 0x0c, 2);

    // Bit 4 wins over bit 1, and neither gives flags 1. For example, byte 0x21 gives setFlags(2),
    // and 0x25 gives setFlags(4).
    headerFlags = bufferAt[0x0e];
    if ((headerFlags & 4) != 0) {
      setFlags(4);
    } else {
      if ((headerFlags & 1) != 0) {
        setFlags(2);
      } else {
        setFlags(1);
      }
    }
    // Bit 2 is read separately and controls the 0x80 pad byte in convertToBytes.
    indexed = (headerFlags & 2) != 0;

    // If none of the three bits is set, pageFlags keeps its earlier value, which is 0 for a new
    // tag.
    if ((headerFlags & 0x80) != 0) {
      pageFlags = FLAG_BIT_80;
    } else if ((headerFlags & 0x40) != 0) {
      pageFlags = FLAG_BIT_40;
    } else {
      if ((headerFlags & 0x20) != 0) {
        pageFlags = FLAG_BIT_20;
      }
    }

    // A stored 0 means the list is empty; children keep 0 because their allocation goes to the
    // delegate.
    if (delegate == null && nextOffset == 0) {
      nextOffset = UNSET;
    }

    headerType = bufferAt[0x0f];

    // Header type 5 with plain flags 1 gives flags 9. Bit 8 then selects UnpackedRootPage below,
    // which matches writePage storing type 5 for columns with flag 8.
    if (headerType == 5 && getFlags() == 1) {
      setFlags(getFlags() | 8);
    }

    // The root must lie at or after the first entry and on an entry boundary. With 512 entries per
    // page, 1024 passes, while 0 and 1000 throw.
    if (rootPointer < getEntriesPerPage() || (rootPointer % getEntriesPerPage()) != 0L) {
      throw SqlErrors.create(rootPointer + " is an invalid file point for root node", 139264);
    }

    // Page-size-derived limits are set only after the root check passes.
    innerLimit = pageSize - 12;
    usableSize = pageSize - 24;

    // A master tag (bit 0x80) skips type and expression decoding; its keys are VARCHAR, ascending
    // and one column of the stored length.
    if ((pageFlags & FLAG_BIT_80) == 0) {
      // The data type is read unless bit 0x20 is set without bit 0x40.
      if ((pageFlags & FLAG_BIT_20) == 0 || (pageFlags & FLAG_BIT_40) != 0) {

        dataType = TypeCodec.readType(bufferAt, 0x1ee, encoding);

        switch (dataType) {
          case 2:
            defaultValue = Boolean.TRUE;
            break;
          default:
            defaultValue = TypeCodec.typeValue(dataType);
        }
      }


      // sort order of the key column
      descending = new boolean[] {(bufferAt[0x1f6] & 0x01) != 0};
      columnPositions = new int[] {length};

      // All three lengths include one trailing zero byte; writePage and writeHeaderExpression
      // store byte count plus 1.
      int cbLength = ByteCodec.readInt(bufferAt, 0x1f8, 2);

      int subLength = ByteCodec.readInt(bufferAt, 0x1fa, 2);

      int exprLength = ByteCodec.readInt(bufferAt, 0x1fe, 2);
      // the expressions are stored in the second half of the header page
      bufferAt = ArrayUtil.copyBytesRange(bufferAt, 0, 512, PAGE_SIZE);
      // After the buffer is widened to PAGE_SIZE, this call covers bytes 512 to 1023, where the
      // lengths below are checked and the text is decoded from.
      stream().writeAt(offset + PAGE_SIZE / 2, bufferAt, 512, 512);
      // When the two lengths differ, cbLength replaces exprLength if exprLength does not end on a
      // single terminator (out of range, last byte non-zero, or the byte before it also zero) and
      // either cbLength does, or exprLength is 0. For example, exprLength 0 with cbLength 6 gives
      // 6.
      if ((cbLength != exprLength) && (cbLength > 0)
          && (exprLength >= 512 || exprLength <= 0 || bufferAt[512 + exprLength - 1] != 0
              || bufferAt[512 + exprLength - 2] == 0)
          && ((cbLength < 512 && bufferAt[512 + cbLength - 1] == 0 && bufferAt[512 + cbLength - 2] != 0)
              || exprLength == 0)) {
        exprLength = cbLength;
      }

      // A length of 1 holds only the terminator and leaves expression unset. With exprLength 6,
      // five bytes are decoded from 512, and the check expression starts at 518.
      if (exprLength > 1) {
        expression = ByteFormatter.decode(bufferAt, PAGE_SIZE / 2, exprLength - 1, encoding);
        if (subLength > 1) {
          checkExpression = ByteFormatter.decode(bufferAt, PAGE_SIZE / 2 + exprLength, subLength - 1, encoding);
        }
      }

      applyEncoding(encoding, true);
    } else {
      // Master keys are fixed as VARCHAR here, so getDataType never derives them from the value.
      cachedType = Types.VARCHAR;
      descending = new boolean[] {false};
      columnPositions = new int[] {length};
    }

    // Bit 8, from header type 5 above, chooses the unpacked root page layout; all other tags use
    // HeaderWriter.
    if ((getFlags() & 8) != 0) {
      accessor = new UnpackedRootPage(this);
    } else {
      accessor = new HeaderWriter(this);
    }

  }

  /**
   * Both expressions are validated and encoded first, so a bad or oversized expression throws
   * before anything in bufferAt changes.
   */
  @Override
  public void writeHeaderExpression() throws SQLException {
    CursorOps.validate(getValue(), 1, null, encoding);
    if (getExtraValue() != null) {
      CursorOps.validate(getExtraValue(), 1, null, encoding);
    }

    byte[] expr = ByteFormatter.toBytes(getValue().toString(), encoding);
    byte[] subExpr = null;
    if (getExtraValue() != null) {
      subExpr = ByteFormatter.toBytes(getExtraValue().toString(), encoding);
    }

    if (expr.length > 511) {
      throw SqlErrors.create("the length of " + getValue() + " expression is over 511 bytes limitation.",
          139264);
    }

    // The stored length counts a terminator. For a 10-byte expression, n is 11, goes into both
    // 0x1fe and 0x1f8, and the check expression may then hold at most 500 bytes starting at 523.
    int n = expr.length + 1;

    ByteCodec.writeLong(n, bufferAt, 0x1fe, 2);
    ByteCodec.writeLong(n, bufferAt, 0x1f8, 2);

    ArrayUtil.copyBytesIntoAt(expr, bufferAt, PAGE_SIZE / 2);

    if (subExpr != null) {
      // The limit 510 - n + 1 equals 511 - n, which keeps both texts inside the 512 bytes after
      // offset 512.
      if (subExpr.length > 510 - n + 1) {
        throw SqlErrors.create(
            "the length of " + getValue() + " for " + getExtraValue() + " expression is over 510 bytes limitation.",
            139264);
      }

      ArrayUtil.copyBytesIntoAt(subExpr, bufferAt, PAGE_SIZE / 2 + n);

      ByteCodec.writeLong(subExpr.length + 1, bufferAt, 0x1fa, 2);
    } else {
      ByteCodec.writeLong(1, bufferAt, 0x1fa, 2);
    }

    // flushPending(false) skips the counter step, writes this header because dirty is set, and
    // lets a child pass the call on to its delegate.
    dirty = true;
    flushPending(false);
  }


  /**
   * Reads header byte 14 (0x0e) straight from the stream to choose the layout before any tag is
   * built.
   */
  static public BaseNode[] loadChildren(AbstractLobStream[] streams, int sno, short id, ConnectionSettings config,
      String charsetName) throws SQLException {
    // The same byte as headerFlags in readHeader, so the flag bits carry the same meaning in both
    // places.
    int flags = streams[sno].readUnsignedByte(14L);
    if ((flags & FLAG_BIT_80) != 0) {
      IndexTag source = new IndexTag(streams, sno, 0, null, null, 0, config, charsetName);
      if ((flags & FLAG_BIT_80) != 0) {
        // Child offsets and their name pages come from the master's accessor in the same order;
        // children get column indexes from 1 and names cut at the first zero byte.
        LongArrayList items = source.accessor.getChildOffsets();
        if (items != null && items.size() > 0) {
          source.children = new BaseNode[(int) items.size()];
          AbstractObjectList pages = source.accessor.getPages();
          for (int index = 0; index < source.children.length; index++) {
            byte[] buf = (byte[]) pages.getAt(index);
            // For example, a page holding A, B, 0, 0 gives the name bytes A, B.
            byte[] array = ArrayUtil.subBytesUntil(buf, 0, buf.length, (byte) 0x00);
            source.children[index] =
                new IndexTag(streams, sno, source.rowOffset(items.get(index)), source, array, index + 1, config, charsetName);
          }
        }
      }
      // This is null when the master lists no child offsets.
      return source.children;
    } else {
      // Without the master bit there is exactly one node: an IndexTag when bit 0x40 or 0x20 is
      // set, otherwise a FileTable.
      BaseNode[] newTags = new BaseNode[1];
      if ((flags & FLAG_BIT_40) != 0 || (flags & FLAG_BIT_20) != 0) {
        newTags[0] = new IndexTag(streams, sno, 0, null, null, 1, config, charsetName);
      } else {
        newTags[0] = new FileTable(streams, sno, 0, null, 1, id, config, charsetName);
      }
      return newTags;
    }
  }

  /**
   * Key lengths up to 32 give 512, up to 64 give 1024, up to 128 give 2048, and anything longer
   * gives 4096.
   */
  protected static int getPageSizeFor(int length) {
    if (length <= 32)
      return PAGE_SIZE >> 1;
    else if (length <= 64)
      return PAGE_SIZE;
    else if (length <= 128)
      return PAGE_SIZE * 2;
    else
      return PAGE_SIZE << 2;
  }

  /**
   * Writes the master header, then a header and empty root page for each column, and finally the
   * column names as master rows pointing at those headers. The master page must exist before the
   * IndexTag below can be opened on it, because its constructor reads the header.
   */
  public static final void createTable(int type, AbstractLobStream out, boolean b, ColumnDef[] columns,
      ConnectionSettings config, String charsetName) throws SQLException {
    ColumnDef tmp = new ColumnDef();
    tmp.length = 10;

    int sizeDivisor = 1;
    int pageSize;

    // Fixed types size pages by the longest column length, but never less than the 10 of tmp; a
    // longest length of 100 gives 2048.
    if (isFixedType(type)) {
      int n = tmp.length;
      for (int i = 0; i < columns.length; i++) {
        if (n < columns[i].length) {
          n = columns[i].length;
        }
      }

      pageSize = getPageSizeFor(n);
    } else if (isVariableType(type)) {
      sizeDivisor = 4;
      pageSize = PAGE_SIZE * sizeDivisor;
    } else {
      pageSize = 512;
    }

    // Header space is rounded up when 1024 is not a multiple of the entry size. With entrySize
    // 2048, headerSize becomes 1024 / 2048 + 2048 = 2048; for 512 or 1024 it stays 1024.
    int entrySize = pageSize / sizeDivisor;
    int headerSize = PAGE_SIZE;
    if ((headerSize % entrySize) != 0) {
      headerSize = headerSize / entrySize + entrySize;
    }
    int rootDataOffset;
    // Variable layouts put the master header and every column header first, so the master's root
    // page follows all of them.
    if (isVariableType(type)) {
      rootDataOffset = headerSize * (1 + columns.length);
    } else {
      rootDataOffset = headerSize;
    }

    // The master uses tmp with length 10, so column names are stored as 10-byte keys.
    writePage(type, 0, out, rootDataOffset, b, tmp, true, entrySize, sizeDivisor, charsetName);

    // Opened on the new master page only to use its accessor for the name rows written below.
    IndexTag colRef = new IndexTag(new AbstractLobStream[] {out}, 0, 0, null, null, 0, config, charsetName);

    byte[][] entries = new byte[columns.length][tmp.length];
    int[] pageOffsets = new int[columns.length];
    for (int i = 0; i < columns.length; i++) {
      // Each name is cut to 10 bytes or padded with zeros; a 3-byte name becomes those 3 bytes
      // plus 7 zeros.
      byte[] bs = ValueConverter.toBytes(columns[i].getExpressionText(charsetName), charsetName);
      int len = bs.length <= tmp.length ? bs.length : tmp.length;
      for (int ii = 0; ii < len; ii++) {
        entries[i][ii] = bs[ii];
      }
      for (int ii = len; ii < tmp.length; ii++) {
        entries[i][ii] = (byte) 0;
      }

      int dataOffset;
      // Variable: headers at headerSize × (1 + i), root pages after all headers. Fixed: header and
      // root pairs side by side. For fixed pages with headerSize 1024 and pageSize 1024, column 0
      // uses 2048 and 3072, and column 1 uses 4096 and 5120.
      if (isVariableType(type)) {
        pageOffsets[i] = headerSize * (1 + i);
        dataOffset = headerSize * (1 + columns.length) + pageSize * (i + 1);
      } else {
        pageOffsets[i] = (headerSize + pageSize) * (i + 1);
        dataOffset = pageOffsets[i] + headerSize;
      }

      writePage(type, pageOffsets[i], out, dataOffset, b, columns[i], false, entrySize, sizeDivisor, charsetName);
    }

    // Rows go in only after every column page exists, and flush writes the master's pending pages.
    for (int i = 0; i < columns.length; i++) {
      colRef.accessor.writeRow(entries[i], colRef.pageRef(pageOffsets[i]));
    }

    colRef.accessor.flush();
  }

  /**
   * True only when a Column is found for def and it reports being generated; otherwise false.
   */
  private static boolean hasDefault(ColumnDef def) {
    Column cd = ColumnDef.getColumnOf(def);
    if (cd != null) {
      return cd.isGenerated();
    }
    return false;
  }

  /**
   * Builds one header buffer and one empty root page, then writes them. isCreate selects the
   * master layout; otherwise the header describes col, with its flags, type, sort order and
   * expressions.
   */
  public static final void writePage(int type, long parRootOffset, AbstractLobStream out, long childRootOffset, boolean b,
      ColumnDef col, boolean isCreate, int pageSize, int sizeDivisor, String charset) throws SQLException {

    // Same rounding as createTable: 1024 unless it is not a multiple of the entry size.
    int count = PAGE_SIZE;
    if (count % pageSize != 0) {
      count = count / pageSize + pageSize;
    }

    byte[] buffer = new byte[count];

    boolean hasDefault = false;
    if (!isFixedType(type)) {
      hasDefault = hasDefault(col);
    }

    // Full root page size in bytes; for entry size 1024 with divisor 4 this is 4096.
    int total = pageSize * sizeDivisor;

    writeHeader(childRootOffset, buffer, 0, type, pageSize);
    // A generated default adds one byte to the stored key length for columns that are not
    // IndexTags; a length of 8 is stored as 9.
    if (hasDefault && !(col instanceof IndexTag)) {
      ByteCodec.writeLong(col.length + (hasDefault ? 1 : 0), buffer, 0x0c, 2);
    } else {
      ByteCodec.writeLong(col.length, buffer, 0x0c, 2);
    }

    // The master header sets all three flag bits (0xE0), type 1, and lengths of 1 that hold only a
    // terminator.
    if (isCreate) {
      buffer[0x0e] = (byte) 0xE0;

      buffer[0x0f] = (byte) 1;

      if (isVariableType(type)) {
        // Variable layouts also store the total and entry size at 0x14 and 0x18; fixed layouts
        // store the total at 0x24, where readHeader reads the page size back.
        ByteCodec.writeLong(0xABCD, buffer, 0x10, 2);
        ByteCodec.writeLong(total, buffer, 0x14, 2);
        ByteCodec.writeLong(pageSize, buffer, 0x18, 2);
      }

      if (isFixedType(type)) {
        ByteCodec.writeLong(total, buffer, 0x24, 2);
      }

      buffer[0x1f8] = (byte) 1;
      buffer[0x1fa] = (byte) 1;
      buffer[0x1fe] = (byte) 1;

    } else {
      // Column headers always carry bit 0x20, plus 0x40 when the header is not at offset 0.
      buffer[0x0e] = (byte) 0x20;

      if (parRootOffset != 0) {
        buffer[0x0e] |= FLAG_BIT_40;
      }

      // Bit 1 is set when b is true or column flag 2 is set; otherwise column flag 4 gives bit 4.
      // For example, offset 2048, b false and flags 4 give 0x20 | 0x40 | 0x04 = 0x64.
      if (!b && (col.getFlags() & 2) == 0) {
        if ((col.getFlags() & 4) != 0) {
          buffer[0x0e] |= 4;
        }
      } else {
        buffer[0x0e] |= 1;
      }

      if (hasDefault) {
        buffer[0x0e] |= 2;
      }

      if (col.getExtraValue() != null) {
        buffer[0x0e] |= 8;
      }

      // Type 5 matches the check in readHeader that adds flag 8 and selects UnpackedRootPage.
      buffer[0x0f] = (byte) 2;

      if ((col.getFlags() & 8) != 0) {
        buffer[0x0f] = (byte) 5;
      }

      if (isFixedType(type)) {
        ByteCodec.writeLong(total, buffer, 0x24, 2);
      }

      // Type bytes go to 0x1ee only when some bit besides 0x20 is set, which matches readHeader
      // skipping the type in that case; up to 7 bytes are copied.
      if (buffer[0x0e] != 32) {
        ArrayUtil.copyBytesIntoLimited(
            TypeCodec.typeBytes(col instanceof IndexTag ? ((IndexTag) col).dataType : (short) 0), buffer, 0x1ee, 2 + 5);
      }

      if (col.descending[0]) {
        buffer[0x1f6] |= 1;
      }

      // Same length rules as writeHeaderExpression: the expression text starts at 512 with length
      // plus 1 stored twice, and the check text follows right after it.
      byte[] bs = ByteFormatter.toBytes(col.expression, charset);
      if (bs.length > 511) {
        throw SqlErrors.create("the length of " + col.expression + " expression is over 511 bytes limitation.",
            139264);
      }
      int n = bs.length + 1;

      ByteCodec.writeLong(n, buffer, 0x1fe, 2);
      ByteCodec.writeLong(n, buffer, 0x1f8, 2);

      ArrayUtil.copyBytesIntoAt(bs, buffer, PAGE_SIZE / 2);

      if (col.getExtraValue() != null) {
        bs = ByteFormatter.toBytes(col.checkExpression, charset);
        // With an expression of n - 1 bytes, the check text may use at most 511 - n bytes.
        if (bs.length > 511 - n) {
          throw SqlErrors.create("the length of " + col.expression + " for " + col.checkExpression
              + " expression is over 510 bytes limitation.", 139264);
        }

        ArrayUtil.copyBytesIntoAt(bs, buffer, PAGE_SIZE / 2 + n);

        ByteCodec.writeLong(bs.length + 1, buffer, 0x1fa, 2);
      } else {
        ByteCodec.writeLong(1, buffer, 0x1fa, 2);
      }
    }

    // The root page layout follows column flag 8, as readHeader's accessor choice does;
    // HeaderWriter gets total - 24 usable bytes.
    byte[] childs = new byte[total];
    if ((col.getFlags() & 8) != 0) {
      UnpackedRootPage.initPage(childs, 0x03, null, 0, -1, -1);
    } else {
      HeaderWriter.initPage(childs, 0x03, 0, total - 24, -1, -1, HeaderWriter.columnType(col.length), 0x03);
    }

    // write header and data page together when they are adjacent
    if (childRootOffset == parRootOffset + total) {
      out.writePair(parRootOffset, buffer, childs);
    } else {
      out.writeBytesAt(parRootOffset, buffer);
      out.writeBytesAt(childRootOffset, childs);
    }

  }

  /**
   * Empties the stream, then rebuilds it. If the first layer has a source for the database name,
   * the whole file is rebuilt from every layer; otherwise only that layer's header and root are
   * rewritten at their current offsets.
   */
  @Override
  protected void buildIndex(ArchiveNode archive, AbstractLobStream stream, BaseNode[] pendingLayers, String charset, AbstractTable table)
      throws SQLException {
    BaseNode tmp = pendingLayers[0];

    // Truncating first means nothing from the old file survives past the pages written below.
    stream.truncate(0);

    if (tmp.findSource(table.getDbName()) != null) {
      createTable(tmp.getTableType(), stream, false, pendingLayers, archive.getConfig(), table.getDbName());
    } else {
      IndexTag.writePage(tmp.getTableType(), tmp.offset, stream, tmp.rootPointer, false, tmp, false,
          tmp.getEntriesPerPage(), tmp.getPageSize() / tmp.getEntriesPerPage(), table.getDbName());
    }
  }

  /**
   * Row-id-only tags encode through the field map. Other tags convert the value to pos bytes, then
   * for binary and character types trim trailing zeros and pad back to pos with spaces for text or
   * paddingStart otherwise.
   */
  @Override
  protected byte[] encodeValue(int pos, Object value, String charset) throws SQLException {
    if (isRowIdOnly()) {
      return encodeWithColumns(getDataType(), getFieldMap(), value, charset);
    } else {
      byte[] buf = convertToBytes(getFlags(), getDataType(), value, pos, length, charset, indexed, defaultValue, getPaddingStart());
      switch (getDataType()) {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
          // Trimming is skipped only for an indexed key whose first byte is 0, which is the single
          // zero byte convertToBytes returns for an indexed null string.
          if (!this.indexed || buf[0] != 0) {
            buf = ArrayUtil.trimTrailingByte(buf, (byte) 0x00);
          }
          // Because padding and head are equal here, padBytes only fills the tail; no existing
          // bytes are rewritten.
          if (BaseNode.isTextValue(getValue())) {
            buf = padBytes(buf, pos, (byte) 0x20, (byte) 0x20);
          } else {
            // pad with padding if lower
            buf = padBytes(buf, pos, getPaddingStart(), getPaddingStart());
          }
          break;
      }
      return buf;
    }
  }

  /**
   * Runs only when dirty is true, the two padding bytes differ and bytes is not null. The length
   * never changes; only trailing paddingStart bytes become paddingEnd. For example, a non-text key
   * 41 20 20 with start 0x20 and end 0x00 becomes 41 00 00.
   */
  protected byte[] encodeWithPadding(byte[] bytes, boolean dirty) throws SQLException {
    if (dirty && getPaddingStart() != getPaddingEnd() && bytes != null) {
      switch (getDataType()) {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
          if (BaseNode.isTextValue(getValue())) {
            bytes = padBytes(bytes, bytes.length, (byte) 0x20, (byte) 0x20);
          } else {
            bytes = padBytes(bytes, bytes.length, getPaddingStart(), getPaddingEnd());
          }
          break;
      }
    }
    return bytes;
  }

  /**
   * The result is always targetLen bytes, and longer input is cut. A non-zero head fills the tail.
   * Then, walking back from the last copied byte, bytes equal to padding become head until another
   * byte appears. For example, A, space, space with target 5, padding space and head 0 gives A
   * followed by four zeros.
   */
  protected static final byte[] padBytes(byte[] value, int targetLen, byte padding, byte head) {
    byte[] rc = new byte[targetLen];

    int cbLength = value.length <= targetLen ? value.length : targetLen;
    System.arraycopy(value, 0, rc, 0, cbLength);

    // With head 0, the tail already holds zeros from the new array.
    if (head != (byte) 0 && targetLen > cbLength) {
      ArrayUtil.fillBytesRange(rc, cbLength, targetLen - cbLength, head);
    }

    // replace trailing padding bytes with the head byte
    int i = cbLength - 1;
    // The walk stops at the first byte that is not padding, so inner padding bytes are kept.
    if (padding != head) {
      while (i >= 0 && rc[i] == padding) {
        rc[i] = head;
        i--;
      }
    }
    return rc;
  }

  /**
   * Null values become targetLen bytes: all zeros when indexed, otherwise a fill for character
   * types or 0x80 first for dates. Non-null values are converted by type so that unsigned byte
   * order follows value order, and indexed results get a leading 0x80. Unlisted types throw.
   */
  private static final byte[] convertToBytes(int flag, int type, Object val, int targetLen, int keyLength, String charset,
      boolean indexed, Object defaultValue, byte defValue) throws SQLException {
    // Null keys carry no 0x80 pad, so when indexed they sort before every non-null key, whose
    // first byte is 0x80.
    if (val == null) {
      byte[] result = new byte[targetLen];
      if (!indexed) {
        switch (type) {
          case Types.LONGVARBINARY:
          case Types.VARBINARY:
          case Types.BINARY:
          case Types.LONGVARCHAR:
          case Types.CHAR:
          case Types.VARCHAR:
            // When the default is Boolean.TRUE, the six-byte sequence replaces the targetLen
            // array, so the length no longer follows targetLen.
            if (defaultValue == Boolean.TRUE) {
              result = new byte[] {7, 2, 1, 1, 1, 1};
            } else {
              ArrayUtil.fillBytesWith(result, defValue);
            }
            break;
          case Types.DATE:
          case Types.TIME:
          case Types.TIMESTAMP:
            result[0] = (byte) 0x80;
            break;
        }
      }
      return result;
    } else {
      // Booleans store one byte after the optional pad: flag 8 gives 0x01 or 0x00, other flags
      // give T or F.
      switch (type) {
        case Types.BIT:
        case Types.BOOLEAN: {
          byte[] result = new byte[targetLen];
          int offset = 0;
          if (indexed) {
            result[offset++] = (byte) 0x80; // pad
          }
          switch (flag) {
            case 8:
              if (ValueConverter.toBoolean(val, charset)) {
                result[offset] = (byte) 0x01;
              }
              break;
            default:
              if (ValueConverter.toBoolean(val, charset)) {
                result[offset] = (byte) 'T';
              } else {
                result[offset] = (byte) 'F';
              }
          }
          return result;
        }
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT: {
          int v = ValueConverter.toInt(val, charset);
          // Flipping the sign bit makes unsigned order match signed order: 5 becomes 0x80000005
          // and -1 becomes 0x7FFFFFFF, which sorts below it. Values pass through toInt and are
          // written as 4 bytes.
          int mask = 0x00000000;
          if (v >= 0) {
            mask |= (0x80000000);
            v = v | mask;
          } else {
            mask |= (0x7FFFFFFF);
            v = v & mask;
          }
          if (indexed) {
            byte[] buf = new byte[5];
            buf[0] = (byte) 0x80; // add pad
            ByteCodec.writeLong(v, buf, 1, 4);
            return buf;
          } else {
            return ByteCodec.toBytes(v);
          }
        }
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR: {
          byte[] b = ValueConverter.toBytes(val, charset);

          if (b == null) {
            if (indexed) {
              return new byte[1];
            }
            b = JdbcTypes.EMPTY_BYTES;
          }

          // Indexed keys reserve one byte for the pad, so the mapped text gets targetLen - 1. The
          // result is cut to targetLen afterwards, which matters when a two-byte table doubles the
          // length.
          byte[] rc = mapBytes(b, defaultValue, !indexed ? targetLen : targetLen - 1, keyLength);

          if (indexed) {
            byte[] rc2 = new byte[rc.length + 1];
            rc2[0] = (byte) 0x80; // pad
            ArrayUtil.copyBytesIntoAt(rc, rc2, 1);
            rc = rc2;
          }

          // For example, a targetLen of 10 with 14 mapped bytes keeps the first 10.
          if (rc.length > targetLen) {// cut to be satisfied with
            // targetLen
            rc = ArrayUtil.subBytes(rc, 0, targetLen);
          }

          return rc;
        }
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE: {
          byte[] b = NumberCodec.toBytes(ValueConverter.toDoubleWithFormats(val, charset, null));

          // A clear top bit in the first byte gets set; otherwise every byte is inverted, so among
          // values with the top bit set, larger stored bytes sort lower.
          if ((b[0] & (byte) 0x80) == 0x00) {
            b[0] = (byte) ((b[0] & (byte) 0xff) | 0x80);
          } else {
            for (int i = 0; i < b.length; i++) {
              b[i] = (byte) (b[i] ^ 0xff);
            }
          }
          if (indexed) {
            byte[] buf = new byte[8 + 1];
            buf[0] = (byte) 0x80; // add pad
            ArrayUtil.copyBytesIntoAt(b, buf, 1);
            return buf;
          } else {
            return b;
          }
        }
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP: {
          // A time of 0 skips the day arithmetic. Otherwise the day count is shifted left by 31
          // bits and a fixed offset is added. Timestamps also add seconds × 24855 plus a scaled
          // remainder: at noon, 43200 seconds scale to 58240, whose last digit 0 is not above 7,
          // so 5824 is added.
          long time = DateTimeUtil.toUtcMillis(ValueConverter.toUtilDate(val, charset));
          if (time != 0L) {
            final long daysplus = 24 * 60 * 60 * 1000L;
            // The scaled value is rounded up only when its last digit is 8 or 9; a scaled 58248
            // gives 5825.
            if (type == Types.TIMESTAMP) {
              long seconds = time % daysplus / 1000L;
              long scaled = seconds * 116480L / 86399L;
              long rounded;
              if ((scaled % 10L) > 7L) {
                rounded = scaled / 10L + 1L;
              } else {
                rounded = scaled / 10L;
              }
              time = ((time / daysplus) << 31) + (4702495534168932352L + (seconds * 24855L + rounded));
            } else {
              time = ((time / daysplus) << 31) + 4702495534168932352L;
            }
          }

          // Non-negative results get the top bit set, and negative ones are inverted, which keeps
          // unsigned order the same as signed order for 8-byte keys.
          if (time >= 0) {
            time = time | (0x8000000000000000L);
          } else {
            time = ~time;
          }

          if (indexed) {
            byte[] buf = new byte[8 + 1];
            buf[0] = (byte) 0x80; // add pad
            ByteCodec.writeLong(time, buf, 1, 8);
            return buf;
          } else {
            return ByteCodec.toBytes(time);
          }

        }
        case 1112: {
          // FixedDecimal values give their raw long; anything else is converted through
          // toScaledLong. The sign bit is then flipped as for integers, but over 8 bytes.
          long value = val instanceof FixedDecimal ? ((FixedDecimal) val).getRaw() : ValueConverter.toScaledLong(val, charset);
          if (value >= 0) {
            value = value | (0x8000000000000000L);
          } else {
            value = value & (0x7FFFFFFFFFFFFFFFL);
          }
          if (indexed) {
            byte[] buf = new byte[8 + 1];
            buf[0] = (byte) 0x80; // add pad
            ByteCodec.writeLong(value, buf, 1, 8);
            return buf;
          } else {
            return ByteCodec.toBytes(value);
          }
        }
        default:
          throw SqlErrors
              .create("Failed to transfer class " + val.getClass().getName() + ": " + val + " to byte[] because data type is "
                  + type + ".", 139264);

      }
    }
  }

  /**
   * A null table returns the input unchanged. A byte[] table maps every byte before the trailing
   * spaces in place and returns the same array. A byte[][] table returns twice the length. Any
   * other table object goes to NodeCodec with keyLength.
   */
  private static byte[] mapBytes(byte[] bs, Object data, int targetLen, int keyLength) {
    if (data == null)
      return bs;

    // Trailing spaces are found first, so the byte[] path leaves them unmapped; the byte[][] path
    // below still maps the full array.
    int i = bs.length - 1;
    // backward with whitespace byte
    while (i >= 0 && bs[i] == (byte) 0x20) {
      i--;
    }

    // This writes into bs itself, so the caller's array holds the mapped bytes afterwards.
    if (data instanceof byte[]) {
      byte[] lookup = (byte[]) data;
      while (i >= 0) {
        bs[i] = lookup[bs[i] & 0xff];
        i--;
      }
      return bs;
    } else if (data instanceof byte[][]) {
      byte[][] lookup = (byte[][]) data;
      byte[] bs2 = new byte[bs.length << 1];
      int jj = 0;
      for (int j = 0; j < bs.length; j++) {
        bs2[jj++] = lookup[bs[j] & 0xff][0];
      }
      for (int j = 0; j < bs.length; j++) {
        bs2[jj++] = lookup[bs[j] & 0xff][1];
      }
      return bs2;
    }

    return NodeCodec.encode(bs, keyLength);
  }

  /**
   * Works like mapBytes but trims trailing zero bytes from every result, and for a byte[] table it
   * maps each byte back to its position in the table.
   */
  protected static byte[] mapBytesToIndex(byte[] bs, Object data) {
    if (data == null)
      return ArrayUtil.trimTrailingByte(bs, (byte) 0x00);

    // Each byte becomes the first index j where the table holds it, and bytes found nowhere stay
    // 0. If table[65] is 97, byte 97 becomes 65. The search is linear for every byte.
    if (data instanceof byte[]) {
      byte[] out = (byte[]) data;
      byte[] bs2 = new byte[bs.length];

      // reverse lookup: store the position of each byte in the table
      for (int i = 0; i < bs.length; i++) {
        for (int j = 0; j < out.length; j++) {
          if (bs[i] == out[j]) {
            bs2[i] = (byte) j;
            break;
          }
        }
      }
      return ArrayUtil.trimTrailingByte(bs2, (byte) 0x00);
    } else if (data instanceof byte[][]) {
      byte[][] out = (byte[][]) data;
      byte[] bs2 = new byte[bs.length << 1];

      int jj = 0;
      for (int j = 0; j < bs.length; j++) {
        bs2[jj++] = out[bs[j] & 0xff][0];
      }
      for (int j = 0; j < bs.length; j++) {
        bs2[jj++] = out[bs[j] & 0xff][1];
      }
      return ArrayUtil.trimTrailingByte(bs2, (byte) 0x00);
    }

    return NodeCodec.encode(bs);
  }

  /**
   * Only extended VARCHAR tags use the raw comparison, over lo bytes of key starting at objectCode
   * against all of hi; every other case goes to the superclass.
   */
  @Override
  public int compareBytes(byte[] key, int objectCode, int lo, byte[] hi) {
    if (isExtended()) {
      switch (getDataType()) {
        case Types.VARCHAR:
          // A null hi equals a null key and sorts below any non-null key.
          if (hi == null) {
            return key == null ? 0 : Integer.MAX_VALUE;
          }
          return compareRaw(key, objectCode, lo, hi, 0, hi.length);
      }
    }
    return super.compareBytes(key, objectCode, lo, hi);
  }

  // unsigned byte comparison where zero bytes sort after all other values
  private static final int compareRaw(byte[] key, int objectCode, int lo, byte[] hi, int mid, int hi2) {
    // Compares up to the shorter length. When the bytes differ, the result is the difference with
    // zero counted as 256, so 0x00 against 0x41 gives 256 - 65 = 191.
    int limit = lo < hi2 ? lo : hi2;

    while (limit-- > 0) {
      if (key[objectCode] != hi[mid]) {
        int code1 = key[objectCode] & 0xff;
        int code2 = hi[mid] & 0xff;
        // The 256 mapping puts a zero byte after 0xFF as well, since 256 - 255 = 1.
        if (code1 == 0) {
          code1 = 256;
        }
        if (code2 == 0) {
          code2 = 256;
        }
        return code1 - code2;
      }
      ++objectCode;
      ++mid;
    }

    // After an equal prefix, equal lengths compare as 0, the longer key gives Integer.MAX_VALUE,
    // and the shorter gives Integer.MIN_VALUE.
    if (lo == hi2) {
      return 0;
    }

    return lo > hi2 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
  }
}
