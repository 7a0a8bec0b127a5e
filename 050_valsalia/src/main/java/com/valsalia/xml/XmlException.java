/*
 * Checked exception that carries a numeric level code and a state string such as "err:XQST0090".
 */
package com.valsalia.xml;

public class XmlException extends Exception {
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;
  public static final int LEVEL_3 = 3;

  private static final long serialVersionUID = -1356901123456634234L;

  private int code;

  private String sqlState;
  /**
   * Holding this as a marker means no cause was given, so getCause returns null. The four-argument
   * constructor replaces it with the real cause.
   */
  private Throwable cause = this;

  public int getCode() {
    return code;
  }

  public String getSqlState() {
    return this.sqlState;
  }

  @Override
  public Throwable getCause() {
    return (this.cause == this ? null : this.cause);
  }

  protected XmlException(String message) {
    // The message-only form uses level 2 and state "app:XQE0001".
    this(LEVEL_2, "app:XQE0001", message);
  }

  public XmlException(int code, String sqlState, String message) {
    super(message);
    this.sqlState = sqlState;
    this.code = code;
  }

  public XmlException(int code, String sqlState, String message,
                            Throwable cause) {
    super(message);
    this.cause = cause;
    this.sqlState = sqlState;
    this.code = code;
  }
}
