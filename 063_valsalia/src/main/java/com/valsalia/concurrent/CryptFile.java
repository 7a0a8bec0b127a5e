package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.DateConverter;
import com.valsalia.global.SQLState;
import com.valsalia.security.CryptCipher;

import java.sql.SQLException;

class CryptFile extends RecordBuffer
{
  /**File signature*/
  private static final byte[] HEADER = "HXTT Crypt File\r".getBytes();

  /**
   * The size of the file header; data starts after it.
   */
  private static final int BLOCK_SIZE = 1024;

  /**
   * Fixed crypt file version.
   */
  private static final int VERSION = 1;

  public static final boolean isCryptFile(LargeObjectAccess access) throws SQLException  {
    if (access.readByteAt(0) == VERSION) {
      byte[] buff = new byte[HEADER.length];
      access.readAt(1, buff);
      return ArrayUtils.comparePrefixBytes(buff, 0, HEADER) == 0;
    }
    else {
      return false;
    }
  }

  public static final byte[] createHeader(CryptSettings settings)
      throws SQLException  {
    final byte[] HEADER = new byte[BLOCK_SIZE];

    HEADER[0] = VERSION;

    ArrayUtils.copyBytesAt(CryptFile.HEADER, HEADER, 1);

    // Random filler bytes.
    for (int i = 18; i <= 23; ++i) {
      HEADER[i] = (byte) (Math.random() * 256);
    }

    NumberCodec.encode(settings.cryptType, HEADER, 24, 1);

    for (int i = 32; i <= 35; ++i) {
      HEADER[i] = (byte) (Math.random() * 256);
    }

    CryptCipher coder = CryptCipher.getInstance(settings.key, settings.cryptType);

    byte checker = (byte) (CryptFile.HEADER.length % coder.getBlockLength());
    // The encrypted signature lets a reader check its key.
    coder.encrypt(CryptFile.HEADER, 0, CryptFile.HEADER.length, HEADER, 38);

    int index = 56;
    long stamp = DateConverter.currentMillis();
    NumberCodec.encode(stamp, HEADER, 56, 8);

    index += 8+2;

    if (settings.storeKey) {
      // The key is stored encrypted with the time stamp and signature.
      int dataLength = 8 + CryptFile.HEADER.length;
      byte[] buf = new byte[dataLength];
      NumberCodec.encode(stamp, buf, 0, 8);
      ArrayUtils.copyBytesInto(CryptFile.HEADER, 0, buf, 8, CryptFile.HEADER.length);
      CryptCipher coder2 = CryptCipher.getInstance(buf, settings.cryptType);
      byte[] key = coder2.encryptBytes(settings.key, 0, settings.key.length);
      if (key.length>(HEADER.length-66)) {
        throw SQLState.SQLException("Inner Error: can't store such a long key.", 139264);
      }

      NumberCodec.encode(key.length, HEADER, 64, 2);

      ArrayUtils.copyBytesInto(key, 0, HEADER, 66, key.length);
      index += key.length;
    }

    for (int i = index; i <= BLOCK_SIZE-1; ++i) {
      HEADER[i] = (byte) (Math.random() * 256);
    }

    return HEADER;
  }

  private int mode = 0;

  /**
   * Converts a data offset relative with the first data byte of file into
   * file offset relative with the first file byte.
   * @param offset long
   * @return long
   */
  protected long toRawOffset(long offset){
    return offset + BLOCK_SIZE;
  }

  /**
   * Write mode to appropriate position of crypt file header (offset 36).
   */
  private void writeMode(byte m) throws SQLException  {
    if (mode != m) {
      mode = m;
      source.seek(36L);
      scratch[0] = m;
      source.writeBytes(scratch, 0, 1);
      source.seek(toRawOffset(position));
    }
  }

  /**Current position of this crypt file, it is data offset. if you want file offset, use toRawOffset(position) to
   * convert.*/
  private long position = 0L;

  /**The algorithm to encrypt or decrypt data.*/
  private CryptCipher cipher = null;

  /**
   * Opens a crypt file; the key stored in the header is used when present, else settingsKey.
   * @param settingsKey byte[]
   */
  public CryptFile(LargeObjectAccess access, byte[] settingsKey) throws SQLException  {
    super(access);

    byte[] header = new byte[BLOCK_SIZE];
    access.readAt(0, header);

    byte cryptType = header[24];
    mode = NumberCodec.decodeInt(header, 36, 1);

    int keyLength = NumberCodec.decodeInt(header, 64, 2);
    if (keyLength<=0 || keyLength>BLOCK_SIZE-66) {
      if (keyLength!=0) {
        throw SQLState.SQLException("Inner Error: a corrupted key information.", 139264);
      }
      if (settingsKey==null) {
        throw SQLState.SQLException("Failed to find a stored key.", 139264);
      }
    }

    if (keyLength>0) {
      long stamp = NumberCodec.decodeLong(header, 56, 8);

      byte[] buf = new byte[8+CryptFile.HEADER.length];
      NumberCodec.encode(stamp, buf, 0, 8);
      ArrayUtils.copyBytesInto(CryptFile.HEADER, 0, buf, 8, CryptFile.HEADER.length);
      CryptCipher coder = CryptCipher.getInstance(buf, cryptType);
      settingsKey = coder.decryptBytes(header, 66, keyLength);
    }

    cipher = CryptCipher.getInstance(settingsKey, cryptType);

    /**Checks the key against the encrypted signature.*/
    int offset = 38;
    if (ArrayUtils.comparePrefixBytes(cipher.decryptBytes(header, offset, 16), 0, HEADER) != 0) {
      throw SQLState.SQLException("Maybe you're using a wrong key for crypted file.", 139264);
    }

    blockLength = cipher.getBlockLength() * 128;
    int bufferLength = blockLength + 2*cipher.getBlockLength();
    plainBuffer = new byte[bufferLength];
    rawBuffer   = new byte[bufferLength];
    cryptBuffer = new byte[bufferLength];
  }  

