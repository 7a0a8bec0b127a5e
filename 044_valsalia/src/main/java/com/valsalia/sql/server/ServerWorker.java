/*
 * Runs a polling loop on a pool thread that serves two queues: control messages and error packets
 * on the response queue, and client requests on the request queue. Each pass handles at most one
 * response, and takes a request only when no response was waiting, so responses are drained first.
 * A request is resolved to a target by the listener and answered through CallInterface. The answer
 * is turned into wire form, with statements and result sets becoming handles with appended ids,
 * and written back through the request's own handler. Buffers are borrowed from the listener's
 * pool and returned in finally blocks.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.LinkedDeque;
import com.valsalia.global.QueryResult;
import com.valsalia.global.SQLState;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.CachedResultSet;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.HxttPreparedStatement;
import com.valsalia.sql.JdbcStatement;
import com.valsalia.sql.admin.RemoteControl;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.Packet;
import com.valsalia.sql.common.ProtocolUtil;
import com.valsalia.sql.common.SessionBase;

import java.sql.DriverManager;
import java.sql.SQLException;

public class ServerWorker
    implements Runnable {
    /**
     * Offers and removals on each queue synchronize on that queue's own monitor.
     */
    private LinkedDeque requestQueue = new
        LinkedDeque();
    private LinkedDeque responseQueue = new
        LinkedDeque();
    protected void enqueueRequest(RequestPacket request) {
        synchronized (requestQueue) {
            requestQueue.offerLast(request);
        }
    }

    protected void enqueueMessage(ExpandableByteStream message) {
        synchronized (responseQueue) {
            responseQueue.offerLast(message);
        }
    }

    protected void enqueueError(Packet error) {
        synchronized (responseQueue) {
            responseQueue.offerLast(error);
        }
    }

    protected ServerWorker(SocketListener server) {
        this.server = server;
        // Starts itself on the pool's workers inside the constructor, so no separate start call is
        // needed.
        server.pool.workers.start(this);
    }

    protected void finalize() throws SQLException {
        stop();
        // Stops the loop and drops both queues.
        requestQueue = responseQueue = null;
    }

    protected SocketListener server;
    /**
     * Volatile, so a stop call from another thread ends the run loop at its next check.
     */
    private volatile boolean stopped = false;

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
    }

    public final void run() {
        int noactive = 0;
        while (! (stopped)) {
            Object response = null;
            // fetch a response message
            synchronized (responseQueue) {
                if (responseQueue.size() > 0) {
                    response = responseQueue.removeFirst();
                }
            }

            if (response != null) {
                // Control messages are run here. Any exception, including a ClassCastException
                // from parameters of the wrong shape, is queued back as an error packet with
                // status 9999, and the buffer returns to the pool either way.
                if (response instanceof ExpandableByteStream) {
                    ExpandableByteStream byteStream = (ExpandableByteStream) response;
                    try {
                        dispatchMessage(byteStream);
                    }
                    catch (Exception e) {
                        enqueueError(new Packet(9999, null, e));
                    }
                    finally {
                        server.pool.releaseBuffer(byteStream);
                    }
                    continue;
                }
                // error message.
                try {
                    // Any other response is an error packet; a failure while sending it is dropped
                    // so the loop keeps going.
                    sendError( (Packet) response);
                }
                catch (SQLException ex38) {
                }
                continue;
            }

            RequestPacket request = null;
            // LOOK FOR NEW REQUESTS.
            synchronized (requestQueue) {
                if (requestQueue.size() > 0) {
                    request = (RequestPacket) requestQueue.removeFirst();
                }
            }

            // A request runs inline on this thread in any of these cases: its op is a wide flag or
            // simple type, both queues are now empty, or more than 400 pool workers are active.
            // Otherwise it is handed to a DispatchTask. An inline failure is queued as a 9999
            // error packet.
            if (request != null) {
                // --Dispatch request
                if (ProtocolUtil
                    .isWideFlag(request.op) ||
                    ProtocolUtil.isSimpleType(request.op) ||
                    requestQueue.size() + responseQueue.size() == 0 ||
                    server.pool.workers.activeCount() > 400) {
                    try {
                        processRequest(request);
                    }
                    catch (SQLException ex2) {
                        enqueueError(new Packet(9999, null, ex2));
                    }

                }
                else {
                    new
                        DispatchTask(this, request);
                }
            }

            // Release CPU resources.
            if (requestQueue.size() + responseQueue.size() == 0) {
                // Sleeps 5 ms only when both queues are empty, so a worker with queued work loops
                // without pause.
                try {
                    Thread.sleep(5);
                    noactive += 5;
                }
                catch (InterruptedException ex) {
                }
            }
        }
        // 清理所有资源
        requestQueue.clear();
        // Together with the request queue cleared just above, this drops anything still queued at
        // stop without sending it.
        responseQueue.clear();
    }

    /**
     * Returns a new array holding bv followed by append, written as four bytes by
     * ByteUtil.writeInt. Each call lengthens a handle by 4 bytes, which moves it one level in the
     * length ranges closedError uses: an 8-byte handle, read there as a connection, becomes 12
     * bytes, read as a statement.
     */
    private byte[] appendInt(byte[] bv, int append) {
        byte[] nv = new
            byte[bv.length + 4];
        System.arraycopy(bv, 0, nv, 0, bv.length);
        ByteUtil.writeInt(append, nv,
                        bv.length, 4);
        return nv;
    }

    protected void processRequest(RequestPacket request) throws SQLException {

        // CALL OPERATION and keep result.
        Object target = server.handleRequest(
            request);
        // A null target means the handle no longer resolves, so closedError supplies the answer.
        // Otherwise buildResponse runs the operation and returns any SQLException as the value.
        Object response = target == null ?
            closedError(request) :
            buildResponse(request.op, request.arg,
                          target);
        {
            ExpandableByteStream buf = server.pool.borrowBuffer();
            QueryResult p = new
                QueryResult(request.handle,
                            request.requestId, request.op,
                            buf);
            server.pool.releaseBuffer(buf);
        }

        // Transform ResultSet List into RowSet or CachedResultSet stubs.
        switch (request.op) {
            // For these ops, each CachedResultSet in the result array is replaced. If a
            // CachedRowSet copy is made, the copy is sent and the server-side set is closed. If
            // not, the set stays open for later calls and a stub is sent: the handle plus result
            // set id, the column infos, the cursor name and the concurrency.
            case 16385:
            case 16386:
                if (! (response instanceof Object[])) {
                    break;
                }
                Object[] r = (Object[]) response;
                for (int i = 0; i < r.length; i++) {
                    if (r[i] instanceof CachedResultSet) {
                        CachedResultSet n = (CachedResultSet) r[i];
                        if ( (r[i] = n.toCachedRowSet()) != null) {
                            n.close();
                        }
                        else {
                            r[i] = new
                                Object[] {
                                appendInt(request.handle,
                                          n.getResultSetId()),
                                n.createColumnInfos(),
                                n.findCursorName(),
                                new
                                int[] {
                                n.getConcurrency()}};
                        }
                    }
                }
                break;
            // A prepared statement goes back as its extended handle plus its parameter count. Op
            // 8193 below sends a plain statement as the extended handle alone.
            case 8194:
                if (response instanceof
                    HxttPreparedStatement) {
                    HxttPreparedStatement
                        s = (HxttPreparedStatement)
                        response;
                    response = new
                        Object[] {
                        appendInt(request.handle,
                                  s.getStatementId()),
                        new
                        int[] {
                        s.getParamCount()}};
                }
                break;
            case 8193:
                if (response instanceof
                    JdbcStatement) {
                    JdbcStatement
                        s = (JdbcStatement)
                        response;
                    response = appendInt(
                        request.handle,
                        s.getStatementId());
                }
                break;
        }

        ExpandableByteStream out = server.pool.
            borrowBuffer();
        // The output buffer returns to the pool even if writing or sending fails.
        try {
            writeResponse(request, response,
                          out);
            request.handler.send(out.getBuffer(),
                           0, out.getCount());
        }
        finally {
            server.pool.releaseBuffer(out);
        }
    }

    /**
     * Frames a response as a 4-byte total length, a 1-byte handle length, the handle, requestId
     * and op as ints, then the serialized body. For example, an 8-byte handle puts 21 header bytes
     * before the body. If the response cannot be serialized, the SQLException is serialized in its
     * place; if that fails too, the body is left as written.
     */
    protected static void writeResponse(
        RequestPacket request, Object response,
        ExpandableByteStream out) {
        out.reset();
        // The length slot is filled last, once the count is known, and its value includes these
        // four bytes.
        out.setCount(4); /// reserve for count.
        // Attach header
        out.writeByte( (byte)
                        request.handle.length);
        out.write(request.handle);
        out.writeInt(request.requestId);
        out.writeInt(request.op);

        // Attach body
        try {
            ProtocolUtil.serialize(out,
                                 response);
        }
        catch (SQLException ex) {
            try {
                ProtocolUtil.serialize(out,
                                     ex);
            }
            catch (SQLException ex3) {
            }
        }
        out.putInt(0, out.getCount());
    }

    /**
     * Handles listener control messages. The first int is a command code, and the remaining bytes
     * deserialize to its parameters: an int[] whose first entry is a connection id for every
     * command except 102. Unknown codes are ignored.
     */
    protected void dispatchMessage(
        ExpandableByteStream stream) throws SQLException {
        int cmd = stream.getInt(0);
        Object paras = ProtocolUtil.
            deserialize(stream.getBuffer(), 4,
                       stream.getCount() - 4);
        switch (cmd) {
            case 100:
                ConnectionEntry conn = server.pool.getConnection(
                    ( (int[]) paras)[0]);
                if (conn != null) {
                    conn.start();
                }
                break;
            case 101:
                conn = server.pool.getConnection(
                    ( (int[]) paras)[0]);
                if (conn != null) {
                    conn.closeAll();
                }
                break;
            case 102:
                // Command 102 passes the second element of an Object[] parameter array.
                server.pool.closePooledConnection(
                    (Object[]) ( (Object[]) paras)[1]);
                break;
            case 103:
                conn = server.pool.getConnection(
                    ( (int[]) paras)[0]);
                server.pool.recycle(conn);
                break;
            case 201:
                int[] id = (int[]) paras;
                conn = server.pool.getConnection(id[0]);
                if (conn != null) {
                    // Command 201 closes statement id[1] of connection id[0], if both are still
                    // found.
                    SessionBase res = conn.
                        findStatement(id[1]);
                    if (res != null) {
                        res.close();
                    }
                }
                break;
            case 200:
                id = (int[]) paras;
                conn = server.pool.getConnection(id[0]);
                if (conn != null) {
                    // Command 200 opens a connection through DriverManager with this entry's long
                    // name and does not keep it.
                    DriverManager.getConnection(
                        conn.getLongName());
                }
                break;
        }
    }

    /**
     * Answers a request whose target no longer resolves. Op 4099 gets null and op 4100 gets TRUE.
     * Any other op gets an SQLException returned as a value, naming the closed level by handle
     * length; a 10-byte handle, for example, reports "Remote statement has been closed."
     */
    protected static Object closedError(
        RequestPacket request) {
        if (request.op == 4099) {
            return null;
        }
        if (request.op == 4100) {
            return Boolean.TRUE;
        }
        String found;
        if (request.handle.length == 2) {
            found = "control";
        }
        else if (request.handle.length <= 4) {
            found = "server";
        }
        else if (request.handle.length <= 8) {
            found = "connection";
        }
        else if (request.handle.length <= 12) {
            found = "statement";
        }
        else {
            found = "resultSet";
        }
        return SQLState.
            SQLException("Remote " + found +
                         " has been closed.",
                         393216);
    }

    private void sendError(Packet error) throws SQLException {
        ExpandableByteStream out = server.pool.
            borrowBuffer();
        try {
            // The status is negated on the wire, so the 9999 errors queued by run go out as -9999.
            // The packet goes through the listener's dispatchData, not through a request handler.
            Packet.writeRequest(out, -error.status,
                                error.indexes,
                                error.payload);
            server.dispatchData(out.getBuffer(),
                              0, out.getCount());
        }
        finally {
            server.pool.releaseBuffer(out);
        }
    }

    /**
     * Chooses the CallInterface.response overload by target type. An SQLException is returned as
     * the result, so the client receives it as the response body.
     */
    private static Object buildResponse(int op,
                                        ExpandableByteStream stream,
                                        Object target) {
        Object result;
        try {
            if (target instanceof BaseConnection) {
                result = CallInterface.response(op,
                    stream, (BaseConnection) target);
            }
            else if (target instanceof JdbcStatement) {
                result = CallInterface.response(op,
                    stream, (JdbcStatement) target);
            }
            else if (target instanceof CachedResultSet) {
                result = CallInterface.response(op,
                    stream, (CachedResultSet)target);
            }
            else {
                // A ClientSessionHandle is released on op 4099 with a null reply; other ops on it
                // go to RemoteControl. Targets of any other type use the overload without a
                // target.
                if (target instanceof com.valsalia.sql.server.ClientSessionHandle) {
                    if (op == 4099) { // close ClientSessionHandle
                        ( (com.valsalia.sql.server.ClientSessionHandle) target).release();
                        result = null;
                    }
                    else {
                        result = RemoteControl.dispatchRemoteCall(op, stream);
                    }
                }
                else {
                    result = CallInterface.response(op, stream);
                }
            }
        }
        catch (SQLException se) {
            result = se;
        }
        return result;

    }

}
