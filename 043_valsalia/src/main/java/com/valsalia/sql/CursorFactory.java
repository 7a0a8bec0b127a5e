package com.valsalia.sql;

/**
 * What a connection opens its table cursors through (ParadoxDatabaseMetaData.createTableCursor
 * takes it): one for each connection, made with the connection's metadata, its owner.
 */
public class CursorFactory {
    private final BaseMetaData owner;

    public CursorFactory(BaseMetaData owner) {
        this.owner = owner;
    }

    public BaseMetaData getOwner() {
        return owner;
    }
}
