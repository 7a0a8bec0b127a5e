/*
 * Growable array-backed list of objects that implements the abstract list operations and adds bulk
 * inserts, range removal, serialization and set-style operations. Equality and indexOf unwrap
 * WeakReference entries before comparing with ValueConverter.valuesEqual, while the set
 * operations, sorting and searching go through ArrayUtil with a collation. Mutators shift data
 * with System.arraycopy inside elements, whose first size slots are live, and ensureCapacity grows
 * it by half plus one. The binary-search methods (addIfAbsent, addAllUnique, intersectWith,
 * removeNotIn) need the list sorted under the same collation, which ensureUnique or sort
 * establishes.
 */
package com.valsalia.global;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

public class ObjectArrayList extends AbstractObjectList implements CopyableValue, Serializable
{
  private static final long serialVersionUID = 1L;
  
  /**
   *  Our backing array
   */
  protected transient Object[] elements;

  /**
   * Starts with room for 10 elements and size 0.
   */
  public ObjectArrayList()
  {
    this( 10 );
  }

  public ObjectArrayList( int size )
  {
    this.elements = new Object[size];
  }

  /**
   * Copies the list's elements in order into an array of exactly that length, so the first add
   * grows it.
   */
  public ObjectArrayList( List v )
  {
    this.elements = new Object[v.size()];
    v.toArray( this.elements );
    this.size = this.elements.length;
  }

  /**
   * Unlike the constructor, the list starts with size null entries, so getElement, set and put work on
   * every index at once.
   */
  static public ObjectArrayList ofSize( int size )
  {
    ObjectArrayList rc = new ObjectArrayList( size );
    rc.size = size;
    return rc;
  }

  /**
   * An identity match returns true early; otherwise lists of equal size match when each pair of
   * slots, after unwrapping any WeakReference to its referent, is equal under
   * ValueConverter.valuesEqual. A cleared reference unwraps to null.
   */
  public boolean equals( Object otherArrayList )
  {
    if( super.equals( otherArrayList ) )
      return true;
    if( otherArrayList instanceof ObjectArrayList )
    {
      ObjectArrayList anotherList = (ObjectArrayList) otherArrayList;
      if( this.size == anotherList.size )
      {
        for( int i = 0; i < size; ++i )
        {
          Object lft = this.elements[i] instanceof WeakReference ? ( (WeakReference) this.elements[i] ).get()
              : this.elements[i];
          Object rgt = anotherList.elements[i] instanceof WeakReference ? ( (WeakReference) anotherList.elements[i] )
              .get()
              : anotherList.elements[i];
          if( !ValueConverter.valuesEqual( lft, rgt, false ) )
            return false;
        }
        return true;
      }
    }
    return false;
  }

  // returns the index in the list of the first occurrence of the specified
  // element, or -1 if the list does not contain this element.
  public int indexOf( Object elem )
  {
    // Linear scan over the live slots; a WeakReference slot is compared by its referent, so a list
    // holding a reference to "a" reports that slot when asked for "a".
    for( int i = 0; i < size; ++i )
    {
      Object lf = this.elements[i] instanceof WeakReference ? ( (WeakReference) this.elements[i] ).get()
          : this.elements[i];
      if( ValueConverter.valuesEqual( lf, elem, false ) )
        return i;
    }
    return -1;
  }

  // returns the index in the list of the last occurrence of the specified
  // element, or -1 if the list does not contain this element.
  public int lastIndexOf( Object elem )
  {
    // Scans from the tail, so for [x, y, x] it returns 2 where indexOf returns 0.
    for( int i = this.size - 1; i >= 0; --i )
    {
      Object lf = this.elements[i] instanceof WeakReference ? ( (WeakReference) this.elements[i] ).get()
          : this.elements[i];
      if( ValueConverter.valuesEqual( elem, lf, false ) )
        return i;
    }
    return -1;
  }

  /**
   * Shallow copy: the new list shares the element objects, and its backing array is sized to
   * exactly size.
   */
  public Object clone()
  {
    ObjectArrayList rc = new ObjectArrayList( this.size );
    System.arraycopy( this.elements, 0, rc.elements, 0, this.size );
    rc.size = this.size;
    return rc;
  }

  // return a deep copy of the list, copying each element
  public Object deepClone()
  {
	    // Each element is copied by ValueConverter.deepCopy2 instead of being shared.
	    ObjectArrayList rc = new ObjectArrayList( size );
	    for( int q = 0; q < this.size; q++ )
	    {
	    	rc.elements[q] = ValueConverter.deepCopy2( this.elements[q] );
	    }
	    rc.size = this.size;
	    return rc;
  }

  public Object[] toArray()
  {
    Object[] rc = new Object[this.size];
    copyInto( rc );
    return rc;
  }

