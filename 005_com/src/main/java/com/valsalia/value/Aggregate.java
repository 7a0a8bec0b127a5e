/*
 * Implements SQL aggregate functions, from MAX, SUM, AVG and COUNT to standard deviation,
 * variance, GROUP_CONCAT, XMLAGG, ARRAY_AGG and STRING_AGG, as an object that collects values row
 * by row and then yields a result. The create methods check the argument list and build an
 * instance. Each row then reaches accumulateValue through getValue with the 0x80 bit set, or
 * through feed; accumulateValue updates the shared fields count, result and state, and getValue
 * without that bit turns those fields into the final value. For grouped processing, writePartial
 * stores one row's partial state in a byte record, mergeFrom folds records into the running
 * fields, flush writes the totals back, and restore reloads them. Serialization keeps the
 * definition (type, distinct and argument) but not the running totals.
 */
package com.valsalia.value;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.XmlDeclaration;
import com.valsalia.xml.XmlElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * One instance holds both the aggregate's definition and its running totals, so it tracks one
 * group at a time; reset, and flush for spooled types, clear the totals before the next group.
 */
public final class Aggregate implements TableSource, Serializable
{
  /**
   * Each name's index is its function code, so the order must match the constants below. For
   * example, "SUM" sits at index 4, which is SUM = MAX + 4.
   */
  private static final String[] FUNC_NAMES = {
    "MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV", "FIRST",
    "LAST","GROUP_CONCAT","GROUPING","XMLAGG","ARRAY_AGG","STRING_AGG",
    "PRODUCT", "STDEV", "VAR", "VARP"
  };
  /**
   * Codes of zero and above index FUNC_NAMES; the negative codes UNSET, COUNTA and SUMIF have no
   * entry there and are named by functionName's explicit cases.
   */
  protected static final int MAX = 0, MIN = MAX + 1, AVG = MAX + 2;
  public static final int COUNT = MAX + 3, SUM = MAX + 4;
  protected static final int STD = MAX + 5, STDDEV = MAX + 6,
      FIRST = MAX + 7, LAST = MAX + 8, GROUP_CONCAT = MAX + 9;
  public static final int GROUPING = MAX + 10;
  protected static final int XMLAGG = MAX + 11,ARRAY_AGG=MAX + 12,STRING_AGG=MAX + 13;
  public static final int PRODUCT=MAX + 14, STDEV=MAX + 15, VAR=MAX + 16, VARP=MAX + 17;
  protected static final int UNSET=-1;
  public static final int COUNTA = -2;
  public static final int SUMIF = -3;
  /**
   * Maps each name in FUNC_NAMES to its array index so that functionCode can turn a parsed name
   * into a code.
   */
  private static ColumnMap nameIndex = ColumnMap.of(FUNC_NAMES, true);
  static
  {
    // An alias, so functionCode("AVERAGE") gives AVG's code 2, while functionName(2) still renders
    // "AVG".
    nameIndex.put("AVERAGE", AVG);
  }
  /**
   * Only the names in nameIndex resolve here, so COUNTA and SUMIF cannot be reached by name.
   */
  protected static int functionCode(String name)
  {
    return nameIndex.get(name);
  }

  /**
   * Any code outside the three negative cases indexes FUNC_NAMES directly, so a code above 17 or
   * below -3 throws ArrayIndexOutOfBoundsException. UNSET renders as an empty name, and toString
   * then prints just "(...)".
   */
  protected static String functionName(int aggCode)
  {
    switch (aggCode)
    {
      case SUMIF:
        return "SUMIF";
      case COUNTA:
        return "COUNTA";
      case UNSET:
        return "";
      default:
        return FUNC_NAMES[aggCode];
    }
  }
  public static Aggregate create(String funcName,boolean distinct,Object[] args)throws SQLException
  {
	  return create(functionCode(funcName), distinct, args);
  }
  /**
   * Negative codes skip every check and return null. STRING_AGG with one or two arguments keeps
   * the whole array as its argument; with any other count it falls through to the general check.
   * Every other type takes exactly one argument, which is stored unwrapped. With zero or several
   * arguments, MIN, MAX, FIRST and LAST return null, and every other type throws SQLException
   * 139299. For example, SUM with arguments {a, b} reports that "aggregate function SUM(...)" has
   * an error in its parameter list.
   */
  public static Aggregate create(int type,boolean distinct,Object[] args)throws SQLException
  {
    if (type >= 0)
    {
      switch (type)
      {
        case STRING_AGG:
          // The missing break is deliberate: an unsupported argument count falls into the empty
          // default and on to the length check below.
          if (args.length == 1 || args.length == 2)
            return new Aggregate(type, distinct, args);
        default:
      }
      switch (args.length)
      {
        case 1:
          return new Aggregate(type, distinct, args[0]);
        default:
          switch (type)
          {
            case MIN:
            case MAX:
            case FIRST:
            case LAST:
              break;
            default:
              throw SqlErrors.createSqlException(
                  "aggregate function " + functionName(type) + "(" +
                  ExpressionOps.appendQuotedList(new StringBuffer(), args, 0,
                                                 args.length) + ")" +
                  " has an error parameters list", 139299);
          }
      }
    }
    // Callers get null for negative codes and for MIN/MAX/FIRST/LAST with other than one argument,
    // so they must handle it.
    return null;
  }
  public int getType() {
    return type;
  }
  public boolean isDistinct() {
	  return distinct;
  }
  public Object getArgument() {
    return argument;
  }
  
  public void setArgument(Object arg) {
	  argument=arg;
  }

  /**
   * These three fields are transient and travel through writeState/readState instead of default
   * serialization.
   */
  private transient int type = UNSET;
  private transient boolean distinct = false;
  private transient Object argument = null;

