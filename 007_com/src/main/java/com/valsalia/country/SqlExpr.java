package com.valsalia.country;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.sql.TypeUtil;
import com.valsalia.sql.SubqueryValue;
import com.valsalia.xml.xpath.LocationStep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

/**
 * Holds an SQL expression containing two operands in general.
 */
public class SqlExpr implements Expression, ValueInfo, Serializable {

  public int op = -80298029;
  public Object left = null;
  public Object right = null;

  // Token types of a compiled LIKE pattern.
  private static final int TOKEN_TEXT = 0;
  private static final int TOKEN_ANY_CHAR = 1;
  private static final int TOKEN_MANY_CHARS = 2;
  private static final int TOKEN_ANY_RANGE = 3;
  private static final int TOKEN_NONE_RANGE = 4;
  private static final int TOKEN_ANY_SEGMENT = 5;
  private static final int TOKEN_NONE_SEGMENT = 6;

  /** Creates an expression from an operator and its two operands. */
  public SqlExpr(int op, Object left, Object right) {
    this.op = op;
    this.left = left;
    this.right = right;
    // A subquery right operand carrying 1083 or 1084 makes the two operators trade places. This
    // expression takes that operator, and the subquery keeps the comparison operator, which
    // buildSql prints first.
    if(right instanceof SubqueryValue) {
      SubqueryValue si = (SubqueryValue)right;
      if(si.operator == 1083 || si.operator == 1084) {
        this.op = si.operator;
        si.operator = op;
      }
    }
  }

  /** Creates a clone with both operands cloned. */
  @Override
  public Object clone() {
    return new SqlExpr(op, ValueUtil.cloneValue(left), ValueUtil.cloneValue(right));
  }

  /**
   * Compares the operator and both operands with another expression.
   */
  public boolean equals(Object obj) {
    // ValueRef wrappers around the other object are unwrapped before comparing; this object is not
    // unwrapped.
    while(obj instanceof ValueRef) {
      obj = ((ValueRef)obj).getValue();
    }
    if(obj instanceof SqlExpr && op == ((SqlExpr)obj).op) {
      SqlExpr se = (SqlExpr)obj;
      return ValueUtil.equalValues(left, se.left, false) && ValueUtil.equalValues(right, se.right, false);
    }
    return false;
  }

  /** 
   * Evaluate an expression.
   * <p> 
   * @param op the operator of the expression.
   * @param operand the operand of the expression.
   * @return a naive value resolved.
   */
  public static final Object evaluateStatic(int op, Object operand, int lcid, String convention) throws SQLException {
    switch(op) {
    case 1071:
    case 1072:
      Object params[] = (Object[])operand;
      // a pattern given by a parameter is resolved and recompiled when its value changes
      if (params.length == 7) {
        refreshPattern(params, lcid, convention);
      }
      // Slot 4 >= 0 means the pattern starts with literal text, and that prefix is returned, e.g.
      // "ab" for "ab%c". A pattern starting with a wildcard gives Sentinels.NONE.
      if (((Number)params[4]).intValue() >= 0) {
        return ValueUtil.toValue(patternText(params), convention);
      } else {
        return Sentinels.NONE;
      }
    case 1078:
      Object params2[] = (Object[])operand;
      // Takes slots 1 and 2 of the BETWEEN params, min and max.
      Object result2[] = ArgumentUtil.subArray(params2, 1, params2.length - 2, params2.length - 2);
      Operators.resolveInto(result2, result2, lcid, convention); 
      return result2;
    case 1081:
      Object params3[] = (Object[])operand;
      Object result3[];
      if (params3.length == 2 && params3[1] instanceof SubqueryValue) {
        result3 = ((SubqueryValue)params3[1]).getColumnValues(lcid, convention);
      } else {
        // Copies the values after the NOT slot and resolves them in place in that copy.
        result3 = ArgumentUtil.subArray(params3, 1, params3.length - 1, params3.length - 1);
        Operators.resolveInto(result3, result3, lcid, convention); }
      return result3;
    case 1093: // ORDER BY
      return operand;
    default:
      return Operators.resolve(operand, lcid, convention);
    }
  }

