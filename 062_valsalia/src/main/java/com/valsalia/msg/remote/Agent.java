/*
 * Sends numbered request packets over a shared RemoteChannel and waits for the matching reply.
 * Each Agent is identified by its session key and registers itself with the channel when built.
 * The two execute overloads write the same header into a pooled send buffer: length, key, request
 * id and command, with the second also writing a serialized parameter. They hand the packet to the
 * channel and then poll the channel for the reply keyed by key, id and command. stop sends a final
 * command and detaches the agent, which lets the channel schedule its idle recycle.
 */
package com.valsalia.msg.remote;

import com.valsalia.global.PendingResult;
import com.valsalia.global.SerialBuffer;
import com.valsalia.sql.common.BroadcastTask;

import java.sql.SQLException;

public class Agent {
  /**
   * Written into every packet with a one-byte length prefix, and used with the request id and
   * command to build the RequestKey under which the reply is found.
   */
  protected byte[] sessionKey;
  protected RemoteChannel channel;

  /**
   * Reuses the other agent's channel, so both agents' requests share one connection pool and one
   * session token.
   */
  protected Agent(byte[] sessionKey, Agent agent) {
    this(sessionKey, agent.channel);
  }

  /**
   * Registering here keeps the channel's agent list non-empty, so the channel counts as busy and
   * is not recycled while this agent is live.
   */
  protected Agent(byte[] sessionKey, RemoteChannel channel) {
    this.sessionKey = sessionKey;
    this.channel = channel;
    channel.addAgent(this);
  }

  public String getHost() {
    return channel == null ? null : channel.getHost();
  }

  public String getPort() {
    return channel == null ? null : channel.getPort();
  }

  public int getTimeout() {
    return channel == null ? 0 : channel.timeout;
  }

  // Once a session token exists, pings the server with a short timeout
  protected void probe() {
    if (channel.token.length > 0) {
      int timeout = channel.timeout;
      // The timeout is a channel-wide field, and awaitResult counts it down in 1 ms sleeps, so
      // this probe gives up after about 1000 polls; the finally block restores the old value even
      // when execute throws, and any SQLException is discarded.
      channel.timeout = 1000;
      try {
        execute(32769);
      } catch (SQLException ex) {
      }
      finally{
        channel.timeout = timeout;
      }
    }
  }

  protected Object execute(int cmd) throws SQLException {
    //  Build and send request packet
    SerialBuffer buffer = channel.takeSendBuffer();
    buffer.reset();
    // The first four bytes are reserved and filled with the total packet size once the whole body
    // has been written.
    buffer.setPosition(4); // Skip Packet Length
    buffer.writeRawByte((byte)sessionKey.length);       // Session key length
    buffer.write(sessionKey);                   // Session key

    int requestId = channel.nextRequestId();
    buffer.appendInt(requestId);
    buffer.appendInt(cmd);

    buffer.putInt(0, buffer.size());            // Put total packet size
    try {
      // The send buffer goes back to the pool in the finally block even if sending fails, so a
      // failed send does not leak it.
      channel.sendRequest(buffer.getBuffer(), buffer.size());
    }
    finally {
      channel.returnBuffer(buffer);
    }

    // Get result
    PendingResult pendingResult = channel.awaitResult(this, requestId, cmd);
    try {
      Object result = pendingResult.data.readObject();
      // For command 65537 the decoded object is returned unchanged, even when it is an
      // SQLException; for every other command an SQLException reply is thrown to the caller.
      if (cmd == 65537) {
        return result;
      }
      if (result instanceof SQLException) {
        throw (SQLException)result;
      }
      return result;
    }
    finally {
      // The reply buffer is handed back to the channel's send-buffer pool after reading, whether
      // readObject succeeds or throws.
      channel.returnBuffer(pendingResult.data);
    }
  }
 
  /**
   * Same packet and reply handling as execute(int), with param serialized after the command; only
   * this overload records the session token.
   */
  protected final Object execute(int cmd, Object param) throws SQLException {
    //  Build and send request packet
    SerialBuffer buffer = channel.takeSendBuffer();
    buffer.reset();
    buffer.setPosition(4); // Skip Packet Length
    buffer.writeRawByte((byte)sessionKey.length);       // Session key length
    buffer.write(sessionKey);                   // Session key

    int requestId = channel.nextRequestId();
    buffer.appendInt(requestId);
    buffer.appendInt(cmd);

    buffer.writeObject(param);

    buffer.putInt(0, buffer.size());            // Put total packet size
    try {
      channel.sendRequest(buffer.getBuffer(), buffer.size());
    }
    finally {
      channel.returnBuffer(buffer);
    }

    // Get result
    PendingResult pendingResult = channel.awaitResult(this, requestId, cmd);
    try {
      Object result = pendingResult.data.readObject();
      if (cmd == 65537) {
        return result;
      }
      if (result instanceof SQLException) {
        throw (SQLException)result;
      }
      else if ((cmd == 24577) && (channel.token.length ==
          0)) {
        // Save session token
        channel.token = new byte[4];
        System.arraycopy(result, 0, channel.token, 0, 4);
      }
      return result;
    }
    finally {
      channel.returnBuffer(pendingResult.data);
    }
  }

  protected void finalize() {
    stop();
  }

  /**
   * After the first call channel is null, so later calls do nothing and getHost, getPort and
   * getTimeout return null, null and 0; a failed 4099 request is ignored and the agent is still
   * released.
   */
  public void stop() {
    // clean up
    if (channel != null) {
      try {
        execute(4099);
      }
      catch (SQLException ex) {
      }
      finally {
        if (channel != null) {
          channel.releaseAgent(this);
          channel = null;
        }
      }
    }
  }

  /**
   * Sends without a request id and waits for no reply; the buffer is returned to the pool even if
   * encoding or sending fails.
   */
  public void broadcastTask(BroadcastTask task) throws SQLException {
    SerialBuffer buffer = channel.takeSendBuffer();

    try {
      BroadcastTask.encode(buffer, task.command,task.key,task.value);

      channel.sendRequest(buffer.getBuffer(), buffer.size());
    }
    finally {
      channel.returnBuffer(buffer);
    }
  }

}
