/*
 * Exposes a Server's sessions as row items and finds one session by its getId2 value.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Server;

import java.util.Vector;

public class ServerItemSource implements ItemSource
{
	Server serverEntry = null;
	public ServerItemSource(Server server)
	{
		this.serverEntry = server;
	}

	public Vector getItems()
	{
		return serverEntry.getSessions();
	}

	public MessageConnection getItemById(int id)
	{
		Vector connectionList = getItems();

		// The scan is linear over the current session list; the first matching id wins, and null
		// means no session has that id.
		for (int i = 0; i < connectionList.size(); i++)
		{
			if ( ( (MessageConnection) connectionList.elementAt(i)).getId2()==id)
				return (MessageConnection) connectionList.elementAt(i);
		}
		return null;
	}
}
