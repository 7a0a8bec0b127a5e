/*
 * Client side of remote administration. connect attaches a connector, and handshake exchanges a
 * DES-encrypted block using the key and returns the remote server's handle data. run is started on
 * its own thread; it polls replies and turns each packet into updates of AdminState.server and its
 * sessions. When no reply arrives for over 30 seconds, run resyncs server and statement ids with
 * the remote side. The remaining methods send commands through invokeWith.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.SQLState;
import com.valsalia.security.DES;
import com.valsalia.security.DesKey;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.Packet;
import com.valsalia.sql.common.ProtocolUtil;
import com.valsalia.sql.common.SessionBase;
import com.valsalia.sql.remote.RemoteConnector;
import com.valsalia.sql.remote.RemoteObject;

import java.sql.SQLException;

public class RemoteAdminClient extends RemoteObject implements Runnable
{
  /**
   * volatile so the polling thread sees a close() made from another thread and leaves its loop.
   */
  private volatile boolean closing = false;

  protected  RemoteAdminClient(byte[] configedKey)
    {
      super(configedKey);
    }

    public static RemoteAdminClient connect(int scheme, String host, int port, int timeout) throws SQLException
    {
      RemoteConnector connector=RemoteConnector.acquire(scheme,host,port,timeout);
      RemoteAdminClient client= new RemoteAdminClient(connector.getPayload());
      client.attach(connector);
      return client;
    }

  protected void close()
  {
    closing=true;
    super.release();
  }

    public final void run()
    {
      // Counts the milliseconds slept without a reply, in 5 ms steps. Only a decoded packet resets
      // it, so syncState runs once the count passes 30000, after 6001 empty sleeps in a row.
      int timeUnused=0;
      while (!closing)
      {
        ExpandableByteStream bytes= session.pollReply();
        if (bytes!=null)
        {
          try
          {
            Packet packet=Packet.readResponse(bytes);
            if (packet == null)
            {
              // An unreadable reply is skipped, but the finally block still returns its buffer to
              // the session.
              continue;
            }
            timeUnused=0;
            dispatch(packet.status,packet.indexes,packet.payload);
          }
          catch(Exception e){ e.printStackTrace(); }
          finally { session.returnBuffer(bytes); }
        }
        else if (timeUnused>30000)
        {
          timeUnused=0;
          syncState();
        }
        else
        {
          try
          {
            Thread.sleep(5);
            timeUnused+=5;
          } catch (InterruptedException e)
          {}
        }
      }

    }

  public Object[][] handshake(byte[]key) throws SQLException
  {
    if (key==null)
      throw SQLState.SQLException("No right to use remote control", 270338);
    byte[] date=new byte[8];
    // The low 32 bits of the current time, followed by that value minus a fixed constant, fill the
    // 8-byte block that is encrypted with key and sent.
    int time=(int)(System.currentTimeMillis());
    ByteUtil.writeInt(time, date, 0, 4);
    ByteUtil.writeInt((time-19720829), date, 4, 4);
    DES des=new DES(new DesKey(key, 0, key.length, false));
    Object[] a= (Object[])invokeWith(0x10000001, des.encrypt(date,0,date.length));
    // The reply holds the handle bytes and an encrypted block. The block is decrypted with the
    // same key and deserialized into the rows returned.
    date=(byte[])a[1];
    date=des.decrypt(date,0,date.length);
    handle= (byte[])a[0];
    // The session payload is replaced only when it is empty, using the first two bytes of the
    // handle.
    if (session.getPayload().length==0)
      session.setPayload(ArrayUtil.copyRange(handle,0,2));
    return (Object[][])ProtocolUtil.deserialize(date, 0, date.length);
  }

  public void syncState()
  {
    // Any exception is swallowed, so a failed sync just waits for the next idle period.
    try
    {
      syncServers(AdminState.server.getHandleIds());
      int[]handles=AdminState.server.getHandleIds();
      for (int i=0;i<handles.length;i++)
      {
        ConnectionEntry handle=AdminState.server.findById(handles[i]);
        if (handle==null) continue;
        syncTables(handles[i],handle.getStatementIds());
      }
    }
    catch (Exception ex) { }
  }

  public void syncServers(int[]ids) throws SQLException
  {
    // The reply pairs ids to dispatch as -103 with serialized handles to restore through -102; a
    // null reply changes nothing.
    Object[] a=(Object[])invokeWith(0x10000002, ids);
    if (a==null) return;
    ids=(int[])a[0];
    Object[] bs=(Object[])a[1];
    if (ids!=null)
    {
      for (int i=0;i<ids.length;i++)
        dispatch(-103,new int[]{ids[i]},null);
    }
    if (bs!=null)
    {
      for (int i=0;i<bs.length;i++)
        dispatch(-102,null,bs[i]);
    }
  }

  public void syncTables(int serverId,int[]ids) throws SQLException
  {
    // Sends the server id together with its known statement ids. Ids in the reply are dispatched
    // as -201, which closes those statements. Each returned object, whose first element is its
    // index array, is dispatched as -200, which creates a session.
    Object[]a=(Object[])invokeWith(0x10000003, new int[][]{{serverId},ids});
    if (a==null) return;
    ids=(int[])a[0];
    Object[]os=(Object[])a[1];
    if (ids!=null)
    {
      for (int i=0;i<ids.length;i++)
        dispatch(-201,new int[]{serverId,ids[i]},null);
    }
    if (os!=null)
    {
      for (int i=0;i<os.length;i++)
        dispatch(-200,(int[])((Object[])os[i])[0],os[i]);
    }
  }

  public void sendText(String script) throws SQLException
  {
    invokeWith(0x10000011, script);
  }

  public void sendKeyValue(String key,String value) throws SQLException
  {
    invokeWith(0x10000012, new Object[]{key,value});
  }

  public void sendName(String name) throws SQLException
  {
    invokeWith(0x10000013, name);
  }

  private void dispatch(int code, int[] indexes, Object payload) throws SQLException
  {
    // -102 restores a handle from the payload, -9999 prints the payload and stops, and every other
    // code finds the handle by indexes[0]. If no handle results, the message is dropped.
    ConnectionEntry handle=null;
    SessionBase query=null;
    ServerConnection transact=null;
    switch(code)
    {
    case -102: handle= AdminState.server.restoreHandle((Object[])payload); break;
    case -9999: System.err.println(payload); return;
    default: handle= AdminState.server.findById(indexes[0]); break;
    }
    if (handle==null) return;

    switch(code)
    {
    case -100 :
    case -101 :
    // Server-level codes go to the dispatcher with their negative code unchanged.
    case -103 :  AdminState.dispatcher.doTransaction(code,handle); break;

    case -200 :
           // indexes[1] and indexes[2] become the session's two constructor numbers, and the new
           // session announces itself with code 200.
           query=new ConnectionImpl(indexes[1],indexes[2],handle.getInfo(),handle);
           query.doTransaction(200,query);
           break;

    case -202 :
    case -203 :
         query=handle.findStatement(indexes[1]);
         if (query!=null)
         {
           ((ConnectionImpl)query).setName((String)payload);
           // After the name is set from the payload, negating turns -202 or -203 into the 202 or
           // 203 event for that session.
           query.doTransaction(-code,query);
         }
         break;

    case -201 :
         query=handle.findStatement(indexes[1]);
         if (query!=null) query.close(); break;

    case -300 :
         query=handle.findStatement(indexes[1]);
         if (query!=null)
         {
           String[] a=(String[])payload;
           // The payload's four strings and indexes[2] build the table object, which is announced
           // on the session as 300.
           query.doTransaction(300,new ServerConnection(indexes[2],a[0],a[1],a[2],a[3],query));
         }
         break;

    case -301 :
         query=handle.findStatement(indexes[1]);
         if (query!=null)
         {
           // -301 executes the table object found by indexes[2]; a missing session or object is
           // ignored.
           transact=(ServerConnection)query.findTransaction(indexes[2]);
           if (transact!=null) transact.execute();
         }
         break;
    }
  }

  /**
   * The log of a connection kept by the server this admin controls: open registers the
   * connection there, write logs a statement under it, close drops it.
   */
  protected void open(String name) throws SQLException
  {
    invokeWith(268435473, name);
  }

  protected void write(String name, String message) throws SQLException
  {
    invokeWith(268435474, new Object[] {name, message});
  }

  protected void close(String name) throws SQLException
  {
    invokeWith(268435475, name);
  }

  /** The address of the server this admin controls. */
  public String getHost()
  {
    return session.getHost();
  }

  public int getPort()
  {
    return session.getPort();
  }
}
