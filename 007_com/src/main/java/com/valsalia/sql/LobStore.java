/*
 * Stores large binary and character values as chains of blocks in one file and reads them back as
 * Blobs, Clobs, streams or readers. loadHeader must run first: it reads the block granularity
 * (chunkSize) and the number of block-size classes (slots) from a 512-byte header, and each class
 * heads a list of reusable blocks that close writes back. writeValue cuts an incoming value into
 * pieces; the first piece goes to writeLob to start a chain, and each later piece is appended
 * after the chain's last block, giving a pair of first and last block addresses. readValue turns
 * such a pair back into an object through openLob and readChainInto, and hands other types to the
 * fallback codec. The slot tables, tail and scratch are shared between callers and guarded by
 * synchronized blocks.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Lob storage at the end of data file.
 *
 */
public class LobStore implements com.dorlafen.global.ValueCodec{
  protected static final byte HEADER_MAGIC[]="Large Object File\r\nBrightwood\r\n".getBytes();
  protected static final byte TYPE_OFFSET=30;
  protected static final int BLOCK_SIZE=512;//block size
  protected static final int HEADER_READ_SIZE=24;
  protected static final int MAX_CHUNK =256;
  //minimal size to use compressor.
  protected static final int MIN_INLINE_SIZE=64;
  /**
   * Read from the header; loadHeader accepts only 24 to 256. Every block size is a multiple of it.
   */
  protected int chunkSize;//file offset step of per new block.
  /**
   * Largest block size, chunkSize*slotCount; writeDataRec never allocates more than this for one
   * block.
   */
  protected int slotSpan;//total size of super block.
  protected int slotCount;
  /**
   * Equal kind bytes mean the slot entry on disk is current; writeDataRec makes them differ on
   * first reuse, and close then rewrites the entry.
   */
  protected byte[][] slotKinds;//[rank][current,next]
  /**
   * Element 0 is the head of the slot's free-block list and element 1 its last block; both are 0
   * when the list is empty.
   */
  protected long[][] slotOffsets;//[rank][current,next]
  /**
   * Byte width of a size field able to hold (i+1)*chunkSize, the block size of slot i.
   */
  protected int[] slotHeaderSizes;
  protected static final int FLAG_NONE=0;
  protected static final int FLAG_ONE =1;
  protected byte[] block = new byte[BLOCK_SIZE];
  protected com.dorlafen.concurrent.FileHandle file=null;
  protected com.dorlafen.concurrent.FileObject channel=null;
  /**
   * Address where the next new block is appended; starts at the file length and is advanced under
   * the lock on this.
   */
  protected long tail;
  protected com.dorlafen.global.BufferPool bufferPool = new com.dorlafen.global.BufferPool();
  /**
   * Holds a block's kind byte plus its 8-byte link; readLink synchronizes on it.
   */
  private byte scratch[]=new byte[9];
  private static final int NONE_INDEX=0;
  protected static final int ONE_INDEX=1;
  protected byte getType()
  {
    return block[TYPE_OFFSET];
  }
  public com.dorlafen.concurrent.FileObject getChannel()
  {
    return channel;
  }
  /**
   * Persists the slot table through close, then flushes the channel; the handle is null
   * afterwards.
   */
  protected int sync() throws SQLException
  {
    close();
    channel.flush();
    return 1;
  }

  /**
   * Closes the handle, then renames the file to aNew in the same parent directory.
   */
  protected int writeText(String aNew) throws SQLException
  {
    close();
    channel.renameTo(channel.sibling(aNew,channel.getParentPath()));
    return 1;
  }

