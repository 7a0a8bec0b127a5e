/*
 * Represents one SQL aggregate call (MAX, MIN, AVG, COUNT, SUM, STD, STDDEV, FIRST, LAST,
 * GROUP_CONCAT, GROUPING, XMLAGG) and carries its running computation. For each input row, update
 * converts the argument, and accumulate folds it into the shared state fields result, count and
 * extra, or into a list kept in extra for distinct, GROUP_CONCAT and XMLAGG forms. getValue then
 * turns that state into the final value. For partial aggregation, writeTo and writeState put
 * intermediate state into a byte buffer through a lazily created StateStore or through DataCodec;
 * readState, flushState and mergeFrom read it back or combine another partial result into this
 * one.
 */
package com.valsalia.aggregate;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.expression.Expression;
import com.valsalia.sql.common.ValueConverter;
import com.valsalia.xml.ValueHolder;
import com.valsalia.xml.XmlDeclaration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 聚合函数对象
 */
public final class AggregateFunction implements Expression, Serializable {

  /**
   * Position in this array is the type code: MAX at index 0 matches MAX_TYPE, XMLAGG at index 11
   * matches XMLAGG_TYPE. nameOf and the lookup table below both depend on this order staying in
   * step with the constants.
   */
  private static final String[] NAMES = {"MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV", "FIRST", "LAST", "GROUP_CONCAT", "GROUPING","XMLAGG"};

  /** max 函数 */
  protected static final int MAX_TYPE = 0;
  /** min 函数 */
  protected static final int MIN_TYPE = 1;
  /** avg 函数 */
  protected static final int AVG_TYPE = 2;
  /** count 函数 */
  public static final int COUNT_TYPE = 3;
  /** sum 函数 */
  protected static final int SUM_TYPE = 4;
  /** std 函数 */
  protected static final int STD_TYPE = 5;
  /** stddev 函数 */
  protected static final int STDDEV_TYPE = 6;
  /** first 函数 */
  protected static final int FIRST_TYPE = 7;
  /** last 函数 */
  protected static final int LAST_TYPE = 8;
  /** 拼串函数 */
  protected static final int GROUP_CONCAT_TYPE = 9;
  /** Grouping 函数*/
  public static final int GROUPING_TYPE=10;
  /** XMLAgg 函数 */
  public static final int XMLAGG_TYPE=11;

  /** 不是聚合函数 */
  protected static final int NONE_TYPE = -1;

  /**
   * Maps each name back to its array index and is built by fromArrayIgnoreCase; create treats a
   * negative result as a name that is not an aggregate.
   */
  private static IntHashtable NAME_LOOKUP = IntHashtable.fromArrayIgnoreCase(NAMES, true);

  protected static int indexOf(String name) {
    return NAME_LOOKUP.get(name);
  }

  /**
   * Valid only for codes 0 to 11; NONE_TYPE (-1) would index outside the array.
   */
  protected static String nameOf(int index) {
    return NAMES[index];
  }

  /**
   * 通过给出的函数名创建一个聚合函数
   * @param name String
   * @param distinct boolean
   * @param value Object[]
   * @throws SQLException
   * @return AggregateFunction
   */
  public static AggregateFunction create(String name, boolean distinct, Object[] value) throws SQLException {
    int type = indexOf(name);

    // Non-aggregate names return null, as do MAX, MIN, FIRST and LAST called with other than one
    // argument, leaving those cases to the caller. Any other aggregate with zero or several
    // arguments raises error code 139299, whose message lists the arguments.
    if (type >= 0) {
      // With exactly one argument, that element becomes the function's value; GROUP_CONCAT and
      // XMLAGG receive their whole packed Object[] as this single element.
      if (value.length == 1) {
        return new AggregateFunction(type, distinct, value[0]);
      }
      else if (type == MAX_TYPE || type == MIN_TYPE || type == FIRST_TYPE || type == LAST_TYPE) {
        return null;
      }
      throw ErrorFactory.create("aggregate function " + name + "(" + Converter.appendSqlList(new StringBuffer(), value, 0, value.length) + ")" + " has an error parameters list", 139299);
    }
    return null;

  }

  /** aggregate function type, #MAX_TYPE, #MIN_TYPE, #AVG_TYPE or #COUNT_TYPE. */
  private transient int type = NONE_TYPE;
  /**
   * When true, the function gathers values into a list in extra (see isMultiValue) so duplicates
   * can be dropped before the final computation.
   */
  private transient boolean distinct = false;

  /** reference value. */
  private transient Object value = null;

  public int getType() {
    return this.type;
  }

  public boolean isDistinct() {
    return this.distinct;
  }

  /** 返回这个聚合函数可能的预期参数 */
  public Object getValue() {
    return this.value;
  }

  /** 设置聚合函数的参数 */
  public void setValue(Object _v) {
    this.value = _v;
  }

  /**
   * 重置内部计算状态
   */
  public void reset() {
    // Clears only the computation state and the preset flag; type, distinct, value and store are
    // kept, so the same object can start a new group.
    hasResult = false;
    count = 0;
    this.result = null;
    extra = null;
  }

  /** internal calculation result. */
  // 分别应该支持 Number(for AVG/SUM/STD/STDDEV), String(for MAX/MIN), et all
  private transient Object result = null;
  /**
   * Once set by setResult, getValue returns result directly with no per-type computation; only
   * reset clears it.
   */
  private boolean hasResult; // 是否已经有静态预设值了
  /**
   * Counts rows for MAX, MIN, AVG, SUM, COUNT and STD; for distinct forms, getValue replaces it
   * with the list size.
   */
  private transient int count = 0; // count the valid value number.
  /**
   * Holds different things by type: an ObjectArrayList of collected values for multi-value forms,
   * the BigDecimal sum of squares for STD and STDDEV, and an Object[] pair read by GROUPING.
   */
  private transient Object extra = null;

