/*
 * Static helpers for byte arrays. They read and write integers in either byte order over a chosen
 * length, and swap, reverse, clear, trim, copy, move and compare ranges. They also convert numbers
 * to and from byte forms: a double to big-endian IEEE 754 bytes and back, done bit by bit, and a
 * double to a 12-byte packed decimal form that compareDecimalBytes orders. The rest parse and fit
 * decimal strings to fixed-width columns and decode backslash escapes in char or byte input. No
 * state is shared; the TRIM constants are bit flags read by trimBytes and trimSequence.
 */
package com.valsalia.util;

import com.valsalia.global.DriverConstants;
import java.math.BigDecimal;

public final class ByteCodec {
   public static final int PAD_LEFT = 4;
   public static final int PAD_RIGHT = 8;
   /**
    * Bit flags for the trim argument: bit 1 trims the front, bit 2 the back, and TRIM_BOTH sets
    * both bits.
    */
   public static final int TRIM_LEADING = 1;
   public static final int TRIM_TRAILING = 2;
   public static final int TRIM_BOTH = 3;

   private static final void swapByte(byte t, byte[] r, int i1, int i2) {
      byte tmp = r[i1];
      r[i1] = r[i2];
      r[i2] = tmp;
   }

   /**
    * Exchanges r[i1+i] with r[i2+i] for each i below len, so two equal-length blocks trade places
    * with their order kept.
    */
   public static final void swapRange(byte[] r, int i1, int i2, int len) {
      byte t = 0;

      for(int i = 0; i < len; ++i) {
         swapByte(t, r, i1 + i, i2 + i);
      }

   }

   /**
    * Pairs the first byte of one block with the last byte of the other, so each block arrives
    * reversed; with len 2 it swaps r[i1] with r[i2+1] and r[i1+1] with r[i2].
    */
   public static final void swapRangeReversed(byte[] r, int i1, int i2, int len) {
      byte t = 0;
      int last = i2 + (len - 1);

      for(int i = 0; i < len; ++i) {
         swapByte(t, r, i1 + i, last - i);
      }

   }

   /**
    * Reverses in place with len/2 swaps; for an odd len the middle byte stays put, and len 0 or 1
    * changes nothing.
    */
   public static final void reverseBytes(byte[] r, int pos, int len) {
      byte t = 0;
      int last = pos + len - 1;

      for(int i = 0; i < len / 2; ++i) {
         swapByte(t, r, pos + i, last - i);
      }

   }

   /**
    * Same in-place reversal as reverseBytes, applied to int elements.
    */
   public static final void reverseInts(int[] r, int pos, int len) {
      int t = 0;
      int last = pos + len - 1;

      for(int i = 0; i < len / 2; ++i) {
         swapInt(t, r, pos + i, last - i);
      }

   }

   private static final void swapInt(int t, int[] r, int i1, int i2) {
      int tmp = r[i1];
      r[i1] = r[i2];
      r[i2] = tmp;
   }

   /**
    * Same in-place reversal as reverseBytes, applied to long elements.
    */
   public static final void reverseLongs(long[] r, int pos, int len) {
      long t = 0L;
      int last = pos + len - 1;

      for(int i = 0; i < len / 2; ++i) {
         swapLong(t, r, pos + i, last - i);
      }

   }

   private static final void swapLong(long t, long[] r, int i1, int i2) {
      long tmp = r[i1];
      r[i1] = r[i2];
      r[i2] = tmp;
   }

   public static final void clearBytes(byte[] r) {
      for(int i = 0; i < r.length; ++i) {
         r[i] = 0;
      }

   }

   /**
    * Does nothing at all, rather than clearing part of the range, when off is negative or the
    * range runs past the array end.
    */
   public static final void clearRange(byte[] r, int off, int len) {
      if (off >= 0 && off + len <= r.length) {
         for(int i = 0; i < len; ++i) {
            r[off + i] = 0;
         }

      }
   }

   /**
    * Maps the signed byte range onto 0..255; for example -1 becomes 255 and 127 stays 127.
    */
   public static final short unsignedByte(byte b) {
      return b < 0 ? (short)(b + 256) : b;
   }

   /**
    * Little-endian read of len bytes: it starts from the highest-addressed byte and shifts in each
    * lower one. Bytes {0x34, 0x12} give 0x1234. With len above 8, the earliest bytes read are
    * shifted out of the long.
    */
   public static final long readLongLE(byte[] r, int offset, int len) {
      long l = unsignedByte(r[offset + len - 1]);
      int last = offset + len;

      for(int i = last - 2; i >= offset; --i) {
         l <<= 8;
         l += unsignedByte(r[i]);
      }

      return l;
   }

   /**
    * Int version of readLongLE; with len 4 a top byte of 0x80 or more gives a negative result.
    */
   public static final int readIntLE(byte[] r, int offset, int len) {
      int i = unsignedByte(r[offset + len - 1]);
      int last = offset + len;

      for(int i1 = last - 2; i1 >= offset; --i1) {
         i <<= 8;
         i += unsignedByte(r[i1]);
      }

      return i;
   }

