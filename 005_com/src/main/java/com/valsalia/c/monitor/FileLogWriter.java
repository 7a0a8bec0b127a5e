package com.valsalia.c.monitor;

import com.dorlafen.msg.ServiceConfig;
import com.dorlafen.msg.server.RemoteObjectRegistry;
import com.dorlafen.msg.server.ServiceHost;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

/**
 *  Registry writing messages to log files.
 */
public class FileLogWriter extends RemoteObjectRegistry

{
	public FileLogWriter(ServiceHost app)
	{
		super(app,true);
	}

	

	/**
	 * Flushes and closes the given log writer.
	 */
	protected void releaseObject(Object sqlObj) throws SQLException
	{
		if (sqlObj != null)
		{
			// The objects handled here are the PrintWriters returned by createObject.
			PrintWriter out = (PrintWriter) sqlObj;
			out.flush();
			out.close();
		}
	}

	/**
	 * Write data to file.
	 * 
	 * @see RemoteObjectRegistry#applyResult(Object, String)
	 */
	protected void applyResult(Object conn, String msg) throws SQLException
	{
		if (conn != null)
		{
			PrintWriter out = (PrintWriter) conn;
			out.println(msg);
			// Flushing after each line gets every message into the file even though the writer
			// buffers 10000 chars.
			out.flush();
		}
	}

	/**
	 * Creates the log file if missing and opens a writer appending to it.
	 * 
	 * @see
	 * RemoteObjectRegistry#createObject(ServiceConfig)
	 */
	protected Object createObject(ServiceConfig pool)
			throws SQLException
	{
		if (pool == null)
			return null;
		try
		{
			
			File f = new File(pool.getLogName());
			if(!f.exists())
				f.createNewFile();
			// Opens in append mode so earlier log lines are kept.
			return new PrintWriter(new BufferedWriter(new FileWriter(f.getPath(), true),10000));
		}
		catch (IOException e)
		{
			// Only the IOException's text is kept; the exception itself is not attached as the
			// cause.
			throw new SQLException(e.toString());
		}
	}

	
}
