/*
 * Static helpers that move values between Java types and byte arrays. They cover little-endian
 * integer reads and writes, byte trimming and comparison, a 17-byte nibble-packed decimal form, a
 * bit-by-bit IEEE 754 double encoder and decoder, and a fixed-width, space-padded text form of
 * BigDecimal. The methods keep no state and share only the TRIM flag constants. The writers and
 * decoders work on the caller's array at a caller-given offset, which must be in bounds.
 * encodeDecimal and decodeDecimal share one layout: a header byte holding sign and scale, then 32
 * digit nibbles.
 */
package com.valsalia.bytes;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.RemoteConstants;
import com.valsalia.global.StrBuilder;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;

import java.math.BigDecimal;

final public class BinaryCodec {

	/**
	 * Returns true when each byte in [offset, offset+len) equals val; a zero or negative len
	 * checks nothing and returns true.
	 */
	public static boolean allBytesEqual(byte[] array, int offset, int len,
			byte val) {
		for (int i = offset, to = offset + len; i < to; i++)
			if (array[i] != val)
				return false;
		return true;
	}

	/**
	 * Maps a signed byte to 0..255, e.g. (byte)0xF0, which is -16, becomes 240; the short return
	 * type lets values above 127 stay positive.
	 */
	public final static short toUnsigned(byte b) {
		if (b < 0)
			return (short) (b + 256);
		return b;
	}

	/**
	 * Reads len bytes as an unsigned little-endian number, walking from the last, most significant
	 * byte down to from and shifting the total eight bits left each step; {0x01, 0x02} gives
	 * 0x0201 = 513. More than eight bytes push the first ones out of the long.
	 */
	public final static long readLongLE(byte[] array, int from, int len) {
		long l = 0;
		for (int i = from + len - 1; i >= from; i--) {
			l = (l << 8) + toUnsigned(array[i]);
		}
		return l;
	}

	/**
	 * Same walk into an int, so with len 4 a top byte of 0x80 or more gives a negative result, and
	 * bytes beyond four push out the earlier ones.
	 */
	public final static int readIntLE(byte[] array, int from, int len) {
		int l = 0;
		for (int i = from + len - 1; i >= from; i--) {
			l = (l << 8) + toUnsigned(array[i]);
		}
		return l;
	}

