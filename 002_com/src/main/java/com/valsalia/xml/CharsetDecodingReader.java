/*
 * Turns bytes from a ChunkBuffer into chars and serves them by char position, either in sequence
 * through decode or at any position through readAt. The constructor reads up to 256 leading bytes
 * to settle the encoding: a given name comes first, then a byte order mark or signature, then
 * UTF-8. A tokenizer then reads the start of the decoded text, and a declared name can replace the
 * encoding before the bytes are decoded again. Both read methods share one window of decoded chars
 * and refill it from a byte offset. When the decoder's maximum char and byte lengths differ, a
 * sorted index of segments lets seekDecoded turn a char position into a byte offset; otherwise
 * char positions are used as byte offsets directly.
 */
package com.valsalia.xml;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.IntList;
import com.valsalia.collect.LongList;
import com.valsalia.concurrent.ChunkBuffer;
import java.sql.SQLException;

public final class CharsetDecodingReader implements Declaration {

    /**
     * Returns the encoding finally chosen, which may be a name declared inside the document
     * instead of the one given to the constructor.
     */
    public String getEncoding() {
        return encoding;
    }

    // detect encoding and byte order mark from the leading bytes
    private String detectCharset(byte[] bs) {
        // A byte order mark found by CharsetUtil wins, and its bytes are kept in bomBytes so
        // decoding starts after them.
        int charsetIndex = CharsetUtil.detectBom(bs);
        if (charsetIndex >= 0) {
            bomBytes = CharsetUtil.bomBytes(charsetIndex);
            return CharsetUtil.bomCharset(charsetIndex);
        }
        int cs = -1;
        // Otherwise the first entry of encodingSignatures that prefixes the buffer picks the
        // encoding at the same index in signatureEncodings. A buffer shorter than a signature
        // cannot match it.
        for (int i = 0; i < XmlNodeHelper.encodingSignatures.length; i++) {
            byte[] utf32Marker = XmlNodeHelper.encodingSignatures[i];
            if (bs.length >= utf32Marker.length && ArrayOps.compareRange(bs, 0, utf32Marker.length, utf32Marker) == 0) {
                cs = i;
                break;
            }
        }
        if (cs >= 0) {
            // Only a match on the last signature sets bomBytes, so only those bytes are skipped;
            // after any other match the signature bytes are decoded as text.
            if (cs == XmlNodeHelper.encodingSignatures.length - 1) {
                bomBytes = XmlNodeHelper.encodingSignatures[XmlNodeHelper.encodingSignatures.length - 1];
            }
            return XmlNodeHelper.signatureEncodings[cs];
        } else {
            // Null makes the constructor fall back to UTF-8.
            return null;
        }
    }

    // initialize decoder
    private void initDecoder() throws XmlException {
        // The five ids in CHARSET_TABLE select built-in decoders, and every other name takes the
        // default branch.
        int charsetId = CHARSET_TABLE.get(encoding);
        switch (charsetId) {
        case ENCODING_UTF8:
            decoder = new SimpleUtf8Decoder();
            break;
        case ENCODING_UTF16LE:
            decoder = new Utf16Decoder();
            break;
        case ENCODING_UTF16BE:
            decoder = new Utf16BeDecoder();
            break;
        case ENCODING_ISO88591:
            decoder = new XmlCharReader();
            break;
        case ENCODING_ASCII:
            decoder = new AsciiDecoder();
            break;
        default:
            // A name that CharsetUtil knows gets a ByteCharDecoder by its table index; any
            // remaining name is handed to Utf8Decoder.
            int index = CharsetUtil.findCharsetIndex(encoding);
            if (index >= 0) {
                decoder = new ByteCharDecoder(index);
            } else {
                decoder = new Utf8Decoder(encoding);
            }
            break;
        }
        // The constructor compares these two maxima, after the last initDecoder call, to decide
        // whether to build the segment index.
        decoderStart = decoder.getMaxCharLength();
        decoderEnd = decoder.getMaxByteLength();
    }