  public void copyInto( Object[] out )
  {
    System.arraycopy( this.elements, 0, out, 0, this.size );
  }

  public Object getElement( int pos )
  {
    // Rejects indexes outside 0..size-1 even when the backing array has room there.
    checkIndex( pos );
    return this.elements[pos];
  }

  // return old value in the position
  public Object set( int pos, Object value )
  {
    checkIndex( pos );
    Object old = this.elements[pos];
    this.elements[pos] = value;
    return old;
  }
  
  public void put( int index, Object value )
  {
    checkIndex( index );
    this.elements[index] = value;
  }

  // adds the value to the end of the list.
  public void add( Object elem )
  {
    // Grows first so the slot at index size exists before it is written.
    ensureCapacity( this.size + 1 );
    this.elements[this.size] = elem;
    ++this.size;
  }

  // append val cnt times to the end of the list
  public void addCopies( int cnt, Object val )
  {
    // A zero or negative count leaves the list unchanged.
    if( cnt > 0 )
    {
      ensureCapacity( this.size + cnt );
      for( int i = 0; i < cnt; ++i )
      {
        this.elements[this.size] = val;
        ++this.size;
      }
    }
  }

  public void addRange( ObjectArrayList other, int ix, int cnt )
  {
    // Clamps cnt to what remains in other after ix: with other.size 5, ix 3 and cnt 10, only 2
    // elements are appended.
    if( cnt > other.size - ix )
    {
      cnt = other.size - ix;
    }
    insertArray( this.size, other.elements, ix, cnt );
  }

  public void addAll( ObjectArrayList other )
  {
    insertArray( this.size, other.elements, 0, other.size );
  }

  public void addFrom( Object[] v, int ix )
  {
    // Appends v from ix to its end; ix equal to v.length appends nothing.
    int count = v.length - ix;
    insertArray( this.size, v, ix, count );
  }

  // insert ``count'' elements from ``array'' starting at ``offset''
  // into the ArrayList starting at specified index
  public void insertArray( int atIx, Object[] array, int offset, int count )
  {
    // atIx equal to size is allowed and appends.
    if( atIx > this.size || atIx < 0 )
    {
      throw new IndexOutOfBoundsException( "Index: " + atIx + ", Size: " + this.size );
    }
    ensureCapacity( this.size + count );
    // Moves the tail right by count first so the copied elements do not overwrite it; with size 4,
    // atIx 1 and count 2, slots 1..3 move to 3..5.
    System.arraycopy( this.elements, atIx, this.elements, atIx + count, this.size - atIx );
    System.arraycopy( array, offset, this.elements, atIx, count );
    this.size += count;
  }

  public void insert( int index, Object element )
  {
    if( index > this.size || index < 0 )
    {
      throw new IndexOutOfBoundsException( "Index: " + index + ", Size: " + this.size );
    }
    ensureCapacity( this.size + 1 );
    System.arraycopy( this.elements, index, this.elements, index + 1, this.size - index );
    this.elements[index] = element;
    ++this.size;
  }

  // removes the element at the specified position of the list, returns the element that was removed.
  public Object removeAt( int index )
  {
    checkIndex( index );
    Object oldValue = this.elements[index];
    // Number of elements after index that slide left one slot; zero when the last element is
    // removed.
    int numMoved = this.size - index - 1;
    if( numMoved > 0 )
    {
      System.arraycopy( this.elements, index + 1, this.elements, index, numMoved );
    }
    // Nulling the vacated last slot drops the list's reference to the removed element.
    this.elements[--this.size] = null; // Let gc do its work
    return oldValue;
  }

  public void deleteAt( int ix )
  {
    checkIndex( ix );
    int shift = this.size - ix - 1;
    if( shift > 0 )
    {
      System.arraycopy( this.elements, ix + 1, this.elements, ix, shift );
    }
    this.elements[--this.size] = null; // Let gc do its work
  }

  /**
   * Removes only the first match found by indexOf, so with several duplicates the others remain.
   */
  public boolean removeObject( Object el )
  {
    int ex = indexOf( el );
    if( ex < 0 )
      return false;
    deleteAt( ex );
    return true;
  }

  public void clear()
  {
    if( this.size > 0 )
    {
      for( int i = 0; i < this.size; i++ )
      {
        this.elements[i] = null;
      }
      this.size = 0;
    }
  }

  /**
   * Sets size directly; shrinking does not clear the cut slots, so growing again later exposes
   * them as they were.
   */
  public void setLength( int length )
  {
    if( this.elements.length < length )
    {
      ensureCapacity( length );
    }
    this.size = length;
  }

  private void checkIndex( int index )
  {
    if( index >= this.size || index < 0 )
    {
      throw new IndexOutOfBoundsException( "Index: " + index + ", Size: " + this.size );
    }
  }

