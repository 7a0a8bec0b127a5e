/*
 * Drives the shared LR parsing engine for JSON. It supplies the engine's tables and start and end
 * symbols, and it sends each reduction to ObjectActions. Before parsing, the actions receive a
 * reference back to this parser so they can read the useSpecialList and ordered flags and call
 * emitResult. readToken takes symbol 14 tokens out of the stream and holds their values in
 * pendingList, and emitResult hands those values to the next node a reduction builds.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.json.AbstractJsonNode;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class JsonNodeParser extends LRParser
{
    protected final static short _production_table[][] = {};

    protected final static short _action_table[][] = {};

    protected final static short _reduce_table[][] = {};

    @Override
    public short [][] current() {
		return _production_table;
	}

	@Override
	public short [][] createActionTable() {
		return _action_table;
	}

	@Override
	public short [][] createGotoTable() {
		return _reduce_table;
	}

    JsonLexer lexer = new JsonLexer();
    /**
     * setUp creates this object, and beforeParse links it back to this instance.
     */
    protected ObjectActions actions;
    @Override
    protected void setUp()
    {
        actions = new ObjectActions();
    }

    @Override
    public ParseNode reduce(int actionNumber,
                    LRParser parser,
                    ObjectStack stack,
                    int top) throws Exception
    {
        return actions.executeAction(actionNumber, parser, stack, top);
    }

    @Override
    public int getEofSymbol()
    {
        return 0;
    }

    @Override
    public int getStartProduction()
    {
        return 0;
    }

    @Override
    public int getEofToken()
    {
        return 0;
    }

    @Override
    public int getStartState()
    {
        return 1;
    }

    @Override
    public void beforeParse()throws Exception
    {
        actions.parser = this;
    }

    /**
     * After each hand-off this list is replaced by a new one, so a list already given to a node is
     * never changed later by this parser.
     */
    private ObjectArrayList pendingList = new ObjectArrayList(1);
    @Override
    public ParseNode readToken() throws Exception
    {
        ParseNode tok = lexer.nextToken();

        // symbol 14 carries an extra value that is attached to the next emitted node
        if (tok.symbol == 14)
        {
            pendingList.append(tok.value);
            // The recursion consumes a run of consecutive symbol 14 tokens before a real token is
            // returned, adding one stack frame per token.
            return readToken();
        }

        return tok;
    }

    boolean useSpecialList;
    boolean ordered;

    /**
     * This sets the flags read by ObjectActions and rebinds the lexer. pendingList is left as it
     * is here, while setInputStream clears it.
     */
    public void setInput(Reader reader, boolean useSpecialList, boolean ordered)
    {
        this.useSpecialList = useSpecialList;
        this.ordered = ordered;
        lexer.setReader(reader);
    }


    public void setInputStream(InputStream inStream, boolean useSpecialList, boolean ordered)
    {
        try
        {
            // Decodes as UTF-8. If the runtime rejects that charset name, the catch below falls
            // back to the platform default charset.
            setInput(new InputStreamReader(inStream, "UTF-8"), useSpecialList, ordered);
            if (inStream instanceof FileInputStream)
            {
                String string = lexer.readUtf8Char();
                if (string != null && "UTF-8".equalsIgnoreCase(string))
                {
                }
            }
            pendingList.clear();
        }
        catch (UnsupportedEncodingException e)
        {
            setInput(new InputStreamReader(inStream), useSpecialList, ordered);
        }
        catch (IOException e1)
        {
            //ignore...
        }
    }

    protected void emitResult(AbstractJsonNode node)
    {
        // Values are attached only when something is pending, and a new list then takes their
        // place so the attached list belongs to this node alone.
        if (pendingList.size() > 0)
        {
            node.addExtraValue(pendingList);
            pendingList = new ObjectArrayList(1);
        }
    }
}
