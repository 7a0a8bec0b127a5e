package com.valsalia.global;

import java.sql.SQLException;

/**
 * Builds the driver's SQLExceptions: the vendor code carries the SQL state in its hex digits
 * (0x23000 is state 23000, 0x42000 is 42000).
 */
public final class SQLState {

  /** The VM's version as the driver numbers it, 10 + the release: 14 for 1.4, 27 for 17. */
  public static final int currentVMVersion = 10 + Runtime.version().feature();

  private SQLState() {
  }

  /**
   * Whether the VM's file channels can't be trusted on shared network folders (the 1.4 VMs):
   * AccessFactory then opens local files without NIO.
   */
  public static boolean hasLameNIO4Samba() {
    return currentVMVersion < 15;
  }

  public static SQLException SQLException(String message, int vendorCode) {
    return new SQLException(message, String.format("%05X", vendorCode), vendorCode);
  }

  /** With no message of its own, the cause's message is used. */
  public static SQLException SQLException(String message, Throwable cause, int vendorCode) {
    if (message == null && cause != null) message = cause.getMessage();
    return new SQLException(message, String.format("%05X", vendorCode), vendorCode, cause);
  }
}