  /**
   * Only opens the handle; slot tables stay unset until loadHeader runs.
   */
  public LobStore(com.dorlafen.concurrent.FileObject aFile,int lockMode,int aTransType) throws SQLException
  {
    channel=aFile;
    file = com.dorlafen.concurrent.FileAccess.open(channel,lockMode,aTransType,channel.getOptions());
  }
  protected void loadHeader() throws SQLException
  {
    file.readFully(0,block);
    int offset = com.dorlafen.global.ByteCodec.readInt(block,TYPE_OFFSET + 1,2);
    chunkSize = com.dorlafen.global.ByteCodec.readInt(block,TYPE_OFFSET + 3,2);
    slotCount = block[TYPE_OFFSET+60];
    slotSpan = chunkSize*slotCount;
    // Example of a header that passes: chunkSize 64 and slotCount 4 give slotSpan 256, and the
    // slot table ends at 30+61+4*18=163, within the 512-byte header.
    if (block[TYPE_OFFSET]!=getType()||offset!=BLOCK_SIZE||chunkSize<HEADER_READ_SIZE||chunkSize>MAX_CHUNK||slotCount<2||TYPE_OFFSET+61+slotCount*18>offset)
      throw com.dorlafen.global.ExceptionFactory.create("Doesn't know that kind large object file.",786689);
    tail = channel.length();
    slotKinds=new byte[slotCount][2];
    slotOffsets=new long[slotCount][2];
    slotHeaderSizes=new int[slotCount];
    int index = TYPE_OFFSET + 61;
    // Each slot entry is 18 bytes: two kind bytes, then two 8-byte offsets. The offsets are loaded
    // only when the kind bytes match; otherwise the list starts empty.
    for(int i=0;i<slotCount;i++)
    {
      slotKinds[i][0]=block[index++];
      slotKinds[i][1]=block[index++];
      if (slotKinds[i][0]==slotKinds[i][1])
      {
        slotOffsets[i][0]=com.dorlafen.global.ByteCodec.readLong(block,index,8);
        index += 8;
        slotOffsets[i][1]=com.dorlafen.global.ByteCodec.readLong(block,index,8);
        index += 8;
      }else
        index += 16;
      slotHeaderSizes[i]=com.dorlafen.global.FlagBits.byteCount((i+1)*chunkSize);
    }
  }
  protected void finalize() throws SQLException
  {
    close();
  }
  /**
   * Runs once: file is null after the first call. For each changed slot it writes the current kind
   * into both kind bytes, so the next loadHeader trusts the offsets.
   */
  public synchronized void close() throws SQLException{
    if (file!=null){
      int offset = TYPE_OFFSET+61;
      for(int i=0;i<slotCount;i++){
        if (slotKinds[i][0]!=slotKinds[i][1]){
          file.writeByte(offset++,slotKinds[i][1]);
          file.writeByte(offset++,slotKinds[i][1]);
          file.writeLong(offset,slotOffsets[i][0]);
          offset += 8;
          file.writeLong(offset,slotOffsets[i][1]);
          offset += 8;
        }else
          offset += 18;
      }
      file.close();
      file = null;
    }
  }

