/*
 * In-memory table of Object[] rows addressed by column name, with getters that convert cells
 * through the charset. On first use per column, lookups build a hash index from each cell's text
 * form to a row number; a value held by several rows instead maps to a negative id whose row array
 * lives in overflowRows. findRows, findFirstRow and the findRowWhere methods decode that id, the
 * latter two then narrowing by comparing further columns row by row. Index building and id
 * allocation are synchronized.
 */
package com.valsalia.sql;

import com.valsalia.expression.Evaluator;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

public class IndexedTable {
  /**
   * An unknown column raises a SQLException rather than returning a negative index.
   */
  private int findColumn( String columnName ) throws SQLException{
    int index = columnIndex.get( columnName );
    if( index < 0 )
      throw SQLState.SQLException( "Table "+tableName+" has not column "+columnName,
                            213249 );
    return index;
  } // end method

  /**
   * Pre-decrement makes the first id -2 and ids keep falling, so they never collide with row
   * numbers, which are non-negative.
   */
  private int allocateTempId(){
    synchronized( overflowRows ){
      return --nextTempId;
    }// end synchronized
  } // end method


  /**
   * A null row list is replaced with an empty one; columnIndex maps each name to its position for
   * findColumn.
   */
  public IndexedTable( String name, String columnNames[], com.valsalia.global.ObjectList nullablerows, String charset ){
    tableName = name;
    this.columnNames = columnNames;
    this.columnIndex = new com.valsalia.global.IntHashTable( 20, true );
    for( int i = 0; i < columnNames.length; i++ ){
      columnIndex.put( columnNames[i], i );
    }// end for

    if( nullablerows == null )
      nullablerows = new com.valsalia.global.ObjectList();
    this.rows = nullablerows;
    this.charset = charset;
  } // end constructor


  private Object[] getRow( int index ) throws SQLException{
    return (Object []) rows.get( index );
  } // end method


  private Object getValue( int rowIndex, int colIndex ) throws SQLException{
    return getRow( rowIndex )[colIndex];
  } // end method


  public int getInt( int rowIndex, String column ) throws SQLException{
    return ValueConverter.toInt( getValue( rowIndex, findColumn( column ) ), charset );
  } // end method


  public short getShort( int rowIndex, String column ) throws SQLException{
    return ValueConverter.toShort( getValue( rowIndex, findColumn( column ) ), charset );
  } // end method


  public String getString( int rowIndex, String column ) throws SQLException{
    return ValueConverter.toText( getValue( rowIndex, findColumn( column ) ), charset );
  } // end method


  // Values shared by several rows map to a negative id whose row list is kept in overflowRows
  private synchronized void indexRow( com.valsalia.global.IntHashTable intkeytable, Object value, int index )
      throws SQLException{
    // Integer.MIN_VALUE marks an unseen value. Example: rows 0 and 3 share "A": row 0 stores A to
    // 0; row 3 finds 0, allocates -2 holding {0,3}; row 5 finds -2 and grows it to {0,3,5}.
    int tmpValue = intkeytable.get( value );
    if( tmpValue < 0 ){
      if( tmpValue > Integer.MIN_VALUE ){
        int indices[] = (int[]) overflowRows.get( tmpValue );
        indices = (int[]) com.valsalia.global.ArrayUtil.growArray( indices, 0, indices.length, indices.length + 1 );
        indices[indices.length - 1] = index;
        overflowRows.put( tmpValue, indices );
      }else{
        intkeytable.put( value, index );
      } // end if
    }else{
      int indices[] = new int[]{ tmpValue, index };
      int id = allocateTempId();
      overflowRows.put( id, indices );
      intkeytable.put( value, id );
    } // end if
  } // end method


  private Object normalizeKey( Object obj ) throws SQLException{
    return ValueConverter.toText( obj, charset );
  }  // end method


