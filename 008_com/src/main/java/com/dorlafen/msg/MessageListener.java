/*
 * Declares the event codes and the single callback through which sessions and tasks pass events up
 * their parent chain. Codes group by hundreds: 1xx for lifecycle, 2xx for child and item changes,
 * 3xx for listener changes, and each code has a negated twin.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public interface MessageListener {
  int EVENT_FATAL = 999;

  int EVENT_FATAL_REVERSE = -999;

  int EVENT_START = 100;

  int EVENT_START_REVERSE = -100;

  int EVENT_CLEAR = 101;

  int EVENT_CLEAR_REVERSE = -101;

  int EVENT_STOP = 102;

  int EVENT_STOP_REVERSE = -102;

  int EVENT_CLOSE = 103;

  int EVENT_CLOSE_REVERSE = -103;

  int EVENT_RESET = 104;

  int EVENT_RESET_REVERSE = -104;

  int EVENT_ADD_CHILD = 200;

  int EVENT_ADD_CHILD_REVERSE = -200;

  int EVENT_REMOVE_CHILD = 201;

  int EVENT_REMOVE_CHILD_REVERSE = -201;

  int EVENT_ADD_ITEM = 202;

  int EVENT_ADD_ITEM_REVERSE = -202;

  int EVENT_REMOVE_ITEM = 203;

  int EVENT_REMOVE_ITEM_REVERSE = -203;

  int EVENT_ADD_LISTENER = 300;

  int EVENT_ADD_LISTENER_REVERSE = -300;

  int EVENT_REMOVE_LISTENER = 301;

  int EVENT_REMOVE_LISTENER_REVERSE = -301;

  void handleEvent(int code, Message object) throws SQLException;
}
