package com.valsalia.sql.admin;

import com.valsalia.sql.server.ServerHandlePool;

/**
 * Launches the HXTT service and its service thread.
 *
 */
public class HxttService {
  /**
   * Only main sets this; stop does nothing while it is null.
   */
  protected static HxttService instance = null;

  ServiceThread serviceThread = null;

  /**
   * Main routine used to lauch HXTT service
   * @param args String[] parameters, ignored
   */
  public static void main(String[] args) {
    try {
      instance = new HxttService();
      instance.start();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts the server and the service thread.
   * @throws Exception
   */
  protected void start() throws Exception {
    String urlConfig = null;
    if (System.getProperty("hxtt.urlconfig") != null) {
      urlConfig = System.getProperty("hxtt.urlconfig");
    }

    // The default port is 8029. An unparsable hxtt.daemonport is printed and the default is kept.
    int daemonPort = 8029;
    if (System.getProperty("hxtt.daemonport") != null) {
      try {
        daemonPort = Integer.parseInt(System.getProperty("hxtt.daemonport"));
      }
      catch (NumberFormatException e) {
        System.err.println(e);
      }
    }
    String daemonPassword = null;
    if (System.getProperty("hxtt.daemonpassword") != null) {
      daemonPassword = System.getProperty("hxtt.daemonpassword");
    }

    // The server must be started here before startAutorunHandles reads AdminState.server.
    AdminState.startService(0, urlConfig, "localhost", daemonPort, daemonPassword);

    ServerHandlePool.startAutorunHandles(AdminState.server);

    serviceThread = new ServiceThread();
    serviceThread.start();

    System.out.println("HXTT Service started.");
  }

  /**
   * Stops the running service, if any.
   * @param args String[] parameters, ignored
   */
  public static void stop(String[] args) {
    if (instance != null) {
      try {
        instance.stopInstance();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      System.out.println("HXTT Service stopped.");
    }
  }

  /**
   * Real stop actions implemented in this method.
   * @throws Exception
   */
  public void stopInstance() throws Exception {
    // If stopping the server throws, the exception is printed and rethrown. The finally block
    // still shuts down the service thread.
    try {
      ServerHandlePool.stopIdleHandles(AdminState.server);
      AdminState.stop();
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    finally {
      if (serviceThread != null) {
        serviceThread.shutdown();
      }
      System.gc();
    }
  }

  /**
   * Stops the service, printing rather than throwing any exception.
   */
  protected void stopSilently() {
    try {
      stopInstance();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
