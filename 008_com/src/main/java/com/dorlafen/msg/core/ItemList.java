package com.dorlafen.msg.core;

import com.dorlafen.msg.BaseSession;
import com.dorlafen.msg.Message;

/**
 * What a connection opens and a remote request can name by number (a statement): the connection
 * it belongs to and the items it holds (its result sets), by number.
 */
public interface ItemList extends Message {
    BaseSession getSession();

    Item findItem(int id);
}
