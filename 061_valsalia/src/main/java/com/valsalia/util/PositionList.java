package com.valsalia.util;

import java.util.Arrays;

/**
 * The positions of the quote bytes in the fields of a line, by field (in no file), written from
 * the text file reader: parseFields adds each quote it meets to the field it is in, and a field's
 * positions are the quotes left out of its value.
 */
public class PositionList {

    private int[][] positions;
    private int[] counts;

    public PositionList( int capacity ) {
        positions = new int[Math.max( capacity, 1 )][];
        counts = new int[positions.length];
    }

    public void add( int field, int position ) {
        if ( field >= positions.length ) {
            int n = Math.max( field + 1, positions.length * 2 );
            positions = Arrays.copyOf( positions, n );
            counts = Arrays.copyOf( counts, n );
        }
        if ( positions[field] == null ) {
            positions[field] = new int[4];
        } else if ( counts[field] == positions[field].length ) {
            positions[field] = Arrays.copyOf( positions[field], counts[field] * 2 );
        }
        positions[field][counts[field]++] = position;
    }

    /** The field's quote positions in order, or null when it has none. */
    public int[] get( int field ) {
        if ( field >= counts.length || counts[field] == 0 ) {
            return null;
        }
        return Arrays.copyOf( positions[field], counts[field] );
    }

    public void clear() {
        Arrays.fill( counts, 0 );
    }
}
