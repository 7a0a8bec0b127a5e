/*
 * Table-driven LR parser for JSON text that exposes static production, action and reduce-goto
 * tables through its getters and hands every reduction to ParseActions to build values. Each
 * production row pairs a left-hand symbol with its right-hand length, so {1, 3} is object ::=
 * LBRACE fields RBRACE and {3, 0} is the empty fields rule. Tokens come from a Lexer that a parse
 * method prepares, and the same call stores the useMap and caseInsensitive flags that ParseActions
 * reads through its parser link. A parse method must therefore run before runParser, and an
 * instance holds one input at a time.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parsing.LrParser;
import com.dorlafen.parsing.ParseSymbol;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class GrammarParser extends LrParser{

  /** Production table. */
  protected static final short _production_table[][] = {{0, 2}, {6, 1}, {6, 1}, {6, 1}, {6, 1}, {6, 1}, {6, 1},
    {6, 1}, {6, 1}, {1, 3}, {3, 0}, {3, 1}, {4, 1}, {4, 3}, {5, 3}, {2, 3}, {7, 0}, {7, 1}, {8, 1}, {8, 3}};

  /** Access to production table. */
  public short[][] getProductionTable() {return _production_table;}

  /** Parse-action table. */
  protected static final short[][] _action_table = {{2, 5, 4, 10, 8, 3, 9, 9, 10, 4, 11, 2, 12, 7, 13, 6, -1, 0},
    {-1, -6}, {-1, -3}, {-1, -5}, {2, 5, 4, 10, 8, 3, 9, 9, 10, 4, 11, 2, 12, 7, 13, 6, -1, -17}, {-1, -2},
    {-1, -7}, {-1, -9}, {-1, -4}, {13, 14, -1, -11}, {-1, -8}, {0, 13, -1, 0}, {-1, -1}, {6, 21, -1, 0},
    {-1, -13}, {7, 19, -1, -12}, {5, 18, -1, 0}, {-1, -10}, {13, 14, -1, 0}, {-1, -14},
    {2, 5, 4, 10, 8, 3, 9, 9, 10, 4, 11, 2, 12, 7, 13, 6, -1, 0}, {-1, -15}, {-1, -19}, {3, 28, -1, 0},
    {7, 26, -1, -18}, {2, 5, 4, 10, 8, 3, 9, 9, 10, 4, 11, 2, 12, 7, 13, 6, -1, 0}, {-1, -20}, {-1, -16}};

  /** Access to parse-action table. */
  public short[][] getActionTable() {return _action_table;}

  /** &lt;reduce_goto&gt; table. */
  protected static final short[][] _reduce_table = {{1, 10, 2, 7, 6, 11, -1, -1}, {-1, -1}, {-1, -1}, {-1, -1},
    {1, 10, 2, 7, 6, 22, 7, 23, 8, 24, -1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1},
    {3, 16, 4, 15, 5, 14, -1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1},
    {-1, -1}, {5, 19, -1, -1}, {-1, -1}, {1, 10, 2, 7, 6, 21, -1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1},
    {1, 10, 2, 7, 6, 26, -1, -1}, {-1, -1}, {-1, -1}};

  /** Access to &lt;reduce_goto&gt; table. */
  public short[][] getReduceTable() {return _reduce_table;}

  /** Instance of action encapsulation class. */
  protected ParseActions actions;

  /** Action encapsulation object initializer. */
  protected void initActions()
    {
      // The action object reads this parser's flags only after userInit links it back here.
      actions = new ParseActions();
    }

  /** Invoke a user supplied parse action. */
  public ParseSymbol doAction(
    int                        act_num,
    LrParser                   parser,
    ObjectStack                stack,
    int                        top)
    throws Exception
  {
    /* call code in generated class */
    return actions.reduce(act_num, parser, stack, top);
  }

  /** Indicates start state. */
  public int getStartState() {return 0;}
  /** Indicates start production. */
  public int getStartProduction() {return 0;}

  /** &lt;EOF&gt; Symbol index. */
  public int getEofSymbol() {return 0;}

  /** error Symbol index. */
  public int getErrorSymbol() {return 1;}

  public void userInit() throws Exception
    {
      // Actions must already be created by initActions, or this throws NullPointerException.
      actions.parser = this;
    }

  public ParseSymbol scan() throws Exception
  {
	  // Tokens come from the lexer set up by the most recent parse call.
	  return lexer.nextToken();
  }
  
  /**
   * Created once per parser and reinitialized by each parse call, so a pooled parser reuses it.
   */
  Lexer lexer = new Lexer();
  /**
   * Read by ParseActions when an object is reduced: true builds MapJsonObject2, false builds
   * PairJsonObject.
   */
  boolean useMap;
  /**
   * Passed to MapJsonObject2 as its second constructor argument and not used on the PairJsonObject
   * path.
   */
  boolean caseInsensitive;
  
  protected GrammarParser()
  {
	  super();
  }
  
  public void parse(Reader in, boolean useMap, boolean caseInsensitive)
  {
	  this.useMap = useMap;
	  this.caseInsensitive = caseInsensitive;
      // Only prepares input and flags; the caller runs runParser afterwards.
      lexer.initialize(in);
  }
  
  public void parse(InputStream in, boolean useMap, boolean caseInsensitive)
  {
	  this.useMap = useMap;
	  this.caseInsensitive = caseInsensitive;
	  try {
		  // Decodes the bytes as UTF-8; if that charset is unavailable, the catch below falls back
		  // to the platform default decoder.
		  lexer.initialize(new InputStreamReader(in, "UTF-8"));
		  if(in instanceof FileInputStream) {//checking if encoding is specified. 
		      // Only file streams take this step, and an IOException it raises is rethrown
		      // unchecked.
		      String c = lexer.readEncoding();
		      if(c != null && "UTF-8".equalsIgnoreCase(c))
		          ;
		  }
	  } catch (UnsupportedEncodingException e) {
		  lexer.initialize(new InputStreamReader(in));
	  }
	  catch (IOException e) {
		  throw new RuntimeException(e);
		  
	  }
  }
}
