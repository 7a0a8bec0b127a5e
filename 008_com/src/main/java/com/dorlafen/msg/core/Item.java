package com.dorlafen.msg.core;

/**
 * What an ItemList holds and a remote request can name by number (a result set).
 */
public interface Item {
    ItemList getList();
}
