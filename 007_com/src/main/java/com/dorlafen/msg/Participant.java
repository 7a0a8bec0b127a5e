package com.dorlafen.msg;

/** An object of a connection that takes part in its events: a statement over a table. */
public interface Participant extends Message {
}
