/*
 * Runs a table-driven LR parse. Subclasses supply the action, goto and production tables, the
 * scanner and the semantic actions, and parse() drives a stack of ParseSymbol objects until
 * finished is set. Each step looks up the action for the top state and the current token: a
 * positive entry shifts, a negative one reduces through doAction and the goto table, and zero
 * starts error recovery. Recovery pops the stack to a state that accepts the error symbol and
 * buffers four tokens. It checks on a StackCursor copy of the states whether they parse, drops
 * leading tokens until they do, then replays the buffer on the real stack.
 */
package com.valsalia.parse;

import java.util.Stack;

// Referenced classes of package com.valsalia.parse:
//            ParseSymbol, StackCursor

public abstract class LRParser
{

    /**
     * Advances the replay index into the buffer; false means every buffered token is used, e.g.
     * when index 3 becomes 4.
     */
    private boolean nextLookahead()
    {
        bufferIndex++;
        return bufferIndex < lookaheadSize();
    }

    private ParseSymbol currentLookahead()
    {
        return lookahead[bufferIndex];
    }

    protected abstract ParseSymbol doAction(int i, LRParser lrparser, Stack stack, int j)
        throws Exception;

    public void finish()
    {
        finished = true;
    }

    /**
     * Returns false if no state on the stack takes the error symbol, or if dropping tokens reaches
     * EOF at the buffer head before a four-token window parses; otherwise it repairs and replays.
     * Each failed simulation drops one token through shiftLookahead, which also resets the index
     * the next simulation starts from.
     */
    private boolean tryErrorRecovery()
        throws Exception
    {
        if(!insertErrorToken())
            return false;
        fillLookahead();
        do
        {
            if(simulateRecovery())
                break;
            if(lookahead[0].symbolId == getEOFSymbolID())
                return false;
            shiftLookahead();
        } while(true);
        parseRecovery();
        return true;
    }

    /**
     * Pops symbols until the top state shifts the error symbol, then pushes an error token whose
     * state is the original top's state and whose prevState is that of the last popped symbol, or
     * the original top's if none was popped. If the stack empties, nothing is pushed and false is
     * returned with the stack left empty.
     */
    private boolean insertErrorToken()
    {
        int i = ((ParseSymbol)stack.peek()).state;
        int j = ((ParseSymbol)stack.peek()).prevState;
        do
        {
            if(hasErrorAction())
            {
                // A shift entry is the target state plus one, so k - 1 is the state after the
                // error symbol.
                int k = lookupAction(((ParseSymbol)stack.peek()).gotoState, getErrorSymbolID());
                ParseSymbol parsesymbol = new ParseSymbol(getErrorSymbolID(), j, i);
                parsesymbol.gotoState = k - 1;
                stack.push(parsesymbol);
                stackDepth++;
                return true;
            }
            ParseSymbol parsesymbol1 = (ParseSymbol)stack.pop();
            j = parsesymbol1.prevState;
            stackDepth--;
        } while(!stack.empty());
        return false;
    }

    /**
     * Returns the action for state i on symbol j. A positive value shifts to that value minus one,
     * a negative value reduces production -value - 1, and 0 means error. Rows hold (symbol,
     * action) pairs, and a symbol of -1 in a short row is a default that matches any input.
     */
    private final short lookupAction(int i, int j)
    {
        short aword0[] = actionTable[i];
        // Rows under 20 entries are scanned pair by pair; k is bumped both in the body and in the
        // header, so it steps by two.
        if(aword0.length < 20)
        {
            for(int k = 0; k < aword0.length; k++)
            {
                short word1 = aword0[k++];
                if(word1 == j || word1 == -1)
                    return aword0[k];
            }

            return 0;
        }
        // Longer rows are binary-searched over their pairs, which must be sorted by symbol, with a
        // default in the last slot. A 7-entry row searches pairs 0 to 2, since (7 - 1) / 2 - 1 =
        // 2, and falls back to entry 6.
        int l = 0;
        int j1 = (aword0.length - 1) / 2 - 1;
        do
        {
            if(l > j1)
                break;
            int i1 = (l + j1) / 2;
            if(j == aword0[i1 * 2])
                return aword0[i1 * 2 + 1];
            if(j > aword0[i1 * 2])
                l = i1 + 1;
            else
                j1 = i1 - 1;
        } while(true);
        return aword0[aword0.length - 1];
    }

