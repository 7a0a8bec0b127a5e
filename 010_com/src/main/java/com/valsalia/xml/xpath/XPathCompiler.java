/*
 * Compiles an XPath expression by feeding tokens from an XPathParser into the table-driven
 * BaseParser and handing each reduction to an XPathEvaluator. parse loads the characters, then
 * runParser pulls tokens through nextToken and calls performAction, and the final symbol's value
 * is the result document.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.parser.BaseParser;
import com.dorlafen.parsing.ParseSymbol;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ObjectStack;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.parse.CharArrayParser;
import com.valsalia.xml.parse.XmlDocument;

/**
 *
 * <p>标题: XPathCompiler </p>
 */
public class XPathCompiler extends BaseParser {
	/** 关键字 */
	protected static final short[][] keywordTable;
	/** 函数 */
	protected static final short[][] functionTable;
	/** 运算符 */
	protected static final short[][] operatorTable;

  protected XPathEvaluator evaluator;/** 语法语义分析器 */
  XPathParser parser = new XPathParser();/** 语法分析器 */

  @Override
  public short[][] getKeywordTable() {return keywordTable;}
  @Override
  public short[][] getFunctionTable() {return functionTable;}
  @Override
  public short[][] getOperatorTable() {return operatorTable;}
  @Override
  protected void initActions() {evaluator = new XPathEvaluator();}
  @Override
  public ParseSymbol performAction(int d, BaseParser codeCompiler, ObjectStack stack, int line_no) throws XQueryException {return evaluator.performAction(d, codeCompiler, stack,line_no);}
  @Override
  public int startState() {return 0;}
  @Override
  public int startProduction() {return 0;}
  @Override
  public int endOfInputSymbol() {return 0;}
  @Override
  public int errorSymbol() {return 1;}
	@Override
	public void userInit() throws XQueryException {evaluator.compiler = this;}

	@Override
	public ParseSymbol nextToken() throws XQueryException {return parser.parseExpression();}

	/**
	 * Only installs the input and does not run the parser; a null expression throws
	 * NullPointerException here.
	 */
	public void parse(String xPathExpression) {parser.setInput(new CharArrayParser(xPathExpression.toCharArray()));}

	public final XmlDocument parseDocument(String xpathExpression) throws XQueryException {
		try {
			parse(xpathExpression);
			// A value that is not an XmlDocument fails the cast and is rewrapped below.
			return (XmlDocument) runParser().value;
		} catch (XQueryException e) {
			// Rethrown unchanged so evaluator errors keep their own code.
			throw e;
		} catch (Exception e) {
			throw new XQueryException(2,"",e.getMessage());
		}
	}
	static {
		keywordTable = ByteUtil.decodeShortTable("");
		functionTable = ByteUtil.decodeShortTable("");
		operatorTable = ByteUtil.decodeShortTable("");
	}
}
