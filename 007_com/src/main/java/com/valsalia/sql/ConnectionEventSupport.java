/*
 * Keeps a duplicate-free list of connection event listeners and sends each event to a snapshot of
 * them: connectionClosed when the event carries no SQLException, connectionErrorOccurred
 * otherwise. Subclasses supply handleError.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import com.dorlafen.global.ExprList;

public abstract class ConnectionEventSupport {

   public ConnectionEventSupport(){
      listeners=new ExprList();
   }



   /**
    * Created in the constructor. Adding and removing lock both this object and the list, while
    * fireConnectionEvent locks only the list.
    */
   protected ExprList listeners=null;

   /**
    * Add an event listener.
    */
   public synchronized void addConnectionEventListener(ConnectionEventListener listener) {
      synchronized (listeners) {
         // Registering the same listener twice keeps one entry, so it is notified only once per
         // event.
         if (!listeners.contains(listener)) {
            listeners.add(listener);
         }
      }
   }

   public synchronized void removeConnectionEventListener(ConnectionEventListener listener) {
      synchronized (listeners) {
         listeners.remove(listener);
      }
   }

   protected abstract void handleError(SQLException e) ;

   /**
    * Notify all event listeners.
    */
   protected void fireConnectionEvent(ConnectionEvent event) {
      SQLException sqlException = event.getSQLException();
      // Listeners are copied while the list lock is held and run after it is released, so they
      // may add or remove listeners.
      Object[] snapshot;
      synchronized (listeners) {
         snapshot = new Object[listeners.size()];
         for (int i = 0; i < snapshot.length; i++) {
            snapshot[i] = listeners.get(i);
         }
      }
      for (int i = 0; i < snapshot.length; i++) {
         ConnectionEventListener listener =
            (ConnectionEventListener) snapshot[i];
         if (sqlException == null) {
            listener.connectionClosed(event);
         } else {
            listener.connectionErrorOccurred(event);
         }
      }
   }
}
