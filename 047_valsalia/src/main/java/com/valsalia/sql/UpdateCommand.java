package com.valsalia.sql;

/** A bound UPDATE (command type 65), which AbstractConnection hands to its executor. */
class UpdateCommand extends BoundStatement {
}
