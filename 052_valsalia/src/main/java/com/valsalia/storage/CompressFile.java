/*
 * Read-only, pooled handle on a compressed archive. open looks up a shared instance in a static
 * EntryCache by file key plus open mode, and release hands it back with delay settings.
 * Construction runs initialize, which moves state from idle through opening to open by calling the
 * createSession hook; closeSession returns it to idle. setLevel refuses the levels that would need
 * write access.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class CompressFile extends LevelLockingResource
{

    protected static final int STATE_IDLE = 1;
    protected static final int STATE_OPENING = 2;
    protected static final int STATE_OPEN = 3;
    protected static final int STATE_CLOSING = 4;

    private int openMode;
    /**
     * A single pool shared by every instance and built from a FileFactory; clearPool empties it.
     */
    private static transient EntryCache pool =
            new EntryCache(new FileFactory());

    private static int defaultTimeout2 = 6;

    protected static DriverConfig config;

    protected FilePath source = null;
    protected ArchiveFile session = null;

    private int state = STATE_IDLE;

    /**
     * Default settings for pooled opens: 60000 ms for both the open timeout and the delayed close.
     * An SQLException from the DriverConfig constructor is ignored.
     */
    static
    {
        try
        {
            config = new DriverConfig(0, null, null, null);
            config.openTimeout = 60000;
            config.delayedCloseMillis = 60000;
        }
        catch ( SQLException e ) {}
    }

    protected String getTypeName()
    {
        return "compress file";
    }

    protected CompressFile(
                String relativeName,
                FilePath source,
                int level,
                int openMode,
                DriverConfig config)
            throws SQLException
    {
        super(relativeName, source.getParent(),
                level,
                config.openTimeout,
                config.delayedCloseMillis);
        this.openMode = openMode;
        this.source = source;
        initialize(config);
    }

    protected EntryCache getRegistry()
    {
        return pool;
    }

    protected final static void clearPool()
    {
        pool.clear();
    }

    protected final static CompressFile open(
                FilePath physicalFile)
            throws SQLException
    {
           int openMode = 4096;
           int delayedCloseMillis2 = defaultTimeout2;

           // The pool key appends openMode as one char to the file key, so the same file opened
           // with another mode gets its own entry.
           String absoluteName =
                   physicalFile.getKey() + (char) openMode;

           Object f = pool.get(
               absoluteName,
               openMode,
               physicalFile,
               delayedCloseMillis2,
               config);
           // A null from the pool is treated as the open having exceeded config.openTimeout.
           if (f == null)
           {
               throw SQLState.SQLException(
                   "Timeout Interrupted Exception: " +
                   "beyond " + config.openTimeout +
                   " msecs to open a database of " +
                   physicalFile.getParent() + ".",
                   721152);
           }
           return (CompressFile) f;
    }

    protected final static void release(CompressFile file)
                                           throws SQLException
    {
        if (file != null)
            file.setRange(
                defaultTimeout2,
                config.delayedCloseMillis);
    }

    public void closeHandle() throws SQLException
    {
        try {
           closeSession();
        }
        finally {
           session = null;
        }
    }

    /**
     * This method is synchronized like initialize, so an open and a close never interleave their
     * state changes on one instance.
     */
    private synchronized void closeSession() throws SQLException
    {
        try {
           // state always ends at STATE_IDLE, even when close throws.
           state = STATE_CLOSING;
           if (session != null) {
              try {
                 session.close();
              }
              finally {
                 session = null;
              }
           }
        }
        finally {
           state = STATE_IDLE;
        }
    }

    //Invoked by the constructor.
    protected synchronized void initialize(DriverConfig config)
    throws SQLException
    {
        checkOpen();

        //the State transaction: STATE_IDLE -> STATE_OPENING -> STATE_OPEN.
        int time = 0;
        // In any other state the loop polls every 20 ms until it sees idle, in which case it
        // opens, or open. With openTimeout 60000 it gives up once 60020 ms have been counted. An
        // interrupted sleep adds nothing to the count.
        while (state != STATE_OPEN)
        {
           if (state == STATE_IDLE) {
              state = STATE_OPENING;

              //invoke overrided createSession().
              createSession(config);

              state = STATE_OPEN;
              break;
           }
           else
           {
              try
              {
                 Thread.sleep(20);
                 time += 20;
              }
              catch ( InterruptedException e ) {}

              if (time > config.openTimeout) {
                  throw SQLState.SQLException(
                     "Timeout Interrupted Exception: " +
                     "beyond " + config.openTimeout +
                     " msecs to initialize a database of " +
                     getName() + ".",
                     721152);
              }
           }
        }

    }

    //levels 0 to 3 are read-write and can not be reached from "r".
    public synchronized void setLevel(int openMode)
                                      throws SQLException
    {
        checkOpen();

        // Levels 0 to 3 are exactly the modes that FileStorage opens with "rw". Every other value
        // is stored in level unchanged.
        switch (openMode)
        {
        case 0 :
   	    case 1 :
   	    case 2 :
      	case 3 :
        {
            throw SQLState.SQLException(
                    "Failed to upgrade the access mode of database " +
                    getName() + " from \"r\" to \"rw\"",
                    393216);
        }
        default:
          break;
        }
        this.level = openMode;
    }

    //hook method
    protected void createSession(DriverConfig config)
    throws SQLException
    {
        // Runs while state is opening. Subclasses may override it to build a different session.
        session = new ArchiveFile(source);
    }
}
