/*
 * Layers block-cipher encryption over a base WriteContext while reserving its first 1024 bytes for
 * a header, so every logical offset is shifted by BLOCK_SIZE before it reaches the base file.
 * buildHeader lays out the header, and the constructor parses it back: it recovers the data key,
 * either from a stored encrypted copy or from the supplied password, and checks that key against
 * an encrypted copy of MAGIC. read and write widen each request to whole cipher blocks, decrypting
 * or re-encrypting the surrounding span. The header byte at 0x24, mirrored in flag, counts the
 * padding bytes after the logical end so that length() can hide them.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.Clock;
import com.valsalia.global.SQLState;
import com.valsalia.security.BlockCipher;

import java.sql.SQLException;

//加密文件的前1024个字节被保留,所有的文件操作所操纵的地址解释上均需要跳过这1024个字节

class CryptFile extends FileLayer {

  private static final byte[] MAGIC = "HXTT Crypt File\r".getBytes();
  private static final int BLOCK_SIZE = 1024;
  private static final int VERSION = 1;

  /**
   * 文件是否是加密文件
   * @param file WriteContext
   * @throws SQLException
   * @return boolean
   */
  public final static boolean isCrypted(WriteContext file) throws SQLException {
    // The version byte at offset 0 is tested before the magic at offset 1, so a file that fails
    // the first check is never read further.
    if(file.readByteAt(0) == VERSION) {
      byte[] magic = new byte[MAGIC.length];
      file.readAt(1, magic);
      return BinarySearch.sameBytes(magic, MAGIC);
    }
    return false;
  }

  /**
   * 构造加密文件的文件头信息.
   * @param info CryptOption
   * @throws SQLException
   * @return byte[]
   */
  //下面的是产生文件头的数据结构
  //____字节号 ____存贮内容________存贮值___________________
  //____0______|__数据版本________|__VERSION________________
  //____1______|__文件的魔字串____|__MAGIC_________________
  //_18_to_23__|__随机字节________|_________________________
  //_24________|__加密算法________|__info.algorithm_________
  //_32_to_35__|__随机字节________|_________________________
  //_36________|__文件结尾的尾巴|__加密时用以对齐的字节数_____
  //_37________|__ ____________|__ ____________无________
  //_38________|__魔字串签名____|______加密后的MAGIC________
  //_56_to_63__|__文件保存时间__|__Clock.now()______________
  //_64_65_____|__存贮的加密钥长度|___________^^^________▲
  //_66__ _
  // |__被加密后的密钥________________不长于958
  // |__ _▼
  //_其余至1023__|__随机字节________________________________
  public static final byte[] buildHeader(CryptOption info) throws SQLException{
    // The header is exactly BLOCK_SIZE long, matching the shift applied by toBaseOffset; untouched
    // bytes, including the flag at 0x24 and the key length at 0x40, start as zero.
    byte[] header = new byte[BLOCK_SIZE];

    header[0] = (byte) VERSION;

    BinarySearch.copy(MAGIC, 0, header, 1, MAGIC.length);

    //random filler
    for(int i = 0x0012; i <= 0x0017; ++i) {
      header[i] = (byte) (Math.random() * 256.0);
    }

    // The algorithm is stored as a single byte at 0x18; the constructor reads header[0x0018] back
    // as the cipher id.
    ArrayUtil.putInt(info.algorithm, header, 0x0018, 1);

    //random filler
    for(int i = 0x0020; i <= 0x0023; ++i) {
      header[i] = (byte) (Math.random() * 256.0);
    }

    BlockCipher cipher = BlockCipher.newInstance(info.key, info.algorithm);
    byte tail = (byte) (MAGIC.length % cipher.getBlockSize());
    //write the magic code
    cipher.encrypt(MAGIC, 0, MAGIC.length, header, 0x0026);

    //write save time
    long saveTime = Clock.now();
    // The save time also becomes part of the key that encrypts the stored data key, so the
    // constructor needs this exact value to recover that key.
    ArrayUtil.putLong(saveTime, header, 0x0038, 8);

    int idx = 0x42;
    if(info.storeKey) {
      // The signing key is the 8-byte save time followed by MAGIC; the constructor rebuilds the
      // same bytes from the header to decrypt the stored key.
      byte[] signedMagic = new byte[MAGIC.length + 8];
      ArrayUtil.putLong(saveTime, signedMagic, 0, 8);
      BinarySearch.copy(MAGIC, 0, signedMagic, 8, MAGIC.length);
      BlockCipher signer = BlockCipher.newInstance(signedMagic, info.algorithm);
      byte[] signature = signer.encryptWithPadding(info.key, 0, info.key.length);

      // 1024 - 66 = 958 bytes remain from 0x42 to the end of the header for the encrypted key.
      int maxLength = BLOCK_SIZE - (0x40+2/*存贮实际的加密密钥长度的字节数*/);
      if(signature.length > maxLength)
        throw SQLState.SQLException("Inner Error: can't store such a long key.", 139264);
      // When no key is stored, these two bytes stay zero, which the constructor reads as "a
      // password must be supplied".
      ArrayUtil.putInt(signature.length, header, 0x0040, 2/*A HEADER START FROM 0x40 IS USED TO RECORD SIGNATURE KEY AND ITS LENGTH!!!*/);//存贮实际的加密密钥的长度

      BinarySearch.copy(signature, 0, header, idx, signature.length);
      idx += signature.length;
    }

    //just set the rest value to be a stinkweed
    for(int i = idx; i <= BLOCK_SIZE - 1; ++i) {
      header[i] = (byte) (Math.random() * 256.0);
    }
    return header;
  }

  /**
   * 将逻辑偏移量矫正为文件中的实际偏移量.方式就是加上常数BLOCK_SIZE
   * @param logicOff long
   * @return long
   */
  @Override
  protected long toBaseOffset(long logicOff) {
    // For example, logical offset 0 maps to base offset 1024, the first byte after the header.
    return BLOCK_SIZE + logicOff;
  }

  /**
   * HOPEFUL TO REDUCE INTERNAL CALL: 写入文件结尾的尾巴.
   * @param value byte
   * @throws SQLException
   */
  private void setFlag(byte value) throws SQLException{
    // Writes to the header only when the value changes, then seeks the base file back to the
    // current logical position because the header write moved its pointer.
    if(this.flag != value) {
      this.flag = value;
      base.seek(0x0024);
      scratch[0] = value;
      base.write(scratch, 0, 1);
      base.seek(toBaseOffset(this.position));
    }
  }

  /**
   * Number of padding bytes, 0 to cipher block size minus one, that follow the logical end inside
   * the last encrypted block; kept in step with header byte 0x24.
   */
  private int flag = 0;
  private long position = 0l;
  private BlockCipher cipher = null;
  private int blockSize = BLOCK_SIZE;
  private byte[] plainBuffer, cipherBuffer, workBuffer;

  public CryptFile(WriteContext file, byte[] password) throws SQLException{
    super(file);
    byte[] header = new byte[BLOCK_SIZE];
    file.readAt(0, header);

    byte signAlgo = header[0x0018];
    flag = ArrayUtil.getInt(header, 0x0024, 1);
    int keyLen = ArrayUtil.getInt(header, 0x0040, 2);
    // A key length must be 1..958; zero is accepted only when the caller supplies a password.
    if(!(keyLen > 0 && keyLen <= BLOCK_SIZE - (0x40 + 2))) {
      if(keyLen != 0)
        throw SQLState.SQLException("Inner Error: a corrupted key information.", 139264);
      if(password==null)
        throw SQLState.SQLException("Failed to find a stored key.", 139264);
    }
    if(keyLen > 0) {
      long saveTime = ArrayUtil.getLong(header, 0x0038, 8);
      byte[] signedMagic = new byte[MAGIC.length + 8];
      ArrayUtil.putLong(saveTime, signedMagic, 0, 8);
      BinarySearch.copy(MAGIC, 0, signedMagic, 8, MAGIC.length);
      cipher = BlockCipher.newInstance(signedMagic, signAlgo);
      // A stored key overrides any password the caller passed.
      password = cipher.decryptWithPadding(header, 0x0042, keyLen);//解开用来加密数据用的密钥
    }

    cipher = BlockCipher.newInstance(password, signAlgo);

    // The encrypted MAGIC at 0x26 must decrypt back to MAGIC; this is how a wrong key is detected.
    if(!BinarySearch.sameBytes(cipher.decryptWithPadding(header, 0x0026, 16), MAGIC))
      throw SQLState.SQLException("Maybe you're using a wrong key for crypted file.", 139264);

    // For example, an 8-byte cipher block gives a 1024-byte chunk; the buffers hold two extra
    // cipher blocks for leading and trailing alignment bytes.
    blockSize = cipher.getBlockSize() * 128;
    plainBuffer = new byte[blockSize + cipher.getBlockSize()*2];
    cipherBuffer = new byte[plainBuffer.length];
    workBuffer = new byte[plainBuffer.length];
  }

  @Override
  public void seek(long off) throws SQLException {
    // The base pointer is assumed to already sit at toBaseOffset(position), so an unchanged offset
    // costs no base seek.
    if(this.position != off) {
      try {
        base.seek(toBaseOffset(off));
        this.position = off;
      }catch(SQLException ex) {
        throw closeAfterError(ex);
      }
    }
  }

  @Override
  public int read(byte buf[], int start, int length) throws SQLException{
    try {
      int readCount = 0, readTotal = 0;
      long oldPos = position;
      long curPos = position;
      do{
        int clearTextLength = length > blockSize ? blockSize : length;
        // Example with an 8-byte block, position 13 and length 10: startOff is 5, end 15, the tail
        // is 1, and end becomes 16; bytes from logical offset 8 to 24 are read.
        int startOff = (int) (curPos % cipher.getBlockSize());
        int end = clearTextLength + startOff;
        int cipherTextTail = 0;
        if(end%cipher.getBlockSize() != 0) {
          cipherTextTail = cipher.getBlockSize() - end%cipher.getBlockSize();
          end += cipherTextTail;
        }
        seek(curPos - startOff);
        int totalInByte = base.read(cipherBuffer, 0, end);
        // A trailing partial cipher block cannot be decrypted, so it is dropped.
        int totalInBlock = totalInByte - totalInByte % cipher.getBlockSize();
        // Stops once no data remains past the alignment bytes, i.e. at end of file; readCount is
        // then total minus startOff and tail, 10 in the example.
        if(totalInBlock > (startOff + cipherTextTail)) {
          cipher.decrypt(cipherBuffer, 0, totalInBlock, workBuffer, 0);
          readCount = totalInBlock - (startOff + cipherTextTail);
          System.arraycopy(workBuffer, startOff, buf, start, readCount);
        }else {
          break;
        }
        start += readCount;
        length -= readCount;
        readTotal += readCount;
        curPos += readCount;
      }while(length > 0);
      seek(oldPos + readTotal);
      return readTotal;
    }catch(SQLException ex) {
      throw closeAfterError(ex);
    }
  }

  @Override
  public void write(byte buf[], int start, int length) throws SQLException {
    try {
      int writeTotal = length;
      long oldPos = position;
      long curPos = position;
      int clearTextLength = 0, startOff = 0, end = 0;
      byte rearWhip = 0;
      // Only writes that reach or pass the current logical end update the padding flag.
      boolean isExtendFile = length() <= curPos + length;
      while(length > 0) {
        clearTextLength = length > blockSize ? blockSize : length;
        startOff = (int) (curPos % cipher.getBlockSize());
        end = clearTextLength + startOff;
        if(end%cipher.getBlockSize() != 0) {
          rearWhip = (byte) (cipher.getBlockSize() - end%cipher.getBlockSize());
          end += rearWhip;
        }else {
          rearWhip = 0;
        }

        // Read-modify-write: existing plaintext before curPos in the same cipher block is loaded
        // so that re-encrypting the block keeps it.
        if(startOff > 0) {
          seek(curPos - startOff);
          read(plainBuffer, 0, startOff);
        }

        // Likewise, the existing bytes after the written range, up to the block boundary, are
        // placed at the end of plainBuffer.
        if(rearWhip > 0) {
          seek(curPos + clearTextLength);
          read(plainBuffer, end - rearWhip, rearWhip);
        }

        System.arraycopy(buf, start, plainBuffer, startOff, clearTextLength);

        cipher.encrypt(plainBuffer, 0, end, workBuffer, 0);

        seek(curPos - startOff);
        base.write(workBuffer, 0, end);

        start += clearTextLength;
        length -= clearTextLength;
        curPos += clearTextLength;
      }
      // Uses the rearWhip of the last chunk, which is the padding after the new logical end.
      if(isExtendFile) setFlag(rearWhip);
      seek(oldPos + writeTotal);
    }catch(SQLException ex) {
      throw closeAfterError(ex);
    }
  }

  @Override
  protected void truncate(long size) throws SQLException {
    //将文件结尾的补齐字节长度写入新加的尾巴之中,输出长度字节
    byte whip = (byte) (size % cipher.getBlockSize());
    if(whip != 0) whip = (byte) (cipher.getBlockSize() - whip);
    // flag must be updated before the truncate below reads it.
    setFlag(whip);

    base.truncate(size + BLOCK_SIZE + flag);
  }

  @Override
  protected long length() throws SQLException {
    // Inverse of truncate: 1040 - 1024 - 3 = 13 in the example above.
    return base.length() - BLOCK_SIZE - flag; //减去文件头和末尾用以对齐的字节数
  }
}
