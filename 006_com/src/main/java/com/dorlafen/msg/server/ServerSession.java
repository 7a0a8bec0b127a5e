/*
 * Contract for a session that maps numeric codes to state text, opens connection settings by alias
 * name, and builds Service objects from ids, settings, a handler and flags. It also exposes named
 * items and per-index slots whose values are read through a service session, and attach binds it
 * to a service entry.
 */
package com.dorlafen.msg.server;

import com.dorlafen.msg.ConnectionConfig;
import com.dorlafen.msg.Event;
import com.dorlafen.msg.MessageHandler;
import com.dorlafen.msg.Service;
import com.dorlafen.msg.ServiceSession;

import java.sql.SQLException;

public interface ServerSession
{
	public String getStateString(int code);

	public String formatState(int code, Event event);

	public ConnectionConfig openConnection(String aliasName) throws SQLException;

	public Service createStatement(ServiceEntry owner, int stmtId, int transactionId,
								   int resultId, ConnectionConfig config, MessageHandler handler, String connectionUrl,
								   boolean autoStart, boolean pooled, String name) throws SQLException;

	public String[] listNames();

	public int countItems();

	public int getSlot(int index);

	public Object readValue(ServiceSession connection, int slotIndex);

	public void attach(ServiceEntry server);
}
