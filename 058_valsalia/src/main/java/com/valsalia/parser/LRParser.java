/*
 * Drives a table-driven LR parse of the tokens a subclass supplies through scan(), using the
 * action, reduce and production tables it returns and calling doAction for each reduction. Each
 * Token on the stack carries the parser state reached after it, so the stack also serves as the
 * state stack. On a syntax error, an error token is pushed where some state can shift it, then
 * four tokens are buffered. Front tokens are dropped until a ParseCursor trial parse accepts the
 * buffer; the buffer is then replayed for real and the main loop resumes. Failures surface as
 * SQLException through throwParseError.
 */
package com.valsalia.parser;

import com.valsalia.util.ObjectStack;

import java.sql.SQLException;

public abstract class LRParser
{
    /**
     * Constant defines the number of tokens that the parser keeps in its
     * "lookahead" buffer.
     */
    private static final int LOOKAHEAD = 4;

    /**
     * Whether parsing has stopped.
     */
    private boolean finished = false;

    /**
     * Count of tokens pushed above the start token; parse() resets it to 0, every push and pop
     * adjusts it, and doAction receives it.
     */
    private int stackDepth;

    /**
     * Next token not yet on the stack; during recovery it holds the token scanned after the
     * buffer, so the main loop resumes from there.
     */
    private Token lookahead;

    /**
     * Holds only Token objects, which callers cast from peek(); the bottom entry is the start
     * token created in parse().
     */
    private ObjectStack stack = new ObjectStack();

    /**
     * Indexed by production number: entry 0 is the left-hand symbol and entry 1 the count of
     * right-hand symbols to pop on reduction.
     */
    private short[][] productionTable;

    /**
     * One row per state, either symbol/action pairs scanned linearly with -1 as a catch-all
     * symbol, or, for rows of 20 or more shorts, sorted pairs followed by one default action.
     */
    private short[][] actionTable;

    /**
     * One row per state of symbol/target-state pairs consulted after a reduction; a null row has
     * no entries.
     */
    private short[][] reduceTable;

    /**
     * Allocated only during error recovery, with the token that failed stored first.
     */
    private Token[] lookaheadBuffer;

    /**
     * Reaching getLookahead() means every buffered token has been consumed.
     */
    private int bufferIndex; // always 0 <= bufferIndex <= getLookahead()

    /**
     * Advances the buffer position.
     * 
     * @return whether the position advanced inside the buffer.
     */
    private boolean hasMoreLookahead()
    {
        // Pre-increments, so a false result leaves the index one past the last slot;
        // fillLookahead, shiftLookahead or parseAfterRecovery set it back to 0 before the buffer
        // is read again.
        return ++bufferIndex < getLookahead();
    }

    private Token currentLookahead()
    {
        return lookaheadBuffer[bufferIndex];
    }

    /**
     * Performs a grammar reduction and may construct or modify a parsed object
     * tree.
     * 
     * @param which the production that was reduced.
     * @param token <code>this</code>.
     * @return a temporary {@link Token} corresponding to the LHS symbol of
     *         the production.
     */
    protected abstract Token doAction(int which, LRParser token,
                                      ObjectStack stack, int stackDepth)
        throws SQLException;

    /**
     * Stops the parse immediately. If called from within doAction(), the parse
     * will stop directly after the current action.
     */
    public void stop()
    {
        // Both parse loops test the flag only before each step, so an action already running
        // completes first.
        finished = true;
    }

    private boolean tryRecovery() throws SQLException
    {
        // The error token must be on the stack first, so the buffered tokens are tested from the
        // state reached after shifting the error symbol.
        if (!tryInsertError())
            return false;

        // The token that triggered the error becomes the first buffered token.
        fillLookahead();
        // Each rejected trial discards the front token, e.g. [x, y, z, w] becomes [y, z, w, next];
        // once EOF is at the front nothing more can be dropped and recovery fails.
        while (!parseReductions())
        {
            if (lookaheadBuffer[0].symbolId == getEOFSymbolID())
                return false;
            shiftLookahead();
        }

        // Only after a trial succeeds are the tokens shifted and reduced for real, with doAction
        // side effects.
        parseAfterRecovery();
        return true;
    }

