package com.valsalia.concurrent;

import com.valsalia.util.ByteCodec;
import com.valsalia.util.CharArrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Klien FileProxy menerapkan API akses berkas yang mendasar dengan
 * memperoleh akses berkas dari peladen jarak jauh.
 *
 */

public class FileProxyClient
{
	/**
	 * All reads and writes share this buffer. Requests are synchronized, so each request finishes
	 * reading its reply before the next one starts.
	 */
	private byte[] scratch = new byte[1024];
	private Socket socket;
	private InputStream input; 
	private OutputStream output;
	private static final String PROTOCOL_ID = "FileProxy Connection1.0";
	private static final int BUFFER_SIZE = 1024;

	private void readFully(byte[] b, int off, int len) throws IOException 
	{
		if (len<=0) return;
		
		// Keeps reading until len bytes arrive or the stream ends. A zero-byte read is retried.
		for (int n; (n = input.read(b, off, len)) >= 0;) 
		{
			if (n<=0) continue;
			len -= n;
			off += n;
			if (len <= 0) break;
		}
		
		// If we have read failed, len != 0
		if (len > 0)
			throw new IOException("Failed to get response message from FileProxy.");
	}

	private void writeByte(byte b) throws IOException 
	{
		scratch[0] = b;
		output.write(scratch, 0, 1);
	}

	private void writeInt(int x) throws IOException 
	{
		// Integers go over the wire as 4 bytes and longs as 8, both big-endian.
		ByteCodec.writeIntBE(x, scratch, 0, 4);
		output.write(scratch, 0, 4);
	}

	private void writeLong(long x) throws IOException 
	{
		ByteCodec.writeLongBE(x, scratch, 0, 8);
		output.write(scratch, 0, 8);
	}

	// Write bytes with its length.
	private void writeBytes(byte[] b, int offs, int len) throws IOException 
	{
		// A 4-byte length comes first. "AB" is sent as 00 00 00 02 41 42.
		writeInt(len);
		output.write(b, offs, len);
	}

	private void writeString(String str) throws IOException 
	{
		// ISO8859_1 gives exactly one byte per char.
		byte[] b = CharArrays.getBytes(str, "ISO8859_1");
		writeBytes(b, 0, b.length);
	}

	private void writeBoolean(boolean v) throws IOException
	{
		writeByte(v ? (byte) 1 : (byte) 0);
	}

	private void flush() throws IOException
	{
		output.flush();
	}

	private int readInt() throws IOException 
	{
		readFully(scratch, 0, 4);
		return ByteCodec.readIntBE(scratch, 0, 4);
	}

	private long readLong() throws IOException 
	{
		readFully(scratch, 0, 8);
		return ByteCodec.readLongBE(scratch, 0, 8);
	}

	private boolean readBoolean() throws IOException
	{
		readFully(scratch, 0, 1);
		return (scratch[0] != 0);
	}