  /**
   * With deltaLob, appends to a chain whose last block is rowId; back[0] stays 0 and back[1] is
   * the new last block. Otherwise writes a new chain and returns its first and last block
   * addresses.
   */
  public long[] writeLob(long rowId, byte[] aValues,int from,int to,boolean deltaLob,boolean fixedLen,boolean dontCompress,int compressLevel) throws SQLException{
    if (deltaLob){
      long back[]=new long[2];
      back[1]=writeChunk(rowId,fixedLen,aValues,from,to,dontCompress,compressLevel);
      return back;
    }
    return writeArray(aValues,from,to,dontCompress,compressLevel);
  }
  /**
   * Fills the free bytes at the end of block rowId first. Example: 100 free bytes and 30 to write
   * leaves a counter of 70, and rowId is returned unchanged. Any remainder becomes a new chain
   * linked from this block, and its last block is returned.
   */
  private long writeChunk(long rowId,boolean continuation,byte[] aValues,int from,int to,boolean dontCompress,int compressLevel) throws SQLException{
    com.dorlafen.global.ByteBuilder buf= bufferPool.acquire();
    com.dorlafen.global.ByteBuilder local=buf;
    file.read(rowId,local,0,HEADER_READ_SIZE);
    byte[] arr=local.buffer();
    int index=0;//headerIndex
    if (continuation&&(!com.dorlafen.global.FlagBits.isCompressed(arr[0]))){//old data
      byte kind=arr[index++];
      int kindOfNextSize=com.dorlafen.global.FlagBits.sizeFieldLength(kind)+1;
      int kindOfBlank=com.dorlafen.global.FlagBits.blankFieldLength(kind);
      index += 8;
      int blockSize= com.dorlafen.global.ByteCodec.readInt(arr,index,kindOfNextSize);
      index += kindOfNextSize;
      // Data area is the block size minus the 9-byte head (kind byte plus link) and minus the size
      // field.
      int currentDataSize=blockSize - 9 - kindOfNextSize;
      if (kindOfBlank>FLAG_NONE){
        int obsolete= com.dorlafen.global.ByteCodec.readInt(arr,index,kindOfBlank);
        int used=kindOfBlank + obsolete;
        currentDataSize -= used;
        if (obsolete>FLAG_NONE){
          int len=obsolete>to?to:obsolete;
          file.writeNumber(rowId + index, obsolete - len,kindOfBlank);
          file.write(rowId + (index + (kindOfBlank + currentDataSize)), aValues, from, len);
          from += len;
          to -= len;
        }
      }
    }
    if (to > 0){
      long newRowKeys[]= new long[2];
      writeData(newRowKeys,aValues,from,to,dontCompress,compressLevel);
      // Sets bit 0, the successor bit that writeDataRec also sets, then stores the new chain's
      // first address as this block's link.
      arr[0]=com.dorlafen.global.FlagBits.setBit(arr[0],FLAG_NONE);
      com.dorlafen.global.ByteCodec.writeNumber(newRowKeys[0],arr,1,8);
      file.write(rowId,arr,0,9);
      rowId = newRowKeys[1];
    }
    bufferPool.release(buf);
    return rowId;
  }

  private void writeData(long[] aRowId,byte[] aValues,int from,int to,boolean dontCompress,int compressLeve) throws SQLException{
    writeDataRec(aRowId,aValues,from,to,dontCompress,compressLeve,0);
  }

