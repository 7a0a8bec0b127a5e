package com.dorlafen.msg.admin;

import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.NumberCodec;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.TypeHandler;
import com.dorlafen.msg.MessageKeys;
import com.dorlafen.msg.MessageResultSet;
import com.dorlafen.msg.MessageRow;
import com.dorlafen.msg.MessageStatement;
import com.dorlafen.msg.PushMessage;
import com.dorlafen.msg.server.MessageServer;
import com.dorlafen.security.CipherEngine;
import com.dorlafen.security.CipherKey;

import java.sql.SQLException;

/**
 * A request pump to server
 */
public class AdminRequestPump
	extends com.dorlafen.msg.remote.RemoteSession
	implements Runnable
{
	private MessageServer owner;
	private volatile boolean stopped = false;

	/**
	 * constructor
	 */
	protected AdminRequestPump(MessageServer owner,
		com.dorlafen.msg.remote.RemoteAgent agent)
	{
		super(agent);
		this.owner = owner;
	}

	/**
	 * Creates a new request pump to specific server with server type, url, port, connection type, timeout setting.
	 * @param owner
	 * @param serverSocketType server type
	 * @param url remote host or ip address
	 * @param port connection port
	 * @param name connection type
	 * @param timeout timeout interval in millisecond for each request
	 */
	public static AdminRequestPump connect
		(MessageServer owner, int serverSocketType, String url, String port,
		String name, int timeout, TypeHandler typeHandler)
		throws SQLException
	{
		com.dorlafen.msg.remote.RemoteAgent agent = com.dorlafen.msg.remote.RemoteAgent.open(
			null, serverSocketType, url, port, name, timeout,
			typeHandler);
		AdminRequestPump requestPump = new AdminRequestPump(owner,
			agent);
		// Registers this session with the agent under the agent's current key. openSession
		// replaces the id later.
		requestPump.setSessionId(agent.getSessionKey());
		return requestPump;

	}

	/**
	 * Close the pump
	 */
	public void close()
	{
		// The flag is set first so the loop in run stops after its current pass; super.close then
		// sends the close request and detaches the agent.
		stopped = true;
		super.close();
	}

	/**
	 * Starts to pump requests from server
	 */
	public final void run()
	{
		// Counts idle milliseconds only and is reset whenever a message is dispatched. syncResults
		// therefore runs once the counter passes 30000, after about 6000 idle sleeps of 5 ms.
		int timer = 0;
		while (!stopped)
		{
			BinaryWriter message = getAgent().pollPending();
			if (message != null)
			{
				try
				{
					PushMessage msg = PushMessage.
						read(message, getAgent().getClientContext());
					if (msg != null)
					{
						timer = 0;
						dispatchEvent(msg.eventId, msg.ids,
							msg.payload);
					}
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The buffer goes back to the agent's pool whether reading or dispatching
					// succeeded or threw.
					getAgent().releaseBuffer(message);
				}
			}
			else
			{
				// sync results after 30 seconds without pushed messages
				if (timer > 30000)
				{
					timer = 0;
					syncResults();
				}
				else
				{
					try
					{
						Thread.sleep(5);
						timer += 5;
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
	}

	/**
	 * Opens the session with the given key and returns the decoded session data.
	 * @exception SQLException if the request fails
	 */
	public Object[][] openSession(byte[] extProps)
		throws SQLException
	{
		if (extProps == null)
		{
			// A null key falls back to MessageKeys.DEFAULT_KEY.
			extProps = MessageKeys.DEFAULT_KEY;
		}
		// 8-byte challenge: the low 32 bits of the current time, then that value minus 80298029. A
		// time value of 100000000 gives 19701971 as the second int. Both are encrypted with the
		// key.
		byte[] connProps = new byte[8];
		int stmtCtx = (int)System.currentTimeMillis();
		NumberCodec.writeInt(stmtCtx, connProps, 0, 4);
		NumberCodec.writeInt(stmtCtx - 80298029, connProps, 4, 4);
		CipherKey keyGen = new CipherKey(extProps, 0,
			extProps.length, false);
		CipherEngine secret = new CipherEngine(keyGen);
		Object[] extArrayList = (Object[])executeWith(16777217,
			secret.encrypt(connProps, 0, connProps.length));
		// Element 0 of the reply is the new session id; element 1 is encrypted with the same key
		// and decrypted before decoding.
		byte[] rowArrList = (byte[])extArrayList[1];
		byte[] extColumns = secret.decrypt(rowArrList, 0,
			rowArrList.length);
		// The id is written into the header of every later request, so it must be set before any
		// further call.
		setSessionId((byte[])extArrayList[0]);
		if (getAgent().getSessionKey().length == 0)
		{
			// Only when the agent has no key yet is one derived from the start of the new session
			// id.
			getAgent().setSessionKey(ArrayCopier.copyRange(
				getSessionId(), 0, 2));
		}
		return (Object[][])ObjectCodec.decode(extColumns,
			new ByteReader(), getAgent().getClientContext());
	}

	/**
	 * Syncs results by requesting server
	 */
	public void syncResults()
	{
		try
		{
			// Statements are reconciled first, then their result sets. The id list is read again
			// because dispatching -102 can restore statements. Any failure ends this round
			// silently; the next one follows another idle period.
			notifyRemoved(owner.getStatementIds());
			int[] rowMap = owner.getStatementIds();
			for (int i = 0; i < rowMap.length; i++)
			{
				MessageStatement stmt = owner.getStatement(rowMap[i]);
				if (stmt != null)
				{
					notifyRemovedPair(rowMap[i],
						stmt.getResultSetIds());
				}
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Sends the specified statement ids to the server and dispatches the answer
	 * @param stmtIds
	 * @exception SQLException if the request fails
	 */
	public void notifyRemoved(int[] stmtIds)
		throws SQLException
	{
		Object[] extArrList = (Object[])executeWith(16777218,
			stmtIds);
		if (extArrList != null)
		{
			// Element 0 holds ids sent as -103 one at a time; element 1 holds entries passed as
			// -102. Either may be null.
			int[] extTables = (int[])extArrList[0];
			Object[] extArrayList = (Object[])extArrList[1];
			if (extTables != null)
			{
				for (int i = 0; i < extTables.length; i++)
				{
					dispatchEvent(-103,
						new int[]
						{ extTables[i] }, null);
				}
			}
			if (extArrayList != null)
			{
				for (int i = 0; i < extArrayList.length; i++)
				{
					dispatchEvent(-102,
						null, extArrayList[i]);
				}
			}
		}
	}

	/**
	 * Sends the result set ids of a statement to the server and dispatches the answer
	 * @param extRowMap statement id
	 * @param extArrayList result set ids
	 * @exception SQLException if the request fails
	 */
	public void notifyRemovedPair(int extRowMap,
		int[] extArrayList)
		throws SQLException
	{
		Object[] extObjMap = (Object[])executeWith(16777219,
			new int[][]
			{
				{ extRowMap}, extArrayList
			});
		if (extObjMap != null)
		{
			int[] extColumns = (int[])extObjMap[0];
			Object[] extArrList = (Object[])extObjMap[1];
			if (extColumns != null)
			{
				for (int i = 0; i < extColumns.length; i++)
				{ // dispatch removed resultset
					// Ids are sent as the pair statement id and result set id.
					dispatchEvent(-201,
						new int[]
						{ extRowMap, extColumns[i]
					}, null);
				}
			}
			if (extArrList != null)
			{
				for (int i = 0; i < extArrList.length; i++)
				{ // dispatch new resultset
					// The first element of each entry is used as the ids array: statement id,
					// result set type and concurrency.
					dispatchEvent(-200,
						((int[])((Object[])extArrList[i])[0]),
						extArrList[i]);
				}
			}
		}
	}

	public void sendString(String messageString)
		throws SQLException
	{
		executeWith(16777233, messageString);
	}

	public void sendPair(String first, String second)
		throws SQLException
	{
		executeWith(16777234, new Object[]
		{ first, second });
	}

	public void sendOne(String messageString)
		throws SQLException
	{
		executeWith(16777235, messageString);
	}

	private void dispatchEvent(int eventId, int[] extColumns,
		Object extArrayList)
		throws SQLException
	{
		MessageStatement stmt = null;
		// -102 needs no ids, and -999 needs no statement. Every other event looks up the statement
		// by ids[0], so ids must not be null. Events for unknown statements are dropped.
		if (eventId == -102)
		{
			stmt = owner.restoreStatement((Object[])extArrayList);
		}
		else if (eventId == -104)
		{
			stmt = owner.getStatement(extColumns[0]);
			// -104 updates the statement and then also reaches handleStatementEvent below.
			owner.updateStatement(stmt, (Object[])extArrayList);
		}
		else if (eventId == -999) // error text from server
		{
			System.err.println(extArrayList);
			return;
		}
		else
		{
			stmt = owner.getStatement(extColumns[0]);
		}
		if (stmt == null)
		{
			return;
		}
		MessageResultSet rs = null;
		MessageRow row = null;
		switch (eventId)
		{
		case -200:
			// ids[1] and ids[2] are the result set type and concurrency.
			rs = new AdminResultSet(
				extColumns[1], extColumns[2],
				stmt.getHeader(), stmt);
			rs.register();
			break;
		case -201:
			rs = stmt.getResultSet(extColumns[1]);
			if (rs != null)
			{
				rs.close();
			}
			break;
		case -100:
		case -101:
		case -103:
		case -104:
			owner.handleStatementEvent(eventId, stmt);
			break;
		case -202:
		case -203:
			rs = stmt.getResultSet(extColumns[1]);
			if (rs != null)
			{
				((AdminResultSet)rs).applyUpdate(
					(String)extArrayList);
				// Listeners see the positive event id, 202 or 203.
				rs.notifyEvent(-eventId, rs);
			}
			break;
		case -300:
			rs = stmt.getResultSet(extColumns[1]);
			if (rs != null)
			{
				// The server's negative id becomes 300, and the payload and ids[2] are handed to
				// createRow.
				rs.notifyEvent(300, owner.createRow(extColumns[2],
					extArrayList, rs));
			}
			break;
		case -301:
			rs = stmt.getResultSet(extColumns[1]);
			if (rs != null)
			{
				row = rs.getRow(extColumns[2]);
				if (row != null)
				{
					row.markDeleted();
				}
			}
		}
	}
}
