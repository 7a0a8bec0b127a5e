/*
 * Talks to a remote file service over one TCP socket with a binary request/reply protocol. The
 * constructor connects and requires the server to echo the protocol string. After that, each
 * request method writes a one-byte opcode and its arguments, flushes, and blocks for the reply.
 * Fixed-size fields pass through one shared buffer, so every request method is synchronized to
 * keep one request and its reply from interleaving with another.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteUtils;
import com.valsalia.global.StringCodec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class FileProxyClient{
	/**
	 * Loops because one read may return fewer bytes than asked. A zero return is retried, and end
	 * of stream throws, so a short reply always surfaces as IOException. A length of zero or less
	 * reads nothing.
	 */
	private void readFully(byte[] buffer , int offset , int length) throws IOException
	{
		if( length > 0 )
		{
			int r;
			while( true ){
				r = input.read(buffer , offset , length);
				if( r < 0 ) break;
				
				if( r <= 0 ) continue;
				length -= r;
				offset += r;
				if( length <= 0 ) break;
			}
			if( length <= 0 ) return ;
			throw new IOException("Failed to get response message from FileProxy.");
		}
	}

	private void writeByte( byte v ) throws IOException
	{
		  buffer[0] = v;
		  output.write( buffer , 0 , 1);
	}

	private void writeInt( int v ) throws IOException
	{
		  ByteUtils.writeIntAt( v , buffer , 0 , 4 );
		  output.write( buffer , 0 , 4 );
	}

	private void writeLong( long v ) throws IOException
	{
		  ByteUtils.writeLongAt( v , buffer , 0 , 8 );
		  output.write( buffer , 0 , 8 );
	}

	private void writeBytes( byte[] buffer_ , int start , int len ) throws IOException
	{
		  writeInt( len );
		  output.write( buffer_ , start , len );
	}

	private void writeString( String p ) throws IOException
	{
		  byte[] buf = StringCodec.encode( p , "ISO8859_1" );
		  writeBytes( buf , 0 , buf.length );
	}

	private void writeBoolean( boolean v ) throws IOException
	{
		  writeByte( (byte)(v ? 1 : 0 ));
	}

	private void flush() throws IOException
	{
		  output.flush();
	}

	/**
	 * Shared scratch space for every int, long and byte field and for short strings. Callers must
	 * hold the object's monitor, since concurrent requests would overwrite each other's bytes
	 * here.
	 */
	private byte[] buffer = new byte[1024] ;
  private int readInt() throws IOException
  {
			readFully( buffer , 0 , 4 );
			return ByteUtils.readIntAt( buffer , 0 , 4 );
  }
  
  private long readLong() throws IOException
  {
			readFully( buffer , 0 , 8 );
			return ByteUtils.readLongAt( buffer , 0 , 8 );
  }
  
  private boolean readBoolean() throws IOException
  {
			readFully( buffer , 0 , 1 );
			return buffer[0] != 0 ;
  }
  
  /**
   * Reads a 4-byte length, then that many ISO8859_1 bytes. Strings up to 1024 bytes reuse the
   * shared buffer; longer ones get their own array.
   */
  private String readString() throws IOException
  {
			int len = readInt();
			byte[] bf ;
			if( len > buffer.length )
			{
					bf = new byte[ len ];
			}else
			{
					bf = buffer;
			}
			readFully( bf , 0 , len );
			return StringCodec.decode( bf , 0 , len , "ISO8859_1" );
  }

  public boolean isClosed()
  {
			return socket == null;
  }

  /**
   * Handshake: send the protocol string, then read one string back under an 8-second timeout so a
   * silent peer fails rather than hangs. Only an exact echo resets the timeout to 0 (no limit).
   * Any other reply closes the socket and throws.
   */
  public FileProxyClient(String host , int port) throws IOException
  {
			try
			{
				  socket = new Socket(host, port);
				  input = socket.getInputStream();
				  output = socket.getOutputStream();
				  socket.setSoTimeout( 8000 );
				  writeString( PROTOCOL_ID );
				  flush();
				  String tag = readString();
				  if( PROTOCOL_ID.equals( tag ) )
				  {
						  socket.setSoTimeout( 0 );
						  return ;
				  }
			}catch( UnknownHostException e )
			{
				  throw new IOException(e.getMessage());
			}catch( IOException e )
			{
				  // A failed handshake, including a read timeout, closes the half-opened socket
				  // before rethrowing.
				  if( socket != null )
				  {
						  try{ socket.close(); }catch( IOException ignored ){}
						  socket = null;
				  }
				  throw e;
			}
			try{ socket.close(); }catch( IOException ignored ){}
			socket = null;
			throw new IOException("Failed to find out "+ PROTOCOL_ID +" service on port "+port+"of "+host+".");
  }

  private InputStream input = null ;
  private OutputStream output = null ;
  private Socket socket;
  /**
   * Sends opcode 'C' with no reply expected. The finally block drops the streams and closes the
   * socket even if that send fails. A second call does nothing because socket is already null.
   */
  synchronized public void close() throws IOException
  {
			if( socket != null )
			{
				  try
				  {
						  writeByte( (byte)'C' );
						  flush();
				  }finally
				  {
						  output = null;
						  input = null;
						  Socket s = socket;
						  socket = null;
						  s.close();
				  }
			}
  }
  protected synchronized boolean seek(long handle) throws IOException
  {
	writeByte( (byte)'c' );
	writeLong( handle );
	flush();
	return readBoolean();
  } 
  
  protected synchronized long openFile(String absolutePath, int mode) throws IOException
  {
	writeByte( (byte)'O' );
	writeString( absolutePath );
	writeInt( mode );
	flush();
	return readLong();
  }
  
  /**
   * Never throws: a closed client or any I/O error yields -1.
   */
  public synchronized int queryFile( File f )
  {
    if( isClosed() ) return -1;
    try{
    	writeByte((byte)'G');
    	writeString( f.getAbsolutePath() );
    	flush();
    	return readInt();
    }catch( IOException ex )
    {
    	return -1;
    }
  }
  
  protected synchronized boolean unlock(long handle, long position) throws IOException
  {
	writeByte( (byte)'S' );
	writeLong( handle );
	writeLong( position );
	flush();
	return readBoolean();
  }
  
  protected synchronized boolean setFileLength(long handle, long targetLength) throws IOException
  {
	writeByte( (byte)'s' );
	writeLong( handle );
	writeLong( targetLength );
	flush();
	return readBoolean();
  }
  
  /**
   * The reply is a count r followed by r bytes, read into buffer at start. Because r comes from
   * the server, buffer must have room for it.
   */
  protected synchronized int readFrom(long handle, byte[] buffer, int start, int len) throws IOException
  {
	writeByte( (byte)'R' );
	writeLong( handle );
	writeInt( len );
	flush();
	int r = readInt();
	readFully( buffer , start , r );
	return r;
	
  }
  
  protected synchronized int writeAt(long handle, byte[] buffer, int start, int len) throws IOException
  {
	writeByte( (byte)'W' );
	writeLong( handle );
	writeBytes( buffer , start , len );
	flush();
	
	return readInt();
  }
  
  protected synchronized long fileLength(long handle ) throws IOException
  {
	writeByte( (byte)'L' );
	writeLong( handle );
	flush();
	return readLong();
  }
  
  /**
   * The exclusive flag travels as one byte, 1 or 0.
   */
  protected synchronized boolean lockRange(long handle, long start, long size, boolean exclusively) throws IOException
  {
	writeByte( (byte)'T' );
	writeLong( handle );
	writeLong( start );
	writeLong( size );
	writeBoolean( exclusively );
	flush();
	return readBoolean();
  }
  
  protected synchronized boolean tryLockRange(long handle ,  long start, long size) throws IOException
  {
	writeByte( (byte)'U' );
	writeLong( handle );
	writeLong( start );
	writeLong( size );
	flush();
	return readBoolean();
  }
    
  private static final String PROTOCOL_ID = "FileProxy Connection1.0" ;
  private static final int BUFFER_SIZE = 1024;
}
