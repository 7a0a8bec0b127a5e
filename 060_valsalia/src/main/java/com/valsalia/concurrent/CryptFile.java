/*
 * Stores encrypted data behind a 1024-byte header on a base stream, so logical offset n lives at
 * raw offset n + 1024. createHeader builds that header and isCryptFile recognises it. The
 * constructor reads the header back, takes the key from the caller or from the stored encrypted
 * copy, and checks it by decrypting a test block. read and write always work on whole cipher
 * blocks, decrypting or re-encrypting the partial blocks at either end of a range. The number of
 * padding bytes past the logical end is kept in header byte 36, so length() can subtract it.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.SQLState;
import com.valsalia.global.TimeUtil;
import com.valsalia.security.BlockCipher;

import java.sql.SQLException;

/**
 * 负责在磁盘文件与内存中间加一层数据加解密层
 */
class CryptFile extends FilterStore
{
  /**
   * Copied into header bytes 1 onward; it is also the plaintext of the key check block at byte 38
   * and part of the key of the cipher that hides a stored key.
   */
  private static final byte[] HEADER = "ACME Crypt File\r".getBytes();

  private static final int HEADER_SIZE = 1024;

  private static final int VERSION = 1;

  /**
   * Bytes written past the logical end to fill the last cipher block; mirrored in header byte 36
   * and subtracted in length().
   */
  private int reservedBytes = 0;

  /**
   * Logical position, not counting the header; seek moves the base stream to
   * toRawOffset(position).
   */
  private long position = 0;

  private BlockCipher cipher = null;

  /**
   * Replaced in the constructor by the cipher block size times 128.
   */
  private int chunkSize = HEADER_SIZE; //为了减少IO开销，让CryptFile也使用缓存的办法。这是Buffer Size。

  /**
   * Each buffer holds one chunk plus two cipher blocks, room for a partial leading block and a
   * partial trailing block around a full chunk.
   */
  private byte[] plainBuffer;
  private byte[] readBuffer;
  private byte[] cryptBuffer;

  public static final boolean isCryptFile(ByteStream raf) throws SQLException
  {
    // A crypt file needs byte 0 equal to VERSION and the bytes that follow equal to HEADER.
    if (raf.readByte(0L) == 1)
    {
      byte[] buffer = new byte[HEADER.length];
      raf.readFully(1L, buffer);
      return ArrayUtil.isEqual(buffer, HEADER);
    }
    else
    {
      return false;
    }
  }

  public static final byte[] createHeader(CryptInfo info) throws SQLException
  {
    //==============================1K Header==================================
    //0 header的格式号
    //1~16 HEADER
    //18~23 六个字节的随机字节串
    //24 加密算法
    //32~35 四个字节的随机字节串
    //38~ 用Key加密后的HEADER，用来检验键值是否匹配
    //56~63 当前日期时间
    //64~65 存储key数据的length域（仅在存储Key时）
    //66~--- 使用日期时间加密后的Key（仅在存储Key时）
    //---~1023 随机数据补充这1024个字节
    
    byte[] header = new byte[HEADER_SIZE];
    // Bytes not written below, such as 36 and, without a stored key, 64 to 65, stay zero; the
    // constructor reads these as no padding and no stored key.
    header[0] = VERSION;
    ArrayUtil.copyInto(HEADER, header, 1);

    int i = 0;
    for (i = 18; i <= 17 + 6; i++ )
    {
      header[i] = (byte) (Math.random() * 256);
    }
    // The algorithm is one byte at 24, which the constructor reads back as configBuffer[24].
    ByteCodec.putInt(info.algorithm, header, 24, 1);
    for (i = 32; i <= 35; i++ )
    {
      header[i] = (byte) (Math.random() * 256);
    }

    //加密检验码，以便日后使用Key的人使用，如果没有正确的Key，告诉他"Key is wrong."
    BlockCipher tool = BlockCipher.getInstance(info.key,
                                          info.algorithm);
    byte crc = (byte)(HEADER.length % tool.blockSize());
    // HEADER encrypted with the user's key; the constructor decrypts 16 bytes from 38 and compares
    // them with HEADER to reject a wrong key.
    tool.encrypt(HEADER, 0, HEADER.length, header, 38);

    // The time written at 56 to 63 also keys the cipher that hides a stored key.
    long cryptDate = TimeUtil.now();

    ByteCodec.putLong(cryptDate, header, 56,
                                           8);

    int index = 66;
    if (info.storeKey)
    {
      //明文为：日期时间加HEADER
      byte[] dateCode = new byte[8 + HEADER.length];
      ByteCodec.putLong(cryptDate, dateCode, 0, 8);
      ArrayUtil.copy(HEADER, 0, dateCode, 8,
                    HEADER.length);
      // The key is encrypted under a cipher whose key is the 8-byte time followed by HEADER, so
      // the constructor can rebuild that cipher from the header alone.
      byte[] c2 = BlockCipher.getInstance(dateCode,
                                                info.algorithm).encryptBytes(
          info.key, 0, info.key.length);
      // Bytes 66 to 1023 leave room for at most 958 bytes of encrypted key.
      if (c2.length > HEADER_SIZE - 66)
      {
        throw SQLState.
            SQLException("Inner Error: can't store such a long key.",
                         139264);
      }
      //store the header
      ByteCodec.putInt(c2.length, header, 64, 2);
      ArrayUtil.copy(c2, 0, header, 66, c2.length);
      index += c2.length;
    }

    //filling with random data!
    for (i = index; i <= 1023; i++ )
    {
      // Everything after the stored key, or from 66 when none is stored, up to byte 1023 is random
      // filler.
      header[i] = (byte) (Math.random() * 256);
    }

    return header;
  }

