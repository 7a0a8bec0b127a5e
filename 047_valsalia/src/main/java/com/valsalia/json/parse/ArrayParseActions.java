/*
 * Builds Java arrays from the reductions of an LR parse. Each reduction takes values off the
 * parser's symbol stack, then starts, extends or converts an ObjectArrayList, and returns a new
 * Symbol tagged with the id of the nonterminal it produces. Lists of numbers and strings grow in
 * place as each element is reduced. The start reduction hands back the finished Object[] and stops
 * the parse.
 */
package com.valsalia.json.parse;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;

/**
 * Semantic actions run on the reductions of {@link LalrParser}.
 */
class ArrayParseActions {

    LalrParser parser;

    /**
     * ts is the parser's symbol stack and par is the index of its top. So par - 0 is the rightmost
     * symbol of the reduced rule, and par - 2 is the one two places to its left. Any actionId with
     * no case ends in the exception below.
     */
    public final com.valsalia.lalr.Symbol performAction(
            int actionId,
            com.valsalia.lalr.LrParser lALRParser,        
            ObjectStack ts,
            int par) 
            throws Exception {
        switch (actionId) {
            // Start rule: the result sits one below the top of the stack, and doneParsing tells
            // the parser to stop after this reduction.
            case 0: {
                Object start_val = null;
                Object RESULT =RESULT = (Object[]) ((com.valsalia.lalr.Symbol) ts.get(par - 1)).value;
                lALRParser.doneParsing();
                return new com.valsalia.lalr.Symbol(0,RESULT);
            }
            
            // Turns the finished list, which sits one below the top symbol, into an Object[]
            // tagged as symbol 1; case 0 then returns it.
            case 1: {
                Object RESULT =null;
                ObjectArrayList oal=(ObjectArrayList) ((com.valsalia.lalr.Symbol) ts.get(par - 1)).value;
                RESULT=oal.toArray();
                return new com.valsalia.lalr.Symbol(1,RESULT);
            }
            
            // Cases 2 and 3 open a new list holding a single number or string, and cases 4 and 5
            // append to it.
            case 2: {
                Object RESULT =null;
                Number num=(Number)((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                ObjectArrayList vs=new ObjectArrayList();
                vs.add(num);
                RESULT=vs;
                return new com.valsalia.lalr.Symbol(2,RESULT);
            }
            
            case 3: {
                Object RESULT =null;
                String string=(String)((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                ObjectArrayList vs=new ObjectArrayList();
                vs.add(string);
                RESULT=vs;
                return new com.valsalia.lalr.Symbol(2,RESULT);
            }
            
            // The list lies two below the new number, skipping the symbol between them. It is
            // changed in place and returned as the same object, so for input 1,2 case 2 yields [1]
            // and this case turns it into [1, 2].
            case 4: {
                Object RESULT =null;
                ObjectArrayList vs=(ObjectArrayList) ((com.valsalia.lalr.Symbol) ts.get(par - 2)).value;
                Number num=(Number)((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                vs.add(num);
                RESULT=vs;
                return new com.valsalia.lalr.Symbol(2,RESULT);
            }
            
            case 5: {
                Object RESULT =null;
                ObjectArrayList vs=(ObjectArrayList) ((com.valsalia.lalr.Symbol) ts.get(par - 2)).value;
                String string=(String) ((com.valsalia.lalr.Symbol) ts.get(par - 0)).value;
                vs.add(string);
                RESULT=vs;
                return new com.valsalia.lalr.Symbol(2,RESULT);
            }
            
        }
        throw new Exception("Invalid action number found in internal parse table");
                
        }
}