  /** Constructs an aggregate function. */
  public AggregateFunction(int _type, boolean _distinct, Object value) {
    this.type = _type;
    this.distinct = _distinct;
    this.value = value;
  }

  /**
   * Simple clone.
   * @return ref-clone-of-this.
   */
  public Object clone() {
    // The argument goes through KeyEquality.copy, but the running state (result, count, extra,
    // store) is not passed on, so the clone starts fresh.
    return new AggregateFunction(this.type, this.distinct, KeyEquality.copy(this.value));
  }

  public String toString() {
    // Renders the SQL form through appendSql, while appendValue renders the key form; both share
    // appendExpression.
    return appendExpression(new StringBuffer(), type, distinct, value, false).toString();
  }

  public int hashCode() {
    // Hashes the key-form rendering, so two functions with the same type, distinct flag and
    // argument text hash alike.
    return appendValue(new StringBuffer()).toString().hashCode();
  }

  public StringBuffer appendValue(StringBuffer b) {
    return appendExpression(b, type, distinct, value, true);
  }

  /**
   * The appendTo flag selects Converter.appendKey or appendKeyList when true and appendSql or
   * appendSqlList when false, for every piece of the argument. GROUP_CONCAT and XMLAGG values are
   * Object[] packs: slot 0 holds the argument, slot 1 the ORDER BY list or null, and slot 2 the
   * separator or null. An ORDER BY entry wrapped in an Object[] means descending, with element 0
   * as the key.
   */
  private final static StringBuffer appendExpression(StringBuffer b, int type, boolean distinct, Object value, boolean appendTo) {
    b.append(nameOf(type));
    b.append('(');

    // COUNT with a null value stands for COUNT(*) and is rendered without DISTINCT even when
    // distinct is set.
    if (type == COUNT_TYPE && value == null) { // is count(*)?
      return b.append("*)");
    }

    if (distinct) {
      b.append("DISTINCT ");
    }

    switch (type) {
      case GROUP_CONCAT_TYPE:
        Object[] group_concat_olist = (Object[]) value;
        Object[] group_concat_value = (Object[])group_concat_olist[0];

        if (appendTo) {
          Converter.appendKeyList(b, group_concat_value, 0, group_concat_value.length);
        }
        else {
          Converter.appendSqlList(b, group_concat_value, 0, group_concat_value.length);
        }

        // Example: an ORDER BY pack {a, {b}} appends " ORDER BY a,b DESC", because the second
        // entry is wrapped.
        if( group_concat_olist[1] !=null){
          b.append(" ORDER BY ");
          Object[] group_concat_ordBy = (Object[]) group_concat_olist[1];
          if (group_concat_ordBy != null) {
            for (int i = 0; i < group_concat_ordBy.length; i++) {
              Object obo;
              boolean isDesc;
              if (group_concat_ordBy[i] instanceof Object[]) {
                obo = ((Object[]) group_concat_ordBy[i])[0];
                isDesc = true;
              }
              else {
                obo = group_concat_ordBy[i];
                isDesc = false;
              }

              if (i > 0) {
                b.append(',');
              }

              if (appendTo) {
                Converter.appendKey(b, obo);
              }
              else {
                Converter.appendSql(b,obo,true);
              }

              if (isDesc) {
                b.append(" DESC");
              }
            }
          }
        }

        if( group_concat_olist[2] !=null){
          b.append(" SEPARATOR ");

          if (appendTo) {
            Converter.appendKey(b, group_concat_olist[2]);
          }
          else {
            Converter.appendSql(b,group_concat_olist[2],true);
          }

        }
        break;
      case XMLAGG_TYPE:
        Object[] xmlagg_olist = (Object[]) value;
        // Unlike GROUP_CONCAT, slot 0 is rendered as a single object rather than a list, and no
        // SEPARATOR clause is written.
        Object xmlagg_value = xmlagg_olist[0];
        if (appendTo) {
          Converter.appendKey(b, xmlagg_value);
        }
        else {
          Converter.appendSql(b,xmlagg_value,true);
        }
        if( xmlagg_olist[1] !=null){
          b.append(" ORDER BY ");
          Object[] xmlagg_ordBy = (Object[]) xmlagg_olist[1];
          if (xmlagg_ordBy != null) {
            for (int i = 0; i < xmlagg_ordBy.length; i++) {
              Object obo;
              boolean isDesc;
              if (xmlagg_ordBy[i] instanceof Object[]) {
                obo = ((Object[]) xmlagg_ordBy[i])[0];
                isDesc = true;
              }
              else {
                obo = xmlagg_ordBy[i];
                isDesc = false;
              }

              if (i > 0) {
                b.append(',');
              }

              if (appendTo) {
                Converter.appendKey(b, obo);
              }
              else {
                Converter.appendSql(b,obo,true);
              }

              if (isDesc) {
                b.append(" DESC");
              }
            }
          }
        }
        break;
      // All other types render their single argument as it is.
      default:
        if (appendTo) {
          Converter.appendKey(b, value);
        }
        else {
          Converter.appendSql(b,value,true);
        }
    }

    return b.append(')');
  }

  public boolean equals(Object obj) {
    // Peels any number of ExpressionWrapper layers, so a wrapped aggregate compares equal to the
    // bare one.
    for (; obj instanceof ExpressionWrapper;) {
      obj = ( (ExpressionWrapper) obj).unwrap();
    }

    if (obj instanceof AggregateFunction) {
      AggregateFunction c = (AggregateFunction) obj;

      // Arguments are compared through KeyEquality.equalsValue with false as its last flag; the
      // running state plays no part in equality.
      return this.getType() == c.getType() && this.distinct == c.distinct && KeyEquality.equalsValue(this.value, c.value, false);
    }
    return false;
  }

