/*
 * Keeps separate lists of connection and statement event listeners and dispatches events to them.
 * An event carrying an SQLException goes to each listener's error callback; otherwise it goes to
 * the closed callback. Subclasses supply handleError and handleStatementError.
 */
package com.valsalia.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

import com.dorlafen.global.ObjectArrayList;

public abstract class EventSupport {
   /**
    * The null initializers are replaced by the constructor, so both lists exist before any add or
    * fire.
    */
   protected ObjectArrayList connectionListeners = null;
   protected ObjectArrayList statementListeners = null;

   protected abstract void handleError(SQLException exception);

   protected abstract void handleStatementError(PreparedStatement statement, SQLException exception);

   public EventSupport() {
      this.connectionListeners = new ObjectArrayList();
      this.statementListeners = new ObjectArrayList();
   }

   /**
    * A listener already present by contains is not added twice. Takes the instance lock, then the
    * list lock.
    */
   public synchronized void addConnectionEventListener(ConnectionEventListener obj) {
      synchronized(this.connectionListeners) {
         if (!this.connectionListeners.contains(obj)) {
            this.connectionListeners.add(obj);
         }

      }
   }

   public synchronized void removeConnectionEventListener(ConnectionEventListener obj) {
      synchronized(this.connectionListeners) {
         this.connectionListeners.removeObject(obj);
      }
   }

   protected void fireConnectionEvent(ConnectionEvent e) {
      SQLException ex = e.getSQLException();
      synchronized(this.connectionListeners) {
         // Listeners run in registration order while the list lock is held, so adds and removes
         // from other threads wait until dispatch ends.
         for(int i = 0; i < this.connectionListeners.size(); ++i) {
            ConnectionEventListener ell = (ConnectionEventListener)this.connectionListeners.get(i);
            if (ex == null) {
               ell.connectionClosed(e);
            } else {
               ell.connectionErrorOccurred(e);
            }
         }

      }
   }

   /**
    * Unlike the connection variant, this locks only the list, not the instance.
    */
   public void addStatementEventListener(StatementEventListener obj) {
      synchronized(this.statementListeners) {
         if (!this.statementListeners.contains(obj)) {
            this.statementListeners.add(obj);
         }

      }
   }

   public void removeStatementEventListener(StatementEventListener obj) {
      synchronized(this.statementListeners) {
         this.statementListeners.removeObject(obj);
      }
   }

   protected void fireStatementEvent(StatementEvent e) {
      SQLException ex = e.getSQLException();
      synchronized(this.statementListeners) {
         for(int i = 0; i < this.statementListeners.size(); ++i) {
            StatementEventListener sell = (StatementEventListener)this.statementListeners.get(i);
            if (ex == null) {
               sell.statementClosed(e);
            } else {
               sell.statementErrorOccurred(e);
            }
         }

      }
   }
}
