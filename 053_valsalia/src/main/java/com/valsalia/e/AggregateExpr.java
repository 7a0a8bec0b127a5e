package com.valsalia.e;

/**
 * An aggregate function (COUNT, SUM, AVG, MIN, MAX, GROUP_CONCAT) over its arguments, as the
 * parser's actions build it; DISTINCT is kept as a flag.
 */
public class AggregateExpr extends FunctionCall {

  private static final String[] NAMES = {"COUNT", "SUM", "AVG", "MIN", "MAX", "GROUP_CONCAT"};

  final boolean distinct;

  AggregateExpr(String name, boolean distinct, Object[] args) {
    super(-1, args);
    this.name = name.toUpperCase();
    this.distinct = distinct;
  }

  /** The aggregate of that name (in any case); null when the name is no aggregate. */
  public static AggregateExpr create(String name, boolean distinct, Object[] args) {
    for (int i = 0; i < NAMES.length; i++)
      if (NAMES[i].equalsIgnoreCase(name)) return new AggregateExpr(name, distinct, args);
    return null;
  }
}
