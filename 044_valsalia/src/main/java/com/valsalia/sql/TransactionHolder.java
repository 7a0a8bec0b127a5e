/*
 * A RecordBase with type code 159 that wraps a TransactionOptions object.
 */
package com.valsalia.sql;

class TransactionHolder extends RecordBase {
    TransactionOptions options;

    protected TransactionHolder(TransactionOptions options) {
        this.typeCode = 159;
        this.options = options;
    }
}
