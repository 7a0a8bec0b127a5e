package com.valsalia.sql;

/** A bound DELETE (command type 66), which AbstractConnection hands to its executor. */
class DeleteCommand extends BoundStatement {
}