  public void seek(long pos) throws SQLException {
    if (position!=pos) {
      try {
        source.seek(toRawOffset(pos));
        position = pos;
      } catch (SQLException ex) {
        throw wrapException(ex);
      }
    }
  }
  
  /**The length of big data block.*/
  private int blockLength = BLOCK_SIZE;

  /**The plain buffer.*/
  private byte[] plainBuffer;

  /**The raw file buffer.*/
  private byte[] rawBuffer;

  /**The crypt file buffer.*/
  private byte[] cryptBuffer;

  public int readBytes(byte[] buff, int offset, int waitBytes) throws SQLException {
    try {
      int totalBytes = 0;
      long oldPos = position, newPos = oldPos;
      do  {
        int readLength  = waitBytes>blockLength ? blockLength
                                                :waitBytes,
            factor = (int) (newPos%cipher.getBlockLength()),
            rawLength = readLength+factor,
            rem = 0;
        if (rawLength%cipher.getBlockLength() != 0) {
          rem = cipher.getBlockLength()-rawLength%cipher.getBlockLength();
          rawLength += rem;
        }
        seek(newPos-factor);
        int readBytes = source.readBytes(rawBuffer, 0, rawLength);
        if (readBytes >0) {
          readBytes -= readBytes % cipher.getBlockLength();
          if (readBytes > factor + rem) {
            cipher.decrypt(rawBuffer, 0, readBytes, cryptBuffer, 0);
            System.arraycopy(cryptBuffer, factor, buff, offset,
                             readBytes -(factor + rem));

            int readed = readBytes - (factor + rem);
            offset += readed;
            waitBytes -= readed;
            newPos += readed;
            totalBytes += readed;
            continue;
          }
        }
        break;
      } while (waitBytes > 0);
      seek(oldPos+totalBytes);
      return totalBytes;
    } catch (SQLException ex) {
      throw wrapException(ex);
    }
  }

  public void writeBytes(byte[] buff, int offset, int waitBytes) throws SQLException {
    try {
      int totalBytes = waitBytes;
      long oldPos = position, newPos = oldPos;

      boolean plusLength = false;

      byte rem = 0;

      if (length()<=newPos+waitBytes) {
        plusLength = true;
      }
      int rawLength;
      while (waitBytes > 0) {
        int readLength = waitBytes>blockLength?blockLength:waitBytes,
            originReadLength = readLength,
            factor  =  (int) (newPos%cipher.getBlockLength());
        rawLength = readLength+factor;
            rem = 0;
            if (rawLength%cipher.getBlockLength() != 0) {
              rem = (byte) (cipher.getBlockLength()-rawLength%cipher.getBlockLength()) ;
              rawLength += rem;
            }

        // Partially covered cipher blocks are read back first, so their
        // other bytes are encrypted again unchanged.
        if (factor>0) {
          // read and copy the front bytes into plainBuffer
          seek(newPos-factor);
          readBytes(plainBuffer, 0, factor);
        }
        if (rem >0) {
          // read and copy the rear bytes into plainBuffer
          seek(newPos+originReadLength);
          readBytes(plainBuffer, rawLength-rem, (int)rem);
        }
        System.arraycopy(buff, offset, plainBuffer, factor, originReadLength);
        cipher.encrypt(plainBuffer, 0, rawLength, cryptBuffer, 0);
        seek(newPos-factor);
        source.writeBytes(cryptBuffer, 0, rawLength);

        offset += originReadLength;
        waitBytes -= originReadLength;
        newPos += originReadLength;
      }

      if (plusLength) {
        writeMode(rem);
      }

      seek(oldPos+totalBytes);

    } catch (SQLException ex) {
      throw wrapException(ex);
    }
  }

  protected void truncateUnlocked(long newLength) throws SQLException  {
    byte rem = (byte) (newLength % cipher.getBlockLength());
    if (rem != 0) {
      rem = (byte) (cipher.getBlockLength() - rem);
    }
    writeMode(rem);

    source.truncateUnlocked(newLength + BLOCK_SIZE+mode);
  }

  protected long lengthUnlocked() throws SQLException {
    return source.length()-BLOCK_SIZE - mode;
  }

}
