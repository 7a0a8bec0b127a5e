/*
 * Turns a FileAccess byte source into a character stream once its encoding is settled: the
 * caller's name, else a byte order mark or signature, else UTF-8, then any encoding named in the
 * leading declaration. Decoded chars sit in one 2048-char buffer. bufferStart is that buffer's
 * char position in the stream and sourceOffset the byte offset it was decoded from; read and
 * readAt both refill it from these. When the decoder's minimum and maximum unit sizes differ, four
 * parallel lists record decoded blocks, so that translateOffset can turn a char position back into
 * a byte offset when a read jumps outside the buffer.
 */
package com.valsalia.xml.parse;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteEncoder;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.LongArrayList;
import com.valsalia.xml.SchemaException;

import java.sql.SQLException;

/**
 * Character input which decodes an XML byte source, detecting its encoding first.
 */
public final class XmlEncodingReader implements CharInput{
	private String 					encodingName;	//current encoding name
	private ByteDecoder 			decoder;
	private int 					declaredSize;	//decoder's minimum chars
	private int 					decoderKind;	//decoder's maximum chars
	private byte[]					byteOrderMark;	//null if mark not exist
	private static final int KIND_UTF8 = 1,
							 KIND_ASCII = 2,
							 KIND_LATIN1 = 3,
							 KIND_UTF16LE = 4,
							 KIND_UTF16BE = 5;
	/**
	 * Maps each listed spelling to one of five kinds that initDecoder turns into a dedicated
	 * decoder. UTF-16 and UTF16 are read as big-endian here.
	 */
	private static IntHashtable 	ENCODING_INDEX	= new IntHashtable(30,true);
	static {
		ENCODING_INDEX.put("UTF-8",KIND_UTF8);
		ENCODING_INDEX.put("UTF8",KIND_UTF8);
		ENCODING_INDEX.put("US-ASCII",KIND_ASCII);
		ENCODING_INDEX.put("ASCII",KIND_ASCII);
		ENCODING_INDEX.put("ISO-8859-1",KIND_LATIN1);
		ENCODING_INDEX.put("ISO8859_1",KIND_LATIN1);
		ENCODING_INDEX.put("UnicodeLittle",KIND_UTF16LE);
		ENCODING_INDEX.put("UnicodeLittleUnmarked",KIND_UTF16LE);
		ENCODING_INDEX.put("UTF-16LE",KIND_UTF16LE);
		ENCODING_INDEX.put("UTF-16",KIND_UTF16BE);
		ENCODING_INDEX.put("UnicodeBig",KIND_UTF16BE);
		ENCODING_INDEX.put("UnicodeBigUnmarked",KIND_UTF16BE);
		ENCODING_INDEX.put("UTF-16BE",KIND_UTF16BE);
		ENCODING_INDEX.put("UTF16",KIND_UTF16BE);
	}
	
	private FileAccess 				source;
	private long 					readPosition;	//current read position
	private byte[] 					rawBytes 		= new byte[2048];
	private char[] 					charBuffer		= new char[2048];
	private long 					sourceOffset;	//fetching offset of source
	private long 					bufferStart;	//the start position of charBuffer in stream
	private int[] 					decodeCounts	= new int[2];
	/**
	 * The four lists run in parallel, sorted by byte offset. Each block starts at the char
	 * position where the previous one ends, and a block whose byte and char lengths are equal is
	 * treated as one byte per char.
	 */
	private LongArrayList 			charMap; 		//byte offset of each decoded block
	private IntArrayList 			charLengths;	//byte length of each decoded block
	private LongArrayList 			byteMap; 		//character position of each decoded block
	private IntArrayList 			byteLengths;	//character count of each decoded block
	/**
	 * Index of the block last appended; recordDecoded and translateOffset test it before falling
	 * back to a binary search.
	 */
	private int 					cursor; 
	private byte[] 					byteScratch		= new byte[2048];
	private char[] 					charScratch		= new char[2048];
	private int[] 					scratchCounts	= new int[2];
	
