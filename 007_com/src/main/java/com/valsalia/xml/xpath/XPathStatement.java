package com.valsalia.xml.xpath;

import com.dorlafen.concurrent.TextReader;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ParseStack;
import com.dorlafen.global.TableDecoder;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseSymbol;

import java.sql.SQLException;

/* Table-driven parser for XPath expressions. */
public class XPathStatement
  extends LRParser
{
  protected static final short[][] PRODUCTION_TABLE = TableDecoder.decode("");
  protected static final short[][] ACTION_TABLE = TableDecoder.decode("");
  protected static final short[][] REDUCE_TABLE = TableDecoder.decode("");
  protected XPathActions actions;
  XPathLexer lexer = new XPathLexer();
  
  public short[][] productionTable()
  {
    return PRODUCTION_TABLE;
  }
  
  public short[][] actionTable()
  {
    return ACTION_TABLE;
  }
  
  public short[][] reduceTable()
  {
    return REDUCE_TABLE;
  }
  
  protected void initActions()
  {
    this.actions = new XPathActions();
  }
  
  public ParseSymbol doAction(int actionId, LRParser parser, ParseStack stack, int top)
    throws SQLException
  {
    return this.actions.doAction(actionId, parser, stack, top);
  }
  
  public int startState()
  {
    return 0;
  }
  
  public int startProduction()
  {
    return 0;
  }
  
  public int eofSymbol()
  {
    return 0;
  }
  
  public int errorSymbol()
  {
    return 1;
  }
  
  public void userInit()
    throws SQLException
  {
    this.actions.parser = this;
  }
  
  public ParseSymbol scan()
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
      throw ExceptionFactory.create(new StringBuffer().append("").append(e.getMessage()).toString(), 787202);
    }
  }
}
