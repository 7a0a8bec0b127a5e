package com.dorlafen.msg.admin;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Context;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Notification;
import com.dorlafen.msg.ProtocolCodes;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.Session;
import com.dorlafen.msg.remote.RemoteClient;
import com.dorlafen.msg.remote.RemoteConnection;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.security.ByteSource;
import com.dorlafen.security.SecureCipher;

import java.sql.SQLException;

public class RemoteDispatcher extends RemoteClient implements Runnable
{
  private ServiceHost server;

  private volatile boolean stopped = false;

  protected RemoteDispatcher(final ServiceHost server,
      final RemoteConnection connection)
  {
    super(connection);
    this.server = server;
  }

  /**
   * No owner is passed, so sockets come from the protocol setting; the client starts with the
   * connection's shared data.
   */
  public static RemoteDispatcher create(final ServiceHost server, final int type, final String host,
      final String port, final String protocol, final int timeout, final Context ctx)
      throws SQLException
  {
    final RemoteConnection connection = RemoteConnection.open(null, type, host, port, protocol, timeout, ctx);
    final RemoteDispatcher rs = new RemoteDispatcher(server, connection);
    rs.setData(connection.getData());
    return rs;
  }

  @Override
  public void stop()
  {
    // Set before super.stop() so run() exits after its current iteration.
    this.stopped = true;
    super.stop();
  }

  /**
   * Polls messages from the remote server and dispatches them until stopped;
   * after about 30 idle seconds all services are synchronized.
   */
  @Override
  public final void run()
  {
    Notification noti;
    SerialBuffer sb;
    int idleTime = 0;
    while (!this.stopped)
    {
      sb = this.connection.pollMessage();
      if (sb != null)
      {
        try
        {
          noti = Notification.parse(sb, this.connection.getContext());
          if (noti != null)
          {
            idleTime = 0;
            this.dispatch(noti.type, noti.ids, noti.payload);
          }
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          // Returned to the pool even when parsing or dispatch throws.
          this.connection.setInbox(sb);
        }
      }
      else
      {
        // Only sleep time is counted. 30000 / 5 gives about 6000 empty polls before a sync, and
        // any parsed notification resets the count.
        if (idleTime > 30000)
        {
          idleTime = 0;
          this.syncAll();

        }
        else
        {
          try
          {
            Thread.sleep(5);
            idleTime += 5;
          }
          catch (final InterruptedException e)
          {
          }
        }
      }
    }
  }

  public Object[][] queryRows(final byte[] key) throws SQLException
  {
    Object[][] rows = null;
    byte[] ciphers;
    if (key == null)
    {
      ciphers = ProtocolCodes.DEFAULT_KEY;
    }
    else
    {
      ciphers = key;
    }
    // Eight-byte challenge built from the current time
    byte[] input = new byte[8];
    // Cast keeps the low 32 bits of the clock; the second int is that value minus a fixed offset.
    int time = (int) System.currentTimeMillis();
    ByteUtil.putInt(time, input, 0, 4);
    time -= 80298029;
    ByteUtil.putInt(time, input, 4, 4);
    SecureCipher cipher = new SecureCipher(
        new ByteSource(ciphers, 0, ciphers.length, false));
    Object[] resp = (Object[]) this.invoke(16777217,
        cipher.encrypt(input, 0, input.length));
    byte[] input2;
    byte[] buffer = (byte[]) resp[1];
    input2 = cipher.decrypt(buffer, 0, buffer.length);
    this.setData((byte[]) resp[0]);
    // An empty connection data array takes the first two bytes of the data returned by the server.
    if (this.connection.getData().length == 0)
    {
      this.connection.setData(ArrayUtil.copyRange(this.getData(), 0, 2));
    }
    rows = (Object[][]) SerialBuffer.readObject(input2,
        SerialBuffer.newIndex(), this.connection.getContext());
    return rows;
  }

