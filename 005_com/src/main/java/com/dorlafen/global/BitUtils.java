package com.dorlafen.global;

//----------------------------------------------------------------------------------------
//	Bitwise convenience routines.
//----------------------------------------------------------------------------------------

public class BitUtils {

	//----------------------------------------------------------------------------------------
	//	Bitwise operators
	//----------------------------------------------------------------------------------------
	
	// Get bit n (LSB-0) from byte as 0/1
	public static byte getBit(byte val, int bit) {
		return (byte)((val >>> bit) & 0x1);
	}
	// Get bit n (LSB-0) from int as 0/1
	public static int getBitInt(int val, int bit) {
		return (val >>> bit) & 0x1;
	}
	// Set bit n (LSB-0) of byte and return
	public static byte setBit(byte val, int bit) {
		return (byte)(val | (0x1 << bit));
	}
	// Set bit n (LSB-0) of int and return
	public static int setBitInt(int val, int bit) {
		return val | (0x1 << bit);
	}
	// Test bit n (LSB-0) of intarray [...]; 0 if out of range
	public static int testBit(int[] val, long bit) {
		// Bit n lives in word n/32 at position n%32, so bit 37 reads word 1, bit 5. A word past
		// the end yields 0 instead of throwing.
		int index = (int)(bit >>> 5);
		try {
			return (val[index] >>> (int)(bit & 31)) &  0x1;
		} catch ( ArrayIndexOutOfBoundsException e) {
			return 0;
		}
	}
	// Set bit n (LSB-0) of intarray [...]
	public static void setBitArray(int[] val, long bit) {
		int index = (int)(bit >>> 5);
		// Unlike testBit, a bit beyond the array throws ArrayIndexOutOfBoundsException.
		val[index] |=  (0x1 << (int)(bit & 31));
	}
	// Clear bit n (LSB-0) of byte and return
	public static byte clearBit(byte val, int bit) {
		// The mask keeps the other seven bits, and the cast drops anything above bit 7.
		return (byte) (val & (0xFF ^ (1 << bit)));
	}
	// Clear bit n (LSB-0) of int and return
	public static int clearBitInt(int val, int bit) {
		return val & (0xFFFFFFFF ^ (1 << bit));
	}
	// Clear bit n (LSB-0) of intarray [...]
	public static void clearBitArray(int[] val, long bit) {
		int index = (int)(bit >>> 5);
		val[index] &=  (0xFFFFFFFF ^ (1 << (int)(bit & 31)));
	}

	//----------------------------------------------------------------------------------------
	//	Bit counting
	//----------------------------------------------------------------------------------------
	
	// Cache table for bit count
	private static final int[] bitCounts = new int[256];
	static {
		// Build bit count cache table.
		for (int i = 0; i < 256; i++) for (int bit = 0; bit < 8; bit++) {
			// Bytes 128..255 become negative here, but bits 0..7 are unaffected by sign extension.
			bitCounts[i] += getBit((byte)i, bit);
		} 
	}
	// Get number of bits set in byte
	public static final int byteBitCount(byte val) {
		// Masking undoes sign extension so negative bytes index 128..255; (byte)-1 counts 8.
		return bitCounts[val & 0xFF];
	}
	// Get number of bits set in int
	public static final int intBitCount(int val) {
		// Shift binds tighter than &, so each term counts one byte. For example, 0x0F0F gives 4 +
		// 4 = 8.
		return bitCounts[val       & 0xFF]
			 + bitCounts[val >>> 8 & 0xFF]
			 + bitCounts[val >>>16 & 0xFF]
			 + bitCounts[val >>>24 & 0xFF];
	}
	// Get number of bits set in int array
	public static final int arrayBitCount(int[] val) {
		int result = 0;
		for (int i = 0, len = val.length; i < len; i++) {
			// All-zero and all-one words skip the table lookups.
			switch (val[i]) {
			case 0x00000000:
				break;
			case 0xFFFFFFFF:
				result += 32;
				break;
			default:
				result += intBitCount(val[i]);
			}
		}
		return result;
	}
	// Perform a bitwise OR for one bit of an int array; out-of-range bits are ignored.
	public static final void orBitFrom(int[] value, int[] orValue, long bit) {
		try {
			int index = (int)(bit >>> 5);
			// Only copies a bit that is set in orValue and never clears a bit already set in
			// value. If either array is too short, nothing is written.
			value[index] |= orValue[index] & (1 << (int)(bit & 31));
		} catch (ArrayIndexOutOfBoundsException e) {
		
		}
		
	}
	
