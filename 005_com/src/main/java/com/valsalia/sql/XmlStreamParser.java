/*
 * A table-driven LR parser that builds an XmlDocument from a stream, a string or an InputStream.
 * Each entry point first clears the open-element cache, then creates a fresh document, points the
 * lexer at the input and runs parseAll. nextToken holds back text tokens, and attachNode hangs
 * them on the next node created. createNodeWithFlag uses cache depth plus depth to choose the node
 * kind and to make the first top-level node the document root. fetchRows re-parses one slice of
 * the raw text under an existing node.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.sql.SQLException;

import com.dorlafen.global.ActionContext;
import com.dorlafen.global.CharStream;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectVector;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.Symbol;
import com.valsalia.concurrent.BufferedCharStream;
import com.valsalia.concurrent.CharArrayStream;
import com.valsalia.concurrent.CharStreamSlice;
import com.valsalia.concurrent.ContentSource;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.Reporter;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.AbstractExecutor;
import com.valsalia.xml.parse.InputStreamSource;
import com.valsalia.xml.parse.ParseNode;

public class XmlStreamParser extends AbstractExecutor {
	/**
	 * Exposed through getStateTransitions, getActionTable and getTypeTable, together with the
	 * start, accept and EOF values below.
	 */
	protected static final short stateTransitions[][] = { { 0, 2 }, { 1, 1 }, { 1, 1 }, { 1, 2 }, { 1, 2 }, { 1, 2 },
			{ 1, 2 }, { 1, 2 } };

	protected static final short actionTable[][] = { { 2, 2, 6, 3, -1, 0 }, { -1, -3 }, { -1, -2 },
			{ 0, 10, 2, 6, 3, 7, 4, 9, 5, 5, 6, 8, -1, 0 }, { -1, -6 }, { -1, -4 }, { -1, -5 }, { -1, -8 }, { -1, -7 },
			{ -1, -1 } };

	protected static final short typeTable[][] = { { 1, 3, -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
			{ -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };

	/**
	 * Created by initReader; onStart then points it at this parser and the current document.
	 */
	protected JsonParseActions sourceReader;
	Tokenizer lexer;
	com.valsalia.xml.XmlDocument document;
	com.valsalia.xml.parse.StreamingSource saxHandler;
	boolean ready, finished;
	String encoding = null;
	/**
	 * True only while run() executes; createNode passes it on as the async flag.
	 */
	private boolean running;
	/**
	 * Set by fetchRows. When no element is open, it is reused instead of creating a new node.
	 */
	protected XmlNode currentNode;
	/**
	 * Text values waiting for the next attachNode call.
	 */
	private ObjectVector textBuffer = new ObjectVector(1);

	public short[][] getStateTransitions() {
		return stateTransitions;
	}

	public short[][] getActionTable() {
		return actionTable;
	}

	public short[][] getTypeTable() {
		return typeTable;
	}

	protected void initReader() {
		sourceReader = new JsonParseActions();
	}

	public Symbol readToken(int symbolId, LRParser parser, ActionContext context, int flags) throws Exception {
		return sourceReader.readToken(symbolId, parser, context, flags);
	}

	public int getStartState() {
		return 0;
	}

	public int getAcceptRule() {
		return 0;
	}

	public int getEofSymbol() {
		return 0;
	}

	public int getStartSymbol() {
		return 1;
	}

	@Override
	public void onStart() throws Exception {
		sourceReader.owner = this;
		sourceReader.document = document;
	}

	public Symbol nextToken() throws Exception {
		Symbol item = lexer.nextToken();
		// text tokens are collected and attached to the next node
		if (item.ruleId == 7) {
			textBuffer.add(item.value);
			return nextToken();
		}
		return item;
	}

	protected boolean hasPendingEvents() {
		return saxHandler != null && saxHandler.isRunning();
	}

	protected XmlStreamParser(ParserPool owner, ExecutionContext converter) {
		super(owner, converter);
		lexer = new Tokenizer(this);
	}

	private void resetDocument() {
		// Only the cache is cleared; it acts as the stack of open elements whose last entry is the
		// parent of a new node.
		if (currentNode == null) {
		}
		cache.clear();
	}

	public com.valsalia.xml.parse.StreamingSource createStatement(ContentSource rawData, Reporter reporter,
			boolean isDeferred) throws SQLException {
		try {
			resetDocument();
			document = new com.valsalia.xml.XmlDocument();
			saxHandler = null;
			saxHandler = new com.valsalia.xml.parse.StreamingSource(document, rawData, reporter, session, encoding);
			lexer.setInput(saxHandler);
			useCache = !session.isCachingAllowed();
			long contentSize = rawData.length2();
			if (contentSize != 0) {
				if (connection == null) {
					// large content is parsed in the background; wait for the root element
					if (isDeferred && contentSize > 8 * 1024 * 1024) {
						Thread thread = new Thread(this);
						thread.setDaemon(true);
						thread.start();
						// Counts sleeps, not elapsed time: 5000 sleeps of at least 1 ms each.
						int timer = 0;
						while (document.getDelegate() == null) {
							try {
								Thread.sleep(1);
								timer++;
							} catch (InterruptedException e) {
							}
							if (timer > 5000) {
								throw SqlErrors.createSqlException("Failed to get a root element in 5 seconds",
										270336);
							}
						}
					} else {
						parseAll();
					}
				} else {
					if (isDeferred) {
						connection.getCallback().release(this);
						int timer = 0;
						while (document.getDelegate() == null && !connection.isClosed()) {
							try {
								Thread.sleep(1);
								timer++;
							} catch (InterruptedException e) {
							}
							if (timer > 5000) {
								throw SqlErrors.createSqlException("Failed to get a root element in 5 seconds",
										270336);
							}
						}
					} else {
						parseAll();
					}
				}
			}
			return saxHandler;
		} catch (SQLException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw SqlErrors.createSqlException(ex.getMessage(), 270336);
		}
	}

	/**
	 * Always synchronous and uncached. saxHandler stays null, so parse errors are always rethrown.
	 */
	public com.valsalia.xml.XmlDocument prepareStatement(String rawData) throws SQLException {
		try {
			resetDocument();
			document = new com.valsalia.xml.XmlDocument();
			saxHandler = null;
			com.valsalia.xml.parse.StringSource helper = new com.valsalia.xml.parse.StringSource(rawData, false);
			lexer.setInput(helper);
			useCache = false;
			parseAll();
			return document;
		} catch (SQLException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw SqlErrors.createSqlException(ex.getMessage(), 270336);
		}
	}

	protected com.valsalia.xml.XmlDocument parseStream(InputStream rawData) throws SQLException {
		try {
			resetDocument();
			document = new com.valsalia.xml.XmlDocument();
			saxHandler = null;
			InputStreamSource helper = new InputStreamSource(rawData, false);
			lexer.setInput(helper);
			useCache = false;
			parseAll();
			return document;
		} catch (SQLException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw SqlErrors.createSqlException(ex.getMessage(), 270336);
		}
	}

	/**
	 * Body of the background thread. Errors are only printed, and clearing running in finally
	 * makes later node creation non-async.
	 */
	public void run() {
		try {
			running = true;
			parseAll();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			running = false;
		}
	}

	private void parseAll() throws Throwable {
		try {
			parse();
			// A root that is still loading after parse means an element was never closed.
			if (document != null && document.getDelegate() instanceof ParseNode
					&& ((ParseNode) document.getDelegate()).isLoading()) {
				throw SqlErrors.createSqlException(document.getDelegate().asText() + " is not closed.",
						270336);
			}
			// Attaches any trailing text to the root.
			attachNode(document.getDelegate());
		} catch (SQLException ex) {
			// An SQLException is dropped only when the connection is closed or the streaming
			// handler has stopped.
			closeOpenElements(null);
			if ((connection == null || !connection.isClosed()) && (saxHandler == null || hasPendingEvents())) {
				throw ex;
			}
		} catch (Throwable ex) {
			closeOpenElements(null);
			if (connection == null || !connection.isClosed()) {
				throw ex;
			}
		} finally {
			// Runs on success and on failure, returning this parser to an open connection.
			if (connection != null && !connection.isClosed()) {
				connection.release(this);
			}
		}
	}

	/**
	 * Sets length 0 on the given node and on cached nodes that are still loading, which marks them
	 * as ended.
	 */
	protected void closeOpenElements(XmlNode node) {
		if (node != null && node instanceof ParseNode) {
			ParseNode abstractTreeNode = (ParseNode) node;
			if (abstractTreeNode.isLoading()) {
				abstractTreeNode.setLength(0);
			}
		}
		for (int i = 0; i < cache.getSize(); i++) {
			XmlNode container = (XmlNode) cache.get(i);
			if (!(container instanceof ParseNode)) {
				// Stops at the first cached entry that is not a ParseNode; later entries are left
				// alone.
				break;
			} else {
				ParseNode element = (ParseNode) container;
				if (element.isLoading()) {
					element.setLength(0);
				}
			}
		}
	}

	protected XmlNode createNode(Symbol item) {
		return createNodeWithFlag(item, running);
	}

	protected XmlNode createNodeWithFlag(Symbol item, boolean asyncMode) {
		// Default flag 34; an item flag of 31 or 33 is kept as is.
		byte flag = 34;
		switch (item.flags) {
		case 31:
		case 33:
			flag = (byte) item.flags;
			break;
		}
		// Nesting depth counts open elements plus the depth offset set by fetchRows.
		int level = cache.getSize();
		XmlNode result = null;
		if (level == 0 && currentNode != null)
			result = currentNode;
		else if (asyncMode) {
			com.valsalia.xml.parse.ParseNode parent = (com.valsalia.xml.parse.ParseNode) (level == 0 ? currentNode
					: cache.get(cache.getSize() - 1));
			// Example: depth 1 with one open element gives 2, so with useCache set a CachedNode is
			// made. A sum of 0 marks the document root.
			if (level + depth >= 2 && useCache) {
				result = new com.valsalia.xml.parse.CachedNode(parent, null, item, connection, false, null);
				result.setFlags(flag);
				attachNode(result);
			} else {
				result = new com.valsalia.xml.parse.ParseNode(parent, null, item);
				result.setFlags(flag);
				if (level + depth == 0 && document != null)
					document.setDelegate(result);
				attachNode(result);
			}
			result.attachSchema(saxHandler, connection == null ? null : connection.getCallback());
			result.setCapacity(1000);
			// With batch size B, the parent flushes when its position modulo B+1 equals B. For
			// B=100 that is at 100, 201, 302.
			if (parent != null && parent.getPosition() % (parent.getBatchSize() + 1) == parent.getBatchSize()) {
				parent.flush();
			}
		} else {
			result = new XmlNode(flag);
			if (level + depth == 0 && document != null)
				document.setDelegate(result);
			attachNode(result);
		}
		return result;
	}

	/**
	 * Re-parses the node's recorded slice at the node's own depth.
	 */
	protected void executeOn(com.valsalia.xml.parse.CachedNode node) throws SQLException {
		fetchRows(node, null, node.getDepth(), node.getResultHolder(), node.getStart(), node.getLength());
	}

	public void fetchRows(XmlNode node, ObjectHashMap req, int depth_, CharStream raw, long start, long length)
			throws SQLException {
		// currentNode and depth must be set before parsing, so the top level reuses the node
		// instead of creating a new root.
		currentNode = node;
		depth = depth_;
		resetDocument();
		try {
			CharStream buffer = null;
			if (raw instanceof BufferedCharStream) {
				buffer = new CharStreamSlice((BufferedCharStream) raw, start, length);
			} else if (raw instanceof CharArrayStream) {
				// int casts limit slices of a CharArrayStream to int range.
				buffer = ((CharArrayStream) raw).slice((int) start, (int) length);
			} else {
				// Any other stream must be a CharStreamSlice. A failed cast is rethrown as an
				// SQLException with code 270336.
				buffer = new CharStreamSlice((CharStreamSlice) raw, start, length);
			}
			lexer.setReader(buffer);
			parse();
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex) {
			throw SqlErrors.createSqlException(ex.getMessage(), 270336);
		}
	}

	protected void attachNode(XmlNode node) {
		// The node keeps the current vector, and a fresh one replaces it so later text cannot
		// reach this node.
		if (textBuffer.size() > 0) {
			node.addUserData(textBuffer);
			textBuffer = new ObjectVector(1);
		}
	}
}