   /**
    * Low byte first; the shift takes the sign-extended short, but the byte cast keeps only bits 8
    * to 15.
    */
   public static final byte[] shortToBytesLE(short s) {
      byte[] b = new byte[2];
      b[0] = (byte)(s & 255);
      b[1] = (byte)(s >>> 8);
      return b;
   }

   /**
    * Peels off the low eight bits four times, filling the array from index 0 upward.
    */
   public static final byte[] intToBytesLE(int n) {
      byte[] b = new byte[4];
      b[0] = (byte)(n & 255);
      n >>>= 8;
      b[1] = (byte)(n & 255);
      n >>>= 8;
      b[2] = (byte)(n & 255);
      n >>>= 8;
      b[3] = (byte)n;
      return b;
   }

   public static final byte[] longToBytesLE(long l) {
      byte[] b = new byte[8];
      b[0] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[1] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[2] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[3] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[4] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[5] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[6] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[7] = (byte)((int)l);
      return b;
   }

   /**
    * Mirror of longToBytesLE: the lowest byte goes to index 7, so b[0] holds the most significant
    * byte.
    */
   public static final byte[] longToBytesBE(long l) {
      byte[] b = new byte[8];
      b[7] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[6] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[5] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[4] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[3] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[2] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[1] = (byte)((int)(l & 255L));
      l >>>= 8;
      b[0] = (byte)((int)l);
      return b;
   }

   public static final byte[] intToBytesBE(int n) {
      byte[] b = new byte[4];
      b[3] = (byte)(n & 255);
      n >>>= 8;
      b[2] = (byte)(n & 255);
      n >>>= 8;
      b[1] = (byte)(n & 255);
      n >>>= 8;
      b[0] = (byte)n;
      return b;
   }

   public static final byte[] shortToBytesBE(short s) {
      byte[] b = new byte[2];
      b[1] = (byte)(s & 255);
      b[0] = (byte)(s >>> 8);
      return b;
   }

   /**
    * Reads big-endian and keeps only the low 16 bits, so with len above 2 the leading bytes are
    * dropped.
    */
   public static final short readShort(byte[] r, int offset, int len) {
      return (short)readIntBE(r, offset, len);
   }

   /**
    * Big-endian read: each further byte shifts the total left by 8; bytes {0x12, 0x34} give
    * 0x1234.
    */
   public static final int readIntBE(byte[] r, int offset, int len) {
      int i = unsignedByte(r[offset]);

      for(int first = offset + 1; first < offset + len; ++first) {
         i <<= 8;
         i += unsignedByte(r[first]);
      }

      return i;
   }

   public static final byte[] charsToBytes(char[] c) {
      return charsToBytes(c, 0, c.length);
   }

   /**
    * Writes two bytes per char, high byte first; 'A' becomes 0x00 0x41, so the output is twice
    * len.
    */
   public static final byte[] charsToBytes(char[] c, int offset, int len) {
      byte[] b = new byte[len * 2];
      int j = 0;

      for(int i = 0; i < len; ++i) {
         b[j++] = (byte)(c[offset + i] >>> 8 & 255);
         b[j++] = (byte)(c[offset + i] & 255);
      }

      return b;
   }

   public static final byte[] charsToBytesWith(char[] c, String enc) {
      return charsToBytesWith(c, 0, c.length, enc);
   }

   /**
    * Builds a String from the char range and passes it, with the encoding name, to
    * CharArrays.getBytes.
    */
   public static final byte[] charsToBytesWith(char[] c, int offset, int len, String enc) {
      return CharArrays.getBytes(new String(c, offset, len), enc);
   }

   /**
    * Returns a new array; System.arraycopy throws if offset and len run past r.
    */
   public static final byte[] subBytes(byte[] r, int offset, int len) {
      byte[] b = new byte[len];
      System.arraycopy(r, offset, b, 0, len);
      return b;
   }

   /**
    * Copies up to, but not including, the first byte equal to c; if c is absent the whole len is
    * returned.
    */
   public static final byte[] bytesUntil(byte[] r, int offset, int len, byte c) {
      int n = 0;

      while(n < len && r[offset + n] != c) {
         ++n;
      }

      return subBytes(r, offset, n);
   }

   /**
    * Counts matching bytes off each chosen end, then copies what remains. For {0,5,0} with c 0 and
    * TRIM_BOTH the result is {5}.
    */
   public static final byte[] trimBytes(byte[] r, byte c, int trim) {
      int offset = 0;
      int len = r.length;
      if ((trim & 1) != 0) {
         while(offset < len && r[offset] == c) {
            ++offset;
         }
      }

      if ((trim & 2) != 0) {
         while(offset < len && r[len - 1] == c) {
            --len;
         }
      }

      // When nothing was trimmed the same array instance is returned, not a copy.
      if (len - offset == r.length) {
         return r;
      } else {
         return subBytes(r, offset, len - offset);
      }
   }

