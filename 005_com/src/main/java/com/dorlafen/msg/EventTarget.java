/*
 * Declares the event codes and the single callback through which channels and pools pass events to
 * their parents.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public interface EventTarget {
    int EVENT_999 = 999;
    int EVENT_NEG_999 = -999;
    int EVENT_START = 100;
    int EVENT_NEG_100 = -100;
    int EVENT_CLEAR = 101;
    int EVENT_NEG_101 = -101;
    int EVENT_102 = 102;
    int EVENT_NEG_102 = -102;
    int EVENT_103 = 103;
    int EVENT_NEG_103 = -103;
    int EVENT_104 = 104;
    int EVENT_NEG_104 = -104;
    int EVENT_ADD = 200;
    int EVENT_NEG_200 = -200;
    int EVENT_REMOVE = 201;
    int EVENT_NEG_201 = -201;
    int EVENT_202 = 202;
    int EVENT_NEG_202 = -202;
    int EVENT_203 = 203;
    int EVENT_NEG_203 = -203;
    int EVENT_ADD_CHILD = 300;
    int EVENT_NEG_300 = -300;
    int EVENT_REMOVE_CHILD = 301;
    int EVENT_NEG_301 = -301;

    /**
     * The implementations here first update their own state for the code and then forward the same
     * event and subject to their parent.
     */
    void handleEvent(int event, Endpoint subject) throws SQLException;

}
