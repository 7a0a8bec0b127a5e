package com.valsalia.sql;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.Operators;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Leaf for optimizer node.
 */
public class ComparisonNode extends ColumnSet {
  //types
  public static final int KIND_NONE = 0;
  public static final int KIND_SIMPLE = 1;
  public static final int KIND_BINARY = 2;
  public static final int KIND_LIST = 3;
  public static final int KIND_COMPOUND = 4;

  //leaf type
  public int kind;

  //how to match
  public static final int MODE_NONE = 0;
  public static final int MODE_ONE = 1;
  public static final int MODE_THREE = 3;
  public static final int MODE_FOUR = 4;

  //mode with index
  public int mode = MODE_NONE;

  //match negate?
  public boolean inverted;

  //index name
  public String name;

  //label name for operator
  transient String label;

  //width of index text
  public int width = 80;

  //byte prefix
  public int prefix;

  //clause attrib constants
  public static final int FLAG_ONE = 1;
  public static final int FLAG_TWO = 2;
  public static final int FLAG_FOUR = 4;
  public static final int FLAG_EIGHT = 8;


  //test for other value (direct non-indexed test)
  @Override
  public Object evaluate(int type, String enc) throws SQLException
  {
    //test by sub-node type
    switch (kind)
    {
      case KIND_SIMPLE:
      case KIND_BINARY:
      case KIND_LIST:
          // The three list kinds need an Object[] operand. Every element must resolve to true, and
          // an empty array yields TRUE.
          Object[] values = (Object[])operand;
          for (int i = 0; i < values.length; i++)
            if (!ObjectUtil.isTrue(Operators.evaluate(values[i], type, enc), enc))
              return Boolean.FALSE;
          return Boolean.TRUE;
      case KIND_COMPOUND:
          // A compound node returns the negation of its single resolved operand.
          return ObjectUtil.negate(Operators.evaluate(operand, type, enc), enc);
      default:
        return super.evaluate(type, enc);
    }
  }

  /**
   * Constructor for leaf node.
   */
  public ComparisonNode(int kind, int opType, Object operand, Object value, String name,
                     String label, int option) {
    super(opType, operand, value);
    this.kind = kind;
    this.name = name;
    this.label = label;
    this.inverted = false;
  }

  //produce key text
  public static String buildKey(ComparisonNode node, Object value){
    StringBuffer key=new StringBuffer(64);

    //byte prefix
    if(node.prefix!=0){
      key.append((char)node.prefix);
      key.append('&');
    }

    switch(node.kind){
      case ComparisonNode.KIND_SIMPLE:
      case ComparisonNode.KIND_BINARY:
      {
        // The test is on node.value but appendTo is called on the value argument, so that argument
        // must also be a ColumnData.
        if(node.value instanceof ColumnData){
          key.append(node.name);
          ((ColumnData)value).appendTo(key);
        }
        else{
          // The operator goes into the key as one char, so nodes that differ only by operator get
          // different keys.
          key.append((char)node.opType);
          Operators.appendText(key,node.name);
          key.append('&');
          Operators.appendValue(key,value);
        }
        break;
      }
      case ComparisonNode.KIND_LIST:
        key.append((char)node.opType);
        key.append(node.name);
        key.append('&');
        Operators.appendValue(key,value);
        break;

      case ComparisonNode.KIND_COMPOUND:
        key.append((char)node.opType);
        key.append(node.name);
        break;

      default:
        switch(node.opType){
          // For 1071 only the node itself is appended, with no operator char or name.
          case 1071:
            Operators.appendValue(key,node);
            return key.toString();

          // 1093 keys hold the operator and name only, without a value.
          case 1093:
          key.append((char)node.opType);
          Operators.appendText(key,node.name);
          return key.toString();

          default:
            key.append((char)node.opType);
            Operators.appendText(key,node.name);
            key.append('&');
            Operators.appendValue(key,value);
            return key.toString();
        }
    }
    return key.toString();
  }

