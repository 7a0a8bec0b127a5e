package com.valsalia.sql;

/**
 * A parsed SQL command; opcode tells which command it is.
 */
class SqlCommand {
    protected int opcode;
}