  protected long toRawOffset(long pos)
  {
    // Skips the header, for example logical 0 becomes raw 1024.
    return pos + HEADER_SIZE;
  }

  // Records in header byte 36 how many padding bytes follow the data.
  private void writePadding(byte crc) throws SQLException
  {
    // The header is rewritten only when the value changes, and the base stream is then put back at
    // the current position so the caller's next base read or write lands where expected.
    if (reservedBytes != crc)
    {
      reservedBytes = crc;
      base.seek(36L);
      oneByte[0] = crc;//放到第37个字节上
      base.write(oneByte, 0, 1);
      base.seek(toRawOffset(position));
    }
  }

  public CryptFile(ByteStream file, byte[] cryptKey) throws SQLException
  {
    super(file);

    byte[] configBuffer = new byte[HEADER_SIZE];
    //将整个HEADER_SIZE个字节放入内存中
    file.readFully(0L, configBuffer);

    byte algo = configBuffer[24];

    reservedBytes = ByteCodec.getInt(configBuffer, 36, 1);

    int cryptKeyLength = ByteCodec.getInt(configBuffer, 64, 2);
    // Zero means no key was stored, which is allowed only when the caller passes a key; any other
    // value outside 1 to 958 is treated as corruption.
    if (cryptKeyLength <= 0 || cryptKeyLength > HEADER_SIZE - 66)
    {
            if (cryptKeyLength != 0) {
                throw SQLState.SQLException("Inner Error: a corrupted key information.",
                                           139264);
            }
            if (cryptKey == null) {
                throw SQLState.SQLException("Failed to find a stored key.", 139264);
            }
    }

    if (cryptKeyLength > 0)
    {
      // Rebuilds the time-plus-HEADER cipher used in createHeader and decrypts the stored key,
      // which replaces any key the caller passed.
      long cryptDate = ByteCodec.getLong(configBuffer, 56, 8);
      byte[] dateCode = new byte[8 + HEADER.length];
      ByteCodec.putLong(cryptDate, dateCode, 0, 8);
      ArrayUtil.copy(HEADER, 0, dateCode,
                        8, HEADER.length);
      cipher = BlockCipher.getInstance(dateCode, algo);
      cryptKey = cipher.decryptBytes(configBuffer, 66, cryptKeyLength);
    }
    cipher = BlockCipher.getInstance(cryptKey, algo);

    if (!ArrayUtil.isEqual(cipher.decryptBytes(configBuffer, 38, 16), HEADER))
    {
      throw SQLState
          .SQLException(
              "Maybe you're using a wrong key for crypted file.",
              139264);
    }

    // With 16-byte cipher blocks a chunk is 2048 bytes and each buffer 2080.
    chunkSize = cipher.blockSize() * 128;
    plainBuffer = new byte[chunkSize + cipher.blockSize() * 2];
    readBuffer = new byte[plainBuffer.length];
    cryptBuffer = new byte[plainBuffer.length];
  }

  public void seek(long offset) throws SQLException
  {
    // The base stream is moved only when the offset differs; failures are passed through
    // wrapException.
    if (position != offset)
    {
      try
      {
        base.seek(toRawOffset(offset));
        position = offset;
      }
      catch (SQLException ce)
      {
        throw wrapException(ce);
      }
    }
  }