   /**
    * Like trimBytes, but removes whole copies of the sequence s; a partial copy at either end is
    * left in place.
    */
   public static final byte[] trimSequence(byte[] b, byte[] s, int trim) {
      int offset = 0;
      int len = b.length;
      if ((trim & 1) != 0) {
         // The bound checks that a full copy of s still fits between offset and len before
         // comparing.
         while(offset + s.length - 1 < len && ArrayUtil.compareRange(b, offset, s) == 0) {
            offset += s.length;
         }
      }

      if ((trim & 2) != 0) {
         while(offset + s.length - 1 < len && ArrayUtil.compareRange(b, len - s.length, s) == 0) {
            len -= s.length;
         }
      }

      if (len - offset == b.length) {
         return b;
      } else {
         return subBytes(b, offset, len - offset);
      }
   }

   /**
    * Scans back over space bytes (32) from the end of the range; returns null when the range is
    * empty or holds only spaces.
    */
   public static final byte[] trimTrailingSpaces(byte[] r, int offset, int len) {
      int last;
      for(last = len - 1; last >= 0 && r[offset + last] == 32; --last) {
      }

      ++last;
      return last == 0 ? null : subBytes(r, offset, last);
   }

   /**
    * Long version of readIntBE; with length above 8 the leading bytes are shifted out.
    */
   public static final long readLongBE(byte[] r, int offset, int length) {
      long l = unsignedByte(r[offset]);

      for(int first = offset + 1; first < offset + length; ++first) {
         l <<= 8;
         l += unsignedByte(r[first]);
      }

      return l;
   }

   /**
    * Compares the first min(len1,len2) bytes of each range as unsigned values, starting from the
    * last shared index and moving back. Ranges {1,2,3} and {1,5} compare 2 with 5 at index 1 and
    * return -3.
    */
   public static final int compareBytesFromEnd(byte[] r1, int offset1, int len1, byte[] r2, int offset2, int len2) {
      int l = len1 < len2 ? len1 : len2;
      int i1 = offset1 + (l - 1);
      int i2 = offset2 + (l - 1);

      while(l-- != 0) {
         byte b = r1[i1--];
         byte c = r2[i2--];
         if (b != c) {
            return (b < 0 ? b + 256 : b) - (c < 0 ? c + 256 : c);
         }
      }

      // When the shared bytes match, the longer range ranks higher and the result is pushed to the
      // int extremes, not to a length difference.
      if (len1 == len2) {
         return 0;
      } else if (len1 > len2) {
         return Integer.MAX_VALUE;
      } else {
         return Integer.MIN_VALUE;
      }
   }

   public static final void copyBytes(byte[] src, int srcOffset, byte[] dest, int destOffset, int len) {
      System.arraycopy(src, srcOffset, dest, destOffset, len);
   }

   public static final void copyBytesAt(byte[] src, byte[] dest, int destOffset) {
      copyBytes(src, 0, dest, destOffset, src.length);
   }

   /**
    * Copies at most limit bytes from the start of src.
    */
   public static final void copyBytesLimited(byte[] src, byte[] dest, int destOffset, int limit) {
      copyBytes(src, 0, dest, destOffset, src.length > limit ? limit : src.length);
   }

   /**
    * Writes the low len bytes of v, last byte first; for len above 4 the extra leading bytes
    * become 0, since the unsigned shift has emptied v.
    */
   public static final void writeIntBE(int v, byte[] r, int offset, int len) {
      for(int i = offset + len - 1; i >= offset; --i) {
         r[i] = (byte)(v & 255);
         v >>>= 8;
      }

   }

   public static final void writeLongBE(long l, byte[] r, int offset, int len) {
      for(int i = offset + len - 1; i >= offset; --i) {
         r[i] = (byte)((int)(l & 255L));
         l >>>= 8;
      }

   }

   public static final void writeShortLE(short s, byte[] r, int offset) {
      r[offset] = (byte)(s & 255);
      r[offset + 1] = (byte)(s >>> 8);
   }

   /**
    * Little-endian counterpart of writeIntBE: the lowest byte goes to r[offset].
    */
   public static final void writeIntLE(int v, byte[] r, int offset, int len) {
      int last = offset + len;

      for(int i = offset; i < last; ++i) {
         r[i] = (byte)(v & 255);
         v >>>= 8;
      }

   }

   public static final void writeLongLE(long l, byte[] r, int offset, int len) {
      int last = offset + len;

      for(int i = offset; i < last; ++i) {
         r[i] = (byte)((int)(l & 255L));
         l >>>= 8;
      }

   }

   /**
    * Picks the copy direction so overlapping ranges move correctly: forward when moving down,
    * backward when moving up. With from 0, to 1 and len 3, copying backward keeps r[1] from being
    * overwritten before it is read.
    */
   public static final void moveBytes(byte[] r, int from, int to, int len) {
      if (from > to) {
         for(int i = 0; i < len; ++i) {
            r[to + i] = r[from + i];
         }
      } else if (from < to) {
         for(int i = len - 1; i >= 0; --i) {
            r[to + i] = r[from + i];
         }
      }

   }