  /**
   * Writes one block and recurses for the rest. aRowId[0] ends up holding this call's own block
   * and aRowId[1] the chain's last block. Only the outermost call (totalBlankBase 0) sets bit 6
   * and, if compressed, bit 7.
   */
  private void writeDataRec(long[] aRowId,byte[] aValues,int from,int to,boolean dontCompress,int compressLeve,int totalBlankBase) throws SQLException{
    boolean newCompressed=false;
    // With the flag set and more than 64 bytes, the compressed form is kept only if it is below
    // five sixths of the input; 600 bytes must shrink under 500. Recursive calls pass false.
    if (dontCompress&&to>MIN_INLINE_SIZE){
      com.dorlafen.global.ByteBuilder d1= bufferPool.acquire();
      com.dorlafen.global.ByteBuilder d2= bufferPool.acquire();
      com.dorlafen.global.ByteCodec.compress(aValues,from,to,d2,d1);
      if (d1.length()<to*5/6){
        newCompressed=true;
        aValues=d1.toByteArray();
        from=0;
        to=aValues.length;
      }
      bufferPool.release(d1);
      bufferPool.release(d2);
    }
    // Estimate: head, widest size field, free-counter field and data, rounded up to chunkSize and
    // capped at slotSpan. With chunkSize 64 and fields totalling 12 bytes, 100 data bytes give
    // 112, rounded to 128, so slot 1.
    int thisSpan = 9 + slotHeaderSizes[slotHeaderSizes.length-1] + slotHeaderSizes[FLAG_ONE] + to;
    thisSpan = (thisSpan + chunkSize - 1)/ chunkSize*chunkSize;
    if (thisSpan > slotSpan) thisSpan = slotSpan;
    int currentSlot = thisSpan/ chunkSize -1;
    long[] sub=slotOffsets[currentSlot];
    long globalAddress;
    int bidana;
    int blank;
    int current;
    // Locking the slot's pair keeps two writers of the same size from taking the same free block.
    synchronized (sub){
      globalAddress=sub[0];
      if (globalAddress>0){
        // On the first reuse since loading, the second kind byte is bumped and written to the
        // header so that close rewrites this entry.
        if (slotKinds[currentSlot][0]==slotKinds[currentSlot][1]){//sleeping slot becomes active
          slotKinds[currentSlot][1]++;
          file.writeByte(TYPE_OFFSET+61+18*currentSlot+1,slotKinds[currentSlot][1]);
        }
        // When the head is also the last block, taking it empties the list; otherwise the head
        // moves to the link stored in the taken block.
        if (slotOffsets[currentSlot][0] == slotOffsets[currentSlot][1]){
          slotOffsets[currentSlot][1] = 0;
          slotOffsets[currentSlot][0] = 0;
        }else{
          slotOffsets[currentSlot][0] = readLink(globalAddress);
        }
      }
    }
    // Writing a byte at the last position extends the file to cover the whole new block.
    if (globalAddress<=0){//add a new block
      synchronized (this){
        globalAddress = tail;
        tail+=thisSpan;
        file.writeByte(tail-1,FLAG_NONE);
      }
    }
    // Room for data after the head and size field. If the data fills it, no counter is stored;
    // otherwise the counter holds the leftover minus its own width: blank 116, 100 bytes and a
    // 1-byte counter give 15.
    blank=thisSpan - 9 - slotHeaderSizes[currentSlot];
    if (to>=blank) {//fill the slot only
      bidana =blank;
      current=-1;
    }else{//has extra space for use
      bidana= to;
      current= blank - (bidana+slotHeaderSizes[FLAG_ONE]);
    }
    com.dorlafen.global.ByteBuilder buf= bufferPool.acquire();
    com.dorlafen.global.ByteBuilder local=buf;
    byte[] arr=local.reserve(HEADER_READ_SIZE);
    int index=0;//headerIndex
    // Bits 1 and up hold the size-field width minus one. Bit 0 marks a successor; without one, a
    // counter's width goes in bits 4 and up.
    byte b= (byte) (FLAG_NONE|(slotHeaderSizes[currentSlot]-1)<<1);
    if (to>bidana) b=com.dorlafen.global.FlagBits.setBit(b,FLAG_NONE);
    else if (current>=0) b|=slotHeaderSizes[FLAG_ONE]<<4;
    if (totalBlankBase==0){
      b=com.dorlafen.global.FlagBits.setBit(b,6);
      if (newCompressed)
        b=com.dorlafen.global.FlagBits.setBit(b,7);
    }
    arr[index++]=b;
    index += 8;
    com.dorlafen.global.ByteCodec.writeNumber(thisSpan,arr,index,slotHeaderSizes[currentSlot]);
    index += slotHeaderSizes[currentSlot];
    if (current>=0){
      com.dorlafen.global.ByteCodec.writeNumber(current,arr,index,slotHeaderSizes[FLAG_ONE]);
      index += slotHeaderSizes[FLAG_ONE];
    }
    // Data is written first; the header follows once the link to any next block is known.
    file.write(globalAddress+index, aValues, from, bidana);
    // the link to the next block sits right after the kind byte
    if (to>bidana){
      // The rest goes into further blocks; the recursive call leaves its first block in aRowId[0],
      // which becomes this block's link.
      writeDataRec(aRowId,aValues,from+bidana,to-bidana,false,compressLeve,totalBlankBase+1);
      com.dorlafen.global.ByteCodec.writeNumber(aRowId[0], arr, 1,8);
    }else{
      aRowId[1]=globalAddress;
      com.dorlafen.global.ByteCodec.writeNumber(0L, arr, 1,8);
    }
    file.write(globalAddress,arr,0,index);
    // Overwritten last so the caller sees this block as the chain start.
    aRowId[0]=globalAddress;
    bufferPool.release(buf);
  }
  /**
   * Returns the link of the block at address when its successor bit is set, else 0; used to
   * advance a free list.
   */
  private long readLink(long address) throws SQLException{
    long toReturn;
    synchronized (scratch){
      file.read(address,scratch,0,9);
      toReturn=com.dorlafen.global.FlagBits.hasNext(scratch[0])?com.dorlafen.global.ByteCodec.readLong(scratch,1,8):0;
    }
    return toReturn;
  }