    private boolean tryInsertError()
    {
        // The error token spans from the start of the deepest popped token to the end of the
        // original top, covering everything discarded.
        int endOfError = ((Token)stack.peek()).endPos;
        int beginOfError = ((Token)stack.peek()).startPos;

        do
        {
            // Pops tokens until a state can shift the error symbol; an emptied stack means none
            // can, so recovery gives up.
            if (!isRecoverable())
            {
                beginOfError = ((Token)stack.pop()).startPos;
                stackDepth--;
                if (stack.isEmpty())
                    return false;
            }
            else
            {
                final short newState = lookupAction(
                                                    ((Token)stack.peek()).state,
                                                    getErrorSymbolID());
                final Token errorToken = new Token(getErrorSymbolID(),
                                                   beginOfError, endOfError);
                // isRecoverable ensured a positive action, so newState - 1 is the shift target,
                // decoded the same way as in parse().
                errorToken.state = newState - 1;
                stack.push(errorToken);
                stackDepth++;
                return true;
            }
        }
        while (true);
    }

    /**
     * Result encoding shared by every caller: a positive n shifts to state n - 1, a negative n
     * reduces production -n - 1, and 0 is a syntax error.
     */
    private final short lookupAction(int state, int nextSymbolID)
    {
        final short[] next = this.actionTable[state];
        // Rows shorter than 20 shorts are scanned pair by pair; longer ones are binary searched.
        if (next.length < 5 * 4)
        {
            // sparse search: symbol, target_state
            for (int i = 0; i < next.length; ++i)
            {
                // Increments i a second time so that it indexes the pair's target; the loop's ++i
                // then moves on to the next pair.
                final short check = next[i++];
                if (check == nextSymbolID)
                    return next[i];
                else if (check == /* DEFAULT */-1)
                    return next[i];
            }
            // Neither the symbol nor a default matched, so the symbol is an error in this state.
            return 0;
        }
        else
        {
            // bsearch, next.length is odd
            int lo = 0, hi = (next.length - 1) / 2 - 1;
            // Pairs fill all but the last short: a 21-short row has 10 pairs, so hi starts at 9
            // and the default sits at index 20.
            while (lo <= hi)
            {
                final int mid = (lo + hi) / 2;
                if (nextSymbolID == next[mid * 2])
                    return next[mid * 2 + 1];
                else if (nextSymbolID > next[mid * 2])
                    lo = mid + 1;
                else
                    hi = mid - 1;
            }
            // No pair matched, so the trailing default action is used.
            return next[next.length - 1]; // default
        }
    }

    protected abstract short[][] getActionTable();

    /**
     * 
     * @return the symbol id that marks the end of the input.
     */
    protected abstract int getEOFSymbolID();

    protected abstract int getErrorSymbolID();

    private int getLookahead()
    {
        return LOOKAHEAD;
    }

    protected abstract short[][] getProductionTable();

    /**
     * Uses the same pair layout as a sparse action row, without the binary-search form; returns -1
     * for a null row or when nothing matches.
     */
    private final short lookupReduce(int reduceState, int symbolNbr)
    {
        final short[] next = this.reduceTable[reduceState];
        if (next == null)
            return -1;
        for (int i = 0; i < next.length; ++i)
        {
            final short check = next[i++];
            if (check == symbolNbr)
                return next[i];
            else if (check == /* DEFAULT */-1)
                return next[i];
        }
        return -1;
    }

    protected abstract short[][] getReduceTable();

    protected abstract void initParser() throws SQLException;

