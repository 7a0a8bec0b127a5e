/*
 * Builds a positioned byte stream on InputStream. Subclasses supply seek, single-byte reads with
 * one-byte pushback, bulk and offset reads and writes, and length. This class adds line skipping,
 * ASCII number parsing, fixed-width values through ByteUtil, bit packing and length-prefixed
 * serialized objects. Fixed-width reads and writes all pass through the shared scratch array,
 * whose contents last only until the next such call.
 */
package com.valsalia.storage;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Copyable;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SerialBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class AbstractDataStream extends InputStream implements Copyable {
   /**
    * Eight bytes fit the widest value, a long, so readBits must not ask for more.
    */
   protected byte[] scratch = new byte[8];
   /**
    * Bits that writeBits has already filled in the byte at the current position, 0 to 7; writeBits
    * leaves the stream on that partly filled byte.
    */
   protected int bitCount;

   @Override
   public abstract Object clone();

   @Override
   public int read() throws IOException {
      try {
         return this.readUnsignedByte();
      } catch (SQLException e) {
         throw new IOException(e.getMessage());
      }
   }

   public abstract void seek(long position) throws SQLException;

   public abstract int readUnsignedByte() throws SQLException;

   public abstract void unreadByte() throws SQLException;

   public abstract long getPosition() throws SQLException;

   public abstract int readAt(long offset, byte[] dst, int start, int len) throws SQLException;

   /**
    * Skips to just past the next LF, CR or CRLF, or to the end of the stream.
    */
   public void readLine() throws SQLException {
      int b;
      do {
         b = this.readUnsignedByte();
         if (b == 10 || b == -1) {
            return;
         }
      } while(b != 13);

      // After a CR, any byte other than LF is pushed back so the next read sees it.
      b = this.readUnsignedByte();
      if (b != 10 && b != -1) {
         this.unreadByte();
      }

   }

   /**
    * The caller has already read the number's first byte and passes it in; a fractional value
    * comes back as a Double.
    */
   public Number readNumber(byte term) throws SQLException {
      return this.parseNumber(term, true);
   }

   /**
    * Same parse, but a number containing '.' throws instead of returning.
    */
   public Number readDouble(byte term) throws SQLException {
      return this.parseNumber(term, false);
   }

   /**
    * Digits build integerPart until a '.' switches to fractionPart, with fraction holding the
    * place value of the last digit. The first byte that is neither a digit nor '.' is pushed back,
    * unless it was the end. For "-12.5;" this gives -(12 + 5 * 0.1) = -12.5, and ';' is read next;
    * "42;" gives Integer 42.
    */
   private Number parseNumber(byte current, boolean isLong) throws SQLException {
      boolean negative = false;
      boolean isFraction = false;
      long integerPart = 0L;
      if (current == 45) {
         negative = true;
      } else if (current == 46) {
         isFraction = true;
      } else {
         // Steps back one byte before throwing, so a caller that just read this byte can read it
         // again.
         if (current < 48 || current > 57) {
            this.unreadByte();
            throw ErrorFactory.createException((char)current + "is not a digit.", 139264);
         }

         integerPart = (long)(current - 48);
      }

      double fraction = 1.0;
      long fractionPart = 0L;

      while(true) {
         int next = this.readUnsignedByte();
         if (next < 48 || next > 57) {
            if (next != 46) {
               if (next != -1) {
                  this.unreadByte();
               }

               // Values from Integer.MAX_VALUE up come back as Long: 3000000000 gives a Long, 7
               // gives an Integer.
               if (!isFraction) {
                  if (integerPart < 2147483647L) {
                     return new Integer((int)(negative ? -integerPart : integerPart));
                  }

                  return new Long(negative ? -integerPart : integerPart);
               }

               double result = (double)integerPart + (double)fractionPart * fraction;
               if (negative) {
                  result = -result;
               }

               if (isLong) {
                  return new Double(result);
               }

               throw ErrorFactory.createException("Want an integer number but met " + result, 139264);
            }

            if (isFraction) {
               throw ErrorFactory.createException("Saw two '.' in a number", 139264);
            }

            isFraction = true;
         } else if (isFraction) {
            fractionPart = fractionPart * 10L + (long)(next - 48);
            fraction *= 0.1;
         } else {
            integerPart = integerPart * 10L + (long)(next - 48);
         }
      }
   }

   public abstract long length() throws SQLException;

   public abstract int readBytes(byte[] dst, int start, int len) throws SQLException;

   public int readFully(byte[] a) throws SQLException {
      return a != null ? this.readBytes(a, 0, a.length) : 0;
   }

   public abstract void writeBytes(byte[] data, int start, int len) throws SQLException;

   public void writeFully(byte[] a) throws SQLException {
      if (a != null) {
         this.writeBytes(a, 0, a.length);
      }

   }

   public void writeUnsignedByte(int b) throws SQLException {
      this.writeByte((byte)b);
   }

   public void writeByte(byte b) throws SQLException {
      this.scratch[0] = b;
      this.writeBytes(this.scratch, 0, 1);
   }

   public abstract void writeAt(long offset, byte[] data, int start, int len) throws SQLException;

   /**
    * Each fixed-width reader returns a sentinel, here -32768, instead of throwing when fewer bytes
    * than asked arrive.
    */
   public short readShort() throws SQLException {
      return this.readBytes(this.scratch, 0, 2) == 2 ? ByteUtil.toShort(this.scratch, 0, 2) : -32768;
   }

   public char readChar() throws SQLException {
      return this.readBytes(this.scratch, 0, 2) == 2 ? ByteUtil.toChar(this.scratch, 0, 2) : 0;
   }

   public boolean readBoolean() throws SQLException {
      return this.readUnsignedByte() == 1;
   }

   public int readInt() throws SQLException {
      return this.readBytes(this.scratch, 0, 4) == 4 ? ByteUtil.toInt(this.scratch, 0, 4) : Integer.MIN_VALUE;
   }

   public int readIntLittle() throws SQLException {
      return this.readBytes(this.scratch, 0, 4) == 4 ? ByteUtil.toIntLittleEndian(this.scratch, 0, 4) : Integer.MIN_VALUE;
   }

   /**
    * count is a number of bytes, at most eight.
    */
   public int readBits(int count) throws SQLException {
      return this.readBytes(this.scratch, 0, count) == count ? ByteUtil.toInt(this.scratch, 0, count) : Integer.MIN_VALUE;
   }

   /**
    * Reads one byte widened to 0..255: byte 0xF0 gives 240.
    */
   public short readUnsignedShort() throws SQLException {
      return this.readBytes(this.scratch, 0, 1) == 1 ? (short)(this.scratch[0] & 255) : Short.MIN_VALUE;
   }

   public int readShortBits() throws SQLException {
      return this.readBits(2);
   }

   public long readIntUnsigned() throws SQLException {
      return this.readBytes(this.scratch, 0, 4) == 4 ? ByteUtil.toLong(this.scratch, 0, 4) : Long.MIN_VALUE;
   }

   public long readLong() throws SQLException {
      return this.readBytes(this.scratch, 0, 8) == 8 ? ByteUtil.toLong(this.scratch, 0, 8) : Long.MIN_VALUE;
   }

   public byte readSignedByte() throws SQLException {
      return this.readBytes(this.scratch, 0, 1) == 1 ? this.scratch[0] : -128;
   }

   public final void writeLong(long l) throws SQLException {
      ByteUtil.put(l, this.scratch, 0, 8);
      this.writeBytes(this.scratch, 0, 8);
   }

   /**
    * Keeps the low 32 bits: 0x100000005 is written as 5.
    */
   public final void writeIntFromLong(long l) throws SQLException {
      this.writeInt((int)l);
   }

   public final void writeShortFromInt(int s) throws SQLException {
      this.writeShort((short)s);
   }

   public final void writeByteFromShort(short b) throws SQLException {
      this.writeByte((byte)b);
   }

   /**
    * Writes 1 or 0; readBoolean treats every byte other than 1 as false.
    */
   public final void writeBoolean(boolean b) throws SQLException {
      this.writeByte(b ? (byte)1 : 0);
   }

   public final void writeInt(int i) throws SQLException {
      ByteUtil.put(i, this.scratch, 0, 4);
      this.writeBytes(this.scratch, 0, 4);
   }

   public final void writeShort(short s) throws SQLException {
      ByteUtil.put(s, this.scratch, 0, 2);
      this.writeBytes(this.scratch, 0, 2);
   }

   public final void writeChar(char c) throws SQLException {
      ByteUtil.put(c, this.scratch, 0, 2);
      this.writeBytes(this.scratch, 0, 2);
   }

   /**
    * Reads from offset 0 through readAt, whatever the current position; the length is cast to int.
    */
   public byte[] readAll() throws SQLException {
      byte[] bytes = new byte[(int)this.length()];
      this.readAt(0L, bytes, 0, bytes.length);
      return bytes;
   }

   public byte[] readRemaining() throws SQLException {
      byte[] block = new byte[(int)(this.length() - this.getPosition())];
      this.readBytes(block, 0, block.length);
      return block;
   }

   public int readBigEndianInt(int bytes) throws SQLException {
      int result;
      // Most significant byte first: 0x01, 0x02 give 258. The end of the stream throws.
      for(result = 0; bytes-- > 0; result = result << 8 | this.readByteBeforeEnd()) {
      }

      return result;
   }

   public long readBigEndianLong(int bytes) throws SQLException {
      long result;
      for(result = 0L; bytes-- > 0; result = result << 8 | (long)this.readByteBeforeEnd()) {
      }

      return result;
   }

   /**
    * Turns the -1 end marker into an error so it never enters a multi-byte value.
    */
   private int readByteBeforeEnd() throws SQLException {
      int b = this.readUnsignedByte();
      if (b == -1) {
         throw ErrorFactory.createException("Unexpected end of stream", 139264);
      }
      return b;
   }

   // Writes the low bitSize bits of l8, continuing a partly filled byte when bitCount is set
   public void writeBits(long l8, int bitSize) throws SQLException {
      // bitSize must be 0 to 64; 0 writes nothing.
      if (bitSize >= 0 && bitSize <= 64) {
         if (bitSize == 0) {
            return;
         }

         // Past the start or mid-byte, the new bits are merged into the byte at the position,
         // which counts as 0 at the end of the stream. The read is undone so the position stays.
         if (this.getPosition() > 0L || this.bitCount > 0) {
            int b = this.readUnsignedByte();
            if (b != -1) {
               this.unreadByte();
            } else {
               b = 0;
            }

            // The bits fit, so they go just below the bitCount bits already used and the stream
            // steps back onto the byte. bitCount 3 with the 3 bits 101 uses shift 2, sets bits
            // 4..2 to 101 and makes bitCount 6.
            if (bitSize + this.bitCount < 8) {
               int shift = 8 - (this.bitCount + bitSize);
               int mask = -1 >>> 32 - bitSize;
               this.writeUnsignedByte((int)(b & ~(mask << shift) | (l8 & mask) << shift));
               this.unreadByte();
               this.bitCount += bitSize;
               bitSize = 0;
            } else {
               // Otherwise the value's top size bits finish the byte and the stream moves past it:
               // bitCount 6 with the 4 bits 1011 puts 10 in the byte's low two bits and leaves 11.
               int size = 8 - this.bitCount;
               int mask = -1 >>> 32 - size;
               this.writeUnsignedByte((int)(b & ~mask | l8 >> bitSize - size & mask));
               bitSize -= size;
               this.bitCount = 0;
            }
         }

         // Whole bytes go out most significant first: for 12 bits, shift 4 writes bits 11..4 and 4
         // bits remain.
         if (bitSize > 7) {
            int remaining = bitSize % 8;
            for(int b = bitSize / 8; b > 0; --b) {
               int shift = (b - 1) * 8 + remaining;
               this.writeUnsignedByte((int)(shift == 0 ? l8 & 255L : l8 >> shift & 255L));
            }

            bitSize = remaining;
         }

         // Leftover bits fill the top of the next byte, and the stream steps back so bitCount of
         // them are in progress.
         if (bitSize != 0) {
            int b = this.readUnsignedByte();
            if (b != -1) {
               this.unreadByte();
            } else {
               b = 0;
            }

            int shift = 8 - bitSize;
            int mask = -1 >>> 32 - bitSize;
            this.writeUnsignedByte((int)(b & ~(mask << shift) | (l8 & mask) << shift));
            this.unreadByte();
            this.bitCount = bitSize;
         }

      } else {
         throw new IllegalArgumentException("Bad value for numBits!");
      }
   }

   public final Object readObject() throws SQLException {
      int size = this.readInt();
      // A short read of the length yields Integer.MIN_VALUE, which the negative check rejects
      // along with any length beyond the bytes left.
      if (size < 0 || (long)size > this.length() - this.getPosition()) {
         throw ErrorFactory.createException("Invalid object length: " + size, 139264);
      }

      byte[] serialData = new byte[size];
      this.readFully(serialData);
      return (new SerialBuffer(serialData)).readObject();
   }

   public final void writeObject(Object object) throws SQLException {
      SerialBuffer buffer = new SerialBuffer();
      buffer.serialize(object);
      this.writeInt(buffer.size());
      this.writeFully(buffer.toByteArray());
   }

   public abstract void setLength(long size) throws SQLException;
}
