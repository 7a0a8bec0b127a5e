package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * If this object is locked by a session of one user, the other is failed to get it.
 */
public abstract class LockedFile extends AbstractStorage
{

    /**
     * A placeholder for locking its status
     */
    protected Object lock = new Object();

    /**
     * The semaphore to be acquired and released
     */

    protected Semaphore semaphore = null;

    protected String name = null;

    /**
     * Default 6.
     */
    protected int mode = 6;

    public String toString ()
    {
        return name;
    }

    /**
     * Open for operation.
     * @param ownerName
     * @param mode Open mode
     * @param timeout Semaphore timeout
     */
    protected LockedFile (final String ownerName, final int mode, int timeout)
    {
        // Name is also what toString returns.
        this.name = ownerName;

        this.mode = mode;

        semaphore = new Semaphore (1, timeout);
    }

    /**
     * Acquires the semaphore; fails if the file has been closed.
     * @exception SQLException
     */
    protected void beginOp () throws SQLException
    {
        // A null semaphore is treated as a closed file.
        if (semaphore == null)
        {
            throw SQLState.SQLException ("Failed to access file " + name + " for it has been closed.", 393216);
        }

        try
        {
            semaphore.acquire ();
        }
        catch (InterruptedException ie)
        {
            // Try again, just in case
            try
            {
                semaphore.acquire ();
            }
            catch (InterruptedException ie2)
            {
                throw SQLState.SQLException (ie2.getMessage (), 721152);
            }
        }
    }

    /**
     * Releases the semaphore.
     */
    protected void endOp ()
    {
        // Does nothing once the semaphore is null.
        if (semaphore != null)
        {
            semaphore.release ();
        }
    }

    /**
     * Switches to the mode needed for the requested one where required.
     * @param user_mode requested mode.
     * @return whether setMode was called
     */
    public boolean canAccess (int user_mode) throws SQLException
    {
        // Returns true only when setMode was called.
        if (mode == user_mode)
        {
            return false;
        }

        switch (mode)
        {
            // From 0 or 2: 0–3 need nothing, 5 and 6 switch to 3, any other request switches to
            // itself.
            case 0:
            case 2:
                switch (user_mode)
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return false;
                    case 5:
                    case 6:
                        user_mode = 3;

                    // Fall through...
                    default:
                        setMode (user_mode);
                }

                return true;

            // Modes 1 and 3 never switch.
            case 1:
            case 3:
                break;

            // Other modes: 5 and 6 need nothing, 0–3 switch to 3, any other request switches to
            // itself.
            default:
                switch (user_mode)
                {
                    case 5:
                    case 6:
                        return false;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        user_mode = 3;

                    // Fall through...
                    default:
                        setMode (user_mode);
                }

                return true;

        }

        return false;
    }
}
