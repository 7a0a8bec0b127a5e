/*
 * Supplies boxed numbers, dates, timestamps, strings and decimals for value handling. The public
 * getters build a new object on each call, except getInteger, which returns shared instances for 0
 * to 5000 from a table filled at class load, and getStringValue, which returns its argument. The
 * private intern methods keep one object per key in the inherited hash buckets: each hashes the
 * key and walks the bucket chain for a match; otherwise it resizes if the count has reached the
 * threshold and links a new node at the head of the bucket. All of them synchronize on the pool
 * instance.
 */
package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

// Creates and interns frequently used value objects.

public class ValueInternPool extends HashBucketBase
{
  private ValueInternPool( int count1 )
  {
    super( count1 );
  }

  private static final int MAX_CACHED_INT = 5000;
  /**
   * Sized one past the maximum so that index 5000 exists.
   */
  private static Integer[] INT_CACHE = new Integer[MAX_CACHED_INT + 1]; // Note: <array size> = <max cached int> + 1

  static
  {
    initIntegerCache();
  }

  private static void initIntegerCache()
  {
	// Runs from the static initializer, before any getInteger call can read the table.
	synchronized ( INT_CACHE )
	{
		for( int k = 0; k <= MAX_CACHED_INT; k++ )
		{
			INT_CACHE[k] = new Integer( k );
		}
	}
  }

  public static Integer getInteger( int value )
  {
	// 42 returns the shared instance from the table; 5001 or -1 builds a new Integer on each call.
	return value <= MAX_CACHED_INT && value >= 0 ? INT_CACHE[value] : new Integer( value );
  }

  public static Long getLong( long value )
  {
    return new Long( value );
  }

  public static Date getDate( long key )
  {
    return new Date( key );
  }

  public static java.sql.Timestamp getTimestamp( long key )
  {
    return new java.sql.Timestamp( key );
  }

  public static Double getDouble( long valueAsLong )
  {
    // Rebuilds the double from its raw IEEE 754 bits.
    return new Double( Double.longBitsToDouble( valueAsLong ) );
  }

  public static final Double getDoubleValue( double value )
  {
    return new Double( value );
  }

  public static String getString( char[] value, int offset, int length )
  {
    return new String( value, offset, length );
  }

  public static String getStringValue( String key )
  {
    return key;
  }

  public static BigDecimal getBigDecimal( String key ) throws SQLException
  {
    return ValueConverter.parseBigDecimal( key );
  }

  private synchronized Integer internInteger( int intKey )
  {
    int hash = intKey;
    // Masking the sign bit keeps the modulus non-negative: intKey -3 masks to 2147483645, which
    // falls in bucket 10 of 11.
    int h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    for( HashNode e = this.buckets[h]; e != null; e = e.next )
    {
      // The hash is the int itself, so a hash match is followed by a value check on the stored
      // Integer.
      if( e.hash == hash )
      {
        Integer kv = (Integer) e.key;
        if( kv.intValue() == intKey )
          return kv;
      }
    }
    // Resizing changes buckets.length, so the bucket index is recomputed before the new node is
    // linked.
    if( this.count >= this.threshold )
    {
      resize();
      h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    }

    Integer key = new Integer( intKey );
    HashNode nd = new HashNode( hash, key, key, this.buckets[h] );
    this.buckets[h] = nd;
    ++this.count;
    return key;
  }

  private synchronized Long internLong( long keyAsLong )
  {
    // Folds the high 32 bits into the low ones, as Long.hashCode does; 1L << 32 hashes to 1.
    int hash = (int) ( keyAsLong ^ ( keyAsLong >>> 32 ) );
    int h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    for( HashNode e = this.buckets[h]; e != null; e = e.next )
    {
      if( e.hash == hash )
      {
        Long kv = (Long) e.key;
        if( kv.longValue() == keyAsLong )
          return kv;
      }
    }
    if( this.count >= this.threshold )
    {
      resize();
      h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    }

    Long key = new Long( keyAsLong );
    HashNode nd = new HashNode( hash, key, key, this.buckets[h] );
    this.buckets[h] = nd;
    ++this.count;
    return key;
  }

  private synchronized Date internDate( long keyAsLong )
  {
    int hash = (int) ( keyAsLong ^ ( keyAsLong >>> 32 ) );
    int h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    for( HashNode e = this.buckets[h]; e != null; e = e.next )
    {
      if( e.hash == hash )
      {
        Date kv = (Date) e.key;
        if( kv.getTime() == keyAsLong )
          return kv;
      }
    }
    if( this.count >= this.threshold )
    {
      resize();
      h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    }

    Date key = new Date( keyAsLong );
    HashNode nd = new HashNode( hash, key, key, this.buckets[h] );
    this.buckets[h] = nd;
    ++this.count;
    return key;
  }