   // Builds the binary expansion of the value and packs it into big-endian IEEE 754 bits.
   public static byte[] doubleToBytes(double value) {
      // Special values are answered with fixed bit patterns; only the remaining finite values go
      // through the binary expansion.
      if (value == Double.POSITIVE_INFINITY) {
         return longToBytesBE(9218868437227405312L);
      } else if (value == Double.NEGATIVE_INFINITY) {
         return longToBytesBE(-4503599627370496L);
      } else if (value == 0.0) {
         return longToBytesBE(0L);
      } else if (value == -0.0) {
         return longToBytesBE(Long.MIN_VALUE);
      } else if (value == Double.MAX_VALUE) {
         return longToBytesBE(9218868437227405311L);
      } else if (value == Double.MIN_VALUE) {
         return longToBytesBE(1L);
      } else if (Double.isNaN(value)) {
         return longToBytesBE(9221120237041090560L);
      } else {
         boolean isNegative = value < 0.0;
         if (isNegative) {
            value = -value;
         }

         // Splits the magnitude into integer and fraction parts. Each is turned into bits
         // separately.
         double dotPart = value % 1.0;
         double intPart = value - dotPart;
         // Working bit array: index i-1 holds the 2^0 bit. Integer bits fill leftward from there
         // and fraction bits rightward from i, so index i-1+n stands for 2^-n.
         byte[] l = new byte[2112];
         int i = 1024;

         // Repeated halving writes each odd remainder as a 1 bit; for 1.0 only l[1023] is set.
         for(int j = i - 1; !(intPart / 2.0 == 0.0) && j >= 0; --j) {
            if (intPart % 2.0 == 0.0) {
               intPart /= 2.0;
            } else {
               intPart = (intPart - 1.0) / 2.0;
               l[j] = 1;
            }
         }

         // Doubling the fraction emits one bit per step, stopping when the fraction reaches zero
         // or the array ends.
         for(int j = i; !(dotPart <= 0.0) && j < l.length; ++j) {
            dotPart *= 2.0;
            if (dotPart >= 1.0) {
               l[j] = 1;
               --dotPart;
            }
         }

         int begin_01 = 0;

         while(begin_01 < l.length && l[begin_01] != 1) {
            ++begin_01;
         }

         // Unbiased exponent of the leading 1; for 1.0 the leading bit is at 1023, giving 0.
         int exp = i - 1 - begin_01;
         byte firstAfterDot;
         // Normal values skip the implicit leading 1. Below -1022 the mantissa is taken from the
         // fixed position i+1022, which stands for 2^-1023, giving subnormal bits.
         if (exp >= -1022) {
            firstAfterDot = 1;
            begin_01 += firstAfterDot;
         } else {
            firstAfterDot = 1;
            begin_01 = i - 1 - (-1022 - firstAfterDot);
         }

         // Round the 52-bit mantissa using the following bits.
         int k = begin_01 + 51;
         // Rounds half to even. A set bit after the mantissa rounds up when the last kept bit is
         // 1, or when any later bit is 1. The carry then runs leftward through the 1 bits.
         if (l[k + 1] == 1) {
            byte save1 = 0;
            if (l[k] == 1) {
               save1 = 1;
            } else {

               for(int j = k + 2; !(save1 != 0) && j < l.length; ++j) {
                  save1 = l[j];
               }
            }

            for(int j = k; save1 == 1 && j >= 0; --j) {
               if (l[j] == 0) {
                  l[j] = 1;
                  save1 = 0;
               } else {
                  l[j] = 0;
               }
            }
         }

         // A carry may have moved the leading 1 up by a position, so the leading bit is found
         // again and the exponent recomputed.
         begin_01 -= 2;
         if (begin_01 < 0) {
            begin_01 = 0;
         }

         while(begin_01 < l.length && l[begin_01] != 1) {
            ++begin_01;
         }

         exp = i - 1 - begin_01;
         if (exp >= -1022 && exp <= 1023) {
            ++begin_01;
         } else if (exp < -1022) {
            exp = -1022 - firstAfterDot;
            begin_01 = i - 1 - exp;
         } else if (exp > 1023) {
            if (isNegative) {
               return longToBytesBE(-4503599627370496L);
            }

            return longToBytesBE(9218868437227405312L);
         }

         // One byte per bit of the result: index 0 is the sign, 1 to 11 the exponent, and 12 to 63
         // the 52 mantissa bits.
         byte[] bits = new byte[64];
         if (isNegative) {
            bits[0] = 1;
         }

         int pos = 12;

         for(; pos < bits.length && begin_01 < l.length; ++begin_01) {
            bits[pos] = l[begin_01];
            ++pos;
         }

         // Adds the IEEE bias. The loop below writes it in binary from bit 11 leftward, so 1.0
         // stores 1023 in bits 2 to 11.
         exp += 1023;

         for(pos = 11; exp > 0; --pos) {
            bits[pos] = (byte)(exp % 2);
            exp /= 2;
         }

         byte[] bst = new byte[8];
         int bitIdx = 0;

         // Packs the 64 bit entries eight at a time, most significant first. For 1.0 the bytes are
         // 0x3F F0 00 00 00 00 00 00.
         for(int byteIdx = 0; byteIdx < bst.length; ++byteIdx) {
            for(int shift = 0; shift < 8; ++shift) {
               bst[byteIdx] <<= 1;
               bst[byteIdx] += bits[bitIdx++];
            }
         }

         return bst;
      }
   }

