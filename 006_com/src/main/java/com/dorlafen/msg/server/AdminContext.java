package com.dorlafen.msg.server;

/**
 * The console a service admin is started with: the state texts, the settings an alias stands for
 * and the services made for them (ServerSession), as the sibling release hands its service host
 * its console (010 ServerFactory).
 */
public interface AdminContext extends ServerSession {
}
