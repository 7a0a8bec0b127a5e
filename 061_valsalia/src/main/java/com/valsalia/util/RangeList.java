package com.valsalia.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A growable list of closed ranges [start, end]. get returns the stored pair itself, so a caller
 * may move a range's ends in place. Written from its callers: the text file reader keeps the
 * field offsets of a line in it, and IntervalSet keeps its row number intervals.
 */
public class RangeList {

    private int size;
    private int[][] data;

    public RangeList( int capacity ) {
        data = new int[Math.max( capacity, 1 )][];
    }

    public RangeList( RangeList that ) {
        this( that.size );
        for ( int i = 0; i < that.size; i++ )
            add( that.data[i][0], that.data[i][1] );
    }

    public int size() {
        return size;
    }

    public int[] get( int index ) {
        if ( index >= size )
            throw new IndexOutOfBoundsException( index + " >= " + size );
        return data[index];
    }

    public void add( int start, int end ) {
        if ( size == data.length )
            data = Arrays.copyOf( data, size * 2 );
        data[size++] = new int[] { start, end };
    }

    public void remove( int index ) {
        if ( index >= size )
            throw new IndexOutOfBoundsException( index + " >= " + size );
        System.arraycopy( data, index + 1, data, index, size - index - 1 );
        data[--size] = null;
    }

    public void clear() {
        Arrays.fill( data, 0, size, null );
        size = 0;
    }

    /**
     * Sorts the ranges on the given columns (0 = start, 1 = end), each ascending unless its
     * descending flag is set.
     */
    public void sort( final int[] columns, final boolean[] descending ) {
        Arrays.sort( data, 0, size, new Comparator<int[]>() {
            public int compare( int[] a, int[] b ) {
                for ( int i = 0; i < columns.length; i++ ) {
                    int c = Integer.compare( a[columns[i]], b[columns[i]] );
                    if ( c != 0 )
                        return descending[i] ? -c : c;
                }
                return 0;
            }
        } );
    }

    /**
     * The ranges' ends in order: start0, end0, start1, end1, ...
     */
    public int[] toArray() {
        int[] result = new int[size * 2];
        for ( int i = 0; i < size; i++ ) {
            result[2 * i] = data[i][0];
            result[2 * i + 1] = data[i][1];
        }
        return result;
    }
}