    public CharsetDecodingReader(Object parser0, ChunkBuffer s, String encoding0) throws XmlException {

        this.source = s;

        try {
            // find encoding
            byte[] bind = rawBuffer;
            // index is the count of bytes actually read into rawBuffer. The same bytes are decoded
            // again if the declared encoding changes.
            int index = source.readRange(0, bind, 0, 256);

            // Detection runs only when at least 4 bytes were read; a given name is always used.
            if (index >= 4 || encoding0 != null) {
                if (encoding0 == null) {
                    encoding = this.detectCharset(bind);
                    if (encoding == null) {
                        encoding = "UTF-8";
                    }
                } else {
                    // The alias is resolved first. "Unicode" then needs the detected byte order:
                    // anything but a detected UTF-16LE becomes UTF-16BE.
                    encoding0 = XmlNodeHelper.resolveCharsetAlias(encoding0);
                    encoding = encoding0;
                    if (encoding.equals("Unicode")) {
                        encoding = this.detectCharset(bind);
                        if (encoding == null || !encoding.equals("UTF-16LE")) {
                            encoding = "UTF-16BE";
                        }
                    }
                }
            }
            this.initDecoder();

            // decode
            int charStart = bomBytes == null ? 0 : bomBytes.length;
            int readed = index - charStart;
            bufferStart = charStart;
            cachedStart = 0;
            // decodeCounts receives the number of bytes consumed and chars produced. The tokenizer
            // below scans only those chars.
            decoder.decode(bind, charStart, readed, charBuffer, 0, 128, decodeCounts);
            // find encoding again
            if (parser0 instanceof XmlDeclaration) {
                XmlTokenizer parser2 = new XmlTokenizer((XmlDeclaration) parser0, charBuffer, 0, (decodeCounts[1]));
                int token = parser2.nextToken();
                if (token == 1) {
                    String encoding2 = ((XmlDeclaration) parser0).encoding;
                    encoding2 = XmlNodeHelper.resolveCharsetAlias(encoding2);
                    // A declared UTF-16 spelling is ignored when a byte order mark was found.
                    // Without this, a UTF-16LE mark with a "UTF-16" declaration would switch to
                    // UTF-16BE through CHARSET_TABLE.
                    if (encoding2 != null && !encoding2.equals(encoding0)
                            && !(bomBytes != null && (encoding2.equals("Unicode") || encoding2.equalsIgnoreCase("UTF-16") || encoding2.equalsIgnoreCase("UTF16")))) {
                        encoding = encoding2;
                        this.initDecoder();
                        decoder.decode(bind, charStart, readed, charBuffer, 0, 128, decodeCounts);
                    }
                }
            } else {
                // Any other parser must be a NamespaceBinding2, or the cast fails. The value read
                // into its namespaceUri field is used as the declared name, with no byte order
                // mark exception.
                NamespaceTokenizer parser2 = new NamespaceTokenizer((NamespaceBinding2) parser0, charBuffer, 0, (decodeCounts[1]));
                int token = parser2.nextToken();
                if (token == 1) {
                    String encoding2 = ((NamespaceBinding2) parser0).namespaceUri;
                    encoding2 = XmlNodeHelper.resolveCharsetAlias(encoding2);
                    if (encoding2 != null && !encoding2.equals(encoding0)) {
                        encoding = encoding2;
                        this.initDecoder();
                        decoder.decode(bind, charStart, readed, charBuffer, 0, 128, decodeCounts);
                    }
                }
            }
            // buffer should be created and added
            if (decoderStart != decoderEnd) {
                // The first window becomes the first segment: decodeCounts[0] bytes from charStart
                // map to decodeCounts[1] chars starting at char 0.
                this.charOffsets = new LongList(16);
                this.charLengths = new IntList(16);
                this.byteOffsets = new LongList(16);
                this.byteLengths = new IntList(16);
                this.updateIndex(charStart, decodeCounts[0], decodeCounts[1]);
            }
        } catch (SQLException ex) {
            // Read failures from the ChunkBuffer surface as XmlException "8" carrying the SQL
            // message, as in every method here that touches the source.
            throw new XmlException(2, "8", ex.getMessage());
        }
    }

    public void close() throws XmlException {
        if (source != null) {
            try {
                source.close();
            } catch (SQLException ex) {
                throw new XmlException(2, "8", ex.getMessage());
            }
        }
    }