  /** 设置静态运算结果 */
  public void setResult(Object result) {
    // Fixes the value that getValue returns from now on, skipping all per-type computation until
    // reset.
    this.result = result;
    this.hasResult = true;
  }

  /** 根据所有累计的属性计算最后的结果 */
  public Object getValue(int columnIndex, String encode) throws SQLException {
    // A preset or already computed result returns at once; GROUP_CONCAT and XMLAGG cache their
    // output here through setResult, so later calls reuse it.
    if (this.hasResult) {
      return this.result;
    }

    switch (this.type) {
      case GROUP_CONCAT_TYPE:
        // Layout of value: slot 0 is the value list, slot 1 the ORDER BY list or null, and slot 2
        // the separator string. extra holds the collected rows, each an Object[] as wide as slot
        // 0.
        Object[] rankValue = (Object[]) this.value;
        Object[] groupByValues=( (Object[])rankValue[0]);
        ObjectArrayList kinds = (ObjectArrayList) this.extra;
        // remove is called with a fresh array of that width whose slots are all null, before the
        // emptiness test, so the test sees the list after that call. With no rows left, the result
        // is SQL null.
        if (kinds != null) {
          kinds.remove(new Object[groupByValues.length]);
        }
        if (kinds == null || kinds.size() == 0) {
          return null;
        }

        // order by 转标号
        Object[] group_concat_ordBy = (Object[]) rankValue[1];
        if (group_concat_ordBy != null) {
          // Each ORDER BY key is turned into its column position inside the value list. Keys not
          // found among the values are dropped, which is why indicesLength can end up shorter than
          // the arrays.
          int[] indices = new int[group_concat_ordBy.length];
          boolean[] isInvertedSort = new boolean[group_concat_ordBy.length];
          int indicesLength = 0;
          for (int i = 0; i < group_concat_ordBy.length; i++) {
            Object obo = group_concat_ordBy[i];
            Object obi;
            boolean isDesc;
            if (obo instanceof Object[]) {
              obi = ( (Object[]) obo)[0];
              isDesc = true;
            }
            else {
              obi = obo;
              isDesc = false;
            }

            int idx;
            if ( (idx = ArrayUtil.indexOf(groupByValues, obi)) >= 0) {
              indices[indicesLength] = idx;
              isInvertedSort[indicesLength] = isDesc;
              indicesLength++;
            }
          }

          // skip sorting when the order matches the natural value order
          if (this.distinct) {
            // Example: values (a,b) with ORDER BY a,b give indices [0,1] and no DESC, so the loop
            // runs to the end and indicesLength is reset to 0. ORDER BY b gives indices [1], so
            // the loop stops at i = 0 and the sort is kept. This shortcut applies only to distinct
            // lists.
            int i;
            for (i = 0; i < indicesLength; i++) {
              if (indices[i] == i && !isInvertedSort[i]) {
                continue;
              }
              break;
            }
            if (i == indicesLength) {
              indicesLength = 0;
            }
          }

          if (indicesLength > 0) {
            // Trims both arrays to the matched keys so that sortWithIndexes sees no unused slots.
            if (indicesLength != indices.length) {
              indices = ArrayUtil.copyInts(indices, 0, indicesLength);
              isInvertedSort = ArrayUtil.copyBooleans(isInvertedSort, 0, indicesLength);
            }
            kinds.sortWithIndexes(indices, isInvertedSort, encode);
          }
        }
        String so = (String) rankValue[2];
        // Only the first character of the separator is used: "; " yields ';', and a null or empty
        // separator falls back to ','.
        char separator = (so == null || so.length() == 0) ? ',' : so.charAt(0);
        StringBuffer groupSB = new StringBuffer(2048);
        for (int i = 0; i < kinds.size(); i++) {
          Object[] row = (Object[]) kinds.getElement(i);
          if (i > 0) {
            groupSB.append(separator);
          }
          // Single-column rows print bare; wider rows print as a parenthesised, comma-joined
          // tuple. For example, rows (1,x) and (2,y) with ';' give (1,x);(2,y).
          if (groupByValues.length == 1) {
            groupSB.append(KeyEquality.toText(row[0], encode));
          }
          else {
            groupSB.append('(');
            for (int j = 0; j < row.length; j++) {
              if (j > 0) {
                groupSB.append(',');
              }
              groupSB.append(KeyEquality.toText(row[j], encode));
            }
            groupSB.append(')');
          }
        }
        // Caching through setResult means later getValue calls return this string without sorting
        // the list again.
        this.setResult(groupSB.toString());
        break;
      case XMLAGG_TYPE:
        Object[] xmlaggRankValue = (Object[]) this.value;
        Object[] xmlaggGroupByValues=( (Object[])xmlaggRankValue[0]);
        ObjectArrayList xmlaggKinds = (ObjectArrayList) this.extra;
        if (xmlaggKinds != null) {
          xmlaggKinds.remove(new Object[xmlaggGroupByValues.length]);
        }
        if (xmlaggKinds == null || xmlaggKinds.size() == 0) {
          return null;
        }

        // order by 转标号
        Object[] xmlagg_ordBy = (Object[]) xmlaggRankValue[1];
        if (xmlagg_ordBy != null) {
          int[] indices = new int[xmlagg_ordBy.length];
          boolean[] isInvertedSort = new boolean[xmlagg_ordBy.length];
          int indicesLength = 0;
          for (int i = 0; i < xmlagg_ordBy.length; i++) {
            Object obo = xmlagg_ordBy[i];
            Object obi;
            boolean isDesc;
            if (obo instanceof Object[]) {
              obi = ( (Object[]) obo)[0];
              isDesc = true;
            }
            else {
              obi = obo;
              isDesc = false;
            }

            int idx;
            if ( (idx = ArrayUtil.indexOf(xmlaggGroupByValues, obi)) >= 0) {
              indices[indicesLength] = idx;
              isInvertedSort[indicesLength] = isDesc;
              indicesLength++;
            }
          }

          // skip sorting when the order matches the natural value order
          if (this.distinct) {
            int i;
            for (i = 0; i < indicesLength; i++) {
              if (indices[i] == i && !isInvertedSort[i]) {
                continue;
              }
              break;
            }
            if (i == indicesLength) {
              indicesLength = 0;
            }
          }

          if (indicesLength > 0) {
            if (indicesLength != indices.length) {
              indices = ArrayUtil.copyInts(indices, 0, indicesLength);
              isInvertedSort = ArrayUtil.copyBooleans(isInvertedSort, 0, indicesLength);
            }
            xmlaggKinds.sortWithIndexes(indices, isInvertedSort, encode);
          }
        }

        // Every column of every row is passed to XmlAggregator.append, which receives and returns
        // the running declaration, so one declaration is carried across all items.
        ObjectArrayList xmlaggSB = new ObjectArrayList();
        XmlDeclaration declaration=null;
        for (int i = 0; i < xmlaggKinds.size(); i++) {
          Object[] row = (Object[]) xmlaggKinds.getElement(i);
          for (int j = 0; j < row.length; j++) {
            declaration=XmlAggregator.append(xmlaggSB,declaration,row[j],encode);
          }
        }

        // A declaration that has standalone set but no version is given version 1.0 before the
        // result is built.
        if( declaration != null && declaration.standalone!=null && declaration.version==null){
          declaration.version="1.0";
        }

        // The collected XML pieces are wrapped in a ValueHolder and cached like the GROUP_CONCAT
        // string.
        this.setResult(new ValueHolder(xmlaggSB));
        break;
      case AVG_TYPE: // result as Number
        // For distinct AVG, the unique values in extra are folded one by one into result with
        // Converter.calculate code 1051, starting from whatever result already holds. count then
        // becomes the number of unique values; a missing or empty list gives null.
        if (this.distinct) {
          ObjectArrayList al = (ObjectArrayList) this.extra;
          if (al == null || al.size() == 0) {
            return null;
          }
          for (int i = 0; i < al.size(); i++) {
            this.result = Converter.calculate(1051, (Number) this.result, (Number) al.getElement(i));
          }
          this.count = al.size();
        }
        // The final value comes from Converter.calculate code 1054 applied to result and count;
        // with count zero, this breaks out and returns result as it is.
        if (this.count > 0) {
          return Converter.calculate(1054, (Number) this.result, KeyEquality.valueOf(this.count));
        }
        break;
      case SUM_TYPE: // result as Number
        // Distinct SUM folds its unique values the same way but leaves count untouched.
        if (this.distinct) {
          ObjectArrayList al = (ObjectArrayList) this.extra;
          if (al == null || al.size() == 0) {
            return null;
          }
          for (int i = 0; i < al.size(); i++) {
            this.result = Converter.calculate(1051, (Number) this.result, (Number) al.getElement(i));
          }
        }
        break;
      case COUNT_TYPE:
        // Distinct COUNT is the size of its unique non-null list, but an absent or empty list
        // yields null rather than zero. The plain form returns count, which is 0 when no row was
        // counted.
        if (this.distinct) {
          ObjectArrayList al = (ObjectArrayList) this.extra;
          if (al == null || al.size() == 0) {
            return null;
          }
          this.count = al.size();
        }
        return KeyEquality.valueOf(this.count);
      case MAX_TYPE:
      case MIN_TYPE:
      case FIRST_TYPE:
      case LAST_TYPE: // result as Object(String or Number)
        break;
      case STD_TYPE:
      case STDDEV_TYPE:
        // Needs at least two values, otherwise null. With result as the sum S, extra as the sum of
        // squares Q and n = count, it computes sqrt((Q − S²/n)/n). Example: values 2 and 4 give n
        // = 2, S = 6, Q = 20, S²/n = 18, (20 − 18)/2 = 1, result 1.0.
        if (this.count > 1 && this.result != null) {
          BigDecimal sum = KeyEquality.toBigDecimal(this.result, encode); // sum
          // Both divisions run at the sum's scale plus 10; for example, scale 2 gives 12 digits.
          // The increase is skipped when the scale exceeds Short.MAX_VALUE.
          int scale = sum.scale();
          if (scale <= Short.MAX_VALUE) {
            scale += 10;
          }
          BigDecimal v2 = sum.multiply(sum).divide(BigDecimal.valueOf(count), scale, BigDecimal.ROUND_HALF_UP);
          BigDecimal v4 = KeyEquality.toBigDecimal(this.extra, encode); // sum of squares
          v4 = v4.subtract(v2);
          v4 = v4.divide(BigDecimal.valueOf(this.count), scale, BigDecimal.ROUND_HALF_UP);
          double w = v4.doubleValue();
          // A negative variance is clamped to 0.0, so Math.sqrt is never given one.
          if (w < 0.0d) {
            return new Double(0.0d);
          }
          return new Double(Math.sqrt(w));
        }
        return null;
      case NONE_TYPE:
        return this.result; // the one column result.
      case GROUPING_TYPE:
		// GROUPING reads extra as a pair: slot 0 is one bit mask, and slot 1 is another
		// AggregateFunction whose result supplies the second. It yields ONE when the masks share
		// any bit (6 & 2 = 2 gives ONE, 4 & 2 = 0 gives ZERO), and ZERO when extra was never set.
		if (this.extra == null) {
		  return Constants.ZERO;
		} else {
		  Object[] arr = (Object[]) this.extra;
		  long ts = KeyEquality.toLong(arr[0], encode);
		  long destid = KeyEquality.toLong((( AggregateFunction) arr[1]).result, encode);
		  if ((ts & destid) == 0) {
			return Constants.ZERO;
		  } else {
			return Constants.ONE;
		  }
		}
      default:
    }
    // MAX, MIN, FIRST, LAST and plain SUM return result exactly as accumulate left it.
    return this.result;
  }

