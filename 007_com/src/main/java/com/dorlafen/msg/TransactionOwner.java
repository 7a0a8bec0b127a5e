package com.dorlafen.msg;

/** The connection a transaction belongs to; its statements post their events to it. */
public interface TransactionOwner extends Session {
    /** Reports an event (e.g. 301, a table let go) of one of its statements. */
    void post(int code, Participant participant);
}
