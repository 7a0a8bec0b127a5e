/*
 * Implements a store over a disk file through a FileAccess object, turning each IOException into
 * an SQLException via wrapIoError. Seek, read, write, setLength and getLength delegate directly.
 * release, setMode, lockRegion, unlockRegion and tryLock use the inherited monitor around their
 * FileAccess access, so closing or reopening it does not interleave with those steps. setMode
 * reopens the file under acquireLock and reports the new mode through notifyModeChange. lockRegion
 * returns a RegionLock for a held region, while tryLock only probes a region and frees any lock it
 * obtained.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

class DiskFile extends StoreBase 
{
    private FileSpec file = null;
    private FileAccess randomAccess = null;

    private static String toAccessMode(int mode)
    {
        switch(mode)
        {
            case 0 :
            case 2 : return "w" ;
            case 1 :
            case 3 : return "rw";
            default : return "r" ;
        }
    }
    
    public DiskFile(String path,FileSpec file,int mode,int options) throws SQLException
    {
        super(path,mode,options);
        this.file = file;
        try
        {
            // An open failure aborts construction with the wrapped error.
            this.randomAccess = new FileAccess(file,mode);
        }
        catch(IOException e)
        {
            throw wrapIoError(e);
        }
    }

    protected void release() throws SQLException 
    {
        try 
        {
            // Closing under the monitor keeps lock and unlock calls from seeing a FileAccess that
            // is partly closed.
            synchronized (monitor)
            {
                if (randomAccess != null) 
                {
                    try 
                    {
                        randomAccess.close();
                    } 
                    finally 
                    {
                        // Cleared even when close throws, so a second release skips the close and
                        // later lock calls report the file as closed.
                        randomAccess = null;
                    }
                }
            }
        } 
        catch (IOException e) 
        {
            throw wrapIoError(e);
        } 
        finally
        {
            // These are dropped whatever happened above, including a failed close.
            file = null;
            channel = null;
        }
    }

    public void setMode(int mode) throws SQLException 
    {
        // Nothing happens when the mode is unchanged; otherwise acquireLock is held for the whole
        // reopen and is released in finally on every path.
        if (getAccessMode() != mode) 
        {
            acquireLock();
            try 
            {
                synchronized (monitor)
                {
                    randomAccess.close();
                    // Clearing the field first means a failed reopen leaves it null, so lock calls
                    // report the file as closed rather than using the closed handle.
                    randomAccess = null;
                    randomAccess = new FileAccess(file,mode);
                }
                // The change is reported only after a successful reopen, because an IOException
                // skips this call.
                notifyModeChange(mode);
            } 
            catch (IOException e) 
            {
                throw wrapIoError(e);
            }
            finally
            {
                releaseLock();
            }
        }
    }

    public void seek(long where) throws SQLException 
    {
        try 
        {
            randomAccess.seek(where);
        } 
        catch (IOException e) 
        {
            throw wrapIoError(e);
        }
    }

    public int read(byte buf[], int offset, int len) throws SQLException 
    {
        try 
        {
            return randomAccess.read(buf, offset, len);
        }
        catch (IOException e) 
        {
            throw wrapIoError(e);
        }
    }

    public void write(byte buf[], int offset, int len) throws SQLException
    {
        try 
        {
            randomAccess.write(buf, offset, len);
        }
        catch (IOException e) 
        {
            throw wrapIoError(e);
        }
    }

    protected void setLength(long size) throws SQLException
    {
        try 
        {
            randomAccess.setLength(size);
        }
        catch (IOException e) 
        {
            throw wrapIoError(e);
        }
    }

    protected long getLength() throws SQLException
    {
        try
        {
            return randomAccess.length();
        }
        catch (IOException e)
        {
            throw wrapIoError(e);
        }
    }

    public RegionHandle lockRegion(Object requestor,long position,long size,boolean shared,int section) throws SQLException 
    {
        try 
        {
            synchronized (monitor) 
            {
                // The closed check runs under the monitor, but the lock itself is taken outside
                // it.
                if (randomAccess == null) 
                {
                    throw ErrorFactory.create("Failed to access file " + 
                        fileName + " for it has been closed." , 
                        393216
                    );
                }
            }
            try 
            {
                // A false result means the region could not be locked; the error shows the range
                // as [position,position+size].
                if (!randomAccess.tryLock(position, size, shared, section)) 
                {
                    throw ErrorFactory.create(
                        "Failed to lock the data region[" + position + ""
                        + "," + (position + size) + "] of "+ fileName ,
                        721152
                    );
                }
                return new RegionLock(requestor, this, position, size, shared);
            } 
            catch (NullPointerException e) 
            {
                throw ErrorFactory.create("Failed to access file " + 
                    fileName + " for it has been closed." , 
                    393216
                );
            }
        }
        catch (IOException e) 
        {
            throw wrapIoError(e);
        }        
    }
    
    protected void unlockRegion(long position, long size) throws SQLException 
    {
        try 
        {
            synchronized (monitor) 
            {
                if (randomAccess == null) 
                {
                    throw ErrorFactory.create("Failed to access file " + 
                        fileName + " for it has been closed." , 
                        393216
                    );
                }
                // Unlocking under the monitor orders it with release, so it never runs on a
                // half-closed FileAccess.
                randomAccess.unlock(position, size);
            }
        }
        catch (IOException e) 
        {
            throw wrapIoError(e);
        }        
    }
    
    public boolean tryLock(long position,long size,boolean shared) throws SQLException 
    {
        try 
        {
            synchronized (monitor)
            {
                if (randomAccess == null) 
                {
                    throw ErrorFactory.create("Failed to access file " + 
                        fileName + " for it has been closed." , 
                        393216
                    );
                }
                // A lock obtained here is freed at once and false is returned; true is returned
                // only when tryLock fails.
                if(randomAccess.tryLock(position, size, shared))
                {
                    randomAccess.unlock(position, size);
                    return false;
                }        
            }
            return true;
        }
        catch (IOException e) 
        {
            throw wrapIoError(e);
        }        
    }
}
