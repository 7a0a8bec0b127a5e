package com.valsalia.c.pool;

import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.XmlResult;

public class RequestPool {

    private ObjectList pool = new ObjectList();

    private void recycle(StructNode node) {
        synchronized (pool) {
            if (pool.size() < 30) {
                pool.add(node);
            }
        }
    }

    private StructNode borrow() {
        synchronized (pool) {
            if (pool.size() > 0) {
                return (StructNode) pool.pop();
            }
        }

        StructNode node = new StructNode(context);
        return node;

    }

    OpenOptions context;

    public RequestPool(OpenOptions context) {
        this.context = context;
    }

    protected XmlResult execute(FileNode fn, ChunkBuffer req) throws Exception {

        StructNode node = null;

        try {
            node = borrow();
            node.run(fn, req);
            return node.result;
        } finally {
            if (node != null) {
                recycle(node);
            }
        }
    }

    public static XmlResult execute(FileNode fn, ChunkBuffer request, OpenOptions context) throws XmlException {
        StructNode node = new StructNode(context);
        node.run(fn, request);
        return node.result;
    }
}
