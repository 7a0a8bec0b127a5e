package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class NativeFile extends AbstractFile
{

	private File file = null;
	private JNIFile jniFile = null;

	/**
	 * Modes 0 and 2 map to "w", 1 and 3 to "rw", and any other value to read-only "r".
	 */
	private static String toModeString(int lockMode)
	{
		switch (lockMode)
		{
		case 0:
		case 2:
			return "w";

		case 1:
		case 3:
			return "rw";

		default:
			return "r";
		}
	}

	/**
	 * The native handle opens immediately; a failure surfaces as SQLException.
	 */
	public NativeFile(String originalPath, File file, int lockMode,
			int openFlags) throws SQLException
	{
		super(originalPath, lockMode, openFlags);

		this.file = file;

		try
		{
			jniFile = new JNIFile(file, lockMode);
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
	}

	/**
	 * jniFile is nulled even if close throws, so a second close does nothing. file and handle
	 * are cleared in every case.
	 */
	public void close() throws SQLException
	{
		try
		{
			synchronized (monitor)
			{
				if (jniFile != null)
				{
					try
					{
						jniFile.close();
					}
					finally
					{
						jniFile = null;
					}
				}
			}
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
		finally
		{
			file = null;
			handle = null;
		}
	}

	/**
	 * Does nothing when the mode is unchanged. lockMode is updated only after the new handle
	 * opened.
	 */
	public void setLockMode(int accMode) throws SQLException
	{
		if (lockMode == accMode)
		{
			return;
		}

		beforeChange();
		try
		{
			synchronized (monitor)
			{
				jniFile.close();
				jniFile = null;
				jniFile = new JNIFile(file, accMode);
			}
			lockMode = accMode;
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
		afterChange();
	}

	/**
	 * setPosition, read and write do not take monitor.
	 */
	public void setPosition(long position) throws SQLException
	{
		try
		{
			jniFile.seek(position);
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
	}

	public int read(byte[] buffer, int offset, int length) throws SQLException
	{
		try
		{
			return jniFile.read(buffer, offset, length);
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
	}

	public void write(byte[] buffer, int offset, int length) throws SQLException
	{
		try
		{
			jniFile.write(buffer, offset, length);
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
	}

	protected void truncate(long length) throws SQLException
	{
		try
		{
			jniFile.setLength(length);
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
	}

	protected long size() throws SQLException
	{
		try
		{
			return jniFile.length();
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
	}

	/**
	 * The closed check holds monitor, but the possibly long lock wait runs outside it so close is
	 * not held up. The error message shows the range [position, position+length], e.g. 100 and 20
	 * give [100,120].
	 */
	public ObjectList lockRegion(Object owner, long position, long length,
                                 boolean lockShared, int timeoutMillis) throws SQLException
	{
		try
		{
			synchronized (monitor)
			{
				if (jniFile == null)
				{
					throw com.valsalia.global.ErrorFactory.create("Failed to "
							+ "access file " + fileName + " for it has been closed.",
							393216);
				}
			}

			try
			{
				if (!jniFile.lock(position, length, lockShared, timeoutMillis))
				{
					throw com.valsalia.global.ErrorFactory.create(
							"Failed to lock the data region[" + position + ","
									+ (position + length) + "] of " + fileName,
							721152);
				}

				return new LockedRegion(owner, this, position, length,
						lockShared);
			}
			catch (NullPointerException e)
			{
				// The file was closed by another thread after the check above
				throw com.valsalia.global.ErrorFactory.create("Failed to "
						+ "access file " + fileName + " for it has been closed.",
						393216);
			}
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
	}

	protected void unlockRegion(long position, long length) throws SQLException
	{
		try
		{
			synchronized (monitor)
			{
				if (jniFile == null)
				{
					throw com.valsalia.global.ErrorFactory.create("Failed to "
							+ "access file " + fileName + " for it has been closed.",
							393216);
				}
				jniFile.unlock(position, length);
			}
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
	}

	/**
	 * True whenever the trial lock fails. The answer is only a snapshot, since the trial lock is
	 * dropped at once.
	 */
	public boolean tryLockRegion(long position, long length,
                                  boolean lockShared) throws SQLException
	{
		try
		{
			synchronized (monitor)
			{
				if (jniFile == null)
				{
					throw com.valsalia.global.ErrorFactory.create("Failed to "
							+ "access file " + fileName + " for it has been closed.",
							393216);
				}

				// A successful trial lock means nobody else holds the region
				if (jniFile.tryLock(position, length, lockShared))
				{
					jniFile.unlock(position, length);
					return false;
				}
			}
			return true;
		}
		catch (IOException e)
		{
			throw toSQLException(e);
		}
	}
}