  /**
   * Writes a fresh chain with compression level 0 and returns its first and last addresses.
   */
  private long[] writeArray(byte[] keys,int values,int rank,boolean marginIndex,int caches) throws SQLException{
    long[] back = new long[2];
    writeData(back,keys,values,rank,marginIndex,0);
    return back;
  }

  /**
   * Serializes the column index and value of each lob column, then appends the bytes after block
   * chunkOffset through writeChunk.
   */
  public long writeParams(long chunkOffset,boolean option,com.dorlafen.sql.Column[] aCells,Object[] aParams,boolean compressible,int deltaTable) throws SQLException{
    com.dorlafen.global.ByteBuilder a=bufferPool.acquire();
    for(int i=0;i<aCells.length;i++)
    if (aCells[i].isLob()){
      a.writeInt(((CellWithIndex)aCells[i]).getIndex());
      com.dorlafen.global.ValueIO.write(a, aParams[i],fallbackHandler);
    }
    long back=writeChunk(chunkOffset,option,a.buffer(),0,a.length(),compressible,0);
    bufferPool.release(a);
    return back;
  }

  /**
   * Copies each block's data into aBuilder, following links until the block at firstRow.
   * iController[0] is where the current compressed run starts, or -1, and iController[1] counts
   * blocks flagged first. The returned offset tells the caller where the last run still needs
   * decompressing.
   */
  protected int readChain(long rowId,long firstRow,com.dorlafen.global.ByteBuilder aBuilder,int iController[]) throws SQLException{
    com.dorlafen.global.ByteBuilder rubbish=bufferPool.acquire();
    file.read(rowId,rubbish,0,HEADER_READ_SIZE);
    byte[] arr= rubbish.buffer();
    int index=0;//headerIndex
    byte kind=arr[index++];
    boolean multi= rowId!=firstRow&&com.dorlafen.global.FlagBits.hasNext(kind);
    int nextFiledLen=com.dorlafen.global.FlagBits.sizeFieldLength(kind)+1;
    int hitFiledLen=com.dorlafen.global.FlagBits.blankFieldLength(kind);
    boolean fixed=com.dorlafen.global.FlagBits.isFirst(kind);
    boolean noCompress=com.dorlafen.global.FlagBits.isCompressed(kind);
    if (fixed){
      // The previous run is complete once a new first block appears, so it is expanded in place
      // before appending more.
      truncateBuffer(aBuilder,iController[0]);
      iController[0]=noCompress?aBuilder.length():-1;
      iController[1]++;
    }
    long nextRowId= multi ?com.dorlafen.global.ByteCodec.readLong(arr,index,8):0;
    index += 8;
    int blockSize= com.dorlafen.global.ByteCodec.readInt(arr,index,nextFiledLen);
    index+=nextFiledLen;
    int currentDataSize= blockSize - 9 -nextFiledLen;
    if (hitFiledLen>0){
      int obsolete= com.dorlafen.global.ByteCodec.readInt(arr,index,hitFiledLen);
      currentDataSize-=hitFiledLen + obsolete;
      index+=hitFiledLen;
    }
    int len=file.read(rowId+index,aBuilder,aBuilder.length(),currentDataSize);
    if (len>0){
      aBuilder.setLength(aBuilder.length()+len);
    }
    bufferPool.release(rubbish);
    return multi?readChain(nextRowId,firstRow,aBuilder,iController):iController[0];
  }

  /**
   * Replaces the bytes from offset to the end with their decompressed form; does nothing when
   * offset is negative or nothing follows it.
   */
  protected void truncateBuffer(com.dorlafen.global.ByteBuilder x,int offset) throws SQLException{
    if (offset>=0&&x.length()>offset){
      com.dorlafen.global.ByteBuilder rubbish= bufferPool.acquire();
      com.dorlafen.global.ByteCodec.decompress(x.buffer(),offset,x.length()-offset,rubbish);
      x.setLength(offset);
      x.append(rubbish);
      bufferPool.release(rubbish);
    }
  }
  //delegate
  public void setFallback(com.dorlafen.global.ValueCodec aHandler){
    fallbackHandler = aHandler;
  }
  protected com.dorlafen.global.ValueCodec fallbackHandler;

