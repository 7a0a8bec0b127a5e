/*
 * Decodes a byte source into chars and serves them by char position, including positions already
 * passed. The constructor picks the encoding from the caller's name, a leading mark or signature,
 * or the text's own declaration. read refills a 1024-char buffer from a 2048-byte buffer and
 * advances the shared position, and lengthOf moves that position back. For decoders whose two
 * reported ratios differ, updateBlocks records which byte range produced which char range.
 * translateOffset uses and extends those tables to find the byte offset to resume from.
 */
package com.valsalia.xml;

import java.sql.SQLException;
import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.EncodingTable;
import com.valsalia.global.IntList;
import com.valsalia.global.LongList;
import com.valsalia.global.SharedState;

public final class CharsetReader implements CharSource{

  private String encodingName;
  private CharDecoder decoder;
  /**
   * initDecoder fills these from getMaxBytesPerChar and getMaxCharsPerByte; block tables are built
   * only when the two differ.
   */
  private int unitSize,maxUnitSize;
  private byte[] bomBytes;
  

  private static final int 
    KIND_UTF8=1,
    KIND_ASCII=2,
    KIND_LATIN1=3,
    KIND_UTF16LE=4,
    KIND_UTF16BE=5;
  
  private static SharedState charsetKinds=new SharedState(30,true);

  static {
    charsetKinds.put("UTF-8",KIND_UTF8);
    charsetKinds.put("UTF8",KIND_UTF8);
    charsetKinds.put("US-ASCII",KIND_ASCII);
    charsetKinds.put("ASCII",KIND_ASCII);
    charsetKinds.put("ISO-8859-1",KIND_LATIN1);
    charsetKinds.put("ISO8859_1",KIND_LATIN1);
    charsetKinds.put("UnicodeLittle",KIND_UTF16LE);
    charsetKinds.put("UnicodeLittleUnmarked",KIND_UTF16LE);
    charsetKinds.put("UTF-16LE",KIND_UTF16LE);
    charsetKinds.put("UTF-16",KIND_UTF16BE);
    charsetKinds.put("UnicodeBig",KIND_UTF16BE);
    charsetKinds.put("UnicodeBigUnmarked",KIND_UTF16BE);
    charsetKinds.put("UTF-16BE",KIND_UTF16BE);
    charsetKinds.put("UTF16",KIND_UTF16BE);
    }


  public String getEncodingName(){
    return this.encodingName;
    }

  /**
   * Prefers a known mark from EncodingTable and records its bytes in bomBytes so the constructor
   * skips them. Failing that, it returns the encoding of the first matching Charsets signature, or
   * null if none matches.
   */
  private String detectBom(byte[] bytes){
    int i=EncodingTable.indexOfBom(bytes);
    if (i>=0) {
      bomBytes=EncodingTable.bomBytes(i);
      return EncodingTable.encodingName(i);
      }
    for (i=0;i<Charsets.signatures.length;i++) {
      if (bytes.length>=Charsets.signatures[i].length && 
        BinarySearch.compare(bytes,0,Charsets.signatures[i].length,Charsets.signatures[i])==0) {
        // Only the last signature is stored as bomBytes, so bytes matched by any earlier signature
        // stay in the decoded text.
        if (i==Charsets.signatures.length-1)
          bomBytes=Charsets.signatures[i];
        return Charsets.signatureEncodings[i];
        }
      }
    return null;
    }

    
  /**
   * The constructor calls this again whenever a declaration changes encodingName, so unitSize and
   * maxUnitSize reflect the final decoder.
   */
  private void initDecoder()throws XmlException{
		switch (charsetKinds.get(encodingName)) {
      case KIND_UTF8:    
			  decoder=new Utf8Decoder();    
        break;
      case KIND_ASCII:
			  decoder=new AsciiDecoder();    
        break;
      case KIND_LATIN1:
			  decoder=new AsciiXmlDecoder(); 
        break;
      case KIND_UTF16LE: 
			  decoder=new Utf16LeDecoder();
        break;
      case KIND_UTF16BE:    
			  decoder=new Utf16BeDecoder();
        break;
      default:
        int i=EncodingTable.indexOf(encodingName);
        if (i>=0) decoder=new XmlCharReader(i);
        else decoder=new XmlCharDecoder(encodingName);
        break;
			}
		unitSize=decoder.getMaxBytesPerChar();
		maxUnitSize=decoder.getMaxCharsPerByte();
	  }

    
  private WriteContext source;
  /**
   * Char index of the next char read returns; lengthOf can move it back before the buffered range.
   */
  private long position;