   /**
    * Reads bytNum bytes (at most 8) big-endian into 64 bits, then sums the mantissa bits as powers
    * of two. It shifts each input byte in place while reading, so the bytes in bst are changed
    * after the call.
    */
   public static double bytesToDouble(byte[] bst, int off, int bytNum) {
      byte[] ret = new byte[2102];
      int retLen = 2102;
      int i = 1024;
      byte[] binNum = new byte[64];
      int bitPos = 0;

      for(int st = 0; st < bytNum; ++st) {
         for(int l = 0; l < 8; ++l) {
            binNum[bitPos + 7 - l] = (byte)(bst[off + st] & 1);
            bst[off + st] >>>= 1;
         }

         bitPos += 8;
      }

      // Bits 1 to 11 form the biased exponent; a field of 1023 gives exp 0.
      int idx = 12;
      int digit = 0;

      for(int m = 1; m < idx; ++m) {
         digit = (digit << 1) + binNum[m];
      }

      int exp = digit - 1023;
      int pos = i - exp;
      if (exp >= -1022 && exp <= 1023) {
         ret[pos] = 1;
         ++pos;
      }

      int firstOne = pos;
      boolean isZeroExp = binNum[idx] == 0;
      ret[pos] = binNum[idx];
      ++idx;
      ++pos;
      boolean isZeroMat = true;

      for(; idx < binNum.length && pos < retLen; ++idx, ++pos) {
         if (binNum[idx] == 1) {
            isZeroMat = false;
         }

         ret[pos] = binNum[idx];
      }

      while(firstOne < retLen && ret[firstOne] != 1) {
         ++firstOne;
      }

      int leadingExp = i - firstOne;
      // Any exponent field below 2047 is decoded arithmetically; only the all-ones field falls
      // through to infinity or NaN.
      if (exp < -1022 || exp <= 1023) {
         int scale;
         double dig;
         // Normal values get the implicit 1 and the first mantissa bit is weighted 2^-1.
         // Subnormals, with exp -1023, start at 0 and weight that bit 2^0, giving 2^-1023 after
         // scaling.
         if (exp >= -1022 && exp <= 1023) {
            scale = -1;
            dig = 1.0;
         } else {
            scale = 0;
            dig = 0.0;
         }

         for(int n = 12; n < binNum.length; ++n) {
            if (binNum[n] == 1) {
               dig += Math.pow(2.0, scale + 12 - n);
            }
         }

         // Example: bytes 0x3FF0000000000000 give exp 0 and dig 1.0, so the result is 1.0.
         double result = dig * Math.pow(2.0, exp);
         if (binNum[0] == 1) {
            result = -result;
         }

         return result;
      }

      // With the all-ones exponent, a zero mantissa gives a signed infinity; any other mantissa
      // gives NaN.
      if (isZeroExp && isZeroMat) {
         return binNum[0] == 1 ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
      }

      double dig;
      if (!isZeroExp && isZeroMat && binNum[0] == 1) {
         dig = Double.NaN;
      } else if (!isZeroExp) {
         dig = Double.NaN;
      } else {
         dig = Double.NaN;
      }

      if (binNum[0] == 1) {
         dig = -dig;
      }

      return dig;
   }

   /**
    * Compares two 12-byte values in the doubleToBcd layout: byte 0 is the exponent, byte 1 equals
    * -3 for negatives, and ten digit bytes follow.
    */
   public static final int compareDecimalBytes(byte[] b1, int b1Offset, byte[] b2, int b2Offset) {
      // A negative ranks below a non-negative. Between two negatives both orderings flip, so a
      // larger exponent or larger digits mean a smaller value.
      if (b1[b1Offset + 1] == -3 || b2[b2Offset + 1] == -3) {
         if (b1[b1Offset + 1] != b2[b2Offset + 1]) {
            return b1[b1Offset + 1] == -3 ? -1 : 1;
         }

         if (b1[b1Offset] == b2[b2Offset]) {
            return -ArrayUtil.compareRange(b1, b1Offset + 2, 10, b2, b2Offset + 2, 10);
         }

         return b1[b1Offset] < b2[b2Offset] ? 1 : -1;
      }

      // Between non-negatives, a smaller exponent byte means a smaller value; equal exponents fall
      // back to the digit bytes.
      if (b1[b1Offset] == b2[b2Offset]) {
         return ArrayUtil.compareRange(b1, b1Offset + 2, 10, b2, b2Offset + 2, 10);
      }

      return b1[b1Offset] < b2[b2Offset] ? -1 : 1;
   }

