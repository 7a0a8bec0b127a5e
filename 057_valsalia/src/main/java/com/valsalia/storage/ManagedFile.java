/*
 * File storage that serializes access with a one-permit CountingSemaphore: lock acquires it with
 * the given timeout and unlock releases it. lockMode compares the current mode with a requested
 * one and calls setLength for some transitions.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class ManagedFile extends AbstractStorage
{
    protected Object lock = new Object();
    protected CountingSemaphore limiter = null;

    protected String name = null;
    /**
     * Starts at 6 unless the constructor supplies another value.
     */
    protected int mode = 6;

    public String toString()
    {
	return name;
    }

    protected ManagedFile(String name, int mode, int limiterTimeout)
    {
	this.name = name;
	this.mode = mode;

	// A single permit means at most one thread holds the file at a time. A positive limiterTimeout
	// bounds each wait.
	this.limiter = new CountingSemaphore(1, limiterTimeout);
    }

    protected void lock() throws SQLException
    {
	if (limiter == null)
	{
	    throw SQLState.SQLException("Failed to access file " + name
					+ " for it has been closed.", 393216);
	}

	try
	{
	    // A timeout or interrupt gets one more acquire attempt before becoming an SQLException.
	    limiter.acquire();
	}
	catch (InterruptedException ex)
	{
	    // Retry once before giving up
	    try
	    {
		limiter.acquire();
	    }
	    catch (InterruptedException ex2)
	    {
		throw SQLState.SQLException(ex2.getMessage(), 721152);
	    }
	}
    }

    protected void unlock()
    {
	if (limiter != null)
	    limiter.release();
    }

    /**
     * Switches to the requested lock mode where needed.
     *
     * @return true if a mode change was applied
     */
    public boolean lockMode(int mode) throws SQLException
    {
	// Example: from mode 0, a request for 5 maps to 3 and calls setLength(3). From mode 4, a
	// request for 1 also calls setLength(3). From modes 1 and 3 nothing is called. The result is
	// true only when setLength ran.
	if (this.mode == mode)
	    return false;

	boolean coment = true;
	switch (this.mode)
	{
	case 0:
	case 2:
	    switch (mode)
	    {
	    case 0:
	    case 1:
	    case 2:
	    case 3:
		coment = false;
		break;

	    case 5:
	    case 6:
		// Falls through to default, so both 5 and 6 reach setLength as 3.
		mode = 3;
	    default:
		setLength(mode);
		break;
	    }
	    break;

	case 1:
	case 3:
	    coment = false;
	    break;

	default:
	    switch (mode)
	    {
	    case 0:
	    case 1:
	    case 2:
	    case 3:
		mode = 3;
	    default:
		setLength(mode);
		break;

	    case 5:
	    case 6:
		coment = false;
		break;
	    }
	    break;
	}
	return coment;
    }
}
