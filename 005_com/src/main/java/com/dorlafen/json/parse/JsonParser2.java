package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.json.JsonValue;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class JsonParser2 extends LRParser {


    public short[][] loadRuleTable() {
        return parseTable;
    }


    public short[][] loadActionTable() {
        return actionTable5;
    }

    public short[][] loadGotoTable() {
        return gotoTable5;
    }

    protected void initialize() {
        actions = new ParseActions();
    }

    /**
     * Invoke a user supplied parse action.
     *
     * @param act_num   the internal index of the production.
     * @param parser    A reference to the parser that is performing the parse.
     * @param stack     The current parse stack.
     * @param top       The index of the top element of the parse stack.
     */
    public ParseNode reduce(int act_num, LRParser parser, ObjectStack stack, int top)
            throws Exception {
        return actions.reduce(act_num, parser, stack, top);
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


    protected static final short[][] parseTable = {
    };

    protected static final short[][] actionTable5 = {
    };

    /**
     * The goto table.
     */
    protected static final short[][] gotoTable5 = {
    };

    /**
     * Methods to perform each action.
     */
    protected ParseActions actions ;

    public void onStart() throws Exception {
        actions.parser = this;
    }


    JsonLexer lexer=new JsonLexer();

    // Tokens with id 14 are not passed to the grammar; their values are collected for attachment.
    public ParseNode nextToken() throws Exception {
        ParseNode token = lexer.nextToken();
        if (token.ruleId == 14) {
            valueStack.add(token.value);
            return nextToken();
        }
        return token;
    }

    boolean preserveOrder;
    boolean preserveKeyCase;

    public void beginParse(Reader inputSource, boolean preserveOrder,boolean preserveKeyCase) {
        this.preserveOrder = preserveOrder;
        this.preserveKeyCase = preserveKeyCase;

        lexer.setReader(inputSource);
    }

    public void beginParse(InputStream inputStreamSource, boolean preserveOrder,boolean preserveKeyCase) {
        try {
            beginParse(new InputStreamReader(inputStreamSource, "UTF-8"), preserveOrder, preserveKeyCase);

            if (inputStreamSource instanceof FileInputStream) {
                String fenc = lexer.detectEncoding();
                if ((fenc != null) && ("UTF-8".equalsIgnoreCase(fenc))) {
                }
            }

            valueStack.clear();
        } catch (UnsupportedEncodingException uex) {
            beginParse(new InputStreamReader(inputStreamSource), preserveOrder,preserveKeyCase);
        } catch (IOException ignore) {
        }
    }

    private ObjectList valueStack = new ObjectList(1);

    protected void attachStack(JsonValue jval) {
        final int len = valueStack.size();
        if (len > 0) {
            jval.addAttachment(valueStack);
            valueStack = new ObjectList(1);
        }
    }

}
