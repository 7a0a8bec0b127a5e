/*
 * Parses an XPath string into a PredicateChain by running the LRParser base with tables decoded
 * through ByteCodec, taking tokens from an XPathLexer and handing grammar reductions to a
 * NamespaceAware compiler. initialize must create the compiler before reduce or onStart run.
 * onStart points the compiler back at this statement so its reductions can reach it.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.concurrent.CharArrayStream;

import java.sql.SQLException;

public class XPathStatement extends LRParser {

	protected static final short[][] keywordTable = ByteCodec.shortMatrixFromString("");

	protected static final short[][] operatorTable = ByteCodec.shortMatrixFromString("");

	protected static final short[][] symbolTable = ByteCodec.shortMatrixFromString("");

	protected NamespaceAware compiler;

	XPathLexer lexer = new XPathLexer();

	public short[][] loadRuleTable() {
		return keywordTable;
	}

	public short[][] loadActionTable() {
		return operatorTable;
	}

	public short[][] loadGotoTable() {
		return symbolTable;
	}

	protected void initialize() {
		compiler = new NamespaceAware();
	}

	/**
	 * Each reduction is passed unchanged to the compiler, which builds the node values.
	 */
	public ParseNode reduce(int i, LRParser lrparser, ObjectStack objectstack, int j) throws
	    SQLException {
		return compiler.reduce(i, lrparser, objectstack, j);
	}

	public int startState() {
		return 0;
	}

	public int acceptRule() {
		return 0;
	}

	public int eofSymbol() {
		return 0;
	}

	public int startSymbol() {
		return 1;
	}

	public void onStart() throws SQLException {
		compiler.statement = this;
	}

	public ParseNode nextToken() throws SQLException {
		return lexer.next();
	}

	/**
	 * Gives the lexer a fresh character stream for each query string.
	 */
	public void setQuery(String s) {
		lexer.setInput(new CharArrayStream(s.toCharArray()));
	}

	public final PredicateChain executeQuery(String xpathQuery) throws
	    SQLException {
		try {
			setQuery(xpathQuery);
			ParseNode stmt = parse();
			// The value of the accepted parse node is taken to be the PredicateChain the compiler
			// built.
			return (PredicateChain) stmt.value;
		}
		catch (SQLException ex) {
			// SQLExceptions pass through unchanged. Any other exception becomes one with code
			// 787202, and a null message becomes the text "null" through string concatenation.
			throw ex;
		}
		catch (Exception ex) {
			throw SqlErrors.createSqlException(ex.getMessage() + "", 787202);
		}
	}

}
