package com.dorlafen.msg;

/**
 * The key a ServiceManager started without one of its own would use to check remote-control
 * tokens. No such key is in the tree, and none is made: such a manager grants no remote control.
 */
public final class DefaultKeys {
    public static final byte[] defaultKey = null;

    private DefaultKeys() {
    }
}
