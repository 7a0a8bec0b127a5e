/*
 * Shares one handle per archive source, with an ArchiveFile session created during construction
 * through a small state machine. Instances are pooled in a static HandleCache keyed by full path:
 * open fetches or creates one, and release hands it to delayedClose. initialize moves the state
 * from IDLE through INITIALIZING to READY, and closeSession returns it to IDLE through CLOSING, so
 * a closed handle can build a fresh session later. initialize, closeSession and upgradeAccessMode
 * synchronize on the handle.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class CompressedFileHandle extends HandleBase {

    protected static final int STATE_IDLE = 1;

    protected static final int STATE_INITIALIZING = 2;

    protected static final int STATE_READY = 3;

    protected static final int STATE_CLOSING =4;


    private int blockSize ;

    /**
     * One cache serves every instance; new entries are built by CompressedFileOpener.
     */
    private static  transient HandleCache cache = new HandleCache(new CompressedFileOpener());

    /**
     * Passed both as the retry/level argument to openEntry and as the retry count to delayedClose.
     */
    private static int retryCount = 6;


    protected static ArchiveConfig defaultOptions;

    protected ArchiveSource source = null;

    protected ArchiveFile session = null;

    private int state = STATE_IDLE;

    static{
    // Both the open timeout and the delayed-close timeout default to 60000 ms; if the
    // ArchiveConfig constructor throws, defaultOptions stays null.
    try{
        defaultOptions = new ArchiveConfig(0, null, null, null);
        defaultOptions.timeout = 
        defaultOptions.delayedCloseTimeout = 60000;
    }catch(SQLException se){
    }
    }

    protected String getDescription(){
      return "compress file";
    }

    protected CompressedFileHandle(String name_, ArchiveSource source_, int accessMode_, int blockSize_, ArchiveConfig config_) throws SQLException{
        super(name_, source_.getFullPath(), accessMode_, config_.timeout );
        blockSize = blockSize_;
        source = source_; 
        // source must be set before this call, because createSession builds the session from it.
        initialize( config_ ); 
    }

    protected HandleCache getCache(){
      return cache;
    }

    protected static final void clearCache(){
       cache.clear();
    }

    protected static final CompressedFileHandle open(ArchiveSource source_ ) throws SQLException {
        int flags = 4096;
        // The cache key is the full path with the character of code 4096 appended, so this open
        // mode gets its own entry.
        Object h = cache.openEntry( source_.getFullPath() + ((char)flags),
                                    flags,
                                    source_, retryCount, defaultOptions);
        // openEntry returns null only after its wait runs out, which is reported here as a
        // timeout.
        if( h == null )
            throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+defaultOptions.timeout+" msecs to open a database of "+source_.getFullPath()+".", 721152);
        return (CompressedFileHandle)h;
    }

    protected static final void release(CompressedFileHandle fc_) throws SQLException {
        if(fc_!=null){
            // The handle is not closed at once; delayedClose gets the shared retry count and
            // delayed-close timeout.
            fc_.delayedClose(retryCount, defaultOptions.delayedCloseTimeout);
        }
    }

    public void close() throws SQLException {

        try{
          closeSession();
        }finally{
          // session is cleared even when closeSession throws.
          session = null;
        }
    }

    private synchronized void closeSession() throws SQLException {
       try{
          // The finally block resets the state to IDLE even if closing the source fails, so
          // initialize can start over.
          state = STATE_CLOSING;
          if( session != null ){
             try{
                 session.closeSource();
             }finally{
                 session = null;
              }
          }
       }finally{
          state = STATE_IDLE;
       }
    }

    protected synchronized void initialize( ArchiveConfig config_ ) throws SQLException {
        ensureOpen();
        int timeout  = 0;
        // wait while another thread is initializing the session
        while( state!=STATE_READY ){
            if( state == STATE_IDLE ){
                state = STATE_INITIALIZING;
                createSession( config_ );
                state = STATE_READY;
                break;
            }else{
                try{
                    Thread.sleep(20);
                    timeout+=20;
                }catch(InterruptedException e){}
                if( timeout > config_.timeout){
                    throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+config_.timeout+" msecs to initialize a database of "+getDatabaseName()+".", 721152);
                }
            }
        }
    }

    public synchronized void upgradeAccessMode(int newAccessMode_) throws SQLException {
        ensureOpen();
        // Modes 0 to 3, which FileStorage opens as "rw", are refused; any other value is stored
        // unchecked.
        switch(newAccessMode_ ){
            case 0:
            case 1:
            case 2:
            case 3:
                throw SQLState.SQLException("Failed to upgrade the access mode of database "+getDatabaseName()+" from \"r\" to \"rw\"", 393216);
            default:
                accessMode = newAccessMode_;
                break;
        }
    }

    protected void createSession(ArchiveConfig config_ ) throws SQLException {
       session = new ArchiveFile(source);
    }
}
