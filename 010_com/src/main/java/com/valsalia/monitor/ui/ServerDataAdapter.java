/*
 * Forwards column metadata to a ServerFactory and reads cell values for whichever connection
 * setServer last stored. Callers must therefore set the server before each getRowValue call.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.server.ServerFactory;

public class ServerDataAdapter implements ServerDataSource
{
	protected MessageConnection currentServer = null;
	private ServerFactory source = null;

	public ServerDataAdapter( ServerFactory source )
	{
		this.source = source;
	}

	public void setServer(MessageConnection server)
	{
		this.currentServer = server;
	}

	public String[] getColumnNames()
	{
		return source.getColumnNames();
	}

	public int getItemCount()
	{
		return source.getColumnCount();
	}
	public Object getRowValue(int index)
	{
		// currentServer stays null until setServer is called, and it is passed on as is.
		return source.getValueAt(currentServer, index);
	}
	public boolean canSelect(int row,int col)
	{
		return false;
	}
	public int getColumnWidth(int index)
	{
		return source.getColumnWidth(index);
	}
}