  private synchronized int lookupRow( String column, Object value ) throws SQLException{
    int columnIndex = findColumn( column );
    if( valueIndexes == null )
      valueIndexes = new com.valsalia.global.IntHashTable[ columnNames.length ];
    com.valsalia.global.IntHashTable intkeytable = valueIndexes[columnIndex];
    if( valueIndexes[columnIndex] == null ){
      // Every cell and the lookup value pass through normalizeKey, so matching is on text form in
      // the table's charset; initial capacity is 1.5 times the row count.
      valueIndexes[columnIndex] = intkeytable = new com.valsalia.global.IntHashTable( rows.size() * 3 / 2,
                                                                  true );
      for( int iRow = 0; iRow < rows.size(); ++iRow ){
        indexRow( intkeytable, normalizeKey( getValue( iRow, columnIndex ) ), iRow );
      } // end for
    } // end if
    return intkeytable.get( normalizeKey( value ) );
  } // end method


  /**
   * Returns one index, the shared array for a repeated value, or an empty array when the value is
   * absent.
   */
  public int[] findRows( String column, Object value ) throws SQLException{
    int index = lookupRow( column, value );
    if( index < 0 ){
      if( index > Integer.MIN_VALUE ){
        return (int[]) overflowRows.get( index );
      }else{
        return com.valsalia.global.ProtocolConstants.EMPTY_INTS;
      } // end if
    } // end if
    return new int[]{ index };
  } // end method


  /**
   * An absent value comes back as Integer.MIN_VALUE itself, not -1.
   */
  public int findFirstRow( String column, Object value ) throws SQLException{
    int index = lookupRow( column, value );
    if( index < 0 && index > Integer.MIN_VALUE ){
      return ( (int[]) overflowRows.get( index ) )[0];
    }
    return index;
  } // end method


  /**
   * True only when operator 26 over the cell and the value yields Boolean.TRUE.
   */
  private boolean matches( int rowIndex, int colIndex, Object value ) throws SQLException{
    return Evaluator.applyOperator( 26, getValue( rowIndex, colIndex ), value,
                                  8, charset ) == Boolean.TRUE;
  } // end method


  /**
   * Returns the first row, in stored order, whose second column also matches; an absent first
   * value returns Integer.MIN_VALUE, while a found value with no matching row returns -1.
   */
  public int findRowWhere( String column, Object value, String column_, Object value_ )
      throws SQLException{
    int ret = lookupRow( column, value );
    if( ret < 0 ){
      if( ret > Integer.MIN_VALUE ){
        int indices[] = (int[]) overflowRows.get( ret );
        int col_ = findColumn( column_ );
        for( int i = 0; i < indices.length; i++ ){
          if( matches( indices[i], col_, value_ ) ){
            return indices[i];
          } // end if
        } // end for
      }else{
        return ret;
      } // end if
    }else if( matches( ret, findColumn( column_ ), value_ ) ){
      return ret;
    } // end if
    return -1;
  } // end method


  /**
   * Same lookup as findRowWhere, with both further columns required to match.
   */
  public int findRowWhereBoth( String column, Object value, String column_, Object value_,
                               String column__, Object value__ ) throws SQLException{
    int ret = lookupRow( column, value );
    if( ret < 0 ){
      if( ret > Integer.MIN_VALUE ){
        int indices[] = (int[]) overflowRows.get( ret );
        int col_ = findColumn( column_ );
        int col__ = findColumn( column__ );
        for( int i = 0; i < indices.length; i++ ){
          if( matches( indices[i], col_, value_ ) && matches( indices[i], col__, value__ ) ){
            return indices[i];
          } // end if
        } // end for
      }else{
        return ret;
      } // end if
    }else if( matches( ret, findColumn( column_ ), value_ )
           && matches( ret, findColumn( column__ ), value__ ) ){
      return ret;
    } // end if
    return -1;
  } // end method



  private com.valsalia.global.ObjectList rows;
  private String tableName;
  private String columnNames[];
  private com.valsalia.global.IntHashTable columnIndex;
  /**
   * One lazily built index per column, allocated on the first lookup.
   */
  private com.valsalia.global.IntHashTable valueIndexes[];
  private com.valsalia.global.AlterSpec overflowRows = new com.valsalia.global.AlterSpec();
  private String charset;
  /**
   * Next overflow id, read and decremented only under the overflowRows lock.
   */
  private transient int nextTempId = -1;
}  // end class IndexedTable
