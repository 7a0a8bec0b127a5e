package com.valsalia.concurrent;

import com.valsalia.util.ByteBuilder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Akses berkas acak dengan cache satu buffer.
 *
 */

public class BufferedRandomFile 
{
	/**
	 * One buffer serves both reading and writing. It holds file bytes bufStart..bufEnd inclusive.
	 * dirty means those bytes have not been written yet.
	 */
	private File file;
	private RandomAccessFile raf;
	
	// Buffer yang mengandung isi dari berkas.
	private byte[] buffer;
	private int bufferSize;
	// Buffer berisi data yang belum ditulis ke berkas.
	private boolean dirty = false;
	/**
	 * These bounds put every position outside the buffer, forcing a load on first access.
	 */
	private long bufStart = Long.MAX_VALUE;
	private long bufEnd     = -1;

	/**
	 * Stays -1 until seek(). Reads and writes use this position.
	 */
	private long position = -1;

	protected int getBufferSize()
	{	return bufferSize;	}

	public void resizeBuffer(int size)
	{
		// A buffer with unwritten data is kept, so that data is not lost.
		if (!dirty)
		{
			buffer = new byte[size];
			bufferSize = size;
			bufStart = Long.MAX_VALUE;
			bufEnd = -1;
		}
	}
	
	/**
	* Penciptaan sebuah instance BufferedRandomFile, bagimana
	* untuk membuka java.io.RandomAccessFile.
	*/
	protected BufferedRandomFile(File file, String mode, int bufferSize)
		throws IOException 
	{
		raf = new RandomAccessFile(file, mode);
		// Sizes below 512 are replaced by 4096.
		if (bufferSize < 0x0200) bufferSize = 0x1000;

		this.file = file;
		buffer = new byte[bufferSize];
		this.bufferSize = bufferSize;
	}

	/**
	* Ini merupakan metode FINALIZE yang menutup berkas paksa 
	* bila anda lupa akan pemanggilan: close().
	*/
	protected void finalize() throws IOException
	{
		close();
	}

	/**
	* Tutup sekaligus berkas, pengosongan buffer segera bila
	* perlu.
	* Instance tersebut mestilah tidak dipergunakan lagi sebab
	* buffer telah dihapuskan di memori dan berkas ditutup.
	*/
	public void close() throws IOException
	{
		try
		{
			if (raf != null)
			{
				try
				{
					flush();
				}
				finally
				{
					raf.close();		
				}
			}
		}
		finally
		{
			raf = null;
			buffer = null;
			file = null;
		}
	}

	/**
	* Pengosongan buffer ke berkas.
	*/
	public void flush() throws IOException
	{
		if (dirty)
		{
			raf.seek(bufStart);
			// The range is inclusive. bufStart 100 and bufEnd 149 write 50 bytes.
			raf.write(buffer, 0, (int) (bufEnd - bufStart) + 1);
			dirty = false;
		}
	}

	/**
	* Panjang berkas setelah buffer dikosongkan.
	*/
	public long length() throws IOException
	{
		flush();
		return raf.length();
	}

	/**
	 * A buffer starting before len is written out first. One starting at or past len is dropped,
	 * since setLength() cuts it off anyway.
	 */
	public void setLength(long len) throws IOException
	{
		// When dirty offset is less file length, flush the buffer cache
		if (bufStart < len) this.flush();
		else
		{
			dirty      = false;
			bufStart = Long.MAX_VALUE;
			bufEnd     = -1;
		}
		if (bufEnd >= len) bufEnd = len - 1;
		raf.setLength(len);
	}
	
	public void seek(long pos) throws IOException
	{	position = pos;	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		int bytesRead = readBuffered(position, b, off, len);
		if (bytesRead > 0) position += bytesRead;
		return bytesRead;
	}

