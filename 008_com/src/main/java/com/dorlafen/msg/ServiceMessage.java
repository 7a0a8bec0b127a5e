package com.dorlafen.msg;

/**
 * A log message a session or task posts: who posted it, when, at what level, from what source
 * and what it says; a session drops the messages that are done.
 */
public interface ServiceMessage extends Message {
    boolean isDone();

    Message getOwner();

    String getTimestamp();

    String getLevel();

    String getSource();

    String getContent();
}