	/**
	 * Returns current used encoding name.
	 * @return String encoding name
	 */
	public String getEncoding() {
		return encodingName;
	}

	/**
	 * Auto detect XML file encoding;
	 */
	private String detectEncoding(final byte[] b) {
		int endian = ByteEncoder.detectByteOrderMark(b);
		if (endian>=0) {
			byteOrderMark = ByteEncoder.getByteOrderMark(endian);
			return ByteEncoder.getEncoding(endian);
		}
		
		for (int i=0; i<XmlParser.encodingSignatures.length; i++) {
			if (b.length>=XmlParser.encodingSignatures[i].length 
			&& ArrayUtil.compare(b,0,XmlParser.encodingSignatures[i].length,XmlParser.encodingSignatures[i])==0) {
				// Only a match on the last signature is kept as a mark whose bytes are skipped.
				// The other signatures name an encoding, but their bytes are decoded as text.
				if (i==XmlParser.encodingSignatures.length-1) {
					byteOrderMark = XmlParser.encodingSignatures[i];
				}
				return XmlParser.signatureEncodings[i];
			}
		}
		// Returns null when nothing matches; the constructor then picks UTF-8, or UTF-16BE in the
		// Unicode case.
		return null;
	}
	
	/**
	 * Creates the decoder for the current encoding.
	 */
	private void initDecoder() throws SchemaException {
		switch (ENCODING_INDEX.get(encodingName)) {
			case KIND_UTF8: {
				decoder = new Utf8Decoder(); 
				break;
			}
			case KIND_ASCII: {
				decoder =  new AsciiDecoder(); 
				break;
			}
			case KIND_LATIN1: {
				decoder =  new Latin1Decoder(); 
				break;
			}
			case KIND_UTF16LE: {
				decoder =  new Utf16Decoder(); 
				break;
			}
			case KIND_UTF16BE: {
				decoder =  new Utf16BeDecoder(); 
				break;
			}
			default: {
				// Other names use a code page known to ByteEncoder when it has one, and otherwise
				// the JDK charset through EncodingDecoder.
				int cp = ByteEncoder.getCodePage(encodingName);
				if (cp>=0) {
		 			decoder = new CodePageDecoder(cp); 
				}
				else {
					decoder = new EncodingDecoder(encodingName);
				}
			}
		}
		declaredSize = decoder.getMinUnitSize();
		decoderKind = decoder.getMaxUnitSize();
	}
	
