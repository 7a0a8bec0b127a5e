package com.valsalia.parser.token;

import com.valsalia.parsing.Holder;
import com.valsalia.parsing.ParserBase;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ObjectStack;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.ParseTree;
import com.valsalia.xml.CharReader;

public class Parser extends ParserBase {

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

	public short[][] getProductionTable() {
		return productionTable;
	}

	public short[][] getActionTable() {
		return actionTable;
	}

	public short[][] getReduceTable() {
		return reduceTable;
	}
	protected void createDelegate(){
		delegate = new ParserActions();
	}

	public Holder dispatch(int i, ParserBase parser, ObjectStack stack, int n)
			throws XmlException {
		return delegate.doAction(i, parser, stack, n);
	}
	
	public int getStartState() {
		return 0;
	}

	public int getStartProduction() {
		return 0;
	}

	public int getEofSymbol() {
		return 0;
	}

	public int getErrorSymbol() {
		return 1;
	}

	public void attach() throws XmlException {
		delegate.parser = this;
	}
	public Holder nextResult() throws XmlException {
			return lexer.nextToken();
	}
	public void feed(final String xml) {
		lexer.setInput(new CharReader(xml.toCharArray()));
	}
	public final ParseTree parse(final String xml) throws XmlException {
		try{
		feed(xml);
			return (ParseTree) runParser().value;
		}catch (XmlException xsr) {
			throw xsr;
		}catch (Exception e) {
			XmlException xsr = new XmlException(2, "", e.getMessage());
			throw xsr;
		}
	}
}