  /** store values, but distinct value or STD_TYPE/STDDEV_TYPE only. */
  protected void setExtra(Object extra) {
    // Lets package code install extra directly; GROUPING depends on this, because accumulate never
    // sets extra for it.
    this.extra = extra;
  }

  /** Return is distinct or multi value type. */
  private boolean isMultiValue() {

    // Distinct forms, GROUP_CONCAT and XMLAGG keep an ObjectArrayList in extra and move it whole
    // through StateStore, instead of using the scalar state of the other branches.
    return this.distinct || this.type == GROUP_CONCAT_TYPE||this.type == XMLAGG_TYPE;
  }

  /** serializer object used by save/restore internal state. */
  private StateStore store = null;

  /** 通过 StateStore 保存状态对象 */
  private synchronized void storeState(Object obo, byte[] bytes, int offset, ConnectionInfo ic) throws SQLException {
    // The store is created on first use with the connection passed in, under the object's lock.
    // flushState, readState and mergeFrom use store without creating it, so a storeState call must
    // come before them.
    if (this.store == null) {
      this.store = new StateStore(true, ic);
    }
    this.store.write(obo, bytes, offset);
  }

  /** 计算参数值并累计到当前结果 */
  public void update(int siteId, String encode) throws SQLException {
    // GROUP_CONCAT and XMLAGG pass only slot 0 of their pack, the value list, to conversion; the
    // ORDER BY list and separator are not converted.
    Object tmp = value;
    switch (this.type) {
      case GROUP_CONCAT_TYPE:
        Object[] lo = (Object[]) value;
        tmp = lo[0];
        tmp = (Object[]) tmp;
        break;
      case XMLAGG_TYPE:
          tmp = (Object[]) ((Object[]) value)[0];
          break;
      default:
    }
    tmp = Converter.convert(tmp, siteId, encode);

    // COUNT(*) (null value) counts every row as ONE, and plain COUNT counts ONE only for a
    // non-null converted argument. Distinct COUNT keeps the actual value so accumulate can drop
    // duplicates; a null stays null and is skipped there.
    if (this.type == COUNT_TYPE) {
      if (value == null) {
        tmp = Constants.ONE;
      }
      else if (tmp != null) {
        if (!this.distinct) {
          tmp = Constants.ONE;
        }
      }
    }

    this.accumulate(tmp, siteId, encode);
  }