	public XmlEncodingReader(final boolean xmldoc,FileAccess source,String encoding) throws SchemaException {
		this.source = source;
		try {
			//decode initialize encoding
			int cnt = source.read(0L,rawBytes,0,256);
			// Without a caller encoding, it is detected only when at least 4 bytes were read.
			if (cnt>=4 || encoding!=null) {
				if (encoding!=null) {
					// A caller's name is canonicalized and takes precedence over detection. For
					// Unicode, the mark selects UTF-16LE only when it says so; any other mark, or
					// none, gives UTF-16BE.
					encodingName = encoding = XmlParser.canonicalEncoding(encoding);
					//special case
					if (encodingName.equals("Unicode")) {
						encodingName = detectEncoding(rawBytes);
						if (encodingName==null || !encodingName.equals("UTF-16LE")) {
							encodingName = "UTF-16BE";						
						}
					}
				}
				else {
					encodingName = detectEncoding(rawBytes);
					if (encodingName==null) {encodingName = "UTF-8";}
				}
			}
			else {
				// With fewer than four bytes and no caller name, UTF-8 is used without looking for
				// a mark.
				encodingName = "UTF-8";
			}
			
			initDecoder();
			// Mark bytes are skipped, so char position 0 is the first char after the mark and
			// sourceOffset starts at the mark length.
			int bomLen = byteOrderMark==null ? 0 : byteOrderMark.length;
			sourceOffset = bomLen;
			bufferStart  = 0;
			// Decodes at most 128 chars from the first read, which is enough to scan the
			// declaration. decodeCounts then describes charBuffer from char 0, and read serves
			// those chars first.
			decoder.decodeUntilTag(rawBytes,bomLen,cnt-bomLen,charBuffer,0,128,decodeCounts);			

			String encodingFromXml = null;
			if (xmldoc) {
				// xmldoc selects the XML declaration scanner, and otherwise an ASCII scanner reads
				// the first token. In both cases a result of 1 is taken as a declaration carrying
				// an encoding.
				XmlDeclarationScanner xds = new XmlDeclarationScanner(charBuffer,0,decodeCounts[1]);
				if (xds.scan()==1) {encodingFromXml = XmlParser.canonicalEncoding(xds.declaration.encoding);}
			}
			else {
				AsciiDeclarationScanner ds = new AsciiDeclarationScanner(charBuffer,0,decodeCounts[1]);
				if (ds.nextToken()==1) {encodingFromXml = XmlParser.canonicalEncoding(ds.token.encoding);}
			}

			if (encodingFromXml!=null && !encodingFromXml.equals(encoding)) {
				// A declared encoding replaces the current one unless it equals the caller's
				// canonical name. The decoder is rebuilt, while charBuffer keeps the chars decoded
				// so far.
				encodingName = encodingFromXml;
				//reset decoder
				initDecoder();
			}
			
			//check if it can quick mapping
			if (declaredSize!=decoderKind) {
				// Without these maps, read and readAt use a char position as the byte offset
				// itself. With them, the first decoded block is recorded at char 0.
				charMap 		= new LongArrayList(16);
				charLengths 	= new IntArrayList(16);
				byteMap 		= new LongArrayList(16);
				byteLengths 	= new IntArrayList(16);		
				//record first raw
				recordDecoded(bomLen,decodeCounts[0],decodeCounts[1]);
			}
		}
		catch (SQLException e) {
			// Source failures surface as SchemaException with code 8, here and in every source
			// access below.
			throw new SchemaException(2,"8",e.getMessage());
		}
	}
	
	/**
	 * Releases the underlying source.
	 */
	public void close() throws SchemaException {
		if (source!=null) {
			try {
				source.close();
			}
			catch (SQLException e) {
				throw new SchemaException(2,"8",e.getMessage());
			}
		}
	}

