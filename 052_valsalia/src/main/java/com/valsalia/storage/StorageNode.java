package com.valsalia.storage;

// Singly linked node.
class StorageNode extends WaitState
{
    /**
     * Null at the tail of the list.
     */
    StorageNode next = null;
}
