package com.valsalia.msg;

/**
 * What takes part in a connection's transactions: the statements' tables, whose changes its
 * redo log can roll back.
 */
public interface TransactionMember {
}
