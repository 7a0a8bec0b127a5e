package com.valsalia.global;

/**
 * Utility class for bit-level operations on bytes, ints and int arrays used
 * as bit vectors.
 */
public class BitUtils {

  /**
   * Extracts a specific bit from a byte value.
   * 
   * @param value     the byte value
   * @param bitNumber bit index (0-7)
   * @return the bit value (0 or 1)
   */
  public static byte bitOfByte(byte value, int bitNumber) {
    // The byte is sign-extended to int before the shift. For bits 0-7 the result is still correct,
    // e.g. (byte)0x80 at bit 7 gives 1. For bits 8-31 it returns a copy of the sign bit.
    return (byte) ((value >>> bitNumber) & 1);
  }

  /**
   * Extracts a specific bit from an integer value.
   * 
   * @param value     the integer value
   * @param bitNumber bit index (0-31)
   * @return the bit value (0 or 1)
   */
  public static int getBit(int value, int bitNumber) {
    return (value >>> bitNumber) & 1;
  }

  /**
   * Tests a bit in an integer array. Returns 0 if index is out of bounds.
   * 
   * @param bits     the bit array
   * @param bitIndex bit index to test
   * @return the bit value (0 or 1), or 0 if out of bounds
   */
  public static int testBit(int[] bits, int bitIndex) {
    try {
      // The word is bitIndex / 32 and the bit within it is bitIndex % 32, e.g. 70 gives word 2,
      // bit 6. A negative index becomes a huge word index through >>> and so returns 0. A null
      // array still throws.
      return (bits[bitIndex >>> 5] >>> (bitIndex & 0x1F)) & 1;
    } catch (ArrayIndexOutOfBoundsException e) {
      return 0;
    }
  }

  /**
   * Sets a bit in a byte.
   * 
   * @param value     the byte value
   * @param bitNumber bit index (0-7)
   * @return the byte with the bit set
   */
  public static byte setBitByte(byte value, int bitNumber) {
    // Java masks the shift count to 5 bits, so bitNumber 32 acts like 0. Bits 8-31 are lost by the
    // cast to byte.
    return (byte) (value | (1 << bitNumber));
  }

  /**
   * Sets a bit in an integer.
   * 
   * @param value     the integer value
   * @param bitNumber bit index (0-31)
   * @return the integer with the bit set
   */
  public static int setBitInt(int value, int bitNumber) {
    return value | (1 << bitNumber);
  }

  /**
   * Sets a bit in an integer array at the correct word position.
   * 
   * @param bits     the bit array
   * @param bitIndex bit index to set
   */
  public static void setBitArray(int[] bits, int bitIndex) {
    // Unlike testBit, an index past the array throws here.
    bits[bitIndex >>> 5] |= (1 << (bitIndex & 0x1F));
  }

  /**
   * Clears (unsets) a specific bit in a byte value.
   * 
   * @param value     the byte value
   * @param bitNumber bit index (0-7)
   * @return the byte with the bit cleared
   */
  public static byte clearBitByte(byte value, int bitNumber) {
    return (byte) (value & ~(1 << bitNumber));
  }

  /**
   * Clears (unsets) a specific bit in an integer value.
   * 
   * @param value     the integer value
   * @param bitNumber bit index (0-31)
   * @return the integer with the bit cleared
   */
  public static int clearBitInt(int value, int bitNumber) {
    return value & ~(1 << bitNumber);
  }

  /**
   * Clears (unsets) a specific bit in an integer array.
   * 
   * @param bits     the bit array
   * @param bitIndex bit index (absolute position across all words)
   */
  public static void clearBitArray(int[] bits, int bitIndex) {
    bits[bitIndex >>> 5] &= ~(1 << (bitIndex & 0x1F));
  }

  // ---------- Fast population count (bit count) for integers ----------


  private static final int[] bitCounts = new int[256];
  static {
    // This runs once at class load, so bitCounts[n] holds the number of set bits in n, e.g.
    // bitCounts[0xB5] = 5.
    for (int bit = 0; bit < 256; bit++) {
      for (int bitPos = 0; bitPos < 8; bitPos++) {
        bitCounts[bit] += bitOfByte((byte) bit, bitPos); // lookup table for byte values
      }
    }
  }
  
  
  /**
   * Population count (number of set bits) for a byte, using the byte value
   * as an index into a lookup table.
   * 
   * @param value
   *            byte value to be bit counted.
   * @return the number of set bits
   */
  public static final int bitCountByte(byte value) {
    // The & 0xFF mask maps negative bytes to 128-255, so (byte)-1 looks up 255 and gives 8.
    return bitCounts[ (value & 0xFF)   // only consider lowest byte
      ];
  }

