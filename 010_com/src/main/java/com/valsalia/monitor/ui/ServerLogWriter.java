/*
 * Sends cache callbacks to a RemoteDispatcher instead of storing them locally. loadValue sends the
 * profile URL and returns it as the context, and the other two callbacks send that URL with a
 * value, or alone.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.Profile;
import com.dorlafen.msg.admin.RemoteDispatcher;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.msg.server.ValueCache;

import java.sql.SQLException;

/**
 * <p>
 * Title: 远程的值缓存
 * </p>
 */
public class ServerLogWriter extends ValueCache
{
    private RemoteDispatcher admin=null;
	public ServerLogWriter(ServiceHost sh,RemoteDispatcher admin )
	{
		super(sh,false);
		this.admin=admin;
	}

	@Override
	protected void notifyChange( Object contextInfo ) throws SQLException
	{
		admin.sendSignal((String)contextInfo);
	}

	@Override
	protected void storeValue( Object contextInfo, String sValue ) throws SQLException
	{
		admin.sendPair((String)contextInfo, sValue);
	}

	@Override
	protected Object loadValue( Profile hm ) throws SQLException
	{
		// Unlike the file logger, this has no null check, so a null profile fails here.
		admin.sendString(hm.getUrl());
		return hm.getUrl();
	}
}