    protected abstract short[][] getActionTable();

    protected abstract int getEOFSymbolID();

    protected abstract int getErrorSymbolID();

    private int lookaheadSize()
    {
        return LOOKAHEAD_SIZE;
    }

    protected abstract short[][] getProductionTable();

    /**
     * Returns the state to enter after reducing to nonterminal j in state i, with the same pair
     * layout and -1 as the default symbol; a null row or no match gives -1.
     */
    private final short lookupGoto(int i, int j)
    {
        short aword0[] = reduceTable[i];
        if(aword0 == null)
            return -1;
        for(int k = 0; k < aword0.length; k++)
        {
            short word1 = aword0[k++];
            if(word1 == j || word1 == -1)
                return aword0[k];
        }

        return -1;
    }

    protected abstract short[][] getReduceTable();

    protected abstract void initParser()
        throws Exception;

    /**
     * Loads the tables, runs the subclass and user init hooks, reads the first token and seeds the
     * stack before looping. The result is the symbol pushed by the last reduction, or the top of
     * the stack after a repair.
     */
    public ParseSymbol parse()
        throws Exception
    {
        ParseSymbol parsesymbol = null;
        productionTable = getProductionTable();
        actionTable = getActionTable();
        reduceTable = getReduceTable();
        initParser();
        user_init();
        current = scan();
        stack.removeAllElements();
        // The seed symbol is not counted, so stackDepth counts only symbols pushed while parsing.
        stack.push(new ParseSymbol(0, start_state()));
        stackDepth = 0;
        finished = false;
        do
        {
            // The loop ends only when finished is set or an exception escapes.
            if(finished)
                break;
            short word0 = lookupAction(((ParseSymbol)stack.peek()).gotoState, current.symbolId);
            if(word0 > 0)
            {
                // Example: an entry of 5 shifts the token and records state 4 as its goto state.
                current.gotoState = word0 - 1;
                stack.push(current);
                stackDepth++;
                current = scan();
            } else
            if(word0 < 0)
            {
                // doAction runs before the pops, so the right-hand symbols are still on the stack
                // for it; an entry of -3 means production 2.
                parsesymbol = doAction(-word0 - 1, this, stack, stackDepth);
                // Column 0 is the left-hand nonterminal and column 1 the number of right-hand
                // symbols to pop.
                short word1 = productionTable[-word0 - 1][0];
                short word2 = productionTable[-word0 - 1][1];
                for(int i = 0; i < word2; i++)
                {
                    stack.pop();
                    stackDepth--;
                }

                parsesymbol.gotoState = lookupGoto(((ParseSymbol)stack.peek()).gotoState, word1);
                stack.push(parsesymbol);
                stackDepth++;
            } else
            if(word0 == 0)
            {
                reportSyntaxError(current);
                // On failure, handleRecoveryFailure by default throws through reportFatalError;
                // finish() stops the loop if an override returns instead.
                if(tryErrorRecovery())
                {
                    parsesymbol = (ParseSymbol)stack.peek();
                } else
                {
                    handleRecoveryFailure(current);
                    finish();
                }
            }
        } while(true);

        return parsesymbol;
    }

    /**
     * Replays the buffered tokens on the real stack. Once the buffer is used up, it returns to the
     * main loop, where current already holds the token that follows the buffer.
     */
    private void parseRecovery()
        throws Exception
    {
        ParseSymbol parsesymbol = null;
        // Replay starts from the head of the buffer, since the simulation moved the index.
        bufferIndex = 0;
        do
        {
            if(finished)
                break;
            short word0 = lookupAction(((ParseSymbol)stack.peek()).gotoState, currentLookahead().symbolId);
            if(word0 > 0)
            {
                currentLookahead().gotoState = word0 - 1;
                stack.push(currentLookahead());
                stackDepth++;
                // When the buffer runs out, the loop stops right after the last shift, before any
                // further reduction.
                if(!nextLookahead())
                {
                    break;
                }
            } else
            if(word0 < 0)
            {
                parsesymbol = doAction(-word0 - 1, this, stack, stackDepth);
                short word1 = productionTable[-word0 - 1][0];
                short word2 = productionTable[-word0 - 1][1];
                for(int i = 0; i < word2; i++)
                {
                    stack.pop();
                    stackDepth--;
                }

                parsesymbol.gotoState = lookupGoto(((ParseSymbol)stack.peek()).gotoState, word1);
                stack.push(parsesymbol);
                stackDepth++;
            } else
            if(word0 == 0)
            {
                // An error during replay is not retried; reportFatalError sets finished and
                // throws.
                reportFatalError("Syntax error", parsesymbol);
                return;
            }
        } while(true);
    }

