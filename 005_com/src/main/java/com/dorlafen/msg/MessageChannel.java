/*
 * Frames messages over a Transport: run reads length-prefixed frames and passes each to the
 * subclass as control or data, while writeFrame, writeNoFlush and flush send frames and turn an
 * IOException into an SQLException after closing. handshake is meant to run before run; it
 * exchanges header and version magic and settles a shared message id. When isClient is true, this
 * side reads the remote magic first and then allocates and sends the id; otherwise it writes first
 * and then reads the id. Closing only sets a flag that run checks between frames; when the loop
 * ends, sendClose writes a final frame and closes the transport.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.SqlErrors;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

public abstract class MessageChannel implements Runnable
{
/**
 * Guards the shared message id counter.
 */
   private static final transient Object LOCK = new Object();
   /**
    * Seeded from the clock and masked with 0x7FFFFFFF so the first ids are non-negative; this
    * counter is separate from the one in Identified.
    */
   private static transient int idCounter = ( (int)DateUtils.currentMillis() ) & 0x7FFFFFFF;
   
   private static int allocateId()
   {
   	   int id;
   	   
   		synchronized( LOCK )
   		{
   		   // Wrapping to 0 before the increment keeps ids in 1..0x7FFFFFFF.
   		   if ( idCounter == 0x7FFFFFFF ) 
   		      idCounter = 0;
   		  
   			idCounter++;
   			
   			id = idCounter;
   		}
   		
   		return id;
   }
   
   /**
    * Set by handshake, either allocated locally or read from the peer; 0 until then.
    */
   private int messageId;
   
   public int getMessageId()
   {
      return messageId;
   }

   /** The message buffer used to store message data. */
   private ByteBuilder buffer = new ByteBuilder(32*1024);
   /* The stream used to transmit and receive data. */
   private Transport stream;
   /* True if this channel has been closed. */
   private volatile boolean closed = false;
   private Thread thread;

   /**
    * Returns true if the remote end of this channel is a client, if not
    * then it is a server.
    */
   protected abstract boolean isClient();
   /**
    * Reset to 0 by every write, every flush and every successful read; while reads return nothing
    * it is passed back into backoff together with the transport's wait hint.
    */
   private int waitCount = 0;
   
   /**
    * Handles the arrival of a control message.
    */
   protected abstract void handleControl( ByteBuilder message );

   /**
    * Handles the arrival of a data message.
    */
   protected abstract void handleData( byte[] uid, int sourceId, int longId, ByteBuilder message );

   /**
    * Computes the new wait count while no data is available.
    */
   protected abstract int backoff( int waitCount);
   
   /**
    * Latches: once the transport reports closed, the flag stays true even if the transport would
    * later say otherwise.
    */
   public boolean isClosed()
   {
      if ( !closed )
      {
         closed = stream.isClosed();
      }
      
      return closed;
   }
   
	/**
	 * Only sets the flag and leaves the transport open; run sees the flag between frames and calls
	 * sendClose when its loop exits.
	 */
	public void close()
	{
		closed = true;
	}

	/**
	 * Sends the closing frame if the stream is still held when the object is collected.
	 */
	protected void finalize()
	throws SQLException
	{
		close();
		sendClose();
	}

   /**
    * Closes the entire channel. This has to be done with care because
    * the final close message can tear the link.
    */
   private void sendClose()
   {
      if( stream != null )
      {   
         // The field is cleared before any I/O, so a later sendClose finds null and does nothing,
         // and writers that copy the field see null and skip.
         Transport stream = this.stream;
         this.stream = null;    
      	try
      	{
            // The last frame is kind 1, the kind run handles as control, with intToBytes(4) as its
            // 4-byte payload.
            stream.writeFrame( (byte)1, 0, 0, ByteCodec.intToBytes(4), 0, 4);
            stream.flush();
      	}
      	catch( final IOException e )
      	{
      		// just fall-through
      	}
         // Runs even when the write above failed, because that error is swallowed.
         try
         {
            stream.close();
         }
         catch( final IOException e )
         {
         	// just fall-through
         }
      }
   }
   
   /**
    * Sends a kind 1 frame with zero offset and count and flushes it; handshake uses this for its
    * magic bytes.
    */
   public void write( byte[] buffer, int offset, int length )
   throws SQLException
   {
   	writeFrame( (byte)1, 0, 0, buffer, offset, length );
   }

   /**
    * Writes a message frame and flushes the stream.
    */
   public void writeFrame( byte kind, int offset, int count,
      byte[] payload, int payloadOffset, int payloadSize )
		throws SQLException
   {
      try
      {
      	// Any outbound activity resets the read backoff.
      	waitCount = 0;
      	// A local copy keeps the null check and the use on the same object even if sendClose
      	// clears the field meanwhile.
      	final Transport stream = this.stream;
      	
        	if( !closed && stream != null )
        	{
            stream.writeFrame( 
            	kind, offset, count, payload, payloadOffset, payloadSize );
        	}
        // Checked again so that no flush is attempted once the channel has been marked closed.
        if( !closed && stream != null )
        {
           stream.flush();
        }
      }
      catch ( IOException e )
      {
      	// Marks the channel closed before throwing so that run stops; all three write paths use
      	// the same error code, and only the text depends on isClient.
      	close();
      	
         if( isClient() )
	         throw SqlErrors.createSqlException( 
	         	"Failed to write request to remote client",
	                  655616 );
	      else
	         throw SqlErrors.createSqlException( 
	         	"Failed to write response to remote server",
	                  655616 );
      }
   }
   
   /**
    * Same as writeFrame but leaves the frame buffered; the caller must call flush, as Dispatcher
    * does in releaseChannel.
    */
   public void writeNoFlush( byte kind, int offset, int count,
      byte[] payload, int payloadOffset, int payloadSize )
   throws SQLException
   {
      try
      {
      	waitCount = 0;
      	final Transport stream = this.stream;
      	
        	if( !closed && stream != null )
        	{
            stream.writeFrame( 
            	kind, offset, count, payload, payloadOffset, payloadSize );
        	}
      }
      catch ( IOException e )
      {
      	close();
      	
         if( isClient() )
	         throw SqlErrors.createSqlException( 
	         	"Failed to write request to remote client",
	                  655616 );
	      else
	         throw SqlErrors.createSqlException( 
	         	"Failed to write response to remote server",
	                  655616 );
      }
   }
   
   /**
    * Pushes out frames buffered by writeNoFlush, with the same close-then-throw handling.
    */
   public void flush()
   throws SQLException
   {
      try
      {
      	waitCount = 0;
      	final Transport stream = this.stream;

         if( !closed && stream != null )
         {
            stream.flush();
         }
      }
      catch ( IOException e )
      {
      	close();
      	
         if( isClient() )
	         throw SqlErrors.createSqlException( 
	         	"Failed to write request to remote client",
	                  655616 );
	      else
	         throw SqlErrors.createSqlException( 
	         	"Failed to write response to remote server",
	                  655616 );
      }
   }
   
	/**
	 * Loops until length bytes are read or the channel closes. On close it returns quietly with
	 * the buffer only partly filled, so callers must check isClosed afterwards; a length of 0 or
	 * less does nothing.
	 */
	private void readFully( byte[] buf, int offset, int length )
	throws SQLException
	{
		int rlen;
		
		if ( length > 0 )
		{
			waitCount = 0;
			
			try
			{
				while( !isClosed() )
				{
					try
					{
					   // A read timeout surfaces as InterruptedIOException and is counted as an
					   // empty read, not an error.
					   rlen = stream.read( buf, offset, length );
					}
					catch( final InterruptedIOException e )
					{
						rlen = 0;
					}
					
					// Checked again after the blocking read, because the channel may have been
					// closed while it waited.
					if ( isClosed() )
					{
						break;
					}
					else if ( rlen > 0 )
					{
						waitCount = 0;
						
						// For example, asking for 4 bytes and getting 3 leaves length 1 and moves
						// offset forward by 3 for the next read.
						if ((length = (length - rlen)) <= 0)
						{
							break;
						}
						else
						{
							offset += rlen;
						}
					}
					else if ( rlen == 0 )
					{
					   // An empty read lets the subclass grow waitCount from the wait hint, then
					   // pauses a fixed 50 ms before retrying.
					   waitCount = backoff( waitCount + stream.getWaitHint() );
					   
					   try
					   {
					      Thread.sleep( 50 );
					   }
					   catch( final InterruptedException e )
					   {
					   	// just fall-through
					   }
					}
					else
					{
					   // A negative count means end of stream; this throws without setting the
					   // closed flag, and run's catch then closes the channel.
					   if ( isClient() )
					   {
					      throw SqlErrors.createSqlException( 
					      	"Failed to get request from remote client",
					               655616 );
					   }
					   else
					   {
					      throw SqlErrors.createSqlException( 
					      	"Failed to get response from remote server",
					               655616 );
					   }
					}
				}
			}
			catch( final IOException e )
			{
			   if( isClient() )
			   {
			      throw SqlErrors.createSqlException( 
			      	"Failed to get request from remote client: " + e,
			               655616 );
			   }
			   else
			   {
			      throw SqlErrors.createSqlException( 
			      	"Failed to get response from remote server: " + e,
			               655616 );
			   }
			}
		}
	}
	
	/**
	 * Thread currently executing run, recorded on entry so that isRunning can check it.
	 */
	private Thread worker = null;
	
	/**
	 * False before run has started and after its thread has ended.
	 */
	public boolean isRunning()
	{
	   return worker != null && worker.isAlive();
	}

   /**
    * Runs the channel. This only returns when the channel is closed.
    */
	public final void run()
	{
	   // Each pass reads one frame: a 4-byte length that counts itself, then the body.
	   worker = Thread.currentThread();

		while( !isClosed() )
		{
		   try
		   {
			   // Reads only the 4-byte length header into the start of the shared buffer.
			   readFully( buffer.rawBuffer(), 0, 4 );
			         
			   if ( !isClosed() )
			   {
   			   // Subtracts the 4 header bytes, so a header value of 10 means a 6-byte body.
   			   final int length = buffer.readIntAt( 0 ) - 4;
   
   			   // An empty body or one over 2 MiB closes the channel instead of being read.
   			   if ( length > 0 && length <= 2 * 1024 * 1024 )
   			   {
      				// Read in the body of the message.
      				readFully( buffer.ensureCapacity(length), 0, length );
      				
      				if ( !closed )
      				{
               		// The body overwrote the buffer from offset 0, so its first byte is the kind.
               		final byte kind = buffer.rawBuffer()[ 0 ];
               			
               		switch( kind )
               		{
               			case 1:
               				// A control body is the kind byte plus one more byte, then the
               				// payload; a 6-byte body gives a 4-byte payload starting at offset 2.
               				final int controlSize = length - 2;
               				
               				if (controlSize <= 0)
               				{
                               close();
               				}
               				else
               				{
                              	handleControl( 
                              		new ByteBuilder(
                              			buffer.copyRange( 2, length - 2) ) );
               				}
               				break;
               				
               			default:
               				// For other kinds, the kind byte is the uid length, and the layout is
               				// kind, uid, a 4-byte source id, a 4-byte long id, then the payload.
               				// For kind 16 and a 40-byte body this gives uid bytes 1..16, ints at
               				// 17 and 21, and 15 payload bytes starting at 25.
               				final int dataSize = length - 9 - kind;
               				
               				// The kind is a signed byte, so values 128..255 read as negative and
               				// are rejected along with uids longer than 64 bytes.
               				if ( dataSize < 0 || kind < 0 || kind > 64 )
               				{
                               close();
               				}
               				else
               				{
            						// The uid is copied out because the shared buffer is
            						// overwritten by the next frame.
            						byte[] uid = new byte[ kind ];
            						
            						System.arraycopy( buffer.rawBuffer(), 1, uid, 0, kind );
            
                              	handleData(
                              		uid, buffer.readIntAt( 1 + kind ),
                              			buffer.readIntAt( 5 + kind ), 
                              				new ByteBuilder(
                              			buffer.copyRange( 9 + kind, dataSize ) ) );
               				}
               		}
      				}
      				else
      				{
      				   // Stops when the channel closed while the body was being read.
      				   break;
      				}
   			   }
   			   else
   			   {
                  close();
   			   }
			   }
			   else
			   {
			   	break;
			   }
		   }
		   catch ( Throwable t )
		   {
		   	// Any failure, including an SQLException from readFully, is printed and closes the
		   	// channel, which ends the loop.
		   	t.printStackTrace();
		   	
		   	close();
		   }
		}
		
		// Reached only after the loop ends; sends the final frame and closes the transport.
		sendClose();
	}
   
	/**
	 * Constructs a message byte channel.
	 *
	 * @param stream the stream to communicate on.
	 */
	public MessageChannel( Transport stream )
	throws SQLException
	{
	   // Only stores the transport; no bytes are exchanged until handshake is called.
	   this.stream = stream;		
	}
	
	protected void handshake()
	throws SQLException
	{
		try
		{
         // The outgoing block is header magic followed by version magic; the client branch appends
         // a 4-byte message id.
         ByteBuilder out = new ByteBuilder(
         	ProtocolMagic.HEADER_MAGIC.length +
         		ProtocolMagic.VERSION_MAGIC.length );  
         out.write( ProtocolMagic.HEADER_MAGIC );
         out.write( ProtocolMagic.VERSION_MAGIC );   
         
         if ( isClient() )
         { 
            // A 30 s timeout applies during the handshake and is shortened to 3 s once it
            // succeeds.
            stream.setTimeout( 30000 );
            
         	// Verify the remote magic bytes and version.
         	readFully( buffer.rawBuffer(), 0, ProtocolMagic.HEADER_MAGIC.length );
         	
            // Any non-zero prefix comparison aborts the handshake with an SQLException.
            if( ArrayUtil.comparePrefix(buffer.rawBuffer(), 0, ProtocolMagic.HEADER_MAGIC ) != 0 )
            {
                  throw SqlErrors.createSqlException(
                  	"Failed to find out expectable remote client to port " +
                  		stream.getPort() + "of " + stream.getHost() + ".",
                           655616 );
            }
         	
         	// The version goes right after the header, so the buffer follows the same layout as
         	// out.
         	readFully( buffer.rawBuffer(), ProtocolMagic.HEADER_MAGIC.length, ProtocolMagic.VERSION_MAGIC.length );
         	
            if( ArrayUtil.comparePrefix(buffer.rawBuffer(), ProtocolMagic.HEADER_MAGIC.length,
            	ProtocolMagic.VERSION_MAGIC) != 0 )
            {
               throw SqlErrors.createSqlException(
               	"A remote client without expectable version to port " +
               			stream.getPort() + " of " + stream.getHost() + ".",
                        655616 );
            }
            
            // This side picks the id and sends it, and the peer reads it back at the offset just
            // after both magics.
            messageId = allocateId();
            
            out.write( ByteCodec.intToBytes( messageId ), 0, 4 );
            
            // Write the magic bytes, version and message id.
            write( out.rawBuffer(), 0, out.size() );

            // After the handshake, a read timeout only counts as an empty read in readFully, so a
            // short timeout keeps reads responsive.
            stream.setTimeout( 3000 );
         }
         else
         {
            // This side writes before it reads, the reverse of the branch above, so the first read
            // on each side is answered by the other side's write.
            stream.setTimeout( 30000 );
            
            // Write the magic bytes and version.
            write( out.rawBuffer(), 0, out.size() );

         	// Verify the remote magic bytes and version.
         	readFully( buffer.rawBuffer(), 0, ProtocolMagic.HEADER_MAGIC.length );

            if( ArrayUtil.comparePrefix(buffer.rawBuffer(), 0, ProtocolMagic.HEADER_MAGIC ) != 0 )
            {
               throw SqlErrors.createSqlException(
               	"Failed to find out expectable remote server on port " +
               		stream.getRemotePort() + " of " +
               			stream.getRemoteHost() + ".",
                        655616 );
            }

         	readFully( buffer.rawBuffer(), ProtocolMagic.HEADER_MAGIC.length, ProtocolMagic.VERSION_MAGIC.length );
         	
            if( ArrayUtil.comparePrefix(buffer.rawBuffer(),
            	ProtocolMagic.HEADER_MAGIC.length, ProtocolMagic.VERSION_MAGIC ) != 0 )
            {
               throw SqlErrors.createSqlException(
               	"A remote server without expectable version on port " +
               			stream.getRemotePort() + "of " +
               				stream.getRemoteHost() + ".",
                        655616 );
            }
            
         	readFully( buffer.rawBuffer(),
         		ProtocolMagic.HEADER_MAGIC.length +
         			ProtocolMagic.VERSION_MAGIC.length, 4 );
         			
            // Decodes the peer's 4-byte id from just after the header and version magic.
            messageId = ByteCodec.readUnsigned( 
            	buffer.rawBuffer(),
            		ProtocolMagic.HEADER_MAGIC.length +
            			ProtocolMagic.VERSION_MAGIC.length, 4 );

            stream.setTimeout( 3000 );
         }
		}
		catch( IOException e )
		{
		   // Covers an IOException from setTimeout or from building the outgoing block; mismatches
		   // and read failures already throw SQLException themselves.
		   if( isClient() )
		   {
		      throw SqlErrors.createSqlException( 
		      	"Failed to get request from  remote client: " + e,
		               655616 );
		   }
		   else
		   {
		      throw SqlErrors.createSqlException( 
		      	"Failed to get response from  remote server: " + e,
		               655616 );
		   }
		}
	}
}
