/*
 * Base for named row sources whose subclasses supply counting, fetching, positioning and bookmark
 * seeking, plus column lookup and cursor closing. The base adds do-nothing defaults for the
 * update, fill and row-source hooks, a case-insensitive hash of the name text, and a helper that
 * reads a converted row at another bookmark and then returns to where it was. It also has a static
 * builder of catalogue rows that describe columns or their privileges. Bookmark length and header
 * size, both 4 by default, feed both the row-id iterator and the virtual _rowid_ catalogue row, so
 * overriding them changes both.
 */
package com.valsalia.sql;

import com.valsalia.util.LobAccess;
import com.valsalia.util.LobHandle;
import com.valsalia.expr.OutputBuffer;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.Charsets;
import com.valsalia.global.ColumnDescriptor;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;

public abstract class AbstractRowSet extends QualifiedName
implements ColumnSource, LobHandle, ColumnDescriptor {
    public abstract Object getValue(ColumnMeta2 prop, int row, String encoding) throws
        SQLException;

    /**
     * Default reports that rows exist; appendBookmarkRow stores this value in each BookmarkValue
     * it creates, so subclasses that can be empty should override it.
     */
    public boolean isEmpty() throws SQLException {
        return false;
    }

    public boolean isAfterLast() throws SQLException {
        return false;
    }

    protected boolean open = true;

    /**
     * The default hooks below do nothing: updateRow reports 0 affected rows, supportsColumn
     * refuses every table, makeRowSource yields null and fillRows leaves its lists untouched.
     */
    protected int updateRow(int action, String valueTable, Object[] old) throws SQLException {
        return 0;
    }

    protected boolean supportsColumn(String tableName) throws SQLException {
        return false;
    }

    protected BaseCursor makeRowSource(ColumnRef col, int row) throws
        SQLException {
        return null;
    }

    protected void fillRows(int row, ObjectList byAlias, ObjectList cols, int accessMode) throws SQLException {
    }

    public abstract int getRowCount() throws SQLException;

    public abstract int fetchRows(boolean forward) throws SQLException;

    public abstract void moveToStart() throws SQLException;

    public abstract void moveToEnd() throws SQLException;

    public abstract int getRowNumber();

    public abstract boolean moveToRow(int target) throws SQLException;

    public abstract byte[] getBookmark() throws SQLException;

    public abstract boolean seekBookmark(byte[] key) throws SQLException;

    public abstract boolean seekTo(LobAccess access) throws SQLException;

    protected AbstractRowSet(String name) {
        super(name);
    }

    /**
     * Upper-cases toString before appending, so hashCode below gives the same value to rowsets
     * whose text differs only in letter case.
     */
    public StringBuffer appendTo(StringBuffer buf) {
        return buf.append(this.toString().toUpperCase());
    }

    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    /**
     * Reads the row at previousBookmark by remembering the current bookmark, seeking, converting
     * each value of s into a fresh array with ValueOps using dbType and encoding, and adding one
     * trailing BookmarkValue when includeBookmark is set. For s of 3 values that gives an array of
     * 4 with the bookmark in slot 3. Returns null when the seek fails.
     */
    protected Object[] appendBookmarkRow(boolean includeBookmark,
                                         Object[] s, byte[] previousBookmark, int dbType, String encoding) throws
        SQLException {
        byte[] initial = getBookmark();
        try {
            if(!seekBookmark(previousBookmark)) {
                return null;
            }
            Object[] r = new Object[s.length + (includeBookmark ? 1 : 0)];
            ValueOps.convertArray(s, r, dbType, encoding);
            if(includeBookmark) {
                r[s.length] = new BookmarkValue(previousBookmark, isEmpty());
            }
            return r;
        } finally {
            seekBookmark(initial);
        }
    }

    protected void finalize() throws SQLException {
        this.closeCursor(-1);
    }

    protected abstract void closeCursor(int i) throws SQLException;

    protected abstract int getColumnCount() throws SQLException;

    protected abstract ColumnMeta2 getColumn(int code);

    protected abstract ColumnMeta2 findColumn(String name) throws SQLException;

    /**
     * The iterator takes its sizes from the two overridable methods below, which both return 4
     * unless a subclass changes them.
     */
    protected RowIdColumn createIterator() throws SQLException {
        return new RowIdColumn(this, getBookmarkLength(), getHeaderSize());
    }

    protected int getBookmarkLength() {
        return 4;
    }

    protected int getHeaderSize() throws SQLException {
        return 4;
    }

    protected void writeBookmark(OutputBuffer output, byte[] token,
                                 int startCol) throws SQLException {
        output.write(this.getBookmark(), token, startCol);
    }

    protected ObjectList createEmptyRows(int row, boolean previousOnly,
                                         String column) throws SQLException {
        return new ObjectList(0);
    }

    /**
     * Appends one catalogue row per column of prop whose name matches the query pattern: callMode
     * 1 builds an 18-field description, callMode 2 an 8-field privilege row, and origin, service
     * and prop's name fill the first three fields. Any other callMode throws, but only once some
     * column matches.
     */
    protected static final void addColumnInfo(int callMode, ObjectList result,
                                              AbstractRowSet prop, String origin, String service, String query) throws
        SQLException {
        String dummyKey = prop.getName();
        for(int i = 0; i < prop.getColumnCount(); ++i) {
            ColumnMeta2 col = prop.getColumn(i);
            if(SqlConnection.matchesPattern(col.getName(), query)) {
                Object[] res;
                switch(callMode) {
                case 1: // column description
                    res = new Object[18];
                    res[0] = origin;
                    res[1] = service;
                    res[2] = dummyKey;
                    res[3] = col.getName();
                    res[4] = Charsets.valueOf(col.getSqlType());
                    res[5] = col.getTypeDescription();
                    res[6] = Charsets.valueOf(col.getScale());
                    res[7] = null;
                    res[8] = Charsets.valueOf(col.getLength());
                    res[9] = Charsets.valueOf(10);
                    res[10] = Charsets.valueOf(col.getRadix());
                    res[11] = col.getAlias();
                    res[12] = col.getValue();
                    res[13] = null;
                    res[14] = null;
                    res[15] = Charsets.valueOf(254);
                    res[16] = Charsets.valueOf(col.getPosition() + 1);
                    // The last field is YES only when getRadix returns 1.
                    res[17] = col.getRadix() == 1 ? "YES" : "NO";
                    break;
                case 2: // column privileges
                    res = new Object[8];
                    res[0] = origin;
                    res[1] = service;
                    res[2] = dummyKey;
                    res[3] = col.getName();
                    res[4] = null;
                    res[5] = "";
                    res[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
                    res[7] = "YES";
                    break;
                default:
                    throw SQLState.SQLException(
                    "Pleae report this bug in addColumnInfo",
                    393216);
                }
                result.add((Object) res);
            }
        }

        // The virtual _rowid_ row is added only for a non-null pattern other than %, so a plain %
        // listing omits it while _rowid_ or _row% include it; its type and size fields come from
        // getBookmarkLength and getHeaderSize and its position field is 0.
        if(query != null && !"%".equals(query) &&
           SqlConnection.matchesPattern("_rowid_", query)) {
            switch(callMode) {
            case 1:
                result.add( (Object) (new Object[] {
                    origin, service, dummyKey,
                    "_rowid_",
                    Charsets.valueOf(prop.getBookmarkLength()),
                    SqlTypes.getSqlTypeName(prop.getBookmarkLength(), true),
                    Charsets.valueOf(prop.getHeaderSize()),
                    null,
                    Charsets.valueOf(0),
                    Charsets.valueOf(10),
                    Charsets.valueOf(1),
                    "virtual column",
                    null,
                    null,
                    null,
                    Charsets.valueOf(254),
                    Charsets.valueOf(0),
                    "YES"
                }));
                break;
            case 2:
                result.add( (Object) (new Object[] {
                    origin, service, dummyKey,
                    "_rowid_",
                    null,
                    "",
                    "SELECT, INSERT, UPDATE,REFRENCES,...",
                    "YES"

                }));
                break;
            }
        }
    }
}
