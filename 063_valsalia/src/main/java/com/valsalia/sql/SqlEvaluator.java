/*
 * Parses SQL text with an LR parser whose reductions are handed to a ParseActions engine, reading
 * input symbols from an SqlSession. The session holds the input set by execute, and initialize
 * resets the per-parse state: read position, depth and both subquery stacks. The static evaluate
 * method builds a fresh parser, sets its mode and parameter, parses, and returns the expression of
 * the first statement.
 */
package com.valsalia.sql;

import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.parse.LRParser;
import com.valsalia.parse.Symbol;

import java.sql.SQLException;

public class SqlEvaluator extends LRParser {
  /**
   * The getters below return these shared arrays themselves, so a caller that writes to one
   * changes it for every instance.
   */
  protected static final short[][] primaryTable = NumberCodec.decode("");
  protected static final short[][] secondaryTable = NumberCodec.decode("");
  protected static final short[][] tertiaryTable = NumberCodec.decode("");
  protected ParseActions engine;
  SqlSession context;
  int resultCount;
  int depth;
  ObjectArrayList subQueryStack;
  ObjectArrayList subQueryRefStack;
  String sql;
  private int resultIndex;

  public short[][] getPrimaryTable() {
    return primaryTable;
  }

  public short[][] getSecondaryTable() {
    return secondaryTable;
  }

  public short[][] getTertiaryTable() {
    return tertiaryTable;
  }

  /**
   * initialize dereferences engine, so this must run before initialize or that call throws
   * NullPointerException.
   */
  protected void createEngine() {
    engine = new ParseActions();
  }

  /**
   * Hands every reduction straight to the engine with the same arguments.
   */
  public Symbol openCursor(int actionNumber, LRParser parser,
                                 ObjectStack stack,
                                 int top) throws SQLException {
    return engine.reduce(actionNumber, parser, stack, top);
  }

  public int getAutoCommitMode() {
    return 0;
  }

  public int getTransactionLevel() {
    return 0;
  }

  public int getHoldability() {
    return 0;
  }

  public int getResultType() {
    return 1;
  }

  public SqlEvaluator() {
    context = new SqlSession();
    sql = null;
    subQueryStack = new ObjectArrayList(5);
    subQueryRefStack = new ObjectArrayList(5);
  }

  public void initialize() throws SQLException {
    engine.parser = this;
    resultIndex = 0;
    // Takes a snapshot of the session's symbol count; it is not refreshed if the input changes
    // later.
    resultCount = context.count();
    depth = 0;
    subQueryStack.clear();
    subQueryRefStack.clear();
  }

  public Symbol nextResult() throws SQLException {
    // Post-increment returns the symbol at the current position and then advances, so the first
    // call reads index 0.
    return context.symbolAt(resultIndex++);
  }

  public void execute(String input) {
    context.setInput(input);
  }

  // Parses the expression and returns the value of its first item.
  public static final Object evaluate(int mode, String expression,
                                      String parameter) throws SQLException {
    try {
      SqlEvaluator evaluator = new SqlEvaluator();
      evaluator.sql = parameter;
      evaluator.context.mode = mode;
      evaluator.execute("" + expression);
      // The parse result must be a StatementList whose first entry is an ExpressionStatement; any
      // other shape fails the cast with ClassCastException, which this catch does not handle.
      return ( (ExpressionStatement) ( (StatementList) evaluator.parse().value).statements.get(0)).expression;
    }
    catch (SQLException cause) {

      SQLException wrapped;
      (wrapped = SQLState.SQLException("" + expression + "", 270336)).setNextException(cause);
      throw wrapped;
    }
  }
}