  public void syncAll()
  {
    try
    {
      // Removals and additions are applied first, so the ids read below include restored services.
      // Any failure ends this pass, and another runs after the next idle period.
      this.applyRemovals(this.server.getServiceIds());
      final int[] sids = this.server.getServiceIds();
      for (int i = 0; i < sids.length; i++)
      {
        Server service = this.server.findServiceById(sids[i]);
        if (service != null)
        {
          this.applyIdChanges(sids[i], service.getSessionIds());
        }
      }
    }
    catch (Exception e)
    {

    }
  }

  public void applyRemovals(final int[] exist) throws SQLException
  {
    // The reply holds ids to remove at index 0 and service records to restore at index 1; removals
    // are dispatched before additions.
    Object[] rs = (Object[]) this.invoke(16777218, exist);
    if (rs != null)
    {
      int[] removals = (int[]) rs[0];
      Object[] added = (Object[]) rs[1];
      if (removals != null)
      {
        for (int i = 0; i < removals.length; i++)
        {
          this.dispatch(-103, new int[] { removals[i] }, null);
        }
      }
      if (added != null)
      {
        for (int i = 0; i < added.length; i++)
        {
          this.dispatch(-102, null, added[i]);
        }
      }
    }
  }

  public void applyIdChanges(final int parent, final int[] existing)
      throws SQLException
  {
    final Object[] rs = (Object[]) this.invoke(16777219, new int[][] {
        new int[] { parent }, existing });
    if (rs != null)
    {
      final int[] removals = (int[]) rs[0];
      final Object[] added = (Object[]) rs[1];
      if (removals != null)
      {
        for (int i = 0; i < removals.length; i++)
        {
          this.dispatch(-201, new int[] { parent, removals[i] }, null);
        }
      }
      if (added != null)
      {
        for (int i = 0; i < added.length; i++)
        {
          // The first element of each added record is the id array; -200 reads indexes 1 and 2 of
          // it.
          this.dispatch(-200, (int[]) ((Object[]) added[i])[0], added[i]);
        }
      }
    }
  }

  /**
   * Sends a string message to the remote server.
   */
  public void sendString(final String message) throws SQLException
  {
    this.invoke(16777233, message);
  }

  public void sendPair(final String id, final String message)
      throws SQLException
  {
    this.invoke(16777234, new Object[] { id, message });
  }

  /**
   * Sends a string message to the remote server.
   */
  public  void sendSignal(final String message) throws SQLException
  {
    this.invoke(16777235, message);
  }

  /**
   * Codes other than -102 and -999 need ids[0] to select the service; when no service is found,
   * dispatch ends.
   */
  private void dispatch(final int code, final int[] ids, final Object payload)
      throws SQLException
  {
    Server service = null;
    if (code == -102)
    {
      service = this.server.restoreService((Object[]) payload);
    }
    else if (code == -104)
    {
      service = this.server.findServiceById(ids[0]);
      this.server.restoreFromSnapshot(service, (Object[]) payload);
    }
    else if (code == -999)
    {
      System.err.println(payload);
      return;
    }
    else
    {
      service = this.server.findServiceById(ids[0]);
    }
    if (service == null)
    {
      return;
    }
    MessageConnection connection;
    switch (code)
    {
      // service level notifications
      case -104:
      case -103:
      case -101:
      case -100:
        this.server.applyAction(code, service);
        break;
      // connection added
      case -200:
        new ServiceConnection(ids[1], ids[2],
            service.getConfig(), service).register();
        break;
      // label changes
      case -203:
      case -202:
        connection = service.findChild(ids[1]);
        if (connection != null)
        {
          ((ServiceConnection) connection).setLabel((String) payload);
          // Listeners receive the positive code, 202 or 203.
          connection.dispatch(-code, connection);
        }
        break;
      // session removed
      case -301:
        connection = service.findChild(ids[1]);
        if (connection != null)
        {
          Session ss = connection.findSession(ids[2]);
          if (ss != null)
          {
            ss.close();
          }
        }
        break;
      // connection removed
      case -201:
        connection = service.findChild(ids[1]);
        if (connection != null)
        {
          connection.close();
        }
        break;
      // service invoked
      case -300:
        connection = service.findChild(ids[1]);
        if (connection != null)
        {
          connection.dispatch(300,
              this.server.createSession(ids[2], payload, connection));
        }
        break;
      default:
        break;
    }
  }

}