  /**
   * Fast population count (number of set bits) for an int by treating each byte
   * as an array index.
   * 
   * @param value
   *            int value to be bit counted.
   * @return the number of set bits
   */
  public static final int bitCountInt(int value) {
    // This adds the counts of the four bytes, e.g. 0x0F0000FF gives 8 + 0 + 0 + 4 = 12.
    return bitCounts[value & 0xFF]   // lowest byte
                      + bitCounts[(value >>> 8) & 0xFF] // 8..15 bits
                      + bitCounts[(value >>> 16) & 0xFF] // 16..23 bits
                      + bitCounts[(value >>> 24) & 0xFF]; // 24..31 bits
  }

  
  /**
   * Returns the cardinality (number of set bits) of the specified bit vector.
   *
   * @param bitMask
   *            , int[] bit vector.
   * @return the number of set bits
   */
  public static final int cardinality(int []bitMask) {
    int count = 0, length=bitMask.length;
    for (int i = 0; i < length; i++)
      switch (bitMask[i]) {
      // All-ones and zero words are handled directly. The result matches bitCountInt.
      case 0xFFFFFFFF: // -1
        count += 32; 
        break;
      case 0x0: 
        break;
      default: 
        count += bitCountInt(bitMask[i]);
        break;
      }
    return count;
  }

  /**
   * Sets the bit at bitPos in target if it is set in bitMask; positions
   * outside either array are ignored.
   * 
   * @param target target bit array.
   * @param bitMask bit array worked like a filter.
   * @param bitPos the bit position, counted from bit 0 to bit n.
   */
  public static final void orBitFrom(int[] target, int[]bitMask, int bitPos){
    try{
      int index = bitPos>>>5;
      // This can only set a bit, never clear it. If bitPos lies past either array, target is left
      // unchanged.
      target[index] |= bitMask[index] & (1<<(bitPos&0x1F));
    }catch(ArrayIndexOutOfBoundsException e){
      return;
    }
  }
  
  /**
   * Returns a new bit set holding the AND of both bit sets, as long as the
   * shorter one.
   * 
   * @param bitMask
   *            , int[] bit vector.
   */
  public static final int[] and(int[] target, int[] bitMask) {
    // The result is as long as the shorter input. Words beyond it are dropped.
    int size = target.length<=bitMask.length? target.length: bitMask.length;
    int[] result = new int[size];
    for(int i=0;i<size;i++){
      result[i] = target[i] & bitMask[i];
    }
    return result;
  }

  /**
   * ANDs bitMask into target in place.
   * 
   * @param target target bit array.
   * @param bitMask bit array worked like a filter.
   */
  public static final void andInPlace(int[] target, int[] bitMask) {
    // Words of target past bitMask's length keep their bits.
    int size = target.length<=bitMask.length? target.length: bitMask.length;
    for(int i=0;i<size;i++){
      target[i] &= bitMask[i];
    }
  }

  /**
   * Returns a new bit set composed of bits from both this set and the
   * specified set.
   * 
   * @param bitMask
   *            , int[] bit vector.
   * @return the new bit set
   */
  public static final int[] or(int[] target, int[] bitMask) {
    // The result is as long as the longer input.
    int size = target.length>=bitMask.length? target.length: bitMask.length;
    int[] result = new int[size];
    for(int i=0;i<size;i++){
      result[i] = (i<target.length? target[i]: 0) | (i<bitMask.length? bitMask[i]: 0);
    }
    return result;
  }

  /**
   * ORs bitMask into target in place.
   * 
   * @param target target bit array.
   * @param bitMask bit array worked like a filter.
   */
  public static final void orInPlace(int[] target, int[] bitMask) {
    int size = target.length<=bitMask.length? target.length: bitMask.length;
    for(int i=0;i<size;i++){
      target[i] |= bitMask[i];
    }
  }

  
  /**
   * Returns a new bit set holding the exclusive OR of this set and the
   * specified set.
   * 
   * @param bitMask
   *            , int[] bit vector.
   * @return the new bit set
   */
  public static final int[] xor(int[] target, int[] bitMask) {
    int size = target.length>=bitMask.length? target.length: bitMask.length;
    int[] result = new int[size];
    for(int i=0;i<size;i++){
      result[i] = (i<target.length? target[i]: 0) ^ (i<bitMask.length? bitMask[i]: 0);
    }
    return result;
  }

  /**
   * Returns a new bit set composed of opposite bits of this set.
   * 
   * @return The new bit set.
   */
  public static final int[] not(int[] bitMask) {
    // Every bit of every word flips, so cardinality of the result counts bits past any logical
    // size too.
    int size = bitMask.length;
    int[] result = new int[size];
    for(int i=0;i<size;i++){
      result[i] = ~bitMask[i];
    }
    return result;
  }

}
