/*
 * Keeps a storage's bytes encrypted with a block cipher behind a 1024-byte header, and maps
 * logical offsets to raw ones past that header. createHeader writes the header and the constructor
 * reads it back: a version byte, marker bytes, a padding byte passed to the cipher factory, a
 * tail-pad count at 36, an encrypted marker used to check the key, a timestamp, and optionally a
 * wrapped copy of the key. Reads and writes always work on whole cipher blocks, so write first
 * reads back neighbouring plaintext to fill partial blocks. The tail-pad count keeps the reported
 * length exact.
 */
package com.dorlafen.io;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.security.BlockCipher;

/**
 * <p>Title: 文件加密</p>
 */
class CryptFile extends DelegatingStorage {

  private static final byte[] HEADER_BYTES = "ACME Crypt File\r".getBytes();

  private static final int BLOCK_SIZE = 1024;

  private static final int VERSION = 1;

  /**
   * Recognises the format only from byte 0 and the marker bytes after it; the key is not checked
   * here.
   */
  public static final boolean isCryptFile(AbstractLobStream file)
      throws SQLException {
    if (file.readUnsignedByte(0) == VERSION) {
      byte[] bytes = new byte[HEADER_BYTES.length];
      file.readAt(1, bytes);
      return ArrayUtil.bytesEqual(bytes, HEADER_BYTES);
    }
    return false;
  }

  /**
   * Layout: the marker starts at 1, dk.count goes into one byte at 24, and the marker encrypted
   * under dk.data sits at 38. The creation time goes at 56, and when dk.complete is set a two-byte
   * length at 64 is followed from 66 by dk.data wrapped under a key built from that time and the
   * marker.
   */
  public static final byte[] createHeader(ByteBufferHolder dk)
      throws SQLException {
    byte[] bytes = new byte[BLOCK_SIZE];
    // version
    bytes[0] = VERSION;
    ArrayUtil.copyBytesIntoAt(HEADER_BYTES, bytes, 1);
    for (int i = 18; i <= 23; i++) {
      bytes[i] = (byte) (Math.random() * 256);
    }
    ByteCodec.writeLong(dk.count, bytes, 24, 1);
    for (int i = 32; i <= 35; i++) {
      bytes[i] = (byte) (Math.random() * 256);
    }
    BlockCipher bc = BlockCipher.getInstance(dk.data, dk.count);
    byte tag = (byte) (HEADER_BYTES.length % bc.getBlockSize());
    bc.encryptBlocks(HEADER_BYTES, 0, HEADER_BYTES.length, bytes, 38);
    // current time
    long time = DateTimeUtil.currentMillis();
    ByteCodec.writeLong(time, bytes, 56, 8);
    int pos = 66;
    // The wrapping key, 8 time bytes followed by the marker, can be rebuilt from the header alone,
    // so the constructor can recover dk.data without being given a key.
    if (dk.complete) {
      byte[] encryption = new byte[8 + HEADER_BYTES.length];
      ByteCodec.writeLong(time, encryption, 0, 8);
      ArrayUtil.copyBytesAt(HEADER_BYTES, 0, encryption, 8,
          HEADER_BYTES.length);
      byte[] cdata = BlockCipher.getInstance(encryption, dk.count).encrypt(
          dk.data, 0, dk.data.length);
      // The wrapped key must fit between offset 66 and the end of the header, at most 958 bytes.
      if (cdata.length > BLOCK_SIZE - 66) {
        throw SqlErrors.create("Inner Error: can't store such a long key.",
            139264);
      }
      ByteCodec.writeLong(cdata.length, bytes, 64, 2);
      ArrayUtil.copyBytesAt(cdata, 0, bytes, 66, cdata.length);
      pos += cdata.length;
    }
    // rest
    for (int i = pos; i <= BLOCK_SIZE - 1; i++) {
      bytes[i] = (byte) (Math.random() * 256);
    }
    return bytes;
  }

  private long position = 0;

  private BlockCipher cipher = null;

  private int chunkSize = BLOCK_SIZE;

  private byte[] plainBuffer;

  private byte[] cipherBuffer;

  private byte[] tempBuffer;

  @Override
  protected long translateOffset(long offset) {
    return offset + BLOCK_SIZE;
  }

  /**
   * Number of padding bytes past the logical end inside the last cipher block; it is mirrored in
   * header byte 36 and subtracted by getRawLength.
   */
  private int encryptionFlag = 0;

  /**
   * Rewrites header byte 36 only on a change, then moves the delegate back to the logical
   * position, because the header write left it at raw offset 37.
   */
  private void setEncryptionFlag(byte encryption) throws SQLException {
    if (encryptionFlag == encryption) {
      return;
    }
    encryptionFlag = encryption;
    delegate.seek(36);
    buffer[0] = encryption;
    delegate.write(buffer, 0, 1);
    delegate.seek(translateOffset(position));
  }

