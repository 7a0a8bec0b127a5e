package com.dorlafen.msg;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * A common interface for a service connection 
 */
public interface ServiceConnection {
	/**
	 * The isClosed method returns a flag to show if the connection is closed.
	 *
	 * @return      if closed
	 */
	public boolean isClosed();
	
	/**
	 * The close method closes the connection.
	 *
	 */
	public void close() throws IOException;
	
	/**
	 * The write method writes a buffer of bytes to the connection.
	 *
	 * @param  values  the byte data to write to the connection
	 * @param  offset the start offset in the values array
	 * @param  length the number of bytes to write
	 *
	 */
	public void write(
		byte type, int flags, int compressed, byte[] values, 
		int offset, int length
	) throws IOException;
	
	/**
	 * The flush method flushes the bytes from the connection's write buffer.
	 *
	 */
	public void flush() throws IOException;
	
	/**
	 * The read method reads a buffer of data from the connection.
	 *
	 * @param  buffer the buffer in which to store the data
	 * @param  offset the start offset in the buffer
	 * @param  length the number of bytes to read
	 * @return  the number of bytes read off the connection
	 *
	 */
	public int read(byte[] buffer, int offset, int length) throws IOException;
	
	/**
	 * The getSoTimeout method gets the socket timeout value of the 
	 * connection.
	 *
	 * @return  the socket timeout in milliseconds
	 *
	 */
	public int getSoTimeout() throws SocketException;
	
	/**
	 * The setSoTimeout method sets the socket timeout value of the 
	 * connection.
	 *
	 * @param  soTimeout the socket timeout in milliseconds
	 *
	 */
	public void setSoTimeout(int soTimeout) throws SocketException;
	
	/**
	 * The getLocalAddress method returns the local IP address of the 
	 * connection.
	 *
	 * @return  the local address
	 */
	public InetAddress getLocalAddress();
	
	/**
	 * The getLocalPort method returns the local port of the connection.
	 *
	 * @return  the local port
	 */
	public int getLocalPort();
	
	/**
	 * The getRemoteAddress method returns the remote IP address of the 
	 * connection.
	 *
	 * @return  the remote address
	 */
	public InetAddress getRemoteAddress();
	
	/**
	 * The getRemotePort method returns the remote port of the connection.
	 *
	 * @return  the remote port
	 */
	public int getRemotePort();
}
