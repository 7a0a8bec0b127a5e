package com.dorlafen.io;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.CharStream;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

/**
 * Char reader implementation for character streams.  Decodes
 * charset encoded bytes and, for multibyte charsets, keeps an index
 * of byte to char offsets to support random access reads.
 */
public class CharsetReader implements CharStream
{
  protected String   charsetName;
  protected CharFilter decoder;

  /**
   * Set only by detectBom; its length is how many leading bytes sequential reads skip.
   */
  private byte[]           bom;
  /**
   * Must match boms below in length and order; entry i names the charset for signature i.
   */
  private final static String[] bomCharsets = {
      "ISO-10646-UCS-4", "ISO-10646-UCS-4",
      "ISO-10646-UCS-4", "ISO-10646-UCS-4",
      "UTF-16BE",        "UTF-16LE",
      "UTF-8",           "Cp037"
  };

  /**
   * Filled by the static block at the end of the class. This declaration must stay above that
   * block, because static initializers run in textual order.
   */
  private static ObjectHashMap charsetAliases = new ObjectHashMap(640, true);

  private ByteStore                source;
  /**
   * Char position of the next sequential read; encodedLength moves it back.
   */
  private long                     charPos;
  private long                     sourcePos;
  /**
   * Char position of buffer.charBuffer[0]; sourcePos is the byte offset those chars were decoded
   * from.
   */
  private long                     bufferStart;
  /**
   * Holds the chars of the last sequential decode. readAt and the index code use pooled buffers so
   * they leave it as it is.
   */
  protected ParseBuffer            buffer   = new ParseBuffer();

  // index of decoded segments for multibyte charsets
  private LongArrayList            segOffsets;
  /**
   * Parallel to segOffsets. All four lists are null for fixed width charsets.
   */
  private LongArrayList            segByteLens;
  private LongArrayList            segCharOffsets;
  private LongArrayList            segCharLens;
  /**
   * Index of the most recently used entry, tried before a search.
   */
  private int                      segIndex;
  /**
   * Guarded by its own lock, since it is used from both synchronized and unsynchronized paths.
   */
  private LinkedObjectList bufferPool = new LinkedObjectList();

  /**
   * @return charset name, if set, otherwise null
   */
  @Override
  public String getName()
  {
    return charsetName;
  }

  /**
   * Detects bom and returns a known charset name for it.  Sets
   * internal bom var required to skip over the
   * bom from the current source bytes
   * @return charset name, or null if no known bom was found
   */
  private String detectBom(byte[] bytes)
  {
    // ByteFormatter's known boms are tried first, and a match always sets bom so its bytes are
    // skipped.
    int idx = ByteFormatter.findBom(bytes);

    if (idx >= 0) {
      bom = ByteFormatter.bomBytes(idx);
      return ByteFormatter.charsetFor(idx);
    }
    else {
      // Signatures are compared in table order against the first bytes, and the first match wins.
      // No signature sets bom, so the matched bytes stay in the text. bom is never cleared here.
      for (int i=0; i<boms.length; ++i) {
        if (bytes.length < boms[i].length)
          continue;

        // matched?
        if (ArrayUtil.compareBytesRange(
          bytes, 0, boms[i].length, boms[i]) == 0)
        {
          return bomCharsets[i];
        }
      }
    }

    // null leaves the choice of default to the caller.
    return null;
  }

  /**
   * Gets canonical charset name if alias exists, otherwise
   * returns original charset name passed in.
   * @param charset original charset name (i.e. can be an alias)
   * @return canonical charset name
   */
  public static String canonicalCharset(String charset)
  {
    if (charset == null)
      return null;

    // The name is looked up as given; names missing from the table pass through unchanged, and
    // null stays null.
    String canonicalCharset = (String)charsetAliases.lookup(charset);

    return canonicalCharset != null ? canonicalCharset : charset;
  }

  /**
   * Invoked by the constructor after the initial buffer read.  By
   * default does nothing, but subclasses may override.
   * @param xmlChars flag passed to the constructor
   * @param buf buffer
   * @param bytesRead number of bytes read initially
   * @param bomLength size of bom at beginning of buffer
   * @param charset canonical charset passed to the constructor, null if not set
   */
  protected void setup(boolean      xmlChars,
                       ParseBuffer  buf,
                       int          bytesRead,
                       int          bomLength,
                       String       charset)
      throws SQLException
  {
  }

  /**
   * Creates a charset reader.  An initial read of up to 128 bytes is
   * done.  If at least four bytes are read and no charset is given, or
   * the charset is Unicode, the charset is detected from a known bom
   * (byte order marker) or signature prefix.  If multibyte, an index is
   * created that stores byte to character offset information for
   * random access.
   * @param source byte stream to read for converting charset-encoded
   *               bytes to chars.
   * @param filterChars passed to the decoder factory
   * @param xmlChars passed on to {@link #setup}
   * @param charset optional charset, null if not set
   * @exception SQLException if reading the source fails
   */
  public CharsetReader(ByteStore  source,
                       boolean    filterChars,
                       boolean    xmlChars,
                       String     charset)
    throws SQLException
  {
    int     bytesRead;

    this.source = source;
    // At most 128 bytes are read from offset 0, and bom detection looks only at these.
    bytesRead   = source.writeAt(0L, buffer.byteBuffer, 0, 128);

    // if fewer than 4 bytes were read and no charset is given, UTF-8 is used
    if (bytesRead >= 4 || charset != null) {
      // A named charset other than Unicode skips detection, so leading bom bytes are decoded as
      // content.
      if (charset != null) {
        charset = CharsetReader.canonicalCharset(charset);
        charsetName = charset;

        // "UTF-16" and "ISO-10646-UCS-2" also map to "Unicode". Any detected name other than
        // UTF-16LE, a UTF-8 or UCS-4 result included, is replaced by UTF-16BE, but a bom found on
        // the way still sets bom and is skipped.
        if (charsetName.equals("Unicode")) {
          charsetName = detectBom(buffer.byteBuffer);

          // default to big endian if unknown bom
          if (charsetName == null ||
              !charsetName.equals("UTF-16LE"))
            charsetName = "UTF-16BE";
        }
      }
      else {
        // The detected name is not looked up in charsetAliases, so "UTF-8" reaches the decoder
        // factory as is, while the table maps "UTF-8" to "UTF8".
        charsetName = detectBom(buffer.byteBuffer);

        // if null then not set via bom, so default to utf-8
        if (charsetName == null)
          charsetName = "UTF-8";
      }
    }
    else
      charsetName = "UTF-8";

    decoder = CharsetSelector.create(filterChars, charsetName);

    // bom is set only when a byte order mark was detected
    int bomLength = (bom == null) ? 0 : bom.length;
    // Sequential reads start past the bom, while char positions still count from 0.
    sourcePos   = bomLength;
    bufferStart = 0;

    // call overridden method for subclasses to do additional initialization
    setup(xmlChars, buffer, bytesRead, bomLength, charset);

    // Min and max chars per byte differ only for multibyte charsets. setup has already run, so any
    // read made from setup sees segOffsets null and takes the fixed width path.
    if (decoder.getMinCharsPerByte() != decoder.getMaxCharsPerByte()) {
      // for multibyte characters, initialize index to probe for
      // first missing index when doing random access reads
      segOffsets     = new LongArrayList(16L);
      segByteLens    = new LongArrayList(16L);
      segCharOffsets = new LongArrayList(16L);
      segCharLens    = new LongArrayList(16L);
      // Records whatever setup left decoded in buffer, starting at the bom's end; a charOffset of
      // 0 records nothing.
      recordSegment( bomLength, buffer.charOffset, buffer.state);
    }
  }

