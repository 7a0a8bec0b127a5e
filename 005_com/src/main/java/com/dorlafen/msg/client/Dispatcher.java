/*
 * Runs a background loop that sends queued packets to the connection's ProtocolStream. Kind 1
 * packets go to an urgent FIFO queue and are sent before pending ones; other packets are keyed by
 * offset and count, and the waiter map keeps only the latest packet per key. Each round borrows a
 * MessageChannel with readResult, writes packets unflushed, and in releaseChannel adds a packet
 * built from 264 and the remaining queue size, flushes, and returns the stream with writeResult.
 * The waiter map is also the monitor that submit notifies to wake the loop.
 */
package com.dorlafen.msg.client;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CircularLinkedList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.msg.MessageChannel;
import com.dorlafen.msg.Packet;
import com.dorlafen.msg.ProtocolStream;
import com.dorlafen.msg.RequestKey;

import java.sql.SQLException;

public class Dispatcher implements Runnable
{
	private transient Connection2 connection;
   private ProtocolStream channel;
   /**
    * A round starts only while at most 500 sequence numbers have been used since setChannel. If a
    * channel is attached at 1000, a round still starts at 1500 but not at 1501, and the loop then
    * polls until the next setChannel.
    */
   public final static int MAX_BACKLOG = 500;
   
   private int lastSequence;
   private int sequence;
   
   private CircularLinkedList urgentQueue;
   private CircularLinkedList pendingQueue;

   private ObjectHashMap waiter;
   private ByteBuilder scratch;
   
   private int waitTimeout;
   
   public Dispatcher( final Connection2 connection )
   {
   	urgentQueue = new CircularLinkedList();
   	pendingQueue = new CircularLinkedList();
   	waiter = new ObjectHashMap();
      scratch = new ByteBuilder(1024);
      waitTimeout = 800;
   	   
   	this.connection = connection;
   }

   public void setChannel( ProtocolStream channel )
   {
   	this.channel = channel;
   	// Records the current sequence as the backlog baseline for this channel.
   	this.lastSequence = sequence;
   }

   /**
    * Returns 1..Integer.MAX_VALUE, wrapping to 1; sendOne writes the negated value.
    */
   protected int nextSequence()
   {
      if ( sequence == Integer.MAX_VALUE )
         sequence = 0;

      sequence++;

      return sequence;
   }
   
   public boolean submit( final Packet packet )
   {
   	boolean skiped;
   	
   	skiped = false;
   	
   	if ( packet.kind == 1 )
   	{
   		synchronized( urgentQueue )
   		{
   			urgentQueue.add( packet );
   		}
   	}
   	else
   	{
   	   // A later submit with the same offset and count replaces the earlier packet in waiter, and
   	   // the key is queued again; the second removal of that key finds no packet and is skipped.
   	   final RequestKey key = new RequestKey( packet.offset, packet.count );
   	   
   		synchronized( pendingQueue )
   		{
   			pendingQueue.add( key );
   		}
   		
   		synchronized( waiter )
   		{
   			skiped = waiter.put( key, packet ) != null;
   		}
   	}
   	
   	// Wakes the run loop if it is waiting on waiter, either in the same-key wait or the idle wait.
   	synchronized( waiter )
   	{
   		waiter.notify();
   	}
   	
   	return skiped;
   }
   
   /**
    * Returns null so that the next sendOne borrows a fresh stream. Errors sending the status
    * packet are swallowed, and the stream is still handed back.
    */
   private MessageChannel releaseChannel(
   	final ProtocolStream chan, MessageChannel stream )
   {
      if( stream != null )
      {
         try
         {
            sendOne( stream, new Packet( 
            	264, new Integer(
            		urgentQueue.size() + pendingQueue.size() ) ) );
            stream.flush();
         }
         catch( SQLException e )
         {
        	   // just fall through
         }

         chan.writeResult( stream );
         stream = null;
      }
      
      return stream;
   }
   
   private boolean hasPacket( final RequestKey k )
   {
   	synchronized( waiter )
   	{
   		return waiter.get( k ) != null;
   	}
   }
   
   /**
    * Serializes the packet into the shared scratch buffer, borrows a stream if none is held, and
    * writes without flushing. On an SQLException the packet is dropped and the stream is returned
    * unchanged.
    */
   private MessageChannel sendOne( MessageChannel stream, 
   	final Packet packet )
   {
		try
		{
		   Packet.writeRequest( channel.getData(), -nextSequence(),
		   	packet.count, packet.payload, scratch,
		   		connection.createFilter() );
      
        	if( stream == null )
        	{
            stream = channel.readResult();
        	}
            
        	stream.writeNoFlush( packet.kind,
        		packet.offset, packet.count, 
        		scratch.rawBuffer(), 0, scratch.size() );
		}
		catch( SQLException e )
		{
		   // just fall through
		}
		
		return stream;
   }
   
