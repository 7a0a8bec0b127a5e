package com.dorlafen.msg.admin;

import com.dorlafen.msg.server.ServerOptions;
import com.dorlafen.msg.server.ServiceHost;

/**
 * A service host administered on another machine: its service rows come from there and its
 * changes go back through the AdminDispatcher set with setOp.
 */
public abstract class AdminService extends ServiceHost {
	protected AdminDispatcher operator;

	public AdminService(String host, String serverName, byte[] password, String lockKey, ServerOptions options) {
		super(host, serverName, password, lockKey, options);
	}

	public void setOp(AdminDispatcher operator) {
		this.operator = operator;
	}
}
