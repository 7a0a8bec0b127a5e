package com.valsalia.global;

/**
 * A page whose entries are found through a table of slot offsets.
 */
public interface SlotTable {
    /** The page offset of the entry in slot. */
    int getSlotOffset(int slot);
}
