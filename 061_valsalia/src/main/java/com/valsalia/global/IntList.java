/*
 * Growable list of primitive ints backed by an array and a size count, with add, insert, set,
 * remove and clear synchronized on the instance. Capacity grows by half plus one, or straight to
 * the needed size when that is larger. Besides list editing it offers sorting, binary search,
 * duplicate removal, intersection of two lists and filtering by a bitmap.
 */
package com.valsalia.global;

import java.util.function.IntConsumer;

/**
 * ArrayList 和 IntArray 的优化实现。
 */
public class IntList implements BitmapFilter, IntConsumer {

    /**
     * Only the first size entries of data are valid; entries beyond it may hold stale values.
     */
    private transient int size;
    private transient int[] data;

    public int size() {
        return size;
    }

    /**
     * Returns the backing array itself, which growth may replace and which can be longer than
     * size.
     */
    public int[] getData() {
        return data;
    }

    public IntList() {
        this( 16 );
    }

    public IntList( int capacity ) {
        data = new int[capacity];
    }

    /**
     * The copy's capacity equals the source size, so copying an empty list gives capacity 0, and
     * the first add grows it to 1.
     */
    public IntList( IntList that ) {
        synchronized ( that ) {
            this.size = that.size;
            this.data = new int[size];
            System.arraycopy( that.data, 0, this.data, 0, size );
        }
    }
    
    public static final IntList[] createArray( int size, int capacity ) {
        IntList[] array = new IntList[size];
        for ( int i = 0; i < size; i++ )
            array[i] = new IntList( capacity );
        return array;
    }

    /**
     * 将各集合转换为整形数组，空集合对应 null。
     */
    public static final int[][] toArrays( IntList[] array ) {
        // Entries stay null for null or empty lists.
        int[][] result = new int[array.length][];
        for ( int i = 0; i < array.length; i++ ) {
            if ( array[i] != null && array[i].size() > 0 )
                result[i] = array[i].toArray();
        }
        return result;
    }

    public synchronized int[] toArray() {
        return ArrayUtil.copyRange( data, 0, size );
    }

    /**
     * Only data.length bounds this read, so an index between size and capacity returns a stale
     * value.
     */
    public synchronized int get( int index ) {
        return data[index];
    }

    private void checkIndex( int index ) {
        if ( index >= size || index < 0 )
            throw new IndexOutOfBoundsException( "Index: " + index + ", Size: " + size );
    }

    /**
     * 添加值到末尾。
     */
    public synchronized void add( int value ) {
        ensureCapacity( size + 1 );
        data[size++] = value;
    }

    /**
     * 插入值。
     */
    /**
     * Collects a row number, as add does.
     */
    public void accept( int value ) {
        add( value );
    }

    /**
     * Expects index in 0..size; the tail from index shifts one place right.
     */
    public synchronized void insert( int index, int value ) {
        ensureCapacity( size + 1 );
        System.arraycopy( data, index, data, index + 1, size - index );
        data[index] = value;
        size++;
    }

    public synchronized void set( int index, int value ) {
        data[index] = value;
    }

    /**
     * 对此队列中第一个元素执行操作。
     */
    public void applyFirst( IntConsumer consumer ) {
        if ( size() > 0 )
            consumer.accept( get( 0 ) );
    }

    /**
     * 添加另一个队列的第一个元素到此队列。
     */
    public void addFirstOf( IntList that ) {
        if ( that.size() > 0 )
            add( that.get( 0 ) );
    }

    /**
     * 追加另一个集合的元素。
     */
    public void appendList( IntList that ) {
        insertRange( size, that.data, 0, that.size );
    }

    /**
     * 从指定索引插入另一个集合的元素。
     */
    public void insertList( int index, IntList that ) {
        insertRange( index, that.data, 0, that.size );
    }

    public void appendArray( int[] array ) {
        insertRange( size, array, 0, array.length );
    }

    /**
     * 从指定索引插入另一个集合的部分元素。
     * 
     * @param index
     *            记录应插入本集合的索引值。
     * @param range
     *            要插入本集合的元素所在的缓冲区。
     * @param from
     *            缓冲区中的起始位置。
     * @param len
     *            缓冲区中的长度。
     */
    public void insertRange( int index, int[] range, int from, int len ) {
        // index may equal size, which appends.
        if ( index > size || index < 0 )
            throw new IndexOutOfBoundsException( "Index: " + index + ", Size: " + size );
        ensureCapacity( size + len );
        // The tail moves right first to open the gap; e.g. [1,2,3] with insertRange(1, {9,8}, 0,
        // 2) becomes [1,9,8,2,3].
        System.arraycopy( data, index, data, index + len, size - index );
        System.arraycopy( range, from, data, index, len );
        size += len;
    }

