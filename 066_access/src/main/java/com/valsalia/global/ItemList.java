package com.valsalia.global;

/**
 * The list of items one clause of a statement carries, such as the columns an ALTER TABLE adds,
 * drops or renames.
 */
public class ItemList extends ObjectList {
    public ItemList() {
        super();
    }
}
