/*
 * Pools physical JDBC connections and hands them out through HxttPooledConnection wrappers.
 * getPooledConnection goes through the inherited getConnection(user, password), whose call to
 * openConnection lands in the override here: that override saves the connection properties and
 * returns a new wrapper with this object registered as its listener. The wrapper asks for a
 * physical connection only on first use, through the synchronized getConnection below. That method
 * takes an idle connection, opens a new one while the busy list is below maxPoolSize, or waits.
 * When the wrapper closes, connectionClosed moves its connection from busy back to idle and wakes
 * any waiters, so after construction the two lists change only inside synchronized methods.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import com.valsalia.util.ObjectList;

      public final class HxttConnectionPoolDataSource extends HxttDataSource
          implements ConnectionPoolDataSource, ConnectionEventListener {

      /********************************/
      /****** private variables *******/
      /********************************/

      private transient Properties connectionProperties = null;

      /**
       * Physical connections given back by closed wrappers and ready to be handed out again;
       * getConnection always takes the one at position 0.
       */
      private transient ObjectList idleConnections      /* idle connections list */
                                   = null;

      /**
       * Physical connections handed out and not yet given back; getConnection compares its size
       * with maxPoolSize before opening another.
       */
      private transient ObjectList busyConnections     /* busy connections list */
                                   = null;

      /***************************************************
       * The maximum number of concurrent connections.
       * It can be changed by <code>setMaxPoolSize</code>.
       ***************************************************/
      private int maxPoolSize = 1;


      /**
       * @return The maximum number of concurrent connections.
       */
      public int getMaxPoolSize(){ return maxPoolSize; }


      /**
       * Set the maximum number of concurrent connections.
       *
       * @param maxPoolSize The maximum number of concurrent connections.
       */
      public void setMaxPoolSize(int maxPoolSize){ this.maxPoolSize = maxPoolSize; }



      public HxttConnectionPoolDataSource() throws Exception {
             // The no-argument form, used by HxttObjectFactory, keeps maxPoolSize at 1 until
             // setMaxPoolSize changes it.
             idleConnections = ObjectList.newLinkedList();
             busyConnections = ObjectList.newLinkedList();
         }


      public HxttConnectionPoolDataSource(Properties properties)
             throws Exception{
             super(properties);

             String propName = "maxPoolSize";

             // A missing maxPoolSize property keeps the default of 1; a non-numeric value makes
             // Integer.parseInt throw NumberFormatException out of the constructor.
             String _maxPoolSize = properties.getProperty(propName);

             if( _maxPoolSize != null )
                 maxPoolSize = Integer.parseInt(_maxPoolSize);
                  

             // Created after maxPoolSize is read, so the initial capacity follows the configured
             // limit.
             idleConnections = ObjectList.newArrayList(maxPoolSize);
             busyConnections = ObjectList.newArrayList(maxPoolSize);
         }
    

     private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {
      /*
      * 使用对象流进行对象修复时，需要调用默认的 readObject (in)
      * 使之恢复 transient 之外的变量字段，
      * 再初始化自己的 transient 等字段
      */
      in.defaultReadObject();
      // The transient lists come back null after defaultReadObject, so they are rebuilt empty from
      // the restored maxPoolSize; no pooled connection survives serialization, and
      // connectionProperties stays null until the next getPooledConnection call.
      idleConnections=ObjectList.newArrayList(maxPoolSize);
      busyConnections=ObjectList.newArrayList(maxPoolSize);
      }


      /**************************************
       ********* override openConnection ****
       **************************************/

      protected Connection openConnection(Properties connectionProperties)
                throws SQLException{
		// Each call replaces the shared properties, so any physical connection opened later by
		// getConnection uses the user, password and other values of the latest getPooledConnection
		// call.
		this.connectionProperties = connectionProperties;
                // Listens to the wrapper, so its close hands the physical connection back.
                HxttPooledConnection connection = new HxttPooledConnection(this);
                connection.addConnectionEventListener(this);
                return connection;
      }

      /***************************************************
      ************** implements methods **********
      ****************************************************/

	public PooledConnection getPooledConnection() throws SQLException{
		// super.getConnection() reaches the inherited method that fills in the stored user and
		// password; an unqualified getConnection() would run the pooling override below and return
		// a physical connection instead of a wrapper.
		return (PooledConnection)super.getConnection();
        }

	public PooledConnection getPooledConnection(String user, String password) throws SQLException{
		// getConnection(String, String) is not overridden here, so it builds the properties and
		// ends in openConnection above, which returns an HxttPooledConnection; null arguments fall
		// back to the stored user and password.
		return (PooledConnection)getConnection(user,password);
	}



        public synchronized void connectionClosed(ConnectionEvent event){
               Connection connection;
               try{
      		       // The wrapper still holds its physical connection while this runs, because
      		       // close fires the event before it drops the reference. A wrapper that never
      		       // borrowed a connection throws here instead, and there is nothing to return.
      		       connection=((HxttPooledConnection)event.getSource())
                             .getConnection(); 
               }catch( SQLException e ){
                   return;
               }

               // A connection that is not in the busy list is left alone, so a repeated event for
               // the same wrapper changes nothing.
               int ID = busyConnections.indexOf(connection);

               if( ID >= 0 ){
                   busyConnections.removeAt(ID);
                   idleConnections.add(connection);
                   // Wakes every waiter in getConnection; each one checks the idle list again, and
                   // only the first to get the monitor takes this connection.
                   notifyAll();
               } 
        }

        /**
         * Errors reported by a wrapper leave both lists unchanged; the physical connection stays
         * busy until that wrapper is closed.
         */
        public synchronized void connectionErrorOccurred(ConnectionEvent event){}


        /*********************************************
         * Takes an idle connection, opens a new one while the pool
         * is not full, or waits until one is returned.
         ********************************************/
        public synchronized Connection getConnection() throws SQLException {

          // A physical connection taken by calling this method directly has no wrapper, so it goes
          // back to idle only when some wrapper holding it fires connectionClosed.
          Connection connection;
          if( idleConnections.size() == 0 ){
              if ( busyConnections.size() < maxPoolSize ) {
                 // Example with maxPoolSize 2: the first two calls open connections here, and a
                 // third call, with both still busy, skips this branch and waits. A limit of zero
                 // or less never opens one. super.openConnection is the parent's DriverManager
                 // path, not the override above, and it uses the properties saved by the latest
                 // openConnection call.
                 connection = super.openConnection(connectionProperties);
                 busyConnections.add(connection);
                 return connection;
              }
              // Checks again after each wake-up, since another waiter may have taken the returned
              // connection. Interruption ends the wait with an SQLException.
              while( idleConnections.size() == 0 ){
                     try{wait();} catch(InterruptedException e){
                         Thread.currentThread().interrupt();
                         throw new SQLException("Interrupted while waiting for an idle connection");
                     }
              }
          }

          // Reached either with an idle connection already present or after a wake-up; the
          // connection at position 0 moves from idle to busy.
          connection = (Connection)idleConnections.get(0);

          busyConnections.add(connection);
          idleConnections.removeAt(0);
          return connection;
        }        

        
   /*
    ** Reference resolved by com.valsalia.sql.HxttObjectFactory
    */
     public Reference getReference() throws NamingException{
     Reference ref = super.getReference();
     // The parent's reference already carries this class name and the factory name; maxPoolSize is
     // added as text for HxttObjectFactory to parse back.
     ref.add(new StringRefAddr("maxPoolSize",""+maxPoolSize));
     return ref;
   }          

    /**
     * Separate from the parent's private field; because getLogWriter is overridden, the parent's
     * openConnection writes driver-load failures to this writer when it runs for a pool.
     */
    private transient java.io.PrintWriter logWriter;

    /**
     * Kept apart from the parent's private loginTimeout, so both the getter and the setter are
     * overridden and work on this copy.
     */
    private int loginTimeout;

    public java.io.PrintWriter getLogWriter() throws java.sql.SQLException {
        return logWriter;
    }

    public void setLogWriter(java.io.PrintWriter out) throws java.sql.SQLException {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) throws java.sql.SQLException {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() throws java.sql.SQLException {
        return loginTimeout;
    }

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
    }
}
