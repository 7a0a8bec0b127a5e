package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteUtil;

import java.sql.SQLException;

/**
 * Description of a part of Free List that contains offsets of removed records.
 */
class FreeList
{ 
	
	/**
	 * Content of this part
	 */
	byte[] data;

	/**
	 * Offset of this part.
	 */
	long offset;
	
	/**
	 * End of the used bytes in the buffer.
	 */
	int usedBytes;

	boolean negative;
	
	/**
	 * Offset of the next part.
	 */
	long overflowOffset; 

	
	/**
	 * Offsets held in this part.
	 */
	com.valsalia.global.Sink freeList;
	
	/**
	 * Read a part of free space.
	 */
	FreeList(FreeSpaceManager hFreeSpaceManager,PageCache h,long lOffset)throws SQLException
	{
		offset=lOffset;
		data=new byte[hFreeSpaceManager.blockSize];
		h.read(offset,data);
		
		int start=0;
		
		// The layout is an optional 2-byte size header, 2 bytes of used count, the overflow
		// offset, and then the stored offsets.
		if(hFreeSpaceManager.wide)
		{
			start+=2;
		}
		
		//  see used bytes
		{
			// The top bit of the used count is kept apart in negative, and the count is read
			// without it.
			negative=(data[start]&0x80)!=0;
			
			usedBytes=ByteUtil.readInt(data,start,2)&0x7fff;
			start+=2;
			
			// read overflow node reference
			overflowOffset=ByteUtil.readLong(data,start,hFreeSpaceManager.pointerSize);
			start+=hFreeSpaceManager.pointerSize;
		}
			
		// record offsets in the group
		freeList=new com.valsalia.global.Sink(15);
		// usedBytes is measured from the start of the page, header included; for example, with a
		// header and 4-byte offsets, entries start at byte 8.
		while(start<usedBytes)
		{
			freeList.add(ByteUtil.readLong(data,start,hFreeSpaceManager.pointerSize));
			start+=hFreeSpaceManager.pointerSize;
		}
		int end=data.length-4; // usable length
	}
	
	/**
	 * Create the buffer of a new part of free list.
	 */
	protected static byte[] createRecord(FreeSpaceManager hFreeSpaceManager) throws SQLException
	{

		byte[] newBuf=new byte[hFreeSpaceManager.blockSize];
		int start=0;
		if(hFreeSpaceManager.wide)
		{
			//  record size - 2 bytes
			ByteUtil.write(hFreeSpaceManager.blockSize,newBuf,0,2);
			newBuf[0]|=0x60;
			start+=2;
		}
		
		// reserve 2 bytes for used bytes
		start+=2;
		
		// the overflow node is 0, already.
		start+=hFreeSpaceManager.pointerSize;
		ByteUtil.write(start,newBuf,hFreeSpaceManager.wide?2:0,2);
		
		int end=newBuf.length-4;
		
		return newBuf;
	}
	
	/**
	 * Store the new free space to this part or its overflow part.
	 * Will change data , usedBytes, and freeList of this group.
	 */
	protected void insert(FreeSpaceManager hFreeSpaceManager,PageCache h,long lDeleteToBeInserted)throws SQLException
	{
		// The last 4 bytes of the page are never used for entries.
		if(usedBytes+hFreeSpaceManager.pointerSize<=hFreeSpaceManager.blockSize-4/*usable end*/)
		{
			freeList.add(lDeleteToBeInserted);
			
			ByteUtil.write(lDeleteToBeInserted,data,usedBytes,hFreeSpaceManager.pointerSize);
			// Only the new entry and the used count are written back, not the whole page.
			h.write(offset+usedBytes,data,usedBytes,hFreeSpaceManager.pointerSize);
		
			usedBytes+=hFreeSpaceManager.pointerSize;
			int start=hFreeSpaceManager.wide?2:0;
			ByteUtil.write(usedBytes,data,start,2);
			if(negative)data[start]|=0xffffff80;
			h.write(offset+start,data,start,2);
		}
		else // not enough region.
		{
			// When the page is full and has no overflow part, the freed record's own space becomes
			// the overflow part, and its offset is written into the overflow field.
			if(overflowOffset==0L)
			{
				int start=0;										
				if(hFreeSpaceManager.wide)
					start+=2;							
				start+=2;
				
				byte[] newBuf=createRecord(hFreeSpaceManager);
				h.write(lDeleteToBeInserted,newBuf,0,newBuf.length);
				ByteUtil.write(lDeleteToBeInserted,data,start,hFreeSpaceManager.pointerSize);
				h.write(offset+start,data,start,hFreeSpaceManager.pointerSize);
			
				overflowOffset=lDeleteToBeInserted;							
			}
			else
			{
				// A full overflow part passes the insert on along the chain.
				FreeList fl=new FreeList(hFreeSpaceManager,h,overflowOffset);
				fl.insert(hFreeSpaceManager,h,lDeleteToBeInserted); 							
			}
		}
	}
	
	
	/** 
	 * Remove the last deleted record and return the offset of that record.
	 */
	protected long removeLast(FreeSpaceManager hFreeSpaceManager,PageCache pool)throws SQLException
	{
		long lDeleteInRegion=-1;
		// see this group.
		if(freeList.size()>0)
		{
			// Offsets are taken back in last-in, first-out order.
			lDeleteInRegion=freeList.get(freeList.size()-1);
			freeList.removeAt(freeList.size()-1);
			
			usedBytes-=hFreeSpaceManager.pointerSize;
			
			int start=0;
			
			if(hFreeSpaceManager.wide)
				start+=2;
			
			ByteUtil.write(usedBytes,data,start,2);
			// Sets the top bit again so the flag read into negative survives the rewrite.
			if(negative)data[start]|=0xffffff80;
			
			pool.write(offset+start,data,start,2);
		}
		else if(overflowOffset==0L)
			lDeleteInRegion=offset;
		
		// look into overflow node(s)
		if(lDeleteInRegion<0L&&
			overflowOffset>0L)
		{
			FreeList overflowfl=new FreeList(hFreeSpaceManager,pool,overflowOffset);
			lDeleteInRegion=overflowfl.removeLast(hFreeSpaceManager,pool);
			
			// chop off the overflow node once it has been taken itself.
			if(lDeleteInRegion==overflowOffset)
			{
				overflowOffset=0L;
				
				int start=0;
				
				if(hFreeSpaceManager.wide)
					start+=2;
				
				start+=2;
				
				ByteUtil.write(0,data,start,8);
				pool.write(offset+start,data,start,8);
			}
			
		}    		
		return lDeleteInRegion;
	}
}
