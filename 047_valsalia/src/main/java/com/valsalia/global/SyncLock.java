package com.valsalia.global;

/**
 * The lock object a node list holds beside its items (NodeBase); nothing calls members on it
 * yet, so it is only an object to synchronize on.
 */
public class SyncLock {
}
