package com.valsalia.concurrent;

import java.sql.SQLException;

// BlockTransfer - definition of the BlockTransfer interface
//
// depends on: ScratchBuffer, SQLException
public interface BlockTransfer {

    int getRowCount();

    int getColumnCount();

    /**
     * Both take a block of rows by cols whose first cell is at row and col.
     */
    void drawBlock(ScratchBuffer buffer, int row, int col, int rows, int cols);

    void fillBlock(ScratchBuffer buffer, int row, int col, int rows, int cols) throws SQLException;
}