  /**
   * 将聚合函数 function 的中间状态写入字节数组
   * @param function AggregateFunction
   * @param dataIndex int
   * @param bytes byte[]
   * @param offset int
   * @param length int
   * @param ic ConnectionInfo
   * @throws SQLException
   */
  protected static void writeTo(AggregateFunction function, int dataIndex, byte[] bytes, int offset, int length, ConnectionInfo ic) throws SQLException {
    // Writes the state that a single input row contributes, touching the function's own state only
    // to create store. Multi-value forms store a one-element list holding the converted argument
    // (slot 0 only for GROUP_CONCAT and XMLAGG), which mergeFrom later feeds back element by
    // element.
    if (function.isMultiValue()) {
      ObjectArrayList savedValue = new ObjectArrayList();
      Object tmp = function.value;
      switch (function.type) {
        case GROUP_CONCAT_TYPE:
          tmp = (Object[]) ( (Object[]) tmp)[0];
          tmp = Converter.convert(tmp, ic.siteId, ic.encoding);
          break;
        case XMLAGG_TYPE:
          tmp = (Object[]) ( (Object[]) tmp)[0];
          tmp = Converter.convert(tmp, ic.siteId, ic.encoding);
          break;
        default:
          tmp = Converter.convert(tmp, ic.siteId, ic.encoding);
      }
      savedValue.add(tmp);
      function.storeState(savedValue, bytes, offset, ic);
      return;
    }
    switch (function.getType()) {
      case NONE_TYPE: // not aggregate Object
        // NONE_TYPE writes whatever result currently holds, not a converted argument.
        DataCodec.write(dataIndex, function.result, bytes, offset, length, ic.encoding);
        return;

      case COUNT_TYPE: // result as Number
        Object valueObj;
        // Mirrors update: COUNT(*) or a non-null argument writes ONE, and a null argument writes
        // ZERO.
        if (function.getValue() == null || Converter.convert(function.getValue(), ic.siteId, ic.encoding) != null) {
          valueObj = Constants.ONE;
        }
        else {
          valueObj = Constants.ZERO;
        }
        DataCodec.write(dataIndex, valueObj, bytes, offset, length, ic.encoding);
        return;

      case AVG_TYPE: // result as Number
      case SUM_TYPE:
        { // AVG/SUM has two status value
        // AVG and SUM store the pair {count, value} with count one, the same layout that
        // writeState, readState and mergeFrom use.
        Object resObj = Converter.convert(function.getValue(), ic.siteId, ic.encoding);
        function.storeState(new Object[] {
                     Constants.ONE, resObj}, bytes, offset, ic);
      }
        return;

      // GROUPING writes nothing here and leaves the buffer as it was.
      case GROUPING_TYPE:
        break;

      case MAX_TYPE: // result as Object(String or Number)
      case MIN_TYPE:
      case FIRST_TYPE:
      case LAST_TYPE:
      default:
        DataCodec.write(dataIndex, Converter.convert(function.getValue(), ic.siteId, ic.encoding), bytes, offset, length, ic.encoding);
        return;

      case STD_TYPE:
      case STDDEV_TYPE:
        { // STD has three status value
        // STD stores {1, x, x²}; x² stays null when the argument yields no BigDecimal. Example:
        // argument 3 stores {1, 3, 9}.
        Object resObj = Converter.convert(function.getValue(), ic.siteId, ic.encoding);
        BigDecimal v = KeyEquality.toBigDecimal(resObj, ic.encoding);
        if (v != null) {
          v = v.multiply(v);
        }
        function.storeState(new Object[] {
                     Constants.ONE, resObj, v}, bytes, offset, ic);
      }
        return;
    }
  }