  public void ensureCapacity( int minCapacity )
  {
    if( minCapacity > this.elements.length )
    {
      // Grows by half plus one, so capacity 10 becomes 16, or straight to minCapacity when that is
      // larger, as when 20 elements are inserted into capacity 10.
      int newCapacity = ( ( this.elements.length * 3 ) / 2 ) + 1;
      if( newCapacity < minCapacity )
      {
        newCapacity = minCapacity;
      }
      elements = ArrayUtil.resizeArray( elements, 0, size, newCapacity );
    }
  }

  private synchronized void writeObject( java.io.ObjectOutputStream s ) throws IOException
  {
    // Writes size followed by only the live elements; capacity is not recorded.
    s.writeInt( this.size );
    for( int i = 0; i < this.size; ++i )
      s.writeObject( this.elements[i] );
  }

  private synchronized void readObject( java.io.ObjectInputStream s ) throws IOException, ClassNotFoundException
  {
    this.size = s.readInt();
    // The rebuilt array has no spare capacity, so the next add grows it.
    this.elements = new Object[this.size];
    for( int i = 0; i < this.size; ++i )
      elements[i] = s.readObject();
  }

  //---------------------------------------------------------------------------
  public void appendAll( ObjectArrayList other )
  {
    insertArray( this.size, other.elements, 0, other.size );
  }

  public void addAllUnique( boolean makeUnique, ObjectArrayList other, String collation ) throws SQLException
  {
    // makeUnique first sorts and removes duplicates through ensureUnique; then each element of
    // other is binary-searched and, when absent, inserted at its insertion point -1-ix, which
    // keeps the list sorted.
    if( makeUnique )
      ensureUnique( collation );
    for( int j = 0; j < other.size; ++j )
    {
      int ix = binarySearch( other.elements[j], collation );
      if( ix < 0 )
        insert( -1 - ix, other.elements[j] );
    }
  }

  public void unionWith( ObjectArrayList other, String collation )
  {
    // Matches are appended after the original size1 entries, then removeRange drops that prefix;
    // this [a,b] and other [b,c] append b, then b again, ending as [b,b].
    int size1 = this.size;
    //-- keep the elements of this list found in other, then the elements of other found in this list
    for( int i = 0; i < size1; ++i )
    {
      // indexOfFrom compares with ArrayUtil.compareValues, so matching follows the collation
      // rather than equals.
      int ix = indexOfFrom( other.elements, 0, other.size, this.elements[i], collation );
      if( ix >= 0 )
        add( this.elements[i] );
    }
    for( int j = 0; j < other.size; ++j )
    {
      int ix = indexOfFrom( this.elements, 0, size1, other.elements[j], collation );
      if( ix >= 0 )
        add( other.elements[j] );
    }
    removeRange( 0, size1 );
  }

  public void intersectWith( boolean makeUnique, ObjectArrayList other, String collation ) throws SQLException
  {
    if( makeUnique )
    {
      ensureUnique( collation );
    }
    int size1 = this.size;
    // preserve marks which original slots were found in other; a value that repeats in other marks
    // the same slot only once, and the binary search over the first size1 slots needs them sorted.
    boolean preserve[] = new boolean[size1];
    for( int i = 0; i < other.size; ++i )
    {
      int ix = ArrayUtil.binarySearch( this.elements, 0, size1, other.elements[i], collation );
      if( ix >= 0 )
      {
        preserve[ix] = true;
      }
    }
    // Appends the marked originals in their order, then drops the original prefix.
    for( int j = 0; j < size1; ++j )
    {
      if( preserve[j] )
        add( this.elements[j] );
    }
    removeRange( 0, size1 );
  }

  public void removeAll( ObjectArrayList other, String collation )
  {
    // Compacts in place: to is the next write slot for elements not found in other, and
    // removeRange cuts everything from to onward; [a,b,c] minus [b] writes a to 0 and c to 1,
    // leaving [a,c].
    int to = 0;
    for( int i = 0; i < this.size; ++i )
    {
      int ix = indexOfFrom( other.elements, 0, other.size, this.elements[i], collation );
      if( ix < 0 )
      {
        this.elements[to++] = this.elements[i];
      }
    }
    removeRange( to, this.size );
  }

  public void removeNotIn( boolean makeUnique, ObjectArrayList other, String collation ) throws SQLException
  {
    if( makeUnique )
    {
      ensureUnique( collation );
    }
    int size1 = this.size;
    boolean preserve[] = new boolean[size1];
    for( int i = 0; i < other.size; ++i )
    {
      int ix = ArrayUtil.binarySearch( this.elements, 0, size1, other.elements[i], collation );
      if( ix >= 0 )
      {
        preserve[ix] = true;
      }
    }
    for( int j = 0; j < size1; ++j )
    {
      // Keeps the originals not found in other, the complement of intersectWith.
      if( !preserve[j] )
        add( this.elements[j] );
    }
    removeRange( 0, size1 );
  }

