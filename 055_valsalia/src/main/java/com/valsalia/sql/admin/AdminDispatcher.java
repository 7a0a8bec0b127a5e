package com.valsalia.sql.admin;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.ObjectSerializer;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.server.ConnectionRegistry;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Server side of RemoteAdminClient's calls on an admin handle: 0x10000002 and 0x10000003 answer
 * what the client's images of the pools and connections lack or hold too many of;
 * 0x10000011..0x10000013 open, write and close a pool's log (the client's TableItemHandler).
 */
public class AdminDispatcher {
    private static final Hashtable logs = new Hashtable();

    public static Object dispatch(int code, ByteArrayBuilder request) throws SQLException {
        Object arg = ObjectSerializer.readValue(request);
        ConnectionRegistry server = AdminState.server;
        switch (code) {
        case 0x10000002: {
            int[] known = (int[]) arg;
            int[] serverIds = server.getAllIds();
            int[] removed = missing(known, serverIds);
            int[] added = missing(serverIds, known);
            Object[] descriptions = new Object[added.length];
            for (int i = 0; i < added.length; i++)
                descriptions[i] = ConnectionRegistry.describeConnection(server.findById(added[i]));
            return new Object[] {removed, descriptions};
        }
        case 0x10000003: {
            int[][] ids = (int[][]) arg;
            ConnectionPool pool = server.findById(ids[0][0]);
            int[] serverIds = pool == null ? new int[0] : pool.getConnectionIds();
            int[] removed = missing(ids[1], serverIds);
            int[] added = missing(serverIds, ids[1]);
            Object[] pairs = new Object[added.length];
            for (int i = 0; i < added.length; i++) {
                ConnectionBase pc = pool.findConnection(added[i]);
                pairs[i] = new Object[] {new int[] {ids[0][0], added[i], pc == null ? 0 : pc.getTimeout()}};
            }
            return new Object[] {removed, pairs};
        }
        case 0x10000011: {
            ConnectionPool pool = server.findByAddress((String) arg);
            Object writer = pool == null || AdminState.logSink == null ? null : AdminState.logSink.openWriter(pool);
            if (writer != null)
                logs.put(arg, writer);
            return null;
        }
        case 0x10000012: {
            Object[] pair = (Object[]) arg;
            Object writer = logs.get(pair[0]);
            if (writer != null)
                AdminState.logSink.writeLine(writer, (String) pair[1]);
            return null;
        }
        case 0x10000013: {
            Object writer = logs.remove(arg);
            if (writer != null)
                AdminState.logSink.closeWriter(writer);
            return null;
        }
        default:
            throw new SQLException("Unknown admin call " + code);
        }
    }

    /** The ids of from that are not in in. */
    private static int[] missing(int[] from, int[] in) {
        int[] out = new int[from == null ? 0 : from.length];
        int n = 0;
        for (int i = 0; i < out.length; i++) {
            boolean found = false;
            for (int j = 0; in != null && j < in.length && !found; j++)
                found = in[j] == from[i];
            if (!found)
                out[n++] = from[i];
        }
        int[] r = new int[n];
        System.arraycopy(out, 0, r, 0, n);
        return r;
    }
}
