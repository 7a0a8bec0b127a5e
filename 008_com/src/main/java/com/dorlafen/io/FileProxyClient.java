/*
 * Speaks a request-reply protocol with a FileProxy service over one TCP socket. The constructor
 * connects and exchanges a handshake string. Each later request writes a one-byte opcode and its
 * fields, flushes, then blocks for a reply of fixed shape. Ints and longs travel as 4 and 8 bytes
 * through ByteCodec; strings and byte blocks travel as a 4-byte length followed by the bytes, with
 * strings in ISO8859_1. The request methods are synchronized because they share the socket streams
 * and one scratch buffer, so replies cannot interleave.
 */
package com.dorlafen.io;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ByteFormatter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class FileProxyClient
{
	private static final String HANDSHAKE = "FileProxy Connection1.0";
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Scratch space for every scalar read or write and for strings up to 1024 bytes; each call
	 * overwrites its contents.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];
	private Socket socket;
	private InputStream input;
	private OutputStream output;

	/**
	 * Loops until len bytes arrive; a zero-length read retries, and end of stream with bytes still
	 * missing throws.
	 */
	private void readFully(byte[] bytes, int off, int len)
			throws IOException
	{
		if (len > 0) {
			int read;
			while ((read = this.input.read(bytes, off, len)) >= 0) {
				if (read <= 0)
					continue;
				len -= read;
				off += read;
				if (len <= 0)
					break;
			}
			if (len > 0)
				throw new IOException("Failed to get response message from FileProxy.");
		}
	}

	private void writeByte(byte b) throws IOException {
		this.buffer[0] = b;
		this.output.write(this.buffer, 0, 1);
	}

	private void writeInt(int i) throws IOException {
		// Only the low 4 bytes of the int are encoded, reusing the long encoder with a width of 4.
		ByteCodec.writeLong(i, this.buffer, 0, 4);
		this.output.write(this.buffer, 0, 4);
	}

	private void writeLong(long l) throws IOException {
		ByteCodec.writeLong(l, this.buffer, 0, 8);
		this.output.write(this.buffer, 0, 8);
	}

	private void writeBytes(byte[] bytes, int off, int len) throws IOException
	{
		writeInt(len);
		this.output.write(bytes, off, len);
	}

	private void writeString(String str) throws IOException
	{
		byte[] tmp = ByteFormatter.toBytes(str, "ISO8859_1");
		writeBytes(tmp, 0, tmp.length);
	}

	private void writeBoolean(boolean b) throws IOException
	{
		writeByte(b ? (byte) 1 : 0);
	}

	private void flush() throws IOException {
		this.output.flush();
	}

	private int readInt() throws IOException {
		readFully(this.buffer, 0, 4);
		return ByteCodec.readInt(this.buffer, 0, 4);
	}

	private long readLong() throws IOException {
		readFully(this.buffer, 0, 8);
		return ByteCodec.readLong(this.buffer, 0, 8);
	}

	private boolean readBoolean() throws IOException {
		readFully(this.buffer, 0, 1);
		return this.buffer[0] != 0;
	}

	private String readString() throws IOException
	{
		int len = readInt();
		if (len < 0)
			throw new IOException("Failed to get response message from FileProxy.");
		// A string longer than the scratch buffer, for example 3000 bytes, gets its own array.
		byte[] b = len > this.buffer.length ? new byte[len] : this.buffer;
		readFully(b, 0, len);
		return ByteFormatter.decode(b, 0, len, "ISO8859_1");
	}

	public boolean isClosed() {
		return this.socket == null;
	}

	public FileProxyClient(String host, int port) throws IOException {
		try {
			this.socket = new Socket(host, port);
		} catch (UnknownHostException e) {
			throw new IOException(e.getMessage());
		}
		try {
			this.input = this.socket.getInputStream();
			this.output = this.socket.getOutputStream();

			// The 8-second timeout bounds only the handshake; setting 0 afterwards lets later
			// replies block without limit.
			this.socket.setSoTimeout(8000);
			writeString("FileProxy Connection1.0");
			flush();
			// The service must send the exact handshake string back.
			if (!"FileProxy Connection1.0".equals(readString())) {
				throw new IOException("Failed to find out FileProxy Connection1.0 service on port " + port + "of " + host + ".");
			}
			this.socket.setSoTimeout(0);
		} catch (IOException e) {
			// A failed handshake closes the socket it connected.
			try {
				this.socket.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
	}

	public synchronized void close()
			throws IOException
	{
		if (this.socket != null) {
			try {
				// Opcode 67 tells the service the session ends; the socket is still closed if
				// sending it fails.
				writeByte((byte) 67);
				flush();
			} finally {
				// After close, isClosed is true and getFileStatus answers without the socket, even
				// when the connection broke.
				this.input = null; this.output = null;
				try {
					this.socket.close();
				} finally {
					this.socket = null;
				}
			}
		}
	}

	protected synchronized boolean exists(long channel) throws IOException {
		writeByte((byte) 99);
		writeLong(channel);
		flush();
		return readBoolean();
	}

	protected synchronized long open(String file, int flags) throws IOException
	{
		writeByte((byte) 79);
		writeString(file);
		writeInt(flags);
		flush();
		return readLong();
	}

	public synchronized int getFileStatus(File f) {
		if (isClosed()) {
			// 4 is returned both when the client is closed and on any I/O failure, so callers
			// cannot tell those cases from a reply of 4.
			return 4;
		}
		try
		{
			writeByte((byte) 71);
			writeString(f.getAbsolutePath());
			flush();
			return readInt();
		} catch (IOException e) {
		}
		return 4;
	}

	protected synchronized boolean setRange(long channel, long size) throws IOException
	{
		writeByte((byte) 83);
		writeLong(channel);
		writeLong(size);
		flush();
		return readBoolean();
	}

	protected synchronized boolean sync(long channel, long offset) throws IOException
	{
		writeByte((byte) 115);
		writeLong(channel);
		writeLong(offset);
		flush();
		return readBoolean();
	}

	protected synchronized int readAt(long channel, byte[] destination, int offset, int count) throws IOException
	{
		writeByte((byte) 82);
		writeLong(channel);
		writeInt(count);
		flush();
		int requested = count;
		// The service answers with the count of bytes it sends. A count above the request is
		// rejected before it could overrun destination, while a negative count reads nothing and
		// is returned as is.
		count = readInt();
		if (count > requested)
			throw new IOException("Failed to get response message from FileProxy.");
		readFully(destination, offset, count);
		return count;
	}

	protected synchronized int writeAt(long channel, byte[] source, int offset, int count) throws IOException
	{
		writeByte((byte) 87);
		writeLong(channel);
		// The data is sent with a length prefix, and the reply int is returned without checks.
		writeBytes(source, offset, count);
		flush();
		return readInt();
	}

	protected synchronized long getLength(long channel) throws IOException
	{
		writeByte((byte) 76);
		writeLong(channel);
		flush();
		return readLong();
	}

	protected synchronized boolean rename(long source, long destination, long destinationOffset, boolean flush) throws IOException
	{
		writeByte((byte) 84);

		writeLong(source);
		writeLong(destination);
		writeLong(destinationOffset);
		// The flag travels as one byte, 1 for true and 0 for false.
		writeBoolean(flush);
		flush();
		return readBoolean();
	}

	protected synchronized boolean preallocate(long channel, long offset, long length) throws IOException
	{
		writeByte((byte) 85);

		writeLong(channel);
		writeLong(offset);
		writeLong(length);
		flush();
		return readBoolean();
	}
}
