/*
 * Three state codes, plus callbacks for when a server connection opens and closes.
 */
package com.dorlafen.msg.server;

public interface StateListener {

	public static final int STATE_READY = 1;
	public static final int STATE_BUSY = 2;
	public static final int STATE_CLOSED = 3;

	public void onOpen(ServerConnection conn);

	public void onClose(ServerConnection conn);
}
