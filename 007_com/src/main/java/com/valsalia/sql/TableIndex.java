/*
 * Keeps an in-memory table of Object[] rows and finds rows by column value. Each column gets a
 * hash index built on its first lookup and keyed by the value's text. A key found on one row maps
 * to that row number, while a key found on several rows maps to a negative id whose row list sits
 * in the shared positions map. The find methods turn a lookup result into rows, optionally
 * filtering candidates by further columns, and setColumns re-sorts the rows and drops the indexes
 * so they are rebuilt.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.EmptyArrays;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.valsalia.country.Operators;
import java.sql.SQLException;

public class TableIndex {

    private String encoding;
    private String tableName;

    private String[] columnNames;
    /**
     * Maps each column name to its position, built from the names given to the constructor.
     */
    private com.dorlafen.global.NameIndex columnIndex;

    private ExprList rows;

    /**
     * Holds one index per column, each created on first lookup; the array is null before any
     * lookup and after setColumns.
     */
    private com.dorlafen.global.NameIndex[] indexes;
    /**
     * Maps negative ids to row-number arrays and is shared by all column indexes.
     */
    private com.dorlafen.global.IntObjectMap positions = new com.dorlafen.global.IntObjectMap();

    /**
     * Counter for negative ids. It starts at -1 and is decremented before use, so ids run -2, -3
     * and so on and stay unique across columns.
     */
    private transient int tempIndex = -1;

    private int findColumn( String label )
            throws SQLException {

        int index = columnIndex.get( label );

        // A negative result from columnIndex means the label is unknown, which fails with code
        // 213249.
        if ( index < 0 ) {
            throw ExceptionFactory.create( "Table " + tableName +
                    " has not column " + label, 213249 );
        }

        return index;
    }

    private int nextTempId() {

        synchronized ( positions ) {
            // Synchronized on positions, so two threads never receive the same id.
            return --tempIndex;
        }
    }

    public TableIndex( String table, String[] columns, ExprList rows, String encoding ) {

        this.tableName = table;
        this.columnNames = columns;
        this.columnIndex = com.dorlafen.global.NameIndex.of( columns, true );
        // A null row list is replaced by an empty one.
        this.rows = rows == null ? new ExprList() : rows;
        this.encoding = encoding;
    }

    public void setColumns( String[] columns )
            throws SQLException {

        int[] indexes = new int[ columns.length ];

        for ( int i = 0; i < columns.length; i++ ) {
            indexes[ i ] = findColumn( columns[ i ] );
        }

        // Sorting renumbers the rows, so clearing the indexes makes lookupKey rebuild them against
        // the new positions.
        rows.sort( indexes, encoding );
        this.indexes = null;
    }

    private Object[] getRow( int index )
            throws SQLException {
        return ( Object[] ) rows.get( index );
    }

    private Object getValue( int row, int column )
            throws SQLException {
        return getRow( row )[ column ];
    }

    public int getInt( int row, String column )
            throws SQLException {
        return ValueUtil.toInt( getValue( row, findColumn( column ) ), encoding );
    }

    public short getShort( int row, String column )
            throws SQLException {
        return ValueUtil.toShort( getValue( row, findColumn( column ) ), encoding );
    }

    public String getString( int row, String column )
            throws SQLException {
        return ValueUtil.toText( getValue( row, findColumn( column ) ), encoding );
    }

    // a key seen more than once is mapped to a negative id that lists all its rows
    private synchronized void indexValue( com.dorlafen.global.NameIndex index, Object value, int row )
            throws SQLException {

        // Integer.MIN_VALUE from get is treated as a key not yet seen, so the row is stored
        // directly. A row number means a second occurrence, which moves both rows under a new
        // negative id, and an existing negative id gets the row appended. For example, rows 3 and
        // 7 holding "A" map "A" to -2, and -2 to {3, 7}.
        int n = index.get( value );

        if ( n < 0 ) {

            if ( n > Integer.MIN_VALUE ) {

                int[] rows = ( int[] ) positions.get( n );
                rows = ArgumentUtil.append( rows, row );
                positions.put( n, rows );

            } else {
                index.put( value, row );
            }

        } else {

            int[] p = { n, row };
            int k = nextTempId();
            positions.put( k, p );
            index.put( value, k );
        }
    }

    private Object toKey( Object value )
            throws SQLException {
        // Keys are compared as text, so the number 5 and the string "5" find the same rows.
        return ValueUtil.toText( value, encoding );
    }

    private synchronized int lookupKey( String column, Object value )
            throws SQLException {

        int c = findColumn( column );

        if ( indexes == null ) {
            indexes = new com.dorlafen.global.NameIndex[ columnNames.length ];
        }

        com.dorlafen.global.NameIndex index = indexes[ c ];

        if ( index == null ) {

            // Sized at one and a half times the row count; rows are indexed in row order, so each
            // duplicate list is ascending.
            index = new com.dorlafen.global.NameIndex(
                    rows.size() * 3 / 2, true );

            indexes[ c ] = index;

            for ( int r = 0; r < rows.size(); r++ ) {
                indexValue( index, toKey( getValue( r, c ) ), r );
            }
        }

        return index.get( toKey( value ) );
    }

    public int[] findRows( String column, Object value )
            throws SQLException {

        int k = lookupKey( column, value );

        // A negative id gives its row list, Integer.MIN_VALUE gives an empty array, and a plain
        // row number gives a one-element array.
        if ( k < 0 ) {

            if ( k > Integer.MIN_VALUE ) {
                return ( int[] ) positions.get( k );
            } else {
                return EmptyArrays.INTS;
            }
        } else {
            return new int[] { k };
        }
    }

    public int findRow( String column, Object value )
            throws SQLException {

        int k = lookupKey( column, value );

        // For a duplicated key this returns the first row of its list; a missing key comes back as
        // Integer.MIN_VALUE.
        if ( k < 0 && k > Integer.MIN_VALUE ) {
            return ( ( int[] ) positions.get( k ) )[ 0 ];
        } else {
            return k;
        }
    }

    private boolean matches( int row, int column, Object value )
            throws SQLException {

        // Only a result identical to Boolean.TRUE counts as a match; null or any other result
        // means no match.
        return Operators.applyOperator(
                1036, getValue( row, column ), value, 8, encoding ) == Boolean.TRUE;
    }

    public int findRowWhere( String c0, Object v0, String c1, Object v1 )
            throws SQLException {

        int k = lookupKey( c0, v0 );

        // A missing key returns Integer.MIN_VALUE straight from lookupKey, while candidates that
        // all fail the c1 test give -1, so callers see two different miss values.
        if ( k < 0 ) {

            if ( k > Integer.MIN_VALUE ) {

                int[] ks = ( int[] ) positions.get( k );
                int column = findColumn( c1 );

                // Returns the first candidate, in list order, whose c1 value matches v1.
                for ( int i = 0; i < ks.length; i++ ) {

                    if ( matches( ks[ i ], column, v1 ) ) {
                        return ks[ i ];
                    }
                }
            } else {
                return k;
            }

        } else {

            if ( matches( k, findColumn( c1 ), v1 ) ) {
                return k;
            }
        }

        return -1;
    }

    public int findRowWhereBoth( String c0, Object v0,
            String c1, Object v1, String c2, Object v2 )
            throws SQLException {

        int k = lookupKey( c0, v0 );

        // Follows the same pattern as findRowWhere, but accepts a row only when both c1 and c2
        // match; the c2 test runs only after the c1 test passes.
        if ( k < 0 ) {

            if ( k > Integer.MIN_VALUE ) {

                int[] ks = ( int[] ) positions.get( k );
                int column1 = findColumn( c1 );
                int column2 = findColumn( c2 );

                for ( int i = 0; i < ks.length; i++ ) {

                    if ( matches( ks[ i ], column1, v1 ) &&
                            matches( ks[ i ], column2, v2 ) ) {

                        return ks[ i ];
                    }
                }
            } else {
                return k;
            }

        } else {

            if ( matches( k, findColumn( c1 ), v1 ) &&
                    matches( k, findColumn( c2 ), v2 ) ) {
                return k;
            }
        }

        return -1;
    }
}
