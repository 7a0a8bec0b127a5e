/*
 * Builds a node tree from text by running the inherited table-driven parser over a lexer and an
 * action object, and stores the result in a DocumentBody whose delegate becomes the root node.
 * Each entry point (a file, an SQL string, a stream, or a byte region of an earlier parse) clears
 * the pool, installs a fresh input source on the lexer and then parses. Large cached files are
 * parsed on another thread while the caller waits only until the root appears. Nodes are made in
 * createNodeFor, and text tokens held back by nextToken are attached to the next node made. Nodes
 * made during a background parse with a connection can be lazy placeholders that parseInto fills
 * later.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ArraySource;
import com.dorlafen.concurrent.BlockSource;
import com.dorlafen.concurrent.BufferedSource;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.SourceRegion;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.DataHandle;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseContext;
import com.dorlafen.global.ParseStack;
import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.valsalia.xml.DelegatingSequence;
import com.valsalia.xml.DocumentBody;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.FileSource;
import com.valsalia.xml.parse.LazyNode;
import com.valsalia.xml.parse.ParseNode;
import com.valsalia.xml.parse.ResultHolder;
import com.valsalia.xml.parse.StreamSource;
import com.valsalia.xml.parse.StringSource;
import com.valsalia.xml.parse.XmlParseWorker;
import java.io.InputStream;
import java.sql.SQLException;

public class NodeTreeBuilder extends XmlParseWorker {

    // State table ......................................................
    protected final static short[][] stateTable = {
            { 0, 2 }, { 1, 1 }, { 1, 1 }, { 1, 2 }, { 1, 2 }, { 1, 2 }, { 1, 2 },
            { 1, 2 }
    };

    // Goto table .......................................................
    protected final static short[][] gotoTable = { { 2, 2, 6, 3, -1, 0 },
            { -1, -3 }, { -1, -2 }, { 0, 10, 2, 6, 3, 7, 4, 9, 5, 5, 6, 8, -1,
                    0 }, { -1, -6 }, { -1, -4 }, { -1, -5 }, { -1, -8 },
            { -1, -7 }, { -1, -1 } };

    // Action table .....................................................
    protected final static short[][] actionTable = { { 1, 3, -1, -1 },
            { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
            { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };

    /**
     * Created by initActions; performAction hands every action index to it, and initParser points
     * it back at this builder and the current document.
     */
    protected JsonParseActions saxHandler;

    /**
     * Lexer that reads from whichever input source the last entry point installed; nextToken pulls
     * tokens from it.
     */
    SqlLexer parserState;

    /**
     * Holds the result tree; its delegate is set when the node at total depth zero is created, and
     * openReader polls for that delegate.
     */
    DelegatingSequence document;

    /**
     * Current input source; hasPendingInput also tests it when a parse fails.
     */
    ResultHolder parseSource;

    boolean finished;

    boolean threadedParse;

    /**
     * Passed to each FileSource that openReader builds.
     */
    String encoding = null;

    /**
     * True only while run() is executing; createNode allows lazy nodes only then.
     */
    private boolean inRunThread;

    /**
     * When set by executeLoad, this node stands in for the node created at pool depth zero, so a
     * region reparse fills an existing node instead of making a new root.
     */
    protected XmlNode currentNode;

    /**
     * Text token values gathered by nextToken; attachPendingText moves them to a node and starts
     * an empty list.
     */
    private ExprList pendingText = new ExprList(1);

    public short[][] getRuleTable() {
        return stateTable;
    }

    public short[][] getGotoTable() {
        return gotoTable;
    }

    public short[][] getActionTable() {
        return actionTable;
    }

    protected void initActions() {
        saxHandler = new JsonParseActions();
    }

    /**
     * The action number and parser stack go to saxHandler unchanged, so the tables above and
     * JsonParseActions must agree on numbering.
     */
    public ParseItem performAction(int idx, ParseState parseState,
            ParseStack stack, int stackDepth) throws Exception {
        return saxHandler.executeAction(idx, parseState, stack, stackDepth);
    }

    public int getInitialState() {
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

    public void initParser() throws Exception {
        // Relies on saxHandler having been made by initActions, and gives it the document that is
        // current at this call.
        saxHandler.jsonBuilder = this;
        saxHandler.document = document;
    }

    // Lexer Interface .................................................

    public ParseItem nextToken() throws Exception {
        // Kind 7 tokens never reach the parser, and consecutive ones are consumed in a loop.
        ParseItem result = parserState.nextToken();

        // Text tokens are collected and attached to the next node
        while (result.kind == 7) {
            // Queued values wait until the next node is created or the parse ends, and
            // attachPendingText then hands them over.
            pendingText.add(result.value);
            result = parserState.nextToken();
        }
        return result;
    }

    /**
     * True when a source exists and reports itself closed; parseInternal uses it to decide whether
     * a parse SQLException is rethrown.
     */
    protected boolean hasPendingInput() {
        return parseSource != null && parseSource.isClosed();
    }

    public NodeTreeBuilder(ParserPool pool, ConnectOptions options) {
        super(pool, options);
        // The lexer is given this builder.
        parserState = new SqlLexer(this);
    }

    // Parse Block .......................................................

    private void ensureReady() {
        if (currentNode == null) {

        }

        // Clears the node pool so that depth counting in createNodeFor starts from zero for the
        // new parse.
        pool.clear();
    }

    public FileSource openReader(FileObject source,
        FileHandle handle, boolean allowCache) throws SQLException {
        try {
            ensureReady();

            // A fresh document per call, so the previous tree is not touched.
            document = new DocumentBody();

            parseSource = null;
            parseSource = new FileSource(document, source, handle, context,
                encoding);
            parserState.setParserInput(parseSource);

            // Lazy nodes are used only when the context has a positive cache size.
            cacheEnabled = context.cacheSize > 0;

            long objectSize = source.length();

            // An empty source is not parsed; the caller gets a FileSource over an empty document.
            if (objectSize != 0) {
                if (connection == null) {
                    // Large sources are parsed in a background thread
                    if (allowCache && objectSize > 64 * 128 * 1024) {
                        // The threshold is 64 * 128 * 1024 = 8,388,608 bytes and applies only when
                        // caching is allowed; smaller files parse inline.
                        Thread thread = new Thread(this);
                        // A daemon thread, so an unfinished parse does not keep the JVM alive.
                        thread.setDaemon(true);
                        thread.start();

                        int count = 0;

                        // Waits only for the root element, not for the whole parse: it polls every
                        // millisecond and gives up after more than 5000 polls, about five seconds.
                        // An interrupt ends the wait quietly and the source is returned as it is.
                        while (document.getDelegate() == null) {
                            try {
                                Thread.sleep(1L);
                                count++;
                            } catch (InterruptedException exception) {
                                break;
                            }

                            if (count > 5000) {
                                throw ExceptionFactory
                                    .create("Failed to get a root element in 5 seconds",
                                                 270336);
                            }
                        }
                    } else {
                        parseInternal();
                    }
                } else {
                    if (allowCache) {
                        // Hands this builder to the connection's executor; the wait below also
                        // ends early if the connection closes.
                        connection.getExecutor().enqueue(this);

                        int count = 0;

                        while (document.getDelegate() == null
                                && !connection.isClosed()) {
                            try {
                                Thread.sleep(1L);
                                count++;
                            } catch (InterruptedException exception) {
                                break;
                            }

                            if (count > 5000) {
                                throw ExceptionFactory
                                    .create("Failed to get a root element in 5 seconds",
                                                 270336);
                            }
                        }
                    } else {
                        parseInternal();
                    }
                }
            }

            return (FileSource) parseSource;
        } catch (SQLException exception) {
            // SQLExceptions pass through unchanged; anything else is wrapped with its message and
            // the same code.
            throw exception;
        } catch (Throwable exception) {
            throw ExceptionFactory.create(exception.getMessage(),
                                             270336);
        }
    }

    public DelegatingSequence createCommand(String sql) throws SQLException {
        try {
            ensureReady();

            document = new DocumentBody();
            parseSource = new StringSource(sql, false);
            parserState.setParserInput(parseSource);

            // String input is parsed inline on the calling thread with caching off.
            cacheEnabled = false;

            parseInternal();

            return document;
        } catch (SQLException exception) {
            throw exception;
        } catch (Throwable exception) {
            throw ExceptionFactory.create(exception.getMessage(),
                                             270336);
        }
    }

    public DelegatingSequence parseStream(InputStream is)
        throws SQLException {
        try {
            ensureReady();

            document = new DocumentBody();
            parseSource = new StreamSource(is, false);
            parserState.setParserInput(parseSource);

            cacheEnabled = false;
            parseInternal();

            return document;
        } catch (SQLException exception) {
            throw exception;
        } catch (Throwable exception) {
            throw ExceptionFactory.create(exception.getMessage(),
                                             270336);
        }
    }

    /**
     * Entry point for the background thread or executor; failures are only printed, because
     * openReader's caller learns about progress only through the root polling.
     */
    public void run() {
        try {
            inRunThread = true;
            parseInternal();
        } catch (SQLException exception) {
            exception.printStackTrace();
        } catch (Throwable exception) {
            exception.printStackTrace();
        } finally {
            inRunThread = false;
        }
    }

    private void parseInternal() throws Throwable {
        try {
            parse();

            // resetState runs before the open-root check, so parser state is reset even when that
            // check throws.
            resetState();

            // A root still marked open after parsing means its end was never seen, and it is
            // reported by name.
            if (document != null
                                    && document.getDelegate() instanceof ParseNode
                                    && ((ParseNode) document.getDelegate())
                                        .isOpen()) {
                throw ExceptionFactory
                    .create(document.getDelegate().getNameText()
                                              + " is not closed.", 270336);
            }

            // Text left after the last node goes to the root.
            attachPendingText(document.getDelegate());
        } catch (SQLException exception) {
            // Open elements left in the pool are given length zero before the error is handled.
            closeOpenElements(null);

            // Any failure is swallowed when the connection has closed; an SQLException is also
            // swallowed unless the source is closed.
            if ((connection == null || !connection.isClosed())
                    && hasPendingInput()) {
                throw exception;
            }
        } catch (Throwable exception) {
            closeOpenElements(null);

            if (connection == null || !connection.isClosed()) {
                throw exception;
            }
        }
    }

    /**
     * The given node, if it is an open ParseNode, and then open ParseNodes in the pool from the
     * bottom up are given length zero; the walk stops at the first pool entry that is not a
     * ParseNode.
     */
    protected void closeOpenElements(XmlNode stack) {
        if (stack != null && stack instanceof ParseNode) {
            ParseNode element = (ParseNode) stack;

            if (element.isOpen()) {
                element.setLength(0L);
            }
        }

        for (int i = 0; i < pool.size(); i++) {
            XmlNode item = (XmlNode) pool.get(i);

            if (!(item instanceof ParseNode)) {
                break;
            }

            ParseNode element = (ParseNode) item;

            if (element.isOpen()) {
                element.setLength(0L);
            }
        }
    }

    protected XmlNode createNode(ParseItem token) {
        // Lazy handling needs both a running background parse and a connection, since lazy nodes
        // are started on the connection's executor.
        return createNodeFor(token, inRunThread && connection != null);
    }

    protected XmlNode createNodeFor(ParseItem token, boolean lazy) {
        byte type;

        // Subkinds 31 and 33 keep their own value as the node type and any other becomes 34; for
        // example subKind 40 yields type 34.
        switch (token.subKind) {
            case 31:
            case 33:
                type = (byte) token.subKind;
                break;
            default:
                type = 34;
                break;
        }

        int depth = pool.size();
        XmlNode me = null;

        // At depth zero during executeLoad, the existing node is returned instead of a new one.
        if (depth == 0 && currentNode != null) {
            me = currentNode;
        } else {
            if (lazy) {
                ParseNode parentNode = (ParseNode) (depth == 0 ? currentNode
                    : pool.get(pool.size() - 1));
                // Nodes at total depth two or more become lazy when caching is on; for example
                // baseDepth 1 and pool depth 1 give 2, so a LazyNode. The root (total 0) is never
                // lazy, so it can become the document delegate below.
                boolean useLazy = baseDepth + depth >= 2 && cacheEnabled;

                if (useLazy) {
                    me = new LazyNode(parentNode, null, token,
                        connection, false, null);
                    me.setNodeType(type);
                    attachPendingText(me);
                } else {
                    me = new ParseNode(parentNode, null, token);
                    me.setNodeType(type);

                    if (baseDepth + depth == 0) {
                        if (document != null) {
                            document.setDelegate(me);
                        }
                    }

                    attachPendingText(me);
                }

                // Every node on this path is started on the executor with a timeout of 1000.
                me.start(parseSource, connection.getExecutor());
                me.setTimeout(1000);

                // Flush the parent after every batch of children
                if (parentNode != null
                                        && (parentNode.getDelay() % (parentNode.getTimeout() + 1)) == parentNode
                                            .getTimeout()) {
                    // With parent timeout T, the parent is scheduled when its delay modulo T + 1
                    // equals T; for T = 1000 that happens at delay 1000, 2001, 3002 and so on.
                    parentNode.schedule();
                }
            } else {
                // Without lazy handling a plain XmlNode is built with no parent link.
                me = new XmlNode(type);

                if (baseDepth + depth == 0) {
                    if (document != null) {
                        document.setDelegate(me);
                    }
                }

                attachPendingText(me);
            }
        }

        return me;
    }

    protected void parseInto(LazyNode node) throws SQLException {
        // Reparses just the byte region of a lazy node, at the node's own depth, so it is filled
        // in place.
        executeLoad(node, null, node.depth(), node.getHandle(),
            node.getStart(), node.getRegionLength());
    }

    public void executeLoad(XmlNode node, ParseContext query, int depth,
        DataHandle owner, long offset, long length) throws SQLException {
        // Both must be set before parsing: createNodeFor reuses currentNode at depth zero and adds
        // baseDepth to the pool depth.
        currentNode = node;
        baseDepth = depth;

        ensureReady();

        try {
            DataHandle wrapped;

            // The region is wrapped to match the owner's source kind; anything not matched is
            // treated as a SourceRegion.
            if (owner instanceof BufferedSource) {
                wrapped = new SourceRegion((BufferedSource) owner, offset, length);
            } else if (owner instanceof ArraySource) {
                wrapped = ((ArraySource) owner).slice((int) offset, (int) length);
            } else if (owner instanceof BlockSource) {
                wrapped = ((BlockSource) owner).slice((int) offset, (int) length);
            } else if (owner instanceof ArraySource) {
                wrapped = ((ArraySource) owner).slice((int) offset, (int) length);
            } else {
                wrapped = new SourceRegion((SourceRegion) owner, offset, length);
            }

            parserState.setInput(wrapped);
            // Calls parse directly, so the open-root check and the final text attachment done by
            // parseInternal do not run here.
            parse();
        } catch (SQLException exception) {
            throw exception;
        } catch (Exception exception) {
            throw ExceptionFactory.wrap(exception, 270336);
        }
    }

    protected void attachPendingText(XmlNode target) {
        // The list object is handed over rather than copied, so a new one is made for the next
        // node.
        if (pendingText.size() > 0) {
            target.addUserData(pendingText);
            pendingText = new ExprList(1);
        }
    }
}