	/**
	 * Serves len chars from readPosition. A position inside the buffer copies what it can. A
	 * request that starts before the buffer but ends inside it copies that overlap into the end of
	 * cbuf and counts it as tail. The rest comes from one refill, which is sequential when
	 * readPosition is exactly the buffer end and otherwise repositions via the char position or
	 * translateOffset. Example: bufferStart 100 with 50 chars buffered, readPosition 140 and len
	 * 20 copies 10 chars, then refills at char 150.
	 */
	public synchronized int read(final char[] cbuf,int off,int len) throws SchemaException {
		//check is in buffer first
		int actualCopyLen = 0;
		int tail = 0;
		long readStart = bufferStart+decodeCounts[1]-readPosition;
		//left some data can pickup from cache
		if (readStart>0) {
			long offset = readPosition - bufferStart;
			if (offset>=0) {
				if (readStart>len) {readStart = len;}
				System.arraycopy(charBuffer,(int)offset,cbuf,off,(int)readStart);
				readPosition += readStart;
				off += (actualCopyLen=(int)readStart);
				len -= actualCopyLen;
			}
			else {
				long diff = readPosition+len-bufferStart;
				// Example: bufferStart 100, readPosition 90 and len 20 give diff 10.
				// charBuffer[0..10) then lands at cbuf[off+10], and only 10 chars are fetched
				// below.
				if (diff>0 && readPosition+len<bufferStart+decodeCounts[1]) {
					//last buffer
					System.arraycopy(charBuffer,0,cbuf,off+len-(actualCopyLen=(int)diff),actualCopyLen);
					len -= (tail = actualCopyLen);
				}
			}
		}
		if (len>0) {
			//check if re-fetch required
			if (readPosition==bufferStart+decodeCounts[1]) {
				// sourceOffset advances by the bytes consumed by the last decode, not the bytes
				// read, so a partial sequence trimmed by the decoder is read again.
				sourceOffset += decodeCounts[0];
				bufferStart = readPosition;
			}
			else {
				if (charMap==null) {
					sourceOffset = bufferStart = readPosition;
				}
				else {
					sourceOffset = translateOffset(readPosition);
					bufferStart = readPosition;
				}
			}
			try {
				// The refill overwrites the whole buffer from sourceOffset, and decodeStrict may
				// throw SchemaException on a bad character.
				int byteLen = source.read(sourceOffset,rawBytes);
				if (byteLen>=0) {
					decoder.decodeStrict(rawBytes,0,byteLen,charBuffer,0,charBuffer.length,decodeCounts);
					//copy
					long demand = len>decodeCounts[1] ? decodeCounts[1] : len;
					if (demand>0) {
						System.arraycopy(charBuffer,0,cbuf,off,(int)demand);
						// tail is added because the overlap copied before the fetch lies after
						// these chars; readPosition then points past both.
						readPosition += demand+tail;
						actualCopyLen += demand;
					}
					//record now
					if (charMap!=null) {
						recordDecoded(sourceOffset,decodeCounts[0],decodeCounts[1]);
					}
					return actualCopyLen;
				}
				// At the end of the source the buffer description is emptied, and -1 is returned
				// only when nothing was copied.
				decodeCounts[1] = decodeCounts[0] = 0;
				return actualCopyLen!=0 ? actualCopyLen : -1;
			}
			catch (SQLException e) {
				throw new SchemaException(2,"8",e.getMessage());
			}
		}
		return actualCopyLen;
	}

	/**
	 * Uses the same buffering and refill as read, but for an explicit char position start.
	 * readPosition stays put, while charBuffer, bufferStart, sourceOffset and the maps are shared
	 * with read under the same lock.
	 */
	protected synchronized int readAt(long start,final char[] cbuf,int off,int len) throws SchemaException {
		//check is in buffer first
		int actualCopyLen = 0;
		long readStart = bufferStart+decodeCounts[1]-start;
		//left some data can pickup from cache
		if (readStart>0) {
			long offset = start - bufferStart;
			if (offset>=0) {
				if (readStart>len) {readStart = len;}
				if (readStart<0) {
					System.out.println(start+":"+readStart+":"+off+":"+offset+":"+charBuffer.length);
				}
				System.arraycopy(charBuffer,(int)offset,cbuf,off,(int)readStart);
				start += readStart;
				off += (actualCopyLen=(int)readStart);
				len -= actualCopyLen;
			}
			else {
				long diff = start+len-bufferStart;
				if (diff>0 && start+len<bufferStart+decodeCounts[1]) {
					//last buffer
					System.arraycopy(charBuffer,0,cbuf,off+len-(actualCopyLen=(int)diff),actualCopyLen);
					len -= actualCopyLen;
				}
			}
		}
		if (len>0) {
			//check if re-fetch required
			if (start==bufferStart+decodeCounts[1]) {
				sourceOffset += decodeCounts[0];
				bufferStart = start;
			}
			else {
				if (charMap==null) {
					sourceOffset = bufferStart = start;
				}
				else {
					sourceOffset = translateOffset(start);
					bufferStart = start;
				}
			}
			try {
				int byteLen = source.read(sourceOffset,rawBytes);
				if (byteLen>=0) {
					decoder.decodeStrict(rawBytes,0,byteLen,charBuffer,0,charBuffer.length,decodeCounts);
					//copy
					long demand = len>decodeCounts[1] ? decodeCounts[1] : len;
					if (demand>0) {
						System.arraycopy(charBuffer,0,cbuf,off,(int)demand);
						start += demand;
						actualCopyLen += demand;
					}
					//record now
					if (charMap!=null) {
						recordDecoded(sourceOffset,decodeCounts[0],decodeCounts[1]);
					}
					return actualCopyLen;
				}
				decodeCounts[1] = decodeCounts[0] = 0;
				return actualCopyLen!=0 ? actualCopyLen : -1;
			}
			catch (SQLException e) {
				throw new SchemaException(2,"8",e.getMessage());
			}
		}
		return actualCopyLen;
	}

