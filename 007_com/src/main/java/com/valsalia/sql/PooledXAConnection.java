/*
 * An XA pooled connection that hands out at most one live GlobalConnection handle at a time,
 * weakly referenced. The handle is routed either to a lazily opened physical connection or, while
 * a branch is attached, to that transaction's connection. The XA entry points (start, end,
 * prepare, commit, rollback, forget, recover) lock this object and then the data source, and keep
 * each XATransaction in the data source's registry keyed by Xid. run is a timer loop: it waits
 * while nextTimeout is 0, sleeps in fixed steps and asks the data source to check timeouts once
 * the deadline passes. close releases the handle, the physical connection, the listeners and the
 * attached transaction, then wakes the timer so it exits.
 */
package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.dorlafen.global.StringUtil;

public class PooledXAConnection extends ConnectionEventSupport implements
      XAConnection, Runnable {

   private HxttXADataSource dataSource ;

   private String user ;

   private String password ;

   private PooledXAResource xaResource ;

   /**
    * Only the handle this still refers to may obtain a connection through reuseConnection. A
    * handle that has been replaced or collected gets null.
    */
   private WeakReference handleRef ;

   /**
    * Opened lazily by reuseConnection. start with TMNOFLAGS moves it into the new transaction and
    * clears this field.
    */
   private Connection physicalConnection ;

   private XATransaction currentTransaction ;

   private boolean closed ;

   /**
    * Fixed sleep step of the timer loop in run. Deadlines are checked only after each step.
    */
   private long timeoutMillis = 60000 ;
   /**
    * Absolute deadline on the StringUtil.currentTime clock; transaction timeouts are added to that
    * clock as seconds times 1000.
    */
   private long nextTimeout ; // next transaction timeout, 0 indicates never.

   private boolean pooled ;

   /**
    * The listener count is checked under the listeners lock, but the event itself is fired after
    * that lock is released.
    */
   protected void handleError(SQLException e) {
      synchronized (listeners) {
         if (listeners.size() == 0)
            return;
      }

      ConnectionEvent ev = new ConnectionEvent(this, e);
      fireConnectionEvent(ev);
   }

   protected String getUser() {
      return user;
   }

   protected String getPassword() {
      return password;
   }

   /**
    * Constructs a pooled XA connection instance.
    * 
    * @param dataSource
    *           the underlying data source.
    * @param user
    *           the database user.
    * @param password
    *           the database password.
    */
   public PooledXAConnection(HxttXADataSource dataSource, String user,
         String password) {
      this.dataSource = dataSource ;
      this.user = user ;
      this.password = password ;

      this.physicalConnection = null ;
      this.currentTransaction = null ;
   }

   /**
    * Reused by handle objects to get new underlying connection.
    */

   protected Connection reuseConnection(GlobalConnection handle)
         throws SQLException {

      // only the current handle can reuse the underlying connection.

      Object h = (handleRef == null) ? null : handleRef.get();
      // Compared by identity, so an older handle left over from an earlier getConnection receives
      // null.
      if (h != handle)
         return null;

      synchronized (this) {
         // While a branch is attached, the handle is marked global and gets the transaction's
         // connection with auto-commit off, or null if the transaction holds none.
         if (currentTransaction != null) {
            handle.setGlobalTransaction(true);
            if (currentTransaction.connection != null) {
               currentTransaction.connection.setAutoCommit(false);
            }
            return currentTransaction.connection;
         } else {
            // With no branch attached, the handle shares one physical connection, opened on first
            // use with the stored credentials.
            if (physicalConnection == null) {
               physicalConnection = dataSource.getConnection(user, password);
            }

            handle.setGlobalTransaction(false);
            return physicalConnection;
         }
      }
   }

   /*
    * 
    * javax.sql.XAConnection implementation:
    * 
    */
   public synchronized XAResource getXAResource() throws SQLException {
      // Created once and kept until close, which clears it, so a call after close builds a new
      // resource.
      if (xaResource == null)
         xaResource = new PooledXAResource(this);
      return xaResource;
   }

   public synchronized void close() throws SQLException {
      // Repeated calls return at once after the first close has completed.
      if (closed)
         return;
      // Close any handle associated with this connection.

      closeHandle();

      // Close the physical connection.
      if (physicalConnection != null) {
         physicalConnection.close();
         physicalConnection = null;
      }

      synchronized (listeners) {
         listeners.clear();
      }

      // Close any associated transaction and associated connection.

      if (currentTransaction != null) {
         dataSource.removeTransaction(currentTransaction.xid);
         currentTransaction = null;
      }

      // Setting closed and zeroing the deadline before notify makes the timer thread leave its
      // wait and return instead of checking timeouts.
      closed = true;
      nextTimeout = 0 ;
      this.notify();
      xaResource = null;
   }

   /**
    * Close errors during finalization are discarded.
    */
   protected void finalize() {
      try {
         close();
      } catch (SQLException e) {
      }
   }

   public void run() {
      for (;;) {
         try {
            synchronized (this) {
               // The thread blocks here while there is no deadline. An interrupt only restarts the
               // loop.
               while (nextTimeout == 0 && !closed) {
                  this.wait();
               }
            }
         } catch (InterruptedException ie) {
         }
         if (closed)
            return;
         try {
            // The thread sleeps a full step before every check. For example, a branch expiring 10
            // seconds after start is seen only when the 60000 ms sleep ends, and an interrupt
            // during the sleep ends the thread.
            Thread.sleep(timeoutMillis);
            if (closed)
               return;
         } catch (InterruptedException e) {
            return;
         }

         long now = StringUtil.currentTime();

         // If the deadline is still ahead, the loop goes back to sleeping another full step
         // instead of waiting.
         if (now < nextTimeout) {
            continue;
         }

         try {
            synchronized (this) {
               if (closed)
                  return;
               // The data source returns the next deadline to watch. A 0 sends the loop back to
               // waiting.
               nextTimeout = dataSource.checkTimeouts(now);
            }
         } catch (Exception ignored) {
            ignored.printStackTrace();
         }
      }
   }

   /*
    * 
    * javax.sql.PooledConnection implementation:
    * 
    */

   /**
    * Get a connection object for manipluating database. After this method is
    * called, any other connections associated with this PooledXAConnection
    * instance will be closed automatically. This is to ensure only one
    * connection is in used.
    * 
    * @return a connection instance.
    * @exception SQLException
    *               if fails to get the connection.
    */

   public synchronized Connection getConnection() throws SQLException {

      // make sure only one connection handle is allowed.

      this.closeHandle();

      // Closing the previous handle first means a caller holding an old Connection loses it once a
      // new one is issued.
      Connection h = createHandle();
      this.handleRef = new WeakReference(h);
      return h;
   }

   protected Connection createHandle() {
      return new GlobalConnection(this, this);
   }

   private void closeHandle() throws SQLException {
      // If the referent has already been collected there is nothing to close, and handleRef is
      // left as it is.
      GlobalConnection h = (handleRef == null) ? null
            : (GlobalConnection) handleRef.get();

      if (h != null) {
         h.closeInternal(false);
         handleRef = null;
      }
   }

   private void closeHandleQuietly() {
      try {
         closeHandle();
      } catch (SQLException e) {
      }
   }

   /*
    * 
    * javax.transaction.xa.XAResource
    * 
    */

   /**
    * Start the transaction with new XID. This method will associate a physical
    * connection with the XID.
    * 
    * @param xid
    *           the new transaction id.
    * @exception XAException
    *               if a transaction is already associated with this connection.
    */
   protected synchronized void start(Xid xid, int flags) throws XAException {

      // Only one branch may be attached at a time.
      if (currentTransaction != null)
         throw new XAException(XAException.XAER_OUTSIDE);

      synchronized (dataSource) {
         switch (flags) {
         case XAResource.TMJOIN:
         case XAResource.TMRESUME:
            // Joining or resuming attaches the transaction already registered under this Xid
            // instead of creating one.
            currentTransaction = dataSource.findTransaction(xid, true);
            break;
         case XAResource.TMNOFLAGS:
            dataSource.findTransaction(xid, false);
            try {

               Connection conn = null;

               // An existing physical connection is handed over with auto-commit off and the field
               // is cleared, so later non-transactional use opens a fresh connection.
               if (physicalConnection != null) {
                  physicalConnection.setAutoCommit(false);
                  conn = physicalConnection;
                  physicalConnection = null;
               } else {
                  conn = dataSource.getConnection(user, password);
               }
               currentTransaction = new XATransaction(conn);

               // set expire time if required.

               if (xaResource.getTransactionTimeout() != 0) {

                  currentTransaction.expireTime = StringUtil
                        .currentTime()
                        + (xaResource.getTransactionTimeout() * 1000);

                  if (nextTimeout == 0) {
                     nextTimeout = currentTransaction.expireTime ;
                     this.notify();
                  } else
                     if (currentTransaction.expireTime < nextTimeout) {
                     nextTimeout = currentTransaction.expireTime ;
                  }
               }

               // The new branch starts in state 0 and copies the current pooled flag before it is
               // registered with the data source.
               currentTransaction.xid = xid;
               currentTransaction.suspended = false;
               currentTransaction.pooled = pooled;
               currentTransaction.setState(0);

               dataSource.addTransaction(currentTransaction);

            } catch (SQLException e) {
               e.printStackTrace();
               throw new XAException(XAException.XAER_RMERR);
            }
            break;
         default:
            throw new XAException(XAException.XAER_INVAL);
         }
      }
   }

   protected synchronized void end(Xid xid, int flags) throws XAException {

      // TMFAIL, TMSUCCESS and TMSUSPEND are handled alike. The Xid must match the attached branch,
      // and the state is read from the registry.
      switch (flags) {
      case XAResource.TMFAIL:
      case XAResource.TMSUCCESS:
      case XAResource.TMSUSPEND:
         if (currentTransaction == null)
            throw new XAException(XAException.XAER_PROTO);
         if (!currentTransaction.xid.equals(xid))
            throw new XAException(XAException.XAER_NOTA);

         int state = dataSource.findTransaction(xid, true).getState();

         // In state 4 the branch is detached and the handle closed before XA_RBTIMEOUT is thrown.
         // Any other non-zero state throws XAER_PROTO and leaves the branch attached.
         if (state == 4) {
            currentTransaction = null;
            closeHandleQuietly();
            throw new XAException(XAException.XA_RBTIMEOUT);
         } else if (state != 0) {
            throw new XAException(XAException.XAER_PROTO);
         }

         currentTransaction = null;
         closeHandleQuietly();

         break;
      default:
         throw new XAException(XAException.XAER_INVAL);
      }
   }

   /**
    * Forgets the transaction.
    * 
    * @param xid
    *           the transaction id.
    * @exception XAException
    *               if the transaction cannot be found.
    */

   protected synchronized void forget(Xid xid) throws XAException {

      // The branch is detached if attached, removed from the registry, and its work is then rolled
      // back.
      synchronized (dataSource) {
         XATransaction xat = dataSource.findTransaction(xid, true);

         if (currentTransaction == xat) {
            currentTransaction = null;
            closeHandleQuietly();
         }

         dataSource.removeTransaction(xid);
         xat.rollback();
      }
   }

   /**
    * The handle is closed and the branch detached before any state check, so this happens even
    * when prepare then fails.
    */
   protected synchronized int prepare(Xid xid) throws XAException {
      // handle is now invalid.

      if (currentTransaction != null && currentTransaction.xid.equals(xid)) {
         closeHandleQuietly();
         currentTransaction = null;
      }

      synchronized (dataSource) {
         XATransaction xat = dataSource.findTransaction(xid, true);
         int state = xat.getState();

         if (state == 4) {
            throw new XAException(XAException.XA_RBROLLBACK);
         }

         try {

            // A pooled branch commits here and moves to state 7, so commit later only releases it
            // and rollback reports XA_HEURCOM. Otherwise the state becomes 2 and the commit waits
            // for commit().
            if (xat.pooled) {
               xat.connection.commit();
               xat.setState(7);
            } else {
               xat.setState(2);
            }

         } catch (SQLException e) {
            // A failed early commit leaves state 6, which commit and rollback both answer with
            // XAER_PROTO.
            xat.setState(6);
            throw new XAException(XAException.XA_RBROLLBACK);
         }
      }

      return XAResource.XA_OK;
   }

   protected synchronized void commit(Xid xid, boolean onePhase)
         throws XAException {
      synchronized (dataSource) {
         // commit the underlying db transaction and remove the xid from xdm.

         XATransaction xat = dataSource.findTransaction(xid, true);

         // Committing the attached branch detaches it first and closes the handle.
         if (currentTransaction == xat) {
            currentTransaction = null;
            closeHandleQuietly();
         }

         try {

            // States 0 and 3 are accepted only with onePhase and otherwise fall through to the
            // state-2 commit. A failed commit is rolled back, removed and reported as XA_HEURRB.
            // State 4 throws without removing the entry. Only successful paths reach the removal
            // at the end.
            switch (xat.getState()) {
            case 0:
            case 3:
               if (!onePhase)
                  throw new XAException(XAException.XAER_PROTO);
            case 2:
               try {
                  xat.commit();
               } catch (SQLException e) {
                  xat.rollback();
                  dataSource.removeTransaction(xid);
                  throw new XAException(XAException.XA_HEURRB);
               }
               break;

            case 7:
               xat.release();
               break;

            case 4:
               throw new XAException(XAException.XA_HEURRB);
               
            default:
               throw new XAException(XAException.XAER_PROTO);
            }

            dataSource.removeTransaction(xid);

         } catch (XAException e) {
            throw e;
         }
      }
   }

   protected synchronized void rollback(Xid xid) throws XAException {
      synchronized (dataSource) {
         XATransaction xat = dataSource.findTransaction(xid, true);

         try {
            // States 0, 2 and 9 roll back and remove the branch. State 3 removes it without
            // rolling back and throws XAER_RMERR. State 7 throws XA_HEURCOM and keeps it
            // registered.
            switch (xat.getState()) {

            case 0:
            case 2:
            case 9:
               xat.rollback();
               dataSource.removeTransaction(xid);
               break;
            case 3:
               dataSource.removeTransaction(xid);
               throw new XAException(XAException.XAER_RMERR);
            case 7:
               throw new XAException(XAException.XA_HEURCOM);
            default:
               throw new XAException(XAException.XAER_PROTO);
            }

         } catch (XAException e) {
            throw e;
         }
      }
   }

   /**
    * The implement of javax.transaction.xa.XAResource#isSameRM.
    * 
    * @return true if this object and the object <code>other</code> is a
    *         component of one resource manager.
    */
   protected synchronized boolean isSameResource(PooledXAConnection other)
         throws XAException {
      // Resources match only when both connections share the same data source instance. A null
      // argument fails the instanceof test and yields false.
      if (other instanceof PooledXAConnection) {
         return this.dataSource == other.dataSource;
      } else {
         return false;
      }
   }

   protected synchronized Xid[] recover() throws XAException {
      return dataSource.recoverXids();
   }

   /**
    * Read only when start creates a branch, so a change affects later branches, not ones already
    * registered.
    */
   protected void setPooled(boolean b) {
      this.pooled = b ;
   }

   /** Registered statement listeners; this connection keeps no statement pool that would notify them. */
   private final java.util.List<javax.sql.StatementEventListener> statementListeners =
      new java.util.ArrayList<javax.sql.StatementEventListener>();

   /**
    * Null listeners and duplicates are ignored.
    */
   public synchronized void addStatementEventListener(javax.sql.StatementEventListener listener) {
      if (listener != null && !statementListeners.contains(listener))
         statementListeners.add(listener);
   }

   public synchronized void removeStatementEventListener(javax.sql.StatementEventListener listener) {
      statementListeners.remove(listener);
   }
}
