/*
 * Holds the mutable parse state of one reader: status and position, the current line and its
 * length, the field ranges, a row index list, a work buffer and a small scratch array.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.IntList;
import com.valsalia.util.RangeList;

class ReaderState
{

	protected int status;

	protected long position;

    // 一行的长度
	protected int lineLength;

	protected int columnCount;

    // 当前行
    protected TextBuffer line;

	protected RangeList fieldArray;

    protected IntList rowIndex;
    protected TextBuffer workBuffer;

    final byte[] scratchBytes = new byte[13];

    ReaderState(CsvTableInfo tableInfo)
	{
        this.line = new TextBuffer(1024);
        // The field and row lists start sized to the table's column count, or to 25 when columns
        // is not set yet.
        int l = tableInfo.columns == null ? 25 : tableInfo.columns.length;
        this.fieldArray = new RangeList(l);
        this.rowIndex = new IntList(l);
        this.workBuffer = new TextBuffer(1024);
    }
}
