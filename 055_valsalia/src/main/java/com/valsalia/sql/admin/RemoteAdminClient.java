package com.valsalia.sql.admin;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.security.DES;

import java.sql.SQLException;

/**
 * <p>Remote admin client. It talks to a remote admin server, receives its events
 * and forwards them to the local admin state.</p>
 */

public class RemoteAdminClient extends com.valsalia.sql.remote.RemoteCommand implements java.lang.Runnable {
     private boolean stopped = false;

    protected RemoteAdminClient(byte[] header) {
        super(header);
    }

    public static RemoteAdminClient connect(int type, String name, int port,
                                           String ip, int timeout) throws SQLException {
        com.valsalia.sql.remote.RemoteChannel channel = com.valsalia.sql.remote.RemoteChannel.open(type, name, port, ip,
                timeout);
        RemoteAdminClient client = new RemoteAdminClient(channel.getBuffer());
        client.attach(channel);
        return client;
    }

    protected void close()
    {
        stopped = true;
        super.close();
    }

    public final void run() {
        int i = 0;
        while (!this.stopped) {
            ByteArrayBuilder buffer = session.takeBuffer();
            if (buffer != null) {
                try {
                    com.valsalia.sql.common.IndexedMessage msg = com.valsalia.sql.common.IndexedMessage.readResponse(buffer);
                    if (msg != null) {
                        i = 0;
                        dispatch(msg.requestId, msg.indices, msg.payload);
                    }
                } catch (Exception ex) {
                }
                finally
                {
                    session.releaseBuffer(buffer);
                }
            } else {
                if (i > 30000) {
                    i = 0;
                    syncTables();
                } else {
                    try {
                        Thread.sleep(5L);
                        i += 5;
                    } catch (InterruptedException ex1) {
                    }
                }
            }
        }

    }

    public Object[][] exchange(byte[] key) throws SQLException {
        if (key == null) {
            key = com.valsalia.global.RemoteConstants.PROTOCOL_HEADER;
        }
        byte[] bytes = new byte[8];
        int i = (int) System.currentTimeMillis();

        com.valsalia.global.ByteUtils.writeIntAt(i, bytes, 0, 4);
        com.valsalia.global.ByteUtils.writeIntAt(i - 80298029, bytes, 4, 4);
        DES des = new DES(new com.valsalia.security.DESKey(key, 0, key.length, false));
        bytes = des.encryptPadded(bytes, 0, bytes.length);
        Object[] stateRet = (Object[]) sendRequestWithArg(0x10000001, bytes);
        bytes = (byte[]) stateRet[1];
        bytes = des.decryptPadded(bytes, 0, bytes.length);
        sqlBytes = (byte[]) stateRet[0];
        if(session.getBuffer().length == 0)
            session.setBuffer(com.valsalia.global.ArrayUtil.copyRange(sqlBytes, 0, 2));
        return (Object[][]) com.valsalia.sql.common.ObjectSerializer.readSerializedBytes(bytes, 0, bytes.length);
    }

    public void syncTables() {
        try {
            applyRemovals(AdminState.server.getAllIds());
            int[] connectionIds = AdminState.server.getAllIds();
            for (int i = 0; i < connectionIds.length; i++) {
                com.valsalia.sql.common.ConnectionPool connection = AdminState.server.findById(connectionIds[i]);
                if (connection != null) {
                    applyLogicalChanges(connectionIds[i], connection.getConnectionIds());
                }
            }
        } catch (Exception ex) {

        }
    }

    public void applyRemovals(int[] connectionIds) throws SQLException {
        Object[] removals = (Object[]) sendRequestWithArg(0x10000002, connectionIds);
        if (removals != null) {
            int[] physicalIds = (int[]) removals[0];
            Object[] logicalIds = (Object[]) removals[1];
            if (physicalIds != null) {
                for (int i = 0; i < physicalIds.length; i++) {
                    dispatch(-103, new int[] {physicalIds[i]}, null);
                }
            }
            if (logicalIds != null) {
                for (int i = 0; i < logicalIds.length; i++) {
                    dispatch(-102, null,logicalIds[i]);
                }
            }
        }
    }

    public void applyLogicalChanges(int connectionId, int[] tableIds) throws SQLException {
        Object[] changes = (Object[]) sendRequestWithArg(0x10000003, new int[][] {
                                                 {connectionId}, tableIds});
        if (changes != null) {
            int[] removedIds = (int[]) changes[0];
            Object[] addedPairs = (Object[]) changes[1];
            if (removedIds != null) {
                for (int i = 0; i < removedIds.length; i++) {
                    dispatch(-201, new int[] {connectionId,removedIds[i]}, null);
                }
            }
            if (addedPairs != null) {
                for (int i = 0; i < addedPairs.length; i++) {
                    Object[] pair = ((Object[]) addedPairs[i]);
                    dispatch(-200, ((int[]) pair[0]), addedPairs[i]);
                }
            }
        }
    }

    public void sendUrl(String url) throws SQLException {
        sendRequestWithArg(0x10000011, url);
    }

    public void sendPair(String schema,String file) throws SQLException {
        sendRequestWithArg(0x10000012, new Object[]{schema,file});
    }

    public void sendText(String cmd) throws SQLException {
          sendRequestWithArg(0x10000013, cmd);
    }
    /**
     * <p>Handles an admin event received from the remote side.</p>
     * @param actionId event code
     * @param ids ids of the connection pool, the connection and the statement
     * @param ex event payload
     */
      private void dispatch(int actionId, int[] ids, Object ex) throws
                            SQLException {
         com.valsalia.sql.common.ConnectionPool connection = null;
         if (actionId == -102)
         {
             connection = AdminState.server.restoreConnection((Object[]) ex);
         }
         else
         {
             if (-9999 == actionId)
             {
                 System.err.println(ex);
                 return;
             }
             connection = AdminState.server.findById(ids[0]);
         }
        if (connection == null)return;
        com.valsalia.sql.common.ConnectionBase pooledConnection;
        switch (actionId) {
        case -301:
        {
            ConnectionInfo state = null;
            pooledConnection = connection.findConnection(ids[1]);
            if (pooledConnection != null) {
                state = (ConnectionInfo)pooledConnection.findStatement(ids[2]);
                if (state != null)
                    state.reconnect();
            }
        }
        break;
        case -300:
        {
            pooledConnection = connection.findConnection(ids[1]);
            if (pooledConnection != null) {
                String[] params = (String[])ex;
                pooledConnection.doTransaction(300, new ConnectionInfo(ids[2],params[0],params[1],params[2],params[3],pooledConnection));
            }
        }
        break;
        //The following is logical table state
        case -203:
        case -202:
            pooledConnection = connection.findConnection(ids[1]);
            if(pooledConnection!=null)
            ((AdminConnection2)pooledConnection).setLabel((String)ex);
            pooledConnection.doTransaction( -actionId, pooledConnection);
            break;
        case -201:
            pooledConnection = connection.findConnection(ids[1]);
            if(pooledConnection!=null)
              pooledConnection.close();
            break;
        case -200:
              pooledConnection = new AdminConnection2(ids[1], ids[2],connection.getConfig() ,connection);
              pooledConnection.doTransaction(200, pooledConnection);
            break;
        case -103:
        case -101:
        case -100:
            AdminState.serverContext.doTransaction(actionId, connection);
            break;
        default:break;
        }

    }
}