  /** 
   * Evaluates an expression.
   * <p>
   * @param lcid evaluation flags for this expression.
   * @param convention an optional convention used for resolving values.
   * @return a naive value resolved.
   */
  public Object evaluate(int lcid, String convention) throws SQLException {
    Object o3;
    switch(op) {
    case 1103:
    case 1105:
    case 1106:
      // The left operand is converted with the last flag false first. Only if that throws is it
      // converted again with the flag true; a second failure propagates.
      try { o3 = Operators.toJson(left, lcid, convention, false); } 
      catch(SQLException e) { o3 = Operators.toJson(left, lcid, convention, true); }
      return Operators.applyOperator(op, o3, right, lcid, convention);
    case 1101:
      try { o3 = Operators.toJson(left, lcid, convention, false); } 
      catch(SQLException e) { o3 = Operators.toJson(left, lcid, convention, true); }
      if(right instanceof LocationStep) {
        return com.valsalia.xml.xpath.XPathUtils.evaluateWithFlags(o3 , (LocationStep)right, lcid);
      }
      if(right instanceof String) {
    	  // The string is parsed into a LocationStep and stored back into right, so later
    	  // evaluations skip the parse.
    	  right = com.valsalia.xml.xpath.XPathUtils.createStep((String)right);
        return com.valsalia.xml.xpath.XPathUtils.evaluateWithFlags(o3 , (LocationStep)right, lcid);
      }
      return Operators.applyOperator(op, o3, right, lcid, convention);
    case 1201:
      return Operators.applyOperator(op, left, right, lcid, convention);
    case 1072:
      return matchLikeIgnoreCase(left, (Object[])right, lcid, convention);
    case 1071:
      // flag 8 forces case-insensitive matching
      if ((lcid & 8) == 0) {
        return matchLikeCase(left, (Object[])right, lcid, convention);
      }
      return matchLikeIgnoreCase(left, (Object[])right, lcid, convention);
    case 1083:
    case 1084:
      return ((SubqueryValue)right).compareAny(op, Operators.resolve(left, lcid, convention), lcid, convention);
    case 1082:
      if(left instanceof Object[]) {
        return Operators.compareArrays(1036, (Object[])left, (Object[])right, lcid, convention);
      }
      // left is null for EXISTS and non-null for NOT EXISTS, as buildSql prints it.
      return ((SubqueryValue)right).existsTest(left == null);
    case 1078:
      return evaluateBetween(left, (Object[])right, lcid, convention);
    case 1081:
      return evaluateIn(left, (Object[])right, lcid, convention);
    }
    // Arrays of equal length are compared element-wise; mismatched lengths fall through to the
    // scalar path.
    if (left instanceof Object[] && right instanceof Object[]) {
      Object[] a1 = (Object[]) left;
      Object[] a2 = (Object[]) right;
			if (a1.length == a2.length) {
				return Operators.compareArrays(op, a1, a2, lcid, convention);
			}
    }
    Object o1 = Operators.resolve(left, lcid, convention);
    Object o2 = Operators.resolve(right, lcid, convention);
    int type1 = TypeUtil.typeOfValue(o1);   
    int type2 = TypeUtil.typeOfValue(o2);
    // Mixed types are adjusted only for the operators listed below, and only when one side has
    // type 12. The other side is then converted to type 12 unless it is a Date or Number. A failed
    // conversion leaves both values as resolved.
    if(!(type1 == type2 || type1 == 0 || type2 == 0)) {
      switch(op) {
      case 1031:
      case 1032:
      case 1033:
      case 1034:
      case 1036:
      case 1037:
        if(type2 == 12) {
          // When the operand resolved to itself, the converted value replaces it, so the
          // conversion is done once per expression.
          boolean oc = left == o1;
          try {
            if (o1 instanceof Date || o1 instanceof Number) {
              break;
            }
            o1 = ValueConverter.convert(type2, left, lcid, convention);
          } catch (SQLException e) {
            break;
          }
          type1 = TypeUtil.typeOfValue(o1);
          if(oc) { 
            left = o1;
          }
        } else if (type1 == 12) {
          try {
            if (o2 instanceof Date || o2 instanceof Number) {
              break;
            }
            boolean oc = o2 == right;
            o2 = ValueConverter.convert(type1, right, lcid, convention);
            type2 = TypeUtil.typeOfValue(o2);
            if(oc) { 
              right = o2;
            }
          } catch (SQLException e) {
            break;
          }
        }
      }
    }
    return Operators.applyTyped(op, type1, o1, type2, o2, lcid, convention);
  }

  public int evaluateRank(int lcid, int length, String convention) throws SQLException {
    return Operators.totalLength(getResultType(), new Object[]{left, right}, length, convention, this);
  }
  
  /** Implements common java.lang.Object method. */
  public String toString() {
    return buildSql(new StringBuffer(), false).toString();
  }