  private synchronized java.sql.Timestamp internTimestamp( long keyAsLong )
  {
    int hash = (int) ( keyAsLong ^ ( keyAsLong >>> 32 ) );
    int h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    for( HashNode e = this.buckets[h]; e != null; e = e.next )
    {
      if( e.hash == hash )
      {
        java.sql.Timestamp kv = (java.sql.Timestamp) e.key;
        if( kv.getTime() == keyAsLong )
          return kv;
      }
    }
    if( this.count >= this.threshold )
    {
      resize();
      h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    }

    java.sql.Timestamp key = new java.sql.Timestamp( keyAsLong );
    HashNode nd = new HashNode( hash, key, key, this.buckets[h] );
    this.buckets[h] = nd;
    ++this.count;
    return key;
  }

  // keyed by the raw bits of the double
  private synchronized Double internDouble( long keyAsLong )
  {
    int hash = (int) ( keyAsLong ^ ( keyAsLong >>> 32 ) );
    int h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    for( HashNode e = this.buckets[h]; e != null; e = e.next )
    {
      if( e.hash == hash )
      {
        // The node key is a Long of the raw bits and the value is the Double, so 0.0 and -0.0,
        // whose bits differ, get separate entries, while NaNs with identical bits share one.
        Long kl = (Long) e.key;
        if( kl.longValue() == keyAsLong )
          return (Double) e.value;
      }
    }
    if( this.count >= this.threshold )
    {
      resize();
      h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    }

    Long kv = getLong( keyAsLong );
    Double dv = new Double( Double.longBitsToDouble( keyAsLong ) );
    HashNode nd = new HashNode( hash, kv, dv, this.buckets[h] );
    this.buckets[h] = nd;
    ++this.count;
    return dv;
  }

  private synchronized String internString( String key )
  {
    int hash = key.hashCode();
    int h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    for( HashNode e = this.buckets[h]; e != null; e = e.next )
    {
      // Nodes here hold the string's chars as key and the interned string as value, so a match is
      // tested against the value.
      if( e.hash == hash && key.equals( e.value ) )
        return (String) e.value;
    }
    if( this.count >= this.threshold )
    {
      resize();
      h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    }

    // String.intern returns the JVM-wide canonical instance, which becomes the pooled value.
    String jkey = key.intern();
    HashNode nd = new HashNode( hash, jkey.toCharArray(), jkey, this.buckets[h] );
    this.buckets[h] = nd;
    ++this.count;
    return jkey;
  }

  private synchronized String internChars( char[] value, int offset, int length )
  {
    int hash = ValueConverter.hashChars( value, offset, length );
    int h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    for( HashNode e = this.buckets[h]; e != null; e = e.next )
    {
      if( e.hash == hash )
      {
        char ov[] = (char[]) e.key;
        if( ov.length == length )
        {
          // Compares the requested slice character by character; j reaches length only when every
          // char matches.
          int j = 0;
          for( ; j < length && value[offset + j] == ov[j]; ++j )
          {
            ;
          }
          if( j == length )
            return (String) e.value;
        }
      }
    }

    if( this.count >= this.threshold )
    {
      resize();
      h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    }

    String jkey = new String( value, offset, length ).intern();
    // Copies the slice so later changes to the caller's buffer cannot alter the stored key.
    char[] data = new char[length];
    System.arraycopy( value, offset, data, 0, length );
    HashNode nd = new HashNode( hash, data, jkey, this.buckets[h] );
    this.buckets[h] = nd;
    ++this.count;
    return jkey;
  }

  private synchronized BigDecimal internBigDecimal( String valueAsStr ) throws SQLException
  {
    BigDecimal rc;
    // Keyed by the text, so "1.0" and "1.00", which BigDecimal.compareTo treats as equal, are
    // pooled separately.
    int hash = valueAsStr.hashCode();
    int h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    for( HashNode e = this.buckets[h]; e != null; e = e.next )
    {
      if( e.hash == hash && valueAsStr.equals( e.key ) )
      {
        rc = (BigDecimal) e.value;
        return rc;
      }
    }
    if( this.count >= this.threshold )
    {
      resize();
      h = ( hash & 0x7FFFFFFF ) % this.buckets.length;
    }

    // Parsing happens after any resize but before linking, so text that fails to parse throws
    // SQLException and adds no node.
    rc = ValueConverter.parseBigDecimal( valueAsStr );
    HashNode nd = new HashNode( hash, valueAsStr, rc, this.buckets[h] );
    this.buckets[h] = nd;
    ++this.count;
    return rc;
  }

}
