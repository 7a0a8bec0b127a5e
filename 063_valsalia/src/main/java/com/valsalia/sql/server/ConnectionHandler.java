package com.valsalia.sql.server;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.BaseStatement;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.InternalConnection;
import com.valsalia.sql.StatementResult;
import com.valsalia.sql.common.ArgumentCodec;
import com.valsalia.sql.common.Message;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs the calls clients make on the server's objects and answers them. Each call runs on the
 * server's executor: the object its handle names is found, the call is made through
 * CallInterface, and the result goes back in a packet that repeats the handle, request id and
 * code. A statement comes back as its handle (the connection's handle and the statement's id)
 * with its parameter count, a result set as a copy of its rows.
 */
public class ConnectionHandler {
    final SocketServer server;
    private volatile boolean stopped;

    public ConnectionHandler(SocketServer server) {
        this.server = server;
    }

    /** Queues the call on the server's executor. */
    public void handle(Request request) {
        if (!stopped)
            new RequestTask(this, request);
    }

    void process(Request request) throws SQLException {
        Object result;
        try {
            Object target = server.handleRequest(request);
            if (target instanceof InternalConnection)
                result = CallInterface.response(request.code, request.reply, (InternalConnection) target);
            else if (target instanceof BaseStatement)
                result = CallInterface.response(request.code, request.reply, (BaseStatement) target);
            else if (target instanceof StatementResult)
                result = CallInterface.response(request.code, request.reply, (StatementResult) target);
            else
                result = buildResponse(request);
        } catch (SQLException e) {
            result = e;
        } catch (RuntimeException e) {
            result = SQLState.SQLException("Failed to run remote call " + request.code, e, 393216);
        }
        sendResult(request, result, request.reply);
        try {
            request.channel.dispatch(request.reply.getBuffer(), 0, request.reply.getCount());
        } finally {
            server.context.release(request.reply);
        }
    }

    /** The answer to a call on no object the server knows. */
    public static Object buildResponse(Request request) {
        try {
            return CallInterface.response(request.code, request.reply);
        } catch (SQLException e) {
            return e;
        }
    }

    /** Writes the answer packet of a call into out; a result that can't be written sends its error. */
    public static void sendResult(Request request, Object result, ByteArrayBuilder out) {
        try {
            writeResult(request, toWire(request, result), out);
        } catch (SQLException e) {
            try {
                writeResult(request, e, out);
            } catch (SQLException again) {
                out.reset();
            }
        }
    }

    private static void writeResult(Request request, Object value, ByteArrayBuilder out) throws SQLException {
        out.reset();
        out.setCount(4);
        out.writeByte((byte) request.data.length);
        out.write(request.data);
        out.writeInt(request.id);
        out.writeInt(request.code);
        ArgumentCodec.encode(out, value);
        out.putInt(0, out.getCount());
    }

    private static Object toWire(Request request, Object result) throws SQLException {
        if (result instanceof BaseStatement) {
            BaseStatement st = (BaseStatement) result;
            byte[] handle = new byte[request.data.length + 4];
            System.arraycopy(request.data, 0, handle, 0, request.data.length);
            NumberCodec.writeNumber(st.getId(), handle, request.data.length, 4);
            // A plain statement's answer is its handle alone; a prepared one's also its parameters.
            if (!(st instanceof java.sql.PreparedStatement))
                return handle;
            int params = st instanceof java.sql.PreparedStatement ? ((java.sql.PreparedStatement) st).getParameterMetaData().getParameterCount() : 0;
            return new Object[] {handle, new int[] {params}};
        }
        if (result instanceof ResultSet && !(result instanceof Serializable))
            return ArrayResultSet.copyOf((ResultSet) result);
        if (result instanceof java.sql.ResultSetMetaData && !(result instanceof Serializable))
            return ArrayResultSet.copyOf((java.sql.ResultSetMetaData) result);
        if (result != null && !(result instanceof Serializable))
            return SQLState.SQLException("The result of remote call " + request.code + " can't be sent: " + result.getClass().getName(), 393216);
        return result;
    }

    /** Sends a packet to every admin session. */
    public void send(ByteArrayBuilder packet) {
        try {
            server.dispatchData(packet.getBuffer(), 0, packet.getCount());
        } catch (SQLException e) {
            // a session that went away gets nothing
        }
    }

    /** Posts a notice to the admin sessions. */
    public void post(Message message) throws SQLException {
        ByteArrayBuilder b = new ByteArrayBuilder(128);
        Message.write(b, message.type, message.id, message.data);
        send(b);
    }

    public void stop() {
        stopped = true;
    }
}
