package com.valsalia.sql.common;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.Clock;
import com.valsalia.global.Constants;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.SerialBuffer;

import java.sql.SQLException;

/**
 * Frames a socket stream into length-prefixed packets. The subclass picks the role through
 * isClient and consumes packets through dispatch and handlePacket. run is the body of the reading
 * thread.
 */
public abstract class RemoteChannel implements Runnable
{
	private static final transient Object lock = new Object();

	private static transient int sequence = (int) Clock.now() & 0x7FFFFFFF; // avoids a negative start value

	/**
	 * Ids are shared by all channels under lock and stay in 1..Integer.MAX_VALUE. At the maximum
	 * the counter resets, so the next id is 1, never 0 or negative.
	 */
	private static int nextId()
	{
		synchronized (lock)
		{
			if (sequence == Integer.MAX_VALUE) sequence = 0;
			return ++sequence;
		}
	}

	private int version;
	private SerialBuffer readBuffer = new SerialBuffer(32768);

	private SocketLayer socket;
	private volatile boolean closed = false;
	private Thread readerThread;
	private int idleTime = 0;

	private Object writeLock = new Object();
	private Thread runnerThread = null;

	public int getVersion() 
	{ 
		return version;
	}

	protected abstract boolean isClient();
	protected abstract SerialBuffer allocBuffer();
	protected abstract void dispatch(SerialBuffer in);
	protected abstract void handlePacket(byte[] adds, int stmtId, int reqId, SerialBuffer in);

	/**
	 * Once the socket reports closed, the flag latches; later calls never clear it.
	 */
	protected boolean isDone()
	{
		if (!closed) closed = socket.isClosed();
		return closed;
	}
	
	protected abstract int computeTimeout(int soTimeout);

	public void markClosed()
	{
		closed = true;
	}

	protected void finalize() throws SQLException
	{
		markClosed();
		closeSocket();
	}

	private void closeSocket()
	{
		if (socket != null)
		{
			// With the field already null, a second call, such as finalize after run has closed
			// the socket, does nothing.
			SocketLayer temp = socket; // save and clear first
			socket = null;

			try
			{
				temp.write(ByteCodec.toBytes(4), 0, 4); // an empty packet tells the peer to close
				temp.flush();
			}
			catch (java.io.IOException ioe)
			{
			}
			// The close runs even when the farewell write failed, because that exception is
			// dropped.
			try
			{
				temp.close();
			}
			catch (java.io.IOException ioe)
			{
			}
			temp = null;
		}
	}

	public void write(byte[] buf, int offset, int len) throws SQLException
	{
		try
		{
			idleTime = 0;
			
			// writeLock keeps writes from different threads from interleaving inside one packet.
			synchronized (writeLock)
			{
				if (!closed) socket.write(buf, offset, len);
				if (!closed) socket.flush();
			}
		}
		catch (java.io.IOException ioe)
		{
			// Marking closed before throwing makes run's loop stop on its next check.
			markClosed();
			if (this.isClient())
			{
				throw ErrorFactory.newSQLException("Failed to write request to remote client", 0xA0100);
			}
			else
			{
				throw ErrorFactory.newSQLException("Failed to write response to remote server", 0xA0100);
			}
		}
	}