    /**
     * Moves current and the next three scanned tokens into a new buffer, so current ends as the
     * token that follows the buffer.
     */
    private void fillLookahead()
        throws Exception
    {
        lookahead = new ParseSymbol[lookaheadSize()];
        for(int i = 0; i < lookaheadSize(); i++)
        {
            lookahead[i] = current;
            current = scan();
        }

        bufferIndex = 0;
    }

    protected void reportError(String s, Object obj)
    {
    }

    /**
     * Sets finished before calling the hook, so the parser stops even if reportError is
     * overridden; it always ends by throwing.
     */
    protected void reportFatalError(String s, Object obj)
        throws Exception
    {
        finish();
        reportError(s, obj);
        throw new Exception("Can't recover from previous error(s)");
    }

    /**
     * Drops the oldest buffered token, appends current and scans a new one, keeping the window at
     * LOOKAHEAD_SIZE tokens.
     */
    protected void shiftLookahead()
        throws Exception
    {
        for(int i = 1; i < lookaheadSize(); i++)
            lookahead[i - 1] = lookahead[i];

        lookahead[lookaheadSize() - 1] = current;
        current = scan();
        bufferIndex = 0;
    }

    public abstract ParseSymbol scan()
        throws Exception;

    protected boolean hasErrorAction()
    {
        return lookupAction(((ParseSymbol)stack.peek()).gotoState, getErrorSymbolID()) > 0;
    }

    protected abstract int start_production();

    protected abstract int start_state();

    public void reportSyntaxError(ParseSymbol parsesymbol)
    {
        reportError("Syntax error", parsesymbol);
    }

    /**
     * Runs the buffered tokens against copies of the state numbers held by StackCursor, so the
     * real stack and the tokens' goto states stay untouched. It succeeds when every buffered token
     * shifts or the start production is reduced, and fails at the first error entry.
     */
    private boolean simulateRecovery()
        throws Exception
    {
        StackCursor stackcursor = new StackCursor(stack);
        do
        {
            short word0 = lookupAction(stackcursor.peek(), currentLookahead().symbolId);
            if(word0 == 0)
                return false;
            if(word0 > 0)
            {
                stackcursor.push(word0 - 1);
                if(!nextLookahead())
                    return true;
            } else
            {
                // Reducing the start production means the input would be accepted, so the
                // remaining tokens need no check.
                if(-word0 - 1 == start_production())
                    return true;
                short word1 = productionTable[-word0 - 1][0];
                short word2 = productionTable[-word0 - 1][1];
                for(int i = 0; i < word2; i++)
                    stackcursor.pop();

                stackcursor.push(lookupGoto(stackcursor.peek(), word1));
            }
        } while(true);
    }

    protected void handleRecoveryFailure(ParseSymbol parsesymbol)
        throws Exception
    {
        reportFatalError("Couldn't repair and continue parse", parsesymbol);
    }

    protected void user_init()
        throws Exception
    {
    }

    public LRParser()
    {
        finished = false;
        stack = new Stack();
    }

    /**
     * Number of tokens that must parse after the error token for a repair to be accepted.
     */
    private static final int LOOKAHEAD_SIZE = 4;
    private boolean finished;
    private int stackDepth;
    private ParseSymbol current;
    private Stack stack;
    private short productionTable[][];
    private short actionTable[][];
    private short reduceTable[][];
    private ParseSymbol lookahead[];
    /**
     * Index of the buffered token being simulated or replayed.
     */
    private int bufferIndex;
}
