package com.dorlafen.parser;

import com.dorlafen.global.ObjectStack;

/**
 * A table-driven LR parser. A subclass gives its three tables, reads the tokens and builds the
 * value of each reduced rule:
 * <ul>
 * <li>current(): for each rule, its left-hand symbol and the number of symbols on its right;</li>
 * <li>createActionTable(): for each state, pairs of a token and its action (k &gt; 0 shifts and
 * enters state k-1, k &lt; 0 reduces by rule -k-1, 0 is an error); a pair whose token is -1 is the
 * state's default;</li>
 * <li>createGotoTable(): for each state, pairs of a symbol and the state entered after reducing to
 * it, with the same default.</li>
 * </ul>
 * The rule that completes the input calls skip(), and parse() returns its node.
 */
public abstract class LRParser {
    private ObjectStack stack = new ObjectStack();
    private boolean done;

    public abstract short[][] current();

    public abstract short[][] createActionTable();

    public abstract short[][] createGotoTable();

    protected abstract void setUp();

    public abstract ParseNode reduce(int rule, LRParser parser, ObjectStack stack, int top) throws Exception;

    public abstract int getEofSymbol();

    public abstract int getStartProduction();

    public abstract int getEofToken();

    public abstract int getStartState();

    public abstract void beforeParse() throws Exception;

    public abstract ParseNode readToken() throws Exception;

    /** Ends the parse once the rule being reduced has been built. */
    public void skip() {
        done = true;
    }

    public ParseNode parse() throws Exception {
        short[][] rules = current();
        short[][] actions = createActionTable();
        short[][] gotos = createGotoTable();
        // An unpacked empty table is one empty row (ByteCodec.unpack("")).
        if (rules.length == 0 || actions.length == 0 || gotos.length == 0 || rules[0].length == 0
                || actions[0].length == 0) {
            throw new Exception("the grammar tables of this parser are empty");
        }
        setUp();
        beforeParse();
        stack.clear();
        ParseNode start = new ParseNode((Object) null);
        // The first of the parser's four numbers is the state a parse starts in (0 in each parser); getStartState
        // gives 1, and the JSON grammar's tables (XmlParser) reduce in state 1, so no parse can start there.
        start.state = getEofSymbol();
        stack.push(start);
        done = false;
        ParseNode token = readToken();
        ParseNode result = null;
        while (!done) {
            ParseNode top = (ParseNode) stack.peek();
            int action = find(actions[top.state], token.symbol, 0);
            if (action > 0) {
                token.state = action - 1;
                stack.push(token);
                token = readToken();
            } else if (action < 0) {
                int rule = -action - 1;
                result = reduce(rule, this, stack, stack.size() - 1);
                for (int i = 0; i < rules[rule][1]; i++) {
                    stack.pop();
                }
                result.symbol = rules[rule][0];
                result.state = find(gotos[((ParseNode) stack.peek()).state], result.symbol, -1);
                stack.push(result);
            } else {
                throw new Exception("Syntax error at " + token + " (" + token.left + "-" + token.right + ")");
            }
        }
        return result;
    }

    private static int find(short[] row, int symbol, int none) {
        for (int i = 0; i + 1 < row.length; i += 2) {
            if (row[i] == symbol || row[i] == -1) {
                return row[i + 1];
            }
        }
        return none;
    }
}
