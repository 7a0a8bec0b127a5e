/*
 * Parses SQL text with a table-driven LR parser. setSql tokenizes the text into the lexer,
 * beginParse resets the token cursor and both stacks, nextToken hands tokens out in order, and
 * doAction passes each reduction to the action mapper. beginParse and doAction both use
 * nodeFactory, which only initActions creates. The static parseExpression wraps a bare expression
 * in a SELECT, parses it, and returns its first column.
 */
package com.valsalia.sql;

import com.valsalia.parser.LRParser;
import com.valsalia.parser.ParseItem;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ParseStack;
import com.valsalia.global.SQLState;
import com.valsalia.global.TableUnpacker;

import java.io.StringReader;
import java.sql.SQLException;

public class ExpressionParser extends LRParser {
  protected static final short actionTable[][] = TableUnpacker.unpack(
      "");

  protected static final short gotoTable[][] = TableUnpacker.unpack(
      "");

  protected static final short ruleTable[][] = TableUnpacker.unpack(
      "");

  public short getActionTable()        [  ][]{ return actionTable; }

  public short getGotoTable()        [  ][]{ return gotoTable; }

  public short getRuleTable()        [  ][]{ return ruleTable; }


  protected SqlActionMapper nodeFactory;


  protected ConnectionInfo session;
  private int type;
  private String name = null;

  protected ExpressionParser(ConnectionInfo session) {
    this.session = session;
  }

  private ExpressionParser(int type, String name) {
    this.type = type;
    this.name = name;
  }

  protected int getType() {
    // A session, when present, takes precedence; the type field is only set through the private
    // constructor that parseExpression uses.
    return session == null ? type : session.type;
  }

  protected String getName() {
    return session == null ? name : session.name;
  }

  String sql;

  protected void initActions() {
    this.nodeFactory = new SqlActionMapper();
  }

  public ParseItem doAction(int ruleID, LRParser parser, ParseStack stack, int tokenPos) throws
      Exception {
    return nodeFactory.reduce(ruleID, parser, stack, tokenPos);
  }

  public int startState() {
    return 0;
  }

  public int eofSymbol() {
    return 0;
  }

  public int startProduction() {
    return 0;
  }

  public int errorSymbol() {
    return 1;
  }

  private int position;
  int size;
  int state;
  ObjectList stack = new ObjectList(5);
  ObjectList valueStack = new ObjectList(5);

  public void beginParse() throws Exception {
    // Points the mapper back at this parser before any reduction can run.
    nodeFactory.parser = this;

    position = 0;
    size = lexer.getTokenCount();

    state = 0;

    stack.clear();
    valueStack.clear();

  }

  public ParseItem nextToken() throws Exception {
    // Post-increment: the first call returns token 0, the next token 1, and so on until beginParse
    // resets the position.
    return lexer.getToken(position++);
  }

  public static final Object parseExpression(int mode, String expr, int type,
                                             String name) throws
      SQLException {
    try {
      ExpressionParser ep = new ExpressionParser(type, name);
      // The mode must be set before setSql, because setSql tokenizes right away.
      ep.lexer.mode = mode;
      // For example, "a+1" becomes "SELECT a+1"; the result is then read from the first statement,
      // then its first query, then that query's first column.
      ep.setSql("SELECT " + expr);
      // The expression is parsed as the first column of a SELECT statement.
      return ( (SelectQuery) ( (SelectSource) ( (SelectBlock) ep.parse().value).statements.get(0)).queries.get(0)).columns.get(0);
    }
    catch (Exception e) {
      SQLException sqle;
      // A parser SQLException is chained under a new one with code 270336; any other exception has
      // its message appended to the text instead.
      if (e instanceof SQLException) {
        sqle = SQLState.SQLException("Can't parse " + expr + "",
                                     270336);
        sqle.setNextException( (SQLException) e);
      }
      else {
        sqle = SQLState.SQLException("Can't parse " + expr + "" + e.getMessage(),
                                     270336);
      }
      throw sqle;
    }
  }

  public void setSql(String sql) {
    this.sql = sql;
    this.lexer.tokenize(new StringReader(this.sql));
  }

  /**
   * Field initializers run before any constructor body, so the lexer already exists when
   * parseExpression sets its mode.
   */
  SqlLexer lexer = new SqlLexer();
}
