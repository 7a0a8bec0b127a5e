/*
 * Pools FTP connections for one server, and shares FtpFile instances through a static
 * ResourceCache keyed by host, port, user, password and option bits. acquire builds that key,
 * loads or creates the instance, and throws if loading times out. Initialization borrows one
 * connection and returns it straight away, which opens it. borrowEntry reuses idle connections and
 * creates new ones while fewer than 30 are on loan; returnEntry keeps a small idle set and
 * disconnects the rest.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.collect.Constants;
import com.valsalia.collect.ErrorFactory;

class FtpFile
    extends AbstractLockedFile {
  private ConnectionParams dbInfo;
  private OpenOptions options;

  protected String getObjectType(){
   return "ftp file";
 }

  protected FtpFile(String filename,
                                FileFactory factory, int lockMode, int openOptions,
                                OpenOptions options) throws SQLException {
    // A negative delayedCloseMillis falls back to 10000 ms.
    super(filename,factory, lockMode, openOptions,options, options.delayedCloseMillis<0?10000:options.delayedCloseMillis);
    dbInfo=factory.path;
    this.options = options;
    initialize(options);
  }

  protected ResourceCache getPool(){
    return pool;
  }

  /**
   * Clears the shared pool.
   */
  protected static final void clearPool() {
    pool.clear();

  }

  /**
   * The port and openOptions are each packed into the key as a single char. The load timeout is
   * raised to at least 30000 ms, so a configured 5000 becomes 30000, while the error message
   * reports the configured value.
   */
  public static final FtpFile acquire(FileFactory factory) throws SQLException {
    int openOptions = 4096;
    int lockMode = AbstractLockedFile.defaultLockMode;
    StringBuffer buf = new StringBuffer();
    buf.append(factory.path.host);
    buf.append('|');
    buf.append((char)factory.path.port);
    buf.append('|');
    buf.append(factory.path.user);
    buf.append('|');
    buf.append(factory.path.password);
    buf.append((char)openOptions);
    String id = buf.toString();
    int timeout = factory.getOptions().timeout < 30000 ? 30000 :
        factory.getOptions().timeout;
    Object res = pool.loadEntry(id, openOptions, factory, lockMode,
                                factory.getOptions(), timeout);
    if (res == Constants.TIMED_OUT) {
      throw ErrorFactory.create(
          "Timeout Interrupted Exception: beyond " +
                            factory.getOptions().timeout +
                            " msecs to open a database of " + factory.getCanonicalPath() + ".",
                            721152);
    }
    return (FtpFile)res;
  }

  /**
   * Opens one connection at start-up and leaves it idle in entries.
   */
  protected void doInitialize(OpenOptions options) throws SQLException {
    returnEntry(borrowEntry());
  }

  // states 0-3 and 5-6 form two groups; moving across them goes through state 3
  public synchronized boolean trySetState(int newState) throws SQLException {
    ensureOpen();
    if (state2 == newState) {
      return false;
    }
    switch (state2) {
      case 0:
      case 2: {
        switch (newState) {
          case 0:
          case 1:
          case 2:
          case 3: {
            return false;
          }
          case 5:
          case 6: {
            newState = 3;
            setState(newState);
            return true;
          }
          default: {
            setState(newState);
            return true;
          }
        }
      }
      case 1:
      case 3: {
        return false;
      }
      default: {
        switch (newState) {
          case 0:
          case 1:
          case 2:
          case 3: {
            newState = 3;
            setState(newState);
            return true;
          }
          case 5:
          case 6: {
            return false;
          }
          default: {
            setState(newState);
            return true;
          }
        }
      }
    }
  }

  /**
   * The switch has only a default branch, so any different value is stored without checking the
   * transition.
   */
  public void setState(int newState) throws SQLException {
    if (state2 == newState) {
      return;
    }
    switch (state2) {
      default: {
        state2 = newState;
        return;
      }
    }
  }

  /**
   * Disconnects every pooled connection.
   */
  public void closeEntries() throws SQLException {
        // state reads 4 while connections are removed and disconnected from the end of the list,
        // and returns to 1 even if a disconnect throws.
        try {
      state = 4;
      if (entries != null) {
        synchronized (entries) {
          for (int i = entries.size() - 1; i >= 0; i--) {
            ((FtpConnection) entries.remove(i)).disconnect();
          }
        }
      }
    }
    finally {
      state = 1;
    }
  }

   /**
    * Reuses the most recently returned connection first. When none is idle, it polls in 5 ms waits
    * until fewer than 30 are on loan, and undoes the count increment if the constructor throws.
    */
   protected FtpConnection borrowEntry() throws SQLException {
  synchronized (entries) {
    if (entries.size() > 0) {
      activeCount++;
      return (FtpConnection) entries.remove(entries.size() - 1);
    }
    else {
      while (activeCount >= 30) {
        try {
          entries.wait(5);
        }
        catch (InterruptedException ex) {
        }
      }
      activeCount++;
      boolean created = false;
      try {
        FtpConnection con = new FtpConnection(dbInfo, options);
        created = true;
        return con;
      }
      finally {
        if (!created) {
          activeCount--;
        }
      }
    }
  }
}

/**
 * A connection is kept only while 5 or fewer are idle, so at most 6 stay idle; extra connections
 * are disconnected and waiters are woken.
 */
protected void returnEntry(FtpConnection con) {
  synchronized (entries) {
    activeCount--;
    if (entries.size() > 5) {
      con.disconnect();
      entries.notifyAll();
    }
    else {
      entries.add(con);
    }
  }
}

  private int state2 = 6;

  private com.valsalia.collect.ObjectList entries = new com.valsalia.collect.ObjectList();
  /**
   * Counts connections on loan plus those being created; it is changed only while holding the
   * entries monitor.
   */
  int activeCount=0;

  /**
   * Static, so every FtpFile shares one cache.
   */
  private static transient ResourceCache pool = new ResourceCache(new com.valsalia.concurrent.ObjectFactory());

}