  private byte[] rawBuffer=new byte[2048];
  private char[] charBuffer=new char[1024];  
  /**
   * rawStart is the byte offset and charStart the char position of charBuffer[0]; charCounts holds
   * the bytes consumed and the chars produced by the latest decode into charBuffer.
   */
  private long rawStart,charStart;
  private int[] charCounts=new int[2];
  
  // block tables mapping byte offsets to char offsets for variable-width encodings
  private LongList blockOffsets;
  /**
   * blockOffsets holds each block's first byte offset, blockCharLens its byte length,
   * blockRawStarts its first char position and blockRawLens its char count; equal lengths mark a
   * one-byte-per-char block.
   */
  private IntList blockCharLens;
  private LongList blockRawStarts;
  private IntList blockRawLens;
  private int currentBlock;
  
  /**
   * Scratch space kept apart from rawBuffer and charBuffer, because table upkeep runs inside read
   * while those still hold the decode being copied out.
   */
  private byte[] rawBlockBuffer=new byte[2048];
  private char[] charBlockBuffer=new char[1024];
  private int[] tmpCounts=new int[2];
    

  public CharsetReader(Object scriptOrDecl,WriteContext source,String documentEncoding)throws XmlException{
    this.source=source;
    try {
      int bytesRead=source.readRangeAt(0,rawBuffer,0,256);
      if (bytesRead<0) bytesRead=0;
      // The mark check needs at least 4 bytes. An explicit name wins unless it is the generic
      // "Unicode"; in that case a little-endian mark picks UTF-16LE and anything else gives
      // UTF-16BE.
      if (bytesRead>=4) {
        if (documentEncoding!=null) {
          documentEncoding=Charsets.canonicalName(documentEncoding);
          encodingName=documentEncoding;
          if (encodingName.equals("Unicode")) {
            encodingName=detectBom(rawBuffer);
            if (encodingName==null || !encodingName.equals("UTF-16LE"))
              encodingName="UTF-16BE";            
            }
          }
  			else {
          encodingName=detectBom(rawBuffer);
  				if (encodingName==null) encodingName="UTF-8";
          }
  			}
      else if (documentEncoding!=null) {
        documentEncoding=Charsets.canonicalName(documentEncoding);
        encodingName=documentEncoding.equals("Unicode") ? "UTF-16BE" : documentEncoding;
        }
      else encodingName="UTF-8";
      
      initDecoder(); 
      
      int bomBytes2=bomBytes==null ? 0 : bomBytes.length;
      rawStart=bomBytes2;
  		charStart=0;
      // Decodes at most 128 chars leniently so the detectors can parse a leading declaration; read
      // serves this first buffer before any refill.
      decoder.decodeLenient(rawBuffer,bomBytes2,bytesRead-bomBytes2,charBuffer,0,128,charCounts);
      
      if (scriptOrDecl instanceof XmlDeclaration) {
        XmlDeclaration xmlDecl=(XmlDeclaration)scriptOrDecl;
        BomDetector detector=new BomDetector(xmlDecl,charBuffer,0,charCounts[1]);
        int res=detector.detect();
        if (res==1) {
          String declaredEncoding=Charsets.canonicalName(xmlDecl.encoding);
          if (declaredEncoding!=null && !declaredEncoding.equals(documentEncoding) &&
            !(declaredEncoding.equals("UTF-16") && charsetKinds.get(encodingName)==KIND_UTF16LE)) {
            encodingName=declaredEncoding;
            initDecoder();
            decoder.decodeLenient(rawBuffer,bomBytes2,bytesRead-bomBytes2,charBuffer,0,128,charCounts);
            }
          }
        }
      else {
        ByteDetector detector=new ByteDetector((Source)scriptOrDecl,charBuffer,0,charCounts[1]);
        int res=detector.detect();
        if (res==1) {
          String declaredEncoding=Charsets.canonicalName(((Source)scriptOrDecl).encoding);
          if (declaredEncoding!=null && !declaredEncoding.equals(documentEncoding)) {
            encodingName=declaredEncoding;
            initDecoder();
            decoder.decodeLenient(rawBuffer,bomBytes2,bytesRead-bomBytes2,charBuffer,0,128,charCounts);
            }
          }
        }
        
      // The first record starts at byte bomBytes2, so updateBlocks also adds a char-less block for
      // the mark.
      if (unitSize!=maxUnitSize) {
        blockOffsets=new LongList(16);
        blockCharLens=new IntList(16);
        blockRawStarts=new LongList(16);
        blockRawLens=new IntList(16);
        updateBlocks(bomBytes2,rawBuffer,bomBytes2,charCounts[0],charCounts[1]);
        }

      }
    catch (SQLException e) {
      throw new XmlException(2,"8",e.getMessage());
      }        
    }


