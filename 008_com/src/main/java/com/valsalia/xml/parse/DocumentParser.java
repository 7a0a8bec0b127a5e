/*
 * Parses XML text into a tree of XmlNode objects by driving an LR parser: XmlScanner supplies
 * tokens through readToken, and ParserActions performs each reduction. The entry points openNode,
 * resolveEntity and parseStream follow one sequence: reset the caches, check the namespace flags,
 * create a fresh WrappedNode as the document, bind a source to the scanner, then parse. parseChunk
 * re-parses a slice of an existing buffer beneath a lazy node's parent. Large LOB input is parsed
 * on another thread while the caller polls the document until a root element appears. createNode
 * chooses between plain, child and lazy nodes from the depth and the running and streaming flags.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.CharStream;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.CharArrayStream;
import com.dorlafen.io.CharsetReader;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.StringCharReader;
import com.dorlafen.io.SubReader;
import com.valsalia.sql.XmlReaderPool;
import com.valsalia.xml.AttributeDecl;
import com.valsalia.xml.AttributeSet;
import com.valsalia.xml.NamespaceStack;
import com.valsalia.xml.QName2;
import com.valsalia.xml.ValueWrapper;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.SerialUtil;

import java.io.InputStream;
import java.sql.SQLException;

public class DocumentParser extends XmlStreamParser {
	/**
	 * Unpacked once when the class loads and shared by every instance; current() returns this
	 * table.
	 */
	protected static final short[][] NAME_START_TABLE = com.dorlafen.global.ByteCodec
			.unpack("");
	protected static final short[][] NAME_CHAR_TABLE = com.dorlafen.global.ByteCodec
			.unpack("");
	protected static final short[][] GOTO_TABLE = com.dorlafen.global.ByteCodec
			.unpack("");

	/**
	 * Created in setUp and given this parser and the current document in beforeParse; reduce
	 * forwards every production to it.
	 */
	protected ParserActions actions;

	/**
	 * Bound to this parser in the constructor; each entry point calls setSource or setInput before
	 * parsing, and readToken pulls tokens from it.
	 */
	XmlScanner processor;

	/**
	 * Replaced at each entry point; createNode sets its delegate to the root node, and openNode
	 * polls that delegate to learn the root has been built.
	 */
	com.valsalia.xml.WrappedNode document;

	/**
	 * The source being parsed; hasActiveReader checks it so parseDocument rethrows an SQLException
	 * only while the source is still open.
	 */
	ResultSource activeReader;

	/**
	 * Holds each external source under its resolved URI and, when one is given, its system id, so
	 * a lookup by either key returns the same object.
	 */
	ObjectHashMap cache = new ObjectHashMap(31);

	/**
	 * Selected when cacheType is 1; any other cacheType selects alternateCache.
	 */
	ObjectHashMap standardCache = new ObjectHashMap(31);

	ObjectHashMap alternateCache = new ObjectHashMap(31);

	/**
	 * Passed to every LobSource that openNode creates.
	 */
	String encoding = null;

	/**
	 * checkNamespaceConfig rejects a parse when this and namespacePrefixes are both false; when
	 * true, createNode resolves prefixed names and resetState resets the namespace stack.
	 */
	boolean namespaces = true;

	boolean namespacePrefixes = false;

	protected NamespaceStack namespaceStack = new NamespaceStack();

	/**
	 * Element declarations keyed by qualified name; resetState builds a new map for a top-level
	 * parse, while parseChunk supplies the lazy node's map, which is also handed to every LazyNode
	 * created.
	 */
	private ObjectHashMap elementsByName;

	/**
	 * Scratch buffer that addAttribute passes to SerialUtil.normalizeUri.
	 */
	protected StringBuffer textBuffer = new StringBuffer(16);

	/**
	 * True only while run() executes; createNode builds ChildNode or LazyNode objects bound to the
	 * connection only in that state.
	 */
	private boolean running;

	/**
	 * Set by parseChunk so the first element of the chunk reuses this node instead of creating a
	 * new one.
	 */
	protected XmlNode parentNode;

	/**
	 * Returns the first parse table.
	 * 
	 * @return short[][].
	 */
	@Override
	public short[][] current() {
		return NAME_START_TABLE;
	}

	/**
	 * Returns the action table.
	 * 
	 * @return short[][].
	 */
	@Override
	public short[][] createActionTable() {
		return NAME_CHAR_TABLE;
	}

	/**
	 * Returns the goto table.
	 * 
	 * @return short[][].
	 */
	@Override
	public short[][] createGotoTable() {
		return GOTO_TABLE;
	}

	/**
	 * Creates the action object used for reductions.
	 */
	@Override
	protected void setUp() {
		actions = new ParserActions();
	}

	/**
	 * Perform a action for a given production.
	 * 
	 * @param production
	 *            int.
	 * @param parser
	 *            LRParser.
	 * @param parseStack
	 *            ObjectStack.
	 * @param topIndex
	 *            int.
	 * @throws SQLException
	 * @return ParseNode.
	 */
	@Override
	public com.dorlafen.parser.ParseNode reduce(int production,
			com.dorlafen.parser.LRParser parser, ObjectStack parseStack,
			int topIndex) throws SQLException {
		// Delegates to ParserActions, which must have been prepared by beforeParse.
		return actions.doAction(production, parser,
				parseStack, topIndex);
	}

	/**
	 * Returns the value of the EOF symbol.
	 * 
	 * @return int.
	 */
	@Override
	public int getEofSymbol() {
		return 0;
	}

	/**
	 * Returns the index of the start production.
	 * 
	 * @return int.
	 */
	@Override
	public int getStartProduction() {
		return 0;
	}

	/**
	 * Returns the symbol number assigned to the end-of-file token.
	 * 
	 * @return int.
	 */
	@Override
	public int getEofToken() {
		return 0;
	}

	@Override
	public int getStartState() {
		return 1;
	}

	/**
	 * Prepares the action object immediately before parsing begins.
	 */
	@Override
	public void beforeParse() throws SQLException {
		// Runs after the entry point has replaced document, so reductions attach nodes to the
		// current document and not to the previous one.
		actions.parser = this;
		actions.document = document;
	}

	/**
	 * Reads the next token from the input.
	 * 
	 * @return ParseNode.
	 */
	@Override
	public com.dorlafen.parser.ParseNode readToken() throws SQLException {
		return processor.nextToken();
	}

	/**
	 * Reports if there is active reader.
	 */
	protected boolean hasActiveReader() {
		return activeReader != null && activeReader.isOpened();
	}

	public DocumentParser(XmlReaderPool pool, ConnectionSettings session) {
		super(pool, session);
		// The scanner keeps a reference to this parser, so it is created only after the superclass
		// is set up.
		processor = new XmlScanner(this);
	}

	/**
	 * Creates or finds and returns the item requested for xml doc. This method
	 * include find in cache and put.
	 */
	public ResultSource getOrCreateParser(SourceContext tagDepth, String systemId,
			String xpathContext) throws SQLException {
		// Looks up by resolved URI first, then by system id; only on a miss is the newly built
		// source stored, under both keys, so a later call with either key reuses it. The new
		// source is built even when a cached one is returned.
		ExternalSource newSource = ExternalSource.create(
				tagDepth, systemId, xpathContext, null, session);
		String key = newSource.location.getUri();
		ResultSource result = (ResultSource) cache.lookup(key);
		if (result != null)
			return result;
		// A null or empty system id is neither looked up nor stored.
		if (systemId != null && systemId.length() > 0) {
			result = (ResultSource) cache.lookup(systemId);
			if (result != null)
				return result;
		}
		if (systemId != null && systemId.length() > 0)
			cache.put(systemId, newSource);
		cache.put(key, newSource);
		return newSource;
	}

	public ResultSource findCached(String cacheKey, int cacheType) {
		// cacheType 1 reads standardCache; every other value reads alternateCache.
		ObjectHashMap targetCache = (cacheType == 1) ? standardCache
				: alternateCache;
		return (ResultSource) targetCache.lookup(cacheKey);
	}

	public ResultSource getOrCreateLoader(String cacheKey,
			String contentText, int cacheType) throws SQLException {
		ObjectHashMap targetCache = (cacheType == 1) ? standardCache
				: alternateCache;
		ResultSource result = (ResultSource) targetCache.lookup(cacheKey);
		if (result == null) {
			// On a miss the text is wrapped and cached, so a second call with the same key and
			// cacheType returns the first source and ignores the new contentText.
			result = new StringSource(contentText, true);
			targetCache.put(cacheKey, result);
		}
		return result;
	}

	public ExternalSource getOrCreateConnection(SourceContext tagDepth,
			String cacheKey, String connectionTag, String fileId, int cacheType)
			throws SQLException {
		ObjectHashMap targetCache = (cacheType == 1) ? standardCache
				: alternateCache;
		// On a miss the source is stored in the typed cache and also in the general cache under
		// connectionTag and its URI, so getOrCreateParser finds it too.
		ExternalSource newSource = (ExternalSource) targetCache.lookup(cacheKey);
		if (newSource == null) {
			newSource = ExternalSource.create(
					tagDepth, connectionTag, fileId, null, session);
			targetCache.put(cacheKey, newSource);
			if (connectionTag != null && connectionTag.length() > 0)
				cache.put(connectionTag, newSource);
			String key1 = newSource.location.getUri();
			cache.put(key1, newSource);
		}
		return newSource;
	}

	public ExternalSource createConnection(SourceContext tagDepth,
			String cacheKey, String connectionTag, String filePath,
			String fileId, int cacheType) throws SQLException {
		ObjectHashMap targetCache = (cacheType == 1) ? standardCache
				: alternateCache;
		ExternalSource newSource = (ExternalSource) targetCache.lookup(cacheKey);
		if (newSource == null) {
			// Unlike getOrCreateConnection, the new source goes only into the typed cache and
			// receives both filePath and fileId.
			newSource = ExternalSource.create(
					tagDepth, connectionTag, filePath, fileId, session);
			targetCache.put(cacheKey, newSource);
		}
		return newSource;
	}

	/**
	 * Clears every cache and the node pool so no source or node leaks from the previous parse;
	 * elementsByName is kept when parentNode is set, because parseChunk installs it before calling
	 * this.
	 */
	private void resetState() {
		cache.clear();
		standardCache.clear();
		alternateCache.clear();
		if (parentNode == null)
			this.elementsByName = new ObjectHashMap();
		nodePool.clear();
		if (namespaces)
			namespaceStack.reset();
	}

	@Override
	public LobSource openNode(ArchiveNode row,
			AbstractLobStream xmlStream, boolean useLob) throws SQLException {
		try {
			resetState();
			checkNamespaceConfig();
			this.document = new com.valsalia.xml.WrappedNode();
			this.activeReader = null;
			try {
				this.activeReader = new LobSource(
						document, row, xmlStream, session, encoding);
				this.processor.setSource(activeReader);
			} finally {
				// Status 518 is reported even when building the source throws; the outer finally
				// reports 519 on every exit.
				onStatus(512, 518);
			}
			// When true, createNode turns deep elements into LazyNode objects instead of building
			// them fully.
			streaming = !session.isTempInMemory();
			if (connection == null) {
				// Without a connection the background thread is used above 8 MiB (1024 × 1024 × 8
				// = 8,388,608 characters); the long suffix keeps the product in long arithmetic.
				if (useLob && row.getLength() > 1024l * 1024l * 8) {
					// A daemon thread does not keep the JVM alive if the parse outlives the
					// caller.
					Thread thd = new Thread(this);
					thd.setDaemon(true);
					thd.start();
					int count = 0;
					// Sleeps about 1 ms per pass; after 5000 passes (at least five seconds) it
					// fails with code 787202, while an interrupt ends the wait and returns the
					// reader with no root.
					while (document.getDelegate() == null) { // wait for the root element
						try {
							Thread.sleep(1);
							count++;
						} catch (InterruptedException e) {
							break;
						}
						if (count > 1000 * 5) {
							throw com.dorlafen.global.SqlErrors.create(
									"3 Failed to get a root element in 5 seconds",
									787202);
						}
					}
				} else {
					parseDocument();
				}
			} else {
				// With a connection the threshold is lower, 1 MiB (1,048,576), and the parse is
				// handed to the connection's executor.
				if (useLob && row.getLength() > 1024 * 1024) {
					connection.getOptions().execute(this);
					int count = 0;
					// The wait also ends once the connection is released.
					while (document.getDelegate() == null
							&& !connection.isReleased()) { // wait for the root element
						try {
							Thread.sleep(1);
							count++;
						} catch (InterruptedException e) {
							break;
						}
						if (count > 1000 * 5) {
							throw com.dorlafen.global.SqlErrors.create(
									"3 Failed to get a root element in 5 seconds",
									787202);
						}
					}
				} else {
					parseDocument();
				}
			}
			// May return while the background parse is still filling the tree.
			return (LobSource) this.activeReader;
		} catch (SQLException sqlEx) {
			if (sqlEx.getMessage().startsWith(""))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			else if (sqlEx.getMessage().startsWith("5"))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			else if (sqlEx.getMessage().startsWith("3"))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			// The exception is passed to onMessageError and then rethrown unchanged.
			throw sqlEx;
		} catch (Throwable t) {
			this.onMessage(1024, 1026, t.getMessage());
			// Any other throwable becomes an SQLException whose message gets the prefix "3 " and
			// whose code is 787202.
			throw com.dorlafen.global.SqlErrors.create(
					"3 " + t.getMessage(),
					787202);
		} finally {
			this.onStatus(512, 519);
		}
	}

	@Override
	public ValueWrapper resolveEntity(String entityPath) throws SQLException {
		try {
			resetState();
			checkNamespaceConfig();
			this.document = new com.valsalia.xml.WrappedNode();
			try {
				// The string is wrapped in a StringSource and parsed on the calling thread with
				// streaming off, so every node is built fully.
				this.activeReader = new StringSource(entityPath, false);
				this.processor.setSource(activeReader);
			} finally {
				onStatus(512, 518);
			}
			streaming = false;
			parseDocument();
			return document;
		} catch (SQLException sqlEx) {
			if (sqlEx.getMessage().startsWith(""))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			else if (sqlEx.getMessage().startsWith("5"))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			else if (sqlEx.getMessage().startsWith("3"))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			throw sqlEx;
		} catch (Throwable t) {
			this.onMessage(1024, 1026, t.getMessage());
			throw com.dorlafen.global.SqlErrors.create(
					"3 " + t.getMessage(),
					787202);
		} finally {
			this.onStatus(512, 519);
		}
	}

	/**
	 * Same sequence as resolveEntity, but reading from an InputStream.
	 */
	public com.valsalia.xml.WrappedNode parseStream(InputStream is) throws SQLException {
		try {
			this.resetState();
			checkNamespaceConfig();
			this.document = new com.valsalia.xml.WrappedNode();
			try {
				this.activeReader = new StreamSource(is, false);
				this.processor.setSource(activeReader);
			} finally {
				onStatus(512, 518);
			}
			streaming = false;
			parseDocument();
			return document;
		} catch (SQLException sqlEx) {
			if (sqlEx.getMessage().startsWith(""))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			else if (sqlEx.getMessage().startsWith("5"))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			else if (sqlEx.getMessage().startsWith("3"))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			throw sqlEx;
		} catch (Throwable t) {
			this.onMessage(1024, 1026, t.getMessage());
			throw com.dorlafen.global.SqlErrors.create(
					"3 " + t.getMessage(),
					787202);
		} finally {
			this.onStatus(512, 519);
		}
	}

	private void checkNamespaceConfig() throws SQLException {
		// Called before any source is opened, so an invalid configuration fails before a document
		// is created.
		if (this.namespaces == false && this.namespacePrefixes == false) {
			throw com.dorlafen.global.SqlErrors.create(
					"3 'namespaces' and 'namespace prefixes' can not both be false",
					787202);
		}
	}

	/**
	 * Callback hooks; in this class they do nothing, so reports sent to them are discarded unless
	 * a subclass overrides them.
	 */
	public void onChar(int type, int leaf, char ch) throws SQLException {
	}

	public void onChars(int type, int leaf, char[] chs, int start, int len)
			throws SQLException {
	}

	public void onStatus(int type, int status) throws SQLException {
	}

	public void onMessage(int type, int status, String message)
			throws SQLException {
	}

	public void onMessageError(int type, int status, String message,
			SQLException sqlException) throws SQLException {
	}

	public void onNameValue(int type, int status, String name, String value)
			throws SQLException {
	}

	public void onTriple(int type, int status, String name,
			String rest2, String value) throws SQLException {
	}

	public void onQuad(int type, int status, String name,
			String rest1, String rest2, Object value) throws SQLException {
	}

	public void onQuint(int type, int status, String name,
			String rest1, String rest2, String rest3, String value)
			throws SQLException {
	}

	public void onNode(int type, int status, XmlNode node)
			throws SQLException {
	}

	private void setNamespaces(boolean b) {
		this.namespaces = b;
	}

	/**
	 * type is either a Number or an Object[] whose first element is a Number; any other type
	 * throws ClassCastException, which the catch below does not handle. With typeCode 9, a default
	 * value is URI-normalized and then value-normalized before the declaration is reported and
	 * added.
	 */
	protected void addAttribute(AttributeSet element, QName2 name,
			Object type, int attType, String defaultVal) throws SQLException {
		String type1 = "";
		String type2 = "";
		try {
			int typeCode = 0;
			if (type instanceof Number)
				typeCode = ((Number) type).intValue();
			else {
				typeCode = ((Number) ((Object[]) type)[0]).intValue();
			}
			if (defaultVal != null) {
				if (typeCode == 9
						|| typeCode == 10)
					defaultVal = SerialUtil.normalizeUri(textBuffer,
							defaultVal);
				defaultVal = processor.normalizeValue(defaultVal);
			}
			this.onQuint(1280, 1281, element.getName(), name
					.getNamespaceUri(), null, AttributeDecl
					.defaultKindNameOf(attType), defaultVal);
			element.addAttribute(new AttributeDecl(name, typeCode,
					null, attType, defaultVal));
		} catch (SQLException sqlEx) {
			// An SQLException whose message starts with "1" is dropped and the attribute is not
			// added; any other is rethrown.
			if (sqlEx.getMessage().startsWith("1"))
				return;
			throw sqlEx;
		}
	}

	void registerElement(AttributeSet elemDecl) {
		// Stored under getName(), while findElement looks up getQualifiedName(), so the two must
		// yield the same string for a lookup to hit.
		elementsByName.put(elemDecl.getName(), elemDecl);
	}

	protected final AttributeSet findElement(QName2 elemName) {
		// An empty map short-circuits to null without a lookup.
		return elementsByName.getCount() == 0 ? null
				: (AttributeSet) elementsByName.lookup(elemName.
						getQualifiedName());
	}

	protected void flushNamespaces() throws SQLException {
		// Reports each namespace declared since the last flush as status 517, then clears the list
		// so the next element starts with none pending.
		int nsCount = namespaceStack.getDeclaredCount();
		for (int i = 0; i < nsCount; i++) {
			onMessage(512, 517, namespaceStack.getDeclared(
					i));
		}
		namespaceStack.clearDeclared();
	}

	@Override
	public void run() {
		try {
			running = true;
			parseDocument();
		} catch (SQLException sqlEx) {
			// ignore
		} catch (Throwable t) {
			// ignore
		} finally {
			running = false;
		}
	}

	/**
	 * An open root after parsing means the input ended before its end tag; that error is caught by
	 * the catch below, so open elements are zeroed before it is rethrown.
	 */
	private void parseDocument() throws Throwable {
		try {
			parse();
			clearState();
			if (document != null && document.getDelegate() instanceof ChildNode) {
				ChildNode ce = (ChildNode) document.getDelegate();
				if (ce.isLoading()) {
					throw com.dorlafen.global.SqlErrors.create(
							"3 " + document.getDelegate()
							.getName() + " is not closed.",
							787202);
				}
			}
		} catch (SQLException sqlEx) {
			// Nothing is rethrown once the connection is released, and an SQLException is also
			// dropped when the reader has closed.
			closeOpenElements((XmlNode) null);
			if (connection == null || !connection.isReleased()) {
				if (hasActiveReader())
					throw sqlEx;
			}
		} catch (Throwable t) {
			closeOpenElements((XmlNode) null);
			if (connection == null || !connection.isReleased())
				throw t;
		}
	}

	/**
	 * Closes open elements in case of error.
	 */
	protected void closeOpenElements(XmlNode except) {
		// Every element still loading is given length 0, the except node first and then pooled
		// ChildNodes, stopping at the first pooled entry that is not a ChildNode.
		if (except != null && except instanceof ChildNode) {
			ChildNode ce = (ChildNode) except;
			if (ce.isLoading())
				ce.setLength(0l);
		}
		for (int i = 0; i < nodePool.getSize(); i++) {
			XmlNode ceaceSet = (XmlNode) nodePool.get(i);
			if (ceaceSet instanceof ChildNode) {
				ChildNode ce = (ChildNode) ceaceSet;
				if (ce.isLoading()) {
					ce.setLength(0l);
				}
			} else
				break;
		}
	}

	protected XmlNode createNode(QName2 name,
			com.dorlafen.parser.ParseNode startOffset) {
		// For a top-level parse the root (pool size 0, pendingCount 0) is a ChildNode and becomes
		// the document delegate, its child at size 1 is a ChildNode, and a grandchild at size 2 is
		// a LazyNode when streaming.
		XmlNode c = null;
		int len = nodePool.getSize();
		// The first element of a chunk reuses parentNode and skips node creation, but still
		// receives declaration and prefix handling below.
		if (len == 0 && parentNode != null)
			c = parentNode;
		else if (running) {
			ChildNode previous = (ChildNode) ((len == 0) ? parentNode
					: nodePool.get(nodePool.getSize() - 1));
			if (len + pendingCount >= 2
					&& streaming) {
				c = new LazyNode(previous, name, startOffset
						, connection, true, elementsByName);
			} else {
				c = new ChildNode(previous, name, startOffset);
				if (len + pendingCount == 0 && document != null)
					document.setDelegate(c);
			}
			c.bind(activeReader, connection.getOptions());
			c.setBufferSize(1000);
			if (previous != null) {
				// Compacts the parent every (max + 1) children; with a max of 4 it compacts at
				// child counts 4, 9, 14, since each gives 4 modulo 5.
				int increment = previous.getChildCount() % (previous.getMaxSize() + 1);
				if (increment == previous.getMaxSize())
					previous.compact();
			}
		} else {
			c = new XmlNode(name);
			if (len + pendingCount == 0 && document != null)
				document.setDelegate(c);
		}
		// A declared element takes its declaration; otherwise, with namespaces on, a prefixed name
		// is bound to the URI for its prefix, or to the default URI when the prefix is empty.
		AttributeSet attributeSet = findElement(name);
		if (attributeSet != null)
			c.applyDeclaration(getState(), attributeSet);
		else { // check prefix
			if (this.namespaces) {
				QName2 qName = c.getQName();
				if (qName != null && qName.hasPrefix()) {
					c.setName(getState()
							.getOrCreateNamespaced(qName,
									qName.getPrefix().length() > 0 ? namespaceStack
											.getUri(qName.getPrefix()) : namespaceStack
											.getDefaultUri()));
				}
			}
		}
		return c;
	}

	@Override
	protected void parseNode(LazyNode c) throws SQLException {
		// Re-parses only the characters of this lazy node, using its own declarations and depth.
		parseChunk(c, c.context, c.getDepth(), c.getBufferRef(), c.getOffset(), c.getLength());
	}

	@Override
	public void parseChunk(XmlNode parentC,
			ObjectHashMap newElementsByName, int depth,
			CharStream bufferRef, long offset, long length)
			throws SQLException {
		// These fields are set before resetState so that resetState keeps the supplied
		// declarations and the chunk's first element reuses parentC.
		parentNode = parentC;
		elementsByName = newElementsByName;
		pendingCount = depth;
		resetState();
		try {
			try {
				CharStream subBuffer = null;
				if (bufferRef instanceof CharsetReader) {
					subBuffer = new SubReader(
							(CharsetReader) bufferRef, offset, length);
				} else if (bufferRef instanceof StringCharReader) {
					subBuffer = ((StringCharReader) bufferRef).subSequence(
							(int) offset, (int) length);
				} else if (bufferRef instanceof CharArrayStream) {
					subBuffer = ((CharArrayStream) bufferRef).slice((int) offset,
							(int) length);
				} else {
					// Any other buffer type is assumed to be a SubReader; a ClassCastException
					// here is caught below and wrapped as an SQLException.
					subBuffer = new SubReader(
							(SubReader) bufferRef, offset, length);
				}
				processor.setInput(subBuffer);
			} finally {
				onStatus(512, 518);
			}
			// Calls parse directly, so no unclosed-root check runs and open elements are not
			// zeroed on failure.
			parse();
		} catch (SQLException sqlEx) {
			if (sqlEx.getMessage().startsWith(""))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			else if (sqlEx.getMessage().startsWith("5"))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			else if (sqlEx.getMessage().startsWith("3"))
				this.onMessageError(1024, 1026, sqlEx
						.getMessage(), sqlEx);
			throw sqlEx;
		} catch (Exception ex) {
			this.onMessage(1024, 1026, ex.getMessage());
			throw com.dorlafen.global.SqlErrors.create(
					"3 " + ex.getMessage(),
					787202);
		} finally {
			// The chunk's node and depth are cleared, so the next document the pool's parser
			// reads gets its own root.
			parentNode = null;
			pendingCount = 0;
			this.onStatus(512, 519);
		}
	}
}
