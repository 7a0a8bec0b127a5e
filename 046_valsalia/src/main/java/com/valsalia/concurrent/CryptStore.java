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
 * An encrypted store over a plain one. The file starts with a header of HEADER_SIZE bytes: a
 * marker, the cipher's name (DES, DESede, Blowfish, AES, ...) and, when the key is stored, the
 * key. The content after it is XORed with the cipher's encryption of the block counter (counter
 * mode), so any position can be read and written on its own.
 */
public class CryptStore extends StoreWrapper{
  static final int HEADER_SIZE = 256;
  private static final byte[] MARKER = "CRYPTSTORE\u0001".getBytes(StandardCharsets.ISO_8859_1);

  private final Cipher cipher;
  private final int blockSize;
  private long position;

  /**
   * @param base the plain store, its header written by getHeader
   * @param key the key; null takes the one stored in the header
   */
  public CryptStore(AccessBase base, byte[] key) throws SQLException{
    super(base);
    byte[] header = new byte[HEADER_SIZE];
    base.readAtRange(0, header, 0, HEADER_SIZE);
    int at = MARKER.length;
    int typeLength = header[at++] & 0xff;
    String type = new String(header, at, typeLength, StandardCharsets.ISO_8859_1);
    at += typeLength;
    int keyLength = header[at++] & 0xff;
    if(key == null && keyLength > 0){
      key = Arrays.copyOfRange(header, at, at + keyLength);
    }
    if(key == null){
      throw SQLState.SQLException("The file " + base + " is encrypted: a cryptKey is needed to open it.", 393216);
    }
    try{
      cipher = Cipher.getInstance(type + "/ECB/NoPadding");
      int keyBytes = keyLength(type);
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, keyBytes), type));
    }
    catch(GeneralSecurityException ex){
      throw SQLState.SQLException("Unsupported crypt type " + type + ": " + ex.getMessage(), ex, 393216);
    }
    blockSize = cipher.getBlockSize();
  }

  private static int keyLength(String type){
    String t = type.toUpperCase();
    if(t.equals("DES")){
      return 8;
    }
    if(t.equals("DESEDE") || t.equals("TRIPLEDES")){
      return 24;
    }
    return 16;
  }

  /** Whether the store starts with the header of an encrypted store. */
  public static boolean isEncrypted(AccessBase store) throws SQLException{
    if(store.size() < HEADER_SIZE){
      return false;
    }
    byte[] b = new byte[MARKER.length];
    store.readAtRange(0, b, 0, b.length);
    return Arrays.equals(b, MARKER);
  }

  /** The header a new encrypted store starts with. */
  public static byte[] getHeader(CryptInfo info){
    byte[] header = new byte[HEADER_SIZE];
    System.arraycopy(MARKER, 0, header, 0, MARKER.length);
    int at = MARKER.length;
    byte[] type = info.type.getBytes(StandardCharsets.ISO_8859_1);
    header[at++] = (byte)type.length;
    System.arraycopy(type, 0, header, at, type.length);
    at += type.length;
    if(info.storeKey && info.key != null){
      header[at++] = (byte)info.key.length;
      System.arraycopy(info.key, 0, header, at, info.key.length);
    }
    return header;
  }

  /** XORs len bytes of b with the key stream from content position pos. */
  private void apply(long pos, byte[] b, int off, int len) throws SQLException{
    byte[] counter = new byte[blockSize];
    byte[] stream = new byte[blockSize];
    long block = -1;
    try{
      for(int i = 0; i < len; i++){
        long p = pos + i;
        if(p / blockSize != block){
          block = p / blockSize;
          for(int k = 0; k < 8 && k < blockSize; k++){
            counter[blockSize - 1 - k] = (byte)(block >>> (8 * k));
          }
          cipher.doFinal(counter, 0, blockSize, stream, 0);
        }
        b[off + i] ^= stream[(int)(p % blockSize)];
      }
    }
    catch(GeneralSecurityException ex){
      throw SQLState.SQLException(ex.getMessage(), ex, 393216);
    }
  }

  public void seek(long pos) throws SQLException{
    base.seek(pos + HEADER_SIZE);
    position = pos;
  }

  public int read(byte[] b, int off, int len) throws SQLException{
    int n = base.read(b, off, len);
    if(n > 0){
      synchronized(cipher){
        apply(position, b, off, n);
      }
      position += n;
    }
    return n;
  }

  public void write(byte[] b, int off, int len) throws SQLException{
    byte[] c = Arrays.copyOfRange(b, off, off + len);
    synchronized(cipher){
      apply(position, c, 0, len);
    }
    base.write(c, 0, len);
    position += len;
  }

  protected void truncate(long newSize) throws SQLException{
    base.truncate(newSize + HEADER_SIZE);
  }

  protected long length() throws SQLException{
    return Math.max(0, base.length() - HEADER_SIZE);
  }

  public RegionLock lockRegion(Object lockable, long start, long len, boolean readLock,
                               int timeout) throws SQLException{
    return base.lockRegion(lockable, start + HEADER_SIZE, len, readLock, timeout);
  }

  public boolean testLock(long start, long len, boolean readLock) throws SQLException{
    return base.testLock(start + HEADER_SIZE, len, readLock);
  }

  protected void unlockRegion(long start, long len) throws SQLException{
    base.unlockRegion(start + HEADER_SIZE, len);
  }
}