  public void close()throws XmlException{
    if (source!=null) {
      try {
        source.close();
        }
      catch (SQLException e) {
        throw new XmlException(2,"8",e.getMessage());
        }
      }
    }
  

  /**
   * Copies up to len chars from the current buffer, then from one refill, so a call may return
   * fewer than len; it returns -1 only when nothing was copied and the source is at its end.
   */
  public int read(char[] buffer,int off,int len)throws XmlException{
    int read=0,tail=0;
    
    // Example: with charStart 100, 100 buffered chars, position 150 and len 80, this copies chars
    // 150 to 199 and leaves len 30. Because position 200 ends the buffer, the refill continues at
    // rawStart plus the bytes consumed.
    long avail1=charStart+charCounts[1]-position;
    if (avail1>0) {
      long seek1=position-charStart;
      if (seek1>=0) {
        if (avail1>len) avail1=len;
        System.arraycopy(charBuffer,(int)seek1,buffer,off,(int)avail1);
        position+=avail1;
        off+=(int)avail1;
        len-=(int)avail1;
        read=(int)avail1;
        }
      else {
        // position lies before the buffer, but the request may end inside it. Example: charStart
        // 100, position 90 and len 20 give seek1 10, so chars 100 to 109 fill the caller's last 10
        // slots, and tail remembers them.
        seek1=position+len-charStart;
        if (seek1>0 && position+len<charStart+charCounts[1]) {
          System.arraycopy(charBuffer,0,buffer,off+len-(int)seek1,(int)seek1);          
          len-=(int)seek1;
          read=(int)seek1;
          tail=(int)seek1;
          }
        }
      }
    
    if (len>0) {
      if (position==charStart+charCounts[1]) {
        rawStart+=charCounts[0];
        charStart=position;
        }
      else if (blockOffsets==null) {
        rawStart=position;
        charStart=position;
        }
      else {
        rawStart=translateOffset(position);
        charStart=position;
        }
  		try {
        int bytesRead=source.readAt(rawStart,rawBuffer);
        if (bytesRead>=0) {
          decoder.decodeStrict(rawBuffer,0,bytesRead,charBuffer,0,charBuffer.length,charCounts);          
          if (blockOffsets!=null)
            updateBlocks(rawStart,rawBuffer,0,charCounts[0],charCounts[1]);
          avail1=len>charCounts[1] ? charCounts[1] : len;
          if (avail1>0) {
            System.arraycopy(charBuffer,0,buffer,off,(int)avail1);
            position+=avail1;
            read+=(int)avail1;
            }
          // When the refill covered the rest of len, position skips the tail already copied; in
          // the example, position goes from 100 to 110.
          if (avail1==len) position+=tail;
          }
        else {
          charCounts[0]=charCounts[1]=0;
          if (read==0) return -1; 
          }
        }
  		catch (SQLException e) {
  		  throw new XmlException(2,"8",e.getMessage());  
        }        
   		}
    
    return read;
  	}


  public int lengthOf(int length){
    if (position<length) length=(int)position;
    position-=(long)length;
    return length;
    }
  

