package com.valsalia.global;

/**
 * An index node whose entries are reached through a table of slots: getSlotOffset(i) is where
 * entry i starts.
 */
public interface SlotTable {
    int getSlotOffset(int slot);
}
