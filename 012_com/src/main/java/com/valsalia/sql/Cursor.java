/*
 * Walks row numbers produced by a subclass, which supplies size, limit, items and nextValue. The
 * position starts at -1 and advances on each hasNext call. fillArray and fillList reset the cursor
 * and drain every value, boxed as Long or kept as raw long. computeType merges two type codes.
 */
package com.valsalia.sql;

public abstract class Cursor
{
	String name;
	public int typeCode;
	int position = -1; // Current position of the value set
	int base;
	public boolean complete;

	protected Cursor( String name, int returnType, long rows )
	{
		this. name = name;
		typeCode = returnType;
		// The row count is divided by 32 and stored as a negative or zero value; 100 rows give 3,
		// stored as -3, and 0 to 31 rows give 0.
		base = (int)(rows >>5);
 		if( base > 0 )
 			base = -base;
 	}

	abstract public long size();
	public long getSize() { return size(); }

	abstract public long getLimit();

	abstract public ColumnValue getItem(int index);

	public void reset() {
		position = -1;
	}

        public boolean hasNext() {
            // Each call advances the position even when it returns false, so reset is needed
            // before walking the cursor again.
            return ++ position < size();
        }

	protected Object currentValue() {
		return com.dorlafen.global.Equality.boxLong( nextValue() );
	}

	abstract protected long nextValue();

	// 81 if the types differ and either one is 81, else 80
	protected static int computeType( Cursor vs, int type1 )
	{
		// With codes 80 and 81 the result is 81; with 81 and 81 it is 80, because the codes are
		// equal.
		if( vs.typeCode != type1 && ( type1 == 81 || vs.typeCode == 81 ) )
			return 81;
		else
			return 80;
	}

  protected void fillArray( com.dorlafen.global.ObjectList result ) {
    reset();
    for( ; hasNext();  )
      result.add( currentValue() );
  }

  protected void fillList( com.dorlafen.global.LongList result ) {
     reset();
     for( ; hasNext();  )
      result.add( nextValue() );
   }
}
