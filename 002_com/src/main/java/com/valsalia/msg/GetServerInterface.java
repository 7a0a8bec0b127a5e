package com.valsalia.msg;

/** Something that belongs to a service: the service itself, a connection, a table. */
public interface GetServerInterface {
    RemoteService getServer();
}