	/**
	 * Moves readPosition back, not forward, clamped at 0, so skip(10) at position 4 returns 4.
	 */
	public int skip(int n) {
		if (readPosition<n) {n = (int)readPosition;}
		readPosition -= n;
		return n;
	}
	
	//record decoded characters and it counts,offset etc.
	private void recordDecoded(long offset,int byteLen,int charLen) throws SchemaException {
		if (byteLen > 0) {
			//lets see if we alreayd record the offset
			int insertIndex;
			if (cursor+1 < charMap.getSize() && offset>=charMap.get(cursor) && offset<charMap.get(cursor+1)
			|| cursor+1 == charMap.getSize() && offset>=charMap.get(cursor) && offset<charMap.get(cursor)+charLengths.get(cursor)) {
				insertIndex = cursor;
			}
			else {
				insertIndex = ArrayUtil.binarySearch(charMap.getElements(),0,charMap.getSize(),offset);
				if (insertIndex<0) {
					insertIndex = -insertIndex-1;
					// An offset inside the preceding block belongs to that block, not to the gap
					// after it.
					if (insertIndex>0 && offset<charMap.get(insertIndex-1)+charLengths.get(insertIndex-1)) {insertIndex --;}
				}
			}
			
			int delta;
			if (insertIndex == charMap.getSize()) {
				 // delta is the byte distance from the found block's start, or the distance past
				 // the last block's end when offset lies after all blocks.
				 delta = insertIndex==0 ? 0 : (int)(offset - charMap.get(insertIndex-1)-charLengths.get(insertIndex-1));
			}
			else {
				delta = (int)(offset - charMap.get(insertIndex));
			}
			
			if (delta!=0 && insertIndex >= charMap.getSize()) {
				//gap after the last recorded block
				if (byteLen==charLen) {
					byteLen = byteLen+delta;
					charLen = byteLen;
					offset -= delta;
				}
				else {
					charMap.insert(insertIndex,offset-delta);
					charLengths.insert(insertIndex,delta);
					byteMap.insert(insertIndex,byteMap.getSize()==0?0:(byteMap.get(insertIndex-1)+byteLengths.get(insertIndex-1)));
					byteLengths.insert(insertIndex,delta);
					insertIndex ++;
				}
			}
			else {
				//处理2种情况;offset已经被记录过,offset需要追加
				if (delta>0) {
					// Inside a one-to-one block only the bytes beyond its end are new. With block
					// 0..100, a new offset 50 with 80 bytes keeps 30 bytes from 100 and drops 50
					// chars.
					if (charLengths.get(insertIndex)==byteLengths.get(insertIndex)) {
						//check offset valid
						delta = (int)(offset+byteLen - (charMap.get(insertIndex)+charLengths.get(insertIndex)));
						if (delta > 0) {
							offset += byteLen-delta;
							charLen -= byteLen-delta;
							byteLen = delta;
							insertIndex ++;
						}
						else { //already recorded
							return;
						}
					}
					else if (charMap.get(insertIndex)+charLengths.get(insertIndex) != offset+byteLen) {
						//split the recorded block
						long bo = offset - delta;
						// Decodes the existing block's first delta bytes in scratch-sized pieces.
						// It inserts a block for each piece and moves the remainder's start and
						// lengths past it.
						while (delta>0) {
							int len = delta;
							if (len>byteScratch.length) {
								len = byteScratch.length;
							}
							int cnt;
							try {
								cnt = source.read(bo,byteScratch,0,len);
							}
							catch (SQLException e) {
								throw new SchemaException(2,"8",e.getMessage());
							}
							if (cnt <= 0) {
								break;
							}
							decoder.decodeStrict(byteScratch,0,delta,charScratch,0,cnt,scratchCounts);					
							charMap.insert(insertIndex,bo);				
							charLengths.insert(insertIndex,scratchCounts[0]);
							byteMap.insert(insertIndex,insertIndex==0?0:(byteMap.get(insertIndex-1)+byteLengths.get(insertIndex-1)));
							byteLengths.insert(insertIndex,scratchCounts[1]);
							insertIndex ++;
							delta -= scratchCounts[0];
							//next
							charMap.set(insertIndex,bo+scratchCounts[0]);
							charLengths.set(insertIndex,charLengths.get(insertIndex)-scratchCounts[0]);
							byteMap.set(insertIndex,byteMap.get(insertIndex-1)+scratchCounts[1]);
							byteLengths.set(insertIndex,byteLengths.get(insertIndex)-scratchCounts[1]);
							bo += scratchCounts[0];
						}
					}
					else {
						//simple
						charMap.set(insertIndex,charMap.get(insertIndex));
						charLengths.set(insertIndex,charLengths.get(insertIndex)-byteLen);
						byteMap.set(insertIndex,byteMap.get(insertIndex));
						byteLengths.set(insertIndex,byteLengths.get(insertIndex)-charLen);
						insertIndex ++;
					}
				}
				
				if (insertIndex < charMap.getSize()) {
					// overlap with previous one,extend previous
					delta = charLengths.get(insertIndex)-byteLen;				
					if (delta>0) {
						if (charLengths.get(insertIndex)==byteLengths.get(insertIndex)) {
							//already recorded/recording
							return;
						}
						else {
							charMap.set(insertIndex,charMap.get(insertIndex)+byteLen);
							charLengths.set(insertIndex,charLengths.get(insertIndex)-byteLen);
							byteMap.set(insertIndex,byteMap.get(insertIndex)+charLen);
							byteLengths.set(insertIndex,byteLengths.get(insertIndex)-charLen);
						}
					}
					else if (delta==0) {
						//already recorded
						return; 
					}
					else {
						offset += charLengths.get(insertIndex);
						byteLen -= charLengths.get(insertIndex);
						charLen -= byteLengths.get(insertIndex);
						insertIndex ++;
					}
				}
			}
			
			if (byteLen > 0) {	//append
				charMap.insert(insertIndex,offset);
				charLengths.insert(insertIndex,byteLen);
				// The char position continues from the previous block's end, which keeps positions
				// contiguous.
				byteMap.insert(insertIndex,insertIndex==0?0:(byteMap.get(insertIndex-1)+byteLengths.get(insertIndex-1)));
				byteLengths.insert(insertIndex,charLen);
				cursor = insertIndex;
			}
		}
	}
	