	//----------------------------------------------------------------------------------------
	//	Array operations
	//----------------------------------------------------------------------------------------

	// Intersect an int[] with another. Returns a minimum-size array!
	public static final int[] intersect(int[] left, int[] right) {
		// Result length is the shorter input's; extra words of the longer one are dropped.
		int[] result = new int[(left.length <= right.length) ? left.length : right.length];
		for (int i = 0; i < result.length; i++)
			result[i] = left[i] & right[i];
		return result;
	}

	// Intersect an int[] with another. Modifies left array.
	public static final void intersectInPlace(int[] left, int[] right) {
		// Words of left past right's length are left unchanged.
		int x = (left.length <= right.length) ? left.length : right.length;
			for (int i = 0; i < x; i++) 
				left[i] &= right[i];
	}
	
	// Bitwise OR two int arrays, returning result as new int array. 
	// The result is as long as the longer array.
	public static final int[] union(int[] left, int[] right) {
		int[] result = new int[(left.length >= right.length) ? left.length : right.length];
		for (int i = 0; i < result.length; i++)
			result[i] = (i < left.length ? left[i] : 0) | (i < right.length ? right[i] : 0);
		return result;
	}

	// Bitwise OR two int arrays, overwriting left one.  Modifies left array.
	public static final void unionInPlace(int[] left, int[] right) {
		int x = (left.length <= right.length) ? left.length : right.length;
			for (int i = 0; i < x; i++) 
				left[i] |= right[i];
	}
	
	// Bitwise XOR two int arrays, returning result as new int array. 
	// The result is as long as the longer array.
	public static final int[] xor(int[] left, int[] right) {
		int[] result = new int[(left.length >= right.length) ? left.length : right.length];
		for (int i = 0; i < result.length; i++)
			result[i] = (i < left.length ? left[i] : 0) ^ (i < right.length ? right[i] : 0);
		return result;
	}
	
	// Bitwise NOT an existing int array into a new int array.
	public static final int[] not(int[] oldint) {
		int[] newint = new int[oldint.length];
		// All 32 bits of each word flip.
		for (int i = 0; i < newint.length; i++) newint[i] = ~oldint[i];
		return newint;
	}

	// Compute minimum byte length of an int scalar (rounded up)
	public static final int intByteLength(int i) {
		int res = 0;
		// Zero and negative values give 0; 255 gives 1, 256 gives 2.
		while (i > 0) {
			res ++;
			i >>>= 8;
		}
		return res;
	}
	
	// Compute minimum byte length of a long scalar (rounded up)
	public static final int longByteLength(long i) {
		int res = 0;
		// Same rule for long: 0 and negatives give 0, 0x10000 gives 3.
		while (i > 0) {
			res ++;
			i >>>= 8;
		}
		return res;
	}
	
	public static boolean hasBit0(byte b) {
		return (b&0x01) != 0;
	}
	
	public static boolean hasBit1(byte b) {
		return (b&0x02) != 0;
	}
	
	public static boolean hasHighBit(byte b) {
		return (b&0x80) != 0;
	}
	
	public static boolean hasBit6(byte b) {
		return (b&0x40) != 0;
	}
	
	public static int lowTwoBits(byte b) {
		return b&0x03;
	}
	
	public static int getBits1To3(byte b) {
		// Result is 0..7, and 0x0E gives 7. The mask removes sign-extended bits before the shift.
		return (b&0x0E)>>>1;
	}
	public static int getBits2To4(byte b) {
		return (b&0x1C)>>>2;
	}
	
	public static int getBits4To5(byte b) {
		return (b&0x30)>>>4;
	}
	
	public static int getBits4To6(byte b) {
		return (b&0x70)>>>4;
	}
	
	public static int getBits5To7(byte b) {
		return (b&0xE0)>>>5;
	}
	
}
