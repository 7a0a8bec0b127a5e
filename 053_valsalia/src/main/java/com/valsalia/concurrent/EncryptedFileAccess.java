package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * An encrypted file over its plain access, as AccessFactory opens a file that starts with the
 * header createHeader writes (a marker and the cipher's name, such as AES). Past the header, each
 * byte is XORed with the cipher's encryption of its block's number under the key (counter mode),
 * so any position is read and written on its own; positions and lengths leave the header out.
 */
class EncryptedFileAccess extends FileAccessWrapper {

  static final int HEADER_SIZE = 256;
  private static final byte[] MARKER = "ENCRYPTED FILE\u0001".getBytes(StandardCharsets.ISO_8859_1);

  private final Cipher cipher;
  private final int blockSize;
  private long position;

  EncryptedFileAccess(AbstractFileAccess plain, byte[] key) throws SQLException {
    super(plain);
    byte[] header = new byte[HEADER_SIZE];
    plain.readAt(0, header);
    String type = new String(header, MARKER.length + 1, header[MARKER.length] & 0xff, StandardCharsets.ISO_8859_1);
    if (key == null)
      throw SQLState.SQLException("The file " + plain + " is encrypted: a key is needed to open it.", 393216);
    try {
      cipher = Cipher.getInstance(type + "/ECB/NoPadding");
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, type.equalsIgnoreCase("AES") ? 16 : 8), type));
    } catch (GeneralSecurityException e) {
      throw SQLState.SQLException("Unsupported cipher " + type + ": " + e.getMessage(), e, 393216);
    }
    blockSize = cipher.getBlockSize();
  }

  /** Whether the file starts with the header of an encrypted file. */
  static boolean isEncrypted(AbstractFileAccess access) throws SQLException {
    if (access.getLength() < HEADER_SIZE)
      return false;
    byte[] start = new byte[MARKER.length];
    access.readAt(0, start);
    return Arrays.equals(start, MARKER);
  }

  /** The header of a file encrypted with the cipher of encryption (AES when it names none). */
  static byte[] createHeader(ConnectionInfo.Encryption encryption) {
    byte[] header = new byte[HEADER_SIZE];
    byte[] type = (encryption.cipher == null ? "AES" : encryption.cipher).getBytes(StandardCharsets.ISO_8859_1);
    System.arraycopy(MARKER, 0, header, 0, MARKER.length);
    header[MARKER.length] = (byte) type.length;
    System.arraycopy(type, 0, header, MARKER.length + 1, type.length);
    return header;
  }

  /** XORs len bytes of b from offset with the key stream at the file position at. */
  private void apply(long at, byte[] b, int offset, int len) throws SQLException {
    byte[] counter = new byte[blockSize];
    byte[] stream = null;
    long block = -1;
    try {
      for (int i = 0; i < len; i++, at++) {
        if (at / blockSize != block) {
          block = at / blockSize;
          for (int k = 0; k < 8 && k < blockSize; k++)
            counter[blockSize - 1 - k] = (byte) (block >>> (8 * k));
          stream = cipher.doFinal(counter);
        }
        b[offset + i] ^= stream[(int) (at % blockSize)];
      }
    } catch (GeneralSecurityException e) {
      throw SQLState.SQLException(e.toString(), e, 393216);
    }
  }

  @Override
  public void seekTo(long offset) throws SQLException {
    position = offset;
    wrapped.seekTo(HEADER_SIZE + offset);
  }

  @Override
  public int readBytes(byte[] b, int offset, int len) throws SQLException {
    int n = wrapped.readBytes(b, offset, len);
    if (n > 0) {
      apply(position, b, offset, n);
      position += n;
    }
    return n;
  }

  @Override
  public void writeBytes(byte[] b, int offset, int len) throws SQLException {
    byte[] coded = Arrays.copyOfRange(b, offset, offset + len);
    apply(position, coded, 0, len);
    wrapped.writeBytes(coded, 0, len);
    position += len;
  }

  @Override
  protected void truncate(long len) throws SQLException {
    wrapped.truncate(HEADER_SIZE + len);
  }

  @Override
  protected long length() throws SQLException {
    return Math.max(0, wrapped.length() - HEADER_SIZE);
  }
}
