/*
 * Runs a table-driven shift-reduce parser; a subclass supplies the tables, start state, token
 * source and the node-building reduce step. parse fetches the tables, calls initialize and
 * beforeParse, reads the first token and then loops. A positive action shifts the token with state
 * action - 1, a negative action reduces rule -action - 1, pops that rule's right-hand side and
 * pushes the reduce result with its goto state, and 0 starts error recovery. Recovery pops to a
 * state that can shift the error symbol, slides a four-token window until a simulated parse of it
 * succeeds, then shifts that window for real. The loops end only through stop(), which sets
 * accepted, or through an exception.
 */
package com.valsalia.parser;

import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectStack;

import java.sql.SQLException;

public abstract class LrParser
{
  /**
   * Number of tokens buffered during error recovery; fillWindow, shiftWindow and advanceWindow all
   * read it through getWindowSize.
   */
  private static final int WINDOW_SIZE = 4;

  private ParseNode currentNode;
  private boolean accepted = false;
  /**
   * Count of nodes above the start node; it is passed to reduce and kept in step with every push
   * and pop.
   */
  private int stackDepth;
  private ObjectStack stack = new ObjectStack();
  private short[][] reduceTable;
  private short[][] actionTable;
  private short[][] gotoTable;
  /**
   * Lookahead buffer used during recovery, filled by fillWindow and read at windowIndex.
   */
  private ParseNode[] window;
  private int windowIndex;

  private final int getWindowSize()
  {
    return WINDOW_SIZE;
  }

  protected abstract short[][] getReduceTable();

  protected abstract short[][] getActionTable();

  protected abstract short[][] getGotoTable();

  protected abstract int getStartState();

  protected abstract int getAcceptRule();

  protected abstract int getEofToken();

  protected abstract int getLookaheadSymbol();

  /**
   * Sets accepted, which ends the loops in parse and parseRemaining at their next test.
   */
  public void stop()
  {
    this.accepted = true;
  }

  protected abstract ParseNode reduce(int ruleIndex, LrParser parser, ObjectStack parseStack, int depth)
    throws SQLException;

  protected void beforeParse()
    throws SQLException
  {
  }

  protected abstract void initialize()
    throws SQLException;

  public abstract ParseNode nextNode()
    throws SQLException;

  /**
   * stop() runs first, and onError receives the original message. The thrown message is then
   * replaced by the node's String value or, failing that, its left position when that is not -1.
   */
  protected void throwSyntaxError(String message, Object info)
    throws SQLException
  {
    stop();

    onError(message, info);

    if ((info instanceof ParseNode)) {
      ParseNode node = (ParseNode)info;
      if ((node.value != null) && ((node.value instanceof String)))
        message = " Stopped parse at " + node.value;
      else if (node.left != -1) {
        message = " Stopped parse at character " + node.left;
      }
    }

    throw SQLState.SQLException("Syntax error: " + message, 172032);
  }

  protected void onError(String message, Object info)
  {
  }

  public void notifySyntaxError(ParseNode node) {
    onError("Syntax error", node);
  }

  protected void abortParse(ParseNode node) throws SQLException {
    throwSyntaxError("Can't continue parse.", node);
  }

  // Short rows are scanned as (symbol, action) pairs; longer rows are sorted and binary searched,
  // with the default action stored in the last slot.
  private final short lookupAction(int state, int symbol) {
    // Rows shorter than 20 are read as (symbol, action) pairs, where symbol -1 matches anything; a
    // miss returns 0, the error action.
    short[] row = this.actionTable[state];
    int i;
    if (row.length < 20)
    {
      // The index advances twice per pass, once in j = row[i++] and once in the for header, so it
      // steps over whole pairs.
      for (i = 0; i < row.length; i++) {
        int j = row[(i++)];

        if ((j == symbol) || (j == -1)) {
          return row[i];
        }
      }

      return 0;
    }

    int k = 0;
    // m is the index of the last pair, leaving out the default slot: a row of 21 shorts holds 10
    // pairs, so m = 9.
    int m = (row.length - 1) / 2 - 1;
    while (m >= k) {
      i = (k + m) / 2;
      if (symbol == row[(i * 2)]) {
        return row[(i * 2 + 1)];
      }

      if (symbol > row[(i * 2)])
        k = i + 1;
      else m = i - 1;
    }

    return row[(row.length - 1)];
  }