    /**
     * Copies up to len chars from position into buffer and advances position. It refills the
     * window at most once, so the count returned can be less than len; -1 means the source had no
     * more bytes and nothing was copied.
     */
    public synchronized int decode(char[] buffer, int off, int len) throws XmlException {
        int rh = 0;
        int ahead = 0;
        // data is the number of cached chars at or after position. It is positive only while
        // position lies before the end of the window.
        long data = cachedStart + decodeCounts[1] - position;
        long readed;
        if (data > 0) {
            readed = position - cachedStart;
            if (readed >= 0) {
                if (data > len) {
                    data = len;
                }
                System.arraycopy(charBuffer, (int) (readed), buffer, off, (int) data);
                position += data;
                rh = (int) data;
                off += rh;
                len -= rh;
            } else {
                // position lies before the window, but the request ends inside it. The overlapping
                // tail is copied to the end of buffer now, and ahead lets position skip it later.
                // Example: with a window of 50 chars at 100, position 90 and len 20, chars 100 to
                // 109 fill the last 10 slots and len drops to 10; the refill copies 90 to 99, and
                // position ends at 110.
                readed = position + len - cachedStart;
                if (readed > 0 && position + len < cachedStart + decodeCounts[1]) {
                    rh = (int) readed;
                    ahead = rh;
                    System.arraycopy(charBuffer, 0, buffer, off + len - rh, rh);
                    len -= rh;
                }
            }
        }
        // prepare for charBuffer
        if (len > 0) {
            // Reading straight on from the window's end needs no seek, because the next bytes
            // follow the decodeCounts[0] bytes the window used.
            if (position == cachedStart + decodeCounts[1]) {
                bufferStart += decodeCounts[0];
                cachedStart = position;
            } else {
                // Without an index, the char position is taken as the byte offset. With one,
                // seekDecoded finds the byte offset where that char begins.
                if (charOffsets == null) {
                    bufferStart = position;
                    cachedStart = position;
                } else {
                    bufferStart = seekDecoded(position);
                    cachedStart = position;
                }
            }
            // decode from the start of position
            try {
                readed = source.readAt(bufferStart, rawBuffer);
                if (readed >= 0) {
                    // The new window replaces charBuffer and decodeCounts, and its first char sits
                    // at cachedStart.
                    decoder.encode(rawBuffer, 0, (int) readed, charBuffer, 0, charBuffer.length, decodeCounts);
                    int remain = (len <= decodeCounts[1]) ? len : decodeCounts[1];
                    if (remain > 0) {
                        System.arraycopy(charBuffer, 0, buffer, off, remain);
                        position += remain;
                        rh += remain;
                    }
                    if (charOffsets != null) {
                        // Each refill is recorded in the index so later seeks can land in this
                        // stretch directly.
                        this.updateIndex(bufferStart, decodeCounts[0], decodeCounts[1]);
                    }
                } else {
                    // At the end of the source the window is emptied so the next call sees no
                    // cached chars. A partial result still returns its count.
                    decodeCounts[1] = decodeCounts[0] = 0;
                    return rh == 0 ? -1 : rh;
                }
            } catch (SQLException ex) {
                throw new XmlException(2, "8", ex.getMessage());
            }
        }
        // The tail copied ahead is already counted in rh; only position still has to move past it.
        position += ahead;
        return rh;
    }

