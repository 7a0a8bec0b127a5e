/*
 * Supplies the ParseState base class with its parse tables, its token source and its reduction
 * hook for query strings like those in main. Tokens come from an XscdLexer through nextToken, and
 * performAction hands each rule number to ActionHandler.doAction, which builds the rule's value.
 * parseExpression must load the lexer's input before parse() runs, and one parser can be reused by
 * loading new input each time, as main does.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.concurrent.ConnectOptions;
import com.valsalia.xml.XQueryException;

public class XQueryParser extends com.dorlafen.parser.ParseState {

	// Each entry holds a production's left-hand symbol and its right-hand length.
	protected static final short[][] ruleTable = {
		{0,2},{1,2},{1,1},{2,4},{3,0},{3,5},{4,1},{4,2},{4,2},{4,2},{4,4},
		{4,4},{5,1},{5,3},{5,3},{7,2},{7,3},{7,1},{7,2},{7,1},{7,2},{8,1},{8,1},
		{6,2},{9,3},
	};

	/**
	 * Rows are lists of short pairs, each closed by a pair whose first entry is -1; this array is
	 * what getActionTable returns.
	 */
	protected static final short[][] gotoTable = {
		{5,3,-1,-5},{-1,-3},{-1,-5},{6,7,7,8,-1,0},{0,6,-1,0},{-1,-1},{2,38,-1,0},
		{9,10,10,9,-1,0},{11,14,12,27,13,18,14,19,-1,0},{11,14,12,13,13,18,14,19,
		-1,-7},{8,12,-1,0},{-1,-4},{-1,-22},{12,13,13,18,-1,0},{9,26,10,25,-1,-8},
		{15,21,-1,-18},{-1,-13},{-1,-23},{15,21,-1,-20},{-1,-21},{17,22,-1,0},
		{16,23,-1,0},{-1,-25},{-1,-19},{11,14,12,13,13,18,14,19,-1,0},{11,14,12,27,
		13,18,14,19,-1,0},{18,30,-1,-22},{-1,-11},{-1,-14},{-1,-24},{-1,-15},
		{15,21,-1,-16},{-1,-17},{-1,-10},{9,36,10,25,-1,-9},{11,14,12,27,13,18,14,
		19,-1,0},{-1,-12},{4,39,-1,0},{3,40,-1,0},{-1,-6},{-1,-2},
	};

	/**
	 * Laid out the same way, with every row ending in -1, -1; getGotoTable returns this array, so
	 * edits here change what the engine receives as its goto table.
	 */
	protected static final short[][] actionTable = { 
			{1,4,2,1,3,3,-1,-1},{-1,-1},{2,40,3,3,-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,
			-1},{4,10,-1,-1},{5,34,6,33,7,16,8,15,-1,-1},{5,14,7,16,8,15,-1,-1},{-1,
			-1},{-1,-1},{-1,-1},{8,31,-1,-1},{-1,-1},{9,23,-1,-1},{-1,-1},{-1,-1},{9,
			19,-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{7,30,8,15,-1,-1},{6,27,
			7,28,8,15,-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{9,32,-1,-1},{-1,
			-1},{-1,-1},{-1,-1},{6,36,7,28,8,15,-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,
			-1},{-1,-1},
	};

	/**
	 * Created by initActions; performAction uses it with no null check, so initActions must have
	 * been called before the first reduction.
	 */
	protected ActionHandler actionHandler;

	ConnectOptions context;
	/**
	 * Built in the constructor with a reference to this parser; parseExpression loads each query
	 * into it and nextToken forwards to it.
	 */
	XscdLexer queryEngine;
	String schemaUri = null;



	/***********************************************************************/
	/******** Methods representing the parsing engine's interface *********/
	/***********************************************************************/

	public short[][] getRuleTable() { return ruleTable; }
	// gotoTable holds the shifts and reductions by terminal, and actionTable the states after a
	// reduction by nonterminal, so each is handed on as the table the engine reads for that.
	public short[][] getGotoTable() { return actionTable; }
	/**
	 * The two getters cross over, so a change to either table must follow which getter returns it,
	 * not the field name.
	 */
	public short[][] getActionTable() { return gotoTable; }
	protected void initActions() {
		actionHandler = new ActionHandler();
	}


	/**
	 * Returns doAction's ParseItem unchanged, so the symbol it carries is the left-hand symbol of
	 * rule actionNumber in ruleTable.
	 */
	public com.dorlafen.parser.ParseItem performAction(int actionNumber, com.dorlafen.parser.ParseState parseEngine,
					com.dorlafen.global.ParseStack parseStack, int ruleStartIndex) throws XQueryException {
		return actionHandler.doAction(actionNumber, parseEngine, parseStack, ruleStartIndex);
	}

	/**
	 * Parsing starts in state 0 with rule 0, the two-symbol rule whose action calls doneParsing;
	 * symbol 0 marks end of input and symbol 1 marks errors.
	 */
	public int getInitialState() { return 0; }
	public int getStartProduction() { return 0; }
	public int getEofSymbol() { return 0; }
	public int getErrorSymbol() { return 1; }
	public com.dorlafen.parser.ParseItem nextToken() throws XQueryException {
		return queryEngine.nextToken();
	}

	/**
	 * Parses a fixed set of sample queries with one reused parser, printing each with a 1-based
	 * number before parsing it.
	 */
	public static void main(String[] args) {
		try {
			ConnectOptions context = new ConnectOptions(0, null, null, null);
			XQueryParser appQueryer = new XQueryParser(context);
			String xscd_queries[] = {
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:name)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:street)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:city)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:state)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:zip)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/@country)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:name)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:street)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:city)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:state)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:zip)",
					"schemaURI#"+"xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/schemaAttribute::country)",

					"schemaURI#"+"xscd(/~Items)",
					"schemaURI#"+"xscd(/~Items/item)",
					"schemaURI#"+"xscd(/~Items/item/~0)",
					"schemaURI#"+"xscd(/~Items/item/productName)",
					"schemaURI#"+"xscd(/~Items/item/quantity)",
					"schemaURI#"+"xscd(/~Items/item/quantity/~0)",
					"schemaURI#"+"xscd(/~Items/item/quantity/~0/facet::maxExclusive)",
					"schemaURI#"+"xscd(/~Items/item/USPrice)",
					"schemaURI#"+"xscd(/comment)",
					"schemaURI#"+"xscd(/~Items/item/shipDate)",
					"schemaURI#"+"xscd(/~Items/item/@partNum)",
					"schemaURI#"+"xscd(/type::Items)",
					"schemaURI#"+"xscd(/type::Items/model::sequence/schemaElement::item)",
					"schemaURI#"+"xscd(/type::Items/model::sequence/schemaElement::item/type::0)",
					"schemaURI#"+"xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::productName)",
					"schemaURI#"+"xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::quantity)",
					"schemaURI#"+"xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::quantity/type::0)",
					"schemaURI#"+"xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::quantity/type::0/facet::maxExclusive)",
					"schemaURI#"+"xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::USPrice)",
					"schemaURI#"+"xscd(/schemaElement::comment)",
					"schemaURI#"+"xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::shipDate)",
					"schemaURI#"+"xscd(/type::Items/model::sequence/schemaElement::item/type::0/schemaAttribute::partNum)",
			};
			for (int i = 0; i < xscd_queries.length; i++) {
				System.out.println((i+1)+":"+xscd_queries[i]);
				appQueryer.parseExpression(xscd_queries[i]);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/***********************************************************************/
	/*********************** Other interface methods ***********************/
	/***********************************************************************/

	public XQueryParser(ConnectOptions context) {
		this.context = context;
		queryEngine = new XscdLexer(this);
	}

	/**
	 * setInput has to come first so parse() reads this query; an XQueryException is rethrown as
	 * is, while any other exception is wrapped in a new XQueryException that keeps its message.
	 */
	protected void parseExpression(String exp) throws XQueryException {
		try {
			queryEngine.setInput(exp);
			parse();
		} catch (XQueryException e) {
			throw e;
		} catch (Exception e) {
			throw new XQueryException(787202, "3", e.getMessage());
		}
	}

}
