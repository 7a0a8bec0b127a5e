/*
 * Checked exception carrying an int error code and an SQL-state string beside its message, with a
 * factory that builds one from an SQLException.
 */
package com.valsalia.xml;

import java.sql.SQLException;

public class XmlException extends java.lang.Exception {

    public  static final int CODE_DEFAULT        = 787202;
    /**
     * Same value as CODE_DEFAULT.
     */
    public  static final int CODE_GENERAL        = 787202;
    public  static final int CODE_SYNTAX         = 787203;
    private static final long serialVersionUID = -1356901123456634234L;
    private int errorCode;
    private String sqlState;
    // pointing at itself means that no cause was given
    private Throwable causeRef = this;
    public int getErrorCode() {
        return errorCode;
    }
    public  String getSqlState() {
        return sqlState;
    }
    /**
     * Returns null while causeRef still holds the self sentinel; the four-argument constructor
     * replaces it, and passing null there also gives null.
     */
    public Throwable getCause() {
        if (causeRef==this)
            return null;
        else
            return causeRef;
    }
    public XmlException(String message) {
        this(CODE_GENERAL, "app:XQE0001", message);
    }
    public XmlException(int errorCode, String sqlState, String message) {
        super(message);
        this.sqlState=sqlState;
        this.errorCode=errorCode;
    }
     public XmlException(int errorCode, String sqlState, String message,  Throwable causeRef) {
        super(message);
        this.causeRef = causeRef;
        this.sqlState=sqlState;
        this.errorCode=errorCode;
    }

    /**
     * For codes 787201, CODE_GENERAL and CODE_SYNTAX the message is split at its first space into
     * state and text, e.g. "S01 bad token" gives state "S01" and message "bad token"; a message
     * with no space or a leading one, or any other code, falls to the one-argument constructor's
     * default code and state.
     */
    public static XmlException fromSqlException(SQLException x) {
        String message=x.getMessage();
        switch (x.getErrorCode()) {
            case 787201:
            case CODE_GENERAL:
            case CODE_SYNTAX: {
                int p=message.indexOf(' ');
                if (p>0) {
                    return new XmlException(x.getErrorCode(), message.substring(0, p), message.substring(p+1));
                }
            }
            break;
        }
        return new XmlException(message);
    }
}
