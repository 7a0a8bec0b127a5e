package com.valsalia.sql;

/**
 * What a connection's open statements are grouped under when it walks them table by table
 * (AbstractConnection.collectInto makes one StatementWrapper2 a table).
 */
interface StatementOwner {
}