    /**
     * @return value of the parse. Grammar decides what this is.
     * @throws java.sql.SQLException If the input cannot be parsed.
     */
    public Token parse() throws SQLException
    {
        // Holds the last token returned by doAction, or the stack top after a recovery, and is
        // returned once the loop stops.
        Token result = null;
        // The tables are fetched on every call, before initParser and user_init run.
        productionTable = getProductionTable();
        actionTable = getActionTable();
        reduceTable = getReduceTable();

        initParser();
        user_init();

        lookahead = scan();

        this.stack.clear();
        // The bottom token carries symbol 0 and start_state(); stackDepth counts only the tokens
        // above it.
        this.stack.push(new Token(0, start_state()));
        stackDepth = 0;
        this.finished = false;

        // The loop ends only when finished is set through stop(), called from doAction or after a
        // failed recovery.
        while (!finished)
        {
            final short act = lookupAction(((Token)this.stack.peek()).state,
                                           lookahead.symbolId);

            /* perform action */

            if (act > 0)
            {
                // Example: act 5 pushes the lookahead with state 4 and scans the next token.
                this.lookahead.state = act - 1;
                this.stack.push(this.lookahead);
                stackDepth++;

                this.lookahead = scan();

            }
            else if (act < 0)
            {
                // Example: act -3 runs doAction for production 2, pops productionTable[2][1]
                // tokens, and pushes the returned token with the goto state looked up from the
                // newly exposed top; doAction runs before the pops, so the right-hand tokens are
                // still on the stack.
                result = doAction(-act - 1, this, this.stack, stackDepth);
                final short symbolN = this.productionTable[-act - 1][0];
                final short followN = this.productionTable[-act - 1][1];

                for (int i = 0; i < followN; i++)
                {
                    this.stack.pop();
                    stackDepth--;
                }
                result.state = lookupReduce(((Token)this.stack.peek()).state,
                                            symbolN);
                this.stack.push(result);
                stackDepth++;
            }
            else if (act == 0)
            {
                // syntaxError reports first; failRecovery throws by default, so stop() is reached
                // only if an override returns normally.
                syntaxError(this.lookahead);
                if (!tryRecovery())
                {
                    failRecovery(lookahead);
                    stop();
                }
                else
                    result = (Token)stack.peek();
            }
            else
                continue;
        }

        return result;
    }

    /**
     * Replays the buffered tokens with real shifts and doAction calls, returning as soon as the
     * last buffered token is shifted so parse() continues from lookahead; an error action throws,
     * passing the last reduced token, possibly null, as info.
     */
    private void parseAfterRecovery() throws SQLException
    {
        Token result = null;
        // The trial parse left bufferIndex past the end, so replay starts from the front.
        bufferIndex = 0;

        while (!finished)
        {
            final short act = lookupAction(((Token)this.stack.peek()).state,
                                           currentLookahead().symbolId);

            /* perform action */

            if (act > 0)
            {
                currentLookahead().state = act - 1;
                this.stack.push(currentLookahead());
                this.stackDepth++;

                if (!hasMoreLookahead())
                {
                    return;
                }
            }
            else if (act < 0)
            {
                result = doAction(-act - 1, this, this.stack, this.stackDepth);
                final short symbolN = this.productionTable[-act - 1][0];
                final short followN = this.productionTable[-act - 1][1];

                for (int i = 0; i < followN; i++)
                {
                    this.stack.pop();
                    this.stackDepth--;
                }
                result.state = lookupReduce(((Token)this.stack.peek()).state,
                                            symbolN);
                this.stack.push(result);
                this.stackDepth++;
            }
            else if (act == 0)
            {
                throwParseError("Syntax error", result);
                return;
            }
            else
                continue;
        }
        return;
    }

    private void fillLookahead() throws SQLException
    {
        // A fresh array is built each time, and afterwards lookahead holds the token that follows
        // the fourth buffered one.
        lookaheadBuffer = new Token[getLookahead()];
        for (int i = 0; i < getLookahead(); ++i)
        {
            lookaheadBuffer[i] = lookahead;
            lookahead = scan();
        }
        bufferIndex = 0;
    }

