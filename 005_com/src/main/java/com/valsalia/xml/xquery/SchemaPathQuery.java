/*
 * Parses schema component path query strings with a table-driven LR parser built on LRParser. The
 * three static tables give the base class its grammar data through the load methods, QueryEngine
 * feeds tokens through nextToken, and each reduction is handed to an XPathSemanticActions instance
 * that returns the resulting ParseNode. The constructor creates the engine and initialize creates
 * the semantic actions. parseQuery then loads the input into the engine before calling the
 * inherited parse, and it reports every failure as an XmlException.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.XmlException;

/**
 * XML Schema Component Path Language.
 * <p/>
 * XML Schema Component can be selected by simple path expression defined here.
 * For example:
 * "http://www.example.com/po.xsd#xscd(/schemaElement::purchaseOrder)"
 */
public class SchemaPathQuery extends LRParser {
    /**
     * Static rule data returned by loadRuleTable: 25 rows of two values each. The array is shared
     * by every instance, and its contents can still be changed at run time, since static final in
     * Java fixes only the reference and not the array elements.
     */
    protected static final short[][] ruleTable4 = {         // rule table
            {0, 2},
            {1, 2},
            {1, 1},
            {2, 4},
            {3, 0},
            {3, 5},
            {4, 1},
            {4, 2},
            {4, 2},
            {4, 2},
            {4, 4},
            {4, 4},
            {5, 1},
            {5, 3},
            {5, 3},
            {7, 2},
            {7, 3},
            {7, 1},
            {7, 2},
            {7, 1},
            {7, 2},
            {8, 1},
            {8, 1},
            {6, 2},
            {9, 3},
    };
    /**
     * Action data returned by loadActionTable, with one row for each of s0 to s40 (41 rows). Each
     * row is a flat run of value pairs closed by a pair whose first value is -1. Any edit must
     * keep that closing pair last and keep each row at the position its sN label shows, because
     * rows are found by array index and not by label.
     */
    protected static final short[][] actionTable4 = { // action table
            // s0
            {
                    5, 3,
                    -1, -5,
            },
            // s1
            {
                    -1, -3,
            },
            // s2
            {
                    -1, -5,
            },
            // s3
            {
                    6, 7,
                    7, 8,
                    -1, 0,
            },
            // s4
            {
                    0, 6,
                    -1, 0,
            },
            // s5
            {
                    -1, -1,
            },
            // s6
            {
                    2, 38,
                    -1, 0,
            },
            // s7
            {
                    9, 10,
                    10, 9,
                    -1, 0,
            },
            // s8
            {
                    11, 14,
                    12, 27,
                    13, 18,
                    14, 19,
                    -1, 0,
            },
            // s9
            {
                    11, 14,
                    12, 13,
                    13, 18,
                    14, 19,
                    -1, -7,
            },
            // s10
            {
                    8, 12,
                    -1, 0,
            },
            // s11
            {
                    -1, -4,
            },
            // s12
            {
                    -1, -22,
            },
            // s13
            {
                    12, 13,
                    13, 18,
                    -1, 0,
            },
            // s14
            {
                    9, 26,
                    10, 25,
                    -1, -8,
            },
            // s15
            {
                    15, 21,
                    -1, -18,
            },
            // s16
            {
                    -1, -13,
            },
            // s17
            {
                    -1, -23,
            },
            // s18
            {
                    15, 21,
                    -1, -20,
            },
            // s19
            {
                    -1, -21,
            },
            // s20
            {
                    17, 22,
                    -1, 0,
            },
            // s21
            {
                    16, 23,
                    -1, 0,
            },
            // s22
            {
                    -1, -25,
            },
            // s23
            {
                    -1, -19,
            },
            // s24
            {
                    11, 14,
                    12, 13,
                    13, 18,
                    14, 19,
                    -1, 0,
            },
            // s25
            {
                    11, 14,
                    12, 27,
                    13, 18,
                    14, 19,
                    -1, 0,
            },
            // s26
            {
                    18, 30,
                    -1, -22,
            },
            // s27
            {
                    -1, -11,
            },
            // s28
            {
                    -1, -14,
            },
            // s29
            {
                    -1, -24,
            },
            // s30
            {
                    -1, -15,
            },
            // s31
            {
                    15, 21,
                    -1, -16,
            },
            // s32
            {
                    -1, -17,
            },
            // s33
            {
                    -1, -10,
            },
            // s34
            {
                    9, 36,
                    10, 25,
                    -1, -9,
            },
            // s35
            {
                    11, 14,
                    12, 27,
                    13, 18,
                    14, 19,
                    -1, 0,
            },
            // s36
            {
                    -1, -12,
            },
            // s37
            {
                    4, 39,
                    -1, 0,
            },
            // s38
            {
                    3, 40,
                    -1, 0,
            },
            // s39
            {
                    -1, -6,
            },
            // s40
            {
                    -1, -2,
            },
    };
    /**
     * Goto data returned by loadGotoTable, laid out like the action table: 41 rows for s0 to s40,
     * each a run of pairs closed by -1, -1. A row that holds only the closing pair has no entries.
     */
    protected static final short[][] gotoTable4 = { // goto table
            // s0
            {
                    1, 4,
                    2, 1,
                    3, 3,
                    -1, -1,
            },
            // s1
            {
                    -1, -1,
            },
            // s2
            {
                    2, 40,
                    3, 3,
                    -1, -1,
            },
            // s3
            {
                    -1, -1,
            },
            // s4
            {
                    -1, -1,
            },
            // s5
            {
                    -1, -1,
            },
            // s6
            {
                    -1, -1,
            },
            // s7
            {
                    4, 10,
                    -1, -1,
            },
            // s8
            {
                    5, 34,
                    6, 33,
                    7, 16,
                    8, 15,
                    -1, -1,
            },
            // s9
            {
                    5, 14,
                    7, 16,
                    8, 15,
                    -1, -1,
            },
            // s10
            {
                    -1, -1,
            },
            // s11
            {
                    -1, -1,
            },
            // s12
            {
                    -1, -1,
            },
            // s13
            {
                    8, 31,
                    -1, -1,
            },
            // s14
            {
                    -1, -1,
            },
            // s15
            {
                    9, 23,
                    -1, -1,
            },
            // s16
            {
                    -1, -1,
            },
            // s17
            {
                    -1, -1,
            },
            // s18
            {
                    9, 19,
                    -1, -1,
            },
            // s19
            {
                    -1, -1,
            },
            // s20
            {
                    -1, -1,
            },
            // s21
            {
                    -1, -1,
            },
            // s22
            {
                    -1, -1,
            },
            // s23
            {
                    -1, -1,
            },
            // s24
            {
                    7, 30,
                    8, 15,
                    -1, -1,
            },
            // s25
            {
                    6, 27,
                    7, 28,
                    8, 15,
                    -1, -1,
            },
            // s26
            {
                    -1, -1,
            },
            // s27
            {
                    -1, -1,
            },
            // s28
            {
                    -1, -1,
            },
            // s29
            {
                    -1, -1,
            },
            // s30
            {
                    -1, -1,
            },
            // s31
            {
                    9, 32,
                    -1, -1,
            },
            // s32
            {
                    -1, -1,
            },
            // s33
            {
                    -1, -1,
            },
            // s34
            {
                    -1, -1,
            },
            // s35
            {
                    6, 36,
                    7, 28,
                    8, 15,
                    -1, -1,
            },
            // s36
            {
                    -1, -1,
            },
            // s37
            {
                    -1, -1,
            },
            // s38
            {
                    -1, -1,
            },
            // s39
            {
                    -1, -1,
            },
            // s40
            {
                    -1, -1,
            },
    };
    /**
     * Configuration object supplied to the constructor and kept for the lifetime of this parser.
     */
    StorageConfig context;
    /**
     * Token source for nextToken. It is created in the constructor with a reference back to this
     * parser, and parseQuery gives it the text to scan before each parse.
     */
    QueryEngine engine;
    /**
     * Semantic actions that build ParseNodes during reduce. The field stays null until initialize
     * runs, so reduce depends on that call having happened first.
     */
    protected XPathSemanticActions parser;
    String lastError = null;

