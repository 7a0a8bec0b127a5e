package com.valsalia.sql;

/**
 * The connect-by node (by its name, a hierarchical query) a query context belongs to
 * (QueryContext2.owner). Written from QueryContext2 (in no file); nothing in this release sets or
 * reads it, so it has no members.
 */
class ConnectByNode {
}