	//maps a character position to its byte offset in the source
	private long translateOffset(long offset) throws SchemaException { 
		long ofst = 0;
		if (byteMap.getSize()>0) {
			int insertedAt;
			if (cursor+1 < byteMap.getSize() && offset>=byteMap.get(cursor) && offset<byteMap.get(cursor+1)
			|| cursor+1 == byteMap.getSize() && offset>=byteMap.get(cursor) && offset<byteMap.get(cursor)+byteLengths.get(cursor)) {
				insertedAt = cursor;
			}
			else {
				insertedAt = ArrayUtil.binarySearch(byteMap.getElements(),0,byteMap.getSize(),offset);
				if (insertedAt<0) {
					insertedAt = -insertedAt-1;
					if (insertedAt>0 && offset<byteMap.get(insertedAt-1)+byteLengths.get(insertedAt-1)) {insertedAt --;}
				}
			}

			int delta;
			if (insertedAt == charMap.getSize()) {
				delta = (int)(offset - byteMap.get(insertedAt-1)-byteLengths.get(insertedAt-1));
			}
			else {
				delta = (int)(offset - byteMap.get(insertedAt));
			}
			
			if (delta==0) {
				if (insertedAt == charMap.getSize()) {
					return charMap.get(insertedAt-1) + charLengths.get(insertedAt-1);
				}
				return charMap.get(insertedAt);
			}
			if (insertedAt < charMap.getSize()) {
				if (charLengths.get(insertedAt)==byteLengths.get(insertedAt)) {
					return charMap.get(insertedAt) + delta;
				}
				//translate offset from insertedAt
				ofst = charMap.get(insertedAt);
				int len = charLengths.get(insertedAt);
				while (len>0) {
					int cnt;
					try {
						cnt = source.read(ofst,byteScratch,0,len>byteScratch.length ? byteScratch.length:len);
					}
					catch (SQLException e) {
						throw new SchemaException(2,"8",e.getMessage());
					}
					if (cnt<=0) {break;}
					// Capping the char count at delta stops the decode at the target position, so
					// the bytes it consumed measure the distance to it.
					decoder.decodeStrict(byteScratch,0,cnt,charScratch,0,delta > charScratch.length ? charScratch.length : delta,scratchCounts);
					if (scratchCounts[0] == 0) {
						break;
					}
					if (delta==scratchCounts[1] || scratchCounts[0]==scratchCounts[1] && delta<scratchCounts[1]) {
						recordDecoded(ofst,scratchCounts[0],scratchCounts[1]);
						return ofst+scratchCounts[0];
					}
					else {
						len -= scratchCounts[0];
						ofst += scratchCounts[0];
						delta -= scratchCounts[1];	
						recordDecoded(ofst-scratchCounts[0],scratchCounts[0],scratchCounts[1]);
					}
				}
			}
			else {
				ofst = charMap.get(insertedAt-1) + charLengths.get(insertedAt-1);
			}
		}
		
		int tag = 0;
		try {
			tag = source.read(ofst,byteScratch);
			if (tag>=0) {
				decoder.decodeStrict(byteScratch,0,tag,charScratch,0,charScratch.length,scratchCounts);
				recordDecoded(ofst,scratchCounts[0],scratchCounts[1]);
			}
		}
		catch (SQLException e) {
			throw new SchemaException(2,"8",e.getMessage());
		}
		if (tag<=0 || scratchCounts[0]==0) {
			// A source end, or a chunk that decodes no bytes, stops the retries; otherwise the
			// method recurses once per decoded chunk.
			return ofst;
		}
		//retry on  translation
		return translateOffset(offset);
	}
	
	/**
	 * Decodes up to len bytes from offset in scratch-sized chunks, calls recordDecoded for each
	 * chunk and returns the chars they yield. It stops early when the source ends or a chunk
	 * decodes no bytes.
	 */
	private int fillRange(long offset,int len) throws SchemaException {
		int total = 0;
		while (len>0) {
			int size = len>byteScratch.length ? byteScratch.length : len;						
			int cnt;
			try {
				cnt = source.read(offset,byteScratch,0,size);
			}
			catch (SQLException e) {
				throw new SchemaException(2,"8",e.getMessage());
			}
			if (cnt<=0) {
				break;
			}
			decoder.decodeStrict(byteScratch,0,cnt,charScratch,0,charScratch.length,scratchCounts);
			len -= scratchCounts[0];
			offset += scratchCounts[0];
			total += scratchCounts[1];
			
			if (scratchCounts[0] == 0) {
				break;
			}
			recordDecoded(offset,scratchCounts[0],scratchCounts[1]);
		}
		return total;
	}
}
