/*
 * Holds an ordered list of EscherRecord cells that are parsed back to back from one byte buffer
 * and serialized again in the same order. Each cell's headerLength field serves as its running
 * byte position, starting at 4 for the first cell. addCell sets that position on append, and
 * serialize recomputes it from the bytes actually written. findCell and findCellByKey look only at
 * container cells and return the first match.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.RecordList;
import java.sql.SQLException;

class CellRecordList extends ContinuableRecord {
    /**
     * Base that findCell adds to each cell's position before comparing the sum with a chart's
     * flags.
     */
    protected int offset;
    private RecordList cells;

    protected int size() {
        return this.cells.size();
    }

    protected EscherRecord getCell(int i) {
        return (EscherRecord) this.cells.get(i);
    }

    protected void addCell(EscherRecord cell) {
        int headerOffset;
        if (this.cells == null) {
            this.cells = new RecordList();
        }
        // Example: the first cell gets 4; if its getSize is 10, the next cell gets 14, and so on.
        if (this.cells.size() == 0) {
            headerOffset = 4;
        } else {
            EscherRecord prev = this.getCell(this.cells.size() - 1);
            headerOffset = prev.headerLength + prev.getSize();
        }
        cell.headerLength = headerOffset;
        this.cells.add(cell);
    }

    protected CellRecordList(int recordType, ByteArrayBuilder buf) throws SQLException {
        super(recordType);
        this.cells = new RecordList();
        int pos = 0;
        // Each EscherRecord reads itself at pos, and pos advances by that cell's reported size, so
        // the cells must tile the buffer exactly.
        while (pos < buf.length()) {
            EscherRecord cell = new EscherRecord(buf, pos);
            this.addCell(cell);
            pos += cell.getSize();
        }
    }

    protected CellRecordList() {
        super(236);
        this.cells = new RecordList();
    }

    protected EscherRecord findCell(ChartRecord chart) throws SQLException {
        if (chart != null) {
            for (int i = 0; i < this.size(); ++i) {
                EscherRecord cell = this.getCell(i);
                // Because && binds tighter than ||, a container matches when chart.flags equals
                // offset + position + dataLength, or otherwise when its first value's rowCount
                // equals chart.rowCount.
                if (!cell.isContainer() || chart.flags != this.offset + cell.headerLength + cell.dataLength && (cell.values == null || chart.rowCount != ((ChartRecord) cell.values[0]).rowCount))
                    continue;
                return cell;
            }
        }
        return null;
    }

    protected EscherRecord findCellByKey(int key) throws SQLException {
        for (int i = 0; i < this.size(); ++i) {
            EscherRecord cell = this.getCell(i);
            if (!cell.isContainer() || cell.values == null || key != ((ChartRecord) cell.values[0]).rowCount)
                continue;
            return cell;
        }
        return null;
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder(256);
        for (int i = 0; i < this.size(); ++i) {
            EscherRecord cell = this.getCell(i);
            // Positions are rewritten during output, so they stay consistent after cells are added
            // or changed.
            cell.headerLength = 4 + buf.length();
            cell.writeTo(buf);
        }
        return buf.toByteArray();
    }
}
