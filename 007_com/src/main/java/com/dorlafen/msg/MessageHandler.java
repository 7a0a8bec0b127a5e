/*
 * Declares one callback, handleMessage, which takes an int code and a Message and may throw
 * SQLException, along with named int constants.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public abstract interface MessageHandler
{
  /**
   * Every positive constant has a negated partner; MSG_100 and MSG_NEG_100 are 100 and -100, so
   * flipping the sign maps one to the other.
   */
  public static final int MSG_999 = 999;
  public static final int MSG_NEG_999 = -999;
  public static final int MSG_100 = 100;
  public static final int MSG_NEG_100 = -100;
  public static final int MSG_101 = 101;
  public static final int MSG_NEG_101 = -101;
  public static final int MSG_102 = 102;
  public static final int MSG_NEG_102 = -102;
  public static final int MSG_103 = 103;
  public static final int MSG_NEG_103 = -103;
  public static final int MSG_104 = 104;
  public static final int MSG_NEG_104 = -104;
  public static final int MSG_200 = 200;
  public static final int MSG_NEG_200 = -200;
  public static final int MSG_201 = 201;
  public static final int MSG_NEG_201 = -201;
  public static final int MSG_202 = 202;
  public static final int MSG_NEG_202 = -202;
  public static final int MSG_203 = 203;
  public static final int MSG_NEG_203 = -203;
  public static final int MSG_300 = 300;
  public static final int MSG_NEG_300 = -300;
  public static final int MSG_301 = 301;
  public static final int MSG_NEG_301 = -301;

  public abstract void handleMessage(int code, Message message)
    throws SQLException;
}
