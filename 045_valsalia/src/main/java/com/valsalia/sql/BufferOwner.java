package com.valsalia.sql;

/**
 * Owner of the flag and cache arrays that its buffers share.
 */
class BufferOwner {
    protected boolean[] flags;
    protected Object[] cache;
}
