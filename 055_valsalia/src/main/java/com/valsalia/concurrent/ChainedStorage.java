/*
 * A StorageBase subclass whose next field links instances into a chain.
 */
package com.valsalia.concurrent;

class ChainedStorage extends StorageBase {

    ChainedStorage next = null;

    public ChainedStorage() {
    }

}
