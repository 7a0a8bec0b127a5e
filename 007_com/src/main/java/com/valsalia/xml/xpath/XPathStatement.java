/*
 * Supplies a ParseState with three constant tables decoded once at class load, takes tokens from
 * its own XPathLexer, and passes each reduce action to an XPathActions object. actions stays null
 * until initActions runs, so performAction and initParser need that call first. parseExpression
 * resets the lexer on the text, parses it, and casts the value of the resulting item to a
 * PredicateList.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.concurrent.TextReader;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ParseStack;
import com.dorlafen.global.TableDecoder;
import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;

import java.sql.SQLException;

/* Table-driven parser for XPath expressions. */
public class XPathStatement
  extends ParseState
{
  protected static final short[][] PRODUCTION_TABLE = TableDecoder.decode("");
  protected static final short[][] ACTION_TABLE = TableDecoder.decode("");
  protected static final short[][] REDUCE_TABLE = TableDecoder.decode("");
  protected XPathActions actions;
  /**
   * One lexer per instance is reset by every setInput call, so each instance works through one
   * text at a time.
   */
  XPathLexer lexer = new XPathLexer();
  
  public short[][] getRuleTable()
  {
    return PRODUCTION_TABLE;
  }
  
  public short[][] getActionTable()
  {
    return ACTION_TABLE;
  }
  
  public short[][] getGotoTable()
  {
    return REDUCE_TABLE;
  }
  
  protected void initActions()
  {
    this.actions = new XPathActions();
  }
  
  public ParseItem performAction(int actionId, ParseState parser, ParseStack stack, int top)
    throws SQLException
  {
    return this.actions.doAction(actionId, parser, stack, top);
  }
  
  /**
   * The start state and start production are 0, the end-of-input symbol is 0 and the error symbol
   * is 1.
   */
  public int getInitialState()
  {
    return 0;
  }
  
  public int getStartProduction()
  {
    return 0;
  }
  
  public int getEofSymbol()
  {
    return 0;
  }
  
  public int getErrorSymbol()
  {
    return 1;
  }
  
  public void initParser()
    throws SQLException
  {
    // Gives the actions a back reference to this parser before parsing starts.
    this.actions.parser = this;
  }
  
  public ParseItem nextToken()
    throws SQLException
  {
    return this.lexer.nextToken();
  }
  
  public void setInput(String text)
  {
    this.lexer.reset(new TextReader(text));
  }
  
  public final PredicateList parseExpression(String text)
    throws SQLException
  {
    try
    {
      setInput(text);
      return (PredicateList)parse().value;
    }
    catch (SQLException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // SQLExceptions pass through unchanged, while any other failure, including a result that is
      // not a PredicateList, is rethrown through ExceptionFactory with its message and a fixed
      // code.
      throw ExceptionFactory.create(new StringBuffer().append("").append(e.getMessage()).toString(), 787202);
    }
  }
}
