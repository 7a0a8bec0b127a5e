/*
 * Abstract random-access byte store. Subclasses supply seek, raw reads and writes, length,
 * truncation, access locking and region locks. Each public offset-based method runs its seek and
 * the following transfer between lockAccess and unlockAccess, so the position it sets is the one
 * it uses. The byte and int helpers share the 4-byte scratch array buf, and the methods here call
 * them only while holding that lock. Close, finalize and both error helpers release storage
 * through closeStorage.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;

public abstract class ChunkBuffer{
	/**
	 * Scratch space for one byte or an int of up to four bytes, shared by every call on this
	 * instance.
	 */
	protected byte[] buf=new byte[4];

	public abstract void seek(long offset)throws SQLException;
	public abstract int readRaw(byte[] buf,int offset,int size)throws SQLException;
	public abstract void writeRaw(byte[] buf,int offset,int size)throws SQLException;
	protected abstract void lockAccess()throws SQLException;
	protected abstract void unlockAccess();
	public abstract void changeMode(int mode)throws SQLException;
	public abstract boolean canAccessMode(int mode)throws SQLException;
	protected abstract void closeStorage()throws SQLException;
	protected abstract void truncate(long size)throws SQLException;
	protected abstract long fileLength()throws SQLException;
	private final int readByte()throws SQLException{
		// Returns the byte as 0 to 255, which keeps -1 free to mean end of data.
		if(readRaw(buf,0,1)>0)
			return(buf[0]&0xFF);
		else
			return(-1);
	}
	private final void writeByte(int i)throws SQLException{
		buf[0]=(byte)i;
		writeRaw(buf,0,1);
	}
	protected final void writeIntBE(int i)throws SQLException{
		ByteCodec.putIntBE(i,buf,0,4);
		writeRaw(buf,0,4);
	}
	/**
	 * Writes width bytes of the big-endian encoding from the shared scratch array, so width must
	 * not exceed its 4 bytes.
	 */
	protected final void writeIntWidth(int i,int width)throws SQLException{
		ByteCodec.putIntBE(i,buf,0,width);
		writeRaw(buf,0,width);
	}
	protected final void writeIntLE(int i)throws SQLException{
		ByteCodec.putIntLE(i,buf,0,4);
		writeRaw(buf,0,4);
	}
	protected final void writeIntWidthLE(int i,int width)throws SQLException{
		ByteCodec.putIntLE(i,buf,0,width);
		writeRaw(buf,0,width);
	}
	/*
	 * 在指定的位置读取byte[] 缓冲区
	 * @param filePointer
	 * @param bs
	 * @return
	 * @throws SQLException 
	 */
	public final int readAt(long filePointer,byte[] bs)throws SQLException
	{
		return readRange(filePointer,bs,0,bs.length);
	}
	
	
	public final void writeAt(long filePointer,byte[] bs)throws SQLException
	{
		writeRange(filePointer,bs,0,bs.length);
	}
	
	
	/**
	 * Returns the offset just past the written bytes, ready for the next append: writing 8 bytes
	 * at 100 returns 108.
	 */
	public final long appendAt(long filePointer,byte[] bs)throws SQLException
	{
		writeRange(filePointer,bs,0,bs.length);
		
		return filePointer + bs.length;
	}
	
	/**
	 * 从filePointer偏移量开始，读取 4个字节的内容， 并 返回一个 int .
	 * @param filePointer
	 * @return
	 * @throws SQLException</pre>
	 */
	public int readIntAt(long filePointer)throws SQLException
	{
		this.lockAccess();
		
		try
		{
			this.seek(filePointer);
			
			// A short read yields -1, which cannot be told apart from a stored value of -1.
			if (this.readRaw(buf, 0, 4) != 4)
			{
				return -1;
			}
			else
			{
				// Decodes the four bytes just read as big-endian.
				return ByteCodec.getIntBE(buf, 0, 4);
			}
		}
		finally
		{
			this.unlockAccess();
		}
	}
	
	/**
	 * 把int写入到filePointer偏移量的位置。
	 * 默认写入4个字节
	 * @param filePointer
	 * @param i
	 * @throws SQLException
	 */
	public void writeIntAt( long filePointer , int i)throws SQLException
	{
		this.lockAccess();
		
		try
		{
			this.seek(filePointer);
			this.writeIntBE(i);
		}
		finally
		{
			this.unlockAccess();
		}
	}
	
	
	public void writeIntWidthAt(long filePointer,int i,int width) throws SQLException
	{
		this.lockAccess();
		try
		{
			this.seek(filePointer);
			
			this.writeIntWidth(i, width);
			
		}
		finally
		{
			this.unlockAccess();
		}
	}
	
	
	/**
	 * 从filePointer偏移量开始，读取 4个字节的内容，并返回一个 int
	 * @param filePointer
	 * @return
	 * @throws SQLException
	 */
	public int readIntBEAt( long filePointer )throws SQLException
	{
		this.lockAccess();
		
		try
		{
			this.seek(filePointer);
			
			if (this.readRaw(buf, 0, 4) != 4)
			{
				return -1;
			}
			else
			{
				return ByteCodec.getIntLE(buf, 0, 4);
			}
		}
		finally
		{
			this.unlockAccess();
		}
	}
	
	/**
	 * 把int类型的数值写入到filePointer指定的位数
	 * 默认为写入4 个字节
	 * @param filePointer
	 * @param i
	 * @throws SQLException
	 */
	public void writeIntLEAt(long filePointer,int i)throws SQLException
	{
		this.lockAccess();
		
		try
		{
			this.seek(filePointer);
			this.writeIntLE(i);
		}
		finally
		{
			this.unlockAccess();
		}
	}
	
	
	public void writeIntWidthLEAt(long filePointer,int i,int width)throws SQLException
	{
		this.lockAccess();
		
		try
		{
			this.seek(filePointer);
			this.writeIntWidthLE(i, width);
		}
		finally
		{
			this.unlockAccess();
		}
	}
	/**
	 * 从filePointer 指定的位数 把 InputStream 里面的内容复制到文件里面去
	 * @param filePointer
	 * @param inputStream
	 * @throws SQLException
	 */
	public void copyFrom(long filePointer,InputStream inputStream)throws SQLException
	{
		// The lock is held for the whole copy; the stream is read to its end but is not closed
		// here.
		this.lockAccess();
		
		try
		{
			this.seek(filePointer);
		
			byte[] bs = new byte[1024 * 4]; //创建一个4K大小的内存缓存区域
			
			int i = -1;
			
			while((i = inputStream.read(bs, 0 , bs.length))!=-1 )//从读取有效的内存片段
			{
				// Writes exactly the count each read returned, so partial reads are copied without
				// padding.
				this.writeRaw(bs, 0, i);
			}
			
		}catch(IOException e)
		{
			throw ErrorFactory.create(e,393216);
		}
		finally
		{
			this.unlockAccess();
		}
		
	}
	
	
	/**
	 * 在指定的偏移量位置上,读取有效的字节数值
	 * 
	 * @param filePointer 指定的文件的偏移量
	 * @throws SQLException</pre>
	 */
	public final int readRange(long filePointer,byte[] bs,int off,int len)throws SQLException{
		lockAccess();
		try{
			seek(filePointer);
			return readRaw(bs,off,len);
		}finally{
			unlockAccess();
		}
	}
	
	/**
	 *在indexOfFile位置处写入从书组偏移量数据，写入的长度为 length 个
	 *@param indexOfFile 数据库块位置的偏移量
	 *@param indexOfBuf 要写入的数据 的 开始偏移量
	 *@param length 的写入的数据的长度
	 *@throws SQLException</pre>
	 */
	public void writeRange( long indexOfFile,byte[] buf ,int indexOfBuf,int length)throws SQLException
	{
		lockAccess();
		try{
			seek(indexOfFile);
			writeRaw(buf,indexOfBuf,length);
		}finally{
			unlockAccess();
		}
	}
	
	
	/**
	 * 从filePointer 指定的位置处读取一个字节
	 * 
	 * @param filePointer
	 * @return
	 * @throws SQLException
	 */
	public final int readByteAt(long filePointer) throws SQLException{
		lockAccess();
		try{
			seek(filePointer);
			return(readByte());
		}finally{
			unlockAccess();
		}
	}
	
	
	
	
	/**
	 * 在filePointer 位置处写入 byte
	 * @param filePointer 指定的写入位置的偏移量
	 * @param by 写入的数值
	 * @throws SQLException
	 */
	public final void writeByteAt(long filePointer,int by) throws SQLException
	{
		lockAccess();
		try
		{
			seek(filePointer);
			
			writeByte(by);
		}
		finally
		{
			unlockAccess();
		}
	}
	
	/**
	 * 读取两组数据
	 * 
	 * @param filePointer
	 * @param bs1
	 * @param bs2
	 * @throws SQLException</pre>
	 */
	public void readPair( long filePointer , byte[] bs1 , byte[] bs2 )throws SQLException
	{
		lockAccess();
		try
		{
			seek(filePointer);
			readRaw(bs1, 0, bs1.length);
			readRaw(bs2, 0, bs2.length);
		}
		finally
		{
			unlockAccess();
		}
		
	}
	
	
	public void writePair(long filePointer, byte[] bs1, byte[] bs2) throws SQLException
	{
		this.lockAccess();
		try
		{
			this.seek(filePointer);
			
			this.writeRaw(bs1 , 0 , bs1.length);
			this.writeRaw(bs2 , 0 , bs2.length);
			
		}finally
		{
			this.unlockAccess();
		}
	}
	
	/***
	 * 在filePointer 位置处 写入两块数据；一组是 数组，一个是数字
	 * </pre>
	 * @param filePointer 文件的写入位置的偏移量
	 * @param bs 要写入的byte[] 
	 * @param i 写入的数值 
	 * @throws SQLException</pre>
	 */
	public void writeWithByte(long filePointer,byte[] bs,byte i) throws SQLException
	{
		lockAccess();
		try
		{
			seek(filePointer);
			
			// The single byte follows the array directly, so both land in one contiguous run
			// starting at filePointer.
			writeRaw(bs, 0 , bs.length);
			writeByte(i);
		}
		finally
		{
			unlockAccess();
		}
	}
	/**
	 * 关闭当前的文件
	 */
	public void close() throws SQLException
	{
		closeStorage();
	}
	
	/**
	 * Closes storage after a failure. If closing also fails, the close error is returned with the
	 * original failure chained behind it.
	 */
	protected SQLException chainError(SQLException ex)
	{
		try
		{
			closeStorage();
		}
		catch (SQLException ex2)
		{
			ex2.setNextException(ex);
			
			ex = ex2;
		}
		
		return(ex);
	}
	
	/**
	 * The order is reversed here: the I/O error leads and any close failure is chained after it.
	 */
	protected SQLException toSQLException(IOException e)
	{
		SQLException ex = ErrorFactory.create(e.toString(),393216);
		try
		{
			this.closeStorage();
		}
		catch ( SQLException ex2)
		{
			ex.setNextException(ex2);
		}
		return ( ex);
	}
	
	
	protected void finalize() throws SQLException
	{
		closeStorage();
	}
	
	
	/**
	 *返回此文件对象的大小（按字节数）
	 *@return 文件对象的大小（按字节计）
	 */
	public long length() throws SQLException
	{
		lockAccess();
		
		try
		{
			return(fileLength());
		}
		finally
		{
			unlockAccess();
		}
	}
	
	/**
	 * 读取一行数据
	 * @param filePointer 
	 * @param byteBuilder
	 * @param buf
	 * @return
	 * @throws SQLException
	 */
	public final int readLine(long filePointer ,ByteBuilder byteBuilder,byte[] buf)throws SQLException
	{
		return(readLineBuffered(filePointer,byteBuilder,buf,buf.length));
	}
	
	/**
	 * 读取一行数据，写入到 byteBuilder 里面去，返回所消耗的字节数（包括行结束符）
	 * 
	 * @param filePointer
	 * @param byteBuilder
	 * @param buf
	 * @param len
	 * @return
	 * @throws SQLException</pre>
	 */
	public final int readLineBuffered(long filePointer ,ByteBuilder byteBuilder, byte[] buf,int len)throws SQLException
	{
		// Reads len-byte chunks from advancing offsets and copies the bytes before the first CR or
		// LF into byteBuilder. The returned count includes the terminator, with CR LF counted as
		// two: for ab CR LF c it writes ab and returns 4. At end of data without a terminator it
		// returns the bytes read, and 0 when nothing is left.
		int indexAtFile = 0;
		
		int n = -1;
		
		boolean bln = false;
			
		while( (n = this.readRange(filePointer, buf, 0, len))>0 && !bln)
		{
			filePointer += n;
			
			for(int i=0;i<n;i++)
			{
				indexAtFile++;
				
				if(buf[i]=='\r' || buf[i]=='\n')
				{
					bln = true;
					
					if(buf[i]=='\r')
					{
						// When a CR is the last byte of a chunk, one more byte is read into buf[0]
						// to see whether LF follows.
						if( ++i == n){i=0;n = this.readRange(filePointer, buf, 0, 1);}
						
						if( n>0 && buf[i] == '\n')
						{
							indexAtFile++;
						}
					}
					
					break;
				}
				
				byteBuilder.write(buf, i, 1);
			}
		}
		return(indexAtFile);
	}
	
	/**
	 * 阻塞式的操作，一直读取一堆数据，知道读取完毕.
	 * 
	 * @param filePointer
	 * @param buf
	 * @param off
	 * @param len
	 * @throws SQLException</pre>
	 */
	public final void readFully( long filePointer , byte[] buf , int off , int len)throws SQLException
	{
		int k = 0;
		
		int i = -1;
		
		// Retries until len bytes arrive, moving both the file offset and the array offset on by
		// each partial count; a negative count means end of data and throws.
		while( k < len )
		{
			i = readRange(filePointer + k, buf , off + k , len - k );
			
			if( i < 0)throw ErrorFactory.create("Failed to read enough data", 139264);
			
			k+=i;
		}
	}
	/**
	 * 从js位置 截断框定的数据
	 * 
	 * @param js
	 * @throws SQLException</pre>
	 */
	public void truncateAt(long js)throws SQLException
	{
		this.lockAccess();
		
		try
		{
			this.truncate(js);
		}finally
		{
			this.unlockAccess();
		}
	}
	
	/**
	 *锁定文件的指定的区域
	 *@param holder 锁的持有者
	 *@param offset 文件区域开始的偏移量
	 *@param size 文件区域的大小
	 *@return lock
	 *@throws SQLException</pre>
	 */
	public abstract ResourceHandle lockRegion(Object holder,long offset,long size,boolean exclusive,int timeout)throws SQLException;
	public abstract boolean isRegionLocked(long offset,long size,boolean exclusive)throws SQLException;
	protected abstract void unlockRegion(long offset,long lockSize)throws SQLException;
}