  /**
   * Uses the same pair scan with -1 as a wildcard; a null row or no match gives -1.
   */
  private final short lookupGoto(int state, int symbol) {
    short[] row = this.gotoTable[state];

    if (row == null)
    {
      return -1;
    }

    for (int i = 0; i < row.length; i++) {
      int j = row[(i++)];
      if ((j == symbol) || (j == -1)) {
        return row[i];
      }
    }

    return -1;
  }

  public ParseNode parse() throws SQLException {
    ParseNode result = null;

    this.reduceTable = getReduceTable();
    this.actionTable = getActionTable();
    this.gotoTable = getGotoTable();

    initialize();
    beforeParse();

    // The first token is read only after initialize and beforeParse have run.
    this.currentNode = nextNode();

    this.stack.clear();
    this.stack.push(new ParseNode(0, getStartState()));
    // Depth starts at 0 even though the stack already holds the start node.
    this.stackDepth = 0;
    this.accepted = false;

    while (!this.accepted)
    {
      short action = lookupAction(((ParseNode)this.stack.peek()).parseState, this.currentNode.symbol);

      if (action > 0) {
        this.currentNode.parseState = (action - 1);

        this.stack.push(this.currentNode);

        this.stackDepth += 1;

        this.currentNode = nextNode();
      }
      else if (action < 0)
      {
        // reduce is called before the right-hand side is popped, so it can read those nodes on the
        // stack at the current depth; the node it returns then gets the goto state of the state
        // left on top.
        result = reduce(-action - 1, this, this.stack, this.stackDepth);

        short lhs = this.reduceTable[(-action - 1)][0];

        short rhsLength = this.reduceTable[(-action - 1)][1];

        for (int i = 0; i < rhsLength; i++) {
          this.stack.pop();

          this.stackDepth -= 1;
        }

        result.parseState = lookupGoto(((ParseNode)this.stack.peek()).parseState, lhs);

        this.stack.push(result);

        this.stackDepth += 1;
      } else if (action == 0) {
        notifySyntaxError(this.currentNode);

        // If recovery succeeds, the top node becomes the result. Otherwise abortParse throws, and
        // the following stop() runs only if an override of abortParse returns normally.
        if (parseWindow()) {
          result = (ParseNode)this.stack.peek();
        }
        else {
          abortParse(this.currentNode);
          stop();
        }
      }
    }
    return result;
  }

  // Pops the stack until the error symbol can be shifted, then pushes an error node.
  private boolean popUntilShiftable()
  {
    // The error node spans from the left of the deepest popped node to the right of the node that
    // was on top at entry.
    int right = ((ParseNode)this.stack.peek()).right;

    int left = ((ParseNode)this.stack.peek()).left;

    while (!canShift()) {
      left = ((ParseNode)this.stack.pop()).left;

      this.stackDepth -= 1;

      // Returns false when the stack empties without reaching a state that can shift the error
      // symbol.
      if (this.stack.isEmpty()) {
        return false;
      }
    }

    int action = lookupAction(((ParseNode)this.stack.peek()).parseState, getLookaheadSymbol());

    ParseNode errorNode = new ParseNode(getLookaheadSymbol(), left, right);

    errorNode.parseState = (action - 1);

    this.stack.push(errorNode);

    this.stackDepth += 1;

    return true;
  }

