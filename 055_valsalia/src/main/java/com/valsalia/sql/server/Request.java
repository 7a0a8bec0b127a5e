package com.valsalia.sql.server;

import com.valsalia.global.ByteArrayBuilder;

/**
 * One call a client sent on its session: the id bytes of the object it addresses (pool,
 * connection, statement, result), the flags, the call code, and the serialized arguments. The
 * argument buffer is reused for the reply that is sent back on the session.
 */
public class Request {
    ClientSession session;

    byte[] handle;

    int flags;

    int code;

    ByteArrayBuilder response;

    Request(ClientSession session, byte[] handle, int flags, int code, ByteArrayBuilder response) {
        this.session = session;
        this.handle = handle;
        this.flags = flags;
        this.code = code;
        this.response = response;
    }
}
