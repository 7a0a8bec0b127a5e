/*
 * Callback that ServiceRegistry hands to its ServerConfigNotifier, via
 * addServerConfigChangeHandle, to hear server events.
 */
package com.valsalia.msg.channel;

import com.valsalia.msg.ServerInfo;

/**
 * Server config change handler
 * 
 */
public  interface ServiceConfigHandler {
	
	/**
	 * Receives an event kind code together with the server it concerns.
	 */
	public  void onServiceEvent(int eventKind,ServerInfo service);
}
