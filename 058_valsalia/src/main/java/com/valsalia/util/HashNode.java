/*
 * One link in a hash chain, holding a key's hash, the key, its value and the next link.
 */
package com.valsalia.util;

class HashNode
{

    protected int hash;
    protected Object key;
    protected Object value;
    protected HashNode next;

    protected HashNode(int n_hash, Object n_key, Object n_value, HashNode n_next)
    {
        hash = n_hash;
        key = n_key;
        value = n_value;
        next = n_next;
    }
}
