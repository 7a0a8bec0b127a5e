/*
 * Records lock entries for a table in a paged directory inside the data file. register passes the
 * lock manager's offset and index to updateEntry, which first records the main table and then the
 * named table. updateEntry opens the block file lazily, reads the 1K header page, follows its
 * pointer to the directory page, finds the table's 20-byte slot and hands the referenced page to
 * writeEntry. writeEntry adds or updates entries in that page under a page lock and returns where
 * it wrote the page, and updateEntry rewrites the slot's pointer when that position changes.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.TableContext;
import com.valsalia.concurrent.LimitedDbFile;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.FileUtil;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;

import java.sql.SQLException;

public class ParadoxBlockDirectory
{
	 /**
	  * Lock manager whose lockOffset and lockIndex identify the entries written by register.
	  */
	 NetLockManager table;

	 private DbFile dataFile=null;

	private FileHandle blockFile=null;
	
	protected void register(TableContext context,String subClass)throws SQLException
	{
		updateEntry(context,subClass,table.lockOffset,table.lockIndex);
	}

	 private int cacheCount=3;
	
	 private int blockSize=4*1024;

	/**
	 * The resolved data file is kept for the lazy open in updateEntry; a LimitedDbFile halves the
	 * block size, from 4096 to 2048, before that open.
	 */
	protected ParadoxBlockDirectory(NetLockManager table,DbFile file)throws SQLException
	{
		this.table=table;
		this.dataFile=file.resolve("","");
		if (this.dataFile instanceof LimitedDbFile)
		{
			this.blockSize>>=1;
		}
	}

	 @Override
	 protected void finalize()
	{
		 try{
		 this.close();
		 }catch(SQLException e)
			{
			}

	}

	 /**
	  * blockFile is set to null even if closing throws, so a later updateEntry reopens it.
	  */
	 protected void close()throws SQLException 
	{
		if (blockFile!=null)
		{
			try{
			blockFile.close();
			}
			finally
			{
				blockFile=null;
			}	
		}
	}
	

	private void updateEntry(TableContext context,String tableName,int lockOffset,int lockIndex)throws SQLException 
	{
		// Passing the constant itself matters: writeEntry picks its main-table branches by
		// reference comparison with MAIN_TABLE_NAME.
		if(tableName!=MAIN_TABLE_NAME&&!MAIN_TABLE_NAME.equalsIgnoreCase(tableName))//首先把主表写了
		updateEntry(context,MAIN_TABLE_NAME,lockOffset,lockIndex);

		if (blockFile==null)
		{
			//文件长度小于1K，就不记录am
			if (!dataFile.exists() || dataFile.length()<1024)
			{
				return;
			}
			blockFile=FileUtil.open(dataFile,this.cacheCount,this.blockSize,context,16384);
		}
		RegionLock tmpLock=null;
		try{
			//小于>=1K肯定有块目录的mb 
			tmpLock=blockFile.lock(null,0,1,false,60000);
			byte[] amm=new byte[1024];
			if (blockFile.read(0,amm)<amm.length)
			{
				throw SQLState.SQLException("",40960);
			}
			//头块以0x23开头
			if (amm[0]!=0x23)
			{
				throw SQLState.SQLException("",40960);
			}

			//amm[242-244]是目录块的1K页号
			int maPageOffset=ByteConverter.readInt(amm,242,2)*1024;

			if (blockFile.read(maPageOffset,amm)<amm.length)
			{
				throw SQLState.SQLException("",40960);
			}

			int m,amIndex=0;
			//每项20字节，表名在第12字节起的8个字节
			for(m=0;m<amm.length;m+=20)
			{
				byte[] bms=ArrayUtil.extractUntil(amm,m+12,8,(byte)0);

				if (bms.length==0)
				{
					break;//因为表名都是从第0字节开始的，一旦遇到0就说明后面的表名无效
				}

				if (tableName.equalsIgnoreCase(StringCodec.decode(bms,context.encoding)))
				{
					// amIndex stays 0 when no name matches or an empty name ends the scan, and
					// then nothing is written.
					amIndex=ByteConverter.readInt(amm,m+6,4)*1024;
					break;
				}
			}
			if(amIndex>0)
			{
				
				int newIndex=this.writeEntry(tableName,amIndex,lockOffset,lockIndex);
				
				//不一样改下下
				if (newIndex!=amIndex)
				{
					ByteConverter.writeInt(newIndex/1024,amm,m+6,4);
					blockFile.writeAt(m+6,amm,m+6,4);
				}

			}
		}
		finally
		{
			if(tmpLock!=null)RegionLock.release(tmpLock);
		}
	}
	
	 private static final String MAIN_TABLE_NAME="PARADOX";
	
	/**
	 * Returns the page offset actually written, which differs from maIndex only when the page had
	 * to grow.
	 */
	protected int writeEntry(String tableName, int maIndex,int lockOffset,int lockIndex)throws SQLException 
	{
		RegionLock tmpLock=null;
		try{
		int pageNo = maIndex / 1024;
		
		//页锁区从0x10000000开始
		tmpLock=blockFile.lock(null,268435456+(pageNo-1),1,false,60000);
		
		byte[] mm=new byte[1024];
		if (blockFile.read(maIndex,mm)<mm.length)
		{
			//明明告诉了很多数据在这里的。然而不存在。
			throw SQLState.SQLException("",40960);
		}
		
		final int mCount=ByteConverter.readInt(mm,10,2);
		
		final int mSize=ByteConverter.readInt(mm,14,2);
		if(mSize==0)
		{
			int defaultSize=1024;
		}
		else
		if (mSize>mm.length)
		{
			// A size larger than one page is rounded up to whole 1K pages, so mSize 1500 reads
			// 2048 bytes.
			mm=new byte[((mSize-1)/1024+1)*1024];
			if (blockFile.read(maIndex,mm)<mm.length)
			{
				//明明告诉了很多数据在这里的。然而不存在。
				throw SQLState.SQLException("",40960);
			}
		}
		
		boolean bmsExist=false;
		int fc=0;
		//已用的项字节数
		int usedSize=0;
		//欲插入位置，24
		int maOffset=24;
		// Entries start at offset 24; a zero size ends the walk early, and only entries of
		// non-zero type count toward mCount.
		while (fc<mCount)
		{
			final int bmSize=ByteConverter.readInt(mm,maOffset,2);
			if (bmSize == 0)
			{
				break;
			}
			usedSize+=bmSize;
			final int bmType = ByteConverter.readInt(mm, maOffset + 2, 1);
			final int bmTable = ByteConverter.readInt(mm, maOffset + 3, 2);
			final int bmIndex = ByteConverter.readInt(mm, maOffset + 5, 2);
			
			// A match by main table means nothing to write; a match of type 0x01 stops with
			// maOffset on that entry so the final branch updates it in place.
			if(bmTable==lockOffset && lockIndex==bmIndex)
			{
				if(MAIN_TABLE_NAME==tableName)
				{
					return maIndex;//已经有表级锁了
				}
				if (bmType==0x01)
				{//要写子表，但是已经有子表锁了
					bmsExist=true;
				  break;
				}
			}
			
			if(bmType!=0)fc++;
			maOffset+=bmSize;//12或者232
			// An 11-byte entry of type 0x83 followed by two zero bytes skips 221 more, 232 bytes
			// in all.
			if (bmType==(0x83&0x0ff)&&bmSize==11)
			{
				if(ByteConverter.readInt(mm,maOffset,2)==0)
				{
					maOffset+=221;//前2个是0，加11，加221
				}
			}
		}
		//准备写入，如果必要扩大
		if(MAIN_TABLE_NAME==tableName)
		{
			//前面已经没有这个表级锁了
			if (mm.length<maOffset+12)
			{
				mm=ArrayUtil.resize(mm,0,mm.length,mm.length+1024);
				// A grown page is moved to the file length rounded down to 1K, so length 5000
				// gives 4096.
				maIndex=(int)blockFile.length()/1024*1024;
			}
		}
		else
		if(!bmsExist)
		{
			//前面已经没有这个子表锁了
			if (mm.length<maOffset+232+12)
			{
				mm=ArrayUtil.resize(mm,0,mm.length,mm.length+1024);
				maIndex=(int)blockFile.length()/1024*1024;
			}			
		}
		
		
		if(MAIN_TABLE_NAME==tableName)
		{
			// Main table: the count rises by one for a single 12-byte entry of type 0x05.
			ByteConverter.writeInt(mCount+1,mm,10,2);
			ByteConverter.writeInt(0x0c,mm,maOffset,2);
			mm[maOffset+2]=(byte)0x05;//5,这个位置放进去
			ByteConverter.writeInt(lockOffset,mm,maOffset+3,2);
			ByteConverter.writeInt(lockIndex,mm,maOffset+5,2);
			ArrayUtil.putBytes(new byte[]{},mm,maOffset+7);
			maOffset+=12;
			usedSize+=12;
		}
		else
		if(!bmsExist)
		{
			// Sub table: the count rises by two for a 232-byte type 0x01 entry plus a 12-byte type
			// 0x05 entry, and the total of used bytes goes to offset 14.
			ByteConverter.writeInt(mCount+2,mm,10,2);
			
			ByteConverter.writeInt(232,mm,maOffset,2);
			mm[maOffset+2]=(byte)0x01;
		  ByteConverter.writeInt(lockOffset,mm,maOffset+3,2);
		  ByteConverter.writeInt(lockIndex,mm,maOffset+5,2);
			ArrayUtil.putBytes(new byte[]{},mm,maOffset+7);
			int co=ByteConverter.readInt(mm,maOffset+14,4);
			int lastPageCount=ByteConverter.readInt(mm,maOffset+20,2);
		  ByteConverter.writeInt(co+2,mm,maOffset+14,4);
		  
		  maOffset+=232;
		  usedSize+=232;
		  
			ByteConverter.writeInt(0x0c,mm,maOffset,2);
			mm[maOffset+2]=(byte)0x05;//5,这个位置放进去
		  ByteConverter.writeInt(lockOffset,mm,maOffset+3,2);
		  ByteConverter.writeInt(lockIndex,mm,maOffset+5,2);
			ArrayUtil.putBytes(new byte[]{},mm,maOffset+7);
			
			maOffset+=12;
			usedSize+=12;

		  
			//记录实际big size
		  ByteConverter.writeInt(usedSize,mm,14,2);
		}
		else
		{
			// Existing sub table entry: only its counter at offset 14 rises by two.
			int co=ByteConverter.readInt(mm,maOffset+14,4);
			int lastPageCount=ByteConverter.readInt(mm,maOffset+20,2);
		  ByteConverter.writeInt(co+2,mm,maOffset+14,4);			
		}
		// The whole buffer is written back, including any added page.
		blockFile.write(maIndex,mm);
		return maIndex;
		}
		finally
		{
			if(tmpLock!=null)RegionLock.release(tmpLock);
		}	
	}
}
