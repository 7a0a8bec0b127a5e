/*
 * Lets a node keep its item list in a parent WordTable. While a parent is set, reads and writes of
 * the items go to the parent, so all views of one table share one list; otherwise they use this
 * node's own storage.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;

public abstract class ChildNode extends NodeBase {
    private WordTable parent;

    protected WordTable getParent() {
        return parent;
    }

    public ChildNode(WordTable parent)
    {
        this.parent = parent;
    }

    public void setParent(WordTable parent) {
        this.parent = parent;
    }

    @Override
    public Object getItems() {
        if (parent == null)
            return super.getItems();
        return parent.getItems();
    }

    @Override
    public void setItems(AbstractObjectList reference) {
        if (parent == null)
            super.setItems(reference);
        else
            parent.setItems(reference);
    }
}