  /**
   * 重新写入字节数组里（从指定的 beginIndex 开始）保存的中间状态
   * @param dataIndex int 数据项逻辑编号
   * @param bytes byte[]
   * @param beginIndex int
   * @param endIndex int
   * @param logicalColumnIndex int
   * @throws SQLException
   */
  protected void flushState(int dataIndex, byte[] bytes, int beginIndex, int endIndex, int logicalColumnIndex) throws SQLException {
    // Reads the stored object at beginIndex and writes it back at the same place, for multi-value
    // forms and for AVG, SUM and STD; every other type leaves the bytes alone.
    if (this.isMultiValue()) {
      store.write(store.read(bytes, beginIndex), bytes, beginIndex);
      return;
    }
    switch (this.type) {
      case AVG_TYPE: // result as Number
      case SUM_TYPE:
      case STD_TYPE:
      case STDDEV_TYPE:
        store.write(store.read(bytes, beginIndex), bytes, beginIndex);
        return;
    }
  }

  /**
   * 利用二进制字节数组里保存的临时运算状态初始化本对象以供下一步聚合接着运算
   * @param dataIndex int
   * @param bytes byte[]
   * @param beginIndex int
   * @param endIndex int
   * @param encodeDestCp String
   * @throws SQLException
   */
  protected void readState(int dataIndex, byte[] bytes, int beginIndex, int endIndex, String encodeDestCp) throws SQLException {
    // Multi-value forms restart from the stored list: reset clears everything first, and null
    // bytes leave no list at all.
    if (this.isMultiValue()) {
      reset();
      if (bytes == null) {
        return;
      }
      extra = store.read(bytes, beginIndex);
      return;
    }
    Object[] state;
    switch (this.type) {
      case NONE_TYPE: // not aggregate Object
      default:
        // Scalar types other than AVG, SUM and STD take the decoded value as a fixed result, so
        // getValue returns it without computing anything.
        this.setResult(DataCodec.read(dataIndex, bytes, beginIndex, endIndex, encodeDestCp));
        return;

      case AVG_TYPE: // result as Number

      case SUM_TYPE:
        // Restores the {count, sum} pair written by writeTo or writeState; AVG has no code of its
        // own and runs this same branch.
        state = (Object[]) store.read(bytes, beginIndex);
        this.count = ( (Number) state[0]).intValue();
        this.result = state[1];
        return;

      case STD_TYPE:
      case STDDEV_TYPE:
        // Restores {count, sum, sum of squares} into count, result and extra.
        state = (Object[]) store.read(bytes, beginIndex);
        this.count = ( (Number) state[0]).intValue();
        this.result = state[1];
        this.extra = state[2];
        return;
    }
  }

  /**
   * 将本水平化聚合函数当前的计算结果按照中间合并结果的格式写入到指定的缓冲区里
   * @param dataIndex int 数据项逻辑编号
   * @param bytes byte[]
   * @param beginIndex int
   * @param endIndex int
   * @param logicalColumnIndex int
   * @param destCp String
   * @param ic ConnectionInfo
   * @throws SQLException
   */
  protected void writeState(int dataIndex, byte[] bytes, int beginIndex, int endIndex, int logicalColumnIndex, String destCp, ConnectionInfo ic) throws SQLException {
    // Moves the collected list out to the buffer and drops it from this object, so the next group
    // starts with no list.
    if (this.isMultiValue()) {
      this.storeState(extra, bytes, beginIndex, ic);
      extra = null;
      return;
    }
    switch (this.type) {
      case NONE_TYPE: // not aggregate Object
      default:
        // Other scalar types write their computed value from getValue, not the raw state.
        DataCodec.write(dataIndex, this.getValue(logicalColumnIndex, destCp), bytes, beginIndex, endIndex, destCp);
        return;

      case AVG_TYPE: // result as Number
        // Writes {count, running sum}, then clears both so the object can take the next group, in
        // the layout that readState and mergeFrom expect.
        store.write(new Object[] {
                     KeyEquality.valueOf(count), this.result}, bytes, beginIndex);
        count = 0;
        result = null;
        return;

      case SUM_TYPE:
        store.write(new Object[] {
                     KeyEquality.valueOf(count ), this.result}, bytes, beginIndex);
        count = 0;
        result = null;
        return;

      case STD_TYPE:
      case STDDEV_TYPE:
        // Writes {count, sum, sum of squares} and clears all three.
        store.write(new Object[] {
                     KeyEquality.valueOf(count), this.result, extra}, bytes, beginIndex);
        count = 0;
        result = null;
        extra = null;
        return;
    }
  }

