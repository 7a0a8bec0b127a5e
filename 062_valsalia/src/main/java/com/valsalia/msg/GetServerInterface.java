package com.valsalia.msg;

/**
 * What a transaction event is about: a connection, a table, a session or a service, handed to a
 * {@link RemoteStatement} with the event's type.
 */
public interface GetServerInterface {
}