	/**
	 * Low byte first: 0x1234 gives {0x34, 0x12}.
	 */
	public final static byte[] shortToBytes(short val) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (val & 255);
		bytes[1] = (byte) (val >>> 8);
		return bytes;
	}

	/**
	 * Emits four bytes, least significant first; the unsigned shift brings each next byte down to
	 * the low eight bits that the mask keeps.
	 */
	public final static byte[] intToBytes(int val) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (val & 255);
		val >>>= 8;
		bytes[1] = (byte) (val & 255);
		val >>>= 8;
		bytes[2] = (byte) (val & 255);
		val >>>= 8;
		bytes[3] = (byte) val;
		return bytes;
	}

	/**
	 * Same pattern as intToBytes, over eight bytes.
	 */
	public final static byte[] longToBytes(long val) {
		byte[] bytes = new byte[8];
		bytes[0] = (byte) (val & 255);
		val >>>= 8;
		bytes[1] = (byte) (val & 255);
		val >>>= 8;
		bytes[2] = (byte) (val & 255);
		val >>>= 8;
		bytes[3] = (byte) (val & 255);
		val >>>= 8;
		bytes[4] = (byte) (val & 255);
		val >>>= 8;
		bytes[5] = (byte) (val & 255);
		val >>>= 8;
		bytes[6] = (byte) (val & 255);
		val >>>= 8;
		bytes[7] = (byte) val;
		return bytes;
	}

	public final static byte[] encodeChars(char[] charArray, String encoding) {
		return encodeChars(charArray, 0, charArray.length, encoding);
	}

	/**
	 * Builds a String from len chars at offset and lets StringCodec encode it, so the byte count
	 * depends on the named encoding.
	 */
	public final static byte[] encodeChars(char[] charArray, int offset,
			int len, String encoding) {
		return StringCodec.encode(
				ValueConverter.charsToStringRange(charArray, offset, len),
				encoding);
	}

	/**
	 * Bit flags for the how argument of trimBytes; TRIM_BOTH is 3, both bits set.
	 */
	public final static int TRIM_LEFT = 1;
	public final static int TRIM_RIGHT = 2;
	public final static int TRIM_BOTH = TRIM_LEFT | TRIM_RIGHT;
	public final static int BIT_FLAG_4 = 4;
	public final static int BIT_FLAG_8 = 8;

	/**
	 * Drops leading and/or trailing bytes equal to mask as how selects; both loops stop at start,
	 * so an array made only of mask bytes becomes empty. {0,0,5,0} with mask 0 and TRIM_BOTH keeps
	 * {5}.
	 */
	public final static byte[] trimBytes(byte[] bytes, byte mask, int how) {
		int start = 0, end = bytes.length;
		if ((how & BinaryCodec.TRIM_LEFT) != 0) {
			while (start < end && bytes[start] == mask)
				start++;
		}
		if ((how & BinaryCodec.TRIM_RIGHT) != 0) {
			while (start < end && bytes[end - 1] == mask)
				end--;
		}
		// The caller's own array instance is returned in this case, not a new one.
		if (end - start == bytes.length) // Nothing was trimmed.
			return bytes;
		return ArrayUtil.copyRange(bytes, start, end - start);
	}

	/**
	 * Removes whole repeats of the mask sequence, stepping by mask.length, and only while a
	 * complete mask still fits between start and end, so a partial mask at an edge stays. A zero
	 * result from ArrayUtil.compareBytes counts as a match.
	 */
	public final static byte[] trimBytes(byte[] bytes, byte[] mask, int how) {
		int start = 0, end = bytes.length;
		if ((how & BinaryCodec.TRIM_LEFT) != 0) {
			while (start + mask.length - 1 < end
					&& ArrayUtil.compareBytes(bytes, start, mask) == 0) {
				start += mask.length;
			}
		}
		if ((how & BinaryCodec.TRIM_RIGHT) != 0) {
			while (start + mask.length - 1 < end
					&& ArrayUtil.compareBytes(bytes, end - mask.length, mask) == 0) {
				end -= mask.length;
			}
		}
		if (end - start == bytes.length) // Nothing was trimmed.
			return bytes;
		return ArrayUtil.copyRange(bytes, start, end - start);
	}

	/**
	 * Trims the trailing occurrences of a given byte.
	 * 
	 * @return the remaining bytes, or null when nothing remains
	 */
	public final static byte[] trimTrailing(byte[] bytes, int from, int length,
			byte _byte) {
		int i;
		// Scans backward from the last byte of the range; after the loop i is the index of the
		// last byte to keep, or -1 if all matched.
		for (i = length - 1; i >= 0; i--) {
			if (bytes[from + i] != _byte)
				break;
		}
		// The pre-increment turns that index into the kept length: length 4 with {7,0,0,0} and
		// _byte 0 stops at i=0 and copies one byte.
		if (++i == 0)
			return null;
		return ArrayUtil.copyRange(bytes, from, i);
	}

	/**
	 * Compares unsigned bytes starting from the last byte (little endian).
	 * 
	 * @return positive numer means 'one' is greater than 'another'. 0 means
	 *         equals. negative means 'one' is less than 'another'.
	 */
	public final static int compareBytes(byte[] one, int oneFrom, int oneTo,
			byte[] another, int anotherFrom, int anotherTo) {
		// oneTo and anotherTo act as lengths counted from each from offset; only the shorter
		// length is compared, with both cursors starting at the last shared byte.
		int i = oneTo < anotherTo ? oneTo : anotherTo;
		oneFrom = oneFrom + (i - 1);
		anotherFrom = anotherFrom + (i - 1);
		while (i-- != 0) {
			byte b1 = one[oneFrom--];
			byte b2 = another[anotherFrom--];
			if (b1 != b2) {
				// Unsigned difference: 0x80 (-128) against 0x7F gives 128 - 127 = 1, so one is
				// greater.
				return (b1 < 0 ? b1 + 256 : b1) - (b2 < 0 ? b2 + 256 : b2);
			}
		}
		// All shared bytes equal: the longer range wins, reported by the extreme int values rather
		// than by a length difference.
		if (oneTo == anotherTo)
			return 0;
		if (oneTo > anotherTo) {
			return Integer.MAX_VALUE;
		} else {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Writes the low byte at cursorPlace and the high byte after it; both positions must be inside
	 * the array.
	 */
	public final static void writeShortLE(short sh, byte[] bytes,
			int cursorPlace) {
		/* Intel (Little-endian) */
		bytes[cursorPlace] = (byte) (sh & 255);
		bytes[cursorPlace + 1] = (byte) (sh >>> 8);
	}

	/**
	 * Writes the low len bytes of i, least significant first; beyond four bytes the unsigned shift
	 * has left zero, so extra bytes are 0.
	 */
	public final static void writeIntLE(int i, byte[] bytes, int from, int len) {
		/* Intel (Little-endian) */
		int value = i;
		for (int to = from + len; from < to; from++) {
			bytes[from] = (byte) (value & 255);
			value = value >>> 8;
		}
	}

	/**
	 * Same as writeIntLE over a long; bytes beyond the eighth are 0.
	 */
	public final static void writeLongLE(long i, byte[] bytes, int from,
			int len) {
		/* Intel (Little-endian) */
		int to = from + len;
		long val = i;
		while (from < to) {
			bytes[from] = (byte) (val & 0xff);
			val = val >>> 8;
			from++;
		}
	}

	/**
	 * System.arraycopy within one array behaves as if through a temporary copy, so overlapping
	 * moves work in either direction; a size of zero or less does nothing.
	 */
	public final static void moveBytes(byte[] arr, int from, int to, int size) {
		if (size > 0)
			System.arraycopy(arr, from, arr, to, size);
	}

	static public String decodeDecimal(byte oracleOctColumn[], int cursor,
			int len, int scale) {
		StringBuffer s = new StringBuffer(36);
		int sign = 0;

		// A zero header byte reads as null, matching the all-zero array that encodeDecimal returns
		// for null or empty text.
		if (oracleOctColumn[cursor] == 0) {
			return null;
		}

		// Negative values store each digit nibble XORed with 15, so sign is the mask that undoes
		// it: a stored 0xE reads back as 1.
		if ((oracleOctColumn[cursor] & 0x80) != 0) {
			sign = 0;
		} else {
			s.append('-');
			sign = 15;
		}

		int firstNibble = (oracleOctColumn[cursor] & 0x3F);

		// The stored scale sits in the low six bits and must equal the scale asked for; otherwise
		// null is returned, with no rescaling.
		if (firstNibble != scale) {
			return null;
		}

		boolean masked = true;

		// Integer digits are nibbles 2 up to 33-scale; nibble i sits in byte i/2, even i in the
		// high half and odd i in the low half. Leading zero digits are skipped until the first
		// non-zero one.
		for (int i = 2; i < 34 - firstNibble; i++) {
			int tmpOctet = 0;
			if (i % 2 != 0) {
				tmpOctet = oracleOctColumn[cursor + (i / 2)] & 0x0F;
			} else {
				tmpOctet = (oracleOctColumn[cursor + (i / 2)] >> 4) & 0x0F;
			}
			if (masked && ((tmpOctet ^ sign) != 0)) {
				masked = false;
			}
			if (masked == false) {
				s.append((char) ((tmpOctet ^ sign) + 48));
			}
		}

		// No non-zero integer digit: a single 0 is written, giving text like 0.5.
		if (masked)
			s.append('0');

		s.append('.');

		// Fraction digits are the last scale nibbles; reading stops at the first nibble that does
		// not decode to 0-9.
		for (int i = 34 - firstNibble; i < 34; i++) {
			int tmpOctet = 0;
			if (i % 2 != 0) {
				tmpOctet = oracleOctColumn[cursor + (i / 2)] & 0x0F;
			} else {
				tmpOctet = (oracleOctColumn[cursor + (i / 2)] >> 4) & 0x0F;
			}
			char tmpVal = (char) ((tmpOctet ^ sign) + 48);

			if (tmpVal >= 48 && tmpVal <= 57) {
				s.append(tmpVal);
			} else {
				break;
			}
		}
		return s.toString();
	}

	/**
	 * Packs decimal text into 17 bytes, with digits as the scale. Fraction digits fill nibbles
	 * from 34-digits on, and integer digits fill nibbles 2 to 33-digits, right-aligned. Non-digit
	 * characters are skipped, and digits beyond either area are dropped. Example: "12.5" with
	 * digits 2 gives header 194, byte 15 = 0x12 and byte 16 = 0x50.
	 */
	static public byte[] encodeDecimal(String value, int digits) {
		byte result[] = new byte[17];
		int sign = 0;

		// Null or empty text yields all zeros, which decodeDecimal reads as null.
		if ((value == null) || (value.length() == 0)) {
			return result;
		}

		// Negative values get header 64+digits, with the 0x80 bit clear, and start with every
		// digit byte 0xFF, so any nibble not written later decodes to 0 after XOR with 15.
		if (value.charAt(0) == '-') {
			result[0] = (byte) (64 + digits);
			sign = 15;
			for (int i = 1; i < 17; i++)
				result[i] = (byte) 255;
		} else {
			result[0] = (byte) (192 + digits);
			sign = 0;
		}
		int indexed = value.indexOf('.');

		if (indexed >= 0) {
			int fcount = 0;
			for (int i = indexed + 1; ((fcount < digits) && (i < value
					.length())); i++) {
				char tmp = (char) (value.charAt(i) - '0');
				if (tmp >= 0 && tmp < 10) {
					// Odd nibble indexes go into the low half of the byte and even ones into the
					// high half, keeping the other half untouched.
					if (((34 - digits + fcount) % 2) != 0) {
						result[(34 - digits + fcount) / 2] = (byte) ((result[(34 - digits + fcount)
								/ 2] & 0xF0) | (tmp ^ sign));
					} else {
						result[(34 - digits + fcount) / 2] = (byte) ((result[(34 - digits + fcount)
								/ 2] & 0x0F) | ((tmp ^ sign) << 4));
					}
					fcount++;
				}
			}
		} else
			indexed = value.length();

		// Walks the integer characters right to left from nibble 33-digits down to nibble 2; i
		// moves only on a digit, so '-' uses no slot, and the loop ends once nibble 2 is filled.
		for (int i = 34 - digits - 1, j = (indexed - 1); ((i > 1) && (j >= 0)); j--) {
			char tmp = (char) (value.charAt(j) - (int) '0');
			if (tmp >= 0 && tmp < 10) {
				if ((i % 2) != 0) {
					result[i / 2] = (byte) ((result[i / 2] & 0xF0) | (tmp ^ sign));
				} else {
					result[i / 2] = (byte) ((result[i / 2] & 0x0F) | ((tmp ^ sign) << 4));
				}
				i--;
			}
		}
		return result;
	}

	/**
	 * 
	 * Gets the bytes that represent the IEEE754 double precision value,
	 * specified in the double parameter.<br>
	 * 
	 * Returned byte array is in network order.
	 */
	static public byte[] encodeDouble(double value) {
		// Infinities, zero, the largest and smallest doubles and NaN map straight to fixed IEEE
		// 754 bit patterns, so the bit-by-bit path below sees only finite non-zero values.
		if (value == Double.POSITIVE_INFINITY) {
			return ByteUtils.toBytes(0x7FF0000000000000L);
		} else if (value == Double.NEGATIVE_INFINITY) {
			return ByteUtils.toBytes(0xFFF0000000000000L);
		} else if (value == +0.0) {
			return ByteUtils.toBytes(0x0000000000000000L);
		} else if (value == -0.0) {
			return ByteUtils.toBytes(0x8000000000000000L);
		} else if (value == Double.MAX_VALUE) {
			return ByteUtils.toBytes(0x7FEFFFFFFFFFFFFFL);
		} else if (value == Double.MIN_VALUE) {
			return ByteUtils.toBytes(0x1L);
		} else if (Double.isNaN(value)) {
			return ByteUtils.toBytes(0x7FF8000000000000L);
		}
		boolean minus = false;
		if (value < 0.0) {
			minus = true;
			value = -value;
		}
		// Splits the magnitude into integer part base and fraction temp.
		double temp = value % 1;
		double base = value - temp;
		// mant is a bit line with the binary point at index 1024: 1024 slots for integer bits
		// below it and 1088 for fraction bits from it on.
		byte[] mant = new byte[2112];

		int point = 1024;
		// Repeated halving writes integer bits from index 1023 upward: base 6 gives 0 at 1023,
		// then 1 at 1022 and 1021, reading 110.
		for (int i = point - 1; ((base / 2) != 0) && (i >= 0); i--) {
			if ((base % 2) == 0)
				base /= 2;
			else {
				base = (base - 1) / 2;
				mant[i] = 1;
			}
		}

		// Repeated doubling writes fraction bits after the point: 0.625 gives 1, 0, 1 at indexes
		// 1024 to 1026.
		for (int i = point; (temp > 0) && (i < mant.length); i++) {
			temp = temp * 2;
			if (temp >= 1) {
				mant[i] = 1;
				temp = temp - 1;
			} else
				mant[i] = 0;
		}
		// count ends at the leading 1, and its distance from the point is the unbiased exponent:
		// for 6 the leading 1 is at 1021, giving 1023 - 1021 = 2.
		int count = 0;
		for (; (count < mant.length) && (mant[count] != 1); count++)
			;

		int exponent = (point - 1) - count;
		// Normal numbers drop the implicit leading 1, so count moves to the first stored bit;
		// subnormals start at the fixed index 2046, the position for exponent -1023.
		if (exponent >= -1022) // Is That NORMAL
			count += 1;
		else
			count = (point - 1) - (-1022 - 1);

		// Round to nearest, ties to even, on the last mantissa bit
		int lastBit = count + 51;
		// lastBit is the 52nd stored bit. If the next bit is 1 and either lastBit or any later bit
		// is 1, a carry runs back through the bit line and may lengthen the integer part.
		if (mant[lastBit + 1] == 1) {
			byte carry = 0;
			if (mant[lastBit] == 1)
				carry = 1;
			else {
				for (int bit = lastBit + 2; (carry == 0) && (bit < mant.length); bit++)
					carry = mant[bit];
			}
			for (int j = lastBit; (carry == 1) && (j >= 0); --j) {
				if (mant[j] == 0) {
					mant[j] = 1;
					carry = 0;
				} else
					mant[j] = 0;
			}
		}
		int bitCount = 0;
		// Rounding may have moved the leading 1 one place left, so the search restarts two places
		// back and the exponent is worked out again.
		count -= 2;
		if (count < 0)
			count = 0;
		for (; (count < mant.length) && (mant[count] != 1); count++)
			;

		exponent = (point - 1) - count;
		if ((exponent >= -1022) && (exponent <= 1023)) {
			// *** Normal Double ***
			bitCount = count + 1;
		} else if (exponent < -1022) {
			// *** Denormalised **
			exponent = (-1022) - 1;
			// The exponent field then holds -1023 + 1023 = 0, and the stored bits start at index
			// 2046.
			bitCount = (point - 1) - exponent;
		} else if (exponent > 1023) {
			// *** Larger ***
			if (minus)
				return ByteUtils.toBytes(0xFFF0000000000000L);
			else
				return ByteUtils.toBytes(0x7FF0000000000000L);
		}

		// Assemble the 64 bits
		byte[] doubleBits = new byte[64];
		// Sign
		if (minus)
			doubleBits[0] = 1;
		else
			doubleBits[0] = 0;
		// Bit 0 is the sign, bits 1 to 11 the exponent, and bits 12 to 63 receive 52 bits from
		// mant starting at bitCount.
		int tp = 11 + 1;
		for (; (tp < doubleBits.length) && (bitCount < mant.length); tp++, bitCount++)
			doubleBits[tp] = mant[bitCount];

		// Writes exponent+1023 in binary from bit 11 backward; for 6 that is 1025, setting bits 1
		// and 11.
		int tempp = exponent + 1023;
		for (int exp = 11; tempp > 0; exp--) {
			doubleBits[exp] = (byte) (tempp % 2);
			tempp /= 2;
		}

		int cnt = 0;
		byte bytes[] = new byte[8];
		// Packs the 64 bits most significant first, eight to a byte.
		for (int i = 0; i < bytes.length; i++) {
			for (int j = 0; j < 8; j++) {
				bytes[i] <<= 1;
				bytes[i] += doubleBits[cnt++];
			}
		}
		return bytes;
	}

	/**
	 * Rebuilds a double from IEEE 754 bits given most significant byte first; length may be at
	 * most 8, and fewer bytes leave the low bits zero.
	 */
	static public double decodeDouble(byte[] bytes, int from, int length) {
		double value;
		byte[] mant = new byte[2102];

		int point = 1024;
		int count;

		byte doubleBits[] = new byte[64];

		// Store all of the bits, most significant bit first
		int b = 0;
		// Each byte's lowest bit goes to the last of its eight slots; the shift is done on the
		// caller's byte in place, so the input array changes.
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < 8; j++) {
				doubleBits[b + 7 - j] = (byte) (bytes[from + i] & 1);
				bytes[from + i] >>>= 1;
			}
			b += 8;
		}

		// Exponent with a bias of 1023
		count = 1 + 11; // the 11 exponent bits follow the sign bit
		int exponent = 0;
		// Bits 1 to 11 form the biased exponent; a stored 1025 gives 2 after removing 1023.
		for (int i = 1; i < count; i++)
			exponent = (exponent << 1) + doubleBits[i];
		exponent = exponent - 1023;

		// Position of the leading bit relative to the binary point.
		int bit = point - exponent;

		if ((exponent >= -1022) && (exponent <= 1023))
			mant[bit++] = 1;
		int firstBit = bit;

		// Records whether fraction bit 12 is 0; isZeroBase below records whether all later
		// fraction bits are 0. Together they tell infinity from NaN.
		boolean isZeroExponent = doubleBits[count] == 0;

		mant[bit++] = doubleBits[count++];
		boolean isZeroBase = true;

		for (; (count < doubleBits.length) && (bit < mant.length); count++, bit++) {
			if (doubleBits[count] == 1) {
				isZeroBase = false;
			}
			mant[bit] = doubleBits[count];
		}

		count = 0;

		// ... Set Bit To First "1" Bit On Mantissa.
		for (; (firstBit < mant.length) && (mant[firstBit] != 1); firstBit++)
			;

		double temp = 0d;
		// Normal values start from the implicit 1, with count -1 so that bit 12 weighs 1/2;
		// subnormals start at 0 and bit 12 weighs 1, which together with exponent -1023 equals 0.f
		// × 2^-1022.
		if ((exponent >= -1022) && (exponent <= 1023)) {
			// *** Normal Double ***
			count = -1; // implicit leading 1
			temp = 1d;
		} else if (exponent < -1022) {
			// *** Denormalised ***
			count = 0; // no implicit leading 1

		}

		// An all-ones exponent field reads as 1024 here: a zero fraction gives signed infinity,
		// and any other fraction gives NaN.
		if (exponent > 1023) {
			if (isZeroExponent && isZeroBase) {
				if (doubleBits[0] == 1) {
					return Double.NEGATIVE_INFINITY;
				} else
					return Double.POSITIVE_INFINITY;
			} else if ((!isZeroExponent) && (isZeroBase) && (doubleBits[0] == 1)) {
				value = Double.NaN;
			} else if (!isZeroExponent) {
				value = Double.NaN;
			} else {
				value = Double.NaN;
			}
			if (doubleBits[0] == 1)
				return -value;
			return value;
		}

		// Adds 2^(count+12-index) for each set fraction bit: for 6.0 only bit 12 is set, so temp =
		// 1.5, and 1.5 × 2^2 = 6.
		for (int index = 12; index < doubleBits.length; index++) {
			if (doubleBits[index] == 1) {
				value = Math.pow(2d, count + 12 - index);
			} else
				value = 0d;
			temp += value;
		}

		value = temp * Math.pow(2, exponent);
		if (doubleBits[0] == 1)
			value = -value;
		return value;
	}

	/**
	 * Returns value as ISO 8859-1 text exactly length bytes wide, right-aligned with spaces. Text
	 * that is too long is rewritten, when length is above 2, as one digit, a point, further digits
	 * and an E exponent, cut so the exponent fits. Otherwise null is returned.
	 */
	public static final byte[] encodeBigDecimal(BigDecimal value, int length) {
		byte ret[] = null;
		byte srcData[] = value == null ? RemoteConstants.EMPTY_BYTES
				: StringCodec.encode(value.toString(), "ISO8859_1");
		if (srcData.length == length) {
			ret = srcData;
		} else if (srcData.length < length) {
			ret = new byte[length];
			int d=ret.length - srcData.length ;
			for (int i = 0; i < d; i++) {
				ret[i] = ' ';
			}
 			for (int i = 0; i < srcData.length; i++) {
				ret[d + i] = srcData[i];

			}
		} 
		else if(length>2){
			StrBuilder sb = new StrBuilder(length);
			boolean isSignMinus = value.signum() == -1;
			if (isSignMinus) {
				value = value.negate();
			}
			// Collects only digit characters, skipping leading zeros of non-zero values, so
			// "0.00123" yields "123".
			for (int i = 0; i < srcData.length; i++) {
				if (srcData[i] < '0' || srcData[i] > '9')
					continue;
				if (sb.length() == 0 && srcData[i] == '0' && value.signum() != 0)
					continue;
				sb.append((char) (srcData[i] & 0xFF));
			}
			// scientific counts the divisions or multiplications by 10 that bring the magnitude
			// into [1, 10): 12345 gives 4, and 0.00123 gives -3.
			BigDecimal dr = new BigDecimal("10");
			int scientific = 0;
			if (value.doubleValue() >= 10) {
				do {
					scientific++;
					value = value.divide(dr, BigDecimal.ROUND_DOWN);
				} while (value.doubleValue() >= 10);
			} else if (value.doubleValue() < 1 && value.signum() != 0) {
				do {
					scientific--;
					value = value.multiply(dr);
				} while (value.doubleValue() < 1);
			}
			// Puts the point after the first digit, e.g. "1.23456789", then restores the sign.
			sb.insert(1, '.');
			if (isSignMinus) {
				sb.insert(0, '-');
			}
			int te = 0;
			if (scientific > 0) {
				te = ("E+" + scientific).length();
			} else if (scientific < 0) {
				te = ("E" + scientific).length();
			}
			if(length-te>1){// Otherwise there is no room left for the digits.
				// When digits plus exponent would not fit, the digits are cut to length-te:
				// 123456789 in width 7 has te 3, so "1.23456789" is cut to "1.23" and becomes
				// "1.23E+8".
				int temp=length-sb.length();
 				if(temp<te){
				sb.setLength(length-te);
				}
				if (scientific > 0) {
					sb.append("E+" + scientific);
				} else if (scientific < 0) {
					sb.append("E" + scientific);
				}
				// Pads the front with spaces up to length before encoding.
				sb.insertRepeated(0, ' ', length-sb.length());
				ret=StringCodec.encode(sb.toString(), "ISO8859_1");
			}
		}
		return ret;
	}
}
