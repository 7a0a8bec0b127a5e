/*
 * Appends each stored value as a line to the log file named by a Profile, as a file-backed
 * ValueCache. loadValue opens an appending, buffered PrintWriter that becomes the context object.
 * storeValue and notifyChange cast that context back to a PrintWriter, and a null context makes
 * both do nothing.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.Profile;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.msg.server.ValueCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * <p>
 * Title: 文件的值缓存
 * </p>
 */
public class FileLogger extends ValueCache
{
	public FileLogger( ServiceHost sh )
	{
		super (sh,true);
	}

	protected void notifyChange( Object contextInfo ) throws SQLException
	{
		if( contextInfo != null )
		{
			PrintWriter writer = (PrintWriter) contextInfo;
			writer.flush();
			writer.close();
		}
	}

	protected void storeValue( Object contextInfo, String sValue ) throws SQLException
	{
		if( contextInfo != null )
		{
			PrintWriter writer = (PrintWriter) contextInfo;
			writer.println( sValue );
			writer.flush();
		}
	}

	/**
	 * A null profile gives a null context, so later store and notify calls on it write nothing.
	 */
	protected Object loadValue( Profile hm ) throws SQLException
	{
		if( hm == null )
			return null;
		try
		{
			File hfHome = new File( hm.getLogName() );
			if( !hfHome.exists() )
				hfHome.createNewFile();
			// The true argument appends, so existing lines are kept, and 10000 is the buffer size
			// in chars; storeValue flushes after every line, so nothing waits in the buffer.
			return new PrintWriter( new BufferedWriter(new FileWriter( hfHome, true ),10000) );
		}
		catch( IOException ex )
		{
			// File errors surface as SQLException carrying only the IOException's text, which
			// matches the declared throws clause.
			throw new SQLException( ex.toString() );
		}
	}
}
