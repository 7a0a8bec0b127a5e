package com.dorlafen.msg.remote;

import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ResponseMessage;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Transport;

import java.sql.SQLException;

/**
 * RemoteConnection
 */
public class RemoteConnection extends MessageConnection
{
	private RemoteAgent agent;

	protected boolean isServer()
	{
		return false;
	}

	protected void addPending(BinaryWriter buffer)
	{
		// Pending buffers go to the agent's shared queue, which AdminRequestPump drains via
		// pollPending.
		agent.addPending(buffer);
	}

	protected void handleData(byte[] mac, int length, int thirdData,
		BinaryWriter buffer)
	{
		agent.dispatch(new ResponseMessage(mac, length,
			thirdData, buffer));
	}

	public boolean isClosed()
	{
		// A connection also counts as closed once its agent is closed.
		return super.isClosed() || agent.isClosed();
	}

	public void close()
	{
		super.close();
		// Being closed now, the connection is not pooled again; releaseConnection only lowers the
		// agent's count.
		agent.releaseConnection(this);
	}

	/**
	 * Constructor. Creates a connection over the transport and runs it on a daemon thread. Received results are handed to the agent.
	 * @param agent agent
	 * @param channel channel
	 */
	public RemoteConnection(RemoteAgent agent, Transport channel)
		throws SQLException
	{
		super(channel);
		this.agent = agent;
		// Initialization runs before the reader thread starts. A daemon thread does not keep the
		// JVM alive.
		initialize();
		// run this connection on a daemon thread
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	//nothing to be changed
	protected int mapMessageSize(int messageSize)
	{
		return messageSize;
	}
}
