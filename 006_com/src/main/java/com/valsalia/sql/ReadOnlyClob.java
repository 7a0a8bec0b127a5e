/*
 * Serves a CLOB read-only by decoding a chunked byte source into character chunks on demand.
 * loadChunksUpTo reads source chunks in order and decodes them with the given encoding. For each
 * decoded chunk it records the character count and the last source chunk used, and adds to the
 * running charCount. getSubString walks those counts to find the chunk holding a position and
 * rereads chunks missing from the cache. Streams and searches go to the byte source directly, and
 * every write method throws UnsupportedOperationException.
 */
package com.valsalia.sql;

import java.sql.Clob;
import java.sql.SQLException;

public class ReadOnlyClob implements java.sql.Clob {
   private com.valsalia.concurrent.AbstractStore byteSource;
   private com.valsalia.concurrent.BlobSource charSource;
   private String encoding;
   /**
    * Used only as the limit passed to shrinkTo in cacheChunk.
    */
   private int chunkSize = 100;
   /**
    * Holds each decoded chunk's number (0, 1, 2, ...), parallel to chunkStarts and chunkLengths.
    */
   private com.dorlafen.global.IntList chunkEnds;
   /**
    * Holds, for each decoded chunk, the source chunk index readChunk returned for it; the next
    * chunk's read starts one past it.
    */
   private com.dorlafen.global.IntList chunkStarts;
   private com.dorlafen.global.IntList chunkLengths; // No of cChars in each chunk
   private com.dorlafen.global.ObjectHashtable chunkCache;
   private com.dorlafen.global.ByteBuffer charBuffer;
   private long charCount; // Number of characters in file

   private synchronized void checkOpen() throws java.sql.SQLException {
      // A null byteSource, as free leaves it, fails every caller of this check.
      if (byteSource == null) {
         throw com.dorlafen.global.ErrorFactory.create("Invalid operation on closed BLOB",
                                139264);
      }
   }

   public ReadOnlyClob(com.valsalia.concurrent.AbstractStore byteSource, com.valsalia.concurrent.BlobSource charSource, String encoding) {
      charCount = 0;
      chunkEnds = new com.dorlafen.global.IntList();
      chunkStarts = new com.dorlafen.global.IntList();
      chunkLengths = new com.dorlafen.global.IntList();
      charBuffer = new com.dorlafen.global.ByteBuffer(1024);
      this.byteSource = byteSource;
      this.charSource = charSource;
      this.encoding = encoding;
      chunkCache = new com.dorlafen.global.ObjectHashtable(100);
   }

   public void cacheChunk(int chunkNumber, char[] chars) {
      // shrinkTo runs before each put here; loadChunksUpTo puts into the cache without it.
      chunkCache.shrinkTo(chunkSize);
      chunkCache.put(new Integer(chunkNumber), chars);
   }

   public String toString() {
      return "ReadOnlyClob@" + Integer
         .toHexString(hashCode());
   }

   public long length() throws java.sql.SQLException {
      // Loads every remaining chunk first, so one call can decode the whole source.
      loadChunksUpTo(charSource.lastChunk());
      return charCount;
   }

   /**
    * Both start at -1: loadedEnd is the last source chunk read and loadedChunks the last decoded
    * chunk number, so the first decoded chunk is number 0.
    */
   int loadedEnd = -1;
   int loadedChunks = -1;

   private synchronized void loadChunksUpTo(int end) throws SQLException {
      while (loadedEnd < end) {
         loadedEnd++;
         charBuffer.clear();
         // readChunk may consume several source chunks and returns the last one it used; storing
         // that keeps the next read from repeating them. Example: if reading from 0 returns 2,
         // chunkStarts gets 2 and the next read starts at 3.
         loadedEnd = charSource.readChunk(loadedEnd, charBuffer, byteSource);
         char[] chars = com.dorlafen.global.TextCodec.decodeRange(charBuffer.getBuffer(),
                                         0, charBuffer.size(), encoding).toCharArray();
         loadedChunks++;
         chunkCache.put(new Integer(loadedChunks), chars);
         chunkEnds.add( loadedChunks);
         chunkStarts.add( loadedEnd);
         chunkLengths.add( chars.length);
         charCount += (long) chars.length;
      }
   }

