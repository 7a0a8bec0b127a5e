package com.valsalia.sql.excel;

/**
 * A BIFF record: its opcode. Subclasses hold what its body says and write it back.
 */
abstract class RecordTypes2 {
    protected int opcode;

    protected RecordTypes2(int opcode) {
        this.opcode = opcode;
    }
}
