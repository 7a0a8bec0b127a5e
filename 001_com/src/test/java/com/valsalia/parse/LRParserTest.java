package com.valsalia.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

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
        protected ParseSymbol doAction(int production, LRParser parser, Stack stack, int depth) {
            if (production == 0)
                parser.finish();
            else if (production == 3)
                statements.add(((ParseSymbol) stack.get(stack.size() - 2)).value);
            else if (production == 4)
                statements.add("error");
            return new ParseSymbol(getProductionTable()[production][0]);
        }

        @Override
        protected short[][] getActionTable() {
            return new short[][] {{ID, 4, ERROR, 5}, {EOF, 6, ID, 4, ERROR, 5}, {-1, -3}, {SEMI, 8}, {SEMI, 9},
                                  {-1, -1}, {-1, -2}, {-1, -4}, {-1, -5}};
        }

        @Override
        protected short[][] getReduceTable() {
            return new short[][] {{LIST, 1, STMT, 2}, {STMT, 6}, null, null, null, null, null, null, null};
        }

        @Override
        protected short[][] getProductionTable() {
            return new short[][] {{START, 2}, {LIST, 2}, {LIST, 1}, {STMT, 2}, {STMT, 2}};
        }

        @Override
        public ParseSymbol scan() {
            if (next >= words.length)
                return new ParseSymbol(EOF);
            String word = words[next++];
            return word.equals(";") ? new ParseSymbol(SEMI) : new ParseSymbol(ID, word);
        }

        @Override
        protected int getEOFSymbolID() {
            return EOF;
        }

        @Override
        protected int getErrorSymbolID() {
            return ERROR;
        }

        @Override
        protected void initParser() {
        }

        @Override
        protected int start_production() {
            return 0;
        }

        @Override
        protected int start_state() {
            return 0;
        }
    }

    @Test
    void recoveryKeepsEveryTokenAfterTheError() throws Exception {
        // The buffer "; c ; d" is accepted at once and replayed; the ";" after "d" comes next.
        StatementParser parser = new StatementParser("; c ; d ; e ;");
        parser.parse();
        assertEquals(List.of("error", "c", "d", "e"), parser.statements);
        // "b" can't follow the error, so the buffer "b ; c ;" drops it and takes in "d".
        parser = new StatementParser("a b ; c ; d ; e ;");
        parser.parse();
        assertEquals(List.of("error", "c", "d", "e"), parser.statements);
    }
}
