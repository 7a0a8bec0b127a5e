package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * A data page cache used in file accessing for writing or reading.
 * <br>A block cache uses a region of a byte array as its working buffer.
 * <br>A block cache can host an array and also a temporary
 * file for data exceeding its host space.
 * <br>A block cache can be reused by calling {@link #setBuffer(byte[],int,int)}.
 */
public class BlockCache
{
  /**
   * The file object to be buffered.
   */
  private File file;

  /**
   * Use a file to cache data if data overflows.
   */
  private TempFile backing=null;

  /**
   * The physical data buffer.
   */
  private byte[] buffer;

  /**
   * The offset position for data to be buffered in the physical
   * buffer.
   */
  private int bufferOffset;

  /**
   * The limited capacity of the buffer.
   */
  private int bufferSize;

  /**
   * Has data changed in the buffer and not be written to
   * the file?
   */
  private boolean dirty=false;

  /**
   * The file position of the first byte in the buffer.
   */
  private long bufferStart=-1;

  /**
   * The file position of the last byte in the buffer.
   */
  private long bufferEnd=-1;

  /**
   * Initializing the page buffer.
   * @param file File
   */
  public BlockCache(File file){
    this.file=file;
  }

  /**
   * Set a new buffer(buffer+offset+size) for use and flush
   * all existing data.
   * @param buffer byte[]
   * @param offset int
   * @param size int
   */
  public void setBuffer(byte[] buffer,int offset,int size)throws SQLException
  {
    // Dirty bytes are flushed while the old buffer and offset are still current, before the buffer
    // is swapped.
    flush();
    bufferEnd=-1;
    bufferStart=-1;

    this.buffer=buffer;
    bufferOffset=offset;
    bufferSize=size;
  }

  protected void finalize(){
    close();
  }

  /**
   * Shutdown the cache and delete backed files(if any).
   */
  public void close()
  {
    if(backing!=null)
    {
      backing.deleteFile();
      backing=null;
    }

    file=null;
    buffer=null;
  }

  /**
   * Write data in the buffer to the backing file.
   * @throws SQLException
   */
  public void flush() throws SQLException
  {
    if(dirty)
    {
      if(backing==null)
        backing=new TempFile(file);
      // bufferEnd is inclusive. Start 100 and end 149 flush 50 bytes.
      backing.writeBytes(bufferStart,buffer,bufferOffset,(int)(bufferEnd-bufferStart)+1);
      dirty=false;
    }
  }

  /**
   * The length of the file(the backing file+the cached data).
   * @return long
   * @throws SQLException
   */
  public long length() throws SQLException
  {
    long len=0;
    if(backing!=null)
      len=backing.length();
    if(dirty)
    {
      // Unflushed bytes may extend past the end of the backing file.
      if(bufferEnd+1>len)
        len=bufferEnd+1;
    }
    return len;
  }

  /**
   * Write(cache) data at a position of the file.
   * @param position long
   * @param buf byte[]
   * @param offset int
   * @param length int
   * @throws SQLException
   */
  public void writeAt(long position,byte[] buf,int offset,int length) throws SQLException
  {
    if(dirty)
    {
      // The write is merged when it starts inside the buffered range or right after it, and still
      // fits. For example, start 0, end 99 and size 256 accept 50 bytes at position 100, which
      // makes the end 149.
      if(position>=bufferStart
        &&position<=bufferEnd+1
        &&bufferSize>=(int)(position-bufferStart)+length)//write after bufferEnd/append.
      {
        System.arraycopy(buf,offset,buffer,bufferOffset+(int)(position-bufferStart),length);
        if(position+length-1l>bufferEnd)
          bufferEnd=position+length-1l;
        return;
      }
      else
        flush();
    }
    // A write that fits becomes the new buffered range and is not yet on disk.
    if(length<=bufferSize){
      System.arraycopy(buf,offset,buffer,bufferOffset,length);
      dirty=true;
      bufferStart=position;
      bufferEnd=bufferStart+length-1;
    }
    else
    {
      // A write larger than the buffer goes straight to the backing file.
      if(backing==null)
        backing=new TempFile(file);
      backing.writeBytes(position,buf,offset,length);
      //Invalidate the buffer if one of its ends lies in the written range.
      if((bufferStart>=position
        &&bufferStart<position+length)
        ||
          (bufferEnd>=position
          &&bufferEnd<position+length))
      {
        bufferEnd=-1;
        bufferStart=-1;
      }
    }
  }

  /**
   * Read partial data to the data buffer.
   * @param position long
   * @param dataBuf byte[]
   * @param bufOffset int
   * @param nom int
   * @return int the actual length read, or -1 if nothing is there.
   * @throws SQLException
   */
  public int readAt(long position,byte[] dataBuf,int bufOffset,int nom)
  throws SQLException
  {
    if(backing==null)
    {
      // Without a backing file, only the buffered bytes can be read.
      if(position<bufferStart||position>bufferEnd)
        return -1;
    }
    else
    {
      // Flush before reloading so the backing file holds the latest bytes.
      flush();
      if(position<bufferStart
         ||position>bufferEnd){//Not in the buffer.
        // The page start is aligned to the buffer size. bufferSize 256 and position 600 give 512.
        long mayBeStart=(position/bufferSize)*bufferSize;//Page-aligned start.
        int loadedNom=backing.readBytes(mayBeStart,buffer,bufferOffset,bufferSize);
        bufferStart=mayBeStart;
        // A short read near the end of the file gives a shorter page. Reading nothing leaves
        // bufferEnd below bufferStart.
        bufferEnd=mayBeStart+loadedNom-1;

        if(position<bufferStart||position>bufferEnd)//Still failed to locate pos in the buffer.
          return -1;
      }
    }
    // This is the number of bytes available from position through bufferEnd.
    int len=(int)(bufferEnd-position)+1;
    if(len>=nom)
    {//Current page is ok.
      System.arraycopy(buffer,bufferOffset+(int)(position-bufferStart),dataBuf,bufOffset,nom);
      return nom;
    }
    else{//Read an page then lookup in the next page.
      System.arraycopy(buffer,bufferOffset+(int)(position-bufferStart),dataBuf,bufOffset,len);
      // Reading continues at the next byte. If that call returns -1, only the partial count is
      // returned.
      int nextPageLen=readAt(bufferEnd+1,dataBuf,bufOffset+len,nom-len);
      if(nextPageLen>0)
        len+=nextPageLen;
      return len;
    }
  }

  /**
   * Load the page holding a position from the backing file into the buffer.
   * @param pageStart long
   * @throws SQLException
   */
  public void loadPage(long pageStart) throws SQLException
  {
    if(dirty)
      flush();
    if(pageStart<bufferStart||pageStart>bufferEnd){//Not in the buffer.
      long mayBeStart=(pageStart/bufferSize)*bufferSize;//Page-aligned start.
      // backing is used without a null check, so this needs data already spilled to the temp file.
      int loadedNom=backing.readBytes(mayBeStart,buffer,bufferOffset,bufferSize);
      bufferStart=mayBeStart;
      bufferEnd=mayBeStart+loadedNom-1;
    }
  }

}