	private int readBuffered(long pos, byte[] b, int off, int len) throws IOException
	{
		int read = 0;

		// Writes any pending data first, so the read sees it and the buffer can be reloaded.
		this.flush();
		// Reads longer than the buffer go straight to the file.
		if (len > bufferSize)
		{
			raf.seek(pos);
			return raf.read(b, off, len);
		}
		
		// Load the page holding pos when it is not buffered.
		if ((pos < bufStart) || (pos > bufEnd))
		{
			// buffer this page from file
			long pageOffset = (pos / bufferSize) * bufferSize;

			// Loads the aligned page. With bufferSize 4096, pos 5000 loads from offset 4096.
			raf.seek(pageOffset);
			read = raf.read(buffer, 0, bufferSize);

			bufStart = pageOffset;
			bufEnd     = pageOffset + read - 1;

			// At end of file, read is -1 or too short to reach pos, so -1 is returned.
			if ((pos < bufStart) || (pos > bufEnd)) return -1;
		}

		// With bufStart 4096, bufEnd 8191, pos 8000 and len 300, this page gives 192 bytes and the
		// next page the other 108.
		read = (int) (bufEnd-pos) + 1;
		if (read >= len) read = len;
		System.arraycopy(buffer, (int) (pos - bufStart), b, off, read);

		// Continue with the following page for the rest
		if (read < len)
		{
			// The recursion stops at end of file, where it returns -1 and the partial count is
			// kept.
			int more = readBuffered(bufEnd + 1, b, off + read, len - read);
			if (more > 0) read += more;
		}

		return read;
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		writeBuffered(position, b, off, len);
		position += len;
	}

	private void writeBuffered(long pos, byte[] b, int off, int len) throws IOException
	{
		// Append to the dirty buffer when the data fits in it.
		if (dirty)
		{
			// Data is appended only when it starts inside or right after the buffered range and
			// its end still fits.
			if ((pos >= (bufStart)) && 
				(pos <= (bufEnd + 1)) &&
				(bufferSize >= ((int) (pos - bufStart) + len))) 
			{
				System.arraycopy(b, off, buffer,
					(int) (pos-bufStart), len);
									
				if ((pos+len-1) > bufEnd)
					bufEnd = pos + len - 1;
				return;
			}
			this.flush();
		}

		// Only buffer 'len' with size max bufSize
		if (len > bufferSize)
		{
			// A direct write overlapping the buffer leaves the buffer stale. Setting bufEnd to -1
			// makes the next access reload.
			raf.seek(pos);
			raf.write(b, off, len);
			
			// Clean last buffer as file changed just now
			if (((bufStart >= pos) && (bufStart < (pos+len))) ||
				((bufEnd >= pos) && (bufEnd < (pos+len))))
			{
					bufStart = -1;
					bufEnd     = -1;
			}

			return;
		}

		// Buffer data since it is smaller than bufferSize
		System.arraycopy(b, off, buffer, 0, len);
		// The buffer now covers only the bytes just written, from offset 0.
		dirty = true;
		
		bufStart = pos;
		bufEnd = pos + len - 1;
	}

	public int readLine(ByteBuilder src) throws IOException
	{
		this.flush();

		int lineLength = readLineAt(position, src, 0, (byte) 0);
		position += lineLength;
		return lineLength;
	}

	private int readLineAt(long pos, ByteBuilder src, int lines, byte prev) 
		throws IOException
	{
		int read, lineLength, lineCount, start, max, i;

		// 0. load the buffer from pos when pos is not buffered
		if ((pos < bufStart) || (pos > bufEnd))
		{
			// For lines, the buffer is loaded from pos itself, not from an aligned page.
			raf.seek(pos);
			read = raf.read(buffer, 0, bufferSize);
			bufStart = pos;
			bufEnd     = pos + read - 1;
			// At end of file, read is -1 and the line is empty.
			if (read < 0) return 0;
		}

		// 1. locating the end of line.
		lineCount = lines;
		// lineCount counts CR and LF bytes. A run of them forms one terminator, capped at 255. The
		// first other byte after the run is left for the next line.
		start = (int) (pos - bufStart);
		max = (int) (bufEnd - bufStart);
		for (i = start; i <= max; i++)
		{
			if ((prev == 10) || (prev == 13))
			{
				if ((buffer[i] == 10) || (buffer[i] == 13))
				{
					if (++lineCount >= 255) break;
				}
				else
				{
					i--;
					break;
				}
			}
			else if((buffer[i] == 10) || (buffer[i] == 13)) 
				if (++lineCount >= 255) break;

			prev = buffer[i];
		}

		lineLength = i + 1 - start;
		if (i > max) lineLength--;

		// The position advances past the terminator bytes, but only the text is appended. Scanning
		// continues in the next block whenever the buffer end is reached; at end of file that
		// block is empty.
		src.append(buffer, start,	
			lineLength - (lineCount - lines));

		// 1.1. continue with the next block when the whole buffer was scanned
		if (i > max)
			lineLength += readLineAt(bufEnd + 1,
				src, lineCount, buffer[max]);	

		return lineLength;
	}
}
