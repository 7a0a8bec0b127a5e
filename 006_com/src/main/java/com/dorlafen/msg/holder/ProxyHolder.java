package com.dorlafen.msg.holder;

import com.dorlafen.msg.SessionHandle;

/**
 * A handler standing for a session served elsewhere, reached through its session handle.
 */
public interface ProxyHolder {
	public SessionHandle getHolder();
}
