/*
 * Decodes characters from a byte source read by offset, choosing a charset from a caller-given
 * name or from the first bytes, and serves both sequential reads through a cached buffer and
 * random reads at a char position. The constructor reads the first 128 bytes, resolves the charset
 * and any leading marker bytes to skip, builds the decoder and, when the decoder's row and column
 * counts differ, sets up a block index. readChars keeps readPosition, bufferStart and blockOffset
 * in step with the chars held in buffer, while readAt leaves them alone and decodes into pooled
 * scratch buffers. With the index, both map a char position to a byte offset through
 * locateByteOffset, which decodes and records new blocks through updateBlockIndex; without it, a
 * char position is used as the byte offset.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class CachedCharReader implements com.dorlafen.global.CharStream {
	/**
	 * Holds the last block decoded for sequential reads: bytes from the source and the chars
	 * fillBlock produced, with byteEnd and charEnd giving how many of each are valid. Other
	 * decoding goes through pooled buffers, so these cached chars stay intact between readChars
	 * calls.
	 */
	protected ScratchBuffer buffer;
	
	/**
	 * Char position of the next sequential read; readChars advances it and readInt moves it back.
	 */
	private long readPosition;
	/**
	 * Byte offset in the source that buffer's bytes were read from; it starts past any skipped
	 * marker bytes.
	 */
	private long blockOffset;
	/**
	 * Char position of buffer.chars[0], so the cached chars cover bufferStart up to bufferStart +
	 * buffer.charEnd.
	 */
	private long bufferStart;

	/**
	 * After the constructor's own branches this is never null, since each branch ends in a
	 * detected, given or default name.
	 */
	protected String charsetName;

	protected BlockTransfer converter;
	private BlockSource source;	
	/**
	 * Leading bytes to skip, set only by detectCharset; null means the first block starts at byte
	 * 0.
	 */
	private byte[] bom;
	
	/**
	 * Returns the resolved charset, which can differ from the name given to the constructor.
	 */
	public String getName() {
		return charsetName;
	}
	
	/**
	 * Tries StringUtil's marker lookup first and, on a hit, records its bytes so the constructor
	 * skips them. Otherwise it compares the leading bytes with each boms row in order and returns
	 * the bomCharsets entry at the same index, or null when no row matches. The parameter shadows
	 * the field, so this.bom is needed to record a marker.
	 */
	private String detectCharset(byte[] bom) {
		int i = com.dorlafen.global.StringUtil.findBom(bom);
		if (i >= 0) {
			this.bom = com.dorlafen.global.StringUtil.getBomBytes(i);
			return com.dorlafen.global.StringUtil.getBomCharset(i);
		}
		for (i = 0; i < boms.length; i++) {
			if (bom.length >= boms[i].length && 
					com.dorlafen.global.ArrayUtil.compare(bom, 0, boms[i].length, boms[i]) == 0) {
				// Only a match on the last row stores its pattern as bytes to skip; matches on the
				// other rows leave bom null, so those bytes are decoded as text.
				if( i == boms.length -1) {
					this.bom = boms[i];
				}
				return bomCharsets[i];
			}
		}
		return null;
	}
	
	/**
	 * Patterns are checked in row order and paired by index with bomCharsets, so both arrays must
	 * keep the same length and order.
	 */
	private static final byte[][] boms = {
		{0, 0, 0, 60}, // ucs-4
		{60, 0, 0, 0}, // ucs-4
		{0, 0, 60, 0}, // ucs-4
		{0, 60, 0, 0}, // ucs-4
		{0, 60, 0, 63}, // utf16 big
		{60, 0, 63, 0}, // utf16 little
		{60, 63, 120, 109}, // utf-8
		{76, 111, -89, -108}, // ebcdic
	};
	/**
	 * Charset names for the boms rows at the same index.
	 */
	private static final String bomCharsets[] = {
		"ISO-10646-UCS-4",
		"ISO-10646-UCS-4",
		"ISO-10646-UCS-4",
		"ISO-10646-UCS-4",
		"UTF-16BE",
		"UTF-16LE",
		"UTF-8",
		"Cp037",
	};


	/**
	 * Looks the name up in charsetAliases, returning a name with no entry unchanged and null for
	 * null. For example UTF-16 becomes Unicode, which the constructor then resolves to a byte
	 * order, and UTF-8 becomes UTF8.
	 */
	public static String canonicalCharsetName(String encoding) {
		if (encoding == null) {
			return null;
		}
		String value = (String) charsetAliases.get(encoding);
		if (value != null) {
			return value;
		}
		return encoding;
	}
	
	// Hook for subclasses; does nothing by default.
	protected void prepareBuffer(boolean detectBom, ScratchBuffer buffer, int readCount, int linearStart, String charsetName) throws SQLException {
		;
	}

	/**
	 * A given name wins, except that the Unicode alias group is resolved from the leading bytes to
	 * UTF-16LE or else UTF-16BE; with no name, detection decides and UTF-8 is the fallback. Only
	 * the detection paths can set bom, so a named charset such as UTF-8 never skips leading bytes.
	 */
	public CachedCharReader(BlockSource source, final boolean strict, boolean readFirst, String charsetName) throws SQLException {
		buffer = new ScratchBuffer();
		this.source = source;
		// Detection below inspects buffer.bytes as a whole, not just the readCount bytes the
		// source returned.
		int readCount = source.readRange(0, buffer.bytes, 0, 128);
		int linearSize = 0;
		// With fewer than 4 bytes read, a given name is still used and UTF-8 is the default.
		if (readCount >= 4 || charsetName != null) {
			if (charsetName != null) {
				charsetName = canonicalCharsetName(charsetName);
				this.charsetName = charsetName;
				// Unicode is the canonical form of UTF-16 and ISO-10646-UCS-2; detection here only
				// picks a byte order, and any result other than UTF-16LE, including null, becomes
				// UTF-16BE.
				if (this.charsetName.equals("Unicode")) {
					this.charsetName = detectCharset(buffer.bytes);
					if (this.charsetName == null || !this.charsetName.equals("UTF-16LE")) {
						this.charsetName = "UTF-16BE";
					}
				}
			} else {
				this.charsetName = detectCharset(buffer.bytes);
				if (this.charsetName == null) {
					this.charsetName = "UTF-8";
				}
			}
		} else {
			this.charsetName = "UTF-8";
		}

		// The decoder is built from the resolved name, not from the caller's.
		converter = DecoderFactory.createDecoder(strict, this.charsetName);
		// The first block starts after the skipped marker: a 4-byte marker makes blockOffset 4
		// while bufferStart, a char position, stays 0.
		linearSize = bom == null ? 0 : bom.length;
		blockOffset = linearSize;
		bufferStart = 0;

		// The hook receives the canonical caller-given name, or null when none was given, rather
		// than the resolved charsetName, and linearSize as the first content byte.
		prepareBuffer(readFirst, buffer, readCount, linearSize, charsetName);

		// The index lists exist only when the converter's two counts differ; elsewhere a null
		// blockOffsets means char positions are used as byte offsets. The seed call records
		// whatever the hook left in buffer and does nothing when byteEnd is not positive.
		if (converter.getRowCount() != converter.getColumnCount()) {
			blockOffsets = new com.dorlafen.global.LongList(16);
			blockLengths = new com.dorlafen.global.IntList(16);
			charOffsets = new com.dorlafen.global.LongList(16);
			charLengths = new com.dorlafen.global.IntList(16);
			updateBlockIndex(linearSize, buffer.byteEnd, buffer.charEnd);
		}
	}

	/**
	 * Closes the source and rethrows its failure as a new SQLException carrying the original
	 * message and code 787202.
	 */
	public void close() throws SQLException {
		if (source != null) {
			try {
				source.close();
			} catch (SQLException e) {
				throw com.dorlafen.global.SqlErrors.createSqlException(e.getMessage(), 787202);
			}
		}

	}

	/**
	 * Copies up to totalCharsToRead chars from the read position into dst, returning the count, or
	 * -1 when the source ends before any char is copied. Cached chars are used first; the rest
	 * comes from blocks read and decoded into buffer, which then holds the last block decoded.
	 */
	public synchronized int readChars(char[] dst, int offset, int totalCharsToRead) throws SQLException {
		int totalCharsRead = 0;
		// Chars cached at or after readPosition; also positive when readPosition was moved back
		// before bufferStart.
		long bufferCharsAvailable = bufferStart + buffer.charEnd - readPosition;
		long numCopy;
		int tailChars = 0;
		if (bufferCharsAvailable > 0) {
			// Negative when readInt moved readPosition before the cached range.
			long bufferIndex = readPosition - bufferStart;
			if (bufferIndex >= 0) {
				numCopy = bufferCharsAvailable > totalCharsToRead ? totalCharsToRead : bufferCharsAvailable;
				System.arraycopy(buffer.chars, (int) bufferIndex, dst, offset, (int) numCopy);
				offset += numCopy;
				totalCharsToRead -= numCopy;
				totalCharsRead += numCopy;
				readPosition += numCopy;
			} else {
				// Example: bufferStart 100, charEnd 50, readPosition 90 and 20 wanted give numCopy
				// 10, so chars[0..10) fill dst from offset+10 and only the first 10 chars remain
				// to be decoded.
				numCopy = readPosition + totalCharsToRead;
				numCopy -= bufferStart;
				if (numCopy > 0 && readPosition + totalCharsToRead < bufferStart + buffer.charEnd) {
					// the buffered chars cover the tail of the requested range
					totalCharsRead = (int) numCopy;
					System.arraycopy(buffer.chars, 0, dst, offset + totalCharsToRead - totalCharsRead, totalCharsRead);
					totalCharsToRead -= totalCharsRead;
					// tailChars is added to readPosition only after the loop, so the loop reads
					// the head from the unmoved position.
					tailChars = totalCharsRead;
				}
			}
		}

		// Each pass refills buffer from the byte offset of readPosition and copies what it
		// decoded; the decrement by numCopy runs only after a full pass.
		for (; totalCharsToRead > 0; totalCharsToRead -= numCopy) {
			// Reading on from the end of the cache: the next bytes start right after those just
			// decoded, so no lookup is needed.
			if (readPosition == bufferStart + buffer.charEnd) {
				blockOffset += buffer.byteEnd;
				bufferStart = readPosition;
			} else if (blockOffsets == null) {
				// Without an index one char per byte is assumed, so the char position is the byte
				// offset.
				bufferStart = readPosition;
				blockOffset = readPosition;
			} else {
				// Any other position, such as after moving back, is mapped through the block
				// index.
				blockOffset = locateByteOffset(readPosition);
				bufferStart = readPosition;
			}

			// The number of chars wanted caps the bytes read, bounded by the byte array and raised
			// to at least 16 bytes; a block can thus yield more or fewer chars than wanted, and
			// surplus chars stay cached in buffer.
			int srcLength = totalCharsToRead > buffer.bytes.length ? buffer.bytes.length : totalCharsToRead;
			if (srcLength < 16) {
				srcLength = 16;
			}

			int charsRead = source.readRange(blockOffset, buffer.bytes, 0, srcLength);
			// A negative count ends the read; the cache is emptied so later calls find no buffered
			// chars, and -1 is returned only when nothing was copied.
			if (charsRead < 0) {
				bufferStart = 0;
				buffer.charEnd = 0;
				buffer.byteEnd = 0;
				if (totalCharsRead == 0) {
					totalCharsRead = -1;
				}
				break;
			}

			// The code treats byteEnd and charEnd as bytes consumed and chars produced, and the
			// next contiguous pass starts byteEnd bytes further on.
			converter.fillBlock(buffer, 0, charsRead, 0, buffer.chars.length);

			numCopy = totalCharsToRead <= buffer.charEnd ? totalCharsToRead : buffer.charEnd;
			// Bytes were read but no char came out, so the exception carries those bytes in hex
			// with code 0x22000 instead of looping without progress.
			if (numCopy <= 0) {
				throw com.dorlafen.global.SqlErrors.createSqlException("Invaid unicode " + com.dorlafen.global.ArrayUtil.toHexString(buffer.bytes, 0, charsRead),
						0x22000);
			}

			System.arraycopy(buffer.chars, 0, dst, offset, (int) numCopy);
			offset += numCopy;
			readPosition += numCopy;
			totalCharsRead += numCopy;
			// Records the decoded block so later lookups of these positions need no decoding.
			if (blockOffsets != null) {
				updateBlockIndex(blockOffset, buffer.byteEnd, buffer.charEnd);
			}
		}
		// Moves past the tail copied before the loop, so after a full read readPosition sits at
		// the end of the requested range.
		readPosition += tailChars;
		return totalCharsRead;
	}
	
	/**
	 * Reads chars from char position offset without touching readPosition, bufferStart,
	 * blockOffset or buffer, decoding each pass into a pooled buffer. Each pass maps the current
	 * char offset to a byte offset again, through the index when it exists. Returns the count
	 * copied, or -1 when the source ends before any char.
	 */
	public synchronized int readAt(long offset, char[] dst, int dstOffset, int charsToRead) throws SQLException {
		int totalCharsRead = 0;
		while (charsToRead > 0) {
			ScratchBuffer buffer0 = borrowBuffer();
			long blockOffsetOfByte;
			if (blockOffsets == null) {
				blockOffsetOfByte = offset;
			} else {
				blockOffsetOfByte = locateByteOffset(offset);
			}
			// Sized as in readChars: the wanted char count bounded by the byte array and raised to
			// at least 16 bytes.
			int srcLength = charsToRead > buffer.bytes.length ? buffer.bytes.length : charsToRead;
			if (srcLength < 16) {
				srcLength = 16;
			}
			int bytesRead = source.readRange(blockOffsetOfByte, buffer0.bytes, 0, srcLength);
			if (bytesRead < 0) {
				buffer0.charEnd = 0;
				buffer0.byteEnd = 0;
				if (totalCharsRead == 0) {
					totalCharsRead = -1;
				}
				break;
			}
			converter.fillBlock(buffer0, 0, bytesRead, 0, buffer0.chars.length);

			// Decoded chars beyond the request are dropped, since the pooled buffer is not kept as
			// a cache.
			int charsRead = charsToRead <= buffer0.charEnd ? charsToRead : buffer0.charEnd;
			if (charsRead <= 0) {
				throw com.dorlafen.global.SqlErrors.createSqlException("Invaid unicode " + com.dorlafen.global.ArrayUtil.toHexString(buffer0.bytes, 0, bytesRead), 0x22000);
			}
			System.arraycopy(buffer0.chars, 0, dst, dstOffset, charsRead);
			dstOffset += charsRead;
			// offset is a char position, so it advances by chars copied.
			offset += charsRead;
			totalCharsRead += charsRead;
			charsToRead -= charsRead;
			returnBuffer(buffer0);
		}
		return totalCharsRead;
	}


	// Moves the read position back by up to the given number of chars.
	public int readInt(int charsToUndo) {
		// Clamps at zero: with readPosition 5 and 8 requested it moves back 5 and returns 5, so
		// the return value is what was actually moved.
		if (readPosition < charsToUndo) {
			charsToUndo = (int) readPosition;
		}
		readPosition -= charsToUndo;
		return charsToUndo;
	}
	
	/**
	 * Records that byteCount bytes at blockOffset decode to charCount chars, keeping the four
	 * lists sorted by byte offset, with each block's char offset equal to the previous block's
	 * char offset plus its char length. Blocks with equal byte and char lengths count as one char
	 * per byte, so they are merged or clipped by arithmetic; other blocks are split when a decoded
	 * range falls inside them.
	 */
	private void updateBlockIndex(long blockOffset, int byteCount, int charCount) throws SQLException {
		// Nothing consumed means nothing to record.
		if (byteCount <= 0) return;
		
		//合并
		int idx;
		int i;
		
		// Fast path when the range starts inside currentBlock, bounded by the next block's start
		// or, for the last block, by its length; otherwise a binary search on start offsets gives
		// the match or, as -idx-1, the insertion point.
		if ((currentBlock + 1 < blockOffsets.getPosition() && blockOffset >= blockOffsets.advance(currentBlock) && blockOffset < blockOffsets.advance(currentBlock + 1)) || 
				(currentBlock + 1 == blockOffsets.getPosition() && blockOffset >= blockOffsets.advance(currentBlock) && blockOffset < blockOffsets.advance(currentBlock) + blockLengths
						.get(currentBlock))) {
			idx = currentBlock;
		} else {
			idx = com.dorlafen.global.ArrayUtil.binarySearch(blockOffsets.getData(), 0, blockOffsets.getPosition(), blockOffset);
			if (idx < 0) {
				idx = -idx - 1;
			}	
		}

		// i is the byte gap after the last block when appending, else the distance of the range
		// start from block idx's start. With an empty index i is 0, so the first block gets char
		// offset 0 even when it starts at byte 4.
		if ( idx == blockOffsets.getPosition()) {
			if (idx == 0) {
				i = 0;
			} else {
				i = (int)(blockOffset - blockOffsets.advance(idx - 1) - blockLengths.get(idx - 1));
			}
			
		} else {
			i = (int)(blockOffset - blockOffsets.advance(idx));
		}
		
		// Appending after a gap: a one-to-one range is stretched back over the gap, otherwise the
		// gap gets its own block of one char per byte. Example: last block ends at 200 and a range
		// at 230 of 40 bytes and 40 chars becomes 70 bytes from 200.
		if (i != 0 && idx >= blockOffsets.getPosition()) {
			if (byteCount == charCount) {
				byteCount = (int) (byteCount + i);
				charCount = byteCount;
				blockOffset -= i;
			} else {
				blockOffsets.insert(idx, blockOffset - i);
				blockLengths.insert(idx, i);
				charOffsets.insert(idx, charOffsets.getPosition() == 0 ? 0 : (charOffsets.advance(idx - 1) + charLengths.get(idx - 1)));
				charLengths.insert(idx, i);
				idx++;
			}		
		} else {
			// Here i bytes of block idx come before the range, so the range starts inside it.
			if (i > 0) {
				int numBytes;
				// Block idx has uneven byte and char lengths, so the chars before the range cannot
				// be counted without decoding.
				if (blockLengths.get(idx) != charLengths.get(idx)) {
					// When the range ends before block idx does, the i bytes ahead of it are
					// decoded in chunks from the block's start; each chunk is inserted as its own
					// block and the block after it, the old block idx, is trimmed by that chunk's
					// bytes and chars.
					if (blockOffsets.advance(idx) + blockLengths.get(idx) != blockOffset + byteCount) {
						//存在解析不对等问题
						ScratchBuffer buffer0 = borrowBuffer();
						long linearOffset0 = blockOffset - i;
						while (i > 0) {
							int charsToExamine = i;
							if (charsToExamine > buffer0.bytes.length) {
								charsToExamine = buffer0.bytes.length;
							}
							charsToExamine = source.readRange(linearOffset0, buffer0.bytes, 0, charsToExamine);
							if (charsToExamine <= 0) {
								break;
							}
							converter.fillBlock(buffer0, 0, charsToExamine, 0, buffer0.chars.length);
							blockOffsets.insert(idx, linearOffset0);
							blockLengths.insert(idx, buffer0.byteEnd);
							charOffsets.insert(idx, idx == 0 ? 0 : (charOffsets.advance(idx - 1) + charLengths.get(idx - 1)));
							charLengths.insert(idx, buffer0.charEnd);
							idx++;
							i -= buffer0.byteEnd;
							blockOffsets.set(idx, linearOffset0 + buffer0.byteEnd);
							blockLengths.set(idx, blockLengths.get(idx) - buffer0.byteEnd);
							charOffsets.set(idx, charOffsets.advance(idx - 1) + buffer0.charEnd);
							charLengths.set(idx, charLengths.get(idx) - buffer0.charEnd);
						}
						returnBuffer(buffer0);
					} else {
						// The range ends where block idx ends: the block keeps its start and is
						// cut to the part before the range, and idx moves on so the range is
						// inserted after it.
						blockOffsets.set(idx, blockOffsets.advance(idx));
						blockLengths.set(idx, blockLengths.get(idx) - byteCount);
						charOffsets.set(idx, charOffsets.advance(idx));
						charLengths.set(idx, charLengths.get(idx) - charCount);
						idx++;
					}		
				} else {
					// Block idx is one char per byte and numBytes is how far the range runs past
					// its end. Example: block 100 to 150 and a range from 120 of 50 bytes give
					// numBytes 20, so only 150 to 170 is left to record, with 30 chars taken off
					// charCount.
					numBytes = (int)(blockOffset + byteCount - (blockOffsets.advance(idx) + blockLengths.get(idx)));
					// Entirely inside a one-to-one block, so already covered.
					if (numBytes <= 0) {
						currentBlock = idx;
						return;
					}
					blockOffset += byteCount - numBytes;
					charCount -= byteCount - numBytes;
					byteCount = numBytes;
					idx++;
				}
			}
			if (idx < blockOffsets.getPosition()) {
				// charsBackUp is how many bytes block idx runs past the range that now starts at
				// it.
				int charsBackUp = blockLengths.get(idx) - byteCount;
				if (charsBackUp > 0) {
					// The range is a prefix of an uneven block: the block is trimmed to the rest,
					// its char offset moved on by charCount, and the range inserted before it.
					if (blockLengths.get(idx) != charLengths.get(idx)) {
						blockOffsets.set(idx, blockOffsets.advance(idx) + byteCount);
						blockLengths.set(idx, blockLengths.get(idx) - byteCount);
						charOffsets.set(idx, charOffsets.advance(idx) + charCount);
						charLengths.set(idx, charLengths.get(idx) - charCount);
					} else {
						// A one-to-one block already covers the prefix exactly.
						currentBlock = idx;
						return;
					}
				} else if (charsBackUp == 0) {
					// Same bytes as block idx, so nothing changes.
					return;
				} else {
					// The range covers block idx and more: skip past it and record only the part
					// after it.
					blockOffset += blockLengths.get(idx);
					byteCount -= blockLengths.get(idx);
					charCount -= charLengths.get(idx);
					idx++;
				}
			} else if (i == 0 && byteCount == charCount && idx > 0 && blockLengths.get(idx - 1) == charLengths.get(idx - 1)) {
				// Appending a one-to-one range right at the end of a one-to-one last block just
				// lengthens it: a last block 0 to 100 plus 50 bytes at 100 becomes one block of
				// 150.
				currentBlock = --idx;
				blockLengths.set(idx, blockLengths.get(idx) + byteCount);
				charLengths.set(idx, charLengths.get(idx) + charCount);
				return;
			}
		}
		//添加新块
		if (byteCount > 0) {
			// Later entries' char offsets are not shifted; in the split paths above the following
			// block was already trimmed by the same chars.
			blockOffsets.insert(idx, blockOffset);
			blockLengths.insert(idx, byteCount);
			charOffsets.insert(idx, idx == 0 ? 0 : (charOffsets.advance(idx - 1) + charLengths.get(idx - 1)));
			charLengths.insert(idx, charCount);
			currentBlock = idx;
		}
            
	}

	/**
	 * Maps a char position to the byte offset where that char starts, decoding more of the source
	 * when the index does not yet cover it. A position in a one-to-one block is found by
	 * arithmetic; one inside an uneven block by decoding that block from its start in chunks and
	 * indexing each, which also splits the block for later lookups. Past the indexed range it
	 * decodes one buffer at the end, records it and calls itself again, so the depth grows with
	 * the distance from the indexed end.
	 */
	private long locateByteOffset(long charOffset) throws SQLException {
		long bufferLength = 0;
		int i;
		if (charOffsets.getPosition() > 0) {
			int idx;
			// Same fast path as in updateBlockIndex, on char offsets instead of byte offsets.
			if ((currentBlock + 1 < charOffsets.getPosition() && charOffset >= charOffsets.advance(currentBlock) && charOffset < charOffsets.advance(currentBlock + 1)) || 
					(currentBlock + 1 == charOffsets.getPosition() && charOffset >= charOffsets.advance(currentBlock) && 
					charOffset < charOffsets.advance(currentBlock) + charLengths.get(currentBlock))) {
                idx = currentBlock;
			} else {
				 idx = com.dorlafen.global.ArrayUtil.binarySearch(charOffsets.getData(), 0, charOffsets.getPosition(), charOffset);
				 if (idx < 0) {
					 idx = -idx - 1;
				 }	
			}
			// i is the char distance past the last block's end when appending, else from block
			// idx's first char.
			if (idx == blockOffsets.getPosition()) {		
				i = (int)(charOffset - charOffsets.advance(idx - 1) - charLengths.get(idx - 1));
			} else {
				i = (int)(charOffset - charOffsets.advance(idx));
			}

			// Exactly a block's first char, or the byte just after the last block.
			if (i == 0) {
				if (idx == blockOffsets.getPosition()) {
				    return blockOffsets.advance(idx - 1) + blockLengths.get(idx - 1);
				}
				return blockOffsets.advance(idx);
			}
			if (idx < blockOffsets.getPosition()) {
				if ( blockLengths.get(idx) == charLengths.get(idx)) {
					// Example: a block at byte 40 with equal lengths and char offset 10 maps char
					// 25 to i 15 and byte 55.
					return blockOffsets.advance(idx) + i;
				}
				ScratchBuffer buffer0 = borrowBuffer();
				int len;
				bufferLength = blockOffsets.advance(idx);
				// Each chunk is indexed and its chars taken off i, so the byte reached is returned
				// when i hits 0, or once a one-to-one chunk passes the target.
				for (len = blockLengths.get(idx);len > 0;) {
					int charsToRead = len;
					if (charsToRead > buffer0.bytes.length) {
						charsToRead = buffer0.bytes.length;
					}
					charsToRead = source.readRange(bufferLength, buffer0.bytes, 0, charsToRead);
					if (charsToRead <= 0) {
						break;
					}

					converter.fillBlock(buffer0, 0, charsToRead, 0, buffer0.chars.length);
					if (buffer0.byteEnd == 0) break;
					updateBlockIndex(bufferLength, buffer0.byteEnd, buffer0.charEnd);
					bufferLength += buffer0.byteEnd;
					len -= buffer0.byteEnd;
					i -= buffer0.charEnd;
					if (i == 0 || (buffer0.byteEnd == buffer0.charEnd && i < 0)) {
						returnBuffer(buffer0);
						return bufferLength;
					}
				}
				returnBuffer(buffer0);			
			} else {
				// Past the last block, decoding resumes at its byte end.
				bufferLength = blockOffsets.advance(idx - 1) + blockLengths.get(idx - 1);
			}
		}

		// Decodes one full buffer at bufferLength, which is 0 for an empty index, and records it
		// before trying again.
		ScratchBuffer buffer = borrowBuffer();
		int len = source.readAt(bufferLength, buffer.bytes);
		int consumed = 0;
		if (len >= 0) {
			converter.fillBlock(buffer, 0, len, 0, buffer.chars.length);
			updateBlockIndex(bufferLength, buffer.byteEnd, buffer.charEnd);
			consumed = buffer.byteEnd;
		}
		returnBuffer(buffer);
		// Nothing consumed, at end of source or on undecodable bytes, stops the recursion and
		// returns bufferLength.
		if (consumed <= 0) {
			return bufferLength;
		}
		return locateByteOffset(charOffset);
	}

	private int countChars(long blockOffset, int length) throws SQLException {
		ScratchBuffer buffer0 = borrowBuffer();
		int charCount = 0;
		while (length > 0) {
			int srcLength = length;
			if (srcLength > buffer0.bytes.length) {
				srcLength = buffer0.bytes.length;
			}
			srcLength = source.readRange(blockOffset, buffer0.bytes, 0, srcLength);
			if (srcLength <= 0) {
				break;
			}

			converter.fillBlock(buffer0, 0, srcLength, 0, buffer0.chars.length);
			length -= buffer0.byteEnd;
			blockOffset += buffer0.byteEnd;
			charCount += buffer0.charEnd;
			if (buffer0.byteEnd == 0) break;
			updateBlockIndex(blockOffset, buffer0.byteEnd, buffer0.charEnd);
		}
		returnBuffer(buffer0);
		return charCount;
	}

	/**
	 * Hands out a pooled buffer, or a new one when the pool is empty, so decoding for lookups and
	 * readAt never overwrites the cached chars in buffer; the pool has its own lock, apart from
	 * the one the synchronized reads hold.
	 */
	private ScratchBuffer borrowBuffer() {
		ScratchBuffer buffer;
		synchronized (bufferPool) {
			buffer = bufferPool.size() > 0 ? (ScratchBuffer) bufferPool.removeFirst() : new ScratchBuffer();
		}
		return buffer;
	}
	
	/**
	 * The pool has no size limit; every returned buffer is kept for reuse.
	 */
	private void returnBuffer(ScratchBuffer buffer) {
		synchronized (bufferPool) {
			bufferPool.add(buffer);
		}
	}
	
	
	/**
	 * Alias table for canonicalCharsetName; keys are written in upper case, and the values become
	 * the names handed to DecoderFactory, except Unicode, which the constructor resolves itself.
	 */
	private static com.dorlafen.global.ObjectHashMap charsetAliases = new com.dorlafen.global.ObjectHashMap(640, true);

	static {
	     charsetAliases.put("EBCDIC-CP-US","Cp037");
	     charsetAliases.put("EBCDIC-CP-CA","Cp037");
	     charsetAliases.put("EBCDIC-CP-NL","Cp037");
	     charsetAliases.put("EBCDIC-CP-WT","Cp037");
	     charsetAliases.put("EBCDIC-CP-DK","Cp277");
	     charsetAliases.put("EBCDIC-CP-NO","Cp277");
	     charsetAliases.put("EBCDIC-CP-FI","Cp278");
	     charsetAliases.put("EBCDIC-CP-SE","Cp278");
	     charsetAliases.put("EBCDIC-CP-IT","Cp280");
	     charsetAliases.put("EBCDIC-CP-ES","Cp284");
	     charsetAliases.put("EBCDIC-CP-GB","Cp285");
	     charsetAliases.put("EBCDIC-CP-FR","Cp297");
	     charsetAliases.put("EBCDIC-CP-AR1","Cp420");
	     charsetAliases.put("EBCDIC-CP-GR","Cp423");
	     charsetAliases.put("EBCDIC-CP-HE","Cp424");
	     charsetAliases.put("EBCDIC-CP-BE","Cp500");
	     charsetAliases.put("EBCDIC-CP-CH","Cp500");
	     charsetAliases.put("EBCDIC-CP-ROECE","Cp870");
	     charsetAliases.put("EBCDIC-CP-YU","Cp870");
	     charsetAliases.put("EBCDIC-CP-IS","Cp871");
	     charsetAliases.put("EBCDIC-CP-TR","Cp905");
	     charsetAliases.put("EBCDIC-CP-AR2","Cp918");
	     // Both UTF-16 names map to Unicode, which the constructor turns into UTF-16LE or UTF-16BE
	     // from the leading bytes.
	     charsetAliases.put("UTF-16","Unicode");
	     charsetAliases.put("ISO-10646-UCS-2","Unicode");
	     charsetAliases.put("ANSI_X3.4-1986","ASCII");
	     charsetAliases.put("ASCII","ASCII");
	     charsetAliases.put("CP367","ASCII");
	     charsetAliases.put("CSASCII","ASCII");
	     charsetAliases.put("IBM-367","ASCII");
	     charsetAliases.put("IBM367","ASCII");
	     charsetAliases.put("ISO-IR-6","ASCII");
	     charsetAliases.put("ISO646-US","ASCII");
	     charsetAliases.put("ISO_646.IRV:1991","ASCII");
	     charsetAliases.put("US","ASCII");
	     charsetAliases.put("US-ASCII","ASCII");
	     charsetAliases.put("BIG5","BIG5");
	     charsetAliases.put("CSBIG5","BIG5");
	     charsetAliases.put("CP037","Cp037");
	     charsetAliases.put("CSIBM037","Cp037");
	     charsetAliases.put("IBM-37","Cp037");
	     charsetAliases.put("IBM037","Cp037");
	     charsetAliases.put("CP1026","Cp1026");
	     charsetAliases.put("CSIBM1026","Cp1026");
	     charsetAliases.put("IBM-1026","Cp1026");
	     charsetAliases.put("IBM1026","Cp1026");
	     charsetAliases.put("CP1047","Cp1047");
	     charsetAliases.put("IBM-1047","Cp1047");
	     charsetAliases.put("IBM1047","Cp1047");
	     charsetAliases.put("CCSID01140","Cp1140");
	     charsetAliases.put("CP01140","Cp1140");
	     charsetAliases.put("IBM-1140","Cp1140");
	     charsetAliases.put("IBM01140","Cp1140");
	     charsetAliases.put("CCSID01141","Cp1141");
	     charsetAliases.put("CP01141","Cp1141");
	     charsetAliases.put("IBM-1141","Cp1141");
	     charsetAliases.put("IBM01141","Cp1141");
	     charsetAliases.put("CCSID01142","Cp1142");
	     charsetAliases.put("CP01142","Cp1142");
	     charsetAliases.put("IBM-1142","Cp1142");
	     charsetAliases.put("IBM01142","Cp1142");
	     charsetAliases.put("CCSID01143","Cp1143");
	     charsetAliases.put("CP01143","Cp1143");
	     charsetAliases.put("IBM-1143","Cp1143");
	     charsetAliases.put("IBM01143","Cp1143");
	     charsetAliases.put("CCSID01144","Cp1144");
	     charsetAliases.put("CP01144","Cp1144");
	     charsetAliases.put("IBM-1144","Cp1144");
	     charsetAliases.put("IBM01144","Cp1144");
	     charsetAliases.put("CCSID01145","Cp1145");
	     charsetAliases.put("CP01145","Cp1145");
	     charsetAliases.put("IBM-1145","Cp1145");
	     charsetAliases.put("IBM01145","Cp1145");
	     charsetAliases.put("CCSID01146","Cp1146");
	     charsetAliases.put("CP01146","Cp1146");
	     charsetAliases.put("IBM-1146","Cp1146");
	     charsetAliases.put("IBM01146","Cp1146");
	     charsetAliases.put("CCSID01147","Cp1147");
	     charsetAliases.put("CP01147","Cp1147");
	     charsetAliases.put("IBM-1147","Cp1147");
	     charsetAliases.put("IBM01147","Cp1147");
	     charsetAliases.put("CCSID01148","Cp1148");
	     charsetAliases.put("CP01148","Cp1148");
	     charsetAliases.put("IBM-1148","Cp1148");
	     charsetAliases.put("IBM01148","Cp1148");
	     charsetAliases.put("CCSID01149","Cp1149");
	     charsetAliases.put("CP01149","Cp1149");
	     charsetAliases.put("IBM-1149","Cp1149");
	     charsetAliases.put("IBM01149","Cp1149");
	     charsetAliases.put("WINDOWS-1250","Cp1250");
	     charsetAliases.put("WINDOWS-1251","Cp1251");
	     charsetAliases.put("WINDOWS-1252","Cp1252");
	     charsetAliases.put("WINDOWS-1253","Cp1253");
	     charsetAliases.put("WINDOWS-1254","Cp1254");
	     charsetAliases.put("WINDOWS-1255","Cp1255");
	     charsetAliases.put("WINDOWS-1256","Cp1256");
	     charsetAliases.put("WINDOWS-1257","Cp1257");
	     charsetAliases.put("WINDOWS-1258","Cp1258");
	     charsetAliases.put("CP273","Cp273");
	     charsetAliases.put("CSIBM273","Cp273");
	     charsetAliases.put("IBM-273","Cp273");
	     charsetAliases.put("IBM273","Cp273");
	     charsetAliases.put("CP277","Cp277");
	     charsetAliases.put("CSIBM277","Cp277");
	     charsetAliases.put("IBM-277","Cp277");
	     charsetAliases.put("IBM277","Cp277");
	     charsetAliases.put("CP278","Cp278");
	     charsetAliases.put("CSIBM278","Cp278");
	     charsetAliases.put("IBM-278","Cp278");
	     charsetAliases.put("IBM278","Cp278");
	     charsetAliases.put("CP280","Cp280");
	     charsetAliases.put("CSIBM280","Cp280");
	     charsetAliases.put("IBM-280","Cp280");
	     charsetAliases.put("IBM280","Cp280");
	     charsetAliases.put("CP284","Cp284");
	     charsetAliases.put("CSIBM284","Cp284");
	     charsetAliases.put("IBM-284","Cp284");
	     charsetAliases.put("IBM284","Cp284");
	     charsetAliases.put("CP285","Cp285");
	     charsetAliases.put("CSIBM285","Cp285");
	     charsetAliases.put("IBM-285","Cp285");
	     charsetAliases.put("IBM285","Cp285");
	     charsetAliases.put("CP290","Cp290");
	     charsetAliases.put("CSIBM290","Cp290");
	     charsetAliases.put("EBCDIC-JP-KANA","Cp290");
	     charsetAliases.put("IBM-290","Cp290");
	     charsetAliases.put("IBM290","Cp290");
	     charsetAliases.put("CP297","Cp297");
	     charsetAliases.put("CSIBM297","Cp297");
	     charsetAliases.put("IBM-297","Cp297");
	     charsetAliases.put("IBM297","Cp297");
	     charsetAliases.put("CP420","Cp420");
	     charsetAliases.put("CSIBM420","Cp420");
	     charsetAliases.put("IBM-420","Cp420");
	     charsetAliases.put("IBM420","Cp420");
	     charsetAliases.put("CP424","Cp424");
	     charsetAliases.put("CSIBM424","Cp424");
	     charsetAliases.put("IBM-424","Cp424");
	     charsetAliases.put("IBM424","Cp424");
	     charsetAliases.put("437","Cp437");
	     charsetAliases.put("CP437","Cp437");
	     charsetAliases.put("CSPC8CODEPAGE437","Cp437");
	     charsetAliases.put("IBM-437","Cp437");
	     charsetAliases.put("IBM437","Cp437");
	     charsetAliases.put("CP500","Cp500");
	     charsetAliases.put("CSIBM500","Cp500");
	     charsetAliases.put("IBM-500","Cp500");
	     charsetAliases.put("IBM500","Cp500");
	     charsetAliases.put("CP775","Cp775");
	     charsetAliases.put("CSPC775BALTIC","Cp775");
	     charsetAliases.put("IBM-775","Cp775");
	     charsetAliases.put("IBM775","Cp775");
	     charsetAliases.put("850","Cp850");
	     charsetAliases.put("CP850","Cp850");
	     charsetAliases.put("CSPC850MULTILINGUAL","Cp850");
	     charsetAliases.put("IBM-850","Cp850");
	     charsetAliases.put("IBM850","Cp850");
	     charsetAliases.put("852","Cp852");
	     charsetAliases.put("CP852","Cp852");
	     charsetAliases.put("CSPCP852","Cp852");
	     charsetAliases.put("IBM-852","Cp852");
	     charsetAliases.put("IBM852","Cp852");
	     charsetAliases.put("855","Cp855");
	     charsetAliases.put("CP855","Cp855");
	     charsetAliases.put("CSIBM855","Cp855");
	     charsetAliases.put("IBM-855","Cp855");
	     charsetAliases.put("IBM855","Cp855");
	     charsetAliases.put("857","Cp857");
	     charsetAliases.put("CP857","Cp857");
	     charsetAliases.put("CSIBM857","Cp857");
	     charsetAliases.put("IBM-857","Cp857");
	     charsetAliases.put("IBM857","Cp857");
	     charsetAliases.put("CCSID00858","Cp858");
	     charsetAliases.put("CP00858","Cp858");
	     charsetAliases.put("IBM-858","Cp858");
	     charsetAliases.put("IBM00858","Cp858");
	     charsetAliases.put("860","Cp860");
	     charsetAliases.put("CP860","Cp860");
	     charsetAliases.put("CSIBM860","Cp860");
	     charsetAliases.put("IBM-860","Cp860");
	     charsetAliases.put("IBM860","Cp860");
	     charsetAliases.put("861","Cp861");
	     charsetAliases.put("CP-IS","Cp861");
	     charsetAliases.put("CP861","Cp861");
	     charsetAliases.put("CSIBM861","Cp861");
	     charsetAliases.put("IBM-861","Cp861");
	     charsetAliases.put("IBM861","Cp861");
	     charsetAliases.put("862","Cp862");
	     charsetAliases.put("CP862","Cp862");
	     charsetAliases.put("CSPC862LATINHEBREW","Cp862");
	     charsetAliases.put("IBM-862","Cp862");
	     charsetAliases.put("IBM862","Cp862");
	     charsetAliases.put("863","Cp863");
	     charsetAliases.put("CP863","Cp863");
	     charsetAliases.put("CSIBM863","Cp863");
	     charsetAliases.put("IBM-863","Cp863");
	     charsetAliases.put("IBM863","Cp863");
	     charsetAliases.put("CP864","Cp864");
	     charsetAliases.put("CSIBM864","Cp864");
	     charsetAliases.put("IBM-864","Cp864");
	     charsetAliases.put("IBM864","Cp864");
	     charsetAliases.put("865","Cp865");
	     charsetAliases.put("CP865","Cp865");
	     charsetAliases.put("CSIBM865","Cp865");
	     charsetAliases.put("IBM-865","Cp865");
	     charsetAliases.put("IBM865","Cp865");
	     charsetAliases.put("866","Cp866");
	     charsetAliases.put("CP866","Cp866");
	     charsetAliases.put("CSIBM866","Cp866");
	     charsetAliases.put("IBM-866","Cp866");
	     charsetAliases.put("IBM866","Cp866");
	     charsetAliases.put("CP-AR","Cp868");
	     charsetAliases.put("CP868","Cp868");
	     charsetAliases.put("CSIBM868","Cp868");
	     charsetAliases.put("IBM-868","Cp868");
	     charsetAliases.put("IBM868","Cp868");
	     charsetAliases.put("CP-GR","Cp869");
	     charsetAliases.put("CP869","Cp869");
	     charsetAliases.put("CSIBM869","Cp869");
	     charsetAliases.put("IBM-869","Cp869");
	     charsetAliases.put("IBM869","Cp869");
	     charsetAliases.put("CP870","Cp870");
	     charsetAliases.put("CSIBM870","Cp870");
	     charsetAliases.put("IBM-870","Cp870");
	     charsetAliases.put("IBM870","Cp870");
	     charsetAliases.put("CP871","Cp871");
	     charsetAliases.put("CSIBM871","Cp871");
	     charsetAliases.put("IBM-871","Cp871");
	     charsetAliases.put("IBM871","Cp871");
	     charsetAliases.put("CP918","Cp918");
	     charsetAliases.put("CSIBM918","Cp918");
	     charsetAliases.put("IBM-918","Cp918");
	     charsetAliases.put("IBM918","Cp918");
	     charsetAliases.put("CCSID00924","Cp924");
	     charsetAliases.put("CP00924","Cp924");
	     charsetAliases.put("EBCDIC-LATIN9--EURO","Cp924");
	     charsetAliases.put("IBM-924","Cp924");
	     charsetAliases.put("IBM00924","Cp924");
	     charsetAliases.put("CSEUCPKDFMTJAPANESE","EUCJIS");
	     charsetAliases.put("EUC-JP","EUCJIS");
	     charsetAliases.put("EXTENDED_UNIX_CODE_PACKED_FORMAT_FOR_JAPANESE","EUCJIS");
	     charsetAliases.put("GB18030","GB18030");
	     charsetAliases.put("CSGB2312","GB2312");
	     charsetAliases.put("GB2312","GB2312");
	     charsetAliases.put("ISO-2022-CN","ISO2022CN");
	     charsetAliases.put("CSISO2022KR","ISO2022KR");
	     charsetAliases.put("ISO-2022-KR","ISO2022KR");
	     charsetAliases.put("CP819","ISO8859_1");
	     charsetAliases.put("CSISOLATIN1","ISO8859_1");
	     charsetAliases.put("IBM-819","ISO8859_1");
	     charsetAliases.put("IBM819","ISO8859_1");
	     charsetAliases.put("ISO-8859-1","ISO8859_1");
	     charsetAliases.put("ISO-IR-100","ISO8859_1");
	     charsetAliases.put("ISO_8859-1","ISO8859_1");
	     charsetAliases.put("L1","ISO8859_1");
	     charsetAliases.put("LATIN1","ISO8859_1");
	     charsetAliases.put("CSISOLATIN2","ISO8859_2");
	     charsetAliases.put("ISO-8859-2","ISO8859_2");
	     charsetAliases.put("ISO-IR-101","ISO8859_2");
	     charsetAliases.put("ISO_8859-2","ISO8859_2");
	     charsetAliases.put("L2","ISO8859_2");
	     charsetAliases.put("LATIN2","ISO8859_2");
	     charsetAliases.put("CSISOLATIN3","ISO8859_3");
	     charsetAliases.put("ISO-8859-3","ISO8859_3");
	     charsetAliases.put("ISO-IR-109","ISO8859_3");
	     charsetAliases.put("ISO_8859-3","ISO8859_3");
	     charsetAliases.put("L3","ISO8859_3");
	     charsetAliases.put("LATIN3","ISO8859_3");
	     charsetAliases.put("CSISOLATIN4","ISO8859_4");
	     charsetAliases.put("ISO-8859-4","ISO8859_4");
	     charsetAliases.put("ISO-IR-110","ISO8859_4");
	     charsetAliases.put("ISO_8859-4","ISO8859_4");
	     charsetAliases.put("L4","ISO8859_4");
	     charsetAliases.put("LATIN4","ISO8859_4");
	     charsetAliases.put("CSISOLATINCYRILLIC","ISO8859_5");
	     charsetAliases.put("CYRILLIC","ISO8859_5");
	     charsetAliases.put("ISO-8859-5","ISO8859_5");
	     charsetAliases.put("ISO-IR-144","ISO8859_5");
	     charsetAliases.put("ISO_8859-5","ISO8859_5");
	     charsetAliases.put("ARABIC","ISO8859_6");
	     charsetAliases.put("ASMO-708","ISO8859_6");
	     charsetAliases.put("CSISOLATINARABIC","ISO8859_6");
	     charsetAliases.put("ECMA-114","ISO8859_6");
	     charsetAliases.put("ISO-8859-6","ISO8859_6");
	     charsetAliases.put("ISO-IR-127","ISO8859_6");
	     charsetAliases.put("ISO_8859-6","ISO8859_6");
	     charsetAliases.put("CSISOLATINGREEK","ISO8859_7");
	     charsetAliases.put("ECMA-118","ISO8859_7");
	     charsetAliases.put("ELOT_928","ISO8859_7");
	     charsetAliases.put("GREEK","ISO8859_7");
	     charsetAliases.put("GREEK8","ISO8859_7");
	     charsetAliases.put("ISO-8859-7","ISO8859_7");
	     charsetAliases.put("ISO-IR-126","ISO8859_7");
	     charsetAliases.put("ISO_8859-7","ISO8859_7");
	     charsetAliases.put("CSISOLATINHEBREW","ISO8859_8");
	     charsetAliases.put("HEBREW","ISO8859_8");
	     charsetAliases.put("ISO-8859-8","ISO8859_8");
	     charsetAliases.put("ISO-8859-8-I","ISO8859_8");
	     charsetAliases.put("ISO-IR-138","ISO8859_8");
	     charsetAliases.put("ISO_8859-8","ISO8859_8");
	     charsetAliases.put("CSISOLATIN5","ISO8859_9");
	     charsetAliases.put("ISO-8859-9","ISO8859_9");
	     charsetAliases.put("ISO-IR-148","ISO8859_9");
	     charsetAliases.put("ISO_8859-9","ISO8859_9");
	     charsetAliases.put("L5","ISO8859_9");
	     charsetAliases.put("LATIN5","ISO8859_9");
	     charsetAliases.put("CSISO2022JP","JIS");
	     charsetAliases.put("ISO-2022-JP","JIS");
	     charsetAliases.put("CSISO13JISC6220JP","JIS0201");
	     charsetAliases.put("X0201","JIS0201");
	     charsetAliases.put("CSISO87JISX0208","JIS0208");
	     charsetAliases.put("ISO-IR-87","JIS0208");
	     charsetAliases.put("X0208","JIS0208");
	     charsetAliases.put("X0208DBIJIS_X0208-1983","JIS0208");
	     charsetAliases.put("CSISO159JISX02121990","JIS0212");
	     charsetAliases.put("ISO-IR-159","JIS0212");
	     charsetAliases.put("X0212","JIS0212");
	     charsetAliases.put("CSKOI8R","KOI8_R");
	     charsetAliases.put("KOI8-R","KOI8_R");
	     charsetAliases.put("EUC-KR","KSC5601");
	     charsetAliases.put("CSWINDOWS31J","MS932");
	     charsetAliases.put("WINDOWS-31J","MS932");
	     charsetAliases.put("CSSHIFTJIS","SJIS");
	     charsetAliases.put("MS_KANJI","SJIS");
	     charsetAliases.put("SHIFT_JIS","SJIS");
	     charsetAliases.put("TIS-620","TIS620");
	     charsetAliases.put("UTF-16BE","UTF-16BE");
	     charsetAliases.put("UTF-16LE","UTF-16LE");
	     // The value is spelled UTF8, which differs from the constructor's UTF-8 default.
	     charsetAliases.put("UTF-8","UTF8");
	}

	/**
	 * Per-reader pool of scratch buffers, guarded by locking on the list itself.
	 */
	private com.dorlafen.global.CircularLinkedList bufferPool = new com.dorlafen.global.CircularLinkedList();
	
	/**
	 * Byte start of each indexed block, ascending; null when the converter's two counts are equal.
	 */
	private com.dorlafen.global.LongList blockOffsets;

	/**
	 * Byte length of each block, parallel to blockOffsets.
	 */
	private com.dorlafen.global.IntList blockLengths;

	/**
	 * Char start of each block: the previous block's char start plus its char length, and 0 for
	 * the first.
	 */
	private com.dorlafen.global.LongList charOffsets;

	/**
	 * Chars each block decodes to; a value equal to the byte length marks a one char per byte
	 * block.
	 */
	private com.dorlafen.global.IntList charLengths;

	/**
	 * Index of the block last located or recorded, tried before a binary search; starts at 0.
	 */
	private int currentBlock;
	
}
