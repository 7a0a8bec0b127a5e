/*
 * Result value whose entries are longs kept in the LongList bits, with a name, a type and a count
 * taken from that list. The static combinators build a new value from two inputs by merging lists,
 * uniting bit arrays or filtering by ranges, and the result takes the first input's type. A
 * RowIndex form of the list is built on first request and then reused.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.dorlafen.global.RowIndex;
import com.valsalia.global.BitArray;

import java.sql.SQLException;

public class BitStringValue
   extends BaseResult
{
  /**
   * Returns an empty value with the given name.
   * @param contents name of the value.
   * @return empty value.
   */
  final
 public static BitStringValue fromName( String contents )
  {
    // An empty list, category 0, and so a count of zero.
    return new BitStringValue( contents, new LongList(0L), 0);
  }

  transient volatile RowIndex cachedValue;
	protected RowIndex getCachedValue()
	 {
     // Double-checked locking: the volatile field lets the unlocked test see a fully built index,
     // and the second test inside the lock keeps two threads from both converting; once set, the
     // index is not rebuilt here.
     if( cachedValue == null )
        synchronized( this )
         {
           if( cachedValue == null )
             {
               cachedValue = bits.toIndex();
             }
         }
		 return cachedValue;
	 }


  public BitStringValue( String content, LongList vector_, int category )
   {
     super( content, category, vector_.count() );
     bits = vector_;
   }


  public BitStringValue( KeyIndex bs )
  {
    super( bs.name, bs.type, bs.getCount()  );
    // Locking bs keeps its count and elements consistent while each column element is converted to
    // a long.
    synchronized( bs )
    {
      bits = new LongList( bs.getCount() );
      for( int i = 0; i < bs.getCount(); i++ )
        bits.add( ValueUtil.toLongValue( bs.columns.getElement(i) ) );
    }
  }
	@Override
 public long getCount()
   {
		 return bits.count();
   }

	@Override
 public long getMaxValue()
	 {
		 // Eight bits per byte of the list's byte form: a 3-byte array gives 24.
		 return bits.toByteArray ().length<<3;
	 }

	@Override
protected long currentValue()
  {
    return bits.get(cursor);
  }

	@Override
protected void fillArray (LongList target)
	 {
		 // Inserts the whole list at the front of target.
		 target.addAll( 0, bits );
	 }

	LongList bits;


	public static final BitStringValue concatBits( String values, BitStringValue part, BitStringValue  entries )
	 throws SQLException
	 {
		 return new BitStringValue( values, LongList.merge( part.bits, entries.bits ), part.type );
	 }

	protected final static BitStringValue concatBitsWithBinary( String values, BitStringValue part, BitmapScope entries )
	 {
		 return new BitStringValue( values, LongList.merge( part.bits, entries.bitset.toLongList() ), part.type );
	 }


	protected final static BitmapScope concatBinary( String values, BitmapScope part, BitmapScope entries )
	 {
		 return new BitmapScope( values, BitArray.union( part.bitset, entries.bitset ) );
	 }

	protected final static BitmapScope concatBinaryUnit( String values, BitmapScope part, BitArray entries )
	 {
		 return new BitmapScope( values, BitArray.union( part.bitset, entries ) );
	 }

	protected final static BitStringValue concatBitsWithWord( String values, BitStringValue part, IntScopeRowidList entries )
	 {
		 return new BitStringValue( values, IntervalSet.filterByRange( part.bits, entries.source ), part.type );
	 }

	protected final static BitStringValue concatWordWithBits( String values, IntScopeRowidList part, BitStringValue entries )
	 {
		 return new BitStringValue( values, IntervalSet.filterByValues( part.source, entries.bits ), part.type );
	 }

  @Override
public ValueCursor getItem( int start )
  {
    return new LongListCursor( bits, true, resultType( this, start ) );
  }


}