	private String readString() throws IOException 
	{
		int len = readInt();
		if (len < 0)
			throw new IOException("Invalid string length "+len+" from FileProxy.");

		// Strings up to 1024 bytes are read straight into scratch. Longer ones are collected in
		// 1024-byte chunks.
		if (len <= scratch.length)
		{
			readFully(scratch, 0, len);
			return CharArrays.decodeBytes(scratch, 0, len, "ISO8859_1");
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream(scratch.length);
		for (int left = len; left > 0;)
		{
			int n = Math.min(left, scratch.length);
			readFully(scratch, 0, n);
			bytes.write(scratch, 0, n);
			left -= n;
		}
		byte[] b = bytes.toByteArray();
		return CharArrays.decodeBytes(b, 0, len, "ISO8859_1");
	}

	public boolean isClosed()
	{
		return socket == null;
	}
	
	/**
	* Mulai klien dengan berhubung ke jauh FileProxy
	*/
	public FileProxyClient(String host, int port) 
		throws IOException 
	{
		try
		{
			socket = new Socket(host, port);
		}
		catch (UnknownHostException uhe)
		{
			throw new IOException(uhe.getMessage());
		}
		
		try
		{
			input = socket.getInputStream();
			output  = socket.getOutputStream();
			// The 8-second limit applies only to the handshake. Afterwards, reads wait without limit.
			socket.setSoTimeout(8000);

			writeString(PROTOCOL_ID);
			flush();

			// The server must echo the protocol id back, or the connection is refused.
			if (!PROTOCOL_ID.equals(readString())) 
				throw new IOException(
					"Failed to find out "+PROTOCOL_ID+
					" service on port "+port+"of "+host+".");

			socket.setSoTimeout(0);
		}
		catch (IOException e)
		{
			try { socket.close(); } catch (IOException ignored) {}
			throw e;
		}
	}


	/**
	* Menutup sambungan jauh.
	*/
	public synchronized void close() throws IOException 
	{
		if (socket != null)
		{
			// 'C' tells the server the session is ending before the socket closes.
			try
			{
				writeByte((byte) 'C');
				flush();
			}
			finally
			{
				output = null;
				input  = null;
				Socket s = socket;
				socket = null;
				s.close();
			}
		}
	}

	/**
	* Menanyakan apakah berkas ada atau belum.
	*/
	protected synchronized boolean checkExists(long fileHandle)
		throws IOException 
	{
		// Each request is one command byte, then fixed-width arguments, a flush, and a blocking
		// read of the reply.
		writeByte((byte) 'c');
		writeLong(fileHandle);
		flush();

		return readBoolean();
	}

	/**
	* Membuka berkas jauh dari nama fullName dan mode tertentu
	* untuk membukanya.
	*/
	protected synchronized long openFile(String fullName, int mode)
		throws IOException
	{
		writeByte((byte) 'O');
		writeString(fullName);
		writeInt(mode);
		flush();

		return readLong();
	}

	/**
	* Memperoleh nilai atribut dengan nama tertentu.
	*/
	protected synchronized int queryAttribute(
		String name)	throws IOException
	{
		writeByte((byte) 'G');
		writeString(name);
		flush();

		return readInt();
	}

	/**
	* Mencoba untuk mengunci bagian berkas pada posisi dan ukuran
	* tertentu.
	*/
	protected synchronized boolean tryLockRange(long position, long size)
		throws IOException 
	{
		writeByte((byte) 'S');
		writeLong(position);
		writeLong(size);
		flush();
		return readBoolean();
	}

	/**
	* Menguji kunci bagian berkas pada posisi dan ukuran tertentu.
	*/
	protected synchronized boolean testRangeLock(long position, long size)
		throws IOException 
	{
		writeByte((byte) 's');
		writeLong(position);
		writeLong(size);
		flush();
		
		return readBoolean();
	}

	/**
	* Membaca isi berkas mulai dari offset. Panjang len ialah jumlah
	* maksimum data yang ditanyakan. Fungsi ini mengembalikan panjang
	* data yang diterima.
	**/
	protected synchronized int readRemote(
		long offset, byte[] data, int off, int len) throws IOException 
	{
		writeByte((byte) 'R');
		writeLong(offset);
		writeInt(len);
		flush();
		int received = readInt();
		// A reply longer than requested is rejected before any data is read into the array.
		if (received > len)
			throw new IOException("Invalid data length "+received+" from FileProxy.");
		readFully(data, off, received);
		return received;
	}

	/**
	* Menulis data dengan panjang len ke berkas mulai dari offset.
	* Fungsi ini mengembalikan nilai yang dijawab peladen.
	**/
	protected synchronized int writeRemote(
		long offset, byte[] data, int off, int len) throws IOException 
	{
		writeByte((byte) 'W');
		writeLong(offset);
		// The payload is sent length-prefixed, like a string.
		writeBytes(data, off, len);
		flush();
		return readInt();
	}

	/**
	* Menanyakan panjang berkas.
	**/
	protected synchronized long lengthRemote(long offset)
		throws IOException
	{
		writeByte((byte) 'L');
		writeLong(offset);
		flush();
		return readLong();
	}

	/**
	* Kunci bagian data berkas.
	*/
	protected synchronized boolean lockRangeRemote(
		long info, long position, long size, boolean shared)
		throws IOException
	{
		writeByte((byte) 'T');
		writeLong(info);
		writeLong(position);
		writeLong(size);
		writeBoolean(shared);
		flush();
		return readBoolean();
	}

	/**
	* Lepas bagian data berkas yang terkunci.
	*/
	protected synchronized boolean unlockRangeRemote(
		long info, long position, long size)
		throws IOException
	{
		writeByte((byte) 'U');
		writeLong(info);
		writeLong(position);
		writeLong(size);
		flush();
		return readBoolean();
	}
}
