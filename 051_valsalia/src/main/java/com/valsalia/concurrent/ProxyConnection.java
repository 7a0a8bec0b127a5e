/*
 * Client side of a request/reply protocol to a remote file proxy over a TCP socket. The
 * constructor handshakes by sending a fixed string and requiring the same string back within 8
 * seconds. After that, each commandN method writes a one-byte opcode and its arguments, flushes,
 * and blocks for a typed reply. Ints and longs travel through ByteConverter as 4 and 8 bytes, and
 * byte arrays and strings as a 4-byte length followed by the bytes, with strings in ISO-8859-1.
 * Every request shares one scratch buffer and one stream pair, so the command methods and
 * closeConnection are synchronized to keep each request/reply pair whole.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteConverter;
import com.valsalia.global.ByteDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class ProxyConnection {
	private static final String PrerequestMessage = "FileProxy Connection1.0";
	private static final int BUFFER_SIZE = 1024;
	private Socket socket;
	/**
	 * Scratch space for an opcode, an int or a long, and for incoming strings of up to 1024 bytes
	 * in readString.
	 */
	private byte[] buffer = new byte[1024];

	public boolean isClosed() {
		// Only closeConnection sets socket to null; a failed constructor throws, so no instance
		// survives it.
		return socket == null;
	}

	public ProxyConnection(String newhost, int newport) throws IOException {

		try {
			socket = new Socket(newhost, newport);
		} catch (UnknownHostException ex) {
			// Presented to callers as a plain IOException.
			throw new IOException(ex.getMessage());
		}
		boolean connected = false;
		try {
			input = socket.getInputStream();
			output = socket.getOutputStream();
			// Bounds the handshake wait to 8000 ms so a silent peer cannot block the constructor.
			socket.setSoTimeout(8000);
			writeString(PrerequestMessage);
			flush();
			if (!PrerequestMessage.equals(readString())) {
				throw new IOException("Failed to find out " + PrerequestMessage + " service on port " + newport + "of " +
									  newhost + ".");
			}
			// Zero removes the timeout, so later replies may block indefinitely.
			socket.setSoTimeout(0);
			connected = true;
		} finally {
			// Any exception or a mismatched reply reaches here with connected false, and the
			// socket is closed.
			if (!connected) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public synchronized void closeConnection() throws IOException {
		if (socket != null) {
			try {
				// The 'C' byte is sent before closing; the finally block drops the streams and
				// socket even if the send fails.
				writeByte((byte) 'C');
				flush();
			} finally {
				output = null;
				input = null;
				Socket s = socket;
				// socket is cleared before close, so isClosed reports true even if close throws.
				socket = null;
				s.close();
			}
		}
	}

	protected synchronized boolean command67(long filePointer) throws IOException {
		writeByte((byte) 'c');
		writeLong(filePointer);
		flush();
		return readBoolean();
	}

	protected synchronized long command79(String path, int flag) throws IOException {
		writeByte((byte) 'O');
		writeString(path);
		writeInt(flag);
		flush();
		return readLong();
	}

	protected synchronized int command71(String oid) throws IOException {
		writeByte((byte) 'G');
		writeString(oid);
		flush();
		return readInt();
	}

	protected synchronized boolean command83(long olen, long option) throws IOException {
		writeByte((byte) 'S');
		writeLong(olen);
		writeLong(option);
		flush();
		return readBoolean();
	}

	protected synchronized boolean command115(long filePointer, long length) throws IOException {
		writeByte((byte) 's');
		writeLong(filePointer);
		writeLong(length);
		flush();
		return readBoolean();
	}

	protected synchronized int command82(long filePointer, byte[] b, int off, int len) throws IOException {
		writeByte((byte) 'R');
		writeLong(filePointer);
		writeInt(len);
		flush();
		int count = readInt();
		// A count above len would overrun the caller's range, so it is rejected before any bytes
		// are read.
		if (count > len) {
			throw new IOException("Failed to get response message from FileProxy.");
		}
		readFully(b, off, count);
		return count;
	}

	protected synchronized int command87(long filePointer, byte[] b, int off, int len) throws IOException {
		writeByte((byte) 'W');
		writeLong(filePointer);
		// writeBytes sends the length first, so the peer knows how many bytes follow.
		writeBytes(b, off, len);
		flush();
		return readInt();
	}

	protected synchronized long command76(long len) throws IOException {
		writeByte((byte) 'L');
		writeLong(len);
		flush();
		return readLong();
	}

	protected synchronized boolean command84(long filePointer, long olen, long option, boolean r) throws IOException {
		writeByte((byte) 'T');
		writeLong(filePointer);
		writeLong(olen);
		writeLong(option);
		writeBoolean(r);
		flush();
		return this.readBoolean();
	}

	protected synchronized boolean command85(long off, long ofs, long len) throws IOException {
		writeByte((byte) 'U');
		writeLong(off);
		writeLong(ofs);
		writeLong(len);
		flush();
		return this.readBoolean();
	}

	private InputStream input;
	private OutputStream output;

	private void readFully(byte[] b, int off, int len) throws IOException {
		if (len > 0) {
			int n;
			while (true) {
				// Zero-byte reads are retried, and -1 ends the loop; a shortfall then throws
				// below.
				n = input.read(b, off, len);
				if (n < 0) {
					break;
				}
				if (n > 0) {
					len -= n;
					off += n;
					if (len <= 0) {
						break;
					}
				}
			}
			if (len > 0) {
				throw new IOException("Failed to get response message from FileProxy.");
			}
		}
	}

	private void writeByte(byte b) throws IOException {
		buffer[0] = b;
		output.write(buffer, 0, 1);
	}

	private void writeInt(int b) throws IOException {
		ByteConverter.write(b, buffer, 0, 4);
		output.write(buffer, 0, 4);
	}

	private void writeLong(long b) throws IOException {
		ByteConverter.write(b, buffer, 0, 8);
		output.write(buffer, 0, 8);
	}

	private void writeBytes(byte[] b, int off, int len) throws IOException {
		writeInt(len);
		output.write(b, off, len);
	}

	private void writeString(String s) throws IOException {
		// This local array shadows the field, so encoding leaves the shared buffer untouched.
		byte[] buffer = ByteDecoder.encode(s, "ISO8859_1");
		writeBytes(buffer, 0, buffer.length);
	}

	private void writeBoolean(boolean v) throws IOException {
		writeByte(v ? (byte) 1 : (byte) 0);
	}

	private void flush() throws IOException {
		output.flush();
	}

	private int readInt() throws IOException {
		readFully(buffer, 0, 4);
		return ByteConverter.readInt(buffer, 0, 4);
	}

	private long readLong() throws IOException {
		readFully(buffer, 0, 8);
		return ByteConverter.readLong(buffer, 0, 8);
	}

	private boolean readBoolean() throws IOException {
		readFully(buffer, 0, 1);
		return buffer[0] != 0;
	}

	private String readString() throws IOException {
		int count = readInt();
		// The shared buffer is reused when the string fits, for example the handshake reply;
		// longer strings get a new array.
		byte[] b = count > buffer.length ? new byte[count] : buffer;
		readFully(b, 0, count);
		return ByteDecoder.decode(b, 0, count, "ISO8859_1");
	}

}