  /**
   * Compare index part for simple match. Suppose comparable values
   * are sorted in an increasing order.
   */
  public static final int compareCode(int res, int t){
    // Maps a comparison result to flags. MODE_ONE marks a match; FLAG_TWO and FLAG_FOUR tell the
    // direction. For 1033, res 0 gives FLAG_EIGHT|MODE_ONE = 9, res above 0 gives 1, and res below
    // 0 gives 4. Unlisted codes give MODE_NONE.
    switch(t){
      case 1031:
      return res>0?MODE_ONE:FLAG_FOUR;

      case 1032:
      return res<0?MODE_ONE:FLAG_TWO;

      case 1033:
      return res>0?MODE_ONE:(res==0?FLAG_EIGHT|MODE_ONE:FLAG_FOUR);

      case 1034:
      return res<0?MODE_ONE:(res==0?FLAG_EIGHT|MODE_ONE:FLAG_TWO);

      case 1035:
      return res==0?MODE_NONE:MODE_ONE;

      case 1036:
      case 1082:
        return res==0?MODE_ONE:(res>0?FLAG_TWO:FLAG_FOUR);

      case 1037:
      // For 1037 a result of Integer.MAX_VALUE counts as a match, just like 0.
      return res==0||res==Integer.MAX_VALUE?MODE_ONE:(res>0?FLAG_TWO:FLAG_FOUR);

    }
    return MODE_NONE;
  }

  /**
   * Same mapping as compareCode with FLAG_TWO and FLAG_FOUR swapped; MODE_ONE and FLAG_EIGHT are
   * unchanged.
   */
  public static final int invertedCompareCode(int res, int t){
    switch(t){
      case 1031:
        return res>0?MODE_ONE:FLAG_TWO;

      case 1032:
        return res<0?MODE_ONE:FLAG_FOUR;

      case 1033:
        return res>0?MODE_ONE:(res==0?FLAG_EIGHT|MODE_ONE:FLAG_TWO);

      case 1034:
        return res<0?MODE_ONE:(res==0?FLAG_EIGHT|MODE_ONE:FLAG_FOUR);

      case 1035:
        return res==0?MODE_NONE:MODE_ONE;

      case 1036:
      case 1082:
        return res==0?MODE_ONE:(res>0?FLAG_FOUR:FLAG_TWO);

      case 1037:
        return res==0||res==Integer.MAX_VALUE?MODE_ONE:(res>0?FLAG_FOUR:FLAG_TWO);
    }
    return MODE_NONE;
  }

  /**
   * Builds "0.", then size-1 zeros, then the significand's digits. makeDecimal(5,3) gives 0.005
   * and makeDecimal(5,1) gives 0.5.
   */
  private static BigDecimal makeDecimal(int significand, int size){
    //produce a big decimal
    StringBuffer sb = new StringBuffer(size+2);
    sb.append('0');
    sb.append('.');
    for (int i = 1; i < size; i++)
      sb.append('0');
    sb.append(significand+"");
    return new BigDecimal(sb.toString());

  }

  //adjust numeric for decimal
  protected final static Object adjustDecimal(ComparisonNode node, Object low, int type,String encoding) throws SQLException{
    Column column=null;
    if(node.operand instanceof NamedValue &&
       ((NamedValue)node.operand).getValue() instanceof Column)
       column=(Column)((NamedValue)node.operand).getValue();

    // Only a NamedValue operand holding a Column with SQL type 8 and a positive aux value is
    // changed. Otherwise low and the node are returned untouched.
    if(column instanceof Column && column.getSqlType()==8 && column.getAuxValue()> 0)
    switch(node.opType)
    {
      // Rewrites node.opType and node.value in place. 1033 becomes 1031, which a second call
      // leaves alone.
      case 1033:
      {
        //produce a big decimal
        BigDecimal decimal=makeDecimal(5,column.getAuxValue());

        low=Operators.convert(1052, low, decimal, type,encoding);

        //set new limits
        node.opType = 1031;
        if(node.value instanceof Expression)
          node.value=new ColumnSet(1052, low, decimal);
        else
          node.value=low;
        break;
      }
      case 1034:
      {
        //produce a big decimal
        BigDecimal decimal=makeDecimal(5,column.getAuxValue());

        low=Operators.convert(1051, low, decimal, type,encoding);

        //set new limits
        node.opType=1032;
        if(node.value instanceof Expression)
          node.value=new ColumnSet(1051,low, decimal);
        else
          node.value=low;

        break;
      }
      // These codes become a two-element bound array under opType 1078. With aux value 2 the
      // decimal is 0.05.
      case 1036:
      case 1037:
      case 1082:
      {
        //produce a big decimal
        BigDecimal decimal=makeDecimal(5,column.getAuxValue());

        Object[] bounds=new Object[]{
                    Operators.convert(1052,low, decimal, type,encoding),
                    Operators.convert(1051,low, decimal, type,encoding)
                    };

        //set limits
        node.opType=1078;
        if(node.value instanceof Expression)
          node.value=new Object[]{
                      new ColumnSet(1052,low, decimal),
                      new ColumnSet(1051,low, decimal)
                    };
        else
          node.value=bounds;
        low=bounds;
        break;
      }
    }
    return low;
  }

