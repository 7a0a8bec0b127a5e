package com.valsalia.sql.excel;

/**
 * The error value of a cell, by its BIFF error code.
 */
class CellError {
    final byte errorCode;

    CellError(byte errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The error as Excel shows it.
     */
    public String toString() {
        switch (errorCode) {
        case 0x00:
            return "#NULL!";
        case 0x07:
            return "#DIV/0!";
        case 0x0F:
            return "#VALUE!";
        case 0x17:
            return "#REF!";
        case 0x1D:
            return "#NAME?";
        case 0x24:
            return "#NUM!";
        default:
            return "#N/A";
        }
    }
}