    /**
     * Each load method hands back the shared static array itself rather than a copy, so a caller
     * that writes into it changes the tables for every instance.
     */
    public short[][] loadRuleTable() {
        return ruleTable4;
    }

    public short[][] loadActionTable() {
        return actionTable4;
    }

    public short[][] loadGotoTable() {
        return gotoTable4;
    }

    /**
     * Creates a new semantic-action object on each call, replacing any earlier one.
     */
    protected void initialize() {
        parser = new XPathSemanticActions();
    }

    /**
     * Passes the action number, the parser, the value stack and right unchanged to the semantic
     * actions and returns whatever node they produce. Any XmlException they throw propagates to
     * the caller.
     */
    public ParseNode reduce(final int action, final LRParser lr, final ObjectStack stack, final int right) throws XmlException {
        return parser.performAction(action, lr, stack, right);
    }

    /**
     * Returns 0, which is the index of the s0 row in both the action and goto tables.
     */
    public int startState() {
        return 0;
    }

    public int acceptRule() {
        return 0;
    }

    /**
     * Zero here is the same value as TokenKinds.TOKEN_EOF.
     */
    public int eofSymbol() {
        return 0;
    }

    public int startSymbol() {
        return 1;
    }

    /**
     * Delegates to the engine, which reads from the text most recently passed to setInput in
     * parseQuery.
     */
    public ParseNode nextToken() throws XmlException {
        return engine.nextToken();
    }

