package com.dorlafen.msg;

/** Something a {@link MessageHandler} is told about: a connection, a statement, a table. */
public interface Message {
}
