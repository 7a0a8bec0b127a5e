package com.dorlafen.msg.base;

import com.dorlafen.global.ObjectArrayList;

/**
 * An object that answers calls made on it: it keeps the results of its last call in order, and
 * the names of the calls it answers.
 */
public abstract class MessageComponent {
    /** The results of the last call: result sets and update counts. */
    protected ObjectArrayList results = new ObjectArrayList(5);
    private String[] messages = new String[0];

    /** The calls this kind of component answers. */
    protected String[] defaultMessages() {
        return new String[0];
    }

    protected void initMessages(String[] names) {
        messages = names;
    }
}