    /**
     * Demonstration driver that parses a fixed list of query strings in order, printing each one
     * with a 1-based number before parsing it. It prints no parse results, so the only further
     * output comes from a failure.
     */
    public static void runSample(String[] args) {
        try {
            StorageConfig cntxt = new StorageConfig(0, null, null, null);

            SchemaPathQuery parser = new SchemaPathQuery(cntxt);

            // The samples come in four groups: abbreviated paths that use a declared namespace
            // prefix, the same paths in fully spelled axis form, and then abbreviated and axis
            // forms without a prefix.
            String source[] = {
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:name)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:street)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:city)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:state)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/p:zip)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/~p:USAddress/@country)",

                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:name)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:street)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:city)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:state)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/model::sequence/schemaElement::p:zip)",
                    "schemaURI#xmlns(p=http://example.com/schema/po)xscd(/type::p:USAddress/schemaAttribute::country)",

                    "schemaURI#xscd(/~Items)",
                    "schemaURI#xscd(/~Items/item)",
                    "schemaURI#xscd(/~Items/item/~0)",
                    "schemaURI#xscd(/~Items/item/productName)",
                    "schemaURI#xscd(/~Items/item/quantity)",
                    "schemaURI#xscd(/~Items/item/quantity/~0)",
                    "schemaURI#xscd(/~Items/item/quantity/~0/facet::maxExclusive)",
                    "schemaURI#xscd(/~Items/item/USPrice)",
                    "schemaURI#xscd(/comment)",
                    "schemaURI#xscd(/~Items/item/shipDate)",
                    "schemaURI#xscd(/~Items/item/@partNum)",

                    "schemaURI#xscd(/type::Items)",
                    "schemaURI#xscd(/type::Items/model::sequence/schemaElement::item)",
                    "schemaURI#xscd(/type::Items/model::sequence/schemaElement::item/type::0)",
                    "schemaURI#xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::productName)",
                    "schemaURI#xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::quantity)",
                    "schemaURI#xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::quantity/type::0)",
                    "schemaURI#xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::quantity/type::0/facet::maxExclusive)",
                    "schemaURI#xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::USPrice)",
                    "schemaURI#xscd(/schemaElement::comment)",
                    "schemaURI#xscd(/type::Items/model::sequence/schemaElement::item/type::0/model::sequence/schemaElement::shipDate)",
                    "schemaURI#xscd(/type::Items/model::sequence/schemaElement::item/type::0/schemaAttribute::partNum)",
            };

            // A single try surrounds the whole loop, so the first query that throws ends the run
            // and the remaining samples are skipped. For example, a failure at entry 3 prints
            // entries 1 to 3 and then the error.
            for (int i = 0; i < source.length; i++) {
                System.out.println((i + 1) + ":" + source[i]);
                parser.parseQuery(source[i]);
            }
        } catch (Exception d) {
            // Prints the message and then the full stack trace. The exception is not rethrown, so
            // callers of runSample never see it.
            System.out.println(d.getMessage());
            d.printStackTrace();
        }
    }

    /**
     * No semantic actions are created here, so initialize is still needed before any reduce. The
     * context is assigned before the engine receives its reference to this object.
     */
    public SchemaPathQuery(StorageConfig context) {
        this.context = context;
        this.engine = new QueryEngine(this);
    }

    /**
     * Runs one full parse of the given string and returns nothing. Results reach the caller only
     * through what the semantic actions do during reductions.
     */
    protected void parseQuery(String i) throws XmlException {
        try {
            // The input must be set before parse, because nextToken reads its tokens from the
            // engine.
            engine.setInput(i);
            parse();
        } catch (XmlException o) {
            // An XmlException is rethrown as is, so its code and message are kept. Without this
            // clause, the next catch would wrap it again.
            throw o;
        } catch (Exception e) {
            // Any other exception, including runtime ones such as a NullPointerException, is
            // wrapped with the fixed code and argument shown and carries over the original
            // message.
            throw new XmlException(787202, "3", e.getMessage());
        }
    }
}
