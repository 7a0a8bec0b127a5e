/*
 * Growable byte buffer that works as an OutputStream and a DataOutput, and also writes and reads a
 * tagged compact encoding for ints, longs, strings and byte arrays. Write and append methods store
 * at count and grow the backing array as needed. Put methods store at an absolute position and
 * leave count alone, so a caller that uses them past the end must then call setSize. Static read
 * methods walk a byte array with an int[] cursor and advance its element zero, so calls can read
 * one value after another. Byte order depends on the method: writeInt and putLong are big-endian,
 * while appendInt, putShortLE and putLongLE store the least significant byte first.
 */
package com.dorlafen.global;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class ByteBuilder
    extends OutputStream
    implements DataOutput {

  /**
   * Backing array. Bytes from index count onward are spare capacity, and rawBuffer and
   * ensureCapacity hand out this same array.
   */
  private byte buffer[];
  /**
   * Number of valid bytes; every append stores at this index.
   */
  private int count;
  /**
   * Size that clear shrinks back to once the array has grown well beyond it.
   */
  private int initialCapacity;

  /**
   * Returns the backing array itself so callers can store into it directly, as writeCompactInt
   * does; any later growth replaces the array, so a reference held across it goes stale.
   */
  public byte[] ensureCapacity(int minCapacity)
  {
    if (buffer.length < minCapacity)
      grow(minCapacity);

    return buffer;
  }

  public byte[] rawBuffer() {
    return buffer;
  }

  public ByteBuilder() {
    this(16);
  }

  public ByteBuilder(int capacity) {
    super();
    initialCapacity = capacity;
    buffer = new byte[initialCapacity];
  }

  /**
   * Adopts the given array without copying and counts all of it as content, so count starts at its
   * length.
   */
  public ByteBuilder(byte[] buffer) {
    super();
    initialCapacity = buffer.length;
    this.buffer = buffer;
    count = buffer.length;
  }


  public int size() {
    return count;
  }

  /**
   * Resets count but keeps the array unless it exceeds the initial capacity by more than 4096
   * bytes: with initial 16 and an array of 5000, 4984 > 4096, so a fresh 16-byte array replaces
   * it. Bytes in a kept array are not zeroed.
   */
  public void clear() {
    count = 0;
    if (buffer.length > initialCapacity && (buffer.length - initialCapacity) > 4096) {
      buffer = new byte[initialCapacity];
    }
  }

  /**
   * New size is (length+1)*2, or minCapacity if that is larger, or Integer.MAX_VALUE if doubling
   * overflows; growing 16 bytes for minCapacity 20 gives 34. Every caller checks that the array is
   * shorter than minCapacity first, so the copy keeps the whole old array.
   */
  private void grow(int minCapacity) {
    int capacity = (buffer.length + 1) * 2;
    if (capacity < 0)
      capacity = Integer.MAX_VALUE;
    else if (minCapacity > capacity)
      capacity = minCapacity;

    byte[] bs = new byte[capacity];
    int len = buffer.length > minCapacity ? minCapacity : buffer.length;
    System.arraycopy(buffer, 0, bs, 0, len);
    buffer = bs;
  }

  /**
   * Decodes only the first count bytes; toString passes a null encoding and leaves that case to
   * StringUtil.newString.
   */
  public String decode(String encoding) {
    return StringUtil.newString(buffer, 0, count, encoding);
  }

  public String toString() {
    return decode(null);
  }

  public byte[] toByteArray() {
    return copyRange(0, count);
  }

  /**
   * Copies into a fresh array, so later writes to this builder do not change the result.
   */
  public byte[] copyRange(int start, int len)
  {
    byte[] a = new byte[len];
    System.arraycopy(buffer, start, a, 0, len);
    return a;
  }

  public void write(byte[] bs)
  {
    // A null array is skipped rather than raising an error.
    if (bs != null)
      write(bs, 0, bs.length);
  }

  public void write(byte[] bs, int off, int len) {
    // A len of zero or less writes nothing; otherwise count moves to count+len after any growth.
    if (len > 0) {
      int capacity = count + len;
      if (capacity > buffer.length)
        grow(capacity);
      System.arraycopy(bs, off, buffer, count, len);
      count = capacity;
    }
  }

  public void writeBuffer(ByteBuilder buffer)
  {
    // Copies only the other builder's valid bytes, size() of them, from its backing array.
    write(buffer.buffer, 0, buffer.size());
  }

  public void writeBufferRange(ByteBuilder buffer, int off, int len)
  {
    write(buffer.buffer, off, len);
  }

  /**
   * Appends to the buffer the eight lowest-order bits of the given int.
   *
   * @param b an int value.
   */
  public void write(int b) {
    int capacity = count + 1;
    if (capacity > buffer.length) {
      // Doubles the array, or grows it to count+1 when doubling gives less, as with an empty
      // array, where 0<<1 is 0.
      byte[] bs = new byte[Math.max(buffer.length << 1, capacity)];
      System.arraycopy(buffer, 0, bs, 0, count);
      buffer = bs;
    }
    buffer[count] = (byte) b;
    count = capacity;
  }

  public void writeRawByte(byte b) { if (count + 1 > buffer.length) grow(count+1); buffer[count++] = b; }
  /**
   * Big-endian through putBigEndianInt; writeLong likewise stores most significant byte first
   * through putLong.
   */
  public void writeInt(int b) { putBigEndianInt(count, b); count += 4; }
  public void writeLong(long b) { putLong(count, b); count += 8; }
  /**
   * Keeps only the low len bytes of b, most significant first: len 3 with b = 0x010203 gives 01 02
   * 03.
   */
  public void writeLongBytes(long b, int len) { putLongBytes(count, b, len); count += len; }

  /* Writes a <code>boolean</code> as one byte value. The value
  <code>true</code> is written as the value <code>(byte)19</code>.
  The value <code>false</code> is written as the value <code>(byte)20</code>.

  @param      v   a <code>boolean</code> value to be written.
                */
  public final void writeBoolean(boolean v) {
    writeRawByte((byte) (v ? 19 : 20));
  }

  public void writeByte(int v) {
    writeRawByte((byte) v);
  }

  /**
   * writeShort and writeChar both store the low 16 bits big-endian through writeRawShort.
   */
  public void writeShort(int v) {
    writeRawShort((short) v);
  }

  public void writeChar(int v) {
    writeRawShort((short) v);
  }

  public final void writeFloat( float v) {
    writeInt(Float.floatToIntBits(v));
  }

  public final void writeDouble(double v) {
    writeLong(Double.doubleToLongBits(v));
  }

  /**
   * Each char becomes two big-endian bytes, so a string of n chars adds 2n bytes.
   */
  public final void writeChars(String s) {
    int len = s.length();
    for (int i = 0 ; i < len ; i++) {
      writeRawChar(s.charAt(i));
    }
  }

  /**
   * Writes out the string to the buffer as a sequence of bytes.
   * Each character in the string is written out, in sequence,
   * by discarding its high eight bits.
   *
   * @param      s     a string of bytes to be written.
   */
  public final void writeBytes(String s) {
    int len = s.length();
    for (int i = 0 ; i < len ; i++) {
      writeRawByte((byte)s.charAt(i));
    }
  }

  /**
   * Keeps only the low eight bits of each int, one byte per element.
   */
  public final void writeRawInts(int [] a) {
    for (int i = 0 ; i < a.length ; i++) {
      writeRawByte((byte)a[i]);
    }
  }

  /**
   * Writes a two-byte big-endian length and then the string in the modified UTF-8 form that
   * DataOutput defines. Chars 0x0001 to 0x007F take one byte, char 0 and 0x0080 to 0x07FF take
   * two, and all higher chars take three. The first loop only measures the output.
   */
  public final void writeUTF(String str) throws IOException {
    int strlen = str.length();
    int c;
    int utflen = 0;

    /* use charAt instead of copying String to char array */
    for (int i = 0; i < strlen; i++) {
      c = str.charAt(i);
      if ((c >= 0x0001) && (c <= 0x007F)) {
        utflen++;
      } else if (c > 0x07FF) {
        utflen += 3;
      } else {
        utflen += 2;
      }
    }

    // Room for the whole encoded output is made first, because the loops below store into
    // buffer without bounds checks.
    ensureCapacity(count + utflen + 2);

    // The prefix holds utflen, the number of encoded bytes, not the number of chars.
    buffer[count++] = (byte) ((utflen >>> 8) & 0xFF);
    buffer[count++] = (byte) ((utflen >>> 0) & 0xFF);

    int i=0;
    // Fast path that copies a leading run of one-byte chars and stops at the first char needing
    // more, leaving i there for the general loop.
    for (i = 0; i < strlen; i++) {
      c = str.charAt(i);
      if (!((c >= 0x0001) && (c <= 0x007F))) break;
      buffer[count++] = (byte) c;
    }

      for (;i < strlen; i++){
          c = str.charAt(i);
          if ((c >= 0x0001) && (c <= 0x007F)) {
              buffer[count++] = (byte) c;

          } else if (c > 0x07FF) {
              buffer[count++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
              buffer[count++] = (byte) (0x80 | ((c >>  6) & 0x3F));
              buffer[count++] = (byte) (0x80 | ((c >>  0) & 0x3F));
          } else {
              // Two-byte form: 'é' (0xE9) gives 0xC0|3 = 0xC3, then 0x80|0x29 = 0xA9.
              buffer[count++] = (byte) (0xC0 | ((c >>  6) & 0x1F));
              buffer[count++] = (byte) (0x80 | ((c >>  0) & 0x3F));
          }
      }
  }

  public final void writeEncoded(String s, String encoding)
  {
    write(StringUtil.getBytes(s, encoding));
  }

  /**
   * Writes a tag byte and then the fewest bytes that hold n. Tags 44, 45 and 46 cover non-negative
   * values that fit in one, two and three unsigned bytes, and tags 47, 48 and 49 cover negatives
   * down to -128, -32768 and -8388608. Any other value gets tag 4 with four bytes. For 300 that is
   * tag 45 plus two bytes, three bytes in all.
   */
  public final void writeCompactInt(int n)
  {
    int tag;
    int len;
    if (n >= 0) {
      if (n <= 255) {
        tag = 44;
        len = 1;
      } else if (n <= 65535) {
        tag = 45;
        len = 2;
      } else if (n <= 0xffffff) {
        tag = 46;
        len = 3;
      } else {
        tag = 4;
        len = 4;
      }
    } else if (n >= -128) {
      tag = 47;
      len = 1;
    } else if (n >= -32768) {
      tag = 48;
      len = 2;
    } else if (n >= -8388608) {
      tag = 49;
      len = 3;
    }else {
      tag = 4;
      len = 4;
    }

    // Room for the tag and the payload is made before storing into the returned array; setSize
    // then moves count past both.
    int ofs = size();
    byte[] buf = ensureCapacity(ofs + 1 + len);
    buf[ofs++] = (byte) tag;
    ByteCodec.writeIntBE(n, buf, ofs, len);
    setSize(ofs + len);
  }

  /**
   * Reads a tagged compact int at pos[0] and advances pos[0].
   */
  public final int readCompactInt(int[] pos)
  {
    return readNumber(buffer, pos);
  }

  /**
   * Consumes the tag at pos[0], then the payload. Tags 47 and 48 cast the unsigned value back to
   * byte or short to restore the sign. An unknown tag yields Integer.MIN_VALUE with only the tag
   * consumed.
   */
  public static int readNumber(byte[] buf, int[] pos)
  {
    switch (buf[pos[0]++]) {
      case 4: // int
        return readInt(buf, pos, 4);
      case 44: // int byte
        return readInt(buf, pos, 1);
      case 45: // int short
        return readInt(buf, pos, 2);
      case 46: // int 3
        return readInt(buf, pos, 3);
      case 47:
        return (byte) readInt(buf, pos, 1);
      case 48:
        return (short) readInt(buf, pos, 2);
      case 49:{
        // Java has no three-byte type to cast to, so values at or above 2^23 are shifted down by
        // 2^24: 8388608 becomes -8388608.
        int i = readInt(buf, pos, 3);
        if (i >= 8388608)
          i -= 16777216;
        return i;
      }
      default:
        return Integer.MIN_VALUE;
    }
  }

  /**
   * Writes a value in int range as a compact int, otherwise tag 6
   * followed by the eight-byte value.
   */
  public final void writeCompactLong(long n)
  {
    if (n > Integer.MAX_VALUE || n < Integer.MIN_VALUE) {
      int ofs = size();
      // setSize runs first so the array is long enough before the direct stores into buffer.
      setSize(ofs + 9);
      buffer[ofs++] = 6;
      ByteCodec.writeLongBE(n, buffer, ofs, 8);
    }else {
      writeCompactInt((int) n);
    }
  }

  /**
   * Reads a tag-6 long or a compact int at pos[0] and advances pos[0].
   */
  public final long readCompactLong(int[] pos)
  {
    return readLongValue(buffer, pos);
  }

  public static long readLongValue(byte[] buf, int[] pos)
  {
    // Only peeks at the tag. Tag 6 is consumed here, and any other tag is left in place for
    // readNumber to consume.
    switch (buf[pos[0]]) {
      case 6:
        pos[0]++;
        return readLong(buf, pos);
      default:
        return readNumber(buf, pos);
    }
  }

  /**
   * Moves count to len and grows if needed. Bytes between the old and the new count keep whatever
   * the array held, which is zero only in freshly grown space.
   */
  public void setSize(int len)
  {
    if (buffer.length < len)
      grow(len);
    count = len;
  }

  public void writeRawInt(int n) { putBigEndianInt(count, n); count += 4; }

  /**
   * Stores at an absolute position and does not touch count.
   */
  public void putBigEndianInt(int pos, int n)
  {
    if (pos + 4 > buffer.length)
      grow(pos + 4);

    buffer[pos] = (byte) (n >>> 24);
    buffer[pos + 1] = (byte) (n >>> 16);
    buffer[pos + 2] = (byte) (n >>> 8);
    buffer[pos + 3] = (byte) n;
  }

  public void writeRawShort(short b) { putShort(count, b); count += 2; }

  public void putShort(int pos, short b)
  {
    if (pos + 2 > buffer.length)
      grow(pos + 2);

    buffer[pos] = (byte) (b >>> 8);
    buffer[pos + 1] = (byte) b;
  }

  public final void writeRawIntFromLong(long b) { writeRawInt((int) b); }
  public final void writeRawShortInt(int b) { writeRawShort((short) b); }

  public void writeRawChar(char b) { putChar(count, b); count += 2; }

  public void putChar(int pos, char b)
  {
    if (pos + 2 > buffer.length)
      grow(pos + 2);

    buffer[pos] = (byte) (b >>> 8);
    buffer[pos + 1] = (byte) b;
  }

  public void putLong(int pos, long b) {
    if (pos + 8 > buffer.length)
      grow(pos + 8);

    buffer[pos] = (byte) (b >>> 56);
    buffer[pos + 1] = (byte) (b >>> 48);
    buffer[pos + 2] = (byte) (b >>> 40);
    buffer[pos + 3] = (byte) (b >>> 32);
    buffer[pos + 4] = (byte)(b >>> 24);
    buffer[pos + 5] = (byte) (b >>> 16);
    buffer[pos + 6] = (byte) (b >>> 8);
    buffer[pos + 7] = (byte) b;
  }

  /**
   * Fills from the last index backward, taking the low byte each time, so the value ends up most
   * significant first.
   */
  public void putLongBytes(int pos, long b, int len)
  {
    if (pos + len > buffer.length)
      grow(pos + len);

    for (int i = len - 1; i >= 0; i--) {
      buffer[pos + i] = (byte) (b & 0xff);
      b >>>= 8;
    }
  }

  public byte[] slice(int start, int len)
  {
    return ArrayUtil.copyRange(buffer, start, len);
  }

  public byte byteAt(int ofs)
  {
    return buffer[ofs];
  }

  /**
   * Copies up to len bytes from ofs, stopping at count, and returns the number copied; returns -1
   * when nothing is copied, as a stream read does at its end.
   */
  public int readInto(int ofs, byte[] dest, int destOfs, int len)
  {
    int count = this.count - ofs;
    if (count > len) {
      count = len;
    }

    if (count > 0) {
      System.arraycopy(buffer, ofs, dest, destOfs, count);
    }else {
      count = -1;
    }

    return count;
  }

  /**
   * Writes data so that it starts at ofs. A gap past count is first filled out by setSize, bytes
   * that overlap current content are overwritten, and the rest is appended. With count 10, ofs 8
   * and dataLen 5, two bytes are overwritten and three appended, leaving count 13.
   */
  public void overwriteAt(int ofs, byte[] data, int dataOfs, int dataLen) throws SQLException {
    if (ofs > count) {
      setSize(ofs);
    }else if (ofs < count) {
      int a = count - ofs;
      if (a > dataLen) {
        a = dataLen;
      }

      System.arraycopy(data, dataOfs, buffer, ofs, a);
      dataOfs += a;
      dataLen -= a;
    }

    write(data, dataOfs, dataLen);
  }

  /**
   * Big-endian, the opposite order from readUnsignedAt and readLongAt.
   */
  public int readIntAt(int pos)
  {
    return (buffer[pos + 3] & 255) + ((buffer[pos + 2] & 255) << 8) + ((buffer[pos + 1] & 255) << 16) + ((buffer[pos] & 255) << 24);
  }

  public int unsignedByteAt(int pos)
  {
    return buffer[pos] & 255;
  }

  /**
   * Little-endian, reading from the highest address down: bytes 0x01 0x02 at pos give 0x0201 =
   * 513. With length 4 and a set top bit in the last byte, the result is negative.
   */
  public int readUnsignedAt(int pos, int length)
  {
    int v = 0;

    for(int i = pos + length - 1; i >= pos; i--) {
      v = (v << 8) + (buffer[i] & 255);
    }

    return v;
  }

  public void writeIntFromLong(long n) {
    appendInt((int) n);
  }

  /**
   * Little-endian, unlike writeInt and writeRawInt.
   */
  public void appendInt(int n) {
    putIntBytes(count, n, 4);
    count += 4;
  }

  public void writeIntBytes(int n, int len) {
    putIntBytes(count, n, len);
    count += len;
  }

  public void putInt(int pos, int n)
  {
    putIntBytes(pos, n, 4);
  }

  /**
   * Low byte first; for len below 4 the high bytes of n are dropped.
   */
  private void putIntBytes(int pos, int n, int len)
  {
    if (pos + len > buffer.length)
      grow(pos + len);

    for (int i = 0; i < len; i++) {
      buffer[pos + i] = (byte) (n & 255);
      n >>>= 8;
    }
  }

  /**
   * Same little-endian order as readUnsignedAt, but into a long, so up to eight bytes fit.
   */
  public long readLongAt(int pos, int len)
  {
    long v = 0L;

    for(int i = pos + len - 1; i >= pos; i--) {
      v = (v << 8) + (buffer[i] & 255);
    }

    return v;
  }

  public void writeLongLE(long n)
  {
    putLongLE(count, n);
    count += 8;
  }

  public void putLongLE(int pos, long n)
  {
    if (pos + 8 > buffer.length)
      grow(pos + 8);

    for (int i = 0; i < 8; i++) {
      buffer[pos + i] = (byte) (n & 255);
      n >>>= 8;
    }
  }

  public void writeShortFromLong(long n)
  {
    // Stores the low 16 bits of n little-endian.
    putShortLE(count, (int) n);
    count += 2;
  }

  public void writeShortLE(int n)
  {
    putShortLE(count, n);
    count += 2;
  }

  /**
   * Shifts the bytes from pos to the end one place right, then stores n; a pos equal to count
   * appends.
   */
  public void insertByte(int pos, byte n)
  {
    if (pos <= count && pos >= 0) {
      if (count + 1 > buffer.length) {
        grow(count + 1);
      }

      System.arraycopy(buffer, pos, buffer, pos + 1, count - pos);
      buffer[pos] = n;
      ++count;
    }else {
      throw new IndexOutOfBoundsException("Index: " + pos + ", Size: " + count);
    }
  }

  /**
   * Like insertByte, but opens two bytes and fills them little-endian through putShortLE.
   */
  public void insertShort(int pos, int n)
  {
    if (pos <= count && pos >= 0) {
      if (count + 2 > buffer.length) {
        grow(count + 2);
      }

      System.arraycopy(buffer, pos, buffer, pos + 2, count - pos);
      putShortLE(pos, n);
      count += 2;
    }else {
      throw new IndexOutOfBoundsException("Index: " + pos + ", Size: " + count);
    }
  }

  public void putShortLE(int pos, int n)
  {
    if (pos + 2 > buffer.length)
      grow(pos + 2);

    buffer[pos] = (byte) (n & 255);
    buffer[pos + 1] = (byte) ((n >>> 8) & 255);
  }

  public void putByte(int pos, byte b)
  {
    if (pos + 1 > buffer.length)
      grow(pos + 1);

    buffer[pos] = b;
  }

  public void writeRepeated(int n, byte c)
  {
    insertRepeated(count, n, c);
  }

  /**
   * Opens n bytes at pos and fills them with pad. Unlike insertByte, a bad position or an n of
   * zero or less is ignored instead of thrown.
   */
  public void insertRepeated(int pos, int n, byte pad)
  {
    if (n > 0 && pos <= count && pos >= 0) {
      int capacity = count + n;
      if (capacity > buffer.length) {
        grow(capacity);
      }

      System.arraycopy(buffer, pos, buffer, pos + n, count - pos);
      ArrayUtil.fill(buffer, pos, n, pad);
      count = capacity;
    }
  }

  /**
   * Swaps bytes pairwise from both ends of the valid range: for count 4, len is 3 and i runs 1
   * then 0, swapping 1 with 2 and then 0 with 3.
   */
  public void reverse()
  {
    int len = count - 1;

    for (int i = (len - 1) >> 1; i >= 0; --i) {
      byte b = buffer[i];
      buffer[i] = buffer[len - i];
      buffer[len - i] = b;
    }

  }

  /**
   * When the range reaches or passes the end, the content is cut at start; otherwise the tail is
   * moved down over the removed bytes.
   */
  public void removeRange(int start, int length)
  {
    if (length > 0) {
      if (start + length >= count) {
        count = start;
      }else {
        System.arraycopy(buffer, start + length, buffer, start, count - start - length);
        count -= length;
      }
    }

  }

  /**
   * Writes the UTF-8 byte length as a compact int, then the bytes. A null result from
   * StringUtil.getBytes is marked with length -1, which readString turns back into null.
   */
  public final static void writeString(ByteBuilder builder, String string) {
    byte[] bs = StringUtil.getBytes(string, "UTF-8");
    if (bs == null) {
      builder.writeCompactInt(-1);
    }else {
      builder.writeCompactInt(bs.length);
      builder.write(bs);
    }
  }

  public static String readString(byte[] data, int[] pos) {
    int len = readNumber(data, pos);
    if (len < 0) {
      return null;
    }else {
      String s = StringUtil.newString(data, pos[0], len, "UTF-8");
      pos[0] += len;
      return s;
    }
  }
  /**
   * Pairs with readBytes: a compact length, then the bytes.
   */
  public final static void writeLengthPrefixed(ByteBuilder builder, byte[] data) {
    builder.writeCompactInt(data.length);
    builder.write(data);
  }

  public final static void writeLengthPrefixedRange(ByteBuilder builder, byte[] data, int off, int len) {
    builder.writeCompactInt(len);
    builder.write(data, off, len);
  }

  /**
   * Reads a compact length, copies that many bytes, and moves the cursor past them.
   */
  public static byte[] readBytes(byte[] data, int[] pos) {
    int len = readNumber(data, pos);
    byte[] bs = new byte[len];
    System.arraycopy(data, pos[0], bs, 0, len);
    pos[0] += len;
    return bs;
  }

  public boolean hasMore(int[] pos) {
    return count > pos[0];
  }

  public static void setPosition(int[] pos, int nextPos) {
    pos[0] = nextPos;
  }

  public static boolean isPositionBefore(int[] pos, int nextPos) {
    return nextPos > pos[0];
  }

  /**
   * Advances the cursor first, then reads the eight bytes at the old position.
   */
  public static long readLong(byte[] buf, int[] pos) {
    pos[0] += 8;
    return ByteCodec.readLongBE(buf, pos[0] - 8, 8);
  }

  public static double readDouble(byte[] buf, int[] pos) {
    return Double.longBitsToDouble(readLong(buf, pos));
  }

  public static float readFloat(byte[] buf, int[] pos) {
    return Float.intBitsToFloat(readInt(buf, pos, 4));
  }

  /**
   * Only 19 reads as true; any other byte, not just 20, reads as false.
   */
  public final static boolean readBoolean(byte[] data, int[] pos) {
    return data[pos[0]++] == 19;
  }

  /**
   * Moves the cursor past len bytes and returns what ByteCodec.readUnsigned gives for the bytes at
   * the old position.
   */
  public static int readInt(byte[] buf, int[] pos, int len) {
    pos[0] += len;
    return ByteCodec.readUnsigned(buf, pos[0] - len, len);
  }

  /**
   * Writes the sign, then inserts each digit at the same index p, so each more significant digit
   * pushes the earlier ones right: for 123, '3' goes in, then '2' before it, then '1', giving
   * "123".
   */
  public void writeDecimalInt(int n) {
    if (n == 0) {
      writeRawByte((byte)'0');
      return;
    }else {
      if (n < 0) {
        writeRawByte((byte)'-');
        n = -n;
      }

      for (int p = count; n > 0; n /= 10) {
        insertByte(p, (byte)('0' + n % 10));
      }
    }
  }

  /**
   * Same digit-insertion scheme as writeDecimalInt, for long values.
   */
  public void writeDecimalLong(long n) {
    if (n == 0) {
      writeRawByte((byte)'0');
      return;
    }else {
      if (n < 0) {
        writeRawByte((byte)'-');
        n = -n;
      }

      for (int p = count; n > 0L; n /= 10) {
        insertByte(p, (byte)('0' + n % 10));
      }
    }
  }

  /**
   * Tag values for the tagged encoding. The methods above write 4, 6 and 44 to 49 as number tags,
   * and 19 and 20 as boolean bytes.
   */
  public final static byte TAG_1 = 1;
  public final static byte TAG_2 = 2;
  public final static byte TAG_3 = 3;
  public final static byte TAG_4 = 4; // int value
  public final static byte TAG_5 = 5;
  public final static byte TAG_6 = 6;
  public final static byte TAG_7 = 7;
  public final static byte TAG_8 = 8;
  public final static byte TAG_9 = 9;
  public final static byte TAG_10 = 10;
  public final static byte TAG_11 = 11;
  public final static byte TAG_12 = 12;
  public final static byte TAG_13 = 13;
  public final static byte TAG_14 = 14;
  public final static byte TAG_15 = 15;
  public final static byte TAG_16 = 16;
  public final static byte TAG_17 = 17;
  public final static byte TAG_18 = 18;
  public final static byte TAG_19 = 19;
  public final static byte TAG_20 = 20;
  public final static byte TAG_21 = 21;
  public final static byte TAG_22 = 22;
  public final static byte TAG_23 = 23;
  public final static byte TAG_24 = 24;
  public final static byte TAG_25 = 25;
  public final static byte TAG_26 = 26;
  public final static byte TAG_27 = 27;

  public final static byte TAG_30 = 30;
  public final static byte TAG_31 = 31;
  public final static byte TAG_32 = 32;
  public final static byte TAG_33 = 33;
  public final static byte TAG_34 = 34;
  public final static byte TAG_35 = 35;
  public final static byte TAG_36 = 36;
  public final static byte TAG_37 = 37;

  public final static byte TAG_40 = 40;
  public final static byte TAG_41 = 41;
  public final static byte TAG_42 = 42;
  public final static byte TAG_43 = 43;
  public final static byte TAG_44 = 44;
  public final static byte TAG_45 = 45;
  public final static byte TAG_46 = 46;
  public final static byte TAG_47 = 47;
  public final static byte TAG_48 = 48;
  public final static byte TAG_49 = 49;
  public final static byte TAG_50 = 50;
  public final static byte TAG_51 = 51;
  public final static byte TAG_52 = 52;
  public final static byte TAG_53 = 53;
  public final static byte TAG_54 = 54;


  public final static byte TAG_60 = 60;
  public final static byte TAG_61 = 61;
  public final static byte TAG_62 = 62;
  public final static byte TAG_63 = 63;

  public final static byte TAG_64 = 64;
  public final static byte TAG_65 = 65;
  public final static byte TAG_66 = 66;

  public final static byte TAG_71 = 71;
  public final static byte TAG_72 = 72;
  public final static byte TAG_73 = 73;

  public final static byte TAG_NEG96 = -96;
  public final static byte TAG_NEG95 = -95;
  public final static byte TAG_NEG94 = -94;
  public final static byte TAG_NEG93 = -93;
  public final static byte TAG_NEG92 = -92;
  public final static byte TAG_NEG91 = -91;
  public final static byte TAG_0 = 0;


  /**
   * A single shared object; nothing in this class synchronizes on it.
   */
  public final static Object LOCK = new Object();
}
