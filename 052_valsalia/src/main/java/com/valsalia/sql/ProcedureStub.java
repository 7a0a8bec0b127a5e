package com.valsalia.sql;

/**
 * A stored procedure as the connection's getProcedureStub finds it by catalog, schema and name,
 * written from that member: this release's connection finds none and refuses every name, so no
 * caller reads a member of it.
 */
abstract class ProcedureStub {
}
