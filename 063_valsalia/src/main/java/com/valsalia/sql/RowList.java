package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A list of rows kept sorted by key and searched with a binary search.
 */
public class RowList extends ObjectArrayList
{
    /**
     * Merges n into the row with the given key, or inserts a new row for the key.
     * @param key The sorted byte data.
     */
    public void addOrUpdate( byte[] key, int n )
    {
        // Find the given key
        int p = binarySearch( elements, 0, count, key );
        // A negative p encodes the insertion point. Example: p = -3 inserts at index 2, which
        // keeps the list sorted.
        if( p >= 0 ) {
            // If it is already in the collection, merge the state of the coming buffer
            ((Row)elements[p]).merge(n);
        } else {
            // Insert the new element into the collection
            insert( -(1+p) , new BufferedRecord(key,n) );
        }
    }

    /**
     * Merges n into the row with the given byte key, or inserts a new row for the key.
     */
    public void addOrUpdateByte( byte key, int rowIndex, int n )
    {
        // Find the given key
        int p = binarySearchByte( elements, 0, count, key );
        // Same as addOrUpdate, but the search compares single-byte keys.
        if( p >= 0 ) {
            // If it is already in the collection, merge the state of the coming buffer
            ((Row)elements[p]).merge(n);
        } else {
            // Insert the new element into the collection
            insert( -(1+p) , new ListValue(key,rowIndex,n) );
        }
    }

    /**
     * Updates the row with the given key only if it is already in the list.
     */
    public void updateIfPresent( byte[] key, int n )
    {
        // Find the given key
        int p = binarySearch( elements, 0, count, key );
        // An absent key is ignored; no row is added.
        if( p >= 0 ) {
            ((Row)elements[p]).update(n);
        }
    }

    /**
     * Updates the row with the given byte key only if it is already in the list.
     */
    public void updateIfPresentByte( byte key, int n )
    {
        // Find the given key
        int p = binarySearchByte( elements, 0, count, key );
        if( p >= 0 ) {
            ((Row)elements[p]).update(n);
        }
    }

    /**
     * Using the value index, finds the collection.
     */
    public int findKey( byte[] key )
    {
        return binarySearch( elements, 0, count, key );
    }

    /**
     * Using the value index, starting form a given position, finds the collection.
     */
    public int findKeyFrom( int fromIndex, byte[] key )
    {
        // Searches from fromIndex to the end. Found indexes and insertion points are absolute list
        // positions.
        return binarySearch( elements, fromIndex, count-fromIndex, key );
    }

    /**
     * Returns the index of the key, or -(insertion point + 1) if it is not found.
     */
    private static int binarySearch( Object[] elements, int offset, int count, byte[] key )
    {
        int low = offset;
        int high = offset + count - 1;

        while( low <= high ) {
            int mid = (low + high) / 2;
            // A negative result means the row sorts before key, so the search continues to the
            // right.
            int midVal = ((Row)elements[mid]).compareKey( key );

            if( midVal < 0 ) {
                low = mid + 1;
            } else if( midVal > 0 ) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        // low is the insertion point. The result is always negative, even for low 0, which gives
        // -1.
        return -(low + 1); // key not found.
    }

    /**
     * Returns the index of the key, or -(insertion point + 1) if it is not found.
     */
    private static int binarySearchByte( Object[] elements, int offset, int count, byte key )
    {
        int low = offset;
        int high = offset + count - 1;

        while( low <= high ) {
            int mid = (low + high) / 2;
            int midVal = ((Row)elements[mid]).compareByteKey( key );

            if( midVal < 0 ) {
                low = mid + 1;
            } else if( midVal > 0 ) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return -(low + 1); // key not found.
    }

}
