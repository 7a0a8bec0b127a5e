package com.valsalia.sql;

import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.parser.ParserBase;

import java.sql.SQLException;

public class SqlEvaluator extends ParserBase {
  protected static final short[][] primaryTable = NumberCodec.decode("");
  protected static final short[][] secondaryTable = NumberCodec.decode("");
  protected static final short[][] tertiaryTable = NumberCodec.decode("");
  protected com.valsalia.sql.StatementFactory engine;
  SqlSession session;
  int resultCount;
  int counter;
  ObjectArrayList primaryList;
  ObjectArrayList secondaryList;
  String parameter;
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

  protected void createEngine() {
    engine = new com.valsalia.sql.StatementFactory();
  }

  public com.valsalia.parser.GrammarSymbol openCursor(int actionNumber, ParserBase parser,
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
    session = new SqlSession();
    parameter = null;
    primaryList = new ObjectArrayList(5);
    secondaryList = new ObjectArrayList(5);
  }

  public void initialize() throws SQLException {
    engine.parser = this;
    resultIndex = 0;
    resultCount = session.count();
    counter = 0;
    primaryList.clear();
    secondaryList.clear();
  }

  public com.valsalia.parser.GrammarSymbol nextResult() throws SQLException {
    return session.symbolAt(resultIndex++);
  }

  public void execute(String input) {
    session.setInput(input);
  }

  // Parses the expression and returns the value of its first item.
  public static final Object evaluate(int mode, String expression,
                                      String parameter) throws SQLException {
    try {
      SqlEvaluator evaluator = new SqlEvaluator();
      evaluator.parameter = parameter;
      evaluator.session.mode = mode;
      evaluator.execute("" + expression);
      return ( (ValueNode) ( (ParseResult) evaluator.parse().value).items.get(0)).value;
    }
    catch (SQLException cause) {

      SQLException wrapped;
      (wrapped = SQLState.SQLException("" + expression + "", 270336)).setNextException(cause);
      throw wrapped;
    }
  }
}
