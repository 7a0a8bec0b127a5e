package com.valsalia.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.global.ObjectStack;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Error recovery of the table-driven parser, on a small grammar: list of "ID ;" statements, where
 * "error ;" stands for a statement that failed to parse.
 */
class LRParserTest {
    private static final int EOF = 0, ERROR = 1, ID = 2, SEMI = 3;
    private static final int START = 0, LIST = 1, STMT = 2;

    /** START -> list EOF, list -> list stmt, list -> stmt, stmt -> ID SEMI, stmt -> error SEMI. */
    private static class StatementParser extends LRParser {
        final List<Object> statements = new ArrayList<>();
        private final String[] words;
        private int next;

        StatementParser(String input) {
            words = input.split(" ");
        }

        @Override
        protected Symbol reduce(int rule, LRParser parser, ObjectStack stack, int height) {
            if (rule == 0)
                parser.stop();
            else if (rule == 3)
                statements.add(((Symbol) stack.elementAt(stack.size() - 2)).value);
            else if (rule == 4)
                statements.add("error");
            return new Symbol(getActionTable()[rule][0], null);
        }

        // Rule rows {left-hand symbol, right-hand length}.
        @Override
        protected short[][] getActionTable() {
            return new short[][] {{START, 2}, {LIST, 2}, {LIST, 1}, {STMT, 2}, {STMT, 2}};
        }

        // Action rows.
        @Override
        protected short[][] getGotoTable() {
            return new short[][] {{ID, 4, ERROR, 5}, {EOF, 6, ID, 4, ERROR, 5}, {-1, -3}, {SEMI, 8}, {SEMI, 9},
                                  {-1, -1}, {-1, -2}, {-1, -4}, {-1, -5}};
        }

        // Goto rows.
        @Override
        protected short[][] getRuleTable() {
            return new short[][] {{LIST, 1, STMT, 2}, {STMT, 6}, null, null, null, null, null, null, null};
        }

        @Override
        public Symbol createState() {
            if (next >= words.length)
                return new Symbol(EOF, null);
            String word = words[next++];
            return new Symbol(word.equals(";") ? SEMI : ID, word);
        }

        @Override
        protected void init() {
        }

        @Override
        protected int getStartState() {
            return 0;
        }

        // The accept rule.
        @Override
        protected int getEofSymbol() {
            return 0;
        }

        // The end of input symbol.
        @Override
        protected int getStackTop() {
            return EOF;
        }

        // The error symbol.
        @Override
        protected int getCurrentSymbol() {
            return ERROR;
        }
    }

    @Test
    void recoveryKeepsEveryTokenAfterTheError() throws Exception {
        // The frames "; c ; d" are accepted at once and replayed; the ";" after "d" comes next.
        StatementParser parser = new StatementParser("; c ; d ; e ;");
        parser.parse();
        assertEquals(List.of("error", "c", "d", "e"), parser.statements);
        // "b" can't follow the error, so the frames "b ; c ;" drop it and take in "d".
        parser = new StatementParser("a b ; c ; d ; e ;");
        parser.parse();
        assertEquals(List.of("error", "c", "d", "e"), parser.statements);
    }
}