  /**
   * Test for index match.
   *
   * @param key - key bytes
   * @param keys - indexed keys (bytes)
   * @param opType - comparison operator
   * @param operand - comparison operand
   * @return combination of flags
   * @throws SQLException
   */
  public static final int search(boolean inverted,byte[] key, int offset, int count, byte[][] keys,
                                 int opType, Object operand) throws SQLException
  {
    //call recursive
    return binarySearch(inverted,key, offset, count, keys, opType, operand, (keys.length- 1) / 2, 0, keys.length - 1);
  }

  /**
   * Test for index match.
   *
   * @param key - key bytes
   * @param indexes - offset and length of the key part
   * @param keys - indexed keys
   * @param opType - comparison operator
   * @param operand - comparison operand
   * @return combination of flags
   * @throws SQLException
   */
  public static final int searchIndexed(boolean inverted,byte[] key, IntPair indexes, byte[][] keys, int opType, Object operand) throws SQLException
  {
    //call recursive
    return binarySearch(inverted,key, indexes.first, indexes.second,keys, opType, operand, (keys.length-1) / 2, 0, keys.length - 1);
  }

  /**
   * Test for index match.
   *
   * @param key - key bytes
   * @param cp - per-part offsets, lengths and inversion flags
   * @param keys - indexed keys (bytes)
   * @param opType - comparison operator
   * @param operand - comparison operand
   * @return combination of flags
   * @throws SQLException
   */
  public static final int searchPage(byte[] key, int offset, IndexedArrays cp, int index, byte[][] keys, int opType, Object operand) throws SQLException
  {
    //call recursive
    return binarySearch(cp.flags[index],key, offset + cp.indexes[index], cp.counts[index],keys, opType, operand, (keys.length-1) / 2, 0, keys.length - 1);
  }

  /**
   * Compare inner index strings.
   */
  private static final int binarySearch(boolean inverted,byte[] key, int offset, int size, byte[][] keys, int opType, Object operand, int mid, int low, int high) throws SQLException
  {
    //wildcard
    if(opType==1093)
      return MODE_ONE;

    // Not reached for 1093, which matches without reading keys.
    int res=ArrayUtil.compareKey(key,offset,size, keys[mid]);

    //detect by bits
    switch(opType){
      case 1071:{
        if(res==0 || res==Integer.MAX_VALUE){
          if(((Object[])operand).length==1)
            operand=((Object[])operand)[0];

          // The operator is applied only on a 0 or Integer.MAX_VALUE comparison result, to a copy
          // of the key bytes. Anything but Boolean TRUE counts as no match.
          Boolean matched=(Boolean)ColumnSet.evaluate(ArrayUtil.copyRange(key,offset,size),(Object[])operand, 96, null);

          //test result
          return matched instanceof Boolean && matched.booleanValue()?MODE_ONE:MODE_NONE;
        }
        else
          return res>0?inverted?FLAG_FOUR:FLAG_TWO:inverted?FLAG_TWO:FLAG_FOUR;
      }

      // res 0 matches. Before high, res below 0 returns a direction flag, while res above 0
      // retries at mid+1. At high, res above 0 returns a direction flag and res below 0 counts as
      // a match. Recursion depth grows with the keys above mid.
      case 1078:{
        if(res==0)
          return  MODE_ONE;
        else{
          if(mid<high)
            return res<0?inverted?FLAG_TWO:FLAG_FOUR:
                         binarySearch(inverted,key,offset,size,keys,opType,operand,mid+1,low,high);
          else{
            return res>0?inverted?FLAG_FOUR:FLAG_TWO:MODE_ONE;
          }
        }
      }

      //binary search over the sorted keys
      case 1081:{
        // Plain binary search that stops when the range empties or the next midpoint repeats. A
        // miss returns a direction flag only past an end of keys. For 3 keys below the key, the
        // probes are 1 then 2, and the search returns FLAG_TWO.
        if(res==0)
          return MODE_ONE;
        if(res>0)
          low=mid+1;
        else
          high=mid-1;
        int next=(low+high)/2;
        if(low<=high && next!=mid)
          return binarySearch(inverted,key,offset,size,keys,opType,operand,next,low,high);
        if(res>0)
          return mid>=keys.length-1?(inverted?FLAG_FOUR:FLAG_TWO):MODE_NONE;
        return mid<=0?(inverted?FLAG_TWO:FLAG_FOUR):MODE_NONE;
      }

      //other mode
      default: {
        return inverted?invertedCompareCode(res,opType):compareCode(res,opType);
      }
    }
  }

