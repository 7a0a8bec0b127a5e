package com.valsalia.c.monitor;

import com.dorlafen.msg.AbstractChannel;

import java.util.Vector;

/**
 * Common server list interface for the monitor.
 */
public interface ServerRegistry
{
	Vector getServers();

	AbstractChannel getServer(int index);

}
