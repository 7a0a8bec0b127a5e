/*
 * Runs one side of a framed socket conversation. After handshake exchanges and checks tag and
 * version bytes, run loops on the calling thread, reading length-prefixed frames into a reused
 * receive buffer, copying each payload into a fresh stream from newBuffer() and handing it to one
 * of the two handleMessage overloads. Subclasses say which side they are, and that choice changes
 * only the timeouts, the handshake order and the error text. send serializes writers on a lock.
 * close only sets a volatile flag; the loop notices it, leaves, then signals the peer and closes
 * the socket.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.Constants;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.SQLException;

public abstract class SocketPeer implements Runnable {

	/**
	 * Receive buffer reused for every frame; run grows it with ensureCapacity, and handshake also
	 * reads the peer's tag and version into it.
	 */
	private ExpandableByteStream newBuffer = new ExpandableByteStream(1024 * 32);
	private Socket receive;
	private InputStream input;
	private OutputStream output;
	/**
	 * Volatile so that a close() from another thread is seen by the reading loop and by send.
	 */
	private volatile boolean closed = false;
	/**
	 * Guards output so that writes and flushes from concurrent senders don't interleave within a
	 * frame.
	 */
	private Object lock = new Object();

	protected abstract boolean isServerSide();

	protected abstract ExpandableByteStream newBuffer();

	protected abstract void handleMessage(ExpandableByteStream buffer);

	protected abstract void handleMessage(byte[] token, int commandId, int filePos, ExpandableByteStream buffer);

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Only flags the peer; the socket is closed later by run once its loop sees the flag, which
	 * after handshake's 3-second read timeout takes at most one read wait.
	 */
	public void close() {
		closed = true;
	}

	protected void finalize() throws SQLException {
		close();
	}

	/**
	 * Sends the 4-byte int 4, a frame of total length 4 that a peer running this loop reads as an
	 * empty body and closes on, then drops the streams and closes the socket, ignoring failures.
	 */
	private void closeSocket() {
		if (receive != null) {
			try {
				// notify socket peer that we are here to finish
				output.write(ByteUtil.toBytes(4));
				output.flush();
			} catch (IOException ign) {
			}
			try {
				output = null;
				input = null;
				receive.close();
			} catch (IOException ign) {
			} finally {
				receive = null;
			}
		}
	}

	/**
	 * Writes under the lock and does nothing once closed; an IOException closes the peer and is
	 * turned into an SQLException.
	 */
	public void send(byte[] data, int offset, int length) throws SQLException {
		try {
			synchronized (lock) {
				if (!closed)
					output.write(data, offset, length);

				if (!closed)
					output.flush();
			}
		} catch (IOException io) {
			close();

			if (isServerSide())
				throw SQLState.SQLException("Failed to write request to remote client", 655616);
			else
				throw SQLState.SQLException("Failed to write response to remote server", 655616);
		}
	}

	/**
	 * Loops until length bytes have arrived at offset. A read timeout surfaces as
	 * InterruptedIOException and counts as zero bytes, so the loop just rechecks the closed flag;
	 * end of stream (-1) throws. If the peer is closed mid-read it returns with the buffer
	 * incomplete, so callers test isClosed() afterwards.
	 */
	private void receiveFully(byte[] data, int offset, int length) throws SQLException {
		if (length > 0) {
			try {
				int tmp;

				while (!isClosed()) {
					try {
						tmp = input.read(data, offset, length);
					} catch (InterruptedIOException ign) {
						tmp = 0;
					}

					if (isClosed())
						break;

					if (tmp > 0) {
						length -= tmp;
						offset += tmp;
						if (length <= 0)
							break;
					} else if (tmp == 0) {
						continue;
					} else if (isServerSide()) {
						throw SQLState.SQLException("Failed to get request from remote client", 655616);
					} else {
						throw SQLState.SQLException("Failed to get response from remote server", 655616);
					}
				}
			} catch (IOException exInput) {
				if (isServerSide()) {
					throw SQLState.SQLException("Failed to get request from remote client: " + exInput, 655616);
				} else {
					throw SQLState.SQLException("Failed to get response from remote server: " + exInput, 655616);
				}
			}
		}
	}

	/**
	 * Frame layout after the 4-byte total length: body byte 0 selects the kind. Value 1 means
	 * plain, with the payload from byte 2. Any other value n (0..64) is a token length: token at
	 * bytes 1..n, commandId int at 1+n, filePos int at 5+n, payload from 9+n. Example: total 20
	 * gives a 16-byte body; with n=3 the token is bytes 1-3, the ints start at 4 and 8, and the
	 * 4-byte payload starts at 12.
	 */
	public final void run() {
		int length, unshared, tmpCommandId, tmpFilePos;
		byte[] tmpToken;
		ExpandableByteStream amessage;

		while (!isClosed()) {
			try {
				// each frame starts with its total length as a 4-byte int
				receiveFully(newBuffer.getBuffer(), 0, 4);
				if (isClosed()) {
					break;
				}

				// The body length excludes the prefix; a body of zero bytes or over 2097152 bytes
				// (2 MiB) ends the connection instead of being read.
				length = newBuffer.getInt(0) - 4;
				if ((length <= 0) || (length > 2097152)) {
					close();
					continue;
				}

				// The body overwrites the length prefix, so all offsets below count from the body
				// start.
				receiveFully(newBuffer.ensureCapacity(length), 0, length);
				if (isClosed()) {
					break;
				}

				// Read as a signed byte, so values 128-255 arrive negative and are rejected in the
				// addressed branch.
				unshared = newBuffer.getBuffer()[0];

				if (unshared == 1) {
					// plain message: the payload starts after a 2-byte header
					length -= 2;
					if (length <= 0) {
						close();
						continue;
					}

					amessage = newBuffer();
					// Copied out because the next frame reuses the shared receive buffer.
					System.arraycopy(newBuffer.getBuffer(), 2, amessage.ensureCapacity(length), 0, length);
					amessage.setCount(length);
					handleMessage(amessage);
				} else {
					// addressed message: token of the given length, two ints, then the payload
					length -= (9 + unshared);
					// Rejects bodies too short for the token plus the two ints, and token lengths
					// outside 0..64.
					if ((length < 0) || (unshared < 0) || (unshared > 64)) {
						close();
						continue;
					}

					tmpToken = new byte[unshared];
					System.arraycopy(newBuffer.getBuffer(), 1, tmpToken, 0, unshared);
					tmpCommandId = newBuffer.getInt(1 + unshared);
					tmpFilePos = newBuffer.getInt(5 + unshared);
					amessage = newBuffer();
					System.arraycopy(newBuffer.getBuffer(), 9 + unshared, amessage.ensureCapacity(length), 0, length);
					amessage.setCount(length);
					handleMessage(tmpToken, tmpCommandId, tmpFilePos, amessage);
				}
			} catch (SQLException exReceive) {
				// Any read failure closes the peer, so the loop exits and closeSocket runs.
				close();
			}
		}

		closeSocket();
	}

	/**
	 * Only takes the socket's streams; nothing is read or written until handshake or run is
	 * called.
	 */
	public SocketPeer(Socket receive) throws SQLException {
		this.receive = receive;
		try {
			input = receive.getInputStream();
			output = receive.getOutputStream();
		} catch (IOException io) {
			if (isServerSide()) {
				throw SQLState.SQLException("Failed to get request from  remote client: " + io, 655616);
			} else {
				throw SQLState.SQLException("Failed to get response from  remote server: " + io, 655616);
			}
		}
	}

	/**
	 * The server side waits up to 8 s for the peer's tag and version before answering; the client
	 * side sends first and waits up to 30 s. Both then drop the read timeout to 3 s, which lets
	 * run poll the closed flag. Each side compares what it received only after its own bytes are
	 * sent.
	 */
	protected void handshake() throws SQLException {
		try {
			if (isServerSide()) {
				receive.setSoTimeout(8 * 1000);
				receiveFully(newBuffer.getBuffer(), 0, Constants.HXTT_TAG_BYTES.length);
				receiveFully(newBuffer.getBuffer(), Constants.HXTT_TAG_BYTES.length, Constants.VERSION_BYTES.length);
				send(Constants.HXTT_TAG_BYTES, 0, Constants.HXTT_TAG_BYTES.length);
				send(Constants.VERSION_BYTES, 0, Constants.VERSION_BYTES.length);
				receive.setSoTimeout(3000);

				if (ArrayUtil.compare(newBuffer.getBuffer(), 0, Constants.HXTT_TAG_BYTES) != 0)
					throw SQLState.SQLException("Failed to find out expectable remote client to port " + receive.getLocalPort() + "of " + receive.getLocalAddress()
							+ ".", 655616);

				if (ArrayUtil.compare(newBuffer.getBuffer(), Constants.HXTT_TAG_BYTES.length,
						Constants.VERSION_BYTES) != 0)
					throw SQLState.SQLException("A remote client without expectable version to port " + receive.getLocalPort() + "of " + receive.getLocalAddress()
							+ ".", 655616);

			} else {
				receive.setSoTimeout(30000);
				send(Constants.HXTT_TAG_BYTES, 0, Constants.HXTT_TAG_BYTES.length);
				send(Constants.VERSION_BYTES, 0, Constants.VERSION_BYTES.length);
				receiveFully(newBuffer.getBuffer(), 0, Constants.HXTT_TAG_BYTES.length);
				receiveFully(newBuffer.getBuffer(), Constants.HXTT_TAG_BYTES.length, Constants.VERSION_BYTES.length);
				receive.setSoTimeout(3000);

				if (ArrayUtil.compare(newBuffer.getBuffer(), 0, Constants.HXTT_TAG_BYTES) != 0)
					throw SQLState.SQLException("Failed to find out expectable remote server on port " + receive.getPort() + "of " + receive.getInetAddress()
							+ ".", 655616);

				if (ArrayUtil.compare(newBuffer.getBuffer(), Constants.HXTT_TAG_BYTES.length,
						Constants.VERSION_BYTES) != 0)
					throw SQLState.SQLException("A remote server without expectable version on port " + receive.getPort() + "of " + receive.getInetAddress()
							+ ".", 655616);
			}
		} catch (IOException exInput) {
			if (isServerSide()) {
				throw SQLState.SQLException("Failed to get request from  remote client: " + exInput, 655616);
			} else {
				throw SQLState.SQLException("Failed to get response from  remote server: " + exInput, 655616);
			}
		}

	}

}