  /**
   * Closes underlying byte store.
   */
  @Override
  public void close() throws SQLException
  {
    if (source != null) {
      try {
        source.close();
      }
      catch (SQLException ioe) {
        // The error is rethrown with the same message under code 787202. source is not cleared, so
        // a second close reaches source.close again.
        throw SqlErrors.create(ioe.getMessage(), 787202);
      }
    }
  }

  /**
   * Reads decoded chars sequentially from the current position.
   * @param chars destination buffer
   * @param offset destination offset in character buffer
   * @param length amount of chars to read
   * @return number of chars read, or -1 if the end of the source was
   *         reached before any char was read
   * @exception SQLException if there was an error reading or decoding
   *            the source
   */
  @Override
  public synchronized int read(char[] chars, int offset, int length)
    throws SQLException
  {
    // pos first counts the decoded chars still in buffer past charPos. charBuffer[0] holds char
    // bufferStart, and state chars are held. Example: bufferStart 100, state 50 and charPos 120
    // give 30, taken from charBuffer[20].
    long pos        = bufferStart + buffer.state - charPos;
    // A length of 0 returns 0 without touching the source.
    int  totalCount = 0;
    long startPos;

    // store remaining chars in character buffer if any
    if (pos > 0) {
      if ((startPos = charPos - bufferStart) >= 0) {
        if (pos > length)
          pos = length;

        System.arraycopy(buffer.charBuffer, (int)startPos,
                          chars, offset, (int)pos);
        charPos    += pos;
        totalCount  = (int)pos;
        offset     += totalCount;
        length     -= totalCount;
      }
      // character pos might be less than buffer start, in which
      // case only the part of the requested range that lies within
      // bufferStart and bufferStart + buffer.state is copied
      else if (    ((startPos = charPos + length - bufferStart) > 0)
                && (charPos + length < bufferStart + buffer.state) )
      {
        // Example: bufferStart 100, state 50, charPos 90 and length 20 give startPos 10.
        // charBuffer[0..10) goes to the last 10 destination slots and length drops to 10. offset
        // and charPos stay put, so the loop below fills the first 10 from charPos.
        totalCount = (int)startPos;
        System.arraycopy(buffer.charBuffer, 0, chars,
                          offset + length - totalCount, totalCount);

        length -= totalCount;
      }
    }

    // now, read balance of chars remaining
    while (length > 0) {
      // if no chars remain in buffer, then update offsets
      if (charPos == bufferStart + buffer.state) {
        // At the buffer's end, decoding continues right after the bytes the last decode consumed,
        // which charOffset holds. With state and charOffset both 0, sourcePos keeps its starting
        // value, just past the bom.
        sourcePos  += buffer.charOffset;
        bufferStart = charPos;
      }
      // otherwise reposition: directly for fixed width charsets,
      // through the segment index for multibyte charsets
      else if (segOffsets == null) {
        sourcePos = bufferStart = charPos;
      }
      else {
        // After encodedLength has moved charPos back, the byte offset comes from the seg index,
        // which may read and decode to find it.
        sourcePos   = toSourceOffset(charPos);
        bufferStart = charPos;
      }

      // size of chunk limited to the byte buffer
      int chunkSize = (length > buffer.byteBuffer.length) ?
                        buffer.byteBuffer.length : length;

      // read at least 16 bytes
      if (chunkSize < 16)
        chunkSize = 16;

      // writeAt fills buffer.byteBuffer from sourcePos and returns the byte count, negative at the
      // end of the source.
      chunkSize = source.writeAt(
        sourcePos, buffer.byteBuffer, 0, chunkSize);

      // negative value means end of source
      if (chunkSize >= 0) {
        // The sequential step above relies on charOffset, the bytes this decode consumed, to
        // advance sourcePos.
        decoder.decodeChars(buffer, 0, chunkSize, 0,
          buffer.charBuffer.length);

        // copy at most the requested number of chars
        pos = (length <= buffer.state) ? length : buffer.state;

        // Bytes that decode to no chars, including a read of zero bytes, raise error 139264 with
        // the bytes in hex rather than repeating the read.
        if (pos > 0) {
          System.arraycopy(buffer.charBuffer, 0,
                            chars, offset, (int)pos);
          offset     += (int)pos;
          charPos    += pos;
          totalCount += (int)pos;
          length     -= (int)pos;

          // Each decoded chunk is recorded so that later repositioning can find its bytes.
          if (segOffsets != null)
            recordSegment( sourcePos, buffer.charOffset,
                           buffer.state);
        }
        else
          throw SqlErrors.create("Invaid unicode "
                       + ArrayUtil.hexStringRange(
                         buffer.byteBuffer, 0, chunkSize),
                           139264);
      }
      else {
        // end of source
        bufferStart = 0;
        // Emptying the buffer makes the next call skip the leftover copy at the top.
        buffer.state = 0;
        buffer.charOffset = 0;

        // -1 is returned only when this call copied nothing, counting chars taken from the buffer
        // at the top; a partial result is returned as a count.
        if (totalCount == 0)
          totalCount = -1;

        break;
      }
    }

    return totalCount;
  }