  /** Implements common java.lang.Object method. */
  public int hashCode() {
    // hashCode uses the value form, while toString uses the literal form.
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  /** Appends the value form of this expression to the specified buffer. */
  public StringBuffer appendTo(StringBuffer buffer) {
    return buildSql(buffer, true);
  }
  
  private static final StringBuffer appendOperand(StringBuffer buffer, Object operand, boolean value) {
    return value? Operators.appendValue(buffer, operand): Operators.appendLiteral(buffer, operand, true);
  }

  private StringBuffer buildSql(StringBuffer buffer, boolean value) {
    int p;
    switch(op) {
    default:
      p = Operators.precedence(op);
      appendChild(buffer, p, left, value);
      switch(op){
      case 1042:
      // Operators 1042 and 1043 are written with a space on each side.
      case 1043:
        buffer.append(' ');
      break;
      }
      buffer.append(Sentinels.operatorText(op));
      switch(op) {
      case 1042:
      case 1043:
        buffer.append(' ');
      break;
      }
      appendChild(buffer, p, right, value);
    break;
    case 1082:
      if(left instanceof Object[]) {
        buffer.append('(');
        if(value) {
          Operators.appendValues(buffer, (Object[])left, 0, ((Object[])left).length);
        } else {
          Operators.appendLiterals(buffer, (Object[])left, 0, ((Object[])left).length);
        }
        buffer.append(')');
        buffer.append('=');
        buffer.append('(');
        if(value) {
          Operators.appendValues(buffer, (Object[])right, 0, ((Object[])right).length);
        } else {
          Operators.appendLiterals(buffer, (Object[])right, 0, ((Object[])right).length);
        }
        buffer.append(')');
      } else {
        if(left != null) {
          buffer.append(" NOT ");
        }
        buffer.append("EXISTS(");
        appendOperand(buffer, right, value);
        buffer.append(')');
      }
    break;
    case 1083:
    case 1084:
      int operator = ((SubqueryValue)right).operator;
      appendChild(buffer, Operators.precedence(operator), left, value);
      buffer.append(Sentinels.operatorText(operator));
      buffer.append(Sentinels.operatorText(op));
      buffer.append('(');
      appendOperand(buffer, right, value);
      buffer.append(')');
    break;
    case 1201: // object Reference
      appendOperand(buffer, left, value);
      Object[] keys = (Object[])right;
      for(int i = 0; i < keys.length; i++) {
        buffer.append('[');
        appendOperand(buffer, keys[i], value);
        buffer.append(']');
      }
    break;
    case 1071:
    case 1072:
    case 1081:
    case 1078:
      return appendPredicate(buffer, op, left, (Object[])right, value);
    case 1093: // ORDER BY
      buffer.append("ORDER BY ");
      appendOperand(buffer, left, value);
      if(right == Boolean.TRUE) {
        buffer.append(" DESC");
      }
      break;
    }
    return buffer;
  }

  /**
   * Appends a sub-expression to the specified SQL buffer.
   * <p>
   * @param buffer an SQL buffer to append to.
   * @param p a precedence of appending expression.
   * @param operand a sub-expression to be appended.
   * @param value a flag determines what to return, value or object reference.
   * @return the specified SQL buffer.
   */
  protected final static StringBuffer appendChild(StringBuffer buffer, int p, Object operand, boolean value) {
    // A child whose own precedence (getSize) is lower than the parent's p is parenthesized.
    if(operand instanceof ValueInfo && p > ((ValueInfo)operand).getSize()) {
      buffer.append('(');
      appendOperand(buffer, operand, value);
      return buffer.append(')');
    }
    return appendOperand(buffer, operand, value);
  }

  private static final StringBuffer appendPredicate(StringBuffer buffer, int op, Object label, Object[] params, boolean value) {
    switch (op) {
      case 1071:
      case 1072:
        appendOperand(buffer, label, value);
        if (params[2] != null) {
          buffer.append(" NOT");
        }
        buffer.append(' ');
        if (op == 1072) {
          buffer.append('I');
        }
        buffer.append("LIKE ");
        // A 5-slot param array prints slot 0; a 7-slot array prints the pattern expression in slot
        // 5.
        if (params.length == 5) {
          appendOperand(buffer, params[0], value);
        } else {
          appendOperand(buffer, params[5], value);
        }
        if (params[3] != null) {
					buffer.append(new StringBuffer().append(" {ESCAPE '").append(params[3]).append("'}").toString());
        }
      return buffer;
      case 1081:
        appendOperand(buffer, label, value);
        if (params[0] != null) {
          buffer.append(" NOT");
        }
        buffer.append(" IN ");
        buffer.append('(');
        if(value) {
          Operators.appendValues(buffer, params, 1, params.length - 1);
        } else {
          Operators.appendLiterals(buffer, params, 1, params.length - 1);
        }
        buffer.append(')');
      return buffer;
      default:
        // A TRUE flag in slot 3 selects the function-like form "BETWEEN(label,min,max)".
        // evaluateBetween never reads this slot.
        if (params[3] == Boolean.TRUE) {
          if (params[0] != null) {
            buffer.append(" NOT");
          }
          buffer.append(" BETWEEN");
          buffer.append('(');
          appendOperand(buffer, label, value);
          buffer.append(',');
          appendOperand(buffer, params[1], value);
          buffer.append(',');
          appendOperand(buffer, params[2], value);
          buffer.append(')');
        } else {
          appendOperand(buffer, label, value);
          if (params[0] != null) {
            buffer.append(" NOT");
          }
          buffer.append(" BETWEEN ");
          appendOperand(buffer, params[1], value);
          buffer.append(" AND ");
          appendOperand(buffer, params[2], value);
        }
      break;
    }
    return buffer;
  }
  
  @Override
  public int getSize() {
    return Operators.precedence(op);
  }
  
  /**
   * Returns a SQL type stands for the evaluation result of this expression.
   * <p>
   * @return a SQL type.
   */
  public final int getResultType() {
    if (op == 1201) {
      return resultTypeOf(left, (Object[]) right, 0);
    }
    int result = Operators.normalizeType(op); 
    // -80298029 stands for an unknown type; the type is then derived from both operands.
    if (result == -80298029) {
      result = Operators.resultType(op, TypeUtil.typeOf(left), TypeUtil.typeOf(right));
    }
    return result;
  }

  /**
   * Returns a SQL type stands for evaluation result of general expression or value.
   * <p>
    * @param left an expression to resolved if any.
    * @param right an array of fetched object keys.
   * @param i starting offset of the object fetch constants.
    * @return a SQL type.
   */
  private static int resultTypeOf(Object left, Object[] right, int i) {
    // Each nested array level consumes one key. Once all keys are used, the remaining value's own
    // type is returned.
    if (left != null && i >= right.length) {
      return TypeUtil.typeOf(left); 
    }
    if (left instanceof ValueRef) {
      return resultTypeOf(((ValueRef)left).getValue(), right, i);
    }
    if (left instanceof com.dorlafen.sql.ArrayValue) {
      int[] types = ((com.dorlafen.sql.ArrayValue)left).getElementTypes();
      if (types != null) {
        // An ArrayValue gives types[0] when i equals types.length - 4, otherwise 2003.
        return (types.length - 4) == i ? types[0] : 2003;
      }
      return -80298029;
    }
    if (left instanceof Expression) {
      try {
        return resultTypeOf(((Expression)left).evaluate(96, null), right, i);
      } catch (SQLException e) {
        return -80298029;
      }
    }
    // select array[???,???] arr1
    if (left instanceof Object[]) {
      Object[] objects = (Object[]) left;
      // An empty array has no elements to inspect, so its component class decides the type.
      if (objects.length == 0) {
        if (objects instanceof String[]) {
          return 12;
        }
        if (objects instanceof Boolean[]) {
          return 16;
        }
        if (objects instanceof Integer[]) {
          return 4;
        }
        if (objects instanceof Float[]) {
          return 6;
        }
        if (objects instanceof Double[]) {
          return 8;
        }
      }
      // The first element with a known type decides.
      for (int i1 = 0; i1 < objects.length; i1++) {
        int type = resultTypeOf(objects[i1], right, i + 1);
        if (type != -80298029) {
          return type;
        }
      }
      return -80298029;
    }
    return -80298029;
  }

  @Override
  public boolean isValid() {
    switch(op) {
    case 1071:
    case 1072:
    case 1078:
    case 1081:
    case 1083:
    case 1084:
      return true;
    case 1082:
      if(left instanceof Object[]) {
        return Operators.containsPlaceholder(left) || Operators.containsPlaceholder(right);
      }
      break;
    default:
      return Operators.containsPlaceholder(left) || Operators.containsPlaceholder(right);
    }
    return true;
  }

  /**
   * readObject must read the fields in this same order.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(op);
    out.writeObject(left);
    out.writeObject(right);
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    op = in.readInt();
    left = in.readObject();
    right = in.readObject();
  }

  /**
   * Inverts left and right operand if can be inverted.
   */
  public void invert() {
    // 1031/1032 and 1033/1034 swap with each other, 1035 and 1036 keep their operator, and 1037
    // becomes 1036. For any other operator nothing changes, operands included.
    switch(op) {
    case 1035:
    case 1036:
      break;
    case 1031:
      op = 1032;
      break;
    case 1032:
      op = 1031;
      break;
    case 1033:
      op = 1034;
      break;
    case 1034:
      op = 1033;
      break;
    case 1037:
      op = 1036;
      break;
    default:
      return;
    }
    Object temp = left;
    left = right;
    right = temp;
  }

  /**
   * Creates a like expression with NOT-like or like and escape character.
   * <p>
   * @param op the like operator.
   * @param label an SQL label expression.
   * @param pattern a SQL pattern expression.
   * @param escape an optional escape character.
   * @param not a flag determines the type of like expression.
   * @return new like expression, or a comparison expression.
   * @exception SQLException when the pattern can't be resolved.
   */
  public final static SqlExpr createLike(int op, Object label, Object pattern, Character escape, Boolean not) throws SQLException {
    // Two IndexPlan operands of the same kind, 68 or 69, are unwrapped to their first arguments
    // and matched with 1072 instead.
    if(pattern instanceof IndexPlan) {
      IndexPlan ip2 = (IndexPlan)pattern;
      if(label instanceof IndexPlan) {
        IndexPlan ip1 = (IndexPlan)label;
        if(ip1.getKind() == 68 && ip2.getKind() == 68 ||
           ip1.getKind() == 69  && ip2.getKind() == 69) {
          label = ip1.getArgument(0);
          pattern = ip2.getArgument(0);
          op = 1072;
        }
      }
    }
    // A pattern without placeholders is resolved now. A String gets the 5-slot compiled form.
    // Anything else keeps the 7-slot form, whose slot 5 is resolved at each evaluation.
    if(!Operators.containsPlaceholder(pattern)) {
      pattern = Operators.resolve(pattern, 96, null);
    }
    Object params[] = new Object[pattern instanceof String? 5: 7];
    params[2] = not;
    params[3] = escape;
    if(params.length == 5) {
      compilePattern(params, (String)pattern);
      // A 1071 pattern with no wildcards is replaced by a comparison with its literal text: 1036
      // when not is null, otherwise 1035.
      if(op == 1071 && (
        ((Number)params[4]).intValue() == ((char[][])params[0]).length)) {
        return new SqlExpr(not == null? 1036: 1035, label, patternText(params));
      }
    } else {
      params[5] = pattern;
    }
    return new SqlExpr(op, label, params);
  }

  /** Is a like or ilike expression compiled. */
  public static boolean isSimpleLike(SqlExpr se) {
    // True only for a compiled pattern without wildcards, for 1071 and 1072 alike.
    return (se.op == 1071 || se.op == 1072) && ((Object[])se.right).length == 5 &&
      ((Number)((Object[])se.right)[4]).intValue() == ((char[][])((Object[])se.right)[0]).length;
  }
  
  /**
   * Creates a between expression with NOT-between or between.
   * <p>
   * @param label an SQL label expression.
   * @param not a flag determines the type of between expression.
   * @param min an SQL expression stands for minimum value.
   * @param max an SQL expression stands for maximum value.
   * @param flag a symmetric flag determines the type of between expression.
   * @return new between expression, or a boolean value expression.
   */
  public final static Object createBetween(Object label, Boolean not, Object min, Object max, Boolean flag) {
    // With constant bounds the range can collapse. If 1033 holds for min and max, the result is
    // 1036 against min when 1036 also holds, and FALSE otherwise. A failed comparison falls back
    // to the general form.
    if (not == null && !Operators.containsPlaceholder(min) && !Operators.containsPlaceholder(max)) {
      try {
        Object obj = Operators.applyOperator(1033, min, max, 96, null);
        if (obj instanceof Boolean && ((boolean) obj)) {
          obj = Operators.applyOperator(1036, min, max, 96, null);
          if (((Boolean) obj).booleanValue()) {
            return new SqlExpr(1036, label, min);
          } else {
            return Boolean.FALSE;
          }
        }
      } catch (SQLException e) {
        // ignore
      }
    }
    // Slots: NOT flag, min, max, symmetric flag.
    Object params[] = new Object[4];
    params[0] = not;
    params[1] = min;
    params[2] = max;
    params[3] = flag;
    return new SqlExpr(1078, label, params);
  }
  
  /**
   * Creates an IN expression with NOT-IN or IN.
   * <p>
   * @param label an SQL label expression.
   * @param not a flag determines the type of IN expression.
   * @param value a group of SQL expressions.
   * @return new instance of IN expression.
   */
  public final static SqlExpr createIn(Object label, Boolean not, Object value) {
    // A list becomes [not, values...], a subquery becomes [not, subquery], and a single value
    // becomes a plain comparison.
    if(value instanceof Object[]) {
      Object params[] = (Object[])value;
      Object result[] = new Object[params.length + 1];
      result[0] = not;
      System.arraycopy(params, 0, result, 1, params.length);
      return new SqlExpr(1081, label, result);
    } else if(value instanceof SubqueryValue){
      return new SqlExpr(1081, label, new Object[]{not, value});
    }
    return new SqlExpr(not == null? 1036: 1035, label, value);
  }

  /**
   * Compiles the specified pattern into internal patterns to speed up further matching.
   * <p>
   * @param result an array store the compiled pattern information.
   * @param pattern pattern text to be compiled.
   */
  private final static void compilePattern(Object result[], String pattern) {
    // Fills params slots 0, 1 and 4 with the tokens, their types and the count of literal tokens
    // before the first '%', '_' or bracket class. For "ab%c" the tokens are a, b, %, c and slot 4 is 2. For "%ab"
    // slot 4 is -1. For "abc" it is 3, equal to the token count.
    Character escape = (Character)result[3];
    boolean eon = escape != null; // escape enabled
    int length = pattern == null? 0: pattern.length();
    int lastSpaceIndex = 0;
    boolean byWindow = false;
    // The arrays hold one token per pattern character at most. Escapes, collapsed '%' runs and
    // bracket classes use fewer, so the arrays are trimmed after the loop.
    char tokens[][] = new char[length][];
    int types[] = new int[length];
    int count = 0, lastType = 0;
    for(int i = 0; i < length; i++) {
      tokens[count] = new char[]{pattern.charAt(i)};
      // An escape character in the last position has nothing to escape and is handled as an
      // ordinary character.
      if(eon && tokens[count][0] == escape.charValue() && i < length - 1) {
        types[count] = TOKEN_TEXT;
        tokens[count][0] = pattern.charAt(++i);
      } else if(tokens[count][0] == '_') {
        if(lastType == TOKEN_MANY_CHARS) {
          // moves the single character wildcard in front of the preceding '%'
          types[count - 1] = TOKEN_ANY_CHAR;
          types[count] = TOKEN_MANY_CHARS;
          tokens[count - 1][0] = '_';
          tokens[count][0] = '%';
        } else {
          types[count] = TOKEN_ANY_CHAR;
          byWindow = true;
        }
      } else if(tokens[count][0] == '%') {
        if(lastType == TOKEN_MANY_CHARS) {
          // A run such as "%%" keeps one token. Count is not advanced, so the next character
          // reuses the slot just filled.
          continue;
        }
        types[count] = TOKEN_MANY_CHARS;
        byWindow = true;
      } else if(tokens[count][0] == '[' && i + 2 < length) {
        int end = i + 1;
        for(; end < length; end++) {
          if(pattern.charAt(end) == ']') {
            break;
          }
        }
        if(end > i + 1 && end < length && (end > i + 2 || pattern.charAt(i + 1) != '^')) {
          int start = 1;
          if(pattern.charAt(i + start) == '^') {
            types[count] = TOKEN_NONE_SEGMENT;
            ++start;
          } else {
            types[count] = TOKEN_ANY_SEGMENT;
          }
          if(end - (i + start) == 3 && pattern.charAt(i + start + 1) == '-') {
            types[count] = types[count] == TOKEN_NONE_SEGMENT? TOKEN_NONE_RANGE: TOKEN_ANY_RANGE;
            tokens[count] = new char[]{pattern.charAt(i + start), pattern.charAt(i + start + 2)};
          } else {
            tokens[count] = pattern.substring(i + start, end).toCharArray();
          }
          i = end;
          byWindow = true;
        }
      }
      // Counts tokens up to, but not including, the first wildcard or bracket class. By its own
      // iteration byWindow is already set.
      if(byWindow == false) {
        ++lastSpaceIndex;
      }
      lastType = types[count++];
    }
    // -1 marks a pattern that begins with a wildcard, so evaluateStatic has no prefix to return.
    if(lastSpaceIndex == 0 && byWindow == true) {
      lastSpaceIndex = -1;
    }
    if(count == tokens.length) {
      result[0] = tokens;
      result[1] = types;
    } else {
      char compiledTokens[][] = new char[count][];
      int compiledTypes[] = new int[count];
      System.arraycopy(tokens, 0, compiledTokens, 0, count);
      System.arraycopy(types, 0, compiledTypes, 0, count);
      result[0] = compiledTokens;
      result[1] = compiledTypes;
    }
    result[4] = ValueUtil.toInteger(lastSpaceIndex);
  }

  private final static void refreshPattern(Object params[], int lcid, String convention) throws SQLException {
    Object label = Operators.resolve(params[5], lcid, convention);
    // Slot 6 caches the last pattern text. The pattern is recompiled only when the resolved value
    // differs from it, first by reference and then by equals.
    if(label != params[6]) {
      label = ValueConverter.convert(12, label, lcid, convention);
      if(label instanceof String || label == null) {
        if(label != params[6] && (!(label instanceof String) || !((String)label).equals(params[6]))) {
          params[6] = label;
          compilePattern(params, (String)label);
        }
      } else {
        // Anything that does not convert to a String or null is rejected as a pattern.
        throw ExceptionFactory.create("An unkown pattern parameters " + label, 139299);
      }
    }
  }

  /**
   * Matches an input text with the pattern contained by like expression.
   * <p>
   * @param operand an expression whose text is to be matched.
   * @param params the compiled like pattern information.
   * @return an evaluation result.
   * @exception SQLException when failed to convert the label to text.
   */
  public final static Boolean matchLikeCase(Object operand, Object params[], int lcid, String convention) throws SQLException {
    Object input = ValueConverter.convert(-1, operand, lcid, convention);
    // a pattern given by a parameter is resolved and recompiled when its value changes
    if (params.length == 7) {
      refreshPattern(params, lcid, convention);
    }
    char tokens[][] = (char[][])params[0];
    // Tokens stay null only for a parameter pattern that has so far resolved to null. Slot 6
    // starts null, so refreshPattern never compiles it. Such a LIKE holds only for a null input.
    if(tokens == null) {
      return input == null? Boolean.TRUE: Boolean.FALSE;
    }
    if(input instanceof char[] || input == null) {
      char delta[] = (char[])input;
      // A null input is matched as empty text, so it matches only patterns that consume nothing,
      // such as "" or "%".
      boolean matched = matchChars(tokens, (int[])params[1], 0, delta, 0, delta == null? 0: delta.length);
      // Slot 2 is the NOT flag; any non-null value inverts the match.
      if (params[2] == null) {
        return matched? Boolean.TRUE: Boolean.FALSE;
      } else {
        return matched? Boolean.FALSE: Boolean.TRUE;
      }
    }
    // Input that does not convert to characters gives null, an unknown result.
    return null;
  }

  private static String patternText(Object params[]) {
    int length = ((Number)params[4]).intValue();
    char tokens[][] = (char[][])params[0];
    char chars[] = new char[length];
    for(int i = 0; i < chars.length; i++) {
      chars[i] = tokens[i][0];
    }
    return ValueUtil.newString(chars);
  }
  
  /**
   * Matches an input characters with the compiled pattern.
   * <p>
   * @param tokens compiled pattern.
   * @param types compiled pattern structure type.
   * @param ps start index in the pattern array.
   * @param input characters array for matching.
   * @param pe current position in the input characters array.
   * @param is end of matching text.
   * @return return a marker if matching succeed.
   */
  private final static boolean matchChars(char tokens[][], final int types[], int ps, final char input[], int pe, final int is) {
    // The match holds only if every token is consumed and the input is used up exactly, so "ab"
    // does not match "abc".
    for(int i = ps; i < tokens.length; i++) {
      switch(types[i]) {
      case TOKEN_TEXT:
        if(pe >= is) {
          return false;
        }
        if(tokens[i][0] != input[pe++]) {
          return false;
        }
        break;
      case TOKEN_ANY_CHAR:
        if(pe++ >= is) {
          return false;
        }
        break;
      case TOKEN_MANY_CHARS:
        // A trailing '%' accepts whatever input remains, including none.
        if(++i >= tokens.length) {
          return true;
        }
        // Tries each input position where a literal next token fits, or every position for other
        // tokens, and matches the
        // rest recursively; the first success wins. Each further '%' repeats this search inside
        // the recursion.
        while(pe < is) {
          if((types[i] != TOKEN_TEXT || tokens[i][0] == input[pe]) && matchChars(tokens, types, i, input, pe, is)) {
            return true;
          }
          ++pe;
        }
        return false;
      case TOKEN_ANY_RANGE:
        if(pe >= is) {
          return false;
        }
        if(tokens[i][0] <= input[pe] && tokens[i][1] >= input[pe]) {
          pe++;
          break;
        }
        return false;
      case TOKEN_NONE_RANGE:
        if(pe >= is) {
          return false;
        }
        if(tokens[i][0] <= input[pe] && tokens[i][1] >= input[pe]) {
          return false;
        }
        pe++;
        break;
      case TOKEN_ANY_SEGMENT: {
        if(pe >= is) {
          return false;
        }
        int j = 0;
        for(; j < tokens[i].length; j++) {
          if(tokens[i][j] == input[pe]) {
            break;
          }
        }
        if(j == tokens[i].length) {
          return false;
        }
        pe++;
        break;
      }
      case TOKEN_NONE_SEGMENT: {
        if(pe >= is) {
          return false;
        }
        for(int j = 0; j < tokens[i].length; j++) {
          if(tokens[i][j] == input[pe]) {
            return false;
          }
        }
        ++pe;
        break;
      }
      }
    }
    return pe == is;
  }

	public final static Boolean matchLikeIgnoreCase(Object operand, Object params[], int lcid, String convention) throws SQLException {
    Object _input = ValueConverter.convert(-1, operand, lcid, convention);
  	if (params.length == 7) {
  	  refreshPattern(params, lcid, convention);
  	}
		char tokens[][] = (char[][]) params[0];
		if (tokens == null) {
			return _input == null ? Boolean.TRUE : Boolean.FALSE;
		}
		if (_input instanceof char[] || _input == null) {
			char delta[] = (char[]) _input; 
			boolean matched = matchCharsIgnoreCase(tokens, (int[]) params[1], 0, delta, 0, delta == null ? 0 : delta.length);
      if (params[2] == null) {
        return matched? Boolean.TRUE: Boolean.FALSE;
      } else {
        return matched? Boolean.FALSE: Boolean.TRUE;
      }
		}
		return null;
  }

	private final static boolean matchCharsIgnoreCase(char tokens[][], final int types[], int ps, final char input[], int pe,
			final int is) {
		for (int i = ps; i < tokens.length; i++) {
			switch (types[i]) {
			case TOKEN_TEXT:
				if (pe >= is) {
					return false;
				}
				if (Character.toLowerCase(tokens[i][0]) != Character.toLowerCase(input[pe++])) {
					return false;
				}
				break;
			case TOKEN_ANY_CHAR:
				if (pe++ >= is) {
					return false;
				}
				break;
			case TOKEN_MANY_CHARS:
				if (++i >= tokens.length) {
					return true;
				}
				char toLowerCase = Character.toLowerCase(tokens[i][0]);
				while (pe < is) {
					if ((types[i] != TOKEN_TEXT || toLowerCase == Character.toLowerCase(input[pe]))
							&& matchCharsIgnoreCase(tokens, types, i, input, pe, is)) {
						return true;
					}
					++pe;
				}
				return false;
			case TOKEN_ANY_RANGE:
				if (pe >= is) {
					return false;
				}
				// Range bounds are lowered along with the input character, so an upper-case range
				// is compared in lower case.
				if (Character.toLowerCase(tokens[i][0]) <= Character.toLowerCase(input[pe]) && 
						Character.toLowerCase(tokens[i][1]) >= Character.toLowerCase(input[pe])) {
					pe++;
					break;
				}
				return false;
			case TOKEN_NONE_RANGE:
				if (pe >= is) {
					return false;
				}
				if (Character.toLowerCase(tokens[i][0]) <= Character.toLowerCase(input[pe]) && 
						Character.toLowerCase(tokens[i][1]) >= Character.toLowerCase(input[pe])) {
					return false;
				}
				pe++;
				break;
			case TOKEN_ANY_SEGMENT: {
				if (pe >= is) {
					return false;
				}
				int j = 0;
				char aToLowerCase = Character.toLowerCase(input[pe]);
				for (; j < tokens[i].length; j++) {
					if (Character.toLowerCase(tokens[i][j]) == aToLowerCase) {
						break;
					}
				}
				if (j == tokens[i].length) {
					return false;
				}
				pe++;
				break;
			}
			case TOKEN_NONE_SEGMENT: {
				if (pe >= is) {
					return false;
				}
				char bToLowerCase = Character.toLowerCase(input[pe]);
				for (int j = 0; j < tokens[i].length; j++) {
					if (Character.toLowerCase(tokens[i][j]) == bToLowerCase) {
						return false;
					}
				}
				++pe;
				break;
			}
			}
		}
		return pe == is;
	}

  private final static Boolean evaluateIn(Object operand, Object[] inner, int lcid, String convention) throws SQLException {
    Object label = Operators.resolve(operand, lcid, convention);
    // An unresolved placeholder makes the result null.
    if (Operators.containsPlaceholder(label)) {
      return null;
    }
    // Despite its name, not is true for a plain IN; slot 0 holds the NOT flag.
    boolean not = inner[0] == null;
    int eq = not? 1036: 1035;
    Boolean result = null;
    if (inner.length == 2 && inner[1] instanceof SubqueryValue) {
      // A scalar label is wrapped so compareIn always receives an array.
      if (!(operand instanceof Object[])) {
        label = new Object[]{label};
      }
      return ((SubqueryValue)inner[1]).compareIn(eq, (Object[]) label, lcid, convention);
    } else {
      // Stops at the first true for IN or the first false for NOT IN. An empty list returns null.
      for(int i = 1; i < inner.length; i++) {
        result = (Boolean)Operators.applyOperator(eq, label, Operators.resolve(inner[i], lcid, convention), lcid, convention);
        if(result.booleanValue() == (inner[0] == null)) {
          break;
        }
      }
    }
    return result;
  }

  private final static Boolean evaluateBetween(Object operand, Object[] inner, int lcid, String convention) throws SQLException {
    Object label = Operators.resolve(operand, lcid, convention);
    if (Operators.containsPlaceholder(label)) {
      return null;
    }
    // As in evaluateIn, not is true for a plain BETWEEN. The min comparison decides alone when it
    // is false for BETWEEN or true for NOT BETWEEN; otherwise the max comparison gives the result.
    boolean not = inner[0] == null;
    int neq = not? 1033: 1032;
    int gtn = not? 1034: 1031;
    Boolean result = (Boolean)Operators.applyOperator(neq, label, Operators.resolve(inner[1], lcid, convention), lcid, convention);
    if(result.booleanValue()) {
      if(inner[0] != null) {
        return result;
      }
    } else {
      if(inner[0] == null) {
        return result;
      }
    }
    return (Boolean)Operators.applyOperator(gtn, label, Operators.resolve(inner[2], lcid, convention), lcid, convention);
  }

}