  private void parseRemaining() throws SQLException
  {
    ParseNode node = null;

    // Resets the index that reduceStack advanced, so the window is shifted from its first token.
    this.windowIndex = 0;
    while (!this.accepted)
    {
      short action = lookupAction(((ParseNode)this.stack.peek()).parseState, currentWindowNode().symbol);

      if (action > 0) {
        currentWindowNode().parseState = (action - 1);

        this.stack.push(currentWindowNode());

        this.stackDepth += 1;

        // Returns after the last window token is shifted; the main loop then continues with
        // currentNode.
        if (!advanceWindow()) {
          return;
        }
      }
      else if (action < 0)
      {
        node = reduce(-action - 1, this, this.stack, this.stackDepth);

        short lhs = this.reduceTable[(-action - 1)][0];

        short rhsLength = this.reduceTable[(-action - 1)][1];

        for (int i = 0; i < rhsLength; i++) {
          this.stack.pop();

          this.stackDepth -= 1;
        }

        node.parseState = lookupGoto(((ParseNode)this.stack.peek()).parseState, lhs);

        this.stack.push(node);

        this.stackDepth += 1;
      }
      else if (action == 0) {
        // An error here is not recovered again; node is the last reduce result, or null if no
        // reduce has happened yet.
        throwSyntaxError("Syntax error", node);
      }
    }
  }

  protected boolean canShift()
  {
    int i = lookupAction(((ParseNode)this.stack.peek()).parseState, getLookaheadSymbol());

    return i > 0;
  }

  private boolean advanceWindow()
  {
    this.windowIndex += 1;
    return this.windowIndex < getWindowSize();
  }

  private ParseNode currentWindowNode() {
    return this.window[this.windowIndex];
  }

  /**
   * Consumes WINDOW_SIZE tokens, leaving currentNode as the token after the window.
   */
  private void fillWindow() throws SQLException {
    this.window = new ParseNode[getWindowSize()];
    for (int i = 0; i < getWindowSize(); i++) {
      this.window[i] = this.currentNode;

      this.currentNode = nextNode();
    }

    this.windowIndex = 0;
  }

  protected void shiftWindow()
    throws SQLException
  {
    // Drops the oldest window token, appends currentNode and reads one more token.
    for (int i = 1; i < getWindowSize(); i++) {
      this.window[(i - 1)] = this.window[i];
    }

    this.window[(getWindowSize() - 1)] = this.currentNode;
    this.currentNode = nextNode();

    this.windowIndex = 0;
  }

  // Simulates parsing the lookahead window on a copy of the state stack without building nodes.
  private boolean reduceStack() throws SQLException
  {
    // ParseCursor copies states lazily from the real stack into its own stack, so the simulation
    // neither changes the parse stack nor builds nodes.
    ParseCursor cursor = new ParseCursor(this.stack);
    while (true)
    {
      int i = cursor.current();

      short action = lookupAction(i, currentWindowNode().symbol);

      // Returns true once every window token shifts or the accept rule is reached, and false at
      // the first error action.
      if (action == 0) {
        return false;
      }

      if (action > 0) {
        cursor.push(action - 1);

        if (!advanceWindow())
          return true;
      }
      else {
        if (-action - 1 == getAcceptRule()) {
          return true;
        }

        short lhs = this.reduceTable[(-action - 1)][0];

        short rhsLength = this.reduceTable[(-action - 1)][1];

        for (int k = 0; k < rhsLength; k++) {
          cursor.pop();
        }
        cursor.push(lookupGoto(cursor.current(), lhs));
      }
    }
  }

  // Error recovery: skips input until the lookahead window parses cleanly, then resumes.
  private boolean parseWindow()
    throws SQLException
  {
    if (popUntilShiftable()) {
      fillWindow();

      // Each failed simulation slides the window by one token; recovery gives up when the oldest
      // window token is the end-of-input token.
      while (!reduceStack())
      {
        if (this.window[0].symbol == getEofToken()) {
          return false;
        }

        shiftWindow();
      }

      parseRemaining();
    }
    else
    {
      return false;
    }

    return true;
  }
}
