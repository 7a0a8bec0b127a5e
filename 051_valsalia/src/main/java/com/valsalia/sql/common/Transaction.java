package com.valsalia.sql.common;

/**
 * The transaction a TransactionCallback is told about (its cargo).
 */
public class Transaction {
}
