/*
 * Clause with type code 158 that carries the parsed transaction options.
 */
package com.valsalia.sql;

class SetTransactionStatement extends ClauseBase {
  TransactionOptions options;

  protected SetTransactionStatement(TransactionOptions set){
    type = 158;
    options = set;
  }
}