  /**
   * Reads decoded chars starting at the given char position, for
   * non-sequential random access requests.
   * @param pos offset to start reading, in characters from the
   *            starting position of the byte stream.
   * @param chars destination buffer
   * @param offset destination offset in character buffer
   * @param length amount of chars to read
   * @return number of chars read, or -1 if the end of the source was
   *         reached before any char was read
   * @exception SQLException if there was an error reading or decoding
   *            the source
   */
  @Override
  public synchronized int readAt(long pos, char[] chars,
                                 int offset, int length)
    throws SQLException
  {
    // Unlike read, this leaves charPos, sourcePos, bufferStart and the shared buffer alone and
    // decodes into a pooled buffer. Chars decoded beyond the request are discarded, and each pass
    // maps pos to bytes afresh. A length of 0 returns 0.
    int  totalCount = 0;

    while (length > 0) {
      ParseBuffer buffer = borrowBuffer();
      long        sourcePos;

      // For fixed width charsets the char position is used as the byte offset; for multibyte ones
      // it goes through the seg index, which may record new entries.
      if (segOffsets == null)
        sourcePos = pos;
      else
        sourcePos = toSourceOffset(pos);

      int chunkSize = (length > this.buffer.byteBuffer.length) ?
                        this.buffer.byteBuffer.length : length;

      // read at least 16 bytes
      if (chunkSize < 16)
        chunkSize = 16;

      chunkSize = source.writeAt(
        sourcePos, buffer.byteBuffer, 0, chunkSize);

      // negative value means end of source
      if (chunkSize >= 0) {
        decoder.decodeChars(buffer, 0, chunkSize, 0,
          buffer.charBuffer.length);

        // copy at most the requested number of chars
        int readLength = (length <= buffer.state) ?
                            length : buffer.state;

        if (readLength > 0) {
          System.arraycopy(buffer.charBuffer, 0,
                            chars, offset, readLength);
          offset     += readLength;
          pos        += readLength;
          totalCount += readLength;
          length     -= readLength;
          // The pooled buffer goes back to the pool only after a successful copy.
          returnBuffer(buffer);
        }
        else {
          throw SqlErrors.create("Invaid unicode "
                       + ArrayUtil.hexStringRange(
                         buffer.byteBuffer, 0, chunkSize),
                     139264);
        }
      }
      else {
        // eof
        buffer.state = 0;
        buffer.charOffset = 0;

        // Same rule as read: -1 only when nothing was copied in this call.
        if (totalCount == 0)
          totalCount = -1;

        break;
      }
    }

    return totalCount;
  }

  /**
   * Moves the current char position back by up to <em>length</em>
   * chars.
   * @param length # chars to move back
   * @return number of chars actually moved back
   */
  @Override
  public int encodedLength(int length)
  {
    // Clamps at 0, so moving back by 8 from char 5 returns 5. Only charPos changes; the next read
    // finds it before or inside the buffer and copies or repositions. A negative length moves
    // charPos forward.
    if (charPos < length)
      length = (int)charPos;

    charPos -= length;

    return length;
  }

