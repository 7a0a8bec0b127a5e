package com.dorlafen.msg.remote;

import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteConstants;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ResponseMessage;
import com.dorlafen.msg.PushMessage;

import java.sql.SQLException;

/**
 * The base class stands for a session in remote server. A session is registered with a session id. A remote session has an agent which manages connections/threads/messages. The RemoteAgent is shared by all sessions with the same server type/host/port/timeout.
 */
public class RemoteSession
{
	protected RemoteAgent agent;
	/**
	 * The length is written as a single byte, so only its low 8 bits reach the server.
	 */
	private byte[] sessionId = ByteConstants.DEFAULT_BYTES;

	/**
	 * Tells whether this session receives messages pushed from server.
	 */
	public boolean receivesPushMessages()
	{
		// Only sessions returning true enter the agent's sessionMap and can be routed pushed
		// messages.
		return false;
	}

	/**
	 * receives a push message from server.
	 * Override this method to handle the received message.
	 * @param message
	 */
	public void receive(ResponseMessage message)
	{ // releases original message
		// An override must release message.buffer itself, or that pooled buffer is not returned.
		agent.releaseBuffer(message.buffer);
	}

	/**
	 * Gets the session id.
	 * @return session id
	 */
	public byte[] getSessionId()
	{
		return sessionId;
	}

	/**
	 * Sets the session id and register this session to agent.
	 * @param id session id
	 */
	public void setSessionId(byte[] id)
	{
		// The id is set before registering because the agent keys push-receiving sessions by id.
		sessionId = id;
		agent.registerSession(this);
	}

	/**
	 * Gets agent for this session.
	 * @return agent
	 */
	public RemoteAgent getAgent()
	{
		return agent;
	}

	/**
	 * Constructor
	 * @param agent an agent
	 * @see RemoteAgent
	 */
	protected RemoteSession(RemoteAgent agent)
	{
		this.agent = agent;
	}

	/**
	 * Gets remote host.
	 */
	public String getHost()
	{
		return agent == null ? null : agent.getHost();
	}

	/**
	 * Gets remote port number.
	 */
	public String getPort()
	{
		return agent == null ? null : agent.getPort();
	}

	/**
	 * Gets default timeout interval, used to wait for the response
	 */
	public int getTimeout()
	{
		return agent == null ? 0 : agent.timeout;
	}

	/**
	 * Pings remote session, if the remote session is not yet connected, just return.
	 */
	public void ping()
	{
		// An empty agent key means not yet connected, so nothing is sent.
		if (agent.sessionKey.length > 0)
		{
			int i_temp = agent.timeout;
			// The timeout lives on the shared agent, so other sessions waiting during the ping
			// also use 15000 ms. The finally block restores it even on error.
			agent.timeout = 15000;
			try
			{
				execute(257);
			}
			catch (SQLException e)
			{
			}
			finally
			{
				agent.timeout = i_temp;
			}
		}
	}

	/**
	 * Executes an operation without parameters and returns its result or throws the returned exception.
	 * @return result
	 * @param mask operation code
	 */
	public final Object execute(int mask)
		throws SQLException
	{
		BinaryWriter message = agent.getBuffer();
		message.reset();
		// Frame: 4-byte total length, 1-byte id length, id, 4-byte request id, 4-byte op code,
		// then parameters, if any. The length is patched in last and counts itself. A 2-byte id
		// with no parameters gives 15.
		message.skip(4); // room for the message length
		message.writeByte((byte) sessionId.length); // session id length
		message.write(sessionId); // session id
		int requestId = RemoteAgent.nextRequestId();
		message.writeInt(requestId);// reqId
		message.writeInt(mask);//  op code
		message.setInt(0,
			message.length()); // message length
		try
		{
			agent.sendBuffer(message.array(),
				message.length());
		}
		finally
		{
			// The send buffer is released before waiting, so it is back in the pool while the
			// reply is pending.
			agent.releaseBuffer(message);
		}
		ResponseMessage result = agent.waitResult(this, requestId, mask);
		try
		{
			Object returnValue = ObjectCodec.readObject(result.buffer,
				agent.getClientContext());
			// For op 1025 an SQLException from the server is returned as a value rather than
			// thrown.
			if (mask == 1025)
			{
				return returnValue;
			}
			else if (returnValue instanceof SQLException)
			{
				throw ( (SQLException) returnValue);
			}
			else
			{
				return returnValue;
			}
		}
		finally
		{
			agent.releaseBuffer(result.buffer);
		}
	}

