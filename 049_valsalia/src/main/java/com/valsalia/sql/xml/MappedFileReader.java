package com.valsalia.sql.xml;

import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * Reader text file table by Java NIO. 
 *
 */
class MappedFileReader extends TextFileTable
{		
	protected MappedFileReader(String path,FileDataSource db,TableInfo ti,int firstrow, 
			FileOptions options,RandomAccessFile raf,long firstLineOffset) throws SQLException
	{
		super(path, db, ti, firstrow, options, raf, null, firstLineOffset);
	} 
	   
	private long mapStart = 0;
	private int mapSize = 0; 
	/**
	 * Reuses the current mapping when pos falls inside its usable window; otherwise maps the file
	 * again starting at pos.
	 */
	protected void seekTo(long pos) throws SQLException
	{			
		long end = pos - mapStart;
		if(end >= 0 && end < mapSize){
			buffer.position((int)end);
			return;
		}
		
		try {
			FileChannel fc = file.getChannel();
			mapStart = pos;
			long remaining = fc.size() - pos;
			// A tail larger than the cap maps the capped size of 2^30 - 1 bytes; an empty or
			// negative one maps nothing.
			if(remaining > (1<<30) - 1){
				mapSize = (1<<30) - 1;
			}else if(remaining <= 0){//remaining == 0 when pos==fc.size()
				mapSize = 0;
			}else{
				mapSize = (int)remaining;
			}
			buffer = fc.map(FileChannel.MapMode.READ_ONLY,mapStart,mapSize);
			// A capped map keeps only 2^30 - 2^20 bytes as its window, so a seek into its last MiB
			// maps again.
			if(mapSize == (1<<30) - 1){
				mapSize = (1<<30) - (1<<20);
			}
			buffer.position(0);
		} catch (IOException e) {
			throw toSqlException(e);
		}		
	}
	
	protected long getPosition()
	{
		return mapStart + buffer.position();
	}
}