  public int read(byte[] buffer, int offset, int length) throws SQLException
  {
    try
    {

      int plainBlockLength = 0,
          leadIndex = 0, extraLength, frontLength;
      long beginPosition = position; //该方法在返回前需要正确修改position变量
      int totalLength = 0;
      long startPosition = position;
      long available = length() - position;
      // Requests past the logical end are cut to what remains, never below zero.
      if (length > available)
      {
        length = (int) Math.max(available, 0L);
      }
      do
      {
        plainBlockLength = (length > chunkSize) ? chunkSize : length;
        // Example with 16-byte blocks, position 20 and length 10: leadIndex 4, frontLength 14,
        // extraLength 2, so 16 bytes are read from logical 16, decrypted, and bytes 4 to 13 are
        // copied out.
        leadIndex = (int) (startPosition % cipher.blockSize());
        frontLength = plainBlockLength + leadIndex;
        extraLength = 0;
        if ( (frontLength % cipher.blockSize()) != 0)
        {
          extraLength = cipher.blockSize() -
              (frontLength % cipher.blockSize());
          frontLength += extraLength;
        }
        seek(startPosition - leadIndex);

        int length2 = base.read(readBuffer, 0,
                                               frontLength);
        // only whole cipher blocks can be decrypted
        length2 = length2 - length2 % cipher.blockSize();
        // Stops when the decrypted blocks hold no requested byte, as on a short or failed base
        // read; the method then returns what it has, which is 0 rather than -1 at end of data.
        if (length2 <= leadIndex + extraLength)
        {
          break; //不够解密
        }
        cipher.decrypt(readBuffer, 0, length2, cryptBuffer, 0);

        int len3 = length2 - (leadIndex + extraLength);
        System.arraycopy(cryptBuffer, leadIndex, buffer, offset, len3);
        offset += len3;
        length -= len3;
        totalLength += len3;
        startPosition += len3;
      }
      while (length > 0);
      // The inner seeks moved position to block starts, so it is set to just past the bytes
      // delivered.
      seek(beginPosition + totalLength);
      return totalLength;
    }
    catch (SQLException ce)
    {
      throw wrapException(ce);
    }
  }

  public void write(byte[] buffer, int offset, int length)
      throws SQLException
  {
    try
    {
      int plainBlockLength = 0;
      byte blockExcessCount = 0;
      int length2;
      int totalLength = length;
      long startPosition = position;

      long beginPosition = position; //该方法在返回前需要正确修改position变量
      // True when the write reaches or passes the current end, so the last block's padding will
      // lie past the logical end.
      boolean extendFile = (length() <= position + length);

      while (length > 0)
      {
        plainBlockLength = (length > chunkSize) ? chunkSize : length;
        length2 = plainBlockLength;

        // Example with 16-byte blocks, position 20 and length 10: blockStartIndex 4, blockEndIndex
        // 14, blockExcessCount 2, so one 16-byte block at logical 16 is rebuilt and rewritten.
        int blockStartIndex = (int) (startPosition %
                                       cipher.blockSize()); //begin to modify the "plainBuffer[]" array
        int blockEndIndex = length2 + blockStartIndex;
        blockExcessCount = 0;
        if ( (blockEndIndex % cipher.blockSize()) != 0)
        {
          blockExcessCount = (byte) (cipher.blockSize() -
              (blockEndIndex % cipher.blockSize()));
          blockEndIndex += blockExcessCount;
        }

        // The plaintext already in the leading part of the first block is read back so that
        // re-encrypting the whole block keeps it.
        if (blockStartIndex > 0)
        {
          seek(startPosition - blockStartIndex);
          read(plainBuffer, 0, blockStartIndex);
        }
        // Likewise the plaintext after the new data in the last block is read into the tail of
        // plainBuffer.
        if (blockExcessCount > 0)
        {
          seek(startPosition + plainBlockLength);
          read(plainBuffer, blockEndIndex - blockExcessCount,
               blockExcessCount);
        }
        System.arraycopy(buffer, offset, plainBuffer,
                         blockStartIndex, plainBlockLength);

        cipher.encrypt(plainBuffer, 0, blockEndIndex,
                               cryptBuffer, 0);
        // Encrypted data is always written from a block boundary and in whole blocks.
        seek(startPosition - blockStartIndex); //Write complete blocks!
        base.write(cryptBuffer, 0, blockEndIndex);

        offset += plainBlockLength;
        length -= plainBlockLength;
        startPosition += plainBlockLength;
      }
      if (extendFile)
      {
        // Only the padding of the final chunk is recorded, as only that block can extend past the
        // end.
        writePadding(blockExcessCount);
      }
      seek(beginPosition + totalLength);
    }
    catch (SQLException ce)
    {
      throw wrapException(ce);
    }
  }

  public void setLength(long newLength) throws SQLException
  {
    // Example with 16-byte blocks and newLength 30: 30 mod 16 is 14, so crc is 2 and the base
    // length becomes 30 + 1024 + 2 = 1056.
    byte crc = (byte) (newLength % cipher.blockSize());
    if (crc != 0)
    {
      crc = (byte) (cipher.blockSize() - crc); //fill remaining bytes up to the cipher block size.
    }

    writePadding(crc);

    base.setLength(newLength + HEADER_SIZE + reservedBytes);
  }

  public long length() throws SQLException
  {
    // Logical length excludes the header and the recorded padding.
    return base.length() - HEADER_SIZE - reservedBytes;
  }
}
