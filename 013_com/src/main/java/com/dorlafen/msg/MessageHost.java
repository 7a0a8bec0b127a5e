package com.dorlafen.msg;

/**
 * What remote calls on a statement are bound to: its connection.
 */
public interface MessageHost {
}
