package com.valsalia.sql.admin;

/**
 * Keeps the service process alive while the server's daemon threads work, until shutdown.
 */
class ServiceThread extends Thread {
  private volatile boolean running = true;

  ServiceThread() {
    super("HXTT Service");
  }

  public void run() {
    while (running) {
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException e) {
      }
    }
  }

  public void shutdown() {
    running = false;
    interrupt();
  }
}