    public synchronized boolean removeValue( int value ) {
        for ( int i = 0; i < size; i++ ) {
            if ( value == data[i] ) {
                removeAt( i );
                return true;
            }
        }
        return false;
    }

    /**
     * 移除指定索引处的元素。
     */
    public synchronized void removeAt( int index ) {
        checkIndex( index );
        int numMoved = size - index - 1;
        if ( numMoved > 0 )
            System.arraycopy( data, index + 1, data, index, numMoved );
        --size;
    }

    /**
     * 清空数组中的数据。
     */
    public synchronized void clear() {
        // Keeps capacity and old values; only size resets.
        this.size = 0;
    }

    /**
     * 确保大小足以容纳指定的最小容量。
     * 
     * @param minCapacity
     *            所需最小容量。
     */
    private void ensureCapacity( int minCapacity ) {
        int oldCapacity = data.length;
        if ( minCapacity > oldCapacity ) {
            // E.g. capacity 16 grows to 25; a request for 40 goes straight to 40.
            int newCapacity = ( (oldCapacity * 3) / 2 ) + 1;
            if ( newCapacity < minCapacity )
                newCapacity = minCapacity;
            data = ArrayUtil.resize( data, 0, size, newCapacity );
        }
    }

    public synchronized boolean contains( int value ) {
        return ArrayUtil.containsValue( data, 0, size, value );
    }

    public synchronized int indexOf( int value ) {
        return ArrayUtil.indexOfValue( data, 0, size, value );
    }

    public synchronized void sort() {
        ArrayUtil.sort( data, 0, size );
    }

    public synchronized void sortValues() {
        ArrayUtil.sort( data, 0, size );
    }

    public synchronized int binarySearch( int key ) {
        return ArrayUtil.binarySearch( data, 0, size, key );
    }

    public synchronized int binarySearchRange( int key, int fromIndex, int length ) {
        return ArrayUtil.binarySearch( data, fromIndex, length, key );
    }

    /**
     * 移除排序的重复值。
     */
    public synchronized void removeDuplicates() {
        // Sorting first makes duplicates adjacent, so the list ends up ascending; e.g. [3,1,3,2]
        // becomes [1,2,3].
        ArrayUtil.sort( data, 0, size );
        if ( size > 1 ) {
            int last = data[0];
            int nextInsert = 1;
            for ( int i = 1; i < size; i++ ) {
                if ( data[i] != last ) {
                    data[nextInsert++] = data[i];
                    last = data[i];
                }
            }
            size = nextInsert;
        }
    }

    public static final IntList intersection( IntList a, IntList b ) {
        IntList result = new IntList( a.size() < b.size() ? a.size() : b.size() );
        // Below a product of 2000 the linear scan of b is cheap; larger inputs, e.g. 40 by 60
        // giving 2400, sort a copy of b and use binary search. Both paths keep a's order and any
        // duplicates from a.
        if ( ( a.size() * b.size() ) < 2000 ) {
            for ( int i = 0; i < a.size(); i++ ) {
                if ( b.contains( a.get( i ) ) )
                    result.add( a.get( i ) );
            }
        } else {
            // Copying leaves b's order intact.
            IntList d = new IntList( b );
            d.sortValues();
            for ( int i = 0; i < a.size(); i++ ) {
                if ( d.binarySearch( a.get( i ) ) >= 0 )
                    result.add( a.get( i ) );
            }
        }
        return result;
    }

    /**
     * 根据位图过滤集合，不会改变该集合原记录存储的顺序。
     */
    public static final IntList filterBy( BitmapFilter a, int[] b ) {
        IntList result = new IntList( a.size() );
        for ( int i = 0; i < a.size(); i++ ) {
            int k = a.get( i );
            // Each value of a is used as a bit index into b, and a's order is kept.
            if ( BitUtil.getBit( b, k ) == 1 )
                result.add( k );
        }
        return result;
    }

}
