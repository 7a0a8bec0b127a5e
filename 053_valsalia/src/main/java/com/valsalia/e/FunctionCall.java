package com.valsalia.e;

/**
 * A function call in a condition or key expression, written from its callers: the parser's
 * actions build one from the function's id and its arguments, the index columns read the id
 * (a key whose function is 61 is padded on the left).
 */
public class FunctionCall {

  final int operator;
  final Object[] operands;
  /** The function's name as written; null for one made from its id alone. */
  String name;

  public FunctionCall(int operator, Object[] operands) {
    this.operator = operator;
    this.operands = operands;
  }

  /** The function's id. */
  public int getOperator() {
    return operator;
  }

  /** The arguments, as the expression binder walks them. */
  public Object[] getOperands() {
    return operands;
  }

  /**
   * The call of the named function on its arguments, as the parser's actions make it: its id is
   * the SymbolID of that name (TRIM, CAST, IF, ...), -1 for a name the grammar has no symbol for.
   */
  public static FunctionCall create(String name, Object... args) {
    int id = -1;
    try {
      id = com.valsalia.sql.SymbolID.class.getField(name.toUpperCase(java.util.Locale.ROOT)).getInt(null);
    } catch (Exception e) {
      // no symbol of that name
    }
    FunctionCall f = new FunctionCall(id, args);
    f.name = name;
    return f;
  }

  /** CAST(value AS type(precision, scale)). */
  public static FunctionCall createCast(Object value, String type, int precision, int scale) {
    return create("CAST", value, type, Integer.valueOf(precision), Integer.valueOf(scale));
  }

  /** TRIM(where chars FROM value), where is BOTH, LEADING or TRAILING. */
  public static FunctionCall createTrim(Object value, String chars, String where) {
    return create("TRIM", value, chars, where);
  }
}