  /**
   * Must be called when data is read or when buffer is reset
   * to maintain correct charoffsets to the source.
   */
  private void recordSegment(long pos, long byteLen, long charLen)
    throws SQLException
  {
    // A byteLen of zero or less records nothing.
    if (byteLen <= 0)
      return;

    int  index;

    // The cached segIndex is tried first. It is a hit when pos falls between its start and the
    // next entry's start, or inside the last entry's bytes when segIndex is last. Otherwise the
    // full search runs.
    if ( (segIndex + 1 < segOffsets.size()) &&
         (pos >= segOffsets.get(segIndex)) &&
         (pos < segOffsets.get(segIndex + 1)) )
    {
      index = segIndex;
    }
    else if (    (segIndex + 1 == segOffsets.size())
              && (pos >= segOffsets.get(segIndex))
              && (pos < segOffsets.get(segIndex) +
                        segByteLens.get(segIndex)))
    {
      index = segIndex;
    }
    else {
      index = ArrayUtil.binarySearchLong(segOffsets.backingArray(), 0,
                                    segOffsets.size(), pos);
      // A negative search result r means no entry matched, and -r-1 is the insertion point; for
      // example -3 becomes index 2.
      if (index < 0)
        index = -index - 1;
    }

    int newIndex = index;
    long overlap;

    // distance of pos from the found segment, or from the end of
    // the last segment if pos lies past all segments
    if (index == segOffsets.size()) {
      // With an empty index overlap is 0, so the new data becomes entry 0 at the insert at the
      // end.
      overlap = (index == 0) ? 0
                  : (pos -
                     (segOffsets.get(index-1) +
                       segByteLens.get(index-1)));
    }
    else {
      overlap = pos - segOffsets.get(index);
    }

    if ( (overlap == 0) || (index < segOffsets.size()))
    {
      // optimization for single byte display, just advance idx
      if (overlap > 0) {

        // On a one-char-per-byte entry, the part of the new data that overlaps it is dropped and
        // only the part past its end is kept. charLen is cut by the same count as byteLen.
        // Example: an entry at 100 with 50 bytes and new data at 120 with 40 bytes give tailLength
        // 10, so pos becomes 150 and byteLen 10.
        if (segByteLens.get(index) == segCharLens.get(index))
        {
          // for single byte display, no calculations necessary
          long tailLength = (pos + byteLen) -
            (segOffsets.get(index) + segByteLens.get(index));

          // no need to record, as this segment is a superset
          if (tailLength <= 0) {
            segIndex = newIndex;
            return;
          }

          pos       += (byteLen - tailLength);
          charLen   -= (byteLen - tailLength);
          byteLen    = tailLength;

          newIndex++;
        }
        // if end is different than end of existing segment, split
        // the existing segment at pos by decoding its leading part
        else if ( segOffsets.get(index) +
                  segByteLens.get(index) != pos + byteLen)
        {
          // The overlap bytes, from the entry's start up to pos, are decoded again in chunks no
          // longer than overlap. Each chunk is inserted as its own entry and the old entry is
          // shifted to start after it, so once overlap reaches zero the entry at newIndex begins
          // exactly at pos. The split stops early if the source returns no bytes.
          ParseBuffer buf = borrowBuffer();
          int chunkSize;
          long start = pos - overlap;

          while (overlap > 0) {
            if (overlap > buf.byteBuffer.length)
              chunkSize = buf.byteBuffer.length;
            else
              chunkSize = (int)overlap;

            chunkSize = source.writeAt(
              start, buf.byteBuffer, 0, chunkSize);

            // stop at end of stream
            if (chunkSize <= 0)
              break;

            decoder.decodeChars(buf, 0, chunkSize, 0,
              buf.charBuffer.length);

            if (buf.charOffset == 0)
              break;

            // record the decoded leading part as its own segment
            segOffsets.insert(newIndex, start);
            // After decodeChars, charOffset holds the bytes consumed and state the chars produced;
            // these are the byte and char lengths of the piece.
            segByteLens.insert(newIndex, buf.charOffset);
            segCharOffsets.insert(newIndex,
              (newIndex == 0) ? 0
                : (segCharOffsets.get(newIndex-1) +
                    segCharLens.get(newIndex-1)));
            segCharLens.insert(newIndex, buf.state);

            // remainder of current overlapped segment remains,
            // so update newIndex and overlap accordingly
            newIndex++;
            overlap -= buf.charOffset;
            segOffsets.set(newIndex, start + buf.charOffset);
            segByteLens.set(newIndex, segByteLens.get(newIndex)-buf.charOffset);
            segCharOffsets.set(newIndex, segCharOffsets.get(newIndex-1)+buf.state);
            segCharLens.set(newIndex,
              segCharLens.get(newIndex)-buf.state);
            start += buf.charOffset;
          }

          returnBuffer(buf);
        }
        else {
          // new data ends where this segment ends:
          // shrink this segment by the new lengths
          segOffsets.set(newIndex, segOffsets.get(newIndex));
          // Example, for the last entry: an entry at 100 with 60 bytes and 40 chars, and new data
          // at 130 with 30 bytes and 20 chars. Both end at 160, so the entry keeps 100 with 30
          // bytes and 20 chars, and the new data is inserted after it.
          segByteLens.set(newIndex, segByteLens.get(newIndex)-byteLen);
          segCharOffsets.set(newIndex, segCharOffsets.get(newIndex));
          segCharLens.set(newIndex, segCharLens.get(newIndex)-charLen);
          newIndex++;
        }
      }

      // for inserting partial overlap, may have to compare next
      if (newIndex < segOffsets.size()) {
        // The entry at newIndex is expected to start at pos here; tail compares its byte length
        // with the new data's.
        long tail = segByteLens.get(newIndex) - byteLen;

        // One-char-per-byte entries already map these bytes, so nothing is recorded. A multibyte
        // entry is moved forward past the new data, which is then inserted in front of it.
        // Example: an entry at 200 with 40 bytes and 10 new bytes leave the entry at 210 with 30
        // bytes.
        if (tail > 0) {
          if (segByteLens.get(newIndex) ==
              segCharLens.get(newIndex))
          {
            segIndex = newIndex;
            return;
          }
          else {
            segOffsets.set(newIndex,
                           segOffsets.get(newIndex)+byteLen);
            segByteLens.set(newIndex,
                            segByteLens.get(newIndex)-byteLen);
            segCharOffsets.set(newIndex,
                               segCharOffsets.get(newIndex)+charLen);
            segCharLens.set(newIndex,
                            segCharLens.get(newIndex)-charLen);
          }
        }
        else if (tail == 0) {
          // new data exactly covers this segment, nothing to record
          return;
        }
        else {
          // subtract present segment and advance to next
          pos     += segByteLens.get(newIndex);
          byteLen -= segByteLens.get(newIndex);
          charLen -= segCharLens.get(newIndex);

          // Only one entry is stepped over per call; the rest of the new data is inserted after
          // it.
          newIndex++;
        }
      }
      // optimization to coalesce contiguious segments that are the
      // same size; this case only applies when coalescing the last
      // segment with new matching contiguous data.
      else if (    (overlap == 0)
                && (byteLen == charLen)
                && (newIndex > 0)
                && (segByteLens.get(newIndex-1) ==
                      segCharLens.get(newIndex-1) ))
      {
        // Example: a last entry of 100 bytes and 100 chars, followed by 50 new bytes that are 50
        // chars, becomes one entry of 150 and 150. No entry is added, so the list does not grow
        // while plain single byte data is read in order.
        long tailLength = segByteLens.get(newIndex-1);
        long tailChars  = segCharLens.get(newIndex-1);
        newIndex--;
        segIndex = newIndex;
        segByteLens.set(newIndex, tailLength + byteLen);
        segCharLens.set(newIndex, tailChars  + charLen);
        return;
      }
    }
    else {
      // pos lies past the end of the last segment
      if (byteLen == charLen) {
        byteLen += overlap;
        charLen  = byteLen;
        pos     -= overlap;
      }
      else {
        // record the gap as its own segment
        segOffsets.insert(newIndex, pos - overlap);
        // The gap between the last entry and pos is recorded as one char per byte, so its char
        // length equals its byte length.
        segByteLens.insert(newIndex, overlap);
        segCharOffsets.insert(newIndex,
          (segCharOffsets.size() == 0)
          ? 0
          : (segCharOffsets.get(newIndex-1) + segCharLens.get(newIndex-1)));
        segCharLens.insert(newIndex, overlap);
        newIndex++;
      }
    }

    // add remainder to index
    if (byteLen > 0) {
      // The remainder's chars start where the previous entry's chars end, or at 0 at the front.
      // Later entries keep their char offsets as they are.
      segOffsets.insert(newIndex, pos);
      segByteLens.insert(newIndex, byteLen);
      segCharOffsets.insert(newIndex,
        (newIndex == 0)
        ? 0
        : (segCharOffsets.get(newIndex-1) + segCharLens.get(newIndex - 1)));
      segCharLens.insert(newIndex, charLen);
      // The newest entry is the one the next lookup tries first.
      segIndex     = newIndex;
    }
  }

