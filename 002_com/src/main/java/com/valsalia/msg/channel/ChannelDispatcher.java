package com.valsalia.msg.channel;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.RemoteConnection;
import com.valsalia.sql.RemoteStatement;
import com.valsalia.collect.ByteCodec;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ResultSetInterface;
import com.valsalia.sql.common.ServerRequest;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Answers the requests a daemon routes to it, each on a thread of the registry: the target is
 * looked up, the request handed to the connection, statement or result set it names (or to the
 * registry, for a remote-control client), and the reply written back on the request's channel.
 */
class ChannelDispatcher {
    private final ChannelDaemon daemon;
    private volatile boolean stopped;

    ChannelDispatcher(ChannelDaemon daemon) {
        this.daemon = daemon;
    }

    void dispatch(final ChannelRequest req) {
        daemon.server.execute(new Runnable() {
            public void run() {
                Object result;
                try {
                    result = call(req);
                } catch (SQLException e) {
                    result = e;
                } catch (RuntimeException e) {
                    result = ErrorFactory.create("Failed to call function " + req.code + ": " + e, e, 393216);
                }
                try {
                    writeResult(req, result, req.buffer);
                    req.channel.write(req.buffer.getBuffer(), 0, req.buffer.size());
                } catch (SQLException e) {
                    // the client went away
                } finally {
                    daemon.server.returnBuffer(req.buffer);
                }
            }
        });
    }

    private Object call(ChannelRequest req) throws SQLException {
        Object target = daemon.lookupObject(req);
        if (target instanceof ChannelHandle)
            return daemon.server.dispatchRemoteCall(req.code, req.buffer);
        if (target instanceof RemoteConnection)
            return handOut(req, (RemoteConnection) target, CallInterface.response(req.code, req.buffer, (RemoteConnection) target));
        if (target instanceof RemoteStatement)
            return handOut(req, (RemoteStatement) target, CallInterface.response(req.code, req.buffer, (RemoteStatement) target));
        if (target instanceof ResultSetInterface)
            return CallInterface.response(req.code, req.buffer, (ResultSetInterface) target);
        return defaultResult(req);
    }

    /**
     * A statement a connection creates stays on the server: the client gets its handle (the
     * connection's handle and the statement's number, as lookupObject reads them), with the
     * parameter count for a prepared statement.
     */
    private static Object handOut(ChannelRequest req, RemoteConnection connection, Object result) throws SQLException {
        if (!(result instanceof RemoteStatement))
            return result;
        byte[] handle = handleOf(req.target, connection.addStatement((RemoteStatement) result));
        if (result instanceof PreparedStatement)
            return new Object[] {handle, new int[] {((PreparedStatement) result).getParameterMetaData().getParameterCount()}};
        return handle;
    }

    /**
     * A statement's result sets stay on the server: each goes out as {handle, columns, table name,
     * {cursor type}}, which ClientStatement reads back into a RemoteResultSet.
     */
    private static Object handOut(ChannelRequest req, RemoteStatement statement, Object result) throws SQLException {
        if (result instanceof ResultSetInterface)
            return describe(req, statement, (ResultSetInterface) result);
        if (result instanceof Object[]) {
            Object[] results = (Object[]) result;
            for (int i = 0; i < results.length; i++)
                if (results[i] instanceof ResultSetInterface)
                    results[i] = describe(req, statement, (ResultSetInterface) results[i]);
        }
        return result;
    }

    private static Object[] describe(ChannelRequest req, RemoteStatement statement, ResultSetInterface rs) throws SQLException {
        AbstractResultSet described = rs instanceof AbstractResultSet ? (AbstractResultSet) rs : null;
        return new Object[] {handleOf(req.target, statement.addResult(rs)),
            described == null ? new ColumnInfo[0] : described.getColumnInfos(),
            described == null ? null : described.getTableName(), new int[] {rs.getType()}};
    }

    /** The target's handle followed by a four-byte number. */
    private static byte[] handleOf(byte[] target, int id) {
        byte[] handle = new byte[target.length + 4];
        System.arraycopy(target, 0, handle, 0, target.length);
        ByteCodec.write(id, handle, target.length, 4);
        return handle;
    }

    /** Sends an event to the remote-control clients: [4 length][1 0][4 0][4 event][ids and data]. */
    void post(ServerRequest request) {
        if (stopped || !daemon.hasHandles())
            return;
        try {
            ByteBuilder b = new ByteBuilder(64);
            b.skip(4);
            b.writeByte((byte) 0);
            b.writeInt(0);
            b.writeInt(request.event);
            b.writeObject(new Object[] {request.ids, request.data});
            b.putInt(0, b.size());
            daemon.deliverData(b.getBuffer(), 0, b.size());
        } catch (SQLException e) {
            // no client took it
        }
    }

    /** Hands a packet of data on to the remote-control clients as it is. */
    void broadcast(ByteBuilder b) {
        if (stopped || b.size() == 0)
            return;
        try {
            daemon.deliverData(b.getBuffer(), 0, b.size());
        } catch (SQLException e) {
            // no client took it
        }
    }

    void stop() {
        stopped = true;
    }

    /** The reply to a request nothing answers. */
    static Object defaultResult(ChannelRequest req) {
        return ErrorFactory.create("Inner Error for call function " + req.code, 393216);
    }

    /** The reply packet: the request's header, then the result. */
    static void writeResult(ChannelRequest req, Object result, ByteBuilder buffer) {
        buffer.reset();
        buffer.skip(4);
        buffer.writeByte((byte) req.target.length);
        buffer.write(req.target);
        buffer.writeInt(req.requestId);
        buffer.writeInt(req.code);
        try {
            buffer.writeObject(result);
        } catch (SQLException e) {
            buffer.setLength(13 + req.target.length);
            try {
                buffer.writeObject(e);
            } catch (SQLException ignored) {
                // an SQLException always serializes
            }
        }
        buffer.putInt(0, buffer.size());
    }
}