  // removing duplicates
  public void ensureUnique( String collation ) throws SQLException
  {
    // Builds a sorted, duplicate-free copy after the original size1 elements: each original is
    // binary-searched in that growing tail and inserted only when absent, then the prefix is
    // removed; [c,a,c] becomes [a,c].
    int size1 = this.size;
    for( int i = 0; i < size1; ++i )
    {
      int ix = ArrayUtil.binarySearch( this.elements, size1, this.size - size1, this.elements[i], collation );
      if( ix < 0 )
      {
        // not yet in the sorted tail, insert it there
        insert( -1 - ix, this.elements[i] );
      }
    }
    removeRange( 0, size1 );
  }

  private static final int indexOfFrom( Object[] lst, int frm, int len, Object el, String collation )
  {
    // Searches lst[frm..frm+len-1] linearly; a comparison that throws SQLException counts as a
    // mismatch.
    int end = frm + len;
   
    for( int i = frm; i < end; ++i )
    {
      try
      {
        if( ArrayUtil.compareValues( lst[i], el, collation ) == 0 )
          return i;
      }
      catch( SQLException e )
      {
        // ignored, treated as not equal
      }
    }
    return -1; // not found
  }

  public void removeRange( int from, int to )
  {
    // Slides the elements after to down to from, then nulls the freed slots at the end while
    // shrinking size; removeRange(1, 3) on [a,b,c,d] leaves [a,d].
    int shift = this.size - to;
    System.arraycopy( this.elements, to, this.elements, from, shift );
    to = this.size - ( to - from );
    while( this.size != to )
    {
      this.elements[--this.size] = null;
    }
  }

  public Object[] extractRange( int from, int to )
  {
    int shift = this.size - to;
    int length = to - from;
    // The removed slice is copied out before the shift overwrites it.
    Object[] removed = new Object[length];
    System.arraycopy( this.elements, from, removed, 0, length );
    System.arraycopy( this.elements, to, this.elements, from, shift );
    to = this.size - length;
    while( this.size != to )
    {
      this.elements[--this.size] = null;
    }
    return removed;
  }

  public final static ObjectArrayList[] newArrays( int els, int initialSize )
  {
    ObjectArrayList[] rc = new ObjectArrayList[els];
    for( int j = 0; j < els; ++j )
    {
      rc[j] = new ObjectArrayList( initialSize );
    }
    return rc;
  }

  public void sort() throws SQLException
  {
    ArrayUtil.sort( this.elements, 0, this.size, null );
  }

  public void sortBy( int[] orderBy, String collation ) throws SQLException
  {
    // A fresh boolean array is all false, so every field sorts ascending.
    boolean[] descendings = new boolean[orderBy.length];
    // no descending is true
    sortByFlags( orderBy, descendings, collation );
  }

  public void sortByFlags( int[] orderBy, boolean[] descendings, String collation ) throws SQLException
  {
    ArrayUtil.sortByFields( this.elements, 0, this.size, orderBy, descendings, collation );
  }

  public boolean addIfAbsent( Object el, String collation ) throws SQLException
  {
    // A negative result encodes the insertion point as -1-ix, so -3 inserts at slot 2.
    int ix = binarySearch( el, collation );
    if( ix < 0 )
    {
      insert( -1 - ix, el );
      return true;
    }
    return false;
  }

  public int binarySearch( Object v, String collation ) throws SQLException
  {
    return ArrayUtil.binarySearch( this.elements, 0, this.size, v, collation );
  }

  protected void swap( int i1, int i2 )
  {
    Object tmp = this.elements[i1];
    this.elements[i1] = this.elements[i2];
    this.elements[i2] = tmp;
  }

  protected int compareAt( int this1, int this2, String collation ) throws SQLException
  {
    return ArrayUtil.compareValues( elements[this1], this.elements[this2], collation );
  }

  public int compareWith( int this1, Object other, String collation ) throws SQLException
  {
    return ArrayUtil.compareValues( elements[this1], other, collation );
  }

  protected int compareElements( int this1, int this2, int[] fields, boolean[] descendings, String collation )
      throws SQLException
  {
    return ArrayUtil.compareByFields( this.elements[this1], this.elements[this2], fields, descendings, collation );
  }

  protected int compareWithKeys( int this1, Object other, int[] fields, boolean[] descendings, String collation )
      throws SQLException
  {
    return ArrayUtil.compareByFields( this.elements[this1], other, fields, descendings, collation );
  }
}