   public void setWaitTimeout( int waitTimeout )
   {
   	// Capped at 300000 ms; 0 keeps the current value, and a negative value makes the same-key wait
   	// loop skip waiting.
   	if ( waitTimeout > 300000 )
   		waitTimeout = 300000;
   	
   	if ( waitTimeout != 0 )
   		this.waitTimeout = waitTimeout;
   }

   public void run()
   {
   	RequestKey lastKey = null;
   	
   	// Ends when the connection reports closed or isClosed throws.
   	while( connection != null )
   	{
   		try
   		{
   			if ( connection.isClosed() )
   			{
   				break;
   			}
   		}
   		catch( Throwable t )
   		{
   			break;
   		}
   		
      	// Takes a snapshot so the whole round uses one channel even if setChannel runs meanwhile.
      	final ProtocolStream chan = this.channel;
   		
	      if ( chan != null && lastSequence >= sequence - MAX_BACKLOG )
	      {
           	Packet packet;
           	MessageChannel stream = null;
	      	
            // The size is checked outside the lock and again inside, because submit adds to the
            // queue concurrently.
            while( urgentQueue.size() > 0 )
            {
               packet = null;
               
               synchronized( urgentQueue )
               {
                  if ( urgentQueue.size() > 0 )
                     packet = (Packet)urgentQueue.removeFirst(); 
               }
               
               if ( packet != null )
               {
              		stream = sendOne( stream, packet );
               }
            }
		      
		      Packet p;
		      RequestKey k;
		      
		      RequestKey nextKey;
		      
             
            // Takes the newest key first and stops once an urgent packet arrives, so the next
            // round sends that packet first.
            while ( pendingQueue.size() > 0 
            	 	&& urgentQueue.size() == 0 )
            {
            	k = null;
            	
               synchronized( pendingQueue )
               {
                  if ( pendingQueue.size() > 0 )
                     k = (RequestKey)pendingQueue.removeLast(); 
               }
               
               // The same key as the last sent packet has a newer packet waiting. The stream is
               // released to flush what was sent, then the loop waits in 100 ms steps while that
               // key stays at the queue tail, so rapid resubmissions collapse into the newest one.
               // With the default 800 this is at most 8 waits, and it ends early when another key
               // becomes newest.
               if ( k != null && k.equals( lastKey ) 
               	&& hasPacket( k ) )
            	{
            		stream = releaseChannel( chan, stream );
            		
           			for ( int t = 0;  t < waitTimeout; )
           			{
                     synchronized( waiter )
                     {
                     	try
                     	{
                        	waiter.wait( 100 );
                  	     t += 100;
                     	}
                     	catch( InterruptedException e )
                     	{
                     		// just fall-through
                     	}
                     }
                     
                     nextKey = null;
                     
                     synchronized( pendingQueue )
                     {
                        if ( pendingQueue.size() > 0 )
                        	nextKey = (RequestKey)pendingQueue.get( pendingQueue.size() - 1 );
                     }
                     
                     if ( !k.equals( nextKey ) )
                     {
                     	break;
                     }
           			}
            	}
            		
                // Removing the packet from waiter also marks the key as handled; p is null if an
                // earlier queued copy of this key already sent it.
                if ( k != null )
                {
                   synchronized( waiter )
                   {
                   	p = (Packet)waiter.remove( k );
                   }
                   
                   if ( p != null )
                   {
                   	stream = sendOne( stream, p );
                   	lastKey = k;
                   }
                }
            }
            
            // Each round ends by flushing and returning the borrowed stream.
            stream = releaseChannel( chan, stream );	
		        
            // When idle, waits up to 2 s or until submit notifies.
            if ( urgentQueue.size() == 0 && pendingQueue.size() == 0 )
            {
                  synchronized( waiter )
                  {
               	   try
               	   {
                        waiter.wait( 2*1000 );
               	   }
               	   catch ( InterruptedException e )
               	   {
               	      // just fall-through   
               	   }
                  }
            }
	      }
	      else
      	{
	         try
   	      {
            // With no channel, or with the backlog limit reached, polls every 300 ms.
            Thread.sleep( 300 );
   	      }
   	      catch ( final InterruptedException e )
   	      {
   	         // just fall-through
   	      }
	      }
      }
   }
}
