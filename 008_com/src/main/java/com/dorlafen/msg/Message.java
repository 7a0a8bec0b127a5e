package com.dorlafen.msg;

/**
 * What an event carries to a MessageListener: a numbered session or task and the service task it
 * belongs to.
 */
public interface Message {
    int getId2();

    ServiceTask getJob();
}