   /**
    * charIndex is 1-based, and chunks are loaded only until it is covered. The result goes on
    * into the following chunks: with chunks of 10 and 10 chars, charIndex 8 with howMany 5 returns
    * chars 8 to 12.
    */
   public synchronized String getSubString(long charIndex, int howMany) throws java.sql.SQLException {
      if (charIndex < 1) {
         throw com.dorlafen.global.ErrorFactory.create(
            "Starting position for getSubString can not be < 1", 217353);
      }
      // Loads one more chunk at a time until charCount reaches charIndex or no source chunks are
      // left.
      while ( (charIndex > charCount)  && (loadedEnd < charSource.lastChunk())) {
         loadChunksUpTo(loadedEnd + 1);
      }
      // Building the message calls length(), which decodes any remaining chunks.
      if (charIndex > charCount) {
         throw com.dorlafen.global.ErrorFactory.create(
            "Starting position for getSubString can not be >" + length(),
            217353);
      }
      int _charStart = 0;
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < chunkLengths.size();
           i++) {
         // Matches the chunk whose 0-based range from _charStart holds charIndex - 1. With chunks
         // of 10 and 10 and charIndex 8, chunk 0 matches with posInChunk 7 and part is cut to 3.
         // charIndex then becomes 11, which chunk 1 matches at position 0.
         if ( (_charStart + chunkLengths.get(i) > charIndex - 1)
             && (charIndex - 1 >= _charStart)) {
            int posInChunk = (int) (charIndex - 1 - _charStart);

            //			We've got it. See if it's in cache.
            //			Take the part in this chunk; the rest comes from the following chunks.
            int part = howMany;
            if (part > chunkLengths.get(i) - posInChunk) {
               part = chunkLengths.get(i) - posInChunk;
            }
            // A cache miss rereads the chunk from its first source chunk, decodes it and caches
            // it again.
            char[] chars = (char[]) chunkCache.get( new Integer(i));
            if (chars == null) {
               charBuffer.clear();
               // The first source chunk of decoded chunk i is one past the index chunkStarts holds
               // for chunk i-1.
               charSource.readChunk(i == 0 ? 0 : chunkStarts.get(i - 1) + 1, charBuffer, byteSource);
               chars = com.dorlafen.global.TextCodec.decodeRange(charBuffer.getBuffer(),
                  0, charBuffer.size(), encoding).toCharArray();
               chunkCache.put( new Integer(i), chars);
            }
            result.append(chars, posInChunk, part);
            charIndex += part;
            howMany -= part;
            // A howMany of 0 returns an empty string at the first matching chunk.
            if (howMany == 0) {
               return result.toString();
            }
            // Loading more chunks grows chunkLengths, so the for loop goes on into them.
            while ( (charIndex > charCount)  && (loadedEnd < charSource.lastChunk())) {
               loadChunksUpTo(loadedEnd + 1);
            }
         }
         _charStart += chunkLengths.get(i);
      }
      // When the text ends before howMany characters, the shorter result is returned.
      if (result.length() > 0) {
         return result.toString();
      }
      //		If we're here we have failed utterly.
      throw (com.dorlafen.global.ErrorFactory.create("Internal error for getSubString", 217353));
   }

   public java.io.Reader getCharacterStream() throws java.sql.SQLException {
      try {
         // The encoding name is checked only when the reader is built, and an unknown name becomes
         // an SQLException.
         return new java.io.InputStreamReader(getAsciiStream(), encoding);
      } catch (java.io.UnsupportedEncodingException ex) {
         throw com.dorlafen.global.ErrorFactory.create(ex, 786688);
      }
   }

   public java.io.InputStream getAsciiStream() throws java.sql.SQLException {
      return new com.valsalia.concurrent.BlobStream(byteSource, charSource);
   }

   public long position(String pattern, long position) throws java.sql.SQLException {
      // The pattern is encoded with this CLOB's encoding and searched as bytes by
      // ReadOnlyBlob.findBytes.
      byte[] whatToFind = com.dorlafen.global.TextCodec.encode(pattern, encoding);
      return ReadOnlyBlob.findBytes(byteSource, charSource, whatToFind, position);
   }

   public long position(Clob pattern, long position) throws java.sql.SQLException {
      // Reads the whole pattern CLOB as one string, with its length cast to int.
      return position(pattern.getSubString(1, (int) pattern.length()), position);
   }

   public int setString(long pos, String str) throws java.sql.SQLException {
      // A null str is passed on with length 0; the target method throws
      // UnsupportedOperationException either way.
      return setString(pos, str, 0, (str == null) ? 0 : str.length());
   }

   /**
	 * @param subPosition index of character in str to start copying
	 * @param subLength how many to copy
	 */
   public int setString(long position, String s, int subPosition, int subLength) throws java.sql.SQLException {
      throw new UnsupportedOperationException(
         "Method setString() not yet implemented.");
   }

   public java.io.OutputStream setAsciiStream(long pos) throws java.sql.SQLException {
      throw new UnsupportedOperationException(
         "Method setAsciiStream() not yet implemented.");
   }

   public java.io.Writer setCharacterStream(long pos) throws java.sql.SQLException {
      throw new UnsupportedOperationException(
         "Method setCharacterStream() not yet implemented.");
   }

   public void truncate(long len) throws java.sql.SQLException {
      throw new UnsupportedOperationException(
         "Method truncate() not yet implemented.");
   }

   /**
    * Closes the CLOB: later reads fail.
    */
   public synchronized void free() throws java.sql.SQLException {
      byteSource = null;
   }

   /**
    * The length characters from pos (1-based), as getSubString returns them.
    */
   public java.io.Reader getCharacterStream(long pos, long length) throws java.sql.SQLException {
      // Checks the open state before reading, then copies length characters, cast to int, into a
      // StringReader.
      checkOpen();
      return new java.io.StringReader(getSubString(pos, (int) length));
   }

}