   // Encodes the value as an exponent byte, a sign/length byte and ten bytes of packed decimal digits.
   public static byte[] doubleToBcd(double value) {
      boolean isNegative = value < 0.0;
      if (isNegative) {
         value = -value;
      }

      // Splits the magnitude into integer and fraction parts. They become decimal digits
      // separately.
      double dotPart = value % 1.0;
      // One decimal digit per entry: index i-1 is the units digit, integer digits go leftward and
      // fraction digits rightward from i.
      byte[] bcdBytes = new byte[2112];
      int i = 1024;
      long j = (long)(value - dotPart);

      for(int begin_0 = i - 1; !(j == 0L) && begin_0 >= 0; --begin_0) {
         bcdBytes[begin_0] = (byte)((int)(j % 10L));
         j /= 10L;
      }

      // Multiplying the fraction by ten emits one digit per step until it reaches zero or the
      // array ends.
      for(int k = i; dotPart > 0.0 && k < bcdBytes.length; ++k) {
         dotPart *= 10.0;
         bcdBytes[k] = (byte)((int)dotPart);
         if (bcdBytes[k] >= 1) {
            dotPart -= (double)bcdBytes[k];
         }
      }

      int begin_02 = 0;

      while(begin_02 < bcdBytes.length && bcdBytes[begin_02] == 0) {
         ++begin_02;
      }

      // exp counts the digits before the point, starting from the first significant digit. For
      // 12.5 the first digit is at 1022, so exp is 2; for 0.05 it is -1. A zero value leaves exp 0
      // and begin_02 0.
      int exp = 0;
      if (begin_02 == bcdBytes.length) {
         begin_02 = 0;
      } else {
         exp = i - begin_02;
      }

      // Keeps 20 significant digits and rounds on the 21st. The carry loop turns trailing 9s into
      // 0s. A carry past the first digit moves the start one place left and raises exp by one.
      if (bcdBytes[begin_02 + 20] >= 5) {
         int pos = 19;

         while(true) {
            bcdBytes[begin_02 + pos] = (byte)(bcdBytes[begin_02 + pos] + 1);
            if (bcdBytes[begin_02 + pos] >= 10) {
               bcdBytes[begin_02 + pos] = 0;
               if (pos-- >= 0) {
                  continue;
               }
            }

            if (pos < 0) {
               --begin_02;
               ++exp;
            }

            break;
         }
      }

      byte[] result = new byte[12];

      // Packs two digits per byte, high nibble first; 12.5 gives 0x12, 0x50 and then zero bytes.
      for(int n = 0; n < 20; n += 2) {
         result[2 + n / 2] = (byte)((bcdBytes[begin_02 + n] << 4) + bcdBytes[begin_02 + n + 1]);
      }

      // The exponent is stored offset by 52, so 12.5 gets 54.
      result[0] = (byte)(52 + exp);
      if (isNegative) {
         result[1] = -3;
      } else {
         // For non-negatives, byte 1 records how many digit bytes remain once trailing zero bytes
         // are dropped, as count*8+1. 12.5 keeps two bytes and gets 17; zero gets 1.
         int big_end = 9;

         while(big_end >= 0 && result[2 + big_end] == 0) {
            --big_end;
         }

         result[1] = (byte)((big_end + 1) * 8 + 1);
      }

      return result;
   }

