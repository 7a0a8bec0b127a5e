/*
 * Adapts the shared LR parsing base to one grammar. It hands out three static tables through
 * getters, sends reductions to a ParserActions delegate, and takes tokens from its own Lexer. The
 * delegate stays null until createScanner runs, and init then points the delegate's parser field
 * back here, so both must run before any reduction. The public parse(String) feeds the text to the
 * lexer, runs parseBody and returns the result as a ParseTree.
 */
package com.valsalia.parser.token;

import com.valsalia.parser.Holder;
import com.valsalia.parser.LrParser;
import com.valsalia.parser.ParseBase;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ObjectList;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.ParseTree;
import com.valsalia.xml.CharSlice;

public class Parser extends ParseBase {

	public Parser() {
	}

	// parse tables, unpacked once when the class is loaded
	final static protected short[][] productionTable = ByteCodec
			.unpackTable("");

	final static protected short[][] actionTable = ByteCodec
			.unpackTable("");

	final static protected short[][] reduceTable = ByteCodec
			.unpackTable("");
	
	protected ParserActions delegate;
	Lexer lexer = new Lexer();

	public short[][] getTokenTable() {
		return productionTable;
	}

	public short[][] getOperatorTable() {
		return actionTable;
	}

	public short[][] getFunctionTable() {
		return reduceTable;
	}
	protected void createScanner(){
		delegate = new ParserActions();
	}

	/**
	 * Passes the reduction number, parser, value stack and count to the delegate unchanged, and
	 * returns its Holder.
	 */
	public Holder parse(int i, LrParser parser, ObjectList stack, int n)
			throws XmlException {
		return delegate.doAction(i, parser, stack, n);
	}
	
	public int getMode() {
		return 0;
	}

	public int getKind() {
		return 0;
	}

	public int getDialect() {
		return 0;
	}

	public int getVersion() {
		return 1;
	}

	public void init() throws XmlException {
		delegate.parser = this;
	}
	public Holder nextStatement() throws XmlException {
			return lexer.nextToken();
	}
	public void feed(final String xml) {
		lexer.setInput(new CharSlice(xml.toCharArray()));
	}
	/**
	 * Puts the text into the lexer first, so parseBody pulls tokens through nextStatement from
	 * this input.
	 */
	public final ParseTree parse(final String xml) throws XmlException {
		try{
		feed(xml);
			return (ParseTree) parseBody().value;
		}catch (XmlException xsr) {
			throw xsr;
		}catch (Exception e) {
			XmlException xsr = new XmlException(2, "", e.getMessage());
			throw xsr;
		}
	}
}