  /**
   * Maps char position pos to its byte offset in the source. This goes through recordSegment, so a
   * lookup also extends and splits the index. When the index cannot answer, more bytes are read
   * and decoded past what is known, and the lookup is retried by recursion.
   */
  private long toSourceOffset(long pos)
    throws SQLException
  {
    long sourcePos = 0;

    if (segCharOffsets.size() > 0) {
      int     idx;

      // Same cache check as in recordSegment, but keyed by char offsets.
      if (          (segIndex + 1 < segCharOffsets.size())
                 && (pos >= segCharOffsets.get(segIndex))
                 && (pos < segCharOffsets.get(segIndex+1)) )
      {
        idx = segIndex;
      }
      else if ( (segIndex + 1 == segCharOffsets.size())
                 && (pos >= segCharOffsets.get(segIndex))
                 && (pos < segCharOffsets.get(segIndex) +
                           segCharLens.get(segIndex)))
      {
        idx = segIndex;
      }
      else {
        idx = ArrayUtil.binarySearchLong(segCharOffsets.backingArray(), 0,
                                    segCharOffsets.size(), pos);

        if (idx < 0)
          idx = -idx - 1;
      }

      long overlap;

      // overlap is pos's distance in chars from the start of the found entry, or from the end of
      // the last entry when pos lies beyond all of them.
      if (idx == segOffsets.size()) {
        overlap = pos - segCharOffsets.get(idx-1)
                    - segCharLens.get(idx-1);
      }
      else {
        overlap = pos - segCharOffsets.get(idx);
      }

      // A pos on an entry boundary maps straight to that entry's byte start, or to the byte end of
      // the last entry.
      if (overlap == 0)
        return (idx == segOffsets.size()) ?
                   segOffsets.get(idx-1)+segByteLens.get(idx-1)
                 : segOffsets.get(idx);

      if (idx < segOffsets.size()) {
        // Example for one char per byte: an entry at byte 200 whose chars start at 150 maps char
        // 170 to byte 220.
        if (segByteLens.get(idx) == segCharLens.get(idx))
          return segOffsets.get(idx) + overlap;

        // Inside a multibyte entry the char to byte relation is not known, so the entry is decoded
        // from its first byte, chunk by chunk, until the decoded chars land on pos.
        long remain;
        ParseBuffer buffer = borrowBuffer();
        int         chunkSize;
        sourcePos = segOffsets.get(idx);
        remain    = segByteLens.get(idx);

        while (remain > 0) {
          if (remain > buffer.byteBuffer.length)
            chunkSize = buffer.byteBuffer.length;
          else
            chunkSize = (int)remain;

          chunkSize = source.writeAt(
            sourcePos, buffer.byteBuffer, 0, chunkSize);

          // if at eos
          if (chunkSize <= 0)
            break;

          decoder.decodeChars(buffer, 0, chunkSize, 0,
            buffer.charBuffer.length);

          // A chunk that consumes no bytes ends the scan; otherwise it would stay at the same
          // offset.
          if (buffer.charOffset == 0)
            break;

          // Recording each chunk splits the entry, so later lookups near here hit smaller entries.
          recordSegment( sourcePos, buffer.charOffset,
                         buffer.state);

          chunkSize   = buffer.charOffset;
          sourcePos  += chunkSize;
          overlap    -= buffer.state;
          remain     -= chunkSize;
          // decode through the segment until the decoded chars reach pos
          if ( (overlap == 0) ||
               (     (chunkSize == buffer.state)
                  && (overlap < 0)))
          {
            returnBuffer(buffer);

            return sourcePos;
          }
        }

        returnBuffer(buffer);
      }
      else {
        // pos lies past all entries, so decoding resumes at the byte end of the last entry.
        sourcePos = segOffsets.get(idx-1) + segByteLens.get(idx-1);
      }
    }

    ParseBuffer buffer = borrowBuffer();
    int         chunkSize;

    // readAt is passed the whole byte buffer with no length, unlike the writeAt calls elsewhere.
    long consumed = 0;
    chunkSize = source.readAt(sourcePos, buffer.byteBuffer);

    if (chunkSize >= 0) {
      decoder.decodeChars(buffer, 0, chunkSize, 0, buffer.charBuffer.length);
      // Recording this chunk extends the index toward pos before the retry below.
      consumed = buffer.charOffset;
      recordSegment( sourcePos, buffer.charOffset, buffer.state);
    }

    returnBuffer(buffer);

    // nothing more was decoded, so pos lies past the end of the source
    if (consumed == 0)
      return sourcePos;

    return toSourceOffset(pos);
  }

  private int fillSegment(long pos, int length)
    throws SQLException
  {
    ParseBuffer buffer    = borrowBuffer();
    int chunkSize;
    int total     = 0;

    while (length > 0) {
      chunkSize  = length;

      if (chunkSize > buffer.byteBuffer.length)
        chunkSize = buffer.byteBuffer.length;

      chunkSize  = source.writeAt(pos, buffer.byteBuffer, 0, chunkSize);

      if (chunkSize <= 0)
        break;

      decoder.decodeChars(buffer, 0, chunkSize, 0, buffer.charBuffer.length);
      length -= buffer.charOffset;
      pos    += buffer.charOffset;
      total  += buffer.state;

      if (buffer.charOffset == 0)
        break;

      recordSegment( pos, buffer.charOffset, buffer.state);
    }

    returnBuffer(buffer);

    return total;
  }

  private ParseBuffer borrowBuffer()
  {
    ParseBuffer buffer;

    synchronized (bufferPool) {
      // A reused buffer keeps its earlier contents; every caller here decodes into it from offset
      // 0 before reading state or charOffset.
      buffer = (bufferPool.size() > 0) ?
                (ParseBuffer) bufferPool.removeFirst()
                : new ParseBuffer();
    }

    return buffer;
  }

  private void returnBuffer(ParseBuffer buffer)
  {
    synchronized (bufferPool) {
      bufferPool.append(buffer);
    }
  }

  // byte signatures matched in order, parallel to bomCharsets
  private final static byte[][] boms = {
    {0x00, 0x00, 0x00, 0x3c},
    {0x3c, 0x00, 0x00, 0x00},
    {0x00, 0x00, 0x3c, 0x00},
    {0x00, 0x3c, 0x00, 0x00},
    {0x00, 0x3c, 0x00, 0x3f},
    {0x3c, 0x00, 0x3f, 0x00},
    {0x3c, 0x3f, 0x78, 0x6d},
    {0x4c, 0x6f, (byte)0xa7, (byte)0x94}
  };

