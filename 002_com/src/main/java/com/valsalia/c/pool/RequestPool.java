/*
 * Parses requests with ArrayNodeList objects and keeps up to 30 idle ones in a shared list so
 * repeated calls can reuse them. The instance execute borrows a parser, runs parse and returns the
 * parser to the list in a finally block, even when parse throws. The static execute builds a fresh
 * parser on every call and keeps nothing. Every read or change of the list is synchronized on the
 * list itself.
 */
package com.valsalia.c.pool;

import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.ArrayNodeList;
import com.valsalia.xml.SessionContext;

public class RequestPool {

    private ObjectList pool = new ObjectList();

    /**
     * Once 30 parsers are held, further ones are not kept, which caps how large the pool can grow.
     */
    private void recycle(ArrayNodeList node) {
        synchronized (pool) {
            if (pool.size() < 30) {
                pool.add(node);
            }
        }
    }

    /**
     * Pops a pooled parser if there is one, else builds a new one from the stored options; the
     * build runs after the lock is released, so other threads can still borrow or recycle
     * meanwhile.
     */
    private ArrayNodeList borrow() {
        synchronized (pool) {
            if (pool.size() > 0) {
                return (ArrayNodeList) pool.pop();
            }
        }

        return new ArrayNodeList(null, context);

    }

    OpenOptions context;

    public RequestPool(OpenOptions context) {
        this.context = context;
    }

    /**
     * node starts as null and is checked in finally because borrow can throw before anything is
     * assigned, and there is then nothing to recycle.
     */
    protected SessionContext execute(FileNode fn, ChunkBuffer req) throws Exception {

        ArrayNodeList node = null;

        try {
            node = borrow();
            return node.parse(fn, req, false);
        } finally {
            if (node != null) {
                recycle(node);
            }
        }
    }

    public static SessionContext execute(FileNode fn, ChunkBuffer request, OpenOptions context) throws XmlException {
        ArrayNodeList node = new ArrayNodeList(null, context);
        return node.parse(fn, request, false);
    }
}