    /**
     * Calls stop() and the onError hook before throwing. When info is a Token, the message is
     * replaced by the token's String value or else by its known start position; e.g. a value
     * "FROM" gives "Failed to parse:  Stopped parse at FROM". The SQLState text and vendor code
     * are fixed.
     */
    protected void throwParseError(String message, Object info)
        throws SQLException
    {
        stop();
        onError(message, info);
        if (info instanceof Token)
        {
            final Token token = (Token)info;
            if (token.value != null && token.value instanceof String)
                message = new StringBuffer(" Stopped parse at ")
                    .append(token.value).toString();
            else if (token.startPos != -1)
                message = new StringBuffer(" Stopped parse at character ")
                    .append(token.startPos).toString();
        }
        throw new SQLException(
                               new StringBuffer("Failed to parse: ")
                                   .append(message).toString(),
                               "Direct SQL syntax error or access rule violation",
                               172032);
    }

    /**
     * Hook called by syntaxError and throwParseError; it does nothing here.
     */
    protected void onError(String message, Object info)
    {
    }

    /**
     * Drops the front token, appends the one that followed the buffer and scans a fresh one.
     */
    protected void shiftLookahead() throws SQLException
    {
        for (int i = 1; i < getLookahead(); ++i)
            lookaheadBuffer[i - 1] = lookaheadBuffer[i];
        lookaheadBuffer[getLookahead() - 1] = lookahead;
        lookahead = scan();
        // Resetting to 0 makes the next trial start from the new front token.
        bufferIndex = 0;
    }

    /**
     * Called by parser to query for more tokens.
     */
    public abstract Token scan() throws SQLException;

    protected boolean isRecoverable()
    {
        // True only when the top state has a shift on the error symbol; a reduce or error action
        // counts as not recoverable.
        return lookupAction(((Token)stack.peek()).state, getErrorSymbolID()) > 0;
    }

    protected abstract int start_production();

    protected abstract int start_state();

    /**
     * This method is called to report a syntax error. If recovery is possible,
     * the parse will then try error symbol recovery. The nature of the input
     * should be reported by the implementation of this method.
     * 
     * @param cursor the token at which the error was detected.
     */
    public void syntaxError(Token cursor)
    {
        onError("Syntax error", cursor);
    }

    /**
     * Runs a trial parse of the buffer against a ParseCursor, so states are pushed and popped
     * without touching stack and without calling doAction. Returns true once every buffered token
     * is shifted or the start production is reduced, and false on the first error action.
     */
    private boolean parseReductions() throws SQLException
    {
        final ParseCursor cursor = new ParseCursor(stack);
        while (true)
        {
            final short act = lookupAction(cursor.current(),
                                           currentLookahead().symbolId);
            if (act == 0)
                return false;
            else if (act > 0)
            {
                cursor.setState(act - 1);
                if (!hasMoreLookahead())
                    return true;
            }
            else
            {
                // Reducing the start production means the input is accepted, so the buffer counts
                // as good even if not all of it was shifted.
                if (-act - 1 == start_production()) // accept
                    return true;

                final short symbolN = this.productionTable[-act - 1][0];
                final short followN = this.productionTable[-act - 1][1];
                // Pops followN simulated states; cursor.reset pulls deeper real states in as they
                // are needed.
                for (int i = 0; i < followN; ++i)
                    cursor.reset();

                cursor.setState(lookupReduce(cursor.current(), symbolN));
            }
        }
    }

    /**
     * Throws by default; an override that returns normally lets parse() stop and return its last
     * result.
     */
    protected void failRecovery(Token lookahead) throws SQLException
    {
        throwParseError("Can't repair and continue parse.", lookahead);
    }

    protected void user_init() throws SQLException
    {
    }
}