  /**
   * Returns 0 for any object that none of these types match; writeValue then uses the fallback.
   */
  public static byte typeOf(Object object){
    if (object instanceof java.io.InputStream) return 63;
    if (object instanceof java.io.Reader) return 64;
    if ((object instanceof Blob)) return 61;
    if ((object instanceof Clob)) return 62;
    return 0;
  }
  /**
   * The type code comes from object[0] when it is a Number, else from aType's class. For lob
   * codes, object[0] is replaced by the first/last address pair, or null when nothing was written.
   */
  public boolean writeValue(com.dorlafen.global.ByteBuilder aBuilder,Object[] object,Object aType) throws SQLException {
    byte type;
    if (object[0] instanceof Number)
      type = ((Number)object[0]).byteValue();
    else
      type = typeOf(aType);
    if (type>0){
      // 1024 rounded down to a multiple of chunkSize and capped at slotSpan: chunkSize 100 gives
      // 1000, or 400 if slotSpan is 400.
      int stepper = 1024/chunkSize*chunkSize;
      if (stepper>slotSpan) stepper = slotSpan;
      int offset=0;
      int offset1=0;
      int offset2;
      long[] current=new long[2];
      switch (type){
        case 63:{
          InputStream input=(InputStream)aType;
          boolean move = false;
          byte[] rubbish=bufferPool.acquire().reserve(1024);
          try{
            // The first non-empty piece starts the chain and sets current; each later one is
            // appended after current[1], and only that element is updated.
            while ((offset=input.read(rubbish, offset1, 1024))>=0){
              if (offset>0) {
                long[] next = writeLob(current[1], rubbish,0, offset,move, false, false, channel.getOptions().lockTimeout);
                if (move) {
                  current[1]=next[1];
                }else{
                  move = true;
                  current = next;
                }
              }
            }}catch(IOException e){
            throw com.dorlafen.global.ExceptionFactory.create("Failed to read lob value "+e.getMessage(),139264);
          }
          break;
        }
        case 64:{
          Reader r=(Reader)aType;
          object[0]=null;
          boolean move=false;
          char rubbish[]=new char[1024];
          try{
            // Reads at most 1023 chars so one slot stays free for a trailing low surrogate.
            while ((offset=r.read(rubbish,0,rubbish.length-1))>=0){
              // A high surrogate at the end takes its low half along, so the pair is encoded whole.
              if (offset>0&&Character.isHighSurrogate(rubbish[offset-1])){
                int low=r.read();
                if (low>=0) rubbish[offset++]=(char)low;
              }
              if (offset>0) {
                byte[] bytes = com.dorlafen.global.StringUtil.getBytes(new String(rubbish,0,offset),"UTF-8");
                long[] next = writeLob(current[1], bytes,0, bytes.length,move, false, false, channel.getOptions().lockTimeout);
                if (move) {
                  current[1]=next[1];
                }else{
                  move = true;
                  current = next;
                }
              }
            }}catch(IOException e){
            throw com.dorlafen.global.ExceptionFactory.create("Failed to read reader value "+e.getMessage(),139264);
          }
          break;
        }
        case 62:{
          Clob clob = (Clob)aType;
          object[0] = null;
          boolean move = false;
          long[] next;
          String chunk;
          // Clob positions start at 1; the loop advances by the characters actually returned.
          for(long i=1;i<=clob.length();i += chunk.length()){
            chunk = clob.getSubString(i,stepper);
            byte[] rubbish = com.dorlafen.global.StringUtil.getBytes(chunk, "UTF-8");
            offset2 = rubbish.length;
            next = writeLob(current[1], rubbish,0, offset2,move, false, false, channel.getOptions().lockTimeout);
            if (move) {
              current[1]=next[1];
            }else{
              move = true;
              current = next;
            }
          }
          break;
        }
        case 61:{
          Blob blob = (Blob)aType;
          boolean move = false;
          long[] next;
          byte[] rubbish;
          for(long i=1;i<=blob.length();i+=rubbish.length){
            rubbish = blob.getBytes(i,stepper);
            offset2 = rubbish.length;
            next = writeLob(current[1],rubbish, 0, offset2,move,false,false,channel.getOptions().lockTimeout);
            if (move){
              current[1]=next[1];
            }else{
              move = true;
              current = next;
            }
          }
          break;
        }
        default:
          break;
      }
      // current[0] is still 0 when the input gave no bytes.
      object[0]= current[0]==0?null:current;
      return true;
    }else if (fallbackHandler != null)
      return fallbackHandler.writeValue(aBuilder,object,aType);
    else
      return false;
  }