  /**
   * Test for index match with duplicates-sensitive.
   *
   * @param key bytes
   * @param table - table attributes
   * @param cells - node values
   * @param arrays index array object
   * @throws SQLException
   * @return combination of flags
   */
  public static int matchRow(byte[] key,DatabaseInfo table, TypedCells cells,IndexedArrays arrays) throws SQLException
  {
    //for single record
    return matchAll(key, 0, table, cells.columnIds,cells.types, cells.cells,cells.columnValues, arrays);
  }

  /**
   * For a set of nodes.
   */
  public static int matchAll(byte[] key, int offset, DatabaseInfo table,
                                  int[] columnIds,int[] types, byte[][][] keys, Object[] values, IndexedArrays arrays) throws SQLException
  {
    // Starts at MODE_ONE and ORs in only parts whose column id equals table.getScale(0). A failing
    // part stops the loop, and MODE_ONE, bit 1, is cleared by subtracting 1. A FLAG_TWO result
    // also stops the loop but keeps MODE_ONE.
    int result=MODE_ONE;
    int value;
    for(int i=0;i<columnIds.length;i++){
      value=ComparisonNode.searchPage(key, offset, arrays,i, keys[i], types[i], values[i]);
      if(columnIds[i]==table.getScale(0)){
        result|=value;
      }
      //drop end test & quit looping
      if((value&MODE_ONE)==0){
        if((result&MODE_ONE)!=0)
          result--;
        break;
      }
      else if((value&FLAG_TWO)!=0){
        break;
      }
    }

    return result;
  }


  /**
   * Test for index match.
   *
   * @param key - key bytes
   * @param keys - indexed keys (bytes)
   * @param opType - comparison operator
   * @return combination of flags
   * @throws SQLException
   */
  public static final int searchBytes(byte[] key, int offset, int counts, byte[][] keys, int opType) throws SQLException
  {
    //call recursive
    return binarySearchBytes(key, offset, counts, keys, opType,  (keys.length - 1) / 2, 0, keys.length - 1);
  }

  /**
   * Compare inner index strings.
   */
  private static final int binarySearchBytes(byte[] key, int offset, int size, byte[][] keys, int opType,
                                             int mid, int low, int high) throws SQLException
  {
    //wildcard
    if(opType==1093)
      return MODE_ONE;

    //get result
    int res=ArrayUtil.compareKey(key,offset,size,keys[mid]);

    //detect by bits
    switch(opType){

      case 1071:{
        // The byte variant applies no operator and has no inversion: 1071 matches on a 0 or
        // Integer.MAX_VALUE result alone.
        return res==0||res==Integer.MAX_VALUE?MODE_ONE:res>0?FLAG_TWO:FLAG_FOUR;
      }
      case 1078:{
        if(res==0)
          return MODE_ONE;
        else{
          if(mid<high)
            return res<0?FLAG_FOUR:binarySearchBytes(key,offset,size,keys,opType,mid+1,low,high);
          else
            return res>0?FLAG_TWO:MODE_ONE;
        }
      }
      //binary search over the sorted keys
      case 1081:{
        if(res==0)
          return MODE_ONE;
        if(res>0)
          low=mid+1;
        else
          high=mid-1;
        int next=(low+high)/2;
        if(low<=high && next!=mid)
          return binarySearchBytes(key,offset,size,keys,opType,next,low,high);
        if(res>0)
          return mid>=keys.length-1?FLAG_TWO:MODE_NONE;
        return mid<=0?FLAG_FOUR:MODE_NONE;
      }
      default:
        return compareCode(res,opType);
    }
  }

  /**
   * Overriden method.
   */
  @Override
  public boolean equals(Object f){
    //same reference
    if(super.equals(f))
      return true;

    //normal equals
    return ObjectUtil.equalsValue(operand,f,false);
  }

  /**
   * Overriden method
   */
  @Override
  public String toString() {
    try{
      // An array operand uses the display string. If that throws, the operand's own toString is
      // used.
      return this.operand instanceof Object[]?
             Operators.toDisplayString(operand):super.toString();
    }
    catch(SQLException ex){
      return operand.toString();
    }
  }
}