  /**
   * 将一个其它中间聚合结果（根据返回的数据流，数据总个数，第几个数据项和目标编码）合并到当前水平化聚合函数对象里
   * @param dataIndex int 数据项逻辑编号
   * @param bytes byte[]
   * @param beginIndex int
   * @param endIndex int
   * @param logicalColumnIndex int
   * @param sourceCp String
   * @throws SQLException
   */
  protected void mergeFrom(int dataIndex, byte[] bytes, int beginIndex, int endIndex, int logicalColumnIndex, String sourceCp) throws SQLException {
    // Each value in the incoming list goes through accumulate again, so distinct lists drop
    // duplicates across partial results and GROUP_CONCAT lists simply grow. logicalColumnIndex is
    // passed where accumulate expects a site id.
    if (this.isMultiValue()) {
        ObjectArrayList b = (ObjectArrayList) this.store.readForMerge(bytes, beginIndex);
        for (int i = 0; i < b.size(); i++) {
          this.accumulate(b.getElement(i), logicalColumnIndex, sourceCp);
        }
        return;
      }

    Object[] state;
    Object o=null;

    switch (this.type) {
      case AVG_TYPE: // result as Number
      case SUM_TYPE:
        state = (Object[]) this.store.readForMerge(bytes, beginIndex);

        // An empty local state adopts the incoming pair as it is; otherwise the counts add and the
        // sums add as BigDecimal. Example: local {2, 10} merged with {3, 15} gives {5, 25}. An
        // incoming count of zero changes nothing.
        if (count == 0) {
          count = ( (Number) state[0]).intValue();
          result = state[1];
          return;
        }

        if ( ( (Number) state[0]).intValue() > 0) {
          this.count += ( (Number) state[0]).intValue();
          if (this.result == null) {
            this.result = state[1];
          }
          else if (state[1] != null) {
            this.result = KeyEquality.toBigDecimal(this.result, sourceCp).add(KeyEquality.toBigDecimal(state[1], sourceCp));
          }
        }
        return;

      case STD_TYPE:
      case STDDEV_TYPE:
        state = (Object[]) this.store.readForMerge(bytes, beginIndex);
        // Same rule, with the sum of squares added alongside: {2, 6, 20} plus {1, 3, 9} gives {3,
        // 9, 29}.
        if (this.count == 0) {
          this.count = ((Number) state[0]).intValue();
          this.result = state[1];
          this.extra = state[2];
          return;
        }
        if ( ( (Number) state[0]).intValue() > 0) {
          this.count += ( (Number) state[0]).intValue();
          if (this.result == null) {
            this.result = state[1];
            this.extra = state[2];
          }
          else if (state[1] != null) {
            this.result = KeyEquality.toBigDecimal(this.result, sourceCp).add(KeyEquality.toBigDecimal(state[1], sourceCp));
            this.extra = KeyEquality.toBigDecimal(this.extra, sourceCp).add(KeyEquality.toBigDecimal(state[2], sourceCp));
          }
        }
        return;

      default:
        // The remaining types decode a single value and run it through accumulate, so MAX and MIN
        // compare it, COUNT adds it as an Integer, and FIRST or LAST apply their usual rule.
        o = DataCodec.read(dataIndex, bytes, beginIndex, endIndex, sourceCp);
    }

    this.accumulate(o, logicalColumnIndex, sourceCp);
  }

  /**
   * update 一行新数据
   * @param valueStr Object 自定义数据类型的数据
   * @param siteId int 本次数据项的位置（本缓冲行第几个数据项）
   * @param encode String
   * @throws SQLException
   */
  private void accumulate(Object valueStr, int siteId, String encode) throws SQLException {
    // AVG, SUM, STD and STDDEV need numbers, so a non-null input that is not a Number becomes a
    // BigDecimal first; the listed types keep their input as it is.
    switch (type) {
      case NONE_TYPE:
      case MIN_TYPE:
      case MAX_TYPE:
      case COUNT_TYPE:
      case FIRST_TYPE:
      case LAST_TYPE:
      case GROUP_CONCAT_TYPE:
      case GROUPING_TYPE:
      case XMLAGG_TYPE:
        break;
      default:
        if (valueStr == null || valueStr instanceof Number) {
          break;
        }
        valueStr = KeyEquality.toBigDecimal(valueStr, encode);
        break;
    }

    /*---- distinct or multi value function results. ----*/
    if (isMultiValue()) {
      // The list is created on the first value, so extra stays null for a group with no input.
      if (extra == null) {
        extra = new ObjectArrayList();
      }
      ObjectArrayList al = (ObjectArrayList) extra;

      switch (this.type) {
        // Distinct COUNT ignores nulls and then falls into the unique add shared with AVG and SUM,
        // so the list holds each distinct non-null value once.
        case COUNT_TYPE:
          if (valueStr == null) {
            return;
          }
        case AVG_TYPE:
        case SUM_TYPE:
          al.addUnique(valueStr, encode);
          return;
        // GROUP_CONCAT and XMLAGG skip null rows; when distinct, only new values are added,
        // otherwise every row is kept in arrival order.
        case GROUP_CONCAT_TYPE:
          if (valueStr != null) {
            if (this.distinct) {
              al.addUnique(valueStr, encode);
            } else {
              al.add(valueStr);
            }
          }
          return;
        case XMLAGG_TYPE:
          if (valueStr != null) {
              if (this.distinct) {
                  al.addUnique(valueStr, encode);
              } else {
                al.add(valueStr);
              }
          }
          return;

        // Any other type with distinct set stores nothing.
        default:
          return;
      }
    }

    /*---- other no-distinct aggregate function input values. ----*/
    switch (this.type) {
      // NONE, LAST and GROUPING keep the latest value, nulls included.
      case NONE_TYPE:
      case LAST_TYPE:
      case GROUPING_TYPE:
          this.result = valueStr;
          break;
      case FIRST_TYPE:
          // FIRST keeps the first value only while result is still null, so a leading null lets
          // the next value take its place.
          if (this.result == null) {
              this.result = valueStr;
          }
          break;
      case MAX_TYPE: // result as Object(String or Number)
    	  
    	  // The first value is taken without comparison. Later values replace result when
    	  // Converter.evaluate with code 1032, the current result and the new value returns true;
    	  // MIN below does the same with code 1031.
    	  count++;
          if (count == 1 || ((Boolean) Converter.evaluate(1032, this.result, valueStr, siteId, encode)).booleanValue()) {
              this.result = valueStr;
          }
          
          break;
      case MIN_TYPE:
    	  
    	  count++;
          if (count == 1 || ((Boolean) Converter.evaluate(1031, this.result, valueStr, siteId, encode)).booleanValue()) {
              this.result = valueStr;
          }
          
          break;
      case AVG_TYPE: // result as Number
      case SUM_TYPE:

        Number number = (Number) valueStr;

        if (number == null) {
          return;
        }

        // Null inputs return before counting, so count covers only non-null rows.
        count++;
        if (count == 1) {
          // 赋予原先数字类型的初值
          result = number;
          // The first value keeps its own numeric type when Converter.isNativeNumber accepts it,
          // otherwise it becomes a BigDecimal; later values are folded in with Converter.calculate
          // code 1051.
          if (!Converter.isNativeNumber(result)) {
            result = KeyEquality.toBigDecimal(result, encode);
          }
          return;
        }

        result = Converter.calculate(1051, (Number) result, number);
        return;
      case COUNT_TYPE:
        if (valueStr != null) {
          // COUNT inputs are Integer increments, either ONE from update or partial counts decoded
          // in mergeFrom.
          count += ( (Integer) valueStr).intValue();
        }
        return;
      case STD_TYPE:
      case STDDEV_TYPE:

        Number data3 = (Number) valueStr;

        if (data3 == null) {
          return;
        }
        count++;
        // Keeps the sum in result and the sum of squares in extra, both as BigDecimal. Example:
        // inputs 2 then 4 give result 2 and extra 4, then result 6 and extra 20.
        if (count == 1) {
          BigDecimal param = KeyEquality.toBigDecimal(data3, encode);
          this.result = param;
          this.extra = param.multiply(param);
          return;
        }

        BigDecimal param = KeyEquality.toBigDecimal(data3, encode);
        this.result = KeyEquality.toBigDecimal(result, encode).add(param);
        this.extra = KeyEquality.toBigDecimal(extra, encode).add(param.multiply(param));

        return;
    }
  }

