/*
 * Parses and rebuilds one binary workbook record: a 4-byte flag word, four length-prefixed
 * strings, two length-prefixed byte blocks and a counted list of 8-byte cell ranges. The
 * constructor walks the payload with a running offset, and serialize writes the fields back in the
 * same order, so the two must change together.
 */
package com.valsalia.sql.excel;

class ExcelHeaderRecord extends WritableRecord {
	private int flags;
	private String primaryText,secondaryText,tertiaryText,quaternaryText;
	private byte[] leadingBytes;
	private byte[] trailingBytes;
	private CellRange[] entries;
	protected CellRange[] getEntries(){return entries;}

	/**
	 * Each section starts where the previous one ended. A string's byte size comes from
	 * measureStringBytes, not from its 2-byte length, and a zero length leaves the field null.
	 */
	protected ExcelHeaderRecord(int recordCode,com.valsalia.global.ByteArrayBuffer sdata,BiffWorkbook sheet){
	

			super(recordCode);
			this.flags =sdata.readInt(0,4);
			int pos = 4;
			
			int len=sdata.readInt(pos,2);
			pos+=2;
			if(len>0)
			{
				this.primaryText=ExcelStrings.bytesToStringRange(sdata.toByteArray(),pos,len);								
				pos+=ExcelStrings.measureStringBytes(sdata.toByteArray(), pos, len);
			}
			len=sdata.readInt(pos,2);
			pos+=2;
			if(len>0)
			{
				this.secondaryText=ExcelStrings.bytesToStringRange(sdata.toByteArray(),pos,len);								
				pos+=ExcelStrings.measureStringBytes(sdata.toByteArray(), pos, len);
			}
			len=sdata.readInt(pos,2);
			pos+=2;
			if(len>0)
			{
				this.tertiaryText=ExcelStrings.bytesToStringRange(sdata.toByteArray(),pos,len);								
				pos+=ExcelStrings.measureStringBytes(sdata.toByteArray(), pos, len);
			}			
			len=sdata.readInt(pos,2);
			pos+=2;
			if(len>0)
			{
				this.quaternaryText=ExcelStrings.bytesToStringRange(sdata.toByteArray(),pos,len);								
				pos+=ExcelStrings.measureStringBytes(sdata.toByteArray(), pos, len);
			}
						
		    // Each byte block has a 2-byte length followed by two skipped bytes, which serialize
		    // fills with zero.
		    int fseek=sdata.readInt(pos,2);
			pos+=2;
			//短填充2
			pos+=2;
			fseek=boundedLength(sdata.toByteArray(),pos,fseek);
			if(fseek!=0)
			{
				this.leadingBytes=new byte[fseek];
				System.arraycopy(sdata.toByteArray(),pos,leadingBytes,0,fseek);
				pos+=fseek;
			}
			
			fseek=sdata.readInt(pos,2);
			pos+=2;
			//短填充2
			pos+=2;
			fseek=boundedLength(sdata.toByteArray(),pos,fseek);
			if(fseek!=0)
			{
				this.trailingBytes=new byte[fseek];
				System.arraycopy(sdata.toByteArray(),pos,trailingBytes,0,fseek);
				pos+=fseek;
			}								
			int nEntry=sdata.readInt(pos, 2);
		    pos+=2;
			// The count is turned into bytes, clamped and divided back, so only whole entries that
			// fit are read: a count of 3 with 20 bytes left gives 2 entries.
			nEntry=boundedLength(sdata.toByteArray(),pos,nEntry*8)/8;
			entries=new CellRange[nEntry];
			for (int i = 0; i < nEntry; i++) {
				int startRow=sdata.readInt(pos,2);
				int endRow=sdata.readInt(pos+2,2);
				int startCol=sdata.readInt(pos+4,2);
				int endCol=sdata.readInt(pos+6,2);
				pos+=8;
				// Stored order is start row, end row, start column, end column, and serialize
				// writes the same order.
				entries[i]=new CellRange(startRow,startCol,endRow,endCol);
			}
	}
	
	/**
	 * Returns 0 for a negative length, else the smaller of len and the bytes after pos: with 100
	 * bytes, pos 96 and len 10 it gives 4.
	 */
	private static int boundedLength(byte[] data,int pos,int len)
	{
		int available=Math.max(0,data.length-pos);
		return len<0?0:Math.min(len,available);
	}

	protected byte[] serialize(BiffWorkbook sheet)
	{
		com.valsalia.global.ByteArrayBuffer sdata=new com.valsalia.global.ByteArrayBuffer(512);
		sdata.writeInt(flags);
		if(this.primaryText==null)
		{
			sdata.writeShort(0);
		}else
		{
			// The prefix is the string's char count, the same value the constructor passes to
			// bytesToStringRange.
			sdata.writeShort(primaryText.length());
			ExcelStrings.writeString(sdata, this.primaryText);
		}
		
		if(this.secondaryText==null)
		{
			sdata.writeShort(0);
		}else
		{
			sdata.writeShort(secondaryText.length());
			ExcelStrings.writeString(sdata, this.secondaryText);
		}
		
		if(this.tertiaryText==null)
		{
			sdata.writeShort(0);
		}else
		{
			sdata.writeShort(tertiaryText.length());
			ExcelStrings.writeString(sdata, this.tertiaryText);
		}
		
		if(this.quaternaryText==null)
		{
			sdata.writeShort(0);
		}else
		{
			sdata.writeShort(quaternaryText.length());
			ExcelStrings.writeString(sdata, this.quaternaryText);
		}
		
	    if(leadingBytes==null)
	    {
	    	sdata.writeShort(0);
	    	sdata.writeShort(0);
	    }else
	    {
	    	sdata.writeShort(leadingBytes.length);
            sdata.writeShort(0);
	    	sdata.write(leadingBytes);	  
	    } 
	   
	    if(trailingBytes==null)
	    {
	    	sdata.writeShort(0);
	    	sdata.writeShort(0);
	    }else
	    {
	    	sdata.writeShort(trailingBytes.length);
	    	sdata.writeShort(0);
	    	sdata.write(trailingBytes);	  
	    } 
	   sdata.writeShort(entries.length);
	   for(int i=0;i<entries.length;i++){
		 sdata.writeShort(entries[i].firstRow);
		 sdata.writeShort(entries[i].lastRow);
		 sdata.writeShort(entries[i].firstColumn);
		 sdata.writeShort(entries[i].lastColumn);
	   }
		return sdata.toByteArray();
	}		
}
