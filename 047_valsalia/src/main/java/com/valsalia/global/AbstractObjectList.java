package com.valsalia.global;

import java.sql.SQLException;

/**
 * Base list tracking size plus a cursor running from -1 (before the first entry) to size (after
 * the last).
 */
public abstract class AbstractObjectList
{
  // holds the current number of items in the list
  protected transient int size;

  public final int size()
  {
    return this.size;
  }

  public final boolean contains( Object elem )
  {
    return ( indexOf( elem ) >= 0 );
  }

  //---------------------------------------------------------------------------
  abstract public Object[] toArray();

  abstract public void copyInto( Object[] out );

  abstract public void add( Object elem );

  abstract public void clear();

  abstract public Object getElement( int pos );

  public final Object get( int pos )
  {
    return getElement( pos );
  }

  public final Object elementAt( int pos )
  {
    return getElement( pos );
  }

  // return old value in the position
  abstract public Object set( int pos, Object value );
  
  abstract public void put( int index, Object value );

  abstract public void insert( int index, Object element );

  abstract public Object removeAt( int index );

  abstract public void deleteAt( int ix );

  abstract public boolean removeObject( Object el );

  // returns the index in the list of the first occurrence of the specified
  // element, or -1 if the list does not contain this element.
  abstract public int indexOf( Object elem );

  // returns the index in the list of the last occurrence of the specified
  // element, or -1 if the list does not contain this element.
  abstract public int lastIndexOf( Object elem );

  //---------------------------------------------------------------------------

  private transient int position = -1; // not set

  public void rewind()
  {
    this.position = -1;
  }

  /**
   * Puts the cursor just after the last entry.
   */
  public void markPosition()
  {
    this.position = size();
  }

  /**
   * Moves by rows, where a negative value goes back. Out of range, the cursor clamps to -1 or size
   * and false is returned. For example, with size 3, position 2 and advance(5), the cursor ends at
   * 3.
   */
  public boolean advance( int rows )
  {
    this.position += rows;
    if( this.position >= 0 && this.position < size() )
      return true;
    if( this.position < 0 ) // adjust position to bof
      this.position = -1;
    else
      // adjust position to eof
      this.position = size();
    return false;
  }

  public Object current()
  {
    return getElement( this.position );
  }

  /**
   * The list must be sorted under collation. An element that compares equal to an existing one is
   * not added.
   */
  public void insertSorted( Object el, String collation ) throws SQLException
  {
    int off = ArrayUtil.binarySearchList( this, 0, size(), el, collation );
    if( off < 0 )
      insert( -( off + 1 ), el );
  }

}