  static {
    // Keys are upper case, and values are the names handed on to CharsetSelector.create. "Unicode"
    // as a value turns on bom detection in the constructor.
    charsetAliases.put("EBCDIC-CP-US",    "Cp037");
    charsetAliases.put("EBCDIC-CP-CA",    "Cp037");
    charsetAliases.put("EBCDIC-CP-NL",    "Cp037");
    charsetAliases.put("EBCDIC-CP-WT",    "Cp037");
    charsetAliases.put("EBCDIC-CP-DK",    "Cp277");
    charsetAliases.put("EBCDIC-CP-NO",    "Cp277");
    charsetAliases.put("EBCDIC-CP-FI",    "Cp278");
    charsetAliases.put("EBCDIC-CP-SE",    "Cp278");
    charsetAliases.put("EBCDIC-CP-IT",    "Cp280");
    charsetAliases.put("EBCDIC-CP-ES",    "Cp284");
    charsetAliases.put("EBCDIC-CP-GB",    "Cp285");
    charsetAliases.put("EBCDIC-CP-FR",    "Cp297");
    charsetAliases.put("EBCDIC-CP-AR1",   "Cp420");
    charsetAliases.put("EBCDIC-CP-GR",    "Cp423");
    charsetAliases.put("EBCDIC-CP-HE",    "Cp424");
    charsetAliases.put("EBCDIC-CP-BE",    "Cp500");
    charsetAliases.put("EBCDIC-CP-CH",    "Cp500");
    charsetAliases.put("EBCDIC-CP-ROECE", "Cp870");
    charsetAliases.put("EBCDIC-CP-YU",    "Cp870");
    charsetAliases.put("EBCDIC-CP-IS",    "Cp871");
    charsetAliases.put("EBCDIC-CP-TR",    "Cp905");
    charsetAliases.put("EBCDIC-CP-AR2",   "Cp918");
    charsetAliases.put("UTF-16",          "Unicode");
    charsetAliases.put("ISO-10646-UCS-2", "Unicode");
    charsetAliases.put("ANSI_X3.4-1986",  "ASCII");
    charsetAliases.put("ASCII",           "ASCII");
    charsetAliases.put("CP367",           "ASCII");
    charsetAliases.put("CSASCII",         "ASCII");
    charsetAliases.put("IBM-367",         "ASCII");
    charsetAliases.put("IBM367",          "ASCII");
    charsetAliases.put("ISO-IR-6",        "ASCII");
    charsetAliases.put("ISO646-US",       "ASCII");
    charsetAliases.put("ISO_646.IRV:1991","ASCII");
    charsetAliases.put("US",              "ASCII");
    charsetAliases.put("US-ASCII",        "ASCII");
    charsetAliases.put("BIG5",            "BIG5");
    charsetAliases.put("CSBIG5",          "BIG5");
    charsetAliases.put("CP037",           "Cp037");
    charsetAliases.put("CSIBM037",        "Cp037");
    charsetAliases.put("IBM-37",          "Cp037");
    charsetAliases.put("IBM037",          "Cp037");
    charsetAliases.put("CP1026",          "Cp1026");
    charsetAliases.put("CSIBM1026",       "Cp1026");
    charsetAliases.put("IBM-1026",        "Cp1026");
    charsetAliases.put("IBM1026",         "Cp1026");
    charsetAliases.put("CP1047",          "Cp1047");
    charsetAliases.put("IBM-1047",        "Cp1047");
    charsetAliases.put("IBM1047",         "Cp1047");
    charsetAliases.put("CCSID01140",      "Cp1140");
    charsetAliases.put("CP01140",         "Cp1140");
    charsetAliases.put("IBM-1140",        "Cp1140");
    charsetAliases.put("IBM01140",        "Cp1140");
    charsetAliases.put("CCSID01141",      "Cp1141");
    charsetAliases.put("CP01141",         "Cp1141");
    charsetAliases.put("IBM-1141",        "Cp1141");
    charsetAliases.put("IBM01141",        "Cp1141");
    charsetAliases.put("CCSID01142",      "Cp1142");
    charsetAliases.put("CP01142",         "Cp1142");
    charsetAliases.put("IBM-1142",        "Cp1142");
    charsetAliases.put("IBM01142",        "Cp1142");
    charsetAliases.put("CCSID01143",      "Cp1143");
    charsetAliases.put("CP01143",         "Cp1143");
    charsetAliases.put("IBM-1143",        "Cp1143");
    charsetAliases.put("IBM01143",        "Cp1143");
    charsetAliases.put("CCSID01144",      "Cp1144");
    charsetAliases.put("CP01144",         "Cp1144");
    charsetAliases.put("IBM-1144",        "Cp1144");
    charsetAliases.put("IBM01144",        "Cp1144");
    charsetAliases.put("CCSID01145",      "Cp1145");
    charsetAliases.put("CP01145",         "Cp1145");
    charsetAliases.put("IBM-1145",        "Cp1145");
    charsetAliases.put("IBM01145",        "Cp1145");
    charsetAliases.put("CCSID01146",      "Cp1146");
    charsetAliases.put("CP01146",         "Cp1146");
    charsetAliases.put("IBM-1146",        "Cp1146");
    charsetAliases.put("IBM01146",        "Cp1146");
    charsetAliases.put("CCSID01147",      "Cp1147");
    charsetAliases.put("CP01147",         "Cp1147");
    charsetAliases.put("IBM-1147",        "Cp1147");
    charsetAliases.put("IBM01147",        "Cp1147");
    charsetAliases.put("CCSID01148",      "Cp1148");
    charsetAliases.put("CP01148",         "Cp1148");
    charsetAliases.put("IBM-1148",        "Cp1148");
    charsetAliases.put("IBM01148",        "Cp1148");
    charsetAliases.put("CCSID01149",      "Cp1149");
    charsetAliases.put("CP01149",         "Cp1149");
    charsetAliases.put("IBM-1149",        "Cp1149");
    charsetAliases.put("IBM01149",        "Cp1149");
    charsetAliases.put("WINDOWS-1250",    "Cp1250");
    charsetAliases.put("WINDOWS-1251",    "Cp1251");
    charsetAliases.put("WINDOWS-1252",    "Cp1252");
    charsetAliases.put("WINDOWS-1253",    "Cp1253");
    charsetAliases.put("WINDOWS-1254",    "Cp1254");
    charsetAliases.put("WINDOWS-1255",    "Cp1255");
    charsetAliases.put("WINDOWS-1256",    "Cp1256");
    charsetAliases.put("WINDOWS-1257",    "Cp1257");
    charsetAliases.put("WINDOWS-1258",    "Cp1258");
    charsetAliases.put("CP273",           "Cp273");
    charsetAliases.put("CSIBM273",        "Cp273");
    charsetAliases.put("IBM-273",         "Cp273");
    charsetAliases.put("IBM273",          "Cp273");
    charsetAliases.put("CP277",           "Cp277");
    charsetAliases.put("CSIBM277",        "Cp277");
    charsetAliases.put("IBM-277",         "Cp277");
    charsetAliases.put("IBM277",          "Cp277");
    charsetAliases.put("CP278",           "Cp278");
    charsetAliases.put("CSIBM278",        "Cp278");
    charsetAliases.put("IBM-278",         "Cp278");
    charsetAliases.put("IBM278",          "Cp278");
    charsetAliases.put("CP280",           "Cp280");
    charsetAliases.put("CSIBM280",        "Cp280");
    charsetAliases.put("IBM-280",         "Cp280");
    charsetAliases.put("IBM280",          "Cp280");
    charsetAliases.put("CP284",           "Cp284");
    charsetAliases.put("CSIBM284",        "Cp284");
    charsetAliases.put("IBM-284",         "Cp284");
    charsetAliases.put("IBM284",          "Cp284");
    charsetAliases.put("CP285",           "Cp285");
    charsetAliases.put("CSIBM285",        "Cp285");
    charsetAliases.put("IBM-285",         "Cp285");
    charsetAliases.put("IBM285",          "Cp285");
    charsetAliases.put("CP290",           "Cp290");
    charsetAliases.put("CSIBM290",        "Cp290");
    charsetAliases.put("EBCDIC-JP-KANA",  "Cp290");
    charsetAliases.put("IBM-290",         "Cp290");
    charsetAliases.put("IBM290",          "Cp290");
    charsetAliases.put("CP297",           "Cp297");
    charsetAliases.put("CSIBM297",        "Cp297");
    charsetAliases.put("IBM-297",         "Cp297");
    charsetAliases.put("IBM297",          "Cp297");
    charsetAliases.put("CP420",           "Cp420");
    charsetAliases.put("CSIBM420",        "Cp420");
    charsetAliases.put("IBM-420",         "Cp420");
    charsetAliases.put("IBM420",          "Cp420");
    charsetAliases.put("CP424",           "Cp424");
    charsetAliases.put("CSIBM424",        "Cp424");
    charsetAliases.put("IBM-424",         "Cp424");
    charsetAliases.put("IBM424",          "Cp424");
    charsetAliases.put("437",             "Cp437");
    charsetAliases.put("CP437",           "Cp437");
    charsetAliases.put("CSPC8CODEPAGE437","Cp437");
    charsetAliases.put("IBM-437",         "Cp437");
    charsetAliases.put("IBM437",          "Cp437");
    charsetAliases.put("CP500",           "Cp500");
    charsetAliases.put("CSIBM500",        "Cp500");
    charsetAliases.put("IBM-500",         "Cp500");
    charsetAliases.put("IBM500",          "Cp500");
    charsetAliases.put("CP775",           "Cp775");
    charsetAliases.put("CSPC775BALTIC",   "Cp775");
    charsetAliases.put("IBM-775",         "Cp775");
    charsetAliases.put("IBM775",          "Cp775");
    charsetAliases.put("850",             "Cp850");
    charsetAliases.put("CP850",           "Cp850");
    charsetAliases.put("CSPC850MULTILINGUAL","Cp850");
    charsetAliases.put("IBM-850",         "Cp850");
    charsetAliases.put("IBM850",          "Cp850");
    charsetAliases.put("852",             "Cp852");
    charsetAliases.put("CP852",           "Cp852");
    charsetAliases.put("CSPCP852",        "Cp852");
    charsetAliases.put("IBM-852",         "Cp852");
    charsetAliases.put("IBM852",          "Cp852");
    charsetAliases.put("855",             "Cp855");
    charsetAliases.put("CP855",           "Cp855");
    charsetAliases.put("CSIBM855",        "Cp855");
    charsetAliases.put("IBM-855",         "Cp855");
    charsetAliases.put("IBM855",          "Cp855");
    charsetAliases.put("857",             "Cp857");
    charsetAliases.put("CP857",           "Cp857");
    charsetAliases.put("CSIBM857",        "Cp857");
    charsetAliases.put("IBM-857",         "Cp857");
    charsetAliases.put("IBM857",          "Cp857");
    charsetAliases.put("CCSID00858",      "Cp858");
    charsetAliases.put("CP00858",         "Cp858");
    charsetAliases.put("IBM-858",         "Cp858");
    charsetAliases.put("IBM00858",        "Cp858");
    charsetAliases.put("860",             "Cp860");
    charsetAliases.put("CP860",           "Cp860");
    charsetAliases.put("CSIBM860",        "Cp860");
    charsetAliases.put("IBM-860",         "Cp860");
    charsetAliases.put("IBM860",          "Cp860");
    charsetAliases.put("861",             "Cp861");
    charsetAliases.put("CP-IS",           "Cp861");
    charsetAliases.put("CP861",           "Cp861");
    charsetAliases.put("CSIBM861",        "Cp861");
    charsetAliases.put("IBM-861",         "Cp861");
    charsetAliases.put("IBM861",          "Cp861");
    charsetAliases.put("862",             "Cp862");
    charsetAliases.put("CP862",           "Cp862");
    charsetAliases.put("CSPC862LATINHEBREW","Cp862");
    charsetAliases.put("IBM-862",         "Cp862");
    charsetAliases.put("IBM862",          "Cp862");
    charsetAliases.put("863",             "Cp863");
    charsetAliases.put("CP863",           "Cp863");
    charsetAliases.put("CSIBM863",        "Cp863");
    charsetAliases.put("IBM-863",         "Cp863");
    charsetAliases.put("IBM863",          "Cp863");
    charsetAliases.put("CP864",           "Cp864");
    charsetAliases.put("CSIBM864",        "Cp864");
    charsetAliases.put("IBM-864",         "Cp864");
    charsetAliases.put("IBM864",          "Cp864");
    charsetAliases.put("865",             "Cp865");
    charsetAliases.put("CP865",           "Cp865");
    charsetAliases.put("CSIBM865",        "Cp865");
    charsetAliases.put("IBM-865",         "Cp865");
    charsetAliases.put("IBM865",          "Cp865");
    charsetAliases.put("866",             "Cp866");
    charsetAliases.put("CP866",           "Cp866");
    charsetAliases.put("CSIBM866",        "Cp866");
    charsetAliases.put("IBM-866",         "Cp866");
    charsetAliases.put("IBM866",          "Cp866");
    charsetAliases.put("CP-AR",           "Cp868");
    charsetAliases.put("CP868",           "Cp868");
    charsetAliases.put("CSIBM868",        "Cp868");
    charsetAliases.put("IBM-868",         "Cp868");
    charsetAliases.put("IBM868",          "Cp868");
    charsetAliases.put("CP-GR",           "Cp869");
    charsetAliases.put("CP869",           "Cp869");
    charsetAliases.put("CSIBM869",        "Cp869");
    charsetAliases.put("IBM-869",         "Cp869");
    charsetAliases.put("IBM869",          "Cp869");
    charsetAliases.put("CP870",           "Cp870");
    charsetAliases.put("CSIBM870",        "Cp870");
    charsetAliases.put("IBM-870",         "Cp870");
    charsetAliases.put("IBM870",          "Cp870");
    charsetAliases.put("CP871",           "Cp871");
    charsetAliases.put("CSIBM871",        "Cp871");
    charsetAliases.put("IBM-871",         "Cp871");
    charsetAliases.put("IBM871",          "Cp871");
    charsetAliases.put("CP918",           "Cp918");
    charsetAliases.put("CSIBM918",        "Cp918");
    charsetAliases.put("IBM-918",         "Cp918");
    charsetAliases.put("IBM918",          "Cp918");
    charsetAliases.put("CCSID00924",      "Cp924");
    charsetAliases.put("CP00924",         "Cp924");
    charsetAliases.put("EBCDIC-LATIN9--EURO","Cp924");
    charsetAliases.put("IBM-924",         "Cp924");
    charsetAliases.put("IBM00924",        "Cp924");
    charsetAliases.put("CSEUCPKDFMTJAPANESE","EUCJIS");
    charsetAliases.put("EUC-JP",          "EUCJIS");
    charsetAliases.put("EXTENDED_UNIX_CODE_PACKED_FORMAT_FOR_JAPANESE","EUCJIS");
    charsetAliases.put("GB18030",         "GB18030");
    charsetAliases.put("CSGB2312",        "GB2312");
    charsetAliases.put("GB2312",          "GB2312");
    charsetAliases.put("ISO-2022-CN",     "ISO2022CN");
    charsetAliases.put("CSISO2022KR",     "ISO2022KR");
    charsetAliases.put("ISO-2022-KR",     "ISO2022KR");
    charsetAliases.put("CP819",           "ISO8859_1");
    charsetAliases.put("CSISOLATIN1",     "ISO8859_1");
    charsetAliases.put("IBM-819",         "ISO8859_1");
    charsetAliases.put("IBM819",          "ISO8859_1");
    charsetAliases.put("ISO-8859-1",      "ISO8859_1");
    charsetAliases.put("ISO-IR-100",      "ISO8859_1");
    charsetAliases.put("ISO_8859-1",      "ISO8859_1");
    charsetAliases.put("L1",              "ISO8859_1");
    charsetAliases.put("LATIN1",          "ISO8859_1");
    charsetAliases.put("CSISOLATIN2",     "ISO8859_2");
    charsetAliases.put("ISO-8859-2",      "ISO8859_2");
    charsetAliases.put("ISO-IR-101",      "ISO8859_2");
    charsetAliases.put("ISO_8859-2",      "ISO8859_2");
    charsetAliases.put("L2",              "ISO8859_2");
    charsetAliases.put("LATIN2",          "ISO8859_2");
    charsetAliases.put("CSISOLATIN3",     "ISO8859_3");
    charsetAliases.put("ISO-8859-3",      "ISO8859_3");
    charsetAliases.put("ISO-IR-109",      "ISO8859_3");
    charsetAliases.put("ISO_8859-3",      "ISO8859_3");
    charsetAliases.put("L3",              "ISO8859_3");
    charsetAliases.put("LATIN3",          "ISO8859_3");
    charsetAliases.put("CSISOLATIN4",     "ISO8859_4");
    charsetAliases.put("ISO-8859-4",      "ISO8859_4");
    charsetAliases.put("ISO-IR-110",      "ISO8859_4");
    charsetAliases.put("ISO_8859-4",      "ISO8859_4");
    charsetAliases.put("L4",              "ISO8859_4");
    charsetAliases.put("LATIN4",          "ISO8859_4");
    charsetAliases.put("CSISOLATINCYRILLIC","ISO8859_5");
    charsetAliases.put("CYRILLIC",        "ISO8859_5");
    charsetAliases.put("ISO-8859-5",      "ISO8859_5");
    charsetAliases.put("ISO-IR-144",      "ISO8859_5");
    charsetAliases.put("ISO_8859-5",      "ISO8859_5");
    charsetAliases.put("ARABIC",          "ISO8859_6");
    charsetAliases.put("ASMO-708",        "ISO8859_6");
    charsetAliases.put("CSISOLATINARABIC","ISO8859_6");
    charsetAliases.put("ECMA-114",        "ISO8859_6");
    charsetAliases.put("ISO-8859-6",      "ISO8859_6");
    charsetAliases.put("ISO-IR-127",      "ISO8859_6");
    charsetAliases.put("ISO_8859-6",      "ISO8859_6");
    charsetAliases.put("CSISOLATINGREEK", "ISO8859_7");
    charsetAliases.put("ECMA-118",        "ISO8859_7");
    charsetAliases.put("ELOT_928",        "ISO8859_7");
    charsetAliases.put("GREEK",           "ISO8859_7");
    charsetAliases.put("GREEK8",          "ISO8859_7");
    charsetAliases.put("ISO-8859-7",      "ISO8859_7");
    charsetAliases.put("ISO-IR-126",      "ISO8859_7");
    charsetAliases.put("ISO_8859-7",      "ISO8859_7");
    charsetAliases.put("CSISOLATINHEBREW","ISO8859_8");
    charsetAliases.put("HEBREW",          "ISO8859_8");
    charsetAliases.put("ISO-8859-8",      "ISO8859_8");
    charsetAliases.put("ISO-8859-8-I",    "ISO8859_8");
    charsetAliases.put("ISO-IR-138",      "ISO8859_8");
    charsetAliases.put("ISO_8859-8",      "ISO8859_8");
    charsetAliases.put("CSISOLATIN5",     "ISO8859_9");
    charsetAliases.put("ISO-8859-9",      "ISO8859_9");
    charsetAliases.put("ISO-IR-148",      "ISO8859_9");
    charsetAliases.put("ISO_8859-9",      "ISO8859_9");
    charsetAliases.put("L5",              "ISO8859_9");
    charsetAliases.put("LATIN5",          "ISO8859_9");
    charsetAliases.put("CSISO2022JP",     "JIS");
    charsetAliases.put("ISO-2022-JP",     "JIS");
    charsetAliases.put("CSISO13JISC6220JP","JIS0201");
    charsetAliases.put("X0201",           "JIS0201");
    charsetAliases.put("CSISO87JISX0208", "JIS0208");
    charsetAliases.put("ISO-IR-87",       "JIS0208");
    charsetAliases.put("X0208",           "JIS0208");
    charsetAliases.put("X0208DBIJIS_X0208-1983","JIS0208");
    charsetAliases.put("CSISO159JISX02121990","JIS0212");
    charsetAliases.put("ISO-IR-159",      "JIS0212");
    charsetAliases.put("X0212",           "JIS0212");
    charsetAliases.put("CSKOI8R",         "KOI8_R");
    charsetAliases.put("KOI8-R",          "KOI8_R");
    charsetAliases.put("EUC-KR",          "KSC5601");
    charsetAliases.put("CSWINDOWS31J",    "MS932");
    charsetAliases.put("WINDOWS-31J",     "MS932");
    charsetAliases.put("CSSHIFTJIS",      "SJIS");
    charsetAliases.put("MS_KANJI",        "SJIS");
    charsetAliases.put("SHIFT_JIS",       "SJIS");
    charsetAliases.put("TIS-620",         "TIS620");
    charsetAliases.put("UTF-16BE",        "UTF-16BE");
    charsetAliases.put("UTF-16LE",        "UTF-16LE");
    charsetAliases.put("UTF-8",           "UTF8");
  }
}
