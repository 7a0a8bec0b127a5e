package com.valsalia.sql.access;

import com.dorlafen.global.NumberCodec;
import com.valsalia.crypto.StreamCipher;

class DatabaseCipher {
  StreamCipher cipher;
 private final byte[] key;
 private byte[] scratch;
 byte[] output;

 protected DatabaseCipher(int pageSize, byte[] key) {
  cipher = new StreamCipher();
  output = new byte[pageSize];
  this.key = key;
  this.scratch = new byte[key.length];
 }

 // copies the key and mixes the page number into it at the given offset
 private void deriveKeyStream(byte[] key, int offset, int page_no) {
  // The key is copied to scratch so the stored key never changes. The 4 page-number bytes are then
  // XORed with the key bytes at the same positions.
  System.arraycopy(key, 0, scratch, 0, key.length);
  NumberCodec.writeInt(page_no, this.scratch, offset, 4);
  for (int i = offset; i < offset + 4; i++){
   this.scratch[i] ^= key[i];
  }
 }

 /**
  * Runs the page buffer through the cipher in place.
  */
 protected void writeEncodedPage(int page_no, byte[] pageBuffer, int ofs) {
  deriveKeyStream(key, 0, page_no);
  cipher.setKey(scratch);
  // The buffer is transformed in place, from ofs for pageBuffer.length bytes.
  cipher.apply(pageBuffer, ofs, pageBuffer.length);
 }

 /**
  * Runs the page buffer through the cipher into the output buffer.
  */
 protected byte[] encodePage(int page_no, byte[] pageBuffer, int ofs) {
  deriveKeyStream(key, 0, page_no);
  cipher.setKey(scratch);
  cipher.applyTo(pageBuffer, ofs, pageBuffer.length, output, 0);
  // The same output array is returned on every call and overwritten by the next one.
  return output;
 }
}
