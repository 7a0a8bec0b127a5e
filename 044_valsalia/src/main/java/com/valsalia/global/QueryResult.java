package com.valsalia.global;

/**
 * The reply to one remote call, keyed like the call: the statement handle, the call's sequence
 * number and its method code. reply holds the payload.
 */
public class QueryResult extends ByteArrayKey
{
	public ExpandableByteStream reply;

	public QueryResult(byte[] handle, int sequence, int method, ExpandableByteStream reply)
	{
		super(handle, sequence, method);
		this.reply = reply;
	}
}