  /**
   * 根据聚合函数类型返回字段信息
   * @param type int
   * @return int
   * @throws SQLException
   */
  public int getTypeFor(int type) throws SQLException {
    // The switch reads the field type; the parameter of the same name only reaches
    // Converter.resolveType. NONE_TYPE returns value as an Integer, so such an object must hold an
    // Integer here. Numeric types, GROUP_CONCAT, XMLAGG and distinct COUNT return 4, and the rest,
    // plain COUNT included, are resolved from getSqlType and value.
    switch (this.type) {
      case NONE_TYPE: // not aggregate Object
        return ( (Integer) value).intValue();
      case AVG_TYPE:
      case SUM_TYPE:
      case STD_TYPE:
      case STDDEV_TYPE:
      case GROUP_CONCAT_TYPE:
      case XMLAGG_TYPE:
        return 4; 
      case COUNT_TYPE:
        if (this.distinct) {
          return 4;
        }
    }
    return Converter.resolveType(this.getSqlType(), this.value, type);
  }

  /** return object SQL type. */
  public int getSqlType() {
    // COUNT, GROUPING and NONE are INTEGER; AVG and STD are DECIMAL; GROUP_CONCAT is VARCHAR and
    // XMLAGG is SQLXML. The rest depend on the argument's SQL type.
    switch (this.type) {
      case COUNT_TYPE:
        return Types.INTEGER;
      case GROUPING_TYPE:
    	  return Types.INTEGER;
      case NONE_TYPE: // not aggregate Object
        return Types.INTEGER;
      case AVG_TYPE:
        return Types.DECIMAL;
      case STD_TYPE:
      case STDDEV_TYPE:
        return Types.DECIMAL;
      case GROUP_CONCAT_TYPE:
        return Types.VARCHAR;
      case XMLAGG_TYPE:
        return Types.SQLXML;
      default: // SUM Object, FIRST MAX MIN etc.
    }

    // MAX, MIN, FIRST and LAST report the argument's own type. SUM and any other remaining type
    // widen the integer family and code 1116 to BIGINT, and everything else to DECIMAL; for
    // example, a SMALLINT argument sums as BIGINT and a DOUBLE as DECIMAL.
    int javaType = ValueConverter.getSqlType(this.value);
    switch (this.type) {
      case MAX_TYPE:
      case MIN_TYPE:
      case FIRST_TYPE:
      case LAST_TYPE:
        return javaType;
    }
    if (javaType == Types.BIGINT || javaType == Types.INTEGER || javaType == Types.SMALLINT ||
        javaType == Types.TINYINT || javaType == 1116) {
      return Types.BIGINT;
    }
    return Types.DECIMAL;
  }

  private void writeFields(ObjectOutputStream s) throws IOException {
    // These fields are transient, so they are written by hand after the default data; readFields
    // must read them in the same order: int, boolean, object.
    s.writeInt(this.type);
    s.writeBoolean(this.distinct);
    s.writeObject(this.value);
  }

  private void readFields(ObjectInputStream s) throws IOException, ClassNotFoundException {
    this.type = s.readInt();
    this.distinct = s.readBoolean();
    this.value = s.readObject();
  }

  private void writeObject(ObjectOutputStream s) throws IOException {
    // Default serialization covers the non-transient fields first, then the hand-written part
    // follows; readObject mirrors this order.
    s.defaultWriteObject();
    writeFields(s);
  }

  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    s.defaultReadObject();
    readFields(s);
  }
}
