/*
 * Computes one SQL aggregate (MAX, MIN, AVG, COUNT, SUM, STD, STDDEV, FIRST, LAST, GROUP_CONCAT or
 * GROUPING) over rows fed to it one at a time. accumulate resolves the argument for the current
 * row and hands it to addValue. For plain aggregates addValue folds it into result and count; for
 * DISTINCT and GROUP_CONCAT it collects it in a RecordList held in values. evaluate turns that
 * state into the final value, and reset clears it between groups. writeResult, saveGroup,
 * readState and restoreState move partial state through byte buffers: plain aggregates store the
 * value itself, while grouped ones store a 4-byte key into the groups map that holds the
 * RecordList.
 */
package com.valsalia.encoder;

import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.IntKeyMap;
import com.valsalia.global.RecordList;
import com.valsalia.global.TypeMapper;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntegerConstants;
import com.valsalia.sql.common.TypeNames;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class AggregateFunction implements Expression, Serializable {
  /**
   * Indexed by the TYPE_ constants; the static block builds nameIndex from these positions, so the
   * order must match the constants.
   */
  private static final String[] AGG_NAMES;

  protected static final int TYPE_MAX = 0;

  protected static final int TYPE_MIN = 1;

  protected static final int TYPE_AVG = 2;

  public static final int TYPE_COUNT = 3;

  protected static final int TYPE_SUM = 4;

  protected static final int TYPE_STD = 5;

  protected static final int TYPE_STDDEV = 6;

  protected static final int TYPE_FIRST = 7;

  protected static final int TYPE_LAST = 8;

  protected static final int TYPE_GROUP_CONCAT = 9;

  public static final int TYPE_GROUPING = 10;

  protected static final int TYPE_NONE = -1;

  /**
   * Filled once in the static block; create treats a negative lookup result as "not an aggregate
   * name".
   */
  private static TypeMapper nameIndex;

  /**
   * One of the TYPE_ constants, or -1, in which case value holds an Integer that getPrecision
   * returns directly.
   */
  private transient int type;

  private transient boolean distinct;

  /**
   * The argument expression. It is null for COUNT(*). For GROUP_CONCAT it is an Object[] of
   * {columns, ORDER BY items or null, separator or null}.
   */
  private transient Object value;

  /**
   * Once set by setResult, evaluate returns result without recomputing it.
   */
  private boolean hasResult;

  /**
   * Number of values seen by MAX, MIN, AVG, STD and STDDEV; for COUNT it is the sum of the 0/1
   * values added.
   */
  private transient int count;

  private transient Object result;

  /**
   * Holds a RecordList when needsGroup is true. For STD and STDDEV it holds the second running
   * number. For GROUPING it holds the pair set through setValues.
   */
  private transient Object values;

  /**
   * Maps keys from addGroup to RecordLists that have been parked in buffers as ints.
   */
  private transient IntKeyMap groups;

  /**
   * Pre-incremented in addGroup, so the first key handed out is 1.
   */
  private transient int groupCounter;

  protected static int findType(String name) {
    return nameIndex.get(name);
  }

  protected static String nameOf(int type) {
    return AGG_NAMES[type];
  }

  /**
   * Returns null both for unknown names and for multi-argument MAX, MIN, FIRST or LAST, leaving
   * those to the caller. Any other known aggregate with other than one argument throws. Example:
   * SUM(a,b) throws, while MAX(a,b) yields null.
   */
  public static AggregateFunction create(String name, boolean distinct, Object[] args) throws SQLException {
    int type = findType(name);
    if (type >= 0) {
      if (args.length == 1)
        return new AggregateFunction(type, distinct, args[0]);
      if (type != 0 && type != 1 && type != 7 && type != 8)
        throw SQLState.SQLException(new StringBuffer().append("aggregate function ").append(name).append("(").append((Object)ExpressionOperators.appendLiterals(new StringBuffer(), args, 0, args.length)).append(")").append(" has an error parameters list").toString(), 139299);
    }
    return null;
  }

  public int getType() {
    return this.type;
  }

  public boolean isDistinct() {
    return this.distinct;
  }

  public Object getValue() {
    return this.value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * Clears only the per-group running state; groups and groupCounter survive, so parked groups
   * stay reachable.
   */
  public void reset() {
    this.hasResult = false;
    this.count = 0;
    this.result = null;
    this.values = null;
  }

  public AggregateFunction(int type, boolean distinct, Object value) {
    this.type = -1;
    this.distinct = false;
    this.value = null;
    this.count = 0;
    this.result = null;
    this.values = null;
    this.groups = null;
    this.groupCounter = 0;
    this.type = type;
    this.distinct = distinct;
    this.value = value;
  }

  public String toString() {
    return appendDetailed(new StringBuffer(), this.type, this.distinct, this.value, false).toString();
  }

  /**
   * Hashes the plain text form, while equals compares type, distinct and value directly.
   */
  public int hashCode() {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public StringBuffer appendTo(StringBuffer buffer) {
    return appendDetailed(buffer, this.type, this.distinct, this.value, true);
  }

  /**
   * plain selects the appendValue forms over the literal forms. For GROUP_CONCAT, an ORDER BY item
   * that is itself an Object[] means descending, with the expression as its first element.
   */
  private static final StringBuffer appendDetailed(StringBuffer buffer, int type, boolean distinct, Object value, boolean plain) {
    // COUNT with a null argument always prints as COUNT(*), with no DISTINCT.
    if (type == 3 && value == null)
      return buffer.append("COUNT(*)");
    buffer.append(nameOf(type));
    buffer.append('(');
    if (distinct)
      buffer.append("DISTINCT ");
    if (type != 9) {
      if (plain) {
        ExpressionOperators.appendValue(buffer, value);
      } else {
        ExpressionOperators.appendValueLiteral(buffer, value, true);
      }
    } else {
      Object[] parts = (Object[])value;
      Object[] cols = (Object[])parts[0];
      if (plain) {
        ExpressionOperators.appendValues(buffer, cols, 0, cols.length);
      } else {
        ExpressionOperators.appendLiterals(buffer, cols, 0, cols.length);
      }
      if (parts[1] != null) {
        buffer.append(" ORDER BY ");
        Object[] orderBy = (Object[])parts[1];
        if (orderBy != null)
          for (int i = 0; i < orderBy.length; i++) {
            int isDesc;
            Object expr;
            if (orderBy[i] instanceof Object[]) {
              expr = ((Object[])orderBy[i])[0];
              isDesc = 1;
            } else {
              expr = orderBy[i];
              isDesc = 0;
            }
            if (i > 0)
              buffer.append(',');
            if (plain) {
              ExpressionOperators.appendValue(buffer, expr);
            } else {
              ExpressionOperators.appendValueLiteral(buffer, expr, true);
            }
            if (isDesc != 0)
              buffer.append(" DESC");
          }
      }
      if (parts[2] != null) {
        buffer.append(" SEPARATOR ");
        if (plain) {
          ExpressionOperators.appendValue(buffer, parts[2]);
        } else {
          ExpressionOperators.appendValueLiteral(buffer, parts[2], true);
        }
      }
    }
    return buffer.append(')');
  }

  /**
   * Unwraps ColumnRef chains, so an alias compares equal to the aggregate it refers to.
   */
  public boolean equals(Object o) {
    while (o instanceof ColumnRef)
      o = ((ColumnRef)o).getTarget();
    if (o instanceof AggregateFunction) {
      AggregateFunction other = (AggregateFunction)o;
      if (getType() == other.getType() && this.distinct == other.distinct)
        return ValueConverter.valuesEqual(this.value, other.value);
    }
    return false;
  }

  public void setResult(Object result) {
    this.result = result;
    this.hasResult = true;
  }

  /**
   * Most types return result as built by addValue. DISTINCT AVG, COUNT and SUM first rebuild it
   * from the collected unique values.
   */
  public Object evaluate(int charset, String encoding) throws SQLException {
    if (this.hasResult)
      return this.result;
  switch (this.type) {
      // With DISTINCT, the total is refolded from the unique values and count is set to their
      // number. With no rows, count stays 0 and the null result falls through to the end.
      case 2:
        if (this.distinct) {
          RecordList recs = (RecordList)this.values;
          if (recs == null || recs.size() == 0)
            return null;
          this.result = null;
          for (int i = 0; i < recs.size(); i++)
            this.result = (Number)ExpressionOperators.evaluateNumbers(17, (Number)this.result, (Number)recs.get(i));
          this.count = recs.size();
        }
        if (this.count > 0)
          return (Number)ExpressionOperators.evaluateNumbers(19, (Number)this.result, ValueConverter.toInteger(this.count));
        break;
      // Non-distinct COUNT returns count even when it is zero, but DISTINCT COUNT over an empty
      // set returns null.
      case 3:
        if (this.distinct) {
          RecordList recs = (RecordList)this.values;
          if (recs == null || recs.size() == 0)
            return null;
          this.count = recs.size();
        }
        return ValueConverter.toInteger(this.count);
      case 4:
        if (this.distinct) {
          RecordList recs = (RecordList)this.values;
          if (recs == null || recs.size() == 0)
            return null;
          this.result = null;
          for (int i = 0; i < recs.size(); i++)
            this.result = (Number)ExpressionOperators.evaluateNumbers(17, (Number)this.result, (Number)recs.get(i));
        }
        break;
      // result/count is taken as the mean, and values/count minus the mean squared goes under the
      // root; Math.max stops rounding from giving a negative. Example: result 4, values 10, count
      // 2 gives mean 2, then 10/2 - 4 = 1, so 1.0. A count of 0 or 1 gives null.
      case 5:
      case 6:
        if (this.count <= 1)
          return null;
        double mean = ((Number)this.result).doubleValue() / this.count;
        return ValueConverter.toDouble(Math.sqrt(Math.max(0.0, ((Number)this.values).doubleValue() / this.count - mean * mean)));
      case 9:
        Object[] args = (Object[])this.value;
        Object[] cols = (Object[])args[0];
        RecordList recs = (RecordList)this.values;
        // An all-null row of the column width is passed to removeValue before the emptiness check.
        if (recs != null)
          recs.removeValue(new Object[cols.length]);
        if (recs == null || recs.size() == 0)
          return null;
        Object[] orderBy = (Object[])args[1];
        if (orderBy != null) {
          int[] idx = new int[orderBy.length];
          boolean[] desc = new boolean[orderBy.length];
          int n = 0;
          for (int i = 0; i < orderBy.length; i++) {
            boolean isDesc;
            Object expr, item = orderBy[i];
            if (item instanceof Object[]) {
              expr = ((Object[])item)[0];
              isDesc = true;
            } else {
              expr = item;
              isDesc = false;
            }
            // ORDER BY expressions that are not among the concatenated columns are skipped,
            // because rows carry only those columns.
            int pos = ArrayUtil.indexOf(cols, expr);
            if (pos >= 0) {
              idx[n] = pos;
              desc[n] = isDesc;
              n++;
            }
          }
          if (this.distinct) {
            // an ascending order on the leading columns needs no extra sort
            int j;
            // Example: kept keys {0,1}, both ascending, let j reach n=2, so n becomes 0 and no
            // sort runs. Keys {1,0} stop at j=0 and are sorted.
            for (j = 0; j < n && idx[j] == j && !desc[j]; j++);
            if (j == n)
              n = 0;
          }
          if (n > 0) {
            if (n != idx.length) {
              // Trims both arrays to the n keys that were kept.
              idx = ArrayUtil.subIntArray(idx, 0, n);
              desc = ArrayUtil.subBooleanArray(desc, 0, n);
            }
            recs.sort(idx, desc, encoding);
          }
        }
        String sep = (String)args[2];
        // Only the first character of SEPARATOR is used, and null or empty falls back to a comma.
        // Example: a separator of " - " joins rows with a single space.
        char sepChar = (sep != null && sep.length() != 0) ? sep.charAt(0) : ',';
        StringBuffer buffer = new StringBuffer(2048);
        for (int n = 0; n < recs.size(); n++) {
          Object[] row = (Object[])recs.get(n);
          if (n > 0)
            buffer.append(sepChar);
          // A single column prints bare; several columns print as a parenthesised tuple such as
          // (a,1).
          if (cols.length == 1) {
            buffer.append(ValueConverter.asString(row[0], encoding));
          } else {
            buffer.append('(');
            for (int i = 0; i < row.length; i++) {
              if (i > 0)
                buffer.append(',');
              buffer.append(ValueConverter.asString(row[i], encoding));
            }
            buffer.append(')');
          }
        }
        // Stored through setResult, so later evaluate calls return the string without sorting
        // again.
        setResult(buffer.toString());
        break;
      // values is a pair of an int-convertible value and another AggregateFunction. The result is
      // 1 when the bitwise AND of that int and the other aggregate's result is nonzero, otherwise
      // 0. Example: 2 & 6 = 2 gives 1. With no pair set, the result is 0.
      case 10:
        if (this.values == null)
          return IntegerConstants.ZERO;
        Object[] pair = (Object[])this.values;
        if ((ValueConverter.toInt(pair[0], encoding) & ValueConverter.toInt(((AggregateFunction)pair[1]).result, encoding)) == 0)
          return IntegerConstants.ZERO;
        return IntegerConstants.ONE;
    }
    return this.result;
  }

  protected void setValues(Object values) {
    this.values = values;
  }

  protected boolean needsGroup() {
    return (this.distinct || this.type == 9);
  }

  private RecordList groupAt(int index) {
    return (RecordList)this.groups.get(index);
  }

  /**
   * Synchronized so that concurrent callers get distinct keys; the map is created on first use.
   */
  private synchronized int addGroup(RecordList group) {
    this.groupCounter++;
    if (this.groups == null)
      this.groups = new IntKeyMap();
    this.groups.put(this.groupCounter, group);
    return this.groupCounter;
  }

  /**
   * For GROUP_CONCAT only the column array is resolved, not the whole triple. Non-distinct
   * COUNT(expr) turns each non-null value into 1 so that addValue can simply add it; a null value
   * stays null.
   */
  public void accumulate(int charset, String encoding) throws SQLException {
    Object current = this.value;
    if (this.type == 9)
      current = (Object[])((Object[])this.value)[0];
    Object v = ExpressionOperators.resolve(current, charset, encoding);
    if (this.type == 3)
      if (this.value == null) {
        // COUNT(*) counts every row
        v = IntegerConstants.ONE;
      } else {
        if (v != null && !this.distinct) {
          v = IntegerConstants.ONE;
        }
      }
    addValue(v, charset, encoding);
  }

  /**
   * Writes one row's contribution at pos. Grouped aggregates resolve the argument into a new
   * one-row RecordList and write only its 4-byte key. Otherwise a value of valueType is written:
   * result for type -1, nothing for GROUPING, 0 or 1 for COUNT (0 when a given argument resolves
   * to null), and the resolved argument for every other type.
   */
  protected static void writeResult(AggregateFunction agg, int valueType, byte[] buf, int pos, int size, int charset, String encoding) throws SQLException {
    if (agg.needsGroup()) {
      RecordList group = new RecordList();
      if (agg.type == 9) {
        group.add(ExpressionOperators.resolve((Object)(Object[])((Object[])agg.value)[0], charset, encoding));
      } else {
        group.add(ExpressionOperators.resolve(agg.value, charset, encoding));
      }
      ByteUtil.writeInt(agg.addGroup(group), buf, pos, 4);
    } else {
  switch (agg.getType()) {
        case -1:
          ValueConverter.writeValue(valueType, agg.result, buf, pos, size, encoding);
          break;
        case 10:
          break;
        case 3:
          Integer marker;
          if (agg.getValue() != null && 
            ExpressionOperators.resolve(agg.getValue(), charset, encoding) == null) {
            marker = IntegerConstants.ZERO;
          } else {
            marker = IntegerConstants.ONE;
          }
          ValueConverter.writeValue(valueType, marker, buf, pos, size, encoding);
          break;
        default:
          ValueConverter.writeValue(valueType, ExpressionOperators.resolve(agg.getValue(), charset, encoding), buf, pos, size, encoding);
          break;
      } 
    } 
  }

  /**
   * Parks the collected RecordList under a new key written to buf, then clears values so the next
   * group starts empty.
   */
  protected static void saveGroup(AggregateFunction agg, byte[] buf, int pos, int offset, int size, String encoding) throws SQLException {
    ByteUtil.writeInt(agg.addGroup((RecordList)agg.values), buf, pos, 4);
    agg.values = null;
  }

  /**
   * Merges a stored state into the current one. Grouped states replay every value of the parked
   * list through addValue and leave the list in groups; other states add the decoded value.
   */
  protected void readState(int valueType, byte[] buf, int pos, int len, int charset, String encoding) throws SQLException {
    if (needsGroup()) {
      RecordList group = groupAt(ByteUtil.readInt(buf, pos, 4));
      for (int i = 0; i < group.size(); i++)
        addValue(group.get(i), charset, encoding);
    } else {
      addValue(ValueConverter.readValue(valueType, buf, pos, len, encoding), charset, encoding);
    }
  }

  /**
   * Replaces the current state with a stored one. Grouped states reset and remove the parked list
   * from groups, so a given key can be restored only once; a null buf leaves values empty. Other
   * states set result, which evaluate then returns unchanged.
   */
  protected void restoreState(int valueType, byte[] buf, int pos, int len, int charset, String encoding) throws SQLException {
    if (needsGroup()) {
      reset();
      if (buf != null)
        this.values = this.groups.remove(ByteUtil.readInt(buf, pos, 4));
    } else {
      setResult(ValueConverter.readValue(valueType, buf, pos, len, encoding));
    }
  }

  /**
   * Only AVG, SUM, STD and STDDEV reach the default branch, where non-Number values are converted
   * to numbers first.
   */
  private void addValue(Object val, int charset, String encoding) throws SQLException {
  switch (this.type) {
      case -1:
      case 0:
      case 1:
      case 3:
      case 7:
      case 8:
      case 9:
      case 10:
        break;
      default:
        if (val != null && !(val instanceof Number))
          val = ValueConverter.toNumber(val, encoding);
        break;
    } 
    // In the grouped path, COUNT drops nulls and AVG and SUM keep them, all through addUnique.
    // GROUP_CONCAT adds non-null rows, deduplicated only with DISTINCT. DISTINCT forms of the
    // other types store nothing.
    if (needsGroup()) {
      if (this.values == null)
        this.values = new RecordList();
      RecordList recs = (RecordList)this.values;
      switch (this.type) {
        case 3:
          if (val == null)
            return;
          break;
        case 2:
        case 4:
          break;
        case 9:
          if (val != null)
            if (this.distinct) {
              recs.addUnique(val, encoding);
            } else {
              recs.add(val);
            }  
          return;
        default:
          return;
      } 
      recs.addUnique(val, encoding);
    } else {
      switch (this.type) {
        case -1:
        case 8:
        case 10:
          // Type -1, LAST and GROUPING simply keep the latest value.
          this.result = val;
          break;
        case 0:
          // The first value always becomes result; later values replace it only when operate
          // returns true for (result, val).
          this.count++;
          if (this.count != 1 && !((Boolean)ExpressionOperators.operate(28, this.result, val, charset, encoding)).booleanValue())
            return; 
          this.result = val;
          break;
        case 1:
          this.count++;
          if (this.count != 1 && !((Boolean)ExpressionOperators.operate(27, this.result, val, charset, encoding)).booleanValue())
            return; 
          this.result = val;
          break;
        case 7:
          // Keeps the first non-null value, since a null result is overwritten by the next value.
          if (this.result == null)
            this.result = val; 
          break;
        case 5:
        case 6:
          // STD and STDDEV fall through into the AVG and SUM steps, so one value updates values,
          // count and result together.
          this.values = (Number)ExpressionOperators.evaluateNumbers(17, (Number)this.values, (Number)ExpressionOperators.evaluateNumbers(15, (Number)val, (Number)val));
        case 2:
          this.count++;
        case 4:
          this.result = (Number)ExpressionOperators.evaluateNumbers(17, (Number)this.result, (Number)val);
          break;
        case 3:
          // Adds the 0/1 produced by accumulate or the per-row marker replayed from writeResult.
          this.count += ((Integer)val).intValue();
          break;
      } 
    } 
  }

  /**
   * Type -1 returns its stored Integer. DISTINCT AVG, COUNT and SUM, and GROUP_CONCAT, report 4
   * regardless of the argument. The remaining cases ask ExpressionOperators from the SQL type and
   * argument.
   */
  public int getPrecision(int sqlType) throws SQLException {
  switch (this.type) {
      case -1:
        return ((Integer)this.value).intValue();
      case 2:
      case 3:
      case 4:
        if (this.distinct)
          return 4; 
        break;
      case 9:
        return 4;
    } 
    return ExpressionOperators.getLength(getSqlType(), this.value, sqlType);
  }

  /**
   * Type -1, COUNT, GROUPING, AVG, STD, STDDEV and GROUP_CONCAT have fixed codes. MAX, MIN, FIRST
   * and LAST take their argument's type. Only SUM reaches the final mapping, which keeps three
   * argument types, maps five others to -5 and everything else to 3.
   */
  public int getSqlType() {
  switch (this.type) {
      case -1:
      case 3:
      case 10:
        return 4;
      case 2:
        return 3;
      case 5:
      case 6:
        return 8;
      case 9:
        return 12;
    } 
    int sqlType = TypeNames.sqlTypeOf(this.value);
  switch (this.type) {
      case 0:
      case 1:
      case 7:
      case 8:
        return sqlType;
    } 
    if (sqlType == 8 || sqlType == 6 || sqlType == 7)
      return sqlType; 
    if (sqlType == -5 || sqlType == 4 || sqlType == 5 || sqlType == -6 || sqlType == 1116)
      return -5; 
    return 3;
  }

  /**
   * type, distinct and value are transient, so they are written here after the default fields and
   * must be read back in this same order.
   */
  private void serializeFields(ObjectOutputStream out) throws IOException {
    out.writeInt(this.type);
    out.writeBoolean(this.distinct);
    out.writeObject(this.value);
  }

  private void deserializeFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.type = in.readInt();
    this.distinct = in.readBoolean();
    this.value = in.readObject();
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    serializeFields(out);
  }

  /**
   * The running state and groups are transient and come back empty. hasResult is restored by
   * defaultReadObject while result is not, so a restored hasResult of true makes evaluate return
   * null.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    deserializeFields(in);
  }

  static {
    // The position of each name becomes its type code; the map is sized at four times the name
    // count.
    AGG_NAMES = new String[] { "MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV", "FIRST", "LAST", "GROUP_CONCAT", "GROUPING" };
    nameIndex = new TypeMapper(AGG_NAMES.length << 2, true);
    for (int i = 0; i < AGG_NAMES.length; i++)
      nameIndex.put(AGG_NAMES[i], i); 
  }
}
