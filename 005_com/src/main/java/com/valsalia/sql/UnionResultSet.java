/*
 * Presents two result sets as one scrollable, read-only sequence: rows before the first part's
 * count come from it, and the rest from the second part. At construction both parts are set to
 * scroll-insensitive, and to read-only when they are CursorResultSet2; columns and values come
 * from the first part. moveRelative maps the union index onto absolute positions in the right part
 * and takes that part's current rows. Serialization writes the type, the columns and both parts,
 * and readObject rebuilds the column map.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.ScrollableResultSet;

public class UnionResultSet extends ScrollableResultSet {
    protected AbstractResultSet firstPart;
    protected AbstractResultSet secondPart;

    public String getEncoding() {
	    return firstPart.getEncoding();
    }

    public UnionResultSet(AbstractResultSet firstPart,
                          AbstractResultSet secondPart) throws SQLException {
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        // Both parts must scroll, because moveRelative positions them with absolute.
        this.firstPart.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        if (this.firstPart instanceof CursorResultSet2) {
            ( (CursorResultSet2) this.firstPart).setConcurrency(ResultSet.
                CONCUR_READ_ONLY);
        }
        this.secondPart.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        if (this.secondPart instanceof CursorResultSet2) {
            ( (CursorResultSet2)this.secondPart).setConcurrency(ResultSet.
                CONCUR_READ_ONLY);
        }
        this.values = firstPart.getValues();
        columns = firstPart.getColumns();
        this.rowIndex = -1;
        this.columnMap = ColumnInfo.buildIndex(columns);
    }

    public void close() throws SQLException {
        this.closed = true;
        // The finally block closes the second part even when closing the first throws; each part
        // is nulled only after it closes without error.
        try {
            if (this.firstPart != null) {
                this.firstPart.close();
                this.firstPart = null;
            }
        }
        finally {
            if (this.secondPart != null) {
                this.secondPart.close();
                this.secondPart = null;
            }
        }
    }

    public int fetchRows(boolean finalFetch) throws SQLException {
        // The union's row count is the sum of both parts' counts.
        return firstPart.fetchRows(finalFetch) + secondPart.fetchRows(finalFetch);
    }

    protected void resetToEnd() throws SQLException {
        // Past the last row, the index rests at the total count and no row is current.
        this.rowIndex = fetchRows(true);
        this.rows = null;
    }

    protected void resetToStart() throws SQLException {
        this.rowIndex = -1;
        this.rows = null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            int retType = getType();
            // A scroll-sensitive type is written out as scroll-insensitive.
            switch (retType) {
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    out.writeInt(getType());
                    break;
            }
            int count2 = columns.length;
            out.writeInt(count2);
            for (int k = 0; k < count2; k++) {
                out.writeObject(columns[k]);
            }
            out.writeObject(firstPart);
            out.writeObject(this.secondPart);
        }
        catch (SQLException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    private void readObject(ObjectInputStream in) throws SQLException,
        IOException, ClassNotFoundException {
        setType(in.readInt());
        setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        int count2 = in.readInt();
        this.columns = new ColumnInfo[count2];
        this.values = this.columns;
        for (int k = 0; k < count2; k++) {
            this.columns[k] = (ColumnInfo) in.readObject();
        }
        this.firstPart = (AbstractResultSet) in.readObject();
        this.secondPart = (AbstractResultSet) in.readObject();
        this.fetchDirection = ResultSet.FETCH_FORWARD;
        this.rowIndex = -1;
        this.columnMap = ColumnInfo.buildIndex(columns);
    }

    /**
     * Union indexes are 0-based while absolute takes 1-based positions, e.g. with 3 rows in the
     * first part, union index 4 becomes row 4 + 1 - 3 = 2 of the second part.
     */
    protected boolean moveRelative(int count2) throws SQLException {
        checkNotClosed();
        this.rowIndex += count2;
        if (this.rowIndex >= 0 && rowIndex < fetchRows(true)) {
            if (rowIndex < firstPart.fetchRows(true)) {
                this.firstPart.absolute(rowIndex + 1);
                this.rows = this.firstPart.getRows();
            }
            else {
                this.secondPart.absolute(rowIndex + 1 -
                                          firstPart.fetchRows(true));
                this.rows = this.secondPart.getRows();
            }
            return true;
        }
        // Moving off either end leaves the cursor before the first row or after the last one, with
        // no current row.
        if (rowIndex < 0) {
            resetToStart();
        }
        else {
            resetToEnd();
        }
        return false;
    }

}
