package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

/**
 * The NOTE record (0x1C) of a cell's note, as ExcelSheet keeps one per noted cell. In BIFF8 the
 * record names the drawing object (objectId) whose TXO holds the note's text, and text is the
 * note's author; older files keep the text itself, 2048 characters a record, the records after
 * the first with row 0xFFFF.
 */
class NoteRecord {
    private static int lastObjectId;

    protected int row;
    protected int column;
    protected String text;
    protected int objectId;

    protected NoteRecord(int row, int column, String text, WriteContext workbook) {
        this.row = row;
        this.column = column;
        this.text = text;
        synchronized (NoteRecord.class) {
            if (++lastObjectId > 0xFFFF)
                lastObjectId = 1;
            objectId = lastObjectId;
        }
    }

    protected void writeNote(SerialBuffer out, WriteContext workbook) {
        String s = text == null ? "" : text;
        if (workbook.isBiff8()) {
            SerialBuffer body = new SerialBuffer(16 + s.length() * 2);
            body.appendShortLittleEndian(row);
            body.appendShortLittleEndian(column);
            body.appendShortLittleEndian(0);
            body.appendShortLittleEndian(objectId);
            StringUtil.writeUnicodeString(body, s);
            body.writeRawByte((byte) 0);
            writeRecord(out, body.toByteArray());
            return;
        }
        int start = 0;
        do {
            int end = Math.min(s.length(), start + 2048);
            byte[] chars = ByteEncoder.encode(s.substring(start, end), workbook.getEncoding());
            SerialBuffer body = new SerialBuffer(6 + chars.length);
            body.appendShortLittleEndian(start == 0 ? row : 0xFFFF);
            body.appendShortLittleEndian(start == 0 ? column : 0);
            body.appendShortLittleEndian(start == 0 ? s.length() : end - start);
            body.write(chars);
            writeRecord(out, body.toByteArray());
            start = end;
        } while (start < s.length());
    }

    private static void writeRecord(SerialBuffer out, byte[] body) {
        out.appendShortLittleEndian(0x1C);
        out.appendShortLittleEndian(body.length);
        out.write(body);
    }
}
