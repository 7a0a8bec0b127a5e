/*
 * A paged row set that lets a RowOverlay stand in for stored rows: overlay rows replace page data
 * by row id, pending overlay rows join filter results when they match, and the row count comes
 * from the overlay when one is set. The set registers as a change listener on its table in
 * setCursor, and refreshData and reloadData drop the overlay and register again with the table.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.aggregate.Converter;
import com.valsalia.global.IntArrayList;
import com.valsalia.sql.common.ObjectName;

import java.sql.SQLException;

public class OverlayRowSet extends PagedDataRowSet {

    private RowOverlay overlay;

    public OverlayRowSet(TableHandle h, String remotename, ObjectName name,
                         int desiredcolumncount, ConnectionInfo cfg) {
        super(h, remotename, name, desiredcolumncount, cfg);
    }

    public void setCursor(AbstractTable2 table) {
        super.setCursor(table);
        ( (AbstractTable) table).addChangeListener(this);
    }

    protected void setOverlay(RowOverlay overlay) {
        this.overlay = overlay;
    }

    public int getLength(boolean hasFilter) throws SQLException {
        // With an overlay the count is the overlay's, regardless of hasFilter.
        if (overlay == null) {
            return super.getLength(hasFilter);
        } else {
            return overlay.getRowCount();
        }
    }

    protected boolean isOverlayComplete() {
        return super.isOverlayComplete() &&
                (overlay == null || overlay.isEmpty());
    }

    protected ColumnValue mergeRows(ColumnValue map, RecordBuffer c1,
                                       ColumnDef c, int dataType, String operator
                                       ) throws SQLException {
        // Without overlay content the map passes to the superclass unchanged.
        if (overlay == null || overlay.isEmpty()) {
        	// nothing to do
        } else {
            IntArrayList newKeys = new IntArrayList(map.getSize());
            boolean tail = true;
            // remove overwritten part
            map.rewind();
            // Ids beyond the overlay's row count or replaced in rowsById are dropped; tail turns
            // false as soon as anything is dropped or added. E.g. ids [1, 2, 3] with id 2 in
            // rowsById keep [1, 3].
            while (map.hasNext()) {
                int id = map.getDataLength();
                if (id > overlay.getRowCount()) {
                    tail = false;
                    continue;
                }
                if ( (KeyedBinary) overlay.rowsById.get(id) != null) {
                    tail = false;
                    continue;
                }
                newKeys.add(id);
            }
            // read overlay rows
            for (int i = 0; i < overlay.pendingRows.size(); i++) {
                KeyedBinary keyValue = (KeyedBinary) overlay.pendingRows.getElement(i);
                // A pending row whose key is not yet in the table is loaded into c1 and kept only
                // if the condition holds for it.
                if (! (getTable()).containsKey(keyValue.keyBytes, 0, keyValue.keyBytes.length)) {
                    loadRecord(c1, keyValue);
                    if (Converter.isTrue(c, 32, operator)) {
                        tail = false;
                        newKeys.add(keyValue.kind);
                    }
                }
            } // for
            // If nothing changed the original map is reused, avoiding a copy.
            if (! tail) {
                map = new KeyedArray(map.name, newKeys, map.type);
            }
        } // if
        return super.mergeRows(map, c1, c, dataType, operator);
    }

    protected void fillOverlay(int startPage, RecordBuffer cache) throws SQLException {
        if (overlay != null && ! overlay.isEmpty()) {
            for (int i = 0; i < cache.recordCount; i++) {
                // Overlay bytes overwrite slot i of the page buffer; e.g. startPage 100, record
                // length 64, i 3 gives id 103 at offset 192.
                int id = startPage + i;
                KeyedBinary data = (KeyedBinary) overlay.rowsById.
                                       get(id);
                if (data != null) {
                    System.arraycopy(data.keyBytes, 0,
                                     cache.data, i * cache.recordLength,
                                     data.keyBytes.length);
                    cache.lengths[i] = data.keyBytes.length;
                }
            }
        }
        super.fillOverlay(startPage, cache);
    }

    public int readOverlayBytes(int dataRow, byte[] buf, int bufPos) throws
            SQLException {
        if (overlay != null && ! overlay.isEmpty()) {
            KeyedBinary data = (KeyedBinary) overlay.rowsById.
                                   get(dataRow);
            if (data != null) {
                // The overlay bytes are copied to the start of buf and their length replaces
                // bufPos before the superclass call.
                bufPos = data.keyBytes.length;
                System.arraycopy(data.keyBytes, 0, buf, 0, bufPos);
            }
        }
        return super.readOverlayBytes(dataRow, buf, bufPos);
    }

    public void refreshData() {
        super.refreshData();
        // The overlay listener is removed before the reference is cleared; a failure to reach the
        // table is ignored.
        if (overlay != null) {
            overlay.removeListener(this);
            overlay = null;
            try {
                (getTable()).
                        addChangeListener(this);
            } catch (SQLException ex) {
                // ignored
            }
        }
    }

    public void reloadData() {
        super.reloadData();
        if (overlay != null) {
            overlay.removeListener(this);
            overlay = null;
            try {
                (getTable()).
                        addChangeListener(this);
            } catch (SQLException ex) {
                // ignored
            }
        }
    }

}