   /**
    * Accepts only non-empty strings made of digits, signs, points and e or E; it checks
    * characters, not their order.
    */
   private static boolean looksNumeric(String s) {
      if (s != null && s.length() != 0) {
         for(int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if ((c < '0' || c > '9') && c != '+' && c != '-' && c != '.' && c != 'e' && c != 'E') {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns null for empty or rejected input. Rejected means a bare '+', a leading '*' or '!', a
    * lone '.', or a last character that is '-' or NUL. Everything else goes to BigDecimal, with a
    * fallback for exponent forms it refuses.
    */
   protected static final BigDecimal parseDecimal(String s) {
      if (s.length() > 0 && s.charAt(0) == '+') {
         if (s.length() <= 1) {
            return null;
         }

         s = s.substring(1);
      }

      if (s.length() != 0 && s.charAt(0) != '*' && s.charAt(s.length() - 1) != 0 && s.charAt(s.length() - 1) != '-' && s.charAt(0) != '!' && (s.charAt(0) != '.' || s.length() != 1)) {
         try {
            return new BigDecimal(s);
         } catch (NumberFormatException e) {
            // The fallback runs only when BigDecimal rejects a string that still passes
            // looksNumeric.
            if (!looksNumeric(s)) {
               return null;
            } else {
               byte[] bigE = s.getBytes();

               int eQuoteLocation;
               // Finds the last e or E, searching back from the second-to-last character to index
               // 1. Without one, the original parse error is rethrown.
               for(eQuoteLocation = bigE.length - 2; eQuoteLocation >= 1 && bigE[eQuoteLocation] != 101 && bigE[eQuoteLocation] != 69; --eQuoteLocation) {
               }

               if (eQuoteLocation < 1) {
                  throw e;
               } else {
                  // The mantissa before the e is parsed on its own; a '+' right after the e is
                  // skipped before the exponent is read. Integer.parseInt can still throw on a bad
                  // exponent.
                  BigDecimal base = new BigDecimal(new String(bigE, 0, eQuoteLocation));
                  if (bigE[eQuoteLocation + 1] == 43) {
                     ++eQuoteLocation;
                  }

                  int expValue = Integer.parseInt(new String(bigE, eQuoteLocation + 1, bigE.length - eQuoteLocation - 1));
                  boolean isNegativeExp = expValue < 0;
                  if (isNegativeExp) {
                     expValue = -expValue;
                  }

                  // Builds 10^|exp| as the text '1' followed by |exp| zeros.
                  byte[] expBase = new byte[expValue + 1];
                  expBase[0] = 49;

                  for(int i = 1; i < expBase.length; ++i) {
                     expBase[i] = 48;
                  }

                  BigDecimal expDecimal = new BigDecimal(new String(expBase));
                  // A negative exponent divides with rounding mode 6, BigDecimal's half-even,
                  // keeping the scale of base; a positive one multiplies.
                  return isNegativeExp ? base.divide(expDecimal, 6) : base.multiply(expDecimal);
               }
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Fits the decimal's text into exactly columnSize ISO8859_1 bytes. Shorter text is space-padded
    * on the left. Longer text is rewritten in exponent form. A null decimal pads an empty string.
    */
   public static final byte[] formatDecimal(BigDecimal decimal, int columnSize, int colScale) {
      byte[] result = null;
      byte[] data = decimal == null ? DriverConstants.EMPTY_BYTE_ARRAY : CharArrays.getBytes(decimal.toString(), "ISO8859_1");
      int newLength;
      byte[] newData;
      if (data.length == columnSize) {
         result = data;
      } else if (data.length < columnSize) {
         newLength = columnSize - data.length;
         newData = new byte[columnSize];

         for(int i = 0; i < newLength; ++i) {
            newData[i] = 32;
         }

         for(int j = 0; j < data.length; ++j) {
            newData[newLength + j] = data[j];
         }

         result = newData;
      } else if (columnSize > 2) {
         CharBuilder cBuf = new CharBuilder(columnSize);
         boolean negative = decimal.signum() == -1;
         if (negative) {
            decimal = decimal.negate();
         }

         // Collects just the digit characters of the text; sign and point are dropped and added
         // back below.
         int power;
         for(power = 0; power < data.length; ++power) {
            if (data[power] >= 48 && data[power] <= 57) {
               cBuf.append((char)data[power]);
            }
         }

         power = 0;
         BigDecimal ten = new BigDecimal("10");

         int i;
         // Finds the power of ten that brings the magnitude into [1, 10). Division uses rounding
         // mode 1, BigDecimal's round-down, at the current scale.
         if (decimal.doubleValue() >= 10.0) {
            do {
               ++power;
               decimal = decimal.divide(ten, 1);
            } while(decimal.doubleValue() >= 10.0);
         } else if (decimal.signum() != 0 && decimal.doubleValue() < 1.0) {
            do {
               --power;
               decimal = decimal.multiply(ten);
            } while(decimal.doubleValue() < 1.0);
         }

         // The point goes after the first digit, and the minus sign, if any, in front of it.
         cBuf.insert(1, '.');
         if (negative) {
            cBuf.insert(0, '-');
         }

         i = 0;
         if (power > 0) {
            i = (new StringBuffer()).append("E+").append(power).toString().length();
         } else if (power < 0) {
            i = (new StringBuffer()).append("E").append(power).toString().length();
         }

         // Example: 123456 with columnSize 5 gives "1.23456" and power 5. The suffix "E+5" takes 3
         // characters, so the digits are cut to "1." and the result is "1.E+5".
         if (columnSize - i > 1) {
            if (columnSize - cBuf.length() - i < 0) {
               cBuf.setLength(columnSize - i);
            }

            if (power > 0) {
               cBuf.append((new StringBuffer()).append("E+").append(power).toString());
            } else if (power < 0) {
               cBuf.append((new StringBuffer()).append("E").append(power).toString());
            }

            // Left-pads with spaces whenever the rewritten text is shorter than the column.
            cBuf.insertRepeated(0, ' ', columnSize - cBuf.length());
            result = CharArrays.getBytes(cBuf.toString(), "ISO8859_1");
         }
      }

      return result;
   }

   private static boolean isHexDigit(char c) {
      return '0' <= c && '9' >= c || 'a' <= c && 'f' >= c || 'A' <= c && 'F' >= c;
   }

   private static boolean isOctalDigit(char c) {
      return '0' <= c && '7' >= c;
   }

   /**
    * Returns the digit value of a hex character; a non-hex character gives 0.
    */
   private static char hexValue(char c) {
      if ('0' <= c && '9' >= c) {
         return (char)(c - 48);
      } else if ('a' <= c && 'f' >= c) {
         return (char)(c - 97 + 10);
      } else {
         return 'A' <= c && 'F' >= c ? (char)(c - 65 + 10) : 0;
      }
   }

   private static char octalValue(char c) {
      return '0' <= c && '7' >= c ? (char)(c - 48) : 0;
   }

   /**
    * Decodes backslash escapes over the whole array.
    */
   public static final char[] unescapeChars(char[] r) {
      return unescapeChars(r, 0, r.length);
   }

   private static final char[] unescapeChars(char[] r, int off, int len) {
      char[] ret = new char[len];
      int nextAvail = 0;

      for(int j = 0; j < len; ++j) {
         boolean decodeFailed = false;
         char currentEscaped = 0;
         // A backslash in the last position is copied as is.
         if (r[off + j] == '\\' && j != len - 1) {
            int jumpAhead = 0;
            switch (r[off + j + 1]) {
               case '\\':
                  ret[nextAvail] = 92;
                  jumpAhead = 1;
                  break;
               case 'b':
                  ret[nextAvail] = 8;
                  jumpAhead = 1;
                  break;
               case 'f':
                  ret[nextAvail] = 12;
                  jumpAhead = 1;
                  break;
               case 'n':
                  ret[nextAvail] = 10;
                  jumpAhead = 1;
                  break;
               case 'r':
                  ret[nextAvail] = 13;
                  jumpAhead = 1;
                  break;
               case 't':
                  ret[nextAvail] = 9;
                  jumpAhead = 1;
                  break;
               case 'u':
               case 'x':
                  jumpAhead = r[off + j + 1] == 117 ? 5 : 3;
                  int k = 1;
                  // The escape is decoded only when enough characters remain. "a\x41b" decodes to
                  // "aAb": k reaches 3 after the digits 4 and 1.
                  if (j < len - jumpAhead) {
                     while(k < jumpAhead && isHexDigit(r[off + j + 1 + k])) {
                        currentEscaped = (char)(currentEscaped << 4 | hexValue(r[off + j + 1 + k]));
                        ++k;
                     }

                     if (k == jumpAhead) {
                        ret[nextAvail] = currentEscaped;
                     }
                  }

                  if (k < jumpAhead) {
                     decodeFailed = true;
                  }
                  break;
               // Any other character after a backslash starts a three-digit octal attempt; \101
               // gives 'A' (1*64+0*8+1).
               default:
                  jumpAhead = 3;
                  int l = 0;
                  if (j < len - jumpAhead) {
                     while(l < jumpAhead && isOctalDigit(r[off + j + 1 + l])) {
                        currentEscaped = (char)(currentEscaped << 3 | octalValue(r[off + j + 1 + l]));
                        ++l;
                     }

                     if (l == jumpAhead) {
                        ret[nextAvail] = currentEscaped;
                     }
                  }

                  if (l < jumpAhead) {
                     decodeFailed = true;
                  }
            }

            // On failure the backslash is copied alone, and the following character is handled on
            // the next pass as ordinary input.
            if (!decodeFailed) {
               j += jumpAhead;
            } else {
               ret[nextAvail] = r[off + j];
            }
         } else {
            ret[nextAvail] = r[off + j];
         }

         ++nextAvail;
      }

      // Trims the buffer to the decoded length only when escapes shortened it.
      return nextAvail == len ? ret : CharArrays.copyOf(ret, nextAvail);
   }

   /**
    * Decodes backslash escapes over the whole byte array.
    */
   public static final byte[] unescapeBytes(byte[] r) {
      return unescapeBytes(r, 0, r.length);
   }

   /**
    * Byte form of unescapeChars, with the same escapes, lengths and failure handling.
    */
   private static final byte[] unescapeBytes(byte[] r, int off, int len) {
      byte[] ret = new byte[len];
      int nextAvail = 0;

      for(int j = 0; j < len; ++j) {
         boolean decodeFailed = false;
         byte currentEscaped = 0;
         if (r[off + j] == 92 && j != len - 1) {
            int jumpAhead = 0;
            switch (r[off + j + 1]) {
               case 92:
                  ret[nextAvail] = 92;
                  jumpAhead = 1;
                  break;
               case 98:
                  ret[nextAvail] = 8;
                  jumpAhead = 1;
                  break;
               case 102:
                  ret[nextAvail] = 12;
                  jumpAhead = 1;
                  break;
               case 110:
                  ret[nextAvail] = 10;
                  jumpAhead = 1;
                  break;
               case 114:
                  ret[nextAvail] = 13;
                  jumpAhead = 1;
                  break;
               case 116:
                  ret[nextAvail] = 9;
                  jumpAhead = 1;
                  break;
               case 117:
               case 120:
                  jumpAhead = r[off + j + 1] == 117 ? 5 : 3;
                  int k = 1;
                  if (j < len - jumpAhead) {
                     while(k < jumpAhead && isHexDigit((char)r[off + j + 1 + k])) {
                        currentEscaped = (byte)(currentEscaped << 4 | hexValue((char)r[off + j + 1 + k]));
                        ++k;
                     }

                     if (k == jumpAhead) {
                        ret[nextAvail] = currentEscaped;
                     }
                  }

                  if (k < jumpAhead) {
                     decodeFailed = true;
                  }
                  break;
               default:
                  jumpAhead = 3;
                  int l = 0;
                  if (j < len - jumpAhead) {
                     while(l < jumpAhead && isOctalDigit((char)r[off + j + 1 + l])) {
                        currentEscaped = (byte)(currentEscaped << 3 | octalValue((char)r[off + j + 1 + l]));
                        ++l;
                     }

                     if (l == jumpAhead) {
                        ret[nextAvail] = currentEscaped;
                     }
                  }

                  if (l < jumpAhead) {
                     decodeFailed = true;
                  }
            }

            if (!decodeFailed) {
               j += jumpAhead;
            } else {
               ret[nextAvail] = r[off + j];
            }
         } else {
            ret[nextAvail] = r[off + j];
         }

         ++nextAvail;
      }

      // Returns the same buffer when nothing shrank; otherwise it is cut to the decoded length.
      return nextAvail == len ? ret : ArrayUtil.copyOf(ret, nextAvail);
   }
}
