package com.valsalia.parser;

import com.valsalia.global.ParseStack;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The table-driven LR parser ExpressionParser extends, written from it and from the actions it
 * hands on (SqlActionMapper). The subclass gives the action table (per state the pairs of symbol
 * and action, the default under -1: k > 0 shifts to state k - 1, k < 0 reduces by rule -k - 1, 0
 * is an error), the goto table (per state the pairs of symbol and state to go to, the default
 * under -1) and the rule table (per rule its left-hand symbol and right-hand length), the start
 * state, the end symbol and the start rule, whose reduction ends the parse. This release's tables
 * are empty, so a parse stops with an SQLException at its first token.
 */
public abstract class LRParser {

  public abstract short[][] getActionTable();

  public abstract short[][] getGotoTable();

  public abstract short[][] getRuleTable();

  /** Makes the object that runs the rule actions. */
  protected abstract void initActions();

  /** Runs the action of rule ruleID; tokenPos is the stack index of its last right-hand item. */
  public abstract ParseItem doAction(int ruleID, LRParser parser, ParseStack stack, int tokenPos)
      throws Exception;

  public abstract int startState();

  public abstract int eofSymbol();

  public abstract int startProduction();

  public abstract int errorSymbol();

  /** Readies the actions and the tokens for a new parse. */
  public abstract void beginParse() throws Exception;

  public abstract ParseItem nextToken() throws Exception;

  private static short[] row(short[][] table, int state, String name) throws SQLException {
    if (state < 0 || state >= table.length)
      throw SQLState.SQLException("Syntax error: the " + name + " of the SQL grammar has no state " + state
          + (table.length == 0 ? "; the grammar tables of this release are empty" : ""), 172032);
    return table[state];
  }

  private static int lookup(short[] row, int symbol) {
    for (int i = 0; i + 1 < row.length; i += 2)
      if (row[i] == symbol || row[i] == -1)
        return row[i + 1];
    return 0;
  }

  /** Parses the tokens and gives the item the start rule built. */
  public ParseItem parse() throws Exception {
    short[][] actions = getActionTable();
    short[][] gotos = getGotoTable();
    short[][] rules = getRuleTable();
    initActions();
    beginParse();
    ParseStack stack = new ParseStack();
    int[] states = new int[16];
    stack.push(new ParseItem(0, null));
    states[0] = startState();
    ParseItem token = null;
    while (true) {
      int top = stack.size() - 1;
      if (token == null)
        token = nextToken();
      int action = lookup(row(actions, states[top], "action table"), token.key);
      if (action == 0)
        throw SQLState.SQLException("Syntax error at " + (token.key == eofSymbol() ? "the end" : token.value), 172032);
      int next;
      if (action > 0) {
        stack.push(token);
        token = null;
        next = action - 1;
      } else {
        int rule = -action - 1;
        if (rule >= rules.length || rules[rule].length < 2)
          throw SQLState.SQLException("Syntax error: the SQL grammar has no rule " + rule, 172032);
        ParseItem result = doAction(rule, this, stack, top);
        if (rule == startProduction())
          return result;
        for (int i = 0; i < rules[rule][1]; i++)
          stack.pop();
        top = stack.size() - 1;
        stack.push(result);
        next = lookup(row(gotos, states[top], "goto table"), rules[rule][0]);
      }
      if (top + 1 == states.length)
        states = java.util.Arrays.copyOf(states, states.length * 2);
      states[top + 1] = next;
    }
  }
}
