/*
 * Computes SQL aggregate values (MAX, MIN, AVG, COUNT, SUM and two standard-deviation names) over
 * one referenced value, one row at a time. prepare() must run first: it fixes the decimal scale
 * and the zero used for null inputs, and it resets state. accumulate() then folds each row into a
 * running total, a count and a sum of squares, and keeps a snapshot of the state before the latest
 * row. getValue() reports the finished group and resets. getPriorValue() reports the group as it
 * stood before the last row, then restarts the group from that row alone. Only type, alias, value
 * and scale survive serialization or clone().
 */
package com.valsalia.aggregate;

import com.valsalia.sql.ColumnMetaData;
import com.valsalia.util.IntHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * AggregateFunction: MAX, MIN, AVG, COUNT, SUM, STD, STDDEV
 */
public final class AggregateFunction implements Expression, IndexedValues, Serializable {

  //
  // Types of aggregate functions
  //

  /**
   * List of aggregate functions.
   */
  private static final String[] functionNames = {"MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV"};

  /**
   * Type codes double as indexes into functionNames, so the order of the constants and of that
   * array must stay aligned.
   */
  private static final int maxType = 0;
  public static final int minType = 1;
  private static final int avgType = 2;
  public static final int countType = 3;
  private static final int sumType = 4;
  private static final int stdType = 5;
  private static final int stddevType = 6;
  /**
   * Filled on the first call to functionIndex and reused afterwards.
   */
  private static IntHashMap nameIndex = null;

  //
  // Variables
  //

  private transient int type = -1;
  /**
   * The expression read through ValueOperations.getValueAt for each row; a null reference with
   * COUNT prints as COUNT(*).
   */
  private transient Object value = null;
  private transient int scale;
  private transient BigDecimal zero;
  private String alias = null;
  /**
   * Holds the latest row's value, so getPriorValue can seed the next group with it.
   */
  private transient BigDecimal current = null; // current value
  /**
   * Snapshots of the state before the latest row, or of the finished group after rotateState; only
   * getPriorValue reads them.
   */
  private transient BigDecimal priorResult = null;
  private transient BigDecimal result = null;
  private transient int priorCount = 0;
  /**
   * Never increased for MAX, MIN or SUM, so it stays zero for those types.
   */
  private transient int count = 0; // number of values in group
  private transient BigDecimal priorSumOfSquares = null;
  private transient BigDecimal sumOfSquares = null;


  //
  // Constructor
  //

  protected AggregateFunction(int aggregateType, Object reference) {
    this.type = aggregateType;
    this.value = reference;
  }


  //
  // Basic Methods
  //

  public void accumulate(int index, String name) throws SQLException {
    // The snapshot is taken before the row is added, so getPriorValue can report the group without
    // this row.
    priorCount = count;

    if (type == countType)
      ++count;
    else {
      priorResult = result;
      priorSumOfSquares = sumOfSquares;
      // Values are converted at the scale set by prepare, and null becomes zero, so AVG and STD
      // count a null as a zero value.
      current = ValueOperations.toBigDecimalScaled(ValueOperations.getValueAt(value, index, name), scale);
      if (current == null)
        current = zero;

      // A null result marks the first row of a group. The sum of squares is restarted here because
      // rotateState does not clear it.
      if (result == null) {
        switch (type) {
        case maxType:
        case minType:
        case sumType:
          break;
        case avgType:
          ++count;
          break;
        case stdType:
        case stddevType:
          sumOfSquares = current.multiply(current);
          ++count;
          break;
        default:
          return;
        }

        // On the first row, every value-based type starts its result at the row's value.
        result = current;
      } else {
        switch (type) {
          case maxType:
            // MAX and MIN return early so the row is not added to the running total.
            if (result.compareTo(current) < 0)
              result = current;
            return;

          case minType:
            if (result.compareTo(current) > 0)
              result = current;
            return;

          case avgType:
            ++count;
            break;

          case sumType:
            break;

          case stdType:
          case stddevType:
            sumOfSquares = sumOfSquares.add(current.multiply(current));
            ++count;
            break;

          default:
            return;
        }

        // SUM, AVG and STD keep a running total; for example, AVG over 2 and 4 leaves result 6 and
        // count 2.
        result = result.add(current);
      }
    }
  }

  private void rotateState() {
    priorCount = count;
    priorResult = result;
    priorSumOfSquares = sumOfSquares;
    result = null;
    count = 0;
  }

  public Object clone() {
    // Only configuration is copied; the accumulator state and zero are not, so prepare must run on
    // the copy before accumulate.
    AggregateFunction function = new AggregateFunction(type, ValueOperations.copyValue(value));
    function.alias = alias;
    function.scale = scale;
    return function;
  }

