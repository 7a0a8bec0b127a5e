/*
 * Parses a document into a ResultStream by running parseDocument on an XQueryTestSuite and
 * returning that instance's parser field. evaluate draws instances from a shared pool, locking on
 * the pool object itself, while the static execute builds a new instance on every call.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.CircularLinkedList;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.ResultStream;

/**
 * Parses documents into result streams, reusing a bounded pool
 * (at most 30 idle instances) of parser instances.
 */
public class XQueryEvaluator {
    StorageConfig context;
    private CircularLinkedList pool = new CircularLinkedList();

    private void release(XQueryTestSuite inst) {
        synchronized (pool) {
            // Idle instances beyond 30 are not kept and are left to the garbage collector.
            if (pool.size() < 30) {
                pool.add(inst);
            }
        }
    }

    private XQueryTestSuite acquire() {
        synchronized (pool) {
            // The lock covers only the removal; when the pool is empty, a new instance is built
            // outside the lock.
            if (pool.size() > 0) {
                return (XQueryTestSuite) pool.removeFirst();
            }
        }

        return new XQueryTestSuite(this.context);
    }

    public XQueryEvaluator(StorageConfig context) {
        this.context = context;
    }

    protected ResultStream evaluate(ResourcePath path, AbstractByteStore input) throws Exception {
        XQueryTestSuite inst = null;
        try {
            inst = acquire();

            inst.parseDocument(path, input);

            return inst.parser;

        } finally {
            // Runs on success and on failure alike, after the result has been read from the
            // instance.
            if (inst != null) {
                release(inst);
            }
        }
    }

    public static ResultStream execute(ResourcePath path, AbstractByteStore input, StorageConfig context) throws XmlException {
        XQueryTestSuite inst = new XQueryTestSuite(context);

        inst.parseDocument(path, input);

        return inst.parser;
    }
}
