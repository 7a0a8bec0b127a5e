/*
 * Builds the JSON tree from the reductions of JsonTextParser. Each case takes values off the
 * symbol stack and returns a Symbol whose id names the nonterminal produced. Scalars and nested
 * nodes all reduce to id 6. Pairs collect into lists that become an ObjectNode, and values collect
 * into lists that become an ArrayNode. Lists are extended in place as elements arrive, and the
 * start rule returns the root and stops the parse.
 */
package com.valsalia.json.parse;

import com.valsalia.global.JsonNode;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;
import com.valsalia.json.ArrayNode;
import com.valsalia.json.PairNode;
import com.valsalia.json.ObjectNode;

/**
 * Semantic actions run on the reductions of {@link JsonTextParser}.
 */
class ParseActions {

    /**
     * Set by JsonTextParser.userInit before parsing; case 9 reads its customMode and customFlag.
     */
    JsonTextParser parser;

    /**
     * par indexes the top of ts. So par - 0 is the last symbol of the reduced rule, and par - 2 is
     * the one two places to its left.
     */
    public final com.valsalia.lalr.Symbol performAction(
            int actionId,
            com.valsalia.lalr.LrParser lALRParser,
            ObjectStack ts,
            int par)
            throws Exception {
        switch (actionId) {
            case 0: {
                Object start_val = null;
                // The root value sits one below the top of the stack, and doneParsing ends the
                // parse loop after this reduction.
                Object RESULT = RESULT = ((com.valsalia.lalr.Symbol) ts.get(par - 1)).value;
                lALRParser.doneParsing();
                return new com.valsalia.lalr.Symbol(0, RESULT);
            }

            // Cases 1 to 8 each yield symbol 6, the value nonterminal, from a string, true, false,
            // null, a number, a node or an array.
            case 1: {
                Object RESULT = null;
                String s = (String) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                RESULT = s;
                return new com.valsalia.lalr.Symbol(6, RESULT);
            }

            case 2: {
                Object RESULT = null;
                Boolean t = Boolean.TRUE;
                RESULT = t;
                return new com.valsalia.lalr.Symbol(6, RESULT);
            }

            case 3: {
                Object RESULT = null;
                Boolean f = Boolean.FALSE;
                RESULT = f;
                return new com.valsalia.lalr.Symbol(6, RESULT);
            }

            // A JSON null gives a Java null value, which JsonParserFacade wraps in a ValueNode
            // when it is the root.
            case 4: {
                Object RESULT = null;
                RESULT = null;
                return new com.valsalia.lalr.Symbol(6, RESULT);
            }

            case 5: {
                Object RESULT = null;
                Number num = (Number) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                RESULT = num;
                return new com.valsalia.lalr.Symbol(6, RESULT);
            }

            case 6: {
                Object RESULT = null;
                Number num = (Number) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                RESULT = num;
                return new com.valsalia.lalr.Symbol(6, RESULT);
            }

            case 7: {
                Object RESULT = null;
                JsonNode node = (JsonNode) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                RESULT = node;
                return new com.valsalia.lalr.Symbol(6, RESULT);
            }

            case 8: {
                Object RESULT = null;
                ArrayNode array = (ArrayNode) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                RESULT = array;
                return new com.valsalia.lalr.Symbol(6, RESULT);
            }

            // The member list is one below the top and is null when case 10 reduced an empty
            // object. customFlag is passed on only in custom mode; otherwise false is passed.
            case 9: {
                Object RESULT = null;
                com.valsalia.global.ObjectArrayList ol = (com.valsalia.global.ObjectArrayList) ((com.valsalia.lalr.Symbol) ts.get(par - 1)).value;
                ObjectNode obj;
                if (parser.customMode) {
                    obj = new ObjectNode(ol, parser.customFlag);
                } else {
                    obj = new ObjectNode(ol, false);
                }
                RESULT = obj;
                return new com.valsalia.lalr.Symbol(1, RESULT);
            }

            // Cases 10 and 11 give the optional member list, symbol 3: null when it is empty,
            // otherwise the list built by cases 12 and 13.
            case 10: {
                Object RESULT = null;
                RESULT = null;
                return new com.valsalia.lalr.Symbol(3, RESULT);
            }

            case 11: {
                Object RESULT = null;
                com.valsalia.global.ObjectArrayList ens = (com.valsalia.global.ObjectArrayList) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                RESULT = ens;
                return new com.valsalia.lalr.Symbol(3, RESULT);
            }

            case 12: {
                Object RESULT = null;
                PairNode es = (PairNode) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                com.valsalia.global.ObjectArrayList ens = new com.valsalia.global.ObjectArrayList();
                ens.add(es);
                RESULT = ens;
                return new com.valsalia.lalr.Symbol(4, RESULT);
            }

            // Appends to the list two below the new pair, skipping the symbol between them, and
            // returns that same list object.
            case 13: {
                Object RESULT = null;
                com.valsalia.global.ObjectArrayList ens = (com.valsalia.global.ObjectArrayList) ((com.valsalia.lalr.Symbol) ts.get(par - 2)).value;
                PairNode es = (PairNode) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                ens.add(es);
                RESULT = ens;
                return new com.valsalia.lalr.Symbol(4, RESULT);
            }

            case 14: {
                Object RESULT = null;
                // The name sits two below the value with one symbol between them, so for "a":1 the
                // pair is built from "a" and 1.
                String name = (String) ((com.valsalia.lalr.Symbol) ts.get(par - 2)).value;
                Object value = ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                PairNode es = new PairNode(name, value);
                RESULT = es;
                return new com.valsalia.lalr.Symbol(5, RESULT);
            }

            case 15: {
                Object RESULT = null;
                // The value list is one below the top and is null when case 16 reduced an empty
                // array.
                com.valsalia.global.ObjectArrayList ol = (com.valsalia.global.ObjectArrayList) ((com.valsalia.lalr.Symbol) ts.get(par - 1)).value;
                ArrayNode na = new ArrayNode(ol);
                RESULT = na;
                return new com.valsalia.lalr.Symbol(2, RESULT);
            }

            // Cases 16 and 17 give the optional value list, symbol 7, either as null or as the
            // list built by cases 18 and 19.
            case 16: {
                Object RESULT = null;
                RESULT = null;
                return new com.valsalia.lalr.Symbol(7, RESULT);
            }

            case 17: {
                Object RESULT = null;
                com.valsalia.global.ObjectArrayList vs = (com.valsalia.global.ObjectArrayList) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                RESULT = vs;
                return new com.valsalia.lalr.Symbol(7, RESULT);
            }

            case 18: {
                Object RESULT = null;
                Object v = ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                com.valsalia.global.ObjectArrayList vs = new com.valsalia.global.ObjectArrayList();
                vs.add(v);
                RESULT = vs;
                return new com.valsalia.lalr.Symbol(8, RESULT);
            }

            // For [1,2], case 18 makes [1], this case appends 2 to that same list, case 17 passes
            // it on, and case 15 wraps it in an ArrayNode.
            case 19: {
                Object RESULT = null;
                com.valsalia.global.ObjectArrayList vs = (com.valsalia.global.ObjectArrayList) ((com.valsalia.lalr.Symbol) ts.get(par - 2)).value;
                Object v = ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                vs.add(v);
                RESULT = vs;
                return new com.valsalia.lalr.Symbol(8, RESULT);
            }

        }
        throw new Exception("Invalid action number found in internal parse table");

    }
}
