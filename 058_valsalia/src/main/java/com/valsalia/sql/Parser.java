/*
 * Parses SQL expression text with a table-driven LR parser. It hands its tables, symbol ids and
 * start state to the LRParser base, reads tokens from a Scanner over the character array, and
 * sends each reduction to a ParserActions object that collects results. getExpression puts a '?'
 * marker in front of the text, runs parse, and returns the first collected result; failures come
 * back as a new SQLException.
 */
package com.valsalia.sql;

import com.valsalia.parser.LRParser;
import com.valsalia.parser.Token;
import com.valsalia.util.ObjectList;
import com.valsalia.util.ObjectStack;
import com.valsalia.util.TextUtil;

import java.sql.SQLException;

public class Parser
    extends LRParser {
  protected static final short productionTable2[][]
      = TextUtil.parseShortMatrix("");
  protected static final short actionTable2[][] = TextUtil.
      parseShortMatrix("");
  protected static final short reduceTable2[][] = TextUtil.
      parseShortMatrix("");
  /**
   * Every reduction goes through doAction to this object, and getExpression reads its result list.
   * It is null until initParser assigns it.
   */
  protected ParserActions actions;
  Scanner scanner;
  String sourceName = null;

  public short[][] getActionTable() {
    return actionTable2;
  }

  public Token doAction(int i, LRParser lrparser, ObjectStack objectstack,
                        int j) throws SQLException {
    return actions.doAction(i, lrparser, objectstack, j);
  }

  public short[][] getProductionTable() {
    return productionTable2;
  }

  public short[][] getReduceTable() {
    return reduceTable2;
  }

  protected void initParser() {
    actions = new ParserActions();
  }

  /**
   * initParser must run first, because this line writes into actions. It passes the schema name
   * given to the constructor on to the actions.
   */
  public void user_init() throws SQLException {

    actions.schemaName = sourceName;
  }

  public Token scan() throws SQLException {
    return scanner.nextSymbol();
  }

  public int getEOFSymbolID() {
    return 0;
  }

  public int getErrorSymbolID() {
    return 1;
  }

  public int start_state() {
    return 0;
  }

  public int start_production() {
    return 1;
  }

  public static final Object getExpression(char[] chars, String schemaName) throws
      SQLException {
    try {
      // Prepend a '?' marker before the expression text
      char[] chars2 = new char[1 + chars.length];
      // For example, the text "a+1" becomes "?a+1", four characters long, which the scanner then
      // reads.
      chars2[0] = '?';
      System.arraycopy(chars, 0, chars2, 1, chars.length);
      Parser parser = new Parser(chars2, schemaName);
      parser.parse();
      ObjectList rstack = parser.actions.getActions();
      // Only the first collected result is returned; any later entries are dropped.
      return rstack.get(0);
    }
    catch (Error err) {
      // The message quotes the text the caller passed in, without the added marker.
      throw new SQLException("Can't parse " + new String(chars) + "!",
                             "System errors", 393216);
    }
    catch (SQLException sqlex) {
      SQLException newSQLException = new SQLException(
          "Can't parse " + new String(chars) + "!",
          "Syntax error or access violation", 270336);
      // The parser's own SQLException stays reachable through the chain.
      newSQLException.setNextException(sqlex);
      throw newSQLException;
    }
  }

  public Parser(char[] chars, String schemaName) {
    sourceName = schemaName;
    scanner = new Scanner(chars);
  }

}
