package com.valsalia.global;

/**
 * Abstract list base class with a movable cursor.
 */
 public abstract class IndexedCursorList {
/**
 * Get the count element of the list.
 * @return the count element of the list.
 */
public final int getCount() { return count; }
/**
 * Determine whether this list contains the specified item.
 * @param item the item to be checked.
 * @return <code>true</code> if the list contains the specified elements,
 * <code>false</code> otherwise. 
 */
public final boolean contains(Object item){
     return indexOf(item) >= 0;
}
/**
 * Create a copy of this list.
 * @return the cloned list
 */
public abstract Object clone();
/**
 * Get an array which contains all of the elements in this list.
 * @return an array which contains all of the elements in this list.
 */
public abstract Object[] toArray();

public abstract void addAll(Object[] newItems);
public abstract void add(Object item);
public abstract void clear();
public abstract Object get(int index);
public abstract Object set(int index, Object item);
public abstract void insert(int index, Object item);
public abstract Object remove(int index);
public abstract boolean removeElement(Object item);
public abstract int indexOf(Object item);
public abstract int lastIndexOf(Object item);

//----------- Cursor operation  -----------------------
public void reset(){  cursor = -1;        }
public void moveToEnd()  {  cursor = getCount();        }
/**
 * Clamps to -1 or count and returns false once the cursor leaves the elements. With count 3 and
 * cursor 1, move(5) leaves 3.
 */
public boolean move(int step)
{
      cursor+=step;
      if( cursor < 0 ) {
          cursor = -1;
          return false;
      }
      else if( cursor>=getCount() ) {
          cursor = getCount();
          return false;
      }
      return true;
}
/**
 * Passes the cursor straight to get; call it only while the cursor is within 0..count-1.
 */
public Object current()  {  return get(cursor);   }

//----------- protected field operation  -----------------------
protected transient int   count; 
/**
 * Ranges from -1 (before the first element) to count (after the last).
 */
private   transient int cursor = -1;
}
