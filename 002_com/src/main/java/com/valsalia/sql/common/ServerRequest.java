package com.valsalia.sql.common;

/** An event a server posts to its remote-control clients: its code, the ids it concerns and its data. */
public class ServerRequest {
    public final int event;
    public final int[] ids;
    public final Object data;

    public ServerRequest(int event, int[] ids, Object data) {
        this.event = event;
        this.ids = ids;
        this.data = data;
    }
}
