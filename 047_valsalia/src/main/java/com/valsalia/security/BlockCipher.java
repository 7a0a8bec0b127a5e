/*
 * Defines a byte block cipher with a fixed block size of 8, plus a padded wrapper around the
 * abstract encrypt and decrypt block operations. Padding adds filler up to a whole block and
 * appends one extra byte that records the pad length, which decryptPadded reads back and strips.
 * Static factories choose one of four concrete ciphers from a numeric type code and a key, falling
 * back to a default key when the key is null.
 */
package com.valsalia.security;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CharsetCodec;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.GlobalDefaults;

import java.sql.SQLException;

public abstract class BlockCipher
{
public int getBlockSize()
 {
 return 8;
 }
/**
 * Example with j = 13: 13 % 8 = 5, so the pad is 3 and the output has 13 + 3 + 1 = 17 bytes, the
 * last of which is 3; null input or a non-positive length returns null.
 */
public byte[] encryptPadded(byte[] abyte0, int i, int j)
 throws SQLException
 {
 if (abyte0 == null || j <= 0)
 return null;
 // pad to a whole block; the pad length is appended as one extra trailing byte
 byte byte0 = j % getBlockSize() != 0 ? (byte)(getBlockSize() - j % getBlockSize()) : 0;
 // The extra trailing byte is added only when padding happened, so input that is already a whole
 // number of blocks keeps its length.
 byte abyte1[] = new byte[j + byte0 + (byte0 > 0 ? 1 : 0)];
 if (byte0 > 0)
 abyte1[abyte1.length - 1] = byte0;
 byte abyte2[] = abyte0;
 int k = i;
 j += byte0;
 if (byte0 > 0) {
  abyte2 = new byte[j];
  System.arraycopy(abyte0, i, abyte2, 0, j - byte0);
  // The filler is 0xFF unless the last real data byte is odd, in which case it is zero.
  byte byte1 = -1;
  if (j - byte0 > 0 && (abyte0[i + (j - byte0) - 1] & 1) == 1)
   byte1 = 0;
  for (int l = j - byte0; l < abyte2.length; l++)
   abyte2[l] = byte1;

  // The padded copy starts at 0, so the source offset is reset for the encrypt call.
  k = 0;
  }
 encrypt(abyte2, k, j, abyte1, 0);
 return abyte1;
 }
/**
 * Expects a length that is a multiple of 8, or one more than a multiple, where the extra byte
 * holds the pad count; any other remainder throws with code 139264.
 */
public byte[] decryptPadded(byte abyte0[], int i, int j)
 throws SQLException
 {
 if (abyte0 == null || j <= 0)
 return null;
 // a trailing extra byte, if present, holds the pad length
 byte byte0;
 if (j % getBlockSize() == 0) {
  byte0 = 0;
 } else {
 if (j % getBlockSize() == 1) {
  byte0 = abyte0[i + j - 1];
  j--;
 } else {
 throw ConversionErrors.createException((new StringBuilder()).append("An unexpected encrypt data block size: ").append(j).toString(), 139264);
 }
 }
 byte abyte1[] = new byte[j];
 decrypt(abyte0, i, j, abyte1, 0);
 if (byte0 > 0)
 abyte1 = ArrayUtil.subArray(abyte1, 0, abyte1.length - byte0);
 return abyte1;
 }
public abstract void encrypt(byte abyte0[], int i, int j, byte abyte1[], int k)
 throws SQLException;
public abstract void decrypt(byte abyte0[], int i, int j, byte abyte1[], int k)
 throws SQLException;
public static final BlockCipher createCipher(String s, String s1)
 throws SQLException
 {
 // The key string maps to bytes through ISO8859_1, and the type code string is parsed to an int.
 byte abyte0[] = CharsetCodec.encode(s, "ISO8859_1");
 int i = ConversionErrors.toInt(s1);
 return createCipher(abyte0, i);
 }
/**
 * Type 2 builds one schedule from the whole key and one from its first half; an unknown type
 * leaves obj null, so null is returned.
 */
public static final BlockCipher createCipher(byte abyte0[], int i)
 throws SQLException
 {
 if (abyte0 == null)
 abyte0 = GlobalDefaults.DEFAULT_KEY;
 Object obj = null;
 switch (i)
 {
	  case 1: {
 DesKeySchedule j1 = new DesKeySchedule(abyte0, 0, abyte0.length, false);
 obj = new DES(j1);
	 }break;
	  case 2: {
 DesKeySchedule j2 = new DesKeySchedule(abyte0, 0, abyte0.length, false);
 DesKeySchedule j3 = new DesKeySchedule(abyte0, 0, abyte0.length / 2, false);
 obj = new TwoKeyDES(j2, j3);
	 }break;
	  case 3: {
 obj = new ByteKeyCipher(abyte0);
	 }break;
	  case 4: {
 obj = new RawKeyCipher(abyte0);
 }break;
	  default: {
	 }
	 break;
 }
 return ((BlockCipher) (obj));
 }
}
