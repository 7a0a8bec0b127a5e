package com.valsalia.global;

/**
 * What an ALTER TABLE changes, as the options ParadoxDatabaseMetaData hands on to
 * ParadoxTable.alterTable.
 */
public class TableAlteration extends OptionMap {

    public TableAlteration(int capacity) {
        super(capacity);
    }
}