	/**
	 * Loops until len bytes arrive. If the channel becomes done first, it returns with the buffer
	 * partly filled and no error, so callers check isDone or closed afterwards.
	 */
	private void readFully(byte[] buf, int offset, int len) throws SQLException
	{
		if (len <= 0) return;
		idleTime = 0;
		try
		{
			while (!isDone())
			{
				int rv = 0;
				try
				{
					rv = socket.read(buf, offset, len);
				}
				catch (java.io.InterruptedIOException care)
				{
					// A read timeout counts as zero bytes read, i.e. idle, not as a failure.
					rv = 0;
				}
				if (isDone()) return;

				if (rv <= 0)
				{
					if (rv == 0)
					{
						// On an idle read the socket timeout is added to idleTime and passed
						// through the subclass, then the thread waits 50 ms before retrying.
						idleTime = computeTimeout(idleTime + socket.getSoTimeout());
						try
						{
							Thread.sleep(50);
						}
						catch (InterruptedException ie)
						{
							continue;
						}
					}
					else
					{
						// A negative count means end of stream, which is an error, unlike zero.
						if (this.isClient())
						{
							throw ErrorFactory.newSQLException("Failed to get request from remote client", 0xA0100);
						}
						else
						{
							throw ErrorFactory.newSQLException("Failed to get response from remote server", 0xA0100);
						}
					}
				}
				else
				{
					idleTime = 0;
					len -= rv;
					offset += rv;
					if (len <= 0) return;
				}
			}
		}
		catch (java.io.IOException ioe)
		{
			if (this.isClient())
			{
				throw ErrorFactory.newSQLException("Failed to get request from remote client: " + ioe, 0xA0100);
			}
			else
			{
				throw ErrorFactory.newSQLException("Failed to get response from remote server: " + ioe, 0xA0100);
			}
		}
	}

	public boolean isRunning()
	{
		return (runnerThread != null) && runnerThread.isAlive();
	}

	// packet: 4-byte length including itself, then a type byte; type 1 carries data from offset 2,
	// otherwise the type byte is the length of an address, followed by the address, two 4-byte ids and data.
	public final void run()
	{
		runnerThread = Thread.currentThread();

		while (!isDone()) // loop in the thread until being asked to close.
		{
			try
			{
				readFully(readBuffer.getBuffer(), 0, 4); // read the 4-byte packet length now
				if (isDone()) break;
				// The length field counts its own 4 bytes, so a value of 10 leaves 6 payload
				// bytes. Lengths of zero or less, or above 0x200000, close the channel instead of
				// allocating.
				int payLen = readBuffer.getInt(0) - 4;
				if (payLen <= 0 || payLen > 0x200000)
				{
					markClosed();
					continue;
				}

				// The payload overwrites the buffer from offset 0, so every offset below is
				// relative to the payload, and byte 0 is the type.
				readFully(readBuffer.bufferWithCapacity(payLen), 0, payLen);
				if (closed) continue;

				byte B = readBuffer.getBuffer()[0];

				if (B == 1)
				{
					// Type 1 skips byte 1; data starts at offset 2, and at least one data byte is
					// required.
					payLen -= 2;
					if (payLen <= 0)
					{
						markClosed();
						continue;
					}
					SerialBuffer s = allocBuffer();
					System.arraycopy(readBuffer.getBuffer(), 2, s.bufferWithCapacity(payLen), 0, payLen);
					s.setPosition(payLen);
					dispatch(s);
				}
				else
				{
					// Layout: B, B address bytes, stmtId, reqId, data. For example B = 4 and
					// payLen 30 leave 30 - 9 - 4 = 17 data bytes starting at offset 13. A type
					// byte above 127 reads as negative and is rejected, as is one over 64.
					payLen = payLen - 9 - B;
					if (payLen < 0 || B < 0 || B > 64)
					{
						markClosed();
						continue;
					}
					byte[] adds = new byte[B];
					System.arraycopy(readBuffer.getBuffer(), 1, adds, 0, B);
					int stmtId = readBuffer.getInt(1 + B);
					int reqId = readBuffer.getInt(1 + B + 4);
					SerialBuffer s = allocBuffer();
					System.arraycopy(readBuffer.getBuffer(), 9 + B, s.bufferWithCapacity(payLen), 0, payLen);
					s.setPosition(payLen);
					handlePacket(adds, stmtId, reqId, s);
				}
			}
			catch (SQLException se)
			{
				// Any read failure ends the loop, and the socket is closed after it.
				markClosed();
			}
		}

		// try to close itself
		closeSocket();
	}

	public RemoteChannel(SocketLayer plainSock) throws SQLException
	{
		this.socket = plainSock;
	}

