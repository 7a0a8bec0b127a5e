/*
 * Reads a text table through a read-only memory-mapped window of the file. seekTo moves inside the
 * current window by setting the buffer position; otherwise it maps a new window that starts at the
 * requested offset. getPosition adds the window start to the buffer position to give the absolute
 * file offset.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.VirtualFile;
import com.valsalia.concurrent.ConnectionConfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedFileReader extends MappedTextReader
{

	/**
	 * File offset of the window's first byte; mapSize is how many bytes from there count as inside
	 * the window.
	 */
	private long mapBegin = 0L;

	private int mapSize = 0;

	protected MappedFileReader(String url, VirtualFile specification, CsvTableInfo tableInfo, int mode, ConnectionConfig readOptions, RandomAccessFile rafile, long size) throws SQLException
	{
        super(url, specification, tableInfo, mode, readOptions, rafile, null, size);
    }

    protected void seekTo(long newPosition) throws SQLException
    {
        int i = (int) (newPosition - mapBegin);
        // Example: with mapBegin 1000 and mapSize 500, seeking to 1200 sets the buffer position to
        // 200, while seeking to 1600 or 900 maps a new window starting there.
        if ((newPosition >= mapBegin) && (newPosition - mapBegin < mapSize))
        {
            buffer.position(i);
        }
        else
        {
            try
            {
                FileChannel channel = file.getChannel();
                mapBegin = newPosition;
                i = 0;
                long left = channel.size() - newPosition;
                // At or past the end of the file the window is empty, since a read-only mapping
                // can't reach past the end.
                mapSize = (int) Math.min(Math.max(left, 0L), 1073741823L);
                buffer = channel.map(FileChannel.MapMode.READ_ONLY, Math.min(mapBegin, channel.size()), mapSize);
                // When the mapping reaches its size cap, the recorded size is lowered. Positions
                // in the last stretch of the mapping are then treated as outside the window and
                // get a fresh mapping.
                if (mapSize == 1073741823)
                    mapSize = 1072693248;// is it an efficient method of impletation?
            }
            catch (IOException e)
            {
                throw wrapIOException(e);
            }
        }
    }

	protected long getPosition()
	{
        return mapBegin + buffer.position();
    }
}
