package com.valsalia.sql.server;

/**
 * The control channel of a client session (a two-byte handle): remote admin calls go through it,
 * and closing it ends the session.
 */
public class ClientSessionHandle {
    private ClientSession session;

    public ClientSessionHandle(ClientSession session) {
        this.session = session;
    }

    public void release() {
        if (session != null) {
            session.close();
            session = null;
        }
    }
}