	/**
	 * The accepting side (isClient true) reads first, then replies; the connecting side sends
	 * first, so neither waits on the other. The accepting side creates the id and sends it; the
	 * connecting side stores what it receives.
	 */
	protected void handshake() throws SQLException
	{
		try
		{
			if (this.isClient()) // we are on the Server due to accepting Client's connection.
			{
				// The greeting has 8 seconds to arrive here, against 30 on the connecting side;
				// both drop to 3 seconds afterwards.
				socket.setSoTimeout(8000);

				// read header to know who is connecting.  
				readFully(readBuffer.getBuffer(), 0, Constants.HEADER.length);
				// read version to know what version Client can understand.
				readFully(readBuffer.getBuffer(), Constants.HEADER.length, Constants.PROTOCOL_VERSION.length);

				// send header and version to Client

				write(Constants.HEADER, 0, Constants.HEADER.length);
				write(Constants.PROTOCOL_VERSION, 0, Constants.PROTOCOL_VERSION.length);

				// assign an ID and send it to Client
				version = nextId();
				write(ByteCodec.toBytes(version), 0, 4);

				// The received bytes are checked only after the reply and id have gone out.
				socket.setSoTimeout(3000);

				// verify header and version read from Client
				if (ArrayUtil.compare(readBuffer.getBuffer(), 0, Constants.HEADER) != 0)
				{
					throw ErrorFactory.newSQLException("Failed to find out expectable remote client to port " + socket.getLocalPort() + "of " + socket.getLocalAddress() + ".", 0xA0100);
				}
				if (ArrayUtil.compare(readBuffer.getBuffer(), Constants.HEADER.length, Constants.PROTOCOL_VERSION) != 0)
				{
					throw ErrorFactory.newSQLException("A remote client without expectable version to port " + socket.getLocalPort() + " of " + socket.getLocalAddress() + ".", 0xA0100);
				}
			}
			else // we are on the Client due to connecting to the Server.
			{
				socket.setSoTimeout(30000);

				// send header and version to Server

				write(Constants.HEADER, 0, Constants.HEADER.length);
				write(Constants.PROTOCOL_VERSION, 0, Constants.PROTOCOL_VERSION.length);

				// read header to know who is responding.
				readFully(readBuffer.getBuffer(), 0, Constants.HEADER.length);
				// read version to know what version Server can understand.
				readFully(readBuffer.getBuffer(), Constants.HEADER.length, Constants.PROTOCOL_VERSION.length);

				// read the ID assigned by Server.
				readFully(readBuffer.getBuffer(), Constants.HEADER.length + Constants.PROTOCOL_VERSION.length, 4);

				socket.setSoTimeout(3000);

				// verify header and version read from Server
				if (ArrayUtil.compare(readBuffer.getBuffer(), 0, Constants.HEADER) != 0)
				{
					throw ErrorFactory.newSQLException("Failed to find out expectable remote server on port " + socket.getPort() + " of " + socket.getInetAddress() + ".", 0xA0100);
				}
				if (ArrayUtil.compare(readBuffer.getBuffer(), Constants.HEADER.length, Constants.PROTOCOL_VERSION) != 0)
				{
					throw ErrorFactory.newSQLException("A remote server without expectable version on port " + socket.getPort() + "of " + socket.getInetAddress() + ".", 0xA0100);
				}

				// take the ID assigned by Server.
				version = ByteCodec.toInt(readBuffer.getBuffer(), Constants.HEADER.length + Constants.PROTOCOL_VERSION.length, 4);
			}
		}
		catch (java.io.IOException ioe)
		{
			if (this.isClient())
			{
				throw ErrorFactory.newSQLException("Failed to get request from  remote client: " + ioe, 0xA0100);
			}
			else
			{
				throw ErrorFactory.newSQLException("Failed to get response from  remote server: " + ioe, 0xA0100);
			}
		}
	}
}