  /**
   * If the header holds a wrapped key, the key argument is replaced by the unwrapped one;
   * otherwise a caller key is required. Either way, decrypting the 16 bytes at 38 must give the
   * marker, or the key is rejected.
   */
  public CryptFile(AbstractLobStream file, byte[] key) throws SQLException {
    super(file);
    byte[] bytes = new byte[BLOCK_SIZE];
    file.readAt(0, bytes);
    byte padding = bytes[24];
    encryptionFlag = ByteCodec.readInt(bytes, 36, 1);
    int length = ByteCodec.readInt(bytes, 64, 2);
    if ((length > BLOCK_SIZE - 66 || length <= 0) && length != 0) {
      throw SqlErrors.create("Inner Error: a corrupted key information.",
          139264);
    }
    if (length <= 0 && key == null) {
      throw SqlErrors.create("Failed to find a stored key.",
          139264);
    }
    if (length > 0) {
      long time = ByteCodec.readLong(bytes, 56, 8);
      byte[] encryption = new byte[8 + HEADER_BYTES.length];
      ByteCodec.writeLong(time, encryption, 0, 8);
      ArrayUtil.copyBytesAt(HEADER_BYTES, 0, encryption, 8,
          HEADER_BYTES.length);
      cipher = BlockCipher.getInstance(encryption, padding);
      key = cipher.decrypt(bytes, 66, length);
    }
    cipher = BlockCipher.getInstance(key, padding);
    if (!ArrayUtil.bytesEqual(cipher.decrypt(bytes, 38, 16), HEADER_BYTES)) {
      throw SqlErrors.create(
          "Maybe you're using a wrong key for crypted file.",
          139264);
    }
    // With a 16-byte cipher block, chunks are 2048 bytes and buffers 2080 bytes; the two spare
    // blocks hold the prefix and tail padding a chunk can gain.
    chunkSize = 128 * cipher.getBlockSize();
    plainBuffer = new byte[chunkSize + 2 * cipher.getBlockSize()];
    cipherBuffer = new byte[plainBuffer.length];
    tempBuffer = new byte[plainBuffer.length];
  }

  @Override
  public void seek(long pos) throws SQLException {
    if (position != pos) {
      try {
        delegate.seek(translateOffset(pos));
        position = pos;
      } catch (SQLException e) {
        throw chainException(e);
      }
    }
  }

  @Override
  public int read(byte[] b, int off, int len) throws SQLException {
    try {
      int count = 0;
      long pos = position;
      long tpos = position;
      do {
        int clen = 0, dif = 0, prefix = 0, bytes = 0, skip = 0;
        clen = len > chunkSize ? chunkSize : len;
        // Worked example with block 16, position 20 and len 10: prefix is 4 and dif is 2. So 16
        // bytes are read from logical 16 and decrypted, and bytes 4 to 13 are copied out.
        prefix = (int) (tpos % cipher.getBlockSize());
        bytes = clen + prefix;
        dif = 0;
        if (bytes % cipher.getBlockSize() != 0) {
          dif = cipher.getBlockSize() - bytes % cipher.getBlockSize();
          bytes += dif;
        }
        seek(tpos - prefix);
        bytes = delegate.read(cipherBuffer, 0, bytes);
        // Only whole blocks are decrypted; the loop ends once the delegate returns no more than
        // prefix plus dif usable bytes.
        skip = bytes - bytes % cipher.getBlockSize();
        if (skip > prefix + dif) {
          cipher.decryptBlocks(cipherBuffer, 0, skip, tempBuffer, 0);
          System.arraycopy(tempBuffer, prefix, b, off, skip - (prefix + dif));
          off += skip - (prefix + dif);
          len -= skip - (prefix + dif);
          count += skip - (prefix + dif);
          tpos += skip - (prefix + dif);
        } else {
          break;
        }
      } while (len > 0);
      seek(pos + count);
      return count;
    } catch (SQLException e) {
      throw chainException(e);
    }
  }

  /**
   * Each chunk is widened to whole blocks: the prefix bytes before it and the dif bytes after it
   * are read back through read, which uses only cipherBuffer and tempBuffer. They are merged with
   * the caller's data in plainBuffer, encrypted and written at the block start.
   */
  @Override
  public void write(byte[] b, int off, int len) throws SQLException {
    try {
      int count = len;
      long pos = position;
      long tpos = position;
      int tag = 0;
      byte dif = 0;
      // Only a write reaching the current end updates the tail-pad count, from the last chunk's
      // dif. For example, 10 bytes at 20 on empty storage give dif 2, and getRawLength then
      // reports 32 - 2 = 30.
      if (getRawLength() <= tpos + len) {
        tag = 1;
      }
      for (int clen = 0, prefix = 0, bytes = 0; len > 0;) {
        clen = len > chunkSize ? chunkSize : len;
        prefix = (int) (tpos % cipher.getBlockSize());
        bytes = clen + prefix;
        dif = 0;
        if (bytes % cipher.getBlockSize() != 0) {
          dif = (byte) (cipher.getBlockSize() - bytes % cipher.getBlockSize());
          bytes += dif;
        }
        if (prefix > 0) {
          seek(tpos - prefix);
          read(plainBuffer, 0, prefix);
        }
        if (dif > 0) {
          seek(tpos + clen);
          read(plainBuffer, bytes - dif, dif);
        }
        System.arraycopy(b, off, plainBuffer, prefix, clen);
        cipher.encryptBlocks(plainBuffer, 0, bytes, tempBuffer, 0);
        seek(tpos - prefix);
        delegate.write(tempBuffer, 0, bytes);
        off += clen;
        len -= clen;
        tpos += clen;
      }
      if (tag == 1) {
        setEncryptionFlag(dif);
      }
      seek(pos + count);
    } catch (SQLException e) {
      throw chainException(e);
    }
  }

  @Override
  protected void setLength(long newLen) throws SQLException {
    // Rounds up to a block boundary: newLen 30 with block 16 gives tag 2 and a delegate length of
    // 30 + 1024 + 2 = 1056. The flag is stored first because that length adds encryptionFlag.
    byte tag = (byte) (newLen % cipher.getBlockSize());
    if (tag != 0) {
      tag = (byte) (cipher.getBlockSize() - tag);
    }
    setEncryptionFlag(tag);
    delegate.setLength(newLen + BLOCK_SIZE + encryptionFlag);
  }

  @Override
  protected long getRawLength() throws SQLException {
    return delegate.getRawLength() - BLOCK_SIZE - encryptionFlag;
  }
}
