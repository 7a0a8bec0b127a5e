package com.valsalia.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.util.ObjectStack;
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
        protected ParseNode reduce(int rule, LRParser parser, ObjectStack stack, int depth) {
            if (rule == 0)
                parser.stop();
            else if (rule == 3)
                statements.add(((ParseNode) stack.get(stack.size() - 2)).value);
            else if (rule == 4)
                statements.add("error");
            return new ParseNode(getRuleInfo()[rule][0]);
        }

        @Override
        protected short[][] getActionTable() {
            return new short[][] {{ID, 4, ERROR, 5}, {EOF, 6, ID, 4, ERROR, 5}, {-1, -3}, {SEMI, 8}, {SEMI, 9},
                                  {-1, -1}, {-1, -2}, {-1, -4}, {-1, -5}};
        }

        @Override
        protected short[][] getGotoTable() {
            return new short[][] {{LIST, 1, STMT, 2}, {STMT, 6}, null, null, null, null, null, null, null};
        }

        @Override
        protected short[][] getRuleInfo() {
            return new short[][] {{START, 2}, {LIST, 2}, {LIST, 1}, {STMT, 2}, {STMT, 2}};
        }

        @Override
        public ParseNode nextToken() {
            if (next >= words.length)
                return new ParseNode(EOF);
            String word = words[next++];
            return word.equals(";") ? new ParseNode(SEMI) : new ParseNode(ID, (Object) word);
        }

        @Override
        protected void prepare() {
        }

        @Override
        protected int getStartState() {
            return 0;
        }

        @Override
        protected int getAcceptRule() {
            return 0;
        }

        @Override
        protected int getEofSymbol() {
            return EOF;
        }

        @Override
        protected int getToken() {
            return ERROR;
        }
    }

    @Test
    void recoveryKeepsEveryTokenAfterTheError() throws Exception {
        // The window "; c ; d" is accepted at once and replayed; the ";" after "d" comes next.
        StatementParser parser = new StatementParser("; c ; d ; e ;");
        parser.parse();
        assertEquals(List.of("error", "c", "d", "e"), parser.statements);
        // "b" can't follow the error, so the window "b ; c ;" drops it and takes in "d".
        parser = new StatementParser("a b ; c ; d ; e ;");
        parser.parse();
        assertEquals(List.of("error", "c", "d", "e"), parser.statements);
    }
}
