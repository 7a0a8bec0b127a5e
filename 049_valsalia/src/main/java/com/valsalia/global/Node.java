package com.valsalia.global;

/**
 * An entry of IntKeyCache: its key and its neighbours in the cache's use order.
 */
public class Node {
    int key;
    Node newer;
    Node older;
}
