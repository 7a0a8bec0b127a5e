package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;

/**
 * A node that holds a body of paragraphs (a table cell, a header or footer): its children are the
 * nodes of its paragraphs, in document order.
 */
public abstract class ContainerNode extends NodeBase {
    protected TableContext context;

    protected ContainerNode(TableContext context) {
        this.context = context;
    }

    /** Whether a child of that object kind (ObjectType codes) can be put in it. */
    protected boolean isSupportedType(int type) {
        return false;
    }

    protected boolean isContainer() {
        return false;
    }

    /** Adds a node for each paragraph. */
    public void forEachParagraph(AbstractObjectList collection) {
    }

    @Override
    public void applyTo(AbstractObjectList list) {
        forEachParagraph(list);
    }

    @Override
    protected boolean isList() {
        return true;
    }

    @Override
    public int countChildren() {
        return size();
    }

    @Override
    public NodeBase childAt(int index) {
        return index < size() ? (NodeBase) get(index) : null;
    }
}
