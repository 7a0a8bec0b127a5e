package com.valsalia.concurrent;

/**
 * A handle that several connections share, whose table is initialized once for all of them
 * (AbstractRowCursor.initialize). Written from AbstractRowCursor.
 */
public abstract class SharedResourceHandle extends ResourceHandle {
}
