package com.valsalia.global;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The drivers of this release and their URLs, the line ends, and the SQL exceptions and warnings
 * the drivers raise.
 */
public final class SQLState {
  // columns of a Driver_Infos row
  public static final int Subprotocol_Offset = 0;
  public static final int URL_Offset = 1;
  public static final int Class_Offset = 2;

  /**
   * A driver's type is the position of its row. A driver that a user registers is followed by the
   * embedded driver that it hands its connections on to. The rows before Text belong to drivers of
   * the family that ship in other parts.
   */
  public static final String[][] Driver_Infos = {
    { "hxtt:remote", "jdbc:hxtt:remote:", "com.valsalia.sql.remote.RemoteDriver" },
    { "DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver" },
    { "hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver" },
    { "Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver" },
    { "hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver" },
    { "CSV", "jdbc:csv:", "com.valsalia.sql.text.CSVDriver" },
    { "hxtt:csv", "jdbc:hxtt:csv:", "com.valsalia.sql.text.EmbeddedDriver" },
  };

  /** CR LF, the line end that text tables scan with whenever the declared one is made of CR and LF. */
  public static final byte[] CRLF = { '\r', '\n' };

  private static final byte[] EOL = System.lineSeparator().getBytes();

  /**
   * The running VM's version as the drivers number it: 1.4 is 14, 1.5 is 15, and so on past 9.
   */
  public static final int currentVMVersion = 10 + Runtime.version().feature();

  private SQLState() {
  }

  /**
   * The platform line end. The same array is returned every time, so callers may compare it by
   * identity to tell the default apart from a declared one.
   */
  public static byte[] getEOL() {
    return EOL;
  }

  /**
   * The error code is the SQL state read as a hexadecimal number: 212992 (0x34000) is state 34000.
   */
  public static SQLException SQLException(String message, int errorCode) {
    return new SQLException(message, state(errorCode), errorCode);
  }

  public static SQLWarning SQLWarning(String message, int errorCode) {
    return new SQLWarning(message, state(errorCode), errorCode);
  }

  private static String state(int errorCode) {
    String state = Integer.toHexString(errorCode).toUpperCase();
    while (state.length() < 5) {
      state = "0" + state;
    }
    return state;
  }
}
