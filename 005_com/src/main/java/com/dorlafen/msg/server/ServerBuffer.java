/*
 * Wraps a byte range as a protocol stream for one ClientSession: type handling comes from the
 * session's server sink, outgoing packets go to the session's writeFrame, readResult returns the
 * session itself as the channel, and writeResult does nothing.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.BufferSlice;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.msg.MessageChannel;
import com.dorlafen.msg.ProtocolStream;

import java.sql.SQLException;

public class ServerBuffer extends BufferSlice implements ProtocolStream
{
	ClientSession server;

	public ServerBuffer(ClientSession server, byte[] bytes, int offset, int length, ByteBuilder buf)
	{
		super(bytes, offset, length, buf);
		this.server = server;
	}

	public CustomTypeHandler getContext()
	{
		return server.server.getSink();
	}

	public void writePacket(byte type, int id, int seq, byte[] data, int offset, int length) throws SQLException
	{
		server.writeFrame(type, id, seq, data, offset, length);
	}

	public MessageChannel readResult() throws SQLException
	{
		return server;
	}

	public void writeResult(MessageChannel result)
	{
	}
}