    /**
     * Uses the same window logic as decode but for an explicit char position. The parameter source
     * shadows the ChunkBuffer field, which is reached as this.source. The position field is left
     * unchanged while the shared window moves.
     */
    protected synchronized int readAt(long source, char[] target, int offset, int number) throws XmlException {
        int rh = 0;
        long readed;
        long data = cachedStart + decodeCounts[1] - source;
        if (data > 0) {
            readed = source - cachedStart;
            if (readed >= 0) {
                if (data > number) {
                    data = number;
                }
                if (data < 0) {
                    System.out.println(source + ":" + data + ":" + offset + ":" + readed + ":" + charBuffer.length);
                }
                System.arraycopy(charBuffer, (int) readed, target, offset, (int) data);
                source += data;
                rh = (int) data;
                offset += rh;
                number -= rh;
            } else {
                readed = source + number - cachedStart;
                if (readed > 0 && source + number < cachedStart + decodeCounts[1]) {
                    rh = (int) readed;
                    System.arraycopy(charBuffer, 0, target, offset + number - rh, rh);
                    number -= rh;
                }
            }
        }
        // prepare for charBuffer
        if (number > 0) {
            if (source == cachedStart + decodeCounts[1]) {
                bufferStart += decodeCounts[0];
                cachedStart = source;
            } else {
                if (charOffsets == null) {
                    bufferStart = source;
                    cachedStart = source;
                } else {
                    bufferStart = seekDecoded(source);
                    cachedStart = source;
                }
            }
            // decode from the start of pos
            try {
                readed = this.source.readAt(bufferStart, rawBuffer);
                if (readed >= 0) {
                    decoder.encode(rawBuffer, 0, (int) readed, charBuffer, 0, charBuffer.length, decodeCounts);
                    int remain = (number <= decodeCounts[1]) ? number : decodeCounts[1];
                    if (remain > 0) {
                        System.arraycopy(charBuffer, 0, target, offset, remain);
                        source += remain;
                        rh += remain;
                    }
                    if (charOffsets != null) {
                        this.updateIndex(bufferStart, decodeCounts[0], decodeCounts[1]);
                    }
                } else {
                    decodeCounts[1] = decodeCounts[0] = 0;
                    return rh == 0 ? -1 : rh;
                }
            } catch (SQLException ex) {
                throw new XmlException(2, "8", ex.getMessage());
            }
        }
        return rh;
    }

    public int charWidth(int length) {
        int min = 0;
        // Moves position back by up to length chars, stopping at 0, and returns the distance
        // moved. For example, position 5 with length 8 moves to 0 and returns 5.
        if (this.position < length) {
            min = (int) this.position;
        } else {
            min = length;
        }
        this.position -= min;
        return min;
    }

