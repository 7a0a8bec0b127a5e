/*
 * Callbacks for when a message handler is attached and detached.
 */
package com.dorlafen.msg.server;

import com.dorlafen.msg.MessageHandler;

public interface HostListener {

	public void onAttach(MessageHandler server);

	public void onDetach(MessageHandler server);
}
