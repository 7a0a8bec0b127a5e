package com.valsalia.sql.text;

import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.LocalFile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * Reads through a read-only memory-mapped window: mapStart is the file offset of its first byte,
 * mapLength the bytes in it that seekTo reuses.
 */
class MappedFileReader extends BaseFileReader
{
    private long mapStart=0;
    private int mapLength=0;
    protected MappedFileReader(String fname, LocalFile funit, ReaderOptions ro, int options, DriverConfig config, RandomAccessFile raf, long len) throws SQLException {
        super(fname, funit, ro, options, config, raf, null, len);
    }

    protected void seekTo(long pos) throws SQLException
    {
    	
        // A target inside the current window only moves the buffer position; any other target maps
        // a new window starting at pos.
        long nextPos=pos-this.mapStart;
        if (nextPos >= 0 && nextPos < this.mapLength)
          {
        	buffer.position((int)nextPos);
        }
        else
        {
          
            // remap the file from the requested position
            try
            {
            	
                FileChannel fc = file.getChannel();
                mapStart=pos;
                mapLength=(int)Math.min(Math.max(fc.size()-pos, 0L), 1073741823L); 
                // The window is at most 1073741823 bytes and is empty when nothing remains after pos.
                // After mapping, the usable length drops by 1048575 bytes, so seeks into that tail
                // map again.
                if (mapLength > 1073741823)
                    mapLength=1073741823; //1G
                buffer = fc.map(FileChannel.MapMode.READ_ONLY, Math.min(mapStart, fc.size()), mapLength);
                if (mapLength==1073741823) 
                    mapLength=1072693248;
                buffer.position(0);
                
            }
            catch(IOException e)
            {
                throw wrapIOException(e);
            }

        }
    }

    protected long currentOffset()
    {
        
        // Absolute file offset: the window start plus the position within it.
        return mapStart+buffer.position();
    }

}
