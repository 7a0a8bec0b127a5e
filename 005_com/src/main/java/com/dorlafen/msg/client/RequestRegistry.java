/*
 * An Identified holder of a request list, tied to an AbstractChannel that subclasses supply.
 * findRequest looks up an entry by id while holding the list's lock.
 */
package com.dorlafen.msg.client;

import com.dorlafen.global.CircularLinkedList;
import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.Identified;

public abstract class RequestRegistry extends Identified
{
   protected CircularLinkedList requests;
   
   public RequestRegistry()
   {
      requests = new CircularLinkedList();      
   }
   
   public abstract AbstractChannel getChannel();
   
   public PendingRequest findRequest( int requestId )
   {
      Object obj;
      PendingRequest req = null;
      
      synchronized( requests )
      {
         // Scans newest to oldest, skips entries that are not PendingRequest, and returns the
         // first whose id matches, or null if none does.
         for ( int i = requests.size() - 1; i >= 0; i-- )
         {
            obj = requests.get( i );
            
            if ( obj instanceof PendingRequest )
            {
               req = (PendingRequest)obj;
               
               if ( req.getId() == requestId )
                  return req;
            }
         }
         
         return null;
      }
   }
}
