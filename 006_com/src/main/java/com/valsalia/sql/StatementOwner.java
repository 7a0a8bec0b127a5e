package com.valsalia.sql;

/**
 * What a connection's open statements are grouped under when it walks them table by table
 * (AbstractConnection.collectInto makes one TableStatementOwner a table).
 */
interface StatementOwner {
}