  /**
   * Records that byteCount bytes from byte offset decoded to charCount chars, with buffer holding
   * those bytes from offset2. It trims or stretches the block containing offset and shifts an
   * overlapped next block, then merges or inserts the new range.
   */
  private void updateBlocks(long offset,byte[] buffer,int offset2,int byteCount,int charCount)throws XmlException{
    if (byteCount>0) {
      int blockIndex=0;
      if (blockOffsets.size()>0) {
        // locate the matched block
        if (offset>=blockOffsets.get(currentBlock) &&
          (currentBlock+1==blockOffsets.size() || offset<blockOffsets.get(currentBlock+1)))
          blockIndex=currentBlock;
        else {
          // Runs only when currentBlock misses. A negative result becomes the block before the
          // insertion point.
          blockIndex=BinarySearch.binarySearch(blockOffsets.getElements(),0,blockOffsets.size(),offset);
          if (blockIndex<0) blockIndex=-blockIndex-2;
          }
        // chunkLen is the byte distance from the block start to offset, and restChars the block's
        // bytes past offset. Example: a 50-byte block at byte 100 with offset 170 gives chunkLen
        // 70 and restChars -20.
        int chunkLen=(int)(offset-blockOffsets.get(blockIndex));
        int restChars=blockCharLens.intAt(blockIndex)-chunkLen;
        if (restChars<0) {
          // moveto the head of a block
          if (blockCharLens.intAt(blockIndex)==blockRawLens.intAt(blockIndex)) {
            blockCharLens.set(blockIndex,chunkLen);
            blockRawLens.set(blockIndex,chunkLen);
            }
          else {
            // cut the current block
            blockIndex++;
            // After a multi-byte block, the example's 20-byte gap becomes its own block at byte
            // 150, counted at one char per byte.
            chunkLen=-restChars;
            blockOffsets.insert(blockIndex,offset-chunkLen);
            blockCharLens.insert(blockIndex,chunkLen);
            blockRawStarts.insert(blockIndex,blockRawStarts.get(blockIndex-1)+blockRawLens.intAt(blockIndex-1));
            blockRawLens.insert(blockIndex,chunkLen);
            }
          }
        else if (restChars>0) {
          // truncate the block at the given offset
          int rawLen=chunkLen;
          // The chars in the cut-off tail are counted by decoding those same bytes from buffer,
          // which starts at offset, and they are subtracted from the block's char count.
          if (blockCharLens.intAt(blockIndex)!=blockRawLens.intAt(blockIndex)) {
            decoder.decodeStrict(buffer,offset2,restChars,charBlockBuffer,0,1024,tmpCounts);
            rawLen=blockRawLens.intAt(blockIndex)-tmpCounts[1];
            }
          blockCharLens.set(blockIndex,chunkLen);
          blockRawLens.set(blockIndex,rawLen);
          }
        // overwrite the following blocks
        if (blockIndex+1<blockOffsets.size() && offset+byteCount>blockOffsets.get(blockIndex+1)) {
          // The next block's start moves to the range end, and its counts shrink by the overlap;
          // for a multi-byte block, readAhead counts the overlapped chars.
          chunkLen=(int)(offset+byteCount-blockOffsets.get(blockIndex+1));
          int rawLen=chunkLen;
          if (blockCharLens.intAt(blockIndex+1)!=blockRawLens.intAt(blockIndex+1))
            rawLen=readAhead(blockOffsets.get(blockIndex+1),chunkLen);
          blockOffsets.set(blockIndex+1,offset+byteCount);
          blockCharLens.set(blockIndex+1,blockCharLens.intAt(blockIndex+1)-chunkLen);
          blockRawStarts.set(blockIndex+1,blockRawStarts.get(blockIndex+1)+rawLen);
          blockRawLens.set(blockIndex+1,blockRawLens.intAt(blockIndex+1)-rawLen);
          }
        if (byteCount==charCount && blockCharLens.intAt(blockIndex)==blockRawLens.intAt(blockIndex)) {
          blockCharLens.set(blockIndex,blockCharLens.intAt(blockIndex)+byteCount);
          blockRawLens.set(blockIndex,blockRawLens.intAt(blockIndex)+charCount);
          currentBlock=blockIndex;
          return;
          }
        blockIndex++;
        }
      else if (offset>0) {
        // This is the first record and it does not start at byte 0; the constructor passes the
        // mark length. Those leading bytes get their own block that holds no chars.
        blockOffsets.insert(blockIndex,0);
        blockCharLens.insert(blockIndex,(int)offset);
        blockRawStarts.insert(blockIndex,0);
        blockRawLens.insert(blockIndex,0);
        blockIndex++;
        }
      // append a new block
      blockOffsets.insert(blockIndex,offset);
      blockCharLens.insert(blockIndex,byteCount);
      blockRawStarts.insert(blockIndex,
        blockIndex==0 ? 0 : blockRawStarts.get(blockIndex-1)+blockRawLens.intAt(blockIndex-1));
      blockRawLens.insert(blockIndex,charCount);
      currentBlock=blockIndex;
      }
    }
  

