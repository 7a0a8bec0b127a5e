package com.valsalia.sql.excel;

/**
 * A BIFF record: its opcode. Subclasses hold what its body says and write it back.
 */
abstract class BiffRecord {
    protected int opcode;

    protected BiffRecord(int opcode) {
        this.opcode = opcode;
    }
}
