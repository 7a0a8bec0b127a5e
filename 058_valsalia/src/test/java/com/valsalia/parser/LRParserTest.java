package com.valsalia.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.valsalia.util.ObjectStack;

import org.junit.jupiter.api.Test;

/**
 * Error recovery of the table-driven parser, on a small grammar: a list of "ID ;" statements,
 * where "error ID ID ID ;" stands for a statement that failed to parse.
 */
class LRParserTest {
	private static final int EOF = 0, ERROR = 1, ID = 2, SEMI = 3;
	private static final int START = 0, LIST = 1, STMT = 2;

	/** START -> list EOF, list -> list stmt, list -> stmt, stmt -> ID SEMI, stmt -> error ID ID ID SEMI. */
	private static class StatementParser extends LRParser {
		final List<Object> statements = new ArrayList<>();
		private final String[] words;
		private int next;

		StatementParser(String input) {
			words = input.split(" ");
		}

		@Override
		protected Token doAction(int production, LRParser parser, ObjectStack stack, int depth) {
			if (production == 0)
				parser.stop();
			else if (production == 3)
				statements.add(((Token) stack.get(stack.size() - 2)).value);
			else if (production == 4)
				statements.add("error");
			return new Token(getProductionTable()[production][0]);
		}

		@Override
		protected short[][] getActionTable() {
			return new short[][] { { ID, 4, ERROR, 5 }, { EOF, 6, ID, 4, ERROR, 5 }, { -1, -3 }, { SEMI, 8 },
					{ ID, 9 }, { -1, -1 }, { -1, -2 }, { -1, -4 }, { ID, 10 }, { ID, 11 }, { SEMI, 12 }, { -1, -5 } };
		}

		@Override
		protected short[][] getReduceTable() {
			return new short[][] { { LIST, 1, STMT, 2 }, { STMT, 6 }, null, null, null, null, null, null, null, null,
					null, null };
		}

		@Override
		protected short[][] getProductionTable() {
			return new short[][] { { START, 2 }, { LIST, 2 }, { LIST, 1 }, { STMT, 2 }, { STMT, 5 } };
		}

		@Override
		public Token scan() {
			if (next >= words.length)
				return new Token(EOF);
			String word = words[next++];
			return word.equals(";") ? new Token(SEMI) : new Token(ID, word);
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
		// The buffer "b c d ;" is accepted at once and replayed; the "e" after it comes next.
		StatementParser parser = new StatementParser("a b c d ; e ;");
		parser.parse();
		assertEquals(List.of("error", "e"), parser.statements);
		// The second ";" can't follow the error, so the buffer "; b c d" drops it and takes in ";".
		parser = new StatementParser("a ; ; b c d ; e ;");
		parser.parse();
		assertEquals(List.of("a", "error", "e"), parser.statements);
	}
}
