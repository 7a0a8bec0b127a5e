package com.valsalia.concurrent;

/**
 * The state of one connection's session that its table and index operations read: how names
 * of keys and columns are told apart (nameMode, handed to their getName).
 */
public class SessionContext {

    public int nameMode;
}
