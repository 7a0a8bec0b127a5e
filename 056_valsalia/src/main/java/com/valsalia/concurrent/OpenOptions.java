package com.valsalia.concurrent;

/**
 * The options of one table open: the connection's environment, which the table is read under,
 * with the access and lock modes and the settings of this open.
 */
public class OpenOptions extends Environment {
    public final int accessMode;
    public final int lockMode;
    public final Object settings;

    public OpenOptions(Environment env, int accessMode, int lockMode, Object settings) {
        super(env.encoding, env.rootDirectory);
        path = env.path;
        cobolMode = env.cobolMode;
        flags = env.flags;
        nameMode = env.nameMode;
        lockTimeout = env.lockTimeout;
        instanceTag = env.instanceTag;
        this.accessMode = accessMode;
        this.lockMode = lockMode;
        this.settings = settings;
    }
}
