/*
 * Callback for data and events on a HostedWindow, with the status codes that ConnectionPoller
 * stores in its state.
 */
package com.dorlafen.msg.server;

public interface EventListener {
    public static final int STATUS_READY	 = 1;
    public static final int STATUS_PENDING	 = 2;
    public static final int STATUS_CLOSED	 = 3;
    public void onData(HostedWindow onu);
    public void onEvent(HostedWindow onu);
}