	/**
	 * Executes an operation with parameters and returns the result or throws the returned exception.
	 * @return result
	 * @param mask operation code
	 * @param parameters parameter
	 */
	public final Object executeWith(int mask,
		Object parameters) throws SQLException
	{
		// The reply is always awaited.
		return executeRequest(mask, parameters, true);
	}

	/**
	 * Executes an operation with parameters and returns the result or throws the returned exception.
	 * @return result, or null if no result is expected
	 * @param mask operation code
	 * @param parameters parameters
	 * @param expectedResult if need to get result
	 */
	public final Object executeRequest(int mask,
		Object parameters, boolean expectedResult) throws SQLException
	{
		try
		{
			BinaryWriter message = agent.getBuffer();
			message.reset();
			message.skip(4); // room for the message length
			message.writeByte((byte) sessionId.length); // session id length
			message.write(sessionId); // session id
			int requestId = RemoteAgent.nextRequestId();
			message.writeInt(requestId);// reqId
			message.writeInt(mask);//  op code
			ObjectCodec.writeObject(message, parameters,
				agent.getClientContext()); // parameters
			message.setInt(0,
				message.length()); // message length
			try
			{
				agent.sendBuffer(message.array(),
					message.length());
			}
			finally
			{
				agent.releaseBuffer(message);
			}
			if (expectedResult)
			{
				ResponseMessage result = agent.waitResult(this, requestId,
					mask);
				try
				{
					Object returnValue = ObjectCodec.readObject(
						result.buffer, agent.getClientContext());
					if (mask == 1025)
					{
						return returnValue;
					}
					else if (returnValue instanceof SQLException)
					{
						throw ( (SQLException) returnValue);
					}
					else
					{
						// The first reply to op 769 sets the shared key when none exists yet. The
						// result must then be an array of at least 4 bytes.
						if (mask == 769
							&& agent.sessionKey.length == 0)
						{
							agent.sessionKey = new byte[4];
							System.
								arraycopy(returnValue, 0, agent.sessionKey,
											 0, 4);
						}
						return returnValue;
					}
				}
				finally
				{
					agent.releaseBuffer(result.buffer);
				}
			}
			else
			{
				// Returns without waiting for a reply.
				return null;
			}
		}
		catch (NullPointerException e)
		{
			// Any NullPointerException becomes an SQLException with code 393216. Its message is
			// "agent has been closed" once close has cleared the agent.
			throw ErrorUtil.
				create(agent == null ?
								 "agent has been closed" :
								 e.
								 getMessage(),
								 393216);
		}
	}

	/**
	 * The session will be finalized, see {@link #close()}.
	 */
	protected void finalize()
	{
		close();
	}

	/**
	 * The session will be closed: the remote server is notified and the session is unregistered from its agent.
	 */
	public void close()
	{
		if (agent != null)
		{
			try
			{
				// The close request is sent before unregistering. Its failure is ignored, so
				// unregistering still happens.
				execute(1027);
			}
			catch (SQLException e)
			{
			}
			finally
			{
				if (agent != null)
				{
					agent.unregisterSession(this);
					agent = null;
				}
			}
		}
	}

	/**
	 * sends a notification message
	 * @param message notification message
	 */
	public void sendMessage(PushMessage message)
		throws SQLException
	{
		BinaryWriter
			buffer = agent.getBuffer();
		try
		{
			PushMessage.write(buffer, agent.getClientContext(),
				message.eventId, message.ids,
				message.payload);
			agent.sendBuffer(buffer.array(),
				buffer.length());
		}
		finally
		{
			agent.releaseBuffer(buffer);
		}
	}
}
