package com.valsalia.msg.channel;

import com.valsalia.msg.TransactionListener;

/** Where transaction listeners sign on and off. */
public interface ConnectionListener {
    void onOpen(TransactionListener listener);

    void onClose(TransactionListener listener);
}
