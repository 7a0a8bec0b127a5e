/*
 * Opens JDBC connections to a remote database server over one of two transports, RMI or a socket.
 * connect parses the URL and properties into ConnectionProperties and uses the server type to
 * choose a path. The RMI path looks up a stub in the server's registry and wraps the connection it
 * returns in a RemoteConnection. The socket path opens a low-level remote connection through the
 * static connect, which a RemoteProtocol then wraps. On both paths the new connection gets
 * notifyAdd before it is returned.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.ErrorCodeBase;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.sql.JdbcDrivers;
import com.valsalia.sql.HxttDriver;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class RemoteDriver extends HxttDriver
{
   //注册这个驱动.
  static
  {
    // Runs once, when the class is initialized, so loading the class is enough to register an
    // instance.
    register(new RemoteDriver());
  }
  /**
   * 构造函数.
   */
  public RemoteDriver()
  {
    super(0);
  }
  /**
   * 通过不同类型的协议建立连接
   *
   * @param url 连接地址
   * @param info 连接属性.
   * @return 连接, 或者null.
   * @throws SQLException 如果连接失败则抛出异常.
   */
  public Connection connect(String url, Properties info) throws SQLException
  {
    // Returning null rather than throwing follows the JDBC rule for URLs this driver does not
    // handle, so other drivers can try them.
    if(!acceptsURL(url) || info==null)
    {
      return null;
    }
    ConnectionProperties cp = JdbcDrivers.connectWithDriver(driverId,url,info);
    if(cp.rawUrl == null || cp.host == null)
    {
      return null;
    }
    // Server type 3 selects the RMI path; any other value falls through to the socket path.
    switch(cp.serverType)
    {
    case 3:
      return connectRmi(cp);
    default:
      return connectSocket(cp);
    }
  }
  public String toString()
  {
    return "HXTT Remote 3.1.005";
  }
  /**
   * 建立socket连接
   *
   * @param cp cp
   * @return 连接
   * @throws SQLException 连接失败, 抛出异常
   */
  private Connection connectSocket(ConnectionProperties cp)
      throws SQLException
  {
    try
    {
      // A socket class set on the connection wins over the system property; if reading the system
      // property is forbidden, socketClass stays null.
      String socketClass = cp.properties.getProperty("hxtt.socketclass");
      if(socketClass == null)
      {
        try
        {
          socketClass = System.getProperty("hxtt.socketclass");
        }
        catch(SecurityException e)
        {
        }
      }
      RemoteConnection2 conn = connect(cp,null,socketClass);
      conn.notifyAdd();
      return conn;
    }
    catch(SQLException e)
    {
      // Rewraps any failure into a new SQLException with code 32768 and the cause's text in the
      // message.
      throw SqlErrors.createSqlException(
          "Failed to connect to remote database: " + e.toString(),
          32768);
    }
  }
  /**
   * RMI连接
   *
   * @param cp cp
   * @return conn
   * @throws SQLException 连接错误, 抛出异常 SQLException
   */
  private Connection connectRmi(ConnectionProperties cp)
      throws SQLException
  {
    RemoteStub remote = lookupStub(cp);
    if(remote == null) { return null; }
    try
    {
      RemoteConnection conn = new RemoteConnection(
        remote.connect(cp.rawUrl, cp.properties),
        cp,null);
      conn.notifyAdd();
      return conn;
    }
    catch(RemoteException e)
    {
      throw SqlErrors.createSqlException(
          "Failed to connect to remote database: " + e.toString(),
          32768);
    }
  }

  // 在RMI注册表中查找数据库, 找不到时逐级去掉路径的最后一段再试.
  private RemoteStub lookupStub(ConnectionProperties cp) throws SQLException
  {
    try
    {
      // Integer.parseInt throws NumberFormatException on a missing or non-numeric port, and the
      // catch below does not handle it.
      Registry r = LocateRegistry.getRegistry(cp.host, Integer.parseInt(cp.port));
      // The service is bound under the driver name of the URL it serves (ConnectionProperties.fullUrl).
      String name = cp.properties.getProperty("hxtt.jdbc.subprotocol", JdbcDrivers.getDriverName(cp.kind))
          + ErrorCodeBase.serverTypeNames[cp.serverType] + '/';
      String name1 = name + cp.database;
      // The lowercased name is tried first and the original-case name1 second.
      name = name + cp.database.toLowerCase();
      String db = cp.database;
      for(;;)
      {
        try
        {
          return (RemoteStub) r.lookup(name);
        }
        catch(NotBoundException e1)
        {
          // Trims database and name together; for "a/b/c" it tries .../a/b/c, then .../a/b, then
          // .../a, and stops there or on a leading '/'.
          int i = db.lastIndexOf('/');
          if(i <= 0) { break; }
          db = db.substring(0, i);
          if(i > 0) { name = name.substring(0, name.lastIndexOf('/')); }
        }
      }
      // Repeats the same trimming search with the original-case database name.
      name = name1;
      db = cp.database;
      for(;;)
      {
        try
        {
          return (RemoteStub) r.lookup(name);
        }
        catch(NotBoundException e2)
        {
          int i = db.lastIndexOf('/');
          if(i <= 0) { break; }
          db = db.substring(0, i);
          if(i > 0) { name = name.substring(0, name.lastIndexOf('/')); }
        }
      }
      throw SqlErrors.createSqlException(
          "Failed to find remote database for "+ cp.rawUrl,
          32768);
    }
    catch(RemoteException e)
    {
      throw SqlErrors.createSqlException(
          "Failed to connect to remote database for "+ cp.rawUrl
          + " because " + e,
          32768);
    }
  }

  /**
   * connect
   *
   * @param cp cp
   * @param pm EventTarget
   * @param socketClass String
   * @return RemoteConnection2
   * @throws SQLException SQLException
   */
  public static RemoteConnection2 connect(ConnectionProperties cp, EventTarget pm, String socketClass)
      throws SQLException
  {
    int serverType = ErrorCodeBase.parseServerType(
      cp.properties.getProperty("serverType"));
    // lockTimeout defaults to 30000 when unset, and smaller values are raised to 8000; "5000"
    // becomes 8000, while "12000" is kept.
    int lockTimeout = 30000;
    String s = cp.properties.getProperty("lockTimeout");
    if(s != null)
    {
      lockTimeout = Integer.parseInt(s);
      if(lockTimeout < 8000) { lockTimeout = 8000; }
    }
    com.dorlafen.msg.remote.RemoteConnection rc = com.dorlafen.msg.remote.RemoteConnection.connect(
      null, serverType, cp.host, cp.port, socketClass, lockTimeout, null);
    return RemoteProtocol.createConnection(new RemoteProtocol(rc),cp,pm);
  }
}
