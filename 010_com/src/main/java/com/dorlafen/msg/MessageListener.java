package com.dorlafen.msg;

import java.sql.SQLException;

/**
 * Receives the events of services, connections and sessions. The codes: 100 started, 101
 * stopped, 102 added, 103 removed, 104 changed; 200 connected, 201 closed, 202 and 203 a
 * connection's state; 300 and 301 a session opened and closed; 999 an error. A negative code
 * asks for the action.
 */
public interface MessageListener {
    void dispatch(int type, Event event) throws SQLException;
}