    /**
     * Records that byteLength bytes starting at byteStart decode to charLength chars, splitting or
     * trimming overlapping segments. A zero byteLength records nothing.
     */
    private void updateIndex(long byteStart, int byteLength, int charLength) throws XmlException {
        if (byteLength > 0) {
            // find index position
            int index;
            // The segment last inserted (cursor) is tried first. It matches when byteStart falls
            // between its start and the next segment's start, or inside the final segment;
            // otherwise binary search gives the match or the insertion point.
            if ((cursor + 1 < charOffsets.getSize() && byteStart >= charOffsets.get(cursor) && byteStart < charOffsets.get(cursor + 1))
                    || (cursor + 1 == charOffsets.getSize()
                            && (byteStart >= charOffsets.get(cursor) && byteStart < charOffsets.get(cursor) + charLengths.get(cursor)))) {
                index = cursor;
            } else {
                index = ArrayOps.binarySearch(charOffsets.getData(), 0, charOffsets.getSize(), byteStart);
                if (index < 0) {
                    index = -index - 1;
                }
            }
            // append at last or insert in middle
            int append;
            // append is the distance from the found segment's byte start to byteStart; at the end
            // of the list it is the gap after the last segment's end. It is negative when
            // byteStart comes before the segment found.
            if (index == charOffsets.getSize()) {
                if (index == 0) {
                    append = 0;
                } else {
                    append = (int) (byteStart - charOffsets.get(index - 1) - charLengths.get(index - 1));
                }
            } else {
                append = (int) (byteStart - charOffsets.get(index));
            }
            // For a gap after the last segment, a range with one byte per char grows backwards
            // over the gap. Any other range gets the gap inserted as its own segment with equal
            // byte and char counts. Example: if the last segment ends at byte 100 and the range is
            // 120 to 150, a 100 to 120 segment of 20 chars goes in before it.
            if (append != 0 && index >= charOffsets.getSize()) { // add new, change next
                if (byteLength == charLength) {
                    byteLength = byteLength + append;
                    charLength = byteLength;
                    byteStart -= append;
                } else {
                    charOffsets.insert(index, byteStart - append);
                    charLengths.insert(index, append);
                    byteOffsets.insert(index, byteOffsets.getSize() == 0 ? 0 : byteOffsets.get(index - 1) + byteLengths.get(index - 1));
                    byteLengths.insert(index, append);
                    index += 1;
                }
            } else { // replace existing
                if (append > 0) {
                    // For a segment with one byte per char, only the part of the range past its
                    // end is kept, counting one char per covered byte. Example: segment 0 to 100
                    // and range 80 to 130 with 50 chars leave 100 to 130 with 30 chars, placed at
                    // the next index.
                    if (charLengths.get(index) == byteLengths.get(index)) {
                        append = (int) (byteStart + byteLength - (charOffsets.get(index) + charLengths.get(index)));
                        if (append <= 0) {
                            return;
                        }
                        byteStart += byteLength - append;
                        charLength -= byteLength - append;
                        byteLength = append;
                        index += 1;
                    } else {
                        // When the new range ends exactly where the segment ends, the segment is
                        // shortened by the range's byte and char counts so the range can be
                        // inserted after it.
                        if (charOffsets.get(index) + charLengths.get(index) == byteStart + byteLength) {
                            charOffsets.set(index, charOffsets.get(index));
                            charLengths.set(index, charLengths.get(index) - byteLength);
                            byteOffsets.set(index, byteOffsets.get(index));
                            byteLengths.set(index, byteLengths.get(index) - charLength);
                            index += 1;
                        } else { // need re-decode
                            // Otherwise the segment's bytes before byteStart are decoded again in
                            // byteBuf-sized chunks. Each chunk becomes its own segment, and the
                            // rest of the segment moves past it, until those bytes are covered or
                            // the source stops.
                            int rh;
                            long tmpXx = byteStart - append;
                            while (append > 0) {
                                int len = append;
                                if (len > byteBuf.length) {
                                    len = byteBuf.length;
                                }
                                try {
                                    rh = source.readRange(tmpXx, byteBuf, 0, len);
                                } catch (SQLException ex) {
                                    throw new XmlException(2, "8", ex.getMessage());
                                }
                                if (rh <= 0) {
                                    break;
                                } else {
                                    decoder.encode(byteBuf, 0, rh, charBuf, 0, charBuf.length, decodeResult);
                                    charOffsets.insert(index, tmpXx);
                                    charLengths.insert(index, decodeResult[0]);
                                    byteOffsets.insert(index, index == 0 ? 0 : byteOffsets.get(index - 1) + byteLengths.get(index - 1));
                                    byteLengths.insert(index, decodeResult[1]);
                                    index += 1;
                                    append -= decodeResult[0];
                                    charOffsets.set(index, tmpXx + decodeResult[0]);
                                    charLengths.set(index, charLengths.get(index) - decodeResult[0]);
                                    byteOffsets.set(index, byteOffsets.get(index - 1) + decodeResult[1]);
                                    byteLengths.set(index, byteLengths.get(index) - decodeResult[1]);
                                }
                            }
                        }
                    }
                }
                // deal with position
                if (index < charOffsets.getSize()) {
                    append = charLengths.get(index) - byteLength;
                    if (append > 0) {
                        if (charLengths.get(index) == byteLengths.get(index)) {
                            return;
                        }
                        charOffsets.set(index, charOffsets.get(index) + byteLength);
                        charLengths.set(index, charLengths.get(index) - byteLength);
                        byteOffsets.set(index, byteOffsets.get(index) + charLength);
                        byteLengths.set(index, byteLengths.get(index) - charLength);
                    } else {
                        if (append == 0) {
                            return;
                        }
                        byteStart += charLengths.get(index);
                        byteLength -= charLengths.get(index);
                        charLength -= byteLengths.get(index);
                        index += 1;
                    }
                }
            }
            if (byteLength > 0) {
                // Whatever remains becomes a new segment whose char start continues from the
                // previous segment, and cursor moves to it.
                charOffsets.insert(index, byteStart);
                charLengths.insert(index, byteLength);
                byteOffsets.insert(index, index == 0 ? 0 : byteOffsets.get(index - 1) + byteLengths.get(index - 1));
                byteLengths.insert(index, charLength);
                cursor = index;
            }
        }
    }