  public boolean equals(Object obj) {
    if (obj instanceof AggregateFunction) {
      AggregateFunction fun = (AggregateFunction) obj;
      // The alias takes no part in equality.
      return getFunctionCode() == fun.getFunctionCode() &&
          (value == fun.value || (value != null && value.equals(fun.value)));
    }

    return false;
  }

  public int estimateStringLength(int length) throws SQLException {
    // Once a result exists, the estimate comes from it; before that, COUNT assumes 4 characters
    // and the other types 8.
    if (result != null)
      return ValueOperations.estimateLength(result, length);

    switch (type) {
    case countType:
      return 4;

    default:
      return 8;
    }
  }


  protected static int functionIndex(String s) {
    if (nameIndex == null) {
      nameIndex = new IntHashMap(functionNames.length, true);
      for (int i = 0; i < functionNames.length; i++)
        nameIndex.put(functionNames[i], i);
    }

    return nameIndex.get(s);
  }

  protected static String functionName(int i) {
    return functionNames[i];
  }

  public String getAlias() {
    return alias;
  }

  public int getFunctionCode() {
    return type;
  }

  public Object get(int i) {
    return value;
  }

  public int getTypeCode() {
    return 1;
  }

  /**
   * For example, AVG over 2 and 4 followed by 10 from the next group gives priorResult 6 and
   * priorCount 2, so it returns 3; afterwards count is 1 and result is 10.
   */
  public Object getPriorValue(int index, String name) {
    try {
      switch (type) {
      case avgType:
        if (priorCount > 0)
          return priorResult.divide(new BigDecimal(String.valueOf(priorCount)), 6);
        break;

      case countType:
        return new Integer(priorCount);

      case stdType:
      case stddevType:
        if (priorCount > 1) {
          return new Double(Math.sqrt(Math.max(0.0, (priorSumOfSquares.doubleValue() - priorResult.doubleValue() * priorResult.doubleValue() / priorCount) / priorCount)));
        }

        return null;

      default:
        break;
      }

      return priorResult;
    } finally {
      // The finally block runs after the return value is built; it turns the newest row into the
      // whole state of the next group.
      count -= priorCount;
      result = current;
      if (type == stdType || type == stddevType)
        sumOfSquares = current.multiply(current);
    }
  }

  public int getType() {
    switch (type) {
      case countType:
        return java.sql.Types.INTEGER;

      case stdType:
      case stddevType:
        return java.sql.Types.DOUBLE;

      default:
        return java.sql.Types.DECIMAL;
    }
  }

  public Object getValue(int index, String name) throws SQLException {
    try {
      switch (type) {
      case avgType:
        if (count > 0)
          return result.divide(new BigDecimal(String.valueOf(count)), 6);
        break;

      case countType:
        return new Integer(count);

      case stdType:
      case stddevType:
        if (count > 1)
          return new Double(Math.sqrt(Math.max(0.0, (sumOfSquares.doubleValue() - result.doubleValue() * result.doubleValue() / count) / count)));

        return null;

      default:
        break;
      }

      return result;
    } finally {
      // The reset runs after the value is computed and moves the finished group into the prior
      // fields.
      rotateState();
    }
  }

  public int hashCode() {
    return toHashString().hashCode();
  }

  public void prepare() throws SQLException {
    // Set the scale of BigDecimal value, which is used to store result
    Object obj = value;
    if (obj instanceof ColumnReference)
      obj = ((ColumnReference) obj).getBoundValue();

    // Scale comes from bound column metadata when present, otherwise 8.
    scale = (obj instanceof ColumnMetaData) ? ((ColumnMetaData) obj).getScale() : 8;
    zero = ValueOperations.toBigDecimalScaled("0", scale);

    // Clears result and count so the first accumulate starts a new group.
    rotateState();
  }


  /**
   * Must read the fields in the same order that writeState writes them.
   */
  private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    type = stream.readInt();
    alias = (String) stream.readObject();
    value = stream.readObject();
    scale = stream.readInt();
  }

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    readState(stream);
  }

  public void setAlias(String string) {
    alias = string;
  }

  public void set(int i, Object object) {
    value = object;
  }

  public String toHashString() {
    return format(type, value, true);
  }

  public String toString() {
    return format(type, value, false);
  }

  private final static String format(int function, Object ref, boolean hash) {
    // COUNT with no reference prints as COUNT(*); every other case prints as NAME(argument)
    // through ValueOperations.format.
    if (function == countType && ref == null)
      return "COUNT(*)";

    return new StringBuffer(String.valueOf(AggregateFunction.functionName(function))).append("(").append(ValueOperations.format(ref, hash)).append(")").toString();
  }

  private void writeState(ObjectOutputStream stream) throws IOException {
    stream.writeInt(type);
    stream.writeObject(alias);
    stream.writeObject(value);
    stream.writeInt(scale);
  }

  private void writeObject(ObjectOutputStream stream) throws IOException {
    writeState(stream);
  }

}
