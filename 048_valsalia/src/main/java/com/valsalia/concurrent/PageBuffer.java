package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * A data page cache used in file accessing for writing.
 */
public class PageBuffer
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
   * The size of a single entry(data record) in the file.
   */
  private int recordSize;

  /**
   * The physical data buffer.
   */
  private byte[] buffer;

  /**
   * The capacity of the buffer in records.
   */
  private int capacity;

  /**
   * Bytes in use in the buffer.
   */
  private int bufferUsed=0;

  /** Has data changed in the buffer and not be written to the file? */
  private boolean dirty=false;

  /**
   * The first record index of the buffer.
   */
  private int bufferStart=0;

  /**
   * The number of records written.
   */
  protected transient int writeCount;

  /**
   * The number of records written.
   * @return int
   */
  public int getWriteCount()
  {
    return writeCount;
  }

  /**
   * Initializing the page buffer.
   * @param recordSize int
   * @param file File
   * @param capacity int
   */
  public PageBuffer(int recordSize,File file,int capacity)
  {
    this.recordSize=recordSize;
    this.file=file;
    this.capacity=capacity;
    // The buffer holds exactly capacity whole records; recordSize 100 and capacity 8 give 800
    // bytes.
    buffer=new byte[recordSize*capacity];
  }

  /**
   * Write(cache) a whole data record in the file.
   * @param data byte[]
   * @throws SQLException
   */
  public void write(byte[] data) throws SQLException
  {
    writeRecord(data,0);
  }

  /**
   * Write a record starting at an offset of the data.
   * @param data byte[]
   * @param offset int
   * @throws SQLException
   */
  private void writeRecord(byte[] data,int offset) throws SQLException
  {
    // Each write adds exactly recordSize bytes, so bufferUsed reaches buffer.length exactly when
    // the page is full.
    if(bufferUsed==buffer.length)
    {
      flushBuffer();
      bufferUsed=0;
      // The next page starts at the index of the next record. With capacity 8, the first reset
      // makes bufferStart 8.
      bufferStart=writeCount;
    }

    // Always copies recordSize bytes, so data must hold at least offset+recordSize bytes.
    System.arraycopy(data,offset,buffer,bufferUsed,recordSize);
    bufferUsed+=recordSize;
    dirty=true;
    ++writeCount;
  }

  /**
   * Write data in the buffer to the backing file.
   * @throws SQLException
   */
  private void flushBuffer() throws SQLException
  {
    if(dirty)
    {
      if(backing==null)
        backing=new TempFile(file);
      backing.writeBytes(bufferStart*recordSize,buffer,0,bufferUsed);
      dirty=false;
    }
  }

  /**
   * Read a data record.
   * @param recordIndex int
   * @param buf byte[]
   * @throws SQLException
   */
  public void readRecord(int recordIndex,byte[] buf) throws SQLException
  {
    readRecordInto(recordIndex,0,buf,0,buf.length);
  }

  /**
   * Read partial data to the data buffer.
   * @param recordIndex int
   * @param offsetInRecord int
   * @param dataBuf byte[]
   * @param offsetInBuffer int
   * @param nom int
   * @throws SQLException
   */
  private void readRecordInto(int recordIndex,int offsetInRecord,
                              byte[] dataBuf,int offsetInBuffer,int nom)
  throws SQLException
  {
    // With no backing file, no flush has happened yet, so every record written so far is still in
    // the buffer at recordIndex*recordSize.
    if(backing==null)
      System.arraycopy(buffer,recordIndex*recordSize+offsetInRecord,
        dataBuf,offsetInBuffer,nom);
    else
    {
      // Flush before a possible reload so buffered records reach the backing file before the page
      // is overwritten.
      flushBuffer();
      // The loaded page covers record indexes bufferStart up to, but not including,
      // bufferStart+bufferUsed/recordSize.
      if(bufferStart>recordIndex
        ||bufferStart+bufferUsed/recordSize<=recordIndex)
      {
        // The page is reloaded starting at the requested record. bufferUsed becomes the byte count
        // the backing file returned.
        bufferUsed=backing.readBytes(recordIndex*recordSize,
          buffer,0,buffer.length);
        bufferStart=recordIndex;
      }
      // With bufferStart 8, recordIndex 10 and recordSize 100, the copy starts at byte 200 plus
      // offsetInRecord.
      System.arraycopy(buffer,(recordIndex-bufferStart)*recordSize+offsetInRecord,
                       dataBuf,offsetInBuffer,nom);
    }
  }

  protected void finalize()
  {
    close();
  }

  /**
   * Release the cache and delete the backing file if any.
   */
  public void close()
  {
    if(backing!=null)
    {
      backing.deleteFile();
      backing=null;
      file=null;
    }
    // After close, any write or read dereferences a null buffer.
    buffer=null;
  }
}