  /**
   * Returns the byte offset whose decoding yields the char at position offset. Block edges and
   * one-byte-per-char blocks answer directly. Inside a multi-byte block, it decodes forward and
   * splits the block as it goes. Otherwise it decodes the next chunk and looks again recursively.
   */
  private long translateOffset(long offset)throws XmlException{
    long rawOffset;
    if (blockRawStarts.size()>0) {
      int blockIndex;
      if (offset>=blockRawStarts.get(currentBlock) && 
        (currentBlock+1==blockRawStarts.size() || offset<blockRawStarts.get(currentBlock+1)))
        blockIndex=currentBlock;
      else {
        blockIndex=BinarySearch.binarySearch(blockRawStarts.getElements(),0,blockRawStarts.size(),offset);
        if (blockIndex<0) blockIndex=-blockIndex-2;
        }
      int copyLen=(int)(offset-blockRawStarts.get(blockIndex));
      if (blockRawLens.intAt(blockIndex)==copyLen)
        return blockOffsets.get(blockIndex)+blockCharLens.intAt(blockIndex);
      if (copyLen==0)
        return blockOffsets.get(blockIndex);
      if (blockRawLens.intAt(blockIndex)>copyLen) {
        if (blockCharLens.intAt(blockIndex)==blockRawLens.intAt(blockIndex)) 
          return blockOffsets.get(blockIndex)+copyLen;
        rawOffset=blockOffsets.get(blockIndex);
        for (int rest=blockCharLens.intAt(blockIndex);rest>0;) {
          int bytesRead;
          int copyLen2=rest>rawBlockBuffer.length ? rawBlockBuffer.length : rest;
          try {
            bytesRead=source.readRangeAt(rawOffset,rawBlockBuffer,0,copyLen2);
  					}
    			catch (SQLException e) {
  			    throw new XmlException(2,"8",e.getMessage());
            }        
          if (bytesRead<=0) break;
          copyLen2=copyLen>1024 ? 1024 : copyLen;
          decoder.decodeStrict(rawBlockBuffer,0,bytesRead,charBlockBuffer,0,copyLen2,tmpCounts);
          if (tmpCounts[0]==0) break;
          int used=tmpCounts[0],made=tmpCounts[1];
          updateBlocks(rawOffset,rawBlockBuffer,0,used,made);
          // A one-byte-per-char piece that reaches the target gives its start plus the remaining
          // chars; otherwise the walk advances by the bytes and chars consumed.
          if (used==made && copyLen<=made)
            return rawOffset+copyLen;
          rest-=used;
          rawOffset+=used;
          copyLen-=made;
          }
        }
      else rawOffset=blockOffsets.get(blockIndex)+blockCharLens.intAt(blockIndex);
      }
    else rawOffset=0;
    // decode the next chunk to extend the block tables, then retry
    try {
      int bytesRead=source.readAt(rawOffset,rawBlockBuffer);
      if (bytesRead>=0) {
        decoder.decodeStrict(rawBlockBuffer,0,bytesRead,charBlockBuffer,0,1024,tmpCounts);
        updateBlocks(rawOffset,rawBlockBuffer,0,tmpCounts[0],tmpCounts[1]);
        }
      }
    catch (SQLException e) {
      throw new XmlException(2,"8",e.getMessage());
      }
    return translateOffset(offset);
    }
    

  /**
   * Counts the chars that length bytes from byte offset decode to, stopping early at end of data
   * or when the decoder consumes nothing.
   */
  private int readAhead(long offset,int length)throws XmlException{
    int copyLen=0;
    for (int rest=length;rest>0;) {
      int bytesRead;
      int copyLen2=rest>rawBlockBuffer.length ? rawBlockBuffer.length : rest;
      try {
        bytesRead=source.readRangeAt(offset,rawBlockBuffer,0,copyLen2);
        }
      catch (SQLException e) {
        throw new XmlException(2,"8",e.getMessage());
        }
      if (bytesRead<=0) break;
      decoder.decodeStrict(rawBlockBuffer,0,bytesRead,charBlockBuffer,0,1024,tmpCounts);
      rest-=tmpCounts[0];
      offset+=tmpCounts[0];
      copyLen+=tmpCounts[1];
      if (tmpCounts[0]==0) break;
      }
    return copyLen;
    }
    

  }//end of class CharsetReader
