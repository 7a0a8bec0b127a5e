/*
 * Shares a CompressFile for one VirtualFile through a static ResourcePool, where open acquires a
 * handle and closeHandle releases it. The constructor calls waitForInit, which moves the state
 * field from idle to initializing to ready, creating the CompressFile once. closeResources closes
 * it and returns the state to idle, so a later waitForInit opens it again.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class CompressedFileHandle extends PooledResource
{
  protected static final int TYPE_READ = 1;
  protected static final int TYPE_WRITE = 2;
  protected static final int TYPE_APPEND = 3;
  protected static final int TYPE_TEMP = 4;
	
  private int mode;
  private static transient ResourcePool pool = new ResourcePool(new CompressedHandleFactory());
  /**
   * Passed as the mode argument in both open and closeHandle; it is not used as a time.
   */
  private static int m_timeout = 6;
	
  protected VirtualFile virtualFile = null;
  protected CompressFile cf = null;
  // 1 = idle, 2 = initializing, 3 = ready, 4 = closing
  private int state = 1;
	
  @Override
  protected String describe(){return "compress file";}
	
  protected CompressedFileHandle(String fileName, VirtualFile virtualFile,
                                 int resourceType, int mode, ConnectionInfo info) 
		throws SQLException
  {
    super(fileName, virtualFile.getPath(),
          resourceType, info.timeout, info.owner);
    this.mode = mode;
    this.virtualFile = virtualFile;
    waitForInit(info); 
  }

  @Override
  protected ResourcePool getPool() {
    return pool;
  }

  protected static final void resetPool() { pool.clear(); };

  public static final CompressedFileHandle open(VirtualFile virtualFile) throws SQLException
  {
    final int resType = 4096;
    final int mode = m_timeout;
    // Adding the resource type as a character keeps this type's pool entry apart from other
    // resource types for the same file key.
    final String key = virtualFile.getKey() + (char)resType;
    Object handle = pool.acquire(key, resType, virtualFile, mode, virtualFile.getConnectionInfo());
    // A null result from acquire is reported as a timeout with code 721152.
    if(handle == null)
      throw SQLState.SQLException("Timeout Interrupted Exception: beyond" + " " +
                                  virtualFile.getConnectionInfo().timeout + " " + 
				  "msecs to open a database of " + 
				  virtualFile.getPath() + ".", 
				  721152);
    return (CompressedFileHandle)handle;
  }

  protected static final void closeHandle(CompressedFileHandle handle,
                                          ConnectionInfo info) throws SQLException {
    if(handle != null) handle.release(m_timeout, info.owner);
  }

  @Override
  public void closeResources() throws SQLException {
    try {
      releaseEncryptor(); 
    } finally {
      cf=null;
    }
  }

  /**
   * The state is 4 while closing and goes back to 1 even if cf.close throws.
   */
  private synchronized void releaseEncryptor() throws SQLException {
    try {
      state = 4;
      if(cf != null) {
        try {
          cf.close();
        } finally {
          cf=null;
        }
      }
    } finally {
      state = 1;
    }

  }

  /**
   * In state 1 the calling thread initializes inline. In any other state it sleeps in 20 ms steps
   * and gives up after the connection timeout, which is raised to at least 5000 ms.
   */
  protected synchronized void waitForInit(ConnectionInfo info) throws SQLException {
    ensureOpen();
    int accumulated = 0;
    while(state != 3)
    { if(state == 1) { state = 2; 
						
        try {
          initialize(info);
          state = 3;
        } finally {
          // A failed initialize returns to state 1, so the next call initializes again.
          if(state == 2) state = 1;
        }
        break; 
      }
			
      int timeout = info.timeout;
      if(timeout <5000) timeout = 5000;
      // An interrupted sleep is ignored and does not add to the elapsed time.
      try{Thread.sleep(20); accumulated += 20; } catch(InterruptedException e){}
      if(accumulated > timeout)
        throw SQLState.SQLException("Timeout Interrupted Exception: beyond" + " " +
                                    timeout + " " + 
                                    "msecs to initialize a database of " + 
                                    getName() + ".", 
                                    721152);
    }
  }

  @Override
  public synchronized boolean checkState(int openMode) throws SQLException { ensureOpen(); return cf.setMode(openMode); }

  protected void initialize(ConnectionInfo info) throws SQLException {
    cf = CompressFile.open(virtualFile);
  }
}
