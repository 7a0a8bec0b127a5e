/*
 * Column node that takes a new name but the wrapped node's type, and forwards each overridden
 * read, position and cursor call to that node. Reads through it give the delegate's results and
 * move the given cursor just as the delegate would.
 */
package com.valsalia.sql;

import com.dorlafen.global.ReadPosition;

/**
 * 委托给另一个节点的包装类
 */
class DelegatingNode extends AbstractColumn {
    AbstractColumn delegate;

    public DelegatingNode(String name, AbstractColumn node) {
        // node must not be null, since its type is read for the super call.
        super(name, node.type, 0L);
        this.delegate = node;
    }

    public long getEndPosition() {
        return delegate.getEndPosition();
    }

    public ByteCursor getValueAt(int depth) {
        return delegate.getValueAt(depth);
    }

    public long getOffset() {
        return delegate.getOffset();
    }

    public void rewind(ReadPosition buffer) {
        delegate.rewind(buffer);
    }

    public boolean hasMore(ReadPosition cursor) {
        return delegate.hasMore(cursor);
    }

    protected Object readObject(ReadPosition buffer) {
        return delegate.readObject(buffer);
    }

    protected long readLong(ReadPosition buffer) {
        return delegate.readLong(buffer);
    }
}