    /**
     * Returns the byte offset where char pos begins, decoding and indexing bytes as needed. Inside
     * a segment with one byte per char, the result is its byte start plus the char distance: a
     * segment at byte 40 and char 30 gives byte 45 for pos 35.
     */
    private long seekDecoded(long pos) throws XmlException {
        long src = 0;
        if (byteOffsets.getSize() > 0) {
            int i, delta, xsize;
            long begin;
            // Uses the same cursor shortcut and binary search as updateIndex, but on char starts.
            if ((cursor + 1 < byteOffsets.getSize() && pos >= byteOffsets.get(cursor) && pos < byteOffsets.get(cursor + 1))
                    || (cursor + 1 == byteOffsets.getSize()
                            && (pos >= byteOffsets.get(cursor) && pos < byteOffsets.get(cursor) + byteLengths.get(cursor)))) {
                i = cursor;
            } else {
                i = ArrayOps.binarySearch(byteOffsets.getData(), 0, byteOffsets.getSize(), pos);
                if (i < 0) {
                    i = -i - 1;
                }
            }
            if (i == charOffsets.getSize()) {
                // Past the last segment, delta counts chars from that segment's end.
                delta = (int) (pos - byteOffsets.get(i - 1) - byteLengths.get(i - 1));
            } else {
                delta = (int) (pos - byteOffsets.get(i));
            }

            if (delta == 0) {
                if (i == charOffsets.getSize()) {
                    begin = charOffsets.get(i - 1) + charLengths.get(i - 1);
                } else {
                    begin = charOffsets.get(i);
                }
                return begin;
            } else {
                if (i < charOffsets.getSize()) {
                    if (charLengths.get(i) == byteLengths.get(i)) {
                        begin = charOffsets.get(i) + delta;
                        return begin;
                    } else {
                        // In a variable-width segment, bytes are decoded from the segment start
                        // with output capped at delta chars. Each piece is indexed, and the search
                        // returns the byte offset just after the piece whose chars reach delta.
                        src = charOffsets.get(i);
                        xsize = charLengths.get(i);
                        while (xsize > 0) {
                            int read = xsize;
                            if (read > byteBuf.length) {
                                read = byteBuf.length;
                            }
                            int noted;
                            try {
                                noted = source.readRange(src, byteBuf, 0, read);
                            } catch (SQLException ex) {
                                throw new XmlException(2, "8", ex.getMessage());
                            }
                            if (noted > 0) {
                                decoder.encode(byteBuf, 0, noted, charBuf, 0, delta > charBuf.length ? charBuf.length : delta, decodeResult);
                                // If no bytes were consumed, decoding cannot move forward here, so
                                // the search falls through to reading at src.
                                if (decodeResult[0] == 0) {
                                    break;
                                } else if (delta == decodeResult[1] || (decodeResult[0] == decodeResult[1] && delta < decodeResult[1])) {
                                    this.updateIndex(src, decodeResult[0], decodeResult[1]);
                                    return src + decodeResult[0];
                                }
                                xsize -= decodeResult[0];
                                src += decodeResult[0];
                                delta -= decodeResult[1];
                                this.updateIndex(src - decodeResult[0], decodeResult[0], decodeResult[1]);
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    // pos lies beyond every indexed char, so decoding starts at the end of the
                    // indexed bytes.
                    src = charOffsets.get(i - 1) + charLengths.get(i - 1);
                }
            }
        }
        // if no brand new chunk hit, read from offset
        try {
            // One buffer is decoded at src and indexed, then the search runs again with the new
            // segment. The recursion stops and returns src once the source has no bytes or nothing
            // decodes.
            int readed = source.readAt(src, byteBuf);
            if (readed >= 0) {
                decoder.encode(byteBuf, 0, readed, charBuf, 0, charBuf.length, decodeResult);
                this.updateIndex(src, decodeResult[0], decodeResult[1]);
            }
            if (readed < 0 || decodeResult[0] == 0) {
                return src;
            }
        } catch (SQLException ex) {
            throw new XmlException(2, "8", ex.getMessage());
        }
        return this.seekDecoded(pos);
    }

    /**
     * Decodes bytes from start, updating the index, and returns the number of chars decoded.
     */
    private int fillDecoded(long start, int length) throws XmlException {
        int gained = 0, read, rem = length;
        // length is a byte budget. The loop also stops early when the source returns nothing or a
        // chunk consumes no bytes.
        while (rem > 0) {
            read = rem;
            if (read > byteBuf.length) {
                read = byteBuf.length;
            }
            try {
                read = source.readRange(start, byteBuf, 0, read);
            } catch (SQLException ex) {
                throw new XmlException(2, "8", ex.getMessage());
            }
            if (read > 0) {
                decoder.encode(byteBuf, 0, read, charBuf, 0, charBuf.length, decodeResult);
                rem -= decodeResult[0];
                start += decodeResult[0];
                gained += decodeResult[1];
                if (decodeResult[0] == 0) {
                    break;
                } else {
                    this.updateIndex(start, decodeResult[0], decodeResult[1]);
                }
            } else {
                break;
            }
        }
        return gained;
    }

    private String encoding; // encoding name

    private CharsetCodec decoder; // decoder need to reuse

    /**
     * These hold the decoder's maximum char length and maximum byte length. The segment index
     * exists only when they differ.
     */
    private int decoderStart, decoderEnd;

    private byte[] bomBytes; // byte order mark

    /**
     * Ids stored in CHARSET_TABLE and switched on by initDecoder.
     */
    private static final int ENCODING_UTF8 = 1;

    private static final int ENCODING_ASCII = 2;

    private static final int ENCODING_ISO88591 = 3;

    private static final int ENCODING_UTF16LE = 4;

    private static final int ENCODING_UTF16BE = 5;

    /**
     * Maps each accepted encoding spelling to one of the ids above. "UTF-16" and "UTF16" both map
     * to UTF-16BE.
     */
    private static ColumnIndex CHARSET_TABLE;

    static {
        CHARSET_TABLE = new ColumnIndex(30, true);
        CHARSET_TABLE.put("UTF-8", ENCODING_UTF8);
        CHARSET_TABLE.put("UTF8", ENCODING_UTF8);
        CHARSET_TABLE.put("US-ASCII", ENCODING_ASCII);
        CHARSET_TABLE.put("ASCII", ENCODING_ASCII);
        CHARSET_TABLE.put("ISO-8859-1", ENCODING_ISO88591);
        CHARSET_TABLE.put("ISO8859_1", ENCODING_ISO88591);
        CHARSET_TABLE.put("UnicodeLittle", ENCODING_UTF16LE);
        CHARSET_TABLE.put("UnicodeLittleUnmarked", ENCODING_UTF16LE);
        CHARSET_TABLE.put("UTF-16LE", ENCODING_UTF16LE);
        CHARSET_TABLE.put("UTF-16", ENCODING_UTF16BE);
        CHARSET_TABLE.put("UnicodeBig", ENCODING_UTF16BE);
        CHARSET_TABLE.put("UnicodeBigUnmarked", ENCODING_UTF16BE);
        CHARSET_TABLE.put("UTF-16BE", ENCODING_UTF16BE);
        CHARSET_TABLE.put("UTF16", ENCODING_UTF16BE);
    }

    private ChunkBuffer source;

    /**
     * decode advances position and charWidth moves it back. readAt and seekDecoded leave it
     * unchanged.
     */
    private long position; // current char position

    /**
     * Byte window for refills. In the constructor it also holds the leading bytes probed for the
     * encoding.
     */
    private byte[] rawBuffer = new byte[2048];

    /**
     * Decoded window shared by decode and readAt. It holds decodeCounts[1] chars starting at char
     * position cachedStart.
     */
    private char[] charBuffer = new char[2048];

    /**
     * Adding decodeCounts[0] to this gives the offset of the next unread bytes.
     */
    private long bufferStart; // start position in source stream

    private long cachedStart; // char position of charBuffer[0]

    private int[] decodeCounts = new int[2]; // [byteCount, charCount]

    /**
     * Segment index, created only for decoders with differing maxima. charOffsets and charLengths
     * hold byte starts and byte counts, sorted by start; byteOffsets and byteLengths hold the
     * matching char starts and char counts.
     */
    private LongList charOffsets;
    private IntList charLengths;
    private LongList byteOffsets;
    private IntList byteLengths;
    /**
     * Segment most recently inserted, tried before any binary search.
     */
    private int cursor;

    /**
     * Scratch buffers for seeking and indexing, kept apart from rawBuffer and charBuffer so
     * re-decoding never overwrites the cached window.
     */
    private byte[] byteBuf = new byte[2048];

    private char[] charBuf = new char[2048];

    private int[] decodeResult = new int[2];
}
