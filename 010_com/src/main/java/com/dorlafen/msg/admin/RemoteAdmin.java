package com.dorlafen.msg.admin;

/**
 * A host that mirrors the services of a remote server, through the dispatcher that reads the
 * server's notifications.
 */
public interface RemoteAdmin
{
    void setDispatcher(RemoteDispatcher dispatcher);
}
