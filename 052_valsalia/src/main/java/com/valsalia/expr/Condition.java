/*
 * Represents a comparison or SQL predicate as an opcode plus left and right operands, and
 * evaluates, renders, sizes and serializes it. For LIKE, case-insensitive LIKE, IN and BETWEEN,
 * the right operand is an Object[] with fixed slots. The create methods fill those slots, and
 * evaluate, prepare and appendPredicate read them by index, so the layouts must stay in step
 * across all of them. compilePattern turns LIKE patterns into parallel character and kind arrays,
 * which matchPattern walks recursively. A parameterized pattern is recompiled into those slots
 * during evaluation, so evaluating can change the Condition. When rendering, each operand operator
 * is asked for its precedence to decide on parentheses.
 */
package com.valsalia.expr;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Charsets;
import com.valsalia.global.SQLState;
import com.valsalia.sql.SubqueryResult;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class Condition
  implements Expression, Operator, Serializable
{
  /**
   * Selects the behaviour in every switch below. When the Condition is built with a subquery whose
   * type is 127 or 128, it holds that type instead of the comparison opcode.
   */
  public int opcode;
  public Object left;
  /**
   * An Object[] slot array for opcodes 33 to 36, a SubqueryResult for 38, 127 and 128, and
   * otherwise a plain operand.
   */
  public Object right;

  public Condition(int opcode, Object left, Object right)
  {
    this.opcode = -80298029;

    this.left = null;
    this.right = null;

    this.opcode = opcode;
    this.left = left;
    this.right = right;
    // Subquery comparisons trade codes: the Condition takes the subquery's type, and the subquery
    // keeps the comparison, which appendSql later reads back for its symbol. For example,
    // Condition(25, x, sr) with sr.type 127 ends with opcode 127 and sr.type 25.
    if ((right instanceof SubqueryResult)) {
      SubqueryResult sr = (SubqueryResult)right;
      if ((sr.type == 127) || (sr.type == 128)) {
        this.opcode = sr.type;
        sr.type = opcode;
      }
    }
  }

  public boolean equals(Object other)
  {
    // Column aliases are unwrapped down to the underlying expression, so an alias equals the
    // condition it names.
    while ((other instanceof ColumnName))
      other = ((ColumnName)other).getExpr();
    if (((other instanceof Condition)) && 
      (this.opcode == ((Condition)other).opcode)) {
      Condition c = (Condition)other;
      // deepEquals compares the slot arrays of LIKE, IN and BETWEEN element by element rather than
      // by identity.
      return (java.util.Objects.deepEquals(this.left, c.left)) && (java.util.Objects.deepEquals(this.right, c.right));
    }

    return false;
  }

  /**
   * Converts an operand ahead of evaluation for the given opcode. LIKE returns the pattern's
   * literal prefix as bytes, IN returns the converted list or the subquery's values, BETWEEN
   * returns the converted bounds, and anything else is converted as one value.
   */
  public static final Object prepare(int opcode, Object operand, int fcIndex, String sessionTimeZone)
    throws SQLException
  {
    switch (opcode) {
    case 33: 
    case 34:
      Object[] j = (Object[])operand;
      // A 7-slot array means the pattern came from a parameter: slot 5 holds the parameter and
      // slot 6 the last converted value.
      if (j.length == 7)
      {
        Object o = ValueOps.convertValue(j[5], fcIndex, sessionTimeZone);
        // Recompilation happens only when the converted value is a different object from the
        // cached one, so repeated calls with the same value reuse the compiled arrays.
        if (o != j[6]) {
          j[6] = o;

          o = ValueOps.convertToType(12, o, fcIndex, sessionTimeZone);
          if ((!(o instanceof String)) && (o != null))
            throw SQLState.SQLException(new StringBuffer().append("Indexed Like expression has an unkown pattern parameters ").append(o).toString(), 139299);
          compilePattern(j, (String)o);
        }
      }
      // Slot 4 holds the length of the literal run before the first wildcard, so only that prefix
      // of the pattern characters is encoded.
      return Charsets.toBytes(new String((char[])j[0], 0, ((Number)j[4]).intValue()), sessionTimeZone);
    case 35:
      Object[] vs = (Object[])operand;
      Object[] vs2;
      // A subquery supplies its own values. Otherwise slot 0, the negation flag, is left out, and
      // the copied items are converted in place.
      if ((vs.length == 2) && ((vs[1] instanceof SubqueryResult)))
        vs2 = ((SubqueryResult)vs[1]).getValues(fcIndex, sessionTimeZone);
      else {
        vs2 = ArrayUtils.copyRange(vs, 1, vs.length - 1, vs.length - 1);

        ValueOps.convertArray(vs2, vs2, fcIndex, sessionTimeZone);
      }
      return vs2;
    case 36:
      vs = (Object[])operand;
      // Converts a copy of the bound slots, leaving the negation flag in slot 0 out.
      vs2 = ArrayUtils.copyRange(vs, 1, vs.length - 2, vs.length - 2);

      ValueOps.convertArray(vs2, vs2, fcIndex, sessionTimeZone);
      return vs2;
    }
    return ValueOps.convertValue(operand, fcIndex, sessionTimeZone);
  }

  public Object evaluate(int fcIndex, String sessionTimeZone)
    throws SQLException
  {
    switch (this.opcode) {
    case 33:
      return matchLike(this.left, (Object[])this.right, fcIndex, sessionTimeZone);
    case 34:
      return matchLikeIgnoreCase(this.left, (Object[])this.right, fcIndex, sessionTimeZone);
    case 38:
      // A non-null left operand marks the negated form, so the row-existence answer is flipped.
      boolean exists = ((SubqueryResult)this.right).hasAnyRow();
      if (this.left != null)
        exists = !exists;
      return exists ? Boolean.TRUE : Boolean.FALSE;
    case 35:
      return evaluateIn(this.left, (Object[])this.right, fcIndex, sessionTimeZone);
    case 36:
      return evaluateBetween(this.left, (Object[])this.right, fcIndex, sessionTimeZone);
    case 127:
    case 128:
      return ((SubqueryResult)this.right).matchOne(this.opcode, ValueOps.convertValue(this.left, fcIndex, sessionTimeZone), fcIndex, sessionTimeZone);
    }
    // Row-value form: when both sides are arrays of the same length, each pair is compared with
    // the same opcode, and the result is TRUE only if every pair gives TRUE. With three pairs, a
    // FALSE or null from the second pair returns FALSE without converting the third.
    if ((this.left instanceof Object[]) && (this.right instanceof Object[])) {
      Object[] vs1 = (Object[])this.left; Object[] vs2 = (Object[])this.right;

      // Arrays of different lengths are not compared pairwise; they fall through to the single
      // applyOperator call below.
      if (vs1.length == vs2.length)
      {
        for (int i = 0; i < vs1.length; i++) {
          Object leftValue = ValueOps.convertValue(vs1[i], fcIndex, sessionTimeZone);

          Object rightValue = ValueOps.convertValue(vs2[i], fcIndex, sessionTimeZone);

          Object result = ValueOps.applyOperator(this.opcode, leftValue, rightValue, fcIndex, sessionTimeZone);

          if (((result instanceof Boolean)) && (((Boolean)result).booleanValue()))
            continue;
          return Boolean.FALSE;
        }
        return Boolean.TRUE;
      }
    }
    return ValueOps.applyOperator(this.opcode, ValueOps.convertValue(this.left, fcIndex, sessionTimeZone), ValueOps.convertValue(this.right, fcIndex, sessionTimeZone), fcIndex, sessionTimeZone);
  }

  public int estimateSize(int size) throws SQLException
  {
    return ValueOps.totalSize(getType(), new Object[] { this.left, this.right }, size, this);
  }

  public String toString()
  {
    return appendSql(new StringBuffer(), false).toString();
  }

  public int hashCode()
  {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public StringBuffer appendTo(StringBuffer sb)
  {
    return appendSql(sb, true);
  }

  private static final StringBuffer appendOperand(StringBuffer sb, Object operand, boolean appendType)
  {
    // appendType true gives the form used by appendTo and therefore by hashCode; false gives the
    // form used by toString.
    return appendType ? ValueOps.appendValue(sb, operand) : ValueOps.appendValue(sb, operand, true);
  }

  private StringBuffer appendSql(StringBuffer sb, boolean appendType)
  {
    int precedence;
    switch (this.opcode) {
    case 33:
    case 34:
    case 35:
    case 36:
      return appendPredicate(sb, this.opcode, this.left, (Object[])this.right, appendType);

    case 38:
      if (this.left != null)
        sb.append(" NOT ");
      sb.append("EXISTS(");
      appendOperand(sb, this.right, appendType);
      return sb.append(')');
    case 127:
    case 128:
      // After the constructor's swap, the subquery's type field holds the comparison opcode. Its
      // precedence and symbol are written first, followed by this Condition's own symbol and the
      // parenthesized subquery.
      precedence = ((SubqueryResult)this.right).type;

      appendOperandWithPrecedence(sb, ValueOps.operatorPrecedence(precedence), this.left, appendType);

      sb.append(ValueOps.operatorSymbol(precedence));
      sb.append(ValueOps.operatorSymbol(this.opcode));
      sb.append('(');
      appendOperand(sb, this.right, appendType);
      return sb.append(')');
    }

    precedence = ValueOps.operatorPrecedence(this.opcode);
    appendOperandWithPrecedence(sb, precedence, this.left, appendType);
    switch (this.opcode) {
    // Opcodes 58 and 59 get a space on each side of their symbol; all other symbols are written
    // tight against their operands.
    case 58:
    case 59:
      sb.append(' ');
    }

    sb.append(ValueOps.operatorSymbol(this.opcode));
    switch (this.opcode) {
    case 58:
    case 59:
      sb.append(' ');
    }

    return appendOperandWithPrecedence(sb, precedence, this.right, appendType);
  }

  protected static final StringBuffer appendOperandWithPrecedence(StringBuffer sb, int precedence, Object operand, boolean appendType)
  {
    // An operand operator that binds more loosely than the parent is parenthesized; one with equal
    // or higher precedence is written bare.
    if (((operand instanceof Operator)) && (precedence > ((Operator)operand).getPrecedence())) {
      sb.append('(');
      appendOperand(sb, operand, appendType);
      return sb.append(')');
    }
    return appendOperand(sb, operand, appendType);
  }

  private static final StringBuffer appendPredicate(StringBuffer sb, int opcode, Object leftOprand, Object[] rightOprand, boolean appendType)
  {
    if ((opcode == 33) || (opcode == 34))
    {
      appendOperand(sb, leftOprand, appendType);
      // LIKE slots: 0 holds the pattern characters, 2 the negation flag and 3 the escape
      // character.
      if (rightOprand[2] != null)
        sb.append(" NOT");
      sb.append(' ');
      // The case-insensitive form is written as ILIKE.
      if (opcode == 34)
        sb.append('I');
      sb.append("LIKE ");
      appendOperand(sb, rightOprand[0], appendType);
      if (rightOprand[3] != null)
        sb.append(new StringBuffer().append(" {ESCAPE '").append(rightOprand[3]).append("'}").toString());      
      } else if (opcode == 35)
    {
      appendOperand(sb, leftOprand, appendType);
      if (rightOprand[0] != null)
        sb.append(" NOT");
      sb.append(" IN ");
      sb.append('(');
      if (appendType)
        ValueOps.appendValues(sb, rightOprand, 1, rightOprand.length - 1);
      else
        ValueOps.appendQuotedValues(sb, rightOprand, 1, rightOprand.length - 1);
      sb.append(')');
    }
    else if (rightOprand[3] == Boolean.TRUE)
    {
      if (rightOprand[0] != null)
        sb.append(" NOT");
      sb.append(" BETWEEN");
      sb.append('(');
      appendOperand(sb, leftOprand, appendType);
      sb.append(',');
      appendOperand(sb, rightOprand[1], appendType);
      sb.append(',');
      appendOperand(sb, rightOprand[2], appendType);
      sb.append(')');
    }
    else
    {
      appendOperand(sb, leftOprand, appendType);
      if (rightOprand[0] != null)
        sb.append(" NOT");
      sb.append(" BETWEEN ");
      appendOperand(sb, rightOprand[1], appendType);
      sb.append(" AND ");
      appendOperand(sb, rightOprand[2], appendType);
    }
    return sb;
  }

  public int getPrecedence()
  {
    return ValueOps.operatorPrecedence(this.opcode);
  }

  public final int getType()
  {
    int type = ValueOps.typeOfToken(this.opcode);
    // When typeOfToken returns the sentinel, the result type is the common type of the two
    // operands' SQL types.
    if (type == -80298029) {
      type = ValueOps.commonType(com.valsalia.sql.common.SqlTypes.getSqlType(this.left), com.valsalia.sql.common.SqlTypes.getSqlType(this.right));
    }
    return type;
  }

  public boolean isParameterized()
  {
    // Predicate and subquery opcodes always report true, whatever their operands hold; other
    // opcodes report true only if either operand contains a parameter.
    switch (this.opcode) {
    case 33:
    case 34:
    case 35:
    case 36:
    case 38:
    case 127:
    case 128:
      return true;
    }
    return (ValueOps.containsParameter(this.left)) || (ValueOps.containsParameter(this.right));
  }

  private void writeObject(ObjectOutputStream stream)
    throws IOException
  {
    // Fields are written and read in the same order, opcode then left then right; changing one
    // method without the other breaks deserialization.
    stream.writeInt(this.opcode);
    stream.writeObject(this.left);
    stream.writeObject(this.right);
  }

  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    this.opcode = stream.readInt();
    this.left = stream.readObject();
    this.right = stream.readObject();
  }

  public void invert()
  {
    // Swaps the operands and changes the opcode to its mirror: 27 and 28 trade places, 29 and 30
    // trade places, 25 becomes 32, and 15, 31, 32, 58 and 59 keep their opcode. Any other opcode
    // returns early, and the operands stay unswapped.
    switch (this.opcode) {
    case 27:
      this.opcode = 28;
      break;
    case 28:
      this.opcode = 27;
      break;
    case 25:
      this.opcode = 32;
      break;
    case 29:
      this.opcode = 30;
      break;
    case 30:
      this.opcode = 29;
      break;
    case 15:
    case 31:
    case 32:
    case 58:
    case 59:
      break;
    default:
      return;
    }
    Object item = this.left;
    this.left = this.right;
    this.right = item;
  }

  /**
   * The value passed as escape is the pattern, and nullValue is the escape character. A String
   * pattern is compiled at once into a 5-slot array; anything else goes into slot 5 of a 7-slot
   * array and is compiled later by evaluate or prepare.
   */
  private static final Condition buildLike(int opcode, Object operand, Object escape, Character nullValue, Boolean negated)
  {
    Object[] vs = null;
    if ((escape instanceof String)) {
      vs = new Object[5];
    } else {
      vs = new Object[7];
    }
    vs[2] = negated;
    vs[3] = nullValue;

    if (vs.length == 5)
    {
      compilePattern(vs, (String)escape);
      // For case-sensitive LIKE, a prefix length equal to the pattern length means the pattern has
      // no wildcard, so a plain comparison with the pattern string replaces the predicate. For
      // example, 'abc' has prefix 3 and length 3, so it becomes opcode 25, or 31 when negated.
      if ((opcode == 33) && (((Number)vs[4]).intValue() == ((char[])vs[0]).length))
      {
        return new Condition(negated == null ? 25 : 31, operand, new String((char[])vs[0]));
      }
    }
    else
      vs[5] = escape;
    return new Condition(opcode, operand, vs);
  }
  public static final Condition createLike(Object operand, Object escape, Character nullValue, Boolean negated) {
    return buildLike(33, operand, escape, nullValue, negated);
  }

  public static final Condition createLikeIgnoreCase(Object operand, Object escape, Character nullValue, Boolean negated)
  {
    return buildLike(34, operand, escape, nullValue, negated);
  }

  public static final Object createBetween(Object operand, Boolean negated, Object lower, Object upper, Boolean nullValue)
  {
    // With constant bounds the range is checked once. When opcode 29 (evaluateBetween's
    // lower-bound test) holds for lower against upper, equal bounds collapse to one comparison
    // with 25, and any other outcome gives constant FALSE (31 and TRUE when negated). A failing comparison is ignored, and
    // the full BETWEEN is built.
    if ((!ValueOps.containsParameter(lower)) && (!ValueOps.containsParameter(upper)))
    {
      try {
        Object compared = ValueOps.applyOperator(29, lower, upper, 0, null);

        if (((compared instanceof Boolean)) && (((Boolean)compared).booleanValue()))
        {
          if (((Boolean)ValueOps.applyOperator(25, lower, upper, 0, null)).booleanValue())
            return new Condition(negated == null ? 25 : 31, operand, lower);
          return negated == null ? Boolean.FALSE : Boolean.TRUE;
        }
      }
      catch (SQLException e) {
      }
    }
    // Slots: 0 holds the negation flag, 1 the lower bound, 2 the upper bound, and 3 the flag that
    // appendPredicate checks to choose the call form.
    Object[] vs = new Object[4];
    vs[0] = negated;
    vs[1] = lower;
    vs[2] = upper;
    vs[3] = nullValue;
    return new Condition(36, operand, vs);
  }

  public static final Condition createIn(Object operand, Boolean nullValue, Object values)
  {
    Object[] vs;
    // List form: slot 0 carries nullValue, which evaluateIn and appendPredicate treat as the
    // negation flag, followed by the values in order.
    if ((values instanceof Object[])) {
      Object[] srcArray = (Object[])values;
      vs = new Object[srcArray.length + 1];
      vs[0] = nullValue;
      System.arraycopy(srcArray, 0, vs, 1, srcArray.length);
      return new Condition(35, operand, vs);
    }if ((values instanceof SubqueryResult)) {
      // A single operand is wrapped in an array because evaluateIn passes it to matchAll as an
      // Object[].
      if (!(operand instanceof Object[])) {
        operand = new Object[] { operand };
      }
      vs = new Object[2];
      vs[0] = nullValue;
      vs[1] = values;
      return new Condition(35, operand, vs);
    }

    // Any other value gives a single comparison: opcode 25, or 31 when nullValue is set.
    return new Condition(nullValue == null ? 25 : 31, operand, values);
  }

  // Splits a LIKE pattern into its characters and their kinds (0 literal, 1 '_', 2 '%'),
  // storing them in slots 0 and 1 and the literal prefix length in slot 4.
  private static final void compilePattern(Object[] operand, String nullValue)
  {
    Character ch = (Character)operand[3];
    boolean hasEscape = ch != null;
    int i = 0;
    // A null pattern yields empty arrays and a prefix length of 0.
    int j = nullValue == null ? 0 : nullValue.length();
    char[] chars = new char[j];
    int[] ks = new int[j];
    boolean hasWildcard = false;
    int prevKind = 0;
    int m = 0;
    for (int pos = 0; pos < j; pos++) {
      chars[m] = nullValue.charAt(pos);
      // An escape character makes the character after it literal; an escape in the last position
      // is handled like any other character.
      if ((hasEscape) && (chars[m] == ch.charValue()) && (pos < j - 1))
      {
        ks[m] = 0;
        pos++;
        chars[m] = nullValue.charAt(pos);
      }
      else if (chars[m] == '_')
      {
        // A '_' right after '%' is moved in front of it, so '%' is never directly followed by a
        // wildcard. matchPattern relies on this when it compares the character after '%'
        // literally. For example, ab%_c compiles to ab_%c with kinds 0,0,1,2,0 and a prefix length
        // of 2.
        if (prevKind == 2)
        {
          ks[(m - 1)] = 1;
          ks[m] = 2;
          chars[(m - 1)] = '_';
          chars[m] = '%';
        }
        else
        {
          ks[m] = 1;
          hasWildcard = true;
        }
      }
      else if (chars[m] == '%')
      {
        // Consecutive '%' collapse to one: the continue skips storing the character and leaves m
        // unchanged.
        if (prevKind == 2)
          continue;
        ks[m] = 2;
        hasWildcard = true;
      }
      // i counts the characters before the first wildcard, which gives the literal prefix length.
      if (!hasWildcard) {
        i++;
      }
      prevKind = ks[(m++)];
    }
    // A pattern that starts with a wildcard stores -1 rather than 0, so it can be told apart from
    // an empty pattern.
    if ((i == 0) && (hasWildcard)) {
      i = -1;
    }
    // Escapes and collapsed '%' make m smaller than the input length; in that case the arrays are
    // trimmed to m.
    if (m == chars.length) {
      operand[0] = chars;
      operand[1] = ks;
    } else {
      char[] dd = new char[m];
      int[] kinds = new int[m];
      System.arraycopy(chars, 0, dd, 0, m);
      System.arraycopy(ks, 0, kinds, 0, m);

      operand[0] = dd;
      operand[1] = kinds;
    }
    operand[4] = Charsets.valueOf(i);
  }

  /**
   * Matches the text buf2, from offset2 up to end, against the compiled pattern from offset1. Kind
   * 0 needs an equal character and kind 1 consumes any one character. Kind 2 tries each text
   * position whose character equals the next pattern character and recurses from there. The match
   * succeeds only if the text is used up exactly.
   */
  private static final boolean matchPattern(char[] buf1, int[] ks, int offset1, char[] buf2, int offset2, int end)
  {
    while (offset1 < buf1.length) {
      switch (ks[offset1])
      {
      case 0:
        if (offset2 >= end)
          return false;
        if (buf1[offset1] != buf2[offset2])
          return false;
        offset2++;
        break;
      case 1:
        if (offset2++ < end) break;
        return false;
      case 2:
        // A trailing '%' matches whatever text remains.
        offset1++; if (offset1 >= buf1.length)
          return true;
        for (; offset2 < end; 
          offset2++)
        {
          if ((buf1[offset1] == buf2[offset2]) && (matchPattern(buf1, ks, offset1, buf2, offset2, end)))
          {
            return true;
          }
        }
        return false;
      }

      offset1++;
    }
    return offset2 == end;
  }

  /**
   * Follows the same walk as matchPattern, but compares characters after Character.toLowerCase.
   */
  private static final boolean matchPatternIgnoreCase(char[] buf1, int[] ks, int offset1, char[] buf2, int offset2, int end)
  {
    while (offset1 < buf1.length) {
      switch (ks[offset1])
      {
      case 0:
        if (offset2 >= end)
          return false;
        if (Character.toLowerCase(buf1[offset1]) != Character.toLowerCase(buf2[offset2]))
          return false;
        offset2++;
        break;
      case 1:
        if (offset2++ < end) break;
        return false;
      case 2:
        offset1++; if (offset1 >= buf1.length)
          return true;
        char ch2 = Character.toLowerCase(buf1[offset1]);
        while (offset2 < end) {
          if (ch2 == Character.toLowerCase(buf2[offset2]) && (matchPatternIgnoreCase(buf1, ks, offset1, buf2, offset2, end)))
          {
            return true;
          }
          offset2++;
        }
        return false;
      }

      offset1++;
    }

    return offset2 == end;
  }

  /**
   * Converts the operand to type -1, refreshes a parameterized pattern, then matches; chars and
   * nullValue are only passed on to the ValueOps conversions.
   */
  public static final Boolean matchLike(Object operand, Object[] ns, int chars, String nullValue)
    throws SQLException
  {
    Object value = ValueOps.convertToType(-1, operand, chars, nullValue);
    if (ns.length == 7)
    {
      Object temp = ValueOps.convertValue(ns[5], chars, nullValue);
      // A converted parameter that is neither a String nor null is reported as an SQLException
      // with code 139299.
      if (temp != ns[6]) {
        ns[6] = temp;

        Object o = ValueOps.convertToType(12, temp, chars, nullValue);
        if ((!(o instanceof String)) && (o != null))
          throw SQLState.SQLException(new StringBuffer().append(appendPredicate(new StringBuffer(), 33, operand, ns, false)).append(" has an unkown pattern parameters ").append(o).toString(), 139299);
        compilePattern(ns, (String)o);
      }
    }
    char[] buf1 = (char[])ns[0];
    // Slot 0 is still null only if the pattern has never been compiled; the result is then just
    // whether the value is null.
    if (buf1 == null)
      return ValueOps.boxBoolean(value == null);
    // A non-null value that did not convert to char[] yields null, the unknown result.
    if ((!(value instanceof char[])) && (value != null)) {
      return null;
    }
    char[] valueChars = (char[])value;

    // A null value is matched as empty text.
    boolean matched = matchPattern(buf1, (int[])ns[1], 0, valueChars, 0, valueChars == null ? 0 : valueChars.length);

    // A non-null slot 2 negates the match.
    if (ns[2] == null)
      return ValueOps.boxBoolean(matched);
    return ValueOps.boxBoolean(!matched);
  }

  /**
   * Mirrors matchLike, using the case-insensitive matcher and opcode 34 in the error text.
   */
  public static final Boolean matchLikeIgnoreCase(Object operand, Object[] ns, int chars, String nullValue)
    throws SQLException
  {
    Object value = ValueOps.convertToType(-1, operand, chars, nullValue);
    if (ns.length == 7)
    {
      Object temp = ValueOps.convertValue(ns[5], chars, nullValue);
      if (temp != ns[6]) {
        ns[6] = temp;

        Object o = ValueOps.convertToType(12, temp, chars, nullValue);
        if ((!(o instanceof String)) && (o != null))
          throw SQLState.SQLException(new StringBuffer().append(appendPredicate(new StringBuffer(), 34, operand, ns, false)).append(" has an unkown pattern parameters ").append(o).toString(), 139299);
        compilePattern(ns, (String)o);
      }
    }
    char[] buf1 = (char[])ns[0];
    if (buf1 == null)
      return ValueOps.boxBoolean(value == null);
    if ((!(value instanceof char[])) && (value != null)) {
      return null;
    }
    char[] valueChars = (char[])value;
    boolean matched = matchPatternIgnoreCase(buf1, (int[])ns[1], 0, valueChars, 0, valueChars == null ? 0 : valueChars.length);

    if (ns[2] == null)
      return ValueOps.boxBoolean(matched);
    return ValueOps.boxBoolean(!matched);
  }

  /**
   * Returns null when the converted value still contains a parameter. Items are compared one by
   * one, and the loop stops once the answer is settled: at the first TRUE when slot 0 is null,
   * otherwise at the first FALSE. With three items giving FALSE, TRUE, FALSE and slot 0 null, the
   * TRUE from the second item is returned. An empty list returns null.
   */
  private static final Boolean evaluateIn(Object left, Object[] rights, int chars, String nullValue) throws SQLException
  {
    Object value = ValueOps.convertValue(left, chars, nullValue);
    if (ValueOps.containsParameter(value)) {
      return null;
    }
    // Slot 0 picks the comparison: 25 when it is null, 31 when it is set.
    int opcode = rights[0] == null ? 25 : 31;

    if ((rights.length == 2) && ((rights[1] instanceof SubqueryResult)))
    {
      return ((SubqueryResult)rights[1]).matchAll(opcode, (Object[])value, chars, nullValue);
    }

    Boolean result = null;
    for (int i = 1; i < rights.length; i++) {
      result = (Boolean)ValueOps.applyOperator(opcode, value, ValueOps.convertValue(rights[i], chars, nullValue), chars, nullValue);

      if (result.booleanValue() ? 
        rights[0] == null : rights[0] != null)
        break;
    }
    return result;
  }

  /**
   * Returns null when the converted value still contains a parameter. When not negated, lower test
   * 29 must hold before upper test 30 decides. When negated, a TRUE from test 28 against the lower
   * bound is returned at once, and only a FALSE goes on to test 27 against the upper bound.
   */
  private static final Boolean evaluateBetween(Object left, Object[] rights, int chars, String nullValue) throws SQLException
  {
    Object value = ValueOps.convertValue(left, chars, nullValue);
    if (ValueOps.containsParameter(value)) {
      return null;
    }
    int operand1 = rights[0] == null ? 29 : 28;

    int operand2 = rights[0] == null ? 30 : 27;

    Boolean condition = (Boolean)ValueOps.applyOperator(operand1, value, ValueOps.convertValue(rights[1], chars, nullValue), chars, nullValue);

    if (condition.booleanValue() ? 
      rights[0] == null : rights[0] != null) {
      return (Boolean)ValueOps.applyOperator(operand2, value, ValueOps.convertValue(rights[2], chars, nullValue), chars, nullValue);
    }

    return condition;
  }
}