  /**
   * Lob codes read a stored address pair and open it; other codes advance past the type byte and
   * go to the fallback, or yield the UNHANDLED marker.
   */
  public Object readValue(byte[] db,com.dorlafen.global.ReadPosition aPos) throws SQLException{
    int index=aPos.get();
    byte TYPE=db[index];
    switch (TYPE){
      default:
        aPos.advance();
        if (fallbackHandler != null){
          return fallbackHandler.readValue(db, aPos);
        }else
          return com.dorlafen.global.ByteBuilder.UNHANDLED;
      case 61:
      case 62:
      case 64:
      case 63:{
        long[] x=(long[])com.dorlafen.global.ValueIO.read(db,aPos);
        if (x==null)
          return null;
        else
          return openLob(TYPE,x);
      }
    }
  }

  /**
   * Collects the chain's segments, then wraps them in a read-only view over the file; Clob and
   * reader views decode UTF-8.
   */
  protected Object openLob(byte typing,long[] aFile) throws SQLException{
    com.dorlafen.concurrent.SegmentList fileLob=new com.dorlafen.concurrent.SegmentList();
    readChainInto(typing, aFile[0],aFile[1],fileLob);
    switch (typing){
      case 61:
        return new ReadOnlyBlob(file,fileLob);
      case 62:
        return new ReadOnlyClob(file, fileLob,"UTF-8");
      case 63:
        return new com.dorlafen.concurrent.SegmentInputStream(file, fileLob);
      case 64:
        return new com.dorlafen.concurrent.SegmentReader(file, fileLob, "UTF-8");
    }
    throw com.dorlafen.global.ExceptionFactory.create("Dirty lob data type "+typing,139264);
  }

  /**
   * Records the address and length of each block's data instead of copying it, stopping at block
   * v5. Blocks whose compression bit is set are refused because the views read raw bytes.
   */
  private void readChainInto(byte kind,long offset,long v5,com.dorlafen.concurrent.SegmentList aCollector) throws SQLException{
    com.dorlafen.global.ByteBuilder rubbish=bufferPool.acquire();
    file.read(offset,rubbish,0,HEADER_READ_SIZE);
    byte[] arr= rubbish.buffer();
    int index=0;//headerIndex
    byte b = arr[index++];
    boolean multi= offset!=v5&&com.dorlafen.global.FlagBits.hasNext(b);
    int nextFiledLen=com.dorlafen.global.FlagBits.sizeFieldLength(b)+1;
    int hitFiledLen=com.dorlafen.global.FlagBits.blankFieldLength(b);
    boolean fixed=com.dorlafen.global.FlagBits.isFirst(b);
    boolean noCompress=com.dorlafen.global.FlagBits.isCompressed(b);
    if (noCompress)
      throw com.dorlafen.global.ExceptionFactory.create("Dirty lob data",139264);
    long nextRowId= multi ?com.dorlafen.global.ByteCodec.readLong(arr,index,8):0;
    index += 8;
    int blockSize= com.dorlafen.global.ByteCodec.readInt(arr,index,nextFiledLen);
    index+=nextFiledLen;
    int currentDataSize= blockSize - 9 -nextFiledLen;
    if (hitFiledLen>0){
      int obsolete= com.dorlafen.global.ByteCodec.readInt(arr,index,hitFiledLen);
      currentDataSize-=hitFiledLen + obsolete;
      index+=hitFiledLen;
    }
    // Data begins after the head, size field and optional counter; its length excludes the counter
    // and the free bytes.
    aCollector.add(kind, offset+index,currentDataSize,fixed);
    bufferPool.release(rubbish);
    if (multi) readChainInto(kind,nextRowId, v5,aCollector);
  }

}