  /**
   * Clears only the running totals and the cached-result flag; type, distinct, argument and spool
   * stay as they are.
   */
  public void reset()
  {    
    resultSet = false;
    count = 0;
    result = null;
    state = null;
  }

  /**
   * The argument's shape depends on type. GROUP_CONCAT and XMLAGG read an Object[] of {columns,
   * orders, separator}, STRING_AGG an Object[] of one or two values, and SUMIF an Object[] of
   * {condition range, condition node, optional sum range}. UNSET holds an Integer slot length,
   * which resolve reads.
   */
  public Aggregate(int type,boolean distinct,Object argument)
  {
    this.type = type;
    this.distinct = distinct;
    this.argument = argument;
  }

  /**
   * Only the definition is copied (the argument deeply), so a clone starts with empty totals.
   */
  public Object clone()
  {
    return new Aggregate(type, distinct, ValueConverter.deepCopy(argument));
  }

  /**
   * Passes order=false, which renders arguments as quoted literals, whereas appendTo renders them
   * with appendValue/appendList.
   */
  public String toString()
  {
    return appendAggregate(new StringBuffer(), type, distinct, argument, false).
        toString();
  }

  /**
   * The hash comes from the appendTo text, so it depends on type, distinct and argument but never
   * on the accumulated values.
   */
  public int hashCode()
  {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public StringBuffer appendTo(StringBuffer sb)
  {
    return appendAggregate(sb, type, distinct, argument, true);
  }

  /**
   * Builds "NAME(" followed by the arguments and ")". COUNT with a null argument returns early as
   * "COUNT(*)", so DISTINCT is never printed for it. For example, DISTINCT SUM over x renders
   * "SUM(DISTINCT x)". The order flag picks appendValue/appendList when true and
   * appendLiteral/appendQuotedList when false.
   */
  private final static StringBuffer appendAggregate(StringBuffer sb, int type,
      boolean distinct, Object argument, boolean order)
  {
    sb.append(functionName(type));
    sb.append('(');
    if(type == COUNT && argument == null)
      return sb.append("*)");

    if (distinct)
      sb.append("DISTINCT ");
    switch(type)
    {
      case GROUP_CONCAT:
      {
        // GROUP_CONCAT's argument is {fields, orders or null, separator or null}, and only the
        // fields are always present.
        Object[] args = (Object[]) argument;
        Object[] fields = (Object[]) args[0];
        if (order)
          ExpressionOps.appendList(sb, fields, 0, fields.length);
        else
          ExpressionOps.appendQuotedList(sb, fields, 0, fields.length);
        if (args[1] != null)
        {
          sb.append(" ORDER BY ");
          Object[]orders=(Object[]) args[1];
          Object column;
          boolean desc;          
          if (orders != null)
            for (int i = 0; i < orders.length; i++)
            {
              desc = false;
              // An order entry wrapped in an Object[] is rendered from its first element followed
              // by " DESC"; a bare entry is rendered as it is.
              if (orders[i] instanceof Object[])
              {
                desc = true;
                column = ( (Object[]) orders[i])[0];
              }
              else
                column = orders[i];
              if (i > 0)
                sb.append(',');
              if (order)
                ExpressionOps.appendValue(sb, column);
              else
                ExpressionOps.appendLiteral(sb, column, true);
              if (desc)
                sb.append(" DESC");
            }
        }

        // The SEPARATOR clause appears only when a separator was given; otherwise nothing is
        // printed and getValue later uses ','.
        if (args[2] != null)
        {
          sb.append(" SEPARATOR ");
          if (order)
            ExpressionOps.appendValue(sb, args[2]);
          else
            ExpressionOps.appendLiteral(sb, args[2], true);
        }
        break;
      }
      case XMLAGG:
        {
          // XMLAGG's argument is {column, orders}, and here the single column is rendered as one
          // value, not as a list.
          Object[] args = (Object[]) argument;
          Object column=args[0];
          if (order)
            ExpressionOps.appendValue(sb, column);
          else
            ExpressionOps.appendLiteral(sb, column, true);

          if (args[1] != null)
          {
            sb.append(" ORDER BY ");
            Object[]orders=(Object[]) args[1];
            boolean desc;
            if (orders != null)
              for (int i = 0; i < orders.length; i++)
              {
                desc = false;
                if (orders[i] instanceof Object[])
                {
                  desc = true;
                  column = ( (Object[]) orders[i])[0];
                }
                else
                  column = orders[i];
                if (i > 0)
                  sb.append(',');
                if (order)
                  ExpressionOps.appendValue(sb, column);
                else
                  ExpressionOps.appendLiteral(sb, column, true);
                if (desc)
                  sb.append(" DESC");
              }
          }
          break;
        }
      case STRING_AGG:
      {
        // All one or two STRING_AGG arguments, meaning the value and the optional separator, are
        // rendered as one comma list.
        Object[]args=(Object[])argument;
        if(order)
          ExpressionOps.appendList(sb, args, 0, args.length);
        else
          ExpressionOps.appendQuotedList(sb, args, 0, args.length);
        break;
      }
      default:
        if (order)
          ExpressionOps.appendValue(sb, argument);
        else
          ExpressionOps.appendLiteral(sb, argument, true);
        break;
    }

    return sb.append(')');
  }

  public boolean equals(Object b)
  {
    // Follows getValue() through any chain of ColumnRef2 wrappers before comparing, and only the
    // definition is compared, never the running totals.
    for (; b instanceof ColumnRef2; b = ( (ColumnRef2) b).getValue())
      ;
    if (b instanceof Aggregate)
    {
      Aggregate a2 = (Aggregate) b;
      return this.getType() == a2.getType() && distinct == a2.distinct &&
          ValueConverter.valuesEqual(argument, a2.argument, false);
    }
    return false;
  }

  /**
   * count is the number of values taken in; result is the running value; state holds the
   * ObjectList for list-based and DISTINCT types, the sum of squares for deviation types, or the
   * {flag, Aggregate} pair that setState gives GROUPING.
   */
  private transient int count=0;
  private transient Object result = null, state = null;

  /**
   * Once set, getValue returns this value directly until reset. getValue also uses it to cache a
   * finished list result, so later calls return the cached value even after more rows are fed.
   */
  public void setResult(Object value)
  {
    this.result = value;
    resultSet = true;
  }
  private boolean resultSet;
  /**
   * Used only on the SUMIF path, through accumulateAll. It applies the same COUNTA/COUNT
   * normalization as feed before accumulateValue.
   */
  private void convertAndAccumulate(Object value,int flags,String charset)throws SQLException
  {
    switch (type)
    {
      // A non-null value counts as one, while null stays null and adds nothing.
      case COUNTA:
        if(value!=null)  
          value=SqlTypes. ONE_INTEGER;
        break;
      case COUNT:
        // COUNT counts numbers, booleans and strings that parse as numbers. Each of these becomes
        // ONE_INTEGER unless DISTINCT keeps the value itself, and any other value becomes null.
        boolean number;
        try
        {
          number = value instanceof Number || value instanceof Boolean ||
            (value instanceof String && ValueConverter.toBigDecimal(value, null)!=null);
        }
        catch (SQLException e)
        {
          // text that is no number is not counted
          number = false;
        }
        if(number)
        {
          if(!distinct)
            value = SqlTypes. ONE_INTEGER;
        }
        else
          value = null;
        break;
    }
    accumulateValue(value, flags, charset);
  }

  /**
   * A two-dimensional array is flattened row by row, and each cell is accumulated on its own. For
   * example, {{1,2},{3}} accumulates 1, 2 and 3.
   */
  private void accumulateAll(Object value,int flags,String charset)throws SQLException
  {
    if (value instanceof Object[][])
    {
      Object[][] rows = (Object[][]) value;
      for (int i = 0; i < rows.length; i++)
      {
        for (int j = 0; j < rows[i].length; j++)
          convertAndAccumulate(rows[i][j], flags, charset);
      }
    }
    else
      convertAndAccumulate(value, flags, charset);
  }

  public Object getValue(int forWhat,String charset) throws SQLException
  {
    // 0x80 marks a call that feeds the current row into the aggregate
    if ( (forWhat & 0x80) != 0)
    {
      Object arg;
      switch (type)
      {
        // With two arguments, the condition range is also the range to sum; with three, args[2] is
        // summed.
        case SUMIF:
          {
            Object[] args = (Object[]) argument;
            arg = args.length < 3 ? args[0] : args[2];
            Object cols;
            cols = ExpressionOps.convertValue(args[0], forWhat, charset);
            Object[] conditionObjects, objectsToSum;
            if (cols instanceof Object[])
              conditionObjects = (Object[])cols;
            else
              conditionObjects = new Object[] {cols};
            cols = ExpressionOps.convertValue(arg, forWhat, charset);

            if (cols instanceof Object[])
              objectsToSum = (Object[])cols;
            else
              objectsToSum = new Object[] {cols};

            // Both ranges are cut to the shorter length, so extra elements are ignored. For
            // example, 5 condition values and 3 sum values leave 3 of each.
            if (objectsToSum.length != conditionObjects.length)
            {
              if (objectsToSum.length > conditionObjects.length)
                objectsToSum = ArrayUtil.copyOf(objectsToSum,
                                                conditionObjects.length);
              else
                conditionObjects = ArrayUtil.copyOf(conditionObjects,
                                                    objectsToSum.length);
            }

            // The condition node's left operand is replaced by each condition value before it is
            // evaluated, so the same node object is reused and changed for every element.
            ExprNode expr = (ExprNode) args[1];
            for (int i = 0; i < conditionObjects.length; i++)
            {
              expr.left = conditionObjects[i];
              if (ValueConverter.toBoolean(expr.getValue(forWhat, charset),charset))
                accumulateAll(objectsToSum[i], forWhat, charset);
            }
            // Clearing arg keeps the shared conversion step below from reading SUMIF's argument
            // array again.
            arg = null;
            break;
          }
        case GROUP_CONCAT:
        case XMLAGG:
        case STRING_AGG:
          // The list-based types collect values through feed, which takes args[0] as the value.
          feed(forWhat, charset);
          arg = null;
          break;
        default:
          arg = argument;
          break;
      }
      Object cols = ExpressionOps.convertValue(arg, forWhat, charset);
      // The check is made on the unconverted arg, and the converted elements are then fed one by
      // one.
      if (arg instanceof Object[])
      {
        Object[] vals = (Object[]) cols;
        for (int i = 0; i < vals.length; i++)
        {
            accumulateAll(vals[i], forWhat, charset);
        }
      }
      else
        accumulateAll(cols, forWhat, charset);
    }

    // A fixed or cached result skips all the computation below.
    if (resultSet)
      return result;
    switch (type)
    {
      // For these types, accumulateValue keeps result current, so it is returned as it is.
      case MAX:
      case MIN:
      case FIRST:
      case LAST:
        break;
      case GROUP_CONCAT:
      {
        Object[]args=(Object[])argument;
        Object[]columns=(Object[])args[0];
        ObjectList list=(ObjectList)state;
        // No collected rows gives SQL NULL, not an empty string.
        if (list == null || list.length() == 0)
          return null;
        Object[] orders=(Object[])args[1];

        if (orders != null)
        {
          Object colOrder;
          int findIndex;
          // Each order entry is looked up among the concatenated columns, and entries that are not
          // among them are dropped while the key arrays are compacted. For example, columns {a,b}
          // and orders {b,c} leave the keys {1}.
          int[] colIndews = new int[orders.length];
          boolean [] asc = new boolean[colIndews.length];
          int length = 0;
          for (int i = 0; i < colIndews.length; i++)
          {
            if (orders[i] instanceof Object[])
            {
              asc[i] = true;
              colOrder = ( (Object[]) orders[i])[0];
            }
            else
            {
              colOrder=orders[i];
            }
            findIndex = ArrayUtil.indexOf(columns, colOrder);
            if (findIndex >= 0)
            {
              colIndews[length] = findIndex;
              // Since length never exceeds i, copying the flag down never overwrites an entry that
              // is still to be read.
              asc[length] = asc[i];
              length++;
            }
          }

          // Under DISTINCT the list was built with insertSorted. When the keys are exactly columns
          // 0,1,… in order and none is wrapped, the sort is skipped.
          if (distinct)
          {
            int i = 0;
            for (; i < length && colIndews[i] == i && !asc[i]; i++);
            if (i == length)
              length = 0;
          }
          if (length > 0)
          {
            if (length != colIndews.length)
            {
              colIndews = ArrayUtil.copyRange(colIndews, 0, (length));
              asc = ArrayUtil.copyRange(asc, 0, (length));
            }
            list.sort(colIndews, asc, charset);
          }
        }

        String str=(String)args[2];
        // Only the separator's first character is used, and a null or empty separator gives ','.
        // For example, "; " becomes ';'.
        char c=(str==null||str.length()==0)?',':str.charAt(0);
        StringBuffer sb=new StringBuffer(2048);
        for (int i = 0; i < list.length(); i++)
        {
          Object[]values=(Object[])list.get3(i);
          if(i>0)sb.append(c);
          // A single column gives plain values, and several columns give each row in braces. For
          // example, rows {1,x} and {2,y} give "{1,x},{2,y}".
          if(columns.length==1)
            sb.append(ValueConverter.toString2(values[0], charset));
          else 
          {
            sb.append('{');
            for(int j=0;j<values.length;j++)
            {
              if(j>0)
                sb.append(',');
              sb.append(ValueConverter.toString2(values[j], charset));
            }
            sb.append('}');
          }
        }
        setResult(sb.toString());
        break;
      }
      case STRING_AGG:
      {
        Object[]args=(Object[])argument;
        ObjectList list=(ObjectList)state;
        if(list==null ||list.length()==0)return null;
        // the separator is converted to VARCHAR (12)
        String separator=args.length==2?(String)com.valsalia.value.ValueConverter.convert(12, args[1], forWhat, charset):",";
        StringBuffer sb=new StringBuffer(2048);
        for (int i = 0; i < list.length(); i++)
        {
          Object value=list.get3(i);
          // A separator that converts to null makes the values run together. For example, a, b and
          // c with "-" give "a-b-c".
          if(i>0&&separator!=null)
            sb.append(separator);
          sb.append(ValueConverter.toString2(value, charset));
        }
        setResult(sb.toString());
        break;
      }
      case XMLAGG:
      {
        Object[]args=(Object[])argument;
        Object[]columns=(Object[])args[0];
        ObjectList alist=(ObjectList)state;

        if (alist == null || alist.length() == 0)
          return null;
        // XMLAGG orders its rows with the same key-building and DISTINCT shortcut as GROUP_CONCAT
        // above.
        Object[] orders=(Object[])args[1];
        if (orders != null)
        {
          Object colOrder;
          int findIndex;
          int[] colIndews = new int[orders.length];
          boolean [] asc = new boolean[colIndews.length];
          int length = 0;
          for (int i = 0; i < colIndews.length; i++)
          {
            if (orders[i] instanceof Object[])
            {
              asc[i] = true;
              colOrder = ( (Object[]) orders[i])[0];
            }
            else
            {
              colOrder=orders[i];
            }
            findIndex = ArrayUtil.indexOf(columns, colOrder);
            if (findIndex >= 0)
            {
              colIndews[length] = findIndex;
              asc[length] = asc[i];
              length++;
            }
          }

          if (distinct)
          {
            int i = 0;
            for (; i < length && colIndews[i] == i && !asc[i]; i++);
            if (i == length)
              length = 0;
          }
          if (length > 0)
          {
            if (length != colIndews.length)
            {
              colIndews = ArrayUtil.copyRange(colIndews, 0, (length));
              asc = ArrayUtil.copyRange(asc, 0, (length));
            }
            alist.sort(colIndews, asc, charset);
          }
        }

        ObjectList values=new ObjectList();
        values.setFormat((byte) -92);
        XmlDeclaration decl=null;
        // Every column of every row is appended as XML, and appendXml returns the declaration that
        // is carried into the next call.
        for (int i = 0; i < alist.length(); i++)
        {
          Object[]objs=(Object[])alist.get3(i);
          for (int j = 0; j < objs.length; j++)
            decl=FunctionCall.appendXml(values, decl, objs[j], charset);
        }
        // A declaration that has standalone set but no version gets version "1.0".
        if(decl!=null&&decl.standalone!=null&&decl.version==null)
          decl.version="1.0";
        setResult(new XmlElement(values));
        break;
      }
      case ARRAY_AGG:
      {
        ObjectList list=(ObjectList)state;
        // ARRAY_AGG keeps nulls in its list, so only the absence of any row gives null.
        if(list==null ||list.length()==0)return null;
        setResult(list.toArray());
        break;
      }
      case AVG:
      {
        // DISTINCT rebuilds the total from the deduplicated list with operator 1051 on every call,
        // and overwrites result and count with it.
        if (distinct)
        {
          ObjectList list=(ObjectList)state;
          if(list==null || list.length()==0)return null;
          result=(Number)list.get3(0);
          for(int i=1;i<list.length();i++)
            result=(Number)ExpressionOps.applyOperator(1051, (Number)result, (Number)list.get3(i));
          count=list.length();
        }
        // Combines the total with the count through operator 1054. With no non-null values, count
        // is 0 and the method falls through to return result, which is null.
        if(count>0)
          return (Number)ExpressionOps.applyOperator(1054, (Number)result, ValueConverter.integerObject(count));
        break;
      }
      case COUNTA:
      case COUNT:
      {
        // DISTINCT COUNT is the size of the deduplicated list, which is 0 for an empty list.
        // Plain COUNT returns its counter, which may be 0.
        if(distinct)
        {
          ObjectList list=(ObjectList)state;
          count=list==null ? 0 : list.length();
        }        
        return ValueConverter. integerObject(count);
      }
      case SUM:
      {
        // Same recombination as DISTINCT AVG; plain SUM returns the running total, which is null
        // when every value was null.
        if (distinct)
        {
          ObjectList list=(ObjectList)state;
          if(list==null || list.length()==0)return null;
          result=(Number)list.get3(0);
          for(int i=1;i<list.length();i++)
            result=(Number)ExpressionOps.applyOperator(1051, (Number)result, (Number)list.get3(i));
        }
        return result;
      }
      case STD:
      case STDDEV:
      case STDEV:
        // The totals are n = count, Σx = result and Σx² = state. The variance is (Σx² − (Σx)²/n)
        // divided by n−1 for STDEV or by n for STD/STDDEV, and its square root is returned as a
        // Double. For 1,2,3: Σx=6, Σx²=14, 36/3=12 and 14−12=2, so STDEV gives √(2/2)=1.0 and STD
        // gives √(2/3)≈0.816. Fewer than two values give null.
        if (count>1 && result!=null)
        {
          BigDecimal bd = ValueConverter.toBigDecimal(result, charset);
          int scale = bd.scale();
          // Divides with ten more digits than Σx carries. For example, Σx=6 with scale 0 is
          // divided at scale 10.
          if (scale <= Short.MAX_VALUE)
            scale += 10;
          bd = bd.multiply(bd).divide(BigDecimal.valueOf(count), scale,
                                      BigDecimal.ROUND_HALF_UP);
          double val = ValueConverter.toBigDecimal(this.state, charset).
              subtract(bd).divide(BigDecimal.valueOf(type == STDEV ? count - 1:count),
                                  scale, BigDecimal.ROUND_HALF_UP).
              doubleValue();
          // Σx² − (Σx)²/n cannot be negative in exact arithmetic, so a negative value comes from
          // rounding and is returned as 0 instead of being passed to Math.sqrt.
          if (val < 0)
            return new Double(0);
          val = Math.sqrt(val);
          return new Double(val);
        }
        return null;
      case VAR:
      case VARP:
        // Same totals as the STD branch, but the divisor is count-1 for VAR and count for VARP,
        // and the BigDecimal is returned without a square root. For 1,2,3 VAR gives 1 and VARP
        // gives 0.666….
        if(count>1 && result!=null)
        {          
          BigDecimal bd=ValueConverter.toBigDecimal(result, charset);
          int scale=bd.scale();
          if(scale<=Short.MAX_VALUE)
            scale+=10;
          bd=bd.multiply(bd).divide(BigDecimal.valueOf(count), scale, BigDecimal.ROUND_HALF_UP);            
          bd=ValueConverter.toBigDecimal(this.state, charset).subtract(bd).divide(BigDecimal.valueOf(type==VAR?(count-1):count),scale,BigDecimal.ROUND_HALF_UP);
          double d=bd.doubleValue();
          // A clamped value comes back as a Double, while every other value stays a BigDecimal.
          if(d<0)return new Double(0);
          return bd;
        }
        return null;
      case GROUPING:
        // state is the pair given by setState: a flag and another Aggregate whose result is ANDed
        // with it bitwise. For example, 2 & 3 = 2 gives 1, and 2 & 1 = 0 gives 0. With no pair
        // set, the result is 0.
        if(state==null)return SqlTypes. ZERO_INTEGER;
        Object [] obs=(Object[])state;
        int resu=ValueConverter.toInt(obs[0], charset)&ValueConverter.toInt(((Aggregate)obs[1]).result, charset);
        return (resu==0? SqlTypes. ZERO_INTEGER: SqlTypes. ONE_INTEGER);
      case PRODUCT:
        // PRODUCT's running product is kept in result by accumulateValue.
        break;
    }
    return result;
  }

  /**
   * Sets the shared state field directly; GROUPING reads it as an Object[] pair.
   */
  protected void setState(Object state)
  {
    this.state = state;
  }
  /**
   * True for the types whose values are kept in an ObjectList in state and written through spool,
   * rather than in count and result.
   */
  private boolean usesState()
  {
    return distinct || type==STRING_AGG||type==GROUP_CONCAT || type == XMLAGG||type==ARRAY_AGG;
  }
  /**
   * Created on the first storeState call. mergeFrom, checkpoint, restore and flush read or write
   * through it, so for spooled types storeState must have run on this instance first.
   */
  private CachedValueCodec spool = null;

  /**
   * Holding the instance lock makes the lazy creation and the write happen as one step, so two
   * callers cannot each create a codec.
   */
  private synchronized void storeState(Object state, byte[] record, int offset,StorageConfig sc) throws
      SQLException
  {
    if (spool == null)
      spool = new CachedValueCodec(true, sc);
    spool.writeValue(state, record, offset);
  }

  public void feed(int forWhat,String charset)throws SQLException
  {
    // The list-based types feed only args[0], the value itself; their remaining elements are
    // ordering and separator settings.
    Object arg=null;
    switch(type)
    {
      case XMLAGG:
      case STRING_AGG:
      case GROUP_CONCAT:
        Object[]args=(Object[])argument;
        arg=args[0];
        break;
      default:
        arg=argument;
    }
    arg=ExpressionOps.convertValue(arg, forWhat, charset);
    // COUNT(*) counts every row. A non-null value counts as one unless DISTINCT, where the value
    // itself is kept so duplicates can be removed. COUNTA counts every non-null value.
    if(type==COUNT)
    {
      if(argument==null)
        arg=SqlTypes. ONE_INTEGER;
      else if(arg!=null&&!distinct)
        arg=SqlTypes. ONE_INTEGER;
    }
    else if(type==COUNTA&&arg!=null)
      arg=SqlTypes. ONE_INTEGER;
    accumulateValue(arg, forWhat, charset);
  }

  protected static void writePartial(Aggregate aggr, int sourceType,
                                     byte[] record, int offset,
                                     int dataLength, StorageConfig sc) throws
      SQLException
  {
    // Writes the state of one row into the record. List-based aggregates store a one-element list,
    // AVG/SUM store {1, value}, deviation types store {1, value, value squared}, with 0 for a null
    // value, and COUNT and COUNTA store 0 or 1 directly.
    if (aggr.usesState())
    {
      // Each record starts as a one-element list, and mergeFrom later adds its elements to the
      // running list. The argument is converted with sc.prefetchCount as the flags.
      ObjectList list = new ObjectList(); 
      switch (aggr.type)
      {
        case GROUP_CONCAT:
        case XMLAGG:
        case STRING_AGG:
          Object[] argsData = (Object[]) aggr.argument;
          list.add(ExpressionOps.convertValue(argsData[0], sc.prefetchCount,
                                               sc.charset));
          break;
        default:
          list.add(ExpressionOps.convertValue(aggr.argument, sc.prefetchCount,
                                                   sc.charset));
      }

      aggr.storeState(list, record, offset, sc);
    }
    else
    {
      switch (aggr.getType())
      {
        case AVG:
        case SUM:
        {
          Object pval = ExpressionOps.convertValue(aggr.getArgument(),
              sc.prefetchCount, sc.charset);
          // The first element counts the row only when the value is non-null, so a null row is
          // stored as {0, null}.
          aggr.storeState(new Object[]
            {pval == null ? SqlTypes.ZERO_INTEGER : SqlTypes.ONE_INTEGER, pval}
          ,
                          record, offset, sc);
          break;
        }
        case COUNTA:
        case COUNT:
        {
          Object cntVal;
          if (aggr.getArgument() != null)
          {
            Object vv = ExpressionOps.convertValue(aggr.getArgument(),
                sc.prefetchCount, sc.charset);
            cntVal = vv == null ? SqlTypes. ZERO_INTEGER
                : SqlTypes. ONE_INTEGER;
          }
          else
            cntVal = SqlTypes. ONE_INTEGER;
          // COUNT's 0 or 1 is encoded straight into the record, which mergeFrom then decodes and
          // adds up. COUNT(*) always stores 1.
          ByteConverter.encodeValueInto(sourceType, cntVal, record, offset,
                                        dataLength, sc.charset);
          break;
        }
        case STD:
        case STDDEV:
        case STDEV:
        case VAR:
        case VARP:
        {
          Object pval = ExpressionOps.convertValue(aggr.getArgument(),
              sc.prefetchCount, sc.charset);
          BigDecimal pbv = ValueConverter.toBigDecimal(pval, sc.charset);
          // The square is computed only for a non-null value, so a null row is stored as {0, null,
          // null}.
          if (pbv != null)
            pbv = pbv.multiply(pbv);
          aggr.storeState(new Object[]
                          {
                          pval == null ? SqlTypes.ZERO_INTEGER : SqlTypes.ONE_INTEGER,
                          pval, pbv}, record, offset, sc);
          break;
        }
        case GROUPING:
          break;
        case UNSET:
          // For UNSET, the current result is encoded as it is, without reading the argument.
          ByteConverter.encodeValueInto(sourceType, aggr.result, record,
                                        offset, dataLength, sc.charset);
          break;
        default:
        {
          // MAX, MIN, FIRST, LAST and the other remaining types encode the converted value
          // directly, and mergeFrom folds it in as if it were a new row.
          Object pval = ExpressionOps.convertValue(aggr.getArgument(),
              sc.prefetchCount, sc.charset);
          ByteConverter.encodeValueInto(sourceType, pval, record,
                                        offset, dataLength, sc.charset);
        }
      }
    }
  }

  protected void mergeFrom(int sourceType, byte[] record, int offset,
                           int dataLength, int forWhat,String charset) throws SQLException
  {
    if (usesState())
    {
      // Every stored element is fed through accumulateValue again, so DISTINCT lists remove
      // duplicates once more through insertSorted.
      ObjectList List = (ObjectList) spool.readValue(record, offset);
      for (int i = 0; i < List.length(); i++)
        accumulateValue(List.get3(i), forWhat, charset);
    }
    else
    {
      switch (type)
      {
        case AVG:
        case SUM:
        {
          Object[] pair = (Object[]) spool.readValue(record, offset);
          // A zero count means nothing has been merged yet, so the record is taken whole. For
          // example, from count 0, records {1,5} and then {1,7} give count 2 and result 12 as a
          // BigDecimal.
          if (count == 0)
          {
            count = ( (Number) pair[0]).intValue();
            result = pair[1];
          }
          else
          {
            // Records whose count is 0 hold only nulls and are skipped.
            if ( ( (Number) pair[0]).intValue()>0 )
            {
              count += ( (Number) pair[0]).intValue();
              if (result == null)
                result = pair[1];
              else if (pair[1] == null)
                ;
              else
                result = ValueConverter.toBigDecimal(this.result, charset).add(
                  ValueConverter.toBigDecimal(pair[1], charset));
            }
          }
          break;
        }
        case STD:
        case STDDEV:
        case STDEV:
        case VAR:
        case VARP:
        {
          // Same merge as AVG/SUM, with Σx² in state added alongside Σx in result.
          Object[] pair = (Object[]) spool.readValue(record, offset);
          if (count == 0)
          {
            count = ( (Number) pair[0]).intValue();
            result = pair[1];
            state=pair[2];
          }
          else
          {
            if ( ( (Number) pair[0]).intValue()>0 )
            {
              count += ( (Number) pair[0]).intValue();
              if (result == null)
              {
                result = pair[1];
                state=pair[2];
              }
              else if (pair[1] == null)
                ;
              else
              {
                result = ValueConverter.toBigDecimal(this.result, charset).add(
                  ValueConverter.toBigDecimal(pair[1], charset));
                state=ValueConverter.toBigDecimal(this.state, charset).add(
                  ValueConverter.toBigDecimal(pair[2], charset));
              }
            }
          }
          break;
        }

        default:
          // The stored value is decoded and accumulated like a new row: MAX and MIN compare it,
          // and COUNT adds its stored 0 or 1.
          Object pval = ByteConverter.decodeValue(sourceType, record, offset,
                                                  dataLength, charset);
          accumulateValue(pval, forWhat, charset);
      }
    }
  }

  protected void checkpoint(int sourceType, byte[] record, int offset,
                            int dataLength, int forWhat) throws SQLException
  {
    // For spooled types, the stored state is read and written back in place through spool; the
    // other types leave the record untouched.
    if (usesState())
    {
      Object data = spool.readAny(record, offset);
      spool.writeValue(data, record, offset);
    }
    else
    {
      switch (type)
      {
        case AVG:
        case SUM:
        case STD:
        case STDDEV:
        case STDEV:
        case VAR:
        case VARP:
        {
          Object data = spool.readAny(record, offset);
          spool.writeValue(data, record, offset);
          break;
        }
        default:
          break;
      }
    }
  }

  protected void restore(int sourceType, byte[] record, int offset,
                         int dataLength,String charset) throws SQLException
  {
    // For list-based types the totals are cleared and the stored list becomes state; a null record
    // leaves the aggregate empty.
    if (usesState())
    {
      reset();
      if (record != null)
      {
        state = spool.readAny(record, offset);
      }
    }
    else
    {
      Object[] pair = null;
      switch (type)
      {
        case AVG:
        case SUM:
        {
          // Pair types reload count, result and, for deviation types, state, without calling reset
          // first.
          pair = (Object[]) spool.readAny(record, offset);
          count = ( (Number) pair[0]).intValue();
          result = pair[1];
          break;
        }
        case STD:
        case STDDEV:
        case STDEV:
        case VAR:
        case VARP:
        {
          pair = (Object[]) spool.readAny(record, offset);
          count = ( (Number) pair[0]).intValue();
          result = pair[1];
          state=pair[2];
          break;
        }
        default:
          // Any other type treats the decoded value as a fixed result, which getValue then returns
          // directly.
          setResult(ByteConverter.
                       decodeValue(sourceType, record, offset, dataLength,
                                   charset));
      }
    }
  }

  protected void flush(int sourceType, byte[] record, int offset,
                       int dataLength, int forWhat,String charset,StorageConfig sc) throws SQLException
  {
    // Spooled types hand their state to the record and drop it, so the next group starts with an
    // empty list.
    if(usesState())
    {
      storeState(state,record,offset,sc);
      state=null;
      return;
    }
    switch (type)
    {
      case AVG:
      case SUM:
        // Writes {count, result} in the layout that mergeFrom and restore read, then clears the
        // fields for the next group.
        spool.writeValue(new Object[]{ValueConverter. integerObject(count), result},
                         record, offset);
        count=0;
        result = null;
        return;
      case STD:
      case STDDEV:
      case STDEV:
      case VAR:
      case VARP:
        spool.writeValue(new Object[]{ValueConverter. integerObject(count), result,state},
                         record, offset);
        count=0;
        result = null;
        state=null;
        return;

      default:
        break;
    }
    // The remaining types store their finished value. If forWhat has the 0x80 bit set, getValue
    // also feeds the current row first.
    Object resultValue = getValue(forWhat,charset);
    ByteConverter.encodeValueInto(sourceType, resultValue, record, offset,
                                  dataLength, charset);
  }

  private void accumulateValue(Object value,int forWhat,String charset)throws SQLException
  {
    switch (type)
    {
      case UNSET:
      case MAX:
      case MIN:
      case COUNT:
      case FIRST:
      case LAST:
      case GROUP_CONCAT:
      case GROUPING:
      case XMLAGG:
      case ARRAY_AGG:
      case STRING_AGG:
        break;
      // Numeric types turn non-numbers into BigDecimal so that the Number casts below hold. For
      // example, "12.5" becomes 12.5.
      default:
        if (value != null && ! (value instanceof Number))
          value = ValueConverter.toBigDecimal(value, charset);
    }
    if (usesState())
    {
      if (state == null)
        state = new ObjectList();
      ObjectList List = (ObjectList) state;
      switch (type)
      {
        case AVG:
        case SUM:
        // Only DISTINCT AVG, SUM and COUNT reach here, and their nulls are dropped before they
        // enter the list.
        case COUNT:
          if(value==null)
            return;
          break;
        case STRING_AGG:
        case GROUP_CONCAT:
        case XMLAGG:
          if(value!=null)
          {
              if (distinct)
              {
                List.insertSorted(value, charset);
              }
              else
                List.add(value);
          }
          return;
        // ARRAY_AGG keeps nulls, unlike the string and XML types.
        case ARRAY_AGG:
          if(distinct)
          {
              List.insertSorted(value, charset);
          }
          else
            List.add(value);
          return;
        default:
          return;
      }
      // DISTINCT AVG, SUM and COUNT keep their non-null values in the list, and the totals are
      // computed later in getValue.
      if (distinct)
      {
        List.insertSorted(value, charset);
      }
      else
        List.add(value);
      return;
    }

    switch (type)
    {
      // Keeps the latest value, including null.
      case UNSET:
      case LAST:
      case GROUPING:
        result=value;
        return ;
      case MAX:
        // count counts every call, so the first value is always taken, even null. A later value
        // replaces result when operator 1032 returns true, and operator 1031 plays that role for
        // MIN.
        count++;
        if (count == 1 ||  ( (Boolean)ExpressionOps.applyOperator(1032,
             result, value, forWhat, charset)))
          result = value;
        return;
      case MIN:
        count++;
        if (count == 1 ||  ( (Boolean)ExpressionOps.applyOperator(1031,
             result, value, forWhat, charset)))
          result = value;
        return;
      case FIRST:
        // Only a non-null value is kept, so a leading null does not block later values.
        if (result == null)
          result = value;
        return;
      case GROUP_CONCAT:
      case XMLAGG:
      case STRING_AGG:
        return;
      case COUNTA:
      case COUNT:
        // Adds the integer that feed or convertAndAccumulate produced, normally 1; null adds
        // nothing.
        if(value!=null)
          count+=((Integer)value).intValue();
        return;
      case PRODUCT:
        Number num=(Number) value;
        if(num==null)return;
        if(result==null)
          result=num;
        else
          result=(Number) ExpressionOps.applyOperator(1053, (Number)result, num);
        return;
      case SUMIF:
      case SUM:
      {
        // count is incremented before the null check, so for SUM it includes null rows. A first
        // value that is not integral becomes a BigDecimal.
        count++;
        Number arg = (Number) value;
        if (arg == null)
          return;
        if (count == 1)
        {
          result = arg;
          if(!ExpressionOps.isIntegral(result))
            result = ValueConverter.toBigDecimal(result, charset);
        }
        else if (result == null)
          result = arg;
        else
          result = (Number) ExpressionOps.applyOperator(1051,
              (Number) result, arg);
        return;
      }
      case AVG:
      {
        Number arg = (Number) value;
        if(arg==null)return;
        // Unlike SUM, count grows only for non-null values, so the average divides by their
        // number. For example, 2, null and 4 give count 2 and total 6.
        count ++;
        if (count == 1)
        {
          result = arg;
          if (! ExpressionOps.isIntegral(result) )
            result = ValueConverter.toBigDecimal(result, charset);
        }
        else
        {
          if (result == null)
            result = arg;
          else
            result = (Number) ExpressionOps.applyOperator(1051,
                (Number) result, arg);
        }
        return;
      }
      case STD:
      case STDDEV:
      case STDEV:
      case VAR:
      case VARP:
      {
        Number arg = (Number) value;
        if(arg==null)return;
        // result keeps Σx and state keeps Σx² as BigDecimals. For example, 1, 2 and 3 give count
        // 3, result 6 and state 14.
        count++;
        if(count==1)
        {
          BigDecimal bd = ValueConverter.toBigDecimal(arg, charset);
          result = bd;
          state = bd.multiply(bd);
        }
        else
        {
          BigDecimal bd = ValueConverter.toBigDecimal(arg, charset);
          result = ValueConverter.toBigDecimal(this.result, charset).add(bd);
          state = ValueConverter.toBigDecimal(this.state, charset).add(bd.multiply(bd));
        }
        return;
      }
    }
  }

  // byte length of this aggregate's slot in a stored record
  public int resolve(int flags, int maxLength) throws SQLException
  {
    // UNSET carries its slot length as an Integer argument. Spooled and pair types, including
    // DISTINCT COUNT, take a fixed 4-byte slot. All other types size the slot from their result
    // SQL type, the argument and maxLength.
    switch (type)
    {
      case UNSET:
        return (Integer) argument;
      case AVG:
      case SUM:
      case STD:
      case STDDEV:
      case GROUP_CONCAT:
      case XMLAGG:
      case ARRAY_AGG:
      case STRING_AGG:
      case STDEV:
      case VAR:
      case VARP:
        return 4;
      case COUNT:
        if (distinct)
          return 4;
        break;
      default:
        break;
    }
    return ExpressionOps.computeLength(count(), argument, maxLength);
  }

  // java.sql.Types code of the aggregate's result
  public int count()
  {
    // 3 is DECIMAL, 4 INTEGER, 12 VARCHAR, 2009 SQLXML, 2003 ARRAY and -5 BIGINT.
    switch (type)
    {
      case SUMIF:
      case STD:
      case STDDEV:
      case STDEV:
      case VAR:
      case VARP:
        return 3;
      case COUNTA:
      case UNSET:
      case COUNT:
      case GROUPING:
        return 4;
      case AVG:
      case PRODUCT:
        return 3;
      case GROUP_CONCAT:
      case STRING_AGG:
        return 12;
      case XMLAGG:
        return 2009;
      case ARRAY_AGG:
        return 2003;
      default:
      {
        // SUM and the other types not listed land here. MAX, MIN, FIRST and LAST report the
        // argument's own type. The others give BIGINT for the listed integral argument types and
        // DECIMAL otherwise; for example, SUM over an INTEGER column reports -5.
        int argType = SqlValues.getSqlType(argument);
        if (type != MAX && type != MIN && type != FIRST && type != LAST)
        {
          if (argType != -5 && argType != 4 && argType != 5 && argType != -6
              && argType != 1116)
            return 3;
          return -5;
        }
        return argType;
      }
    }
  }

  /**
   * readState must read the fields in exactly this order.
   */
  private void writeState(ObjectOutputStream out) throws IOException
  {
    out.writeInt(type);
    out.writeBoolean(distinct);
    out.writeObject(argument);
  }

  private void readState(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    type = in.readInt();
    distinct = in.readBoolean();
    argument = in.readObject();
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // defaultWriteObject covers the non-transient fields spool and resultSet. The transient count,
    // result and state come back as 0, null and null.
    out.defaultWriteObject();
    writeState(out);
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    in.defaultReadObject();
    readState(in);
  }

}
