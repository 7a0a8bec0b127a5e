/*
 * Builds an XML element tree for the surrounding SQL layer by running a table-driven LR parser
 * over a resource path, a string or an input stream, and re-parses stored ranges of it on demand.
 * ParseStateMachine supplies tokens and ParseActions performs each rule reduction, both set up
 * before parse() runs. The three entry points share one reset-and-parse sequence and the document,
 * reader, caches and element map held in fields; createStatement can parse on a background thread
 * and returns once the root element exists. Elements built at depth two or more can be CachedNode
 * objects whose text range is later re-parsed through executeOn and fetchRows. Three maps cache
 * resources and connections by path key, uri or caller key.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.CharStream;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.CachedCharReader;
import com.valsalia.concurrent.CharStreamSlice;
import com.valsalia.concurrent.CharArrayStream;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.AttributeDecl2;
import com.valsalia.xml.QName;
import com.valsalia.xml.SequenceWrapper;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.NamespaceContext;
import com.valsalia.xml.XmlUtils;
import com.valsalia.xml.Document;
import com.valsalia.xml.ElementWithAttributes;

import java.io.InputStream;
import java.sql.SQLException;

public class XmlResultParser extends AbstractExecutor {
	/**
	 * The three tables are shared by every instance and returned unchanged by the load methods
	 * below.
	 */
	protected static final short[][] ruleTable = ByteCodec.shortMatrixFromString("");
	protected static final short[][] actionTable = ByteCodec.shortMatrixFromString("");
	protected static final short[][] gotoTable = ByteCodec.shortMatrixFromString("");

	@Override
	public short[][] loadRuleTable() {
		return ruleTable;
	}

	@Override
	public short[][] loadActionTable() {
		return actionTable;
	}

	@Override
	public short[][] loadGotoTable() {
		return gotoTable;
	}

	@Override
	protected void initialize() {
		// Every reduction in reduce is forwarded to this delegate, so it must exist before parsing
		// starts.
		this.delegate = new ParseActions();
	}

	@Override
	public com.dorlafen.parser.ParseNode reduce(int ruleIndex, LRParser cookie, ObjectStack stack, int argN) throws SQLException {
		return this.delegate.dispatch(ruleIndex, cookie, stack, argN);
	}

	@Override
	public int startState() {
		return 0;
	}

	@Override
	public int acceptRule() {
		return 0;
	}

	@Override
	public int eofSymbol() {
		return 0;
	}

	@Override
	public int startSymbol() {
		return 1;
	}

	@Override
	public void onStart() throws SQLException {
		// Runs at parse start, so it sees the document assigned by the entry point that started
		// this parse.
		this.delegate.xmlParser = this;
		this.delegate.context = this.document;
	}

	protected ParseActions delegate;
	ParseStateMachine stateMachine;

	@Override
	public com.dorlafen.parser.ParseNode nextToken() throws SQLException {
		// Tokens come from whatever source setSource or setCharStream last gave the state machine.
		return stateMachine.nextToken();
	}

	protected boolean isReaderOpen() {
		return (reader != null && reader.isOpen());
	}

	public XmlResultParser(ParserPool parserPool, StorageConfig storageConfig) {
		super(parserPool, storageConfig);
		stateMachine = new ParseStateMachine(this);
	}

	// primaryCache is keyed by the source key and by the uri; the typed caches by a caller-given key
	ObjectHashMap primaryCache = new ObjectHashMap(31);
	ObjectHashMap typedCacheOne = new ObjectHashMap(31);
	ObjectHashMap typedCacheTwo = new ObjectHashMap(31);

	/**
	 * A new CachedConnection is created first only to learn its path key; on a hit under that key
	 * or under the uri the cached resource is returned and the new one is dropped. On a miss it is
	 * stored under the key and, if the uri is non-empty, under the uri too; with uri "" only the
	 * key is stored.
	 */
	public Resource getOrCreateSession(SourceResolver source, String uri, String enc) throws SQLException {
		CachedConnection session = CachedConnection.create(source, uri, enc, null, this.session);
		String key = session.location.getPathKey();
		Resource t = (Resource) primaryCache.get(key);
		if (t != null) {
			return t;
		}
		if (uri != null && uri.length() > 0) {
			t = (Resource) primaryCache.get(uri);
			if (t != null) {
				return t;
			}
		}
		if (uri != null && uri.length() > 0) {
			primaryCache.put(uri, session);
		}
		primaryCache.put(key, session);
		return session;
	}

	public Resource getCachedSession(String key, int type) {
		// Type 1 selects typedCacheOne and any other value selects typedCacheTwo; the same rule
		// holds in the methods below.
		ObjectHashMap cache = (type == 1) ? typedCacheOne : typedCacheTwo;
		return (Resource) cache.get(key);
	}

	public Resource getOrCreateCachedSession(String key, String text, int type) throws SQLException {
		ObjectHashMap cache = (type == 1) ? typedCacheOne : typedCacheTwo;
		Resource t = (Resource) cache.get(key);
		if (t == null) {
			// The text is read only on a miss; a later call with the same key returns the first
			// source even if its text differs.
			t = new StringSource(text, true);
			cache.put(key, t);
		}
		return t;
	}

	public CachedConnection getOrCreateConnection(SourceResolver fromSource, String key,
			String uri, String userName, int type) throws SQLException {
		ObjectHashMap cache = (type == 1) ? typedCacheOne : typedCacheTwo;
		CachedConnection connection = (CachedConnection) cache.get(key);
		if (connection == null) {
			// On a miss the connection is also stored in primaryCache under its uri and path key,
			// so getOrCreateSession can find it later.
			connection = CachedConnection.create(fromSource, uri, userName, null, this.session);
			cache.put(key, connection);
			if (uri != null && uri.length() > 0) {
				primaryCache.put(uri, connection);
			}
			String sourceKey = connection.location.getPathKey();
			primaryCache.put(sourceKey, connection);
		}
		return connection;
	}

	public CachedConnection getOrCreateConnectionWithUrl(SourceResolver fromSource, String key,
			String uri, String userName, String url, int type) throws SQLException {
		ObjectHashMap cache = (type == 1) ? typedCacheOne : typedCacheTwo;
		CachedConnection connection = (CachedConnection) cache.get(key);
		if (connection == null) {
			// Unlike getOrCreateConnection, a new connection here goes only into the typed cache,
			// not into primaryCache.
			connection = CachedConnection.create(fromSource, uri, userName, url, this.session);
			cache.put(key, connection);
		}
		return connection;
	}

	private ObjectHashMap elementMap;
	protected StringBuffer textBuffer = new StringBuffer(16);

	/**
	 * Clears all three resource caches and the node stack. The element map is replaced only when
	 * currentNode is null; fetchRows sets currentNode and its map first, so a re-parse keeps the
	 * declared elements of the whole document.
	 */
	private void resetState() {
		primaryCache.clear();
		typedCacheOne.clear();
		typedCacheTwo.clear();
		if (currentNode == null) {
			elementMap = new ObjectHashMap();
		}
		cache.clear();
		if (namespaces) {
			namePool.reset();
		}
	}

	/**
	 * Parses the resource into a fresh Document and returns the reader; when the parse runs in the
	 * background, the reader is returned while parsing goes on.
	 */
	public XmlReader createStatement(ResourcePath source, AbstractByteStore shared, boolean asThread) throws SQLException {
		try {
			this.resetState();
			checkNamespaceConfig();
			document = new Document();

			this.reader = null;
			try {
				this.reader = new XmlReader(document, source, shared, session, encoding);
				stateMachine.setSource(reader);
			} finally {
				// Runs even if building the reader fails.
				this.onRange(512, 518);
			}

			useCache = !session.isInMemory();
			if (connection == null) {
				// large sources are parsed in a background thread; wait until the root element exists
				if (asThread && source.length2() > 8388608L) {
					// The daemon thread runs run(), and so finishParse2; the loop polls every
					// millisecond until createNode sets the root as the document delegate, giving
					// up after 5000 polls.
					Thread thread = new Thread(this);
					thread.setDaemon(true);
					thread.start();
					int count = 0;
					while (document.getDelegate() == null) {
						try {
							Thread.sleep(1L);
							count++;
						} catch (InterruptedException _ex) {
						}
						if (count > 5000) {
							throw SqlErrors.createSqlException("3 Failed to get a root element in 5 seconds", 787202);
						}
					}
				} else {
					this.finishParse2();
				}
			} else {
				if (asThread && source.length2() > 1048576L) {
					// With a connection the work goes to the connection's executor at the lower
					// threshold of 1048576, and the wait also ends if the connection becomes
					// empty.
					this.connection.getConfig().execute(this);
					int count = 0;
					while (document.getDelegate() == null && !connection.isEmpty()) {
						try {
							Thread.sleep(1L);
							count++;
						} catch (InterruptedException _ex) {
						}
						if (count > 5000) {
							throw SqlErrors.createSqlException("3 Failed to get a root element in 5 seconds", 787202);
						}
					}
				} else {
					this.finishParse2();
				}
			}
			return reader;
		} catch (SQLException ex) {
			if (ex.getMessage().startsWith("")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			} else if (ex.getMessage().startsWith("5")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			} else if (ex.getMessage().startsWith("3")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			}
			throw ex;
		} catch (Throwable ex) {
			this.onMessage(1024, 1026, ex.getMessage());
			// Any non-SQL failure is rewrapped with a "3 " prefix and code 787202, so callers see
			// only SQLException.
			throw SqlErrors.createSqlException(new StringBuffer().append("3 ").append(ex.getMessage())
					.toString(), 787202);
		} finally {
			this.onRange(512, 519);
		}
	}

	/**
	 * Parses a string synchronously. With no reader and useCache false, createNode never builds a
	 * CachedNode and finishParse2 rethrows every error.
	 */
	public SequenceWrapper prepareStatement(String text) throws SQLException {
		try {
			this.resetState();
			checkNamespaceConfig();
			document = new Document();
			this.reader = null;
			try {
				StringSource source = new StringSource(text, false);
				stateMachine.setSource(source);
			} finally {
				this.onRange(512, 518);
			}
			useCache = false;
			this.finishParse2();
			return document;
		} catch (SQLException ex) {
			if (ex.getMessage().startsWith("")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			} else if (ex.getMessage().startsWith("5")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			} else if (ex.getMessage().startsWith("3")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			}
			throw ex;
		} catch (Throwable ex) {
			this.onMessage(1024, 1026, ex.getMessage());
			throw SqlErrors.createSqlException(new StringBuffer().append("3 ").append(ex.getMessage())
					.toString(), 787202);
		} finally {
			this.onRange(512, 519);
		}
	}

	/**
	 * Same sequence as prepareStatement, reading from a stream.
	 */
	public Document parseInputStream(InputStream stream) throws SQLException {
		try {
			this.resetState();
			checkNamespaceConfig();
			document = new Document();
			this.reader = null;
			try {
				StreamSource source = new StreamSource(stream, false);
				stateMachine.setSource(source);
			} finally {
				this.onRange(512, 518);
			}
			useCache = false;
			this.finishParse2();
			return document;
		} catch (SQLException ex) {
			if (ex.getMessage().startsWith("")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			} else if (ex.getMessage().startsWith("5")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			} else if (ex.getMessage().startsWith("3")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			}
			throw ex;
		} catch (Throwable ex) {
			this.onMessage(1024, 1026, ex.getMessage());
			throw SqlErrors.createSqlException(new StringBuffer().append("3 ").append(ex.getMessage())
					.toString(), 787202);
		} finally {
			this.onRange(512, 519);
		}
	}

	private void checkNamespaceConfig() throws SQLException {
		// At least one of the two flags must be true before any parse starts.
		if (!namespaces && !namespacePrefixes) {
			throw SqlErrors.createSqlException("3 'namespaces' and 'namespace prefixes' can not both be false",
					787202);
		}
	}

	Document document;
	XmlReader reader;
	String encoding = null;

	public void onCharacter(int cut, int cnt, char code) throws SQLException {
	}

	public void onCharacters(int cut, int cnt, char[] chars, int off, int len) throws SQLException {
	}

	// the callbacks below are empty here

	public void onRange(int cut, int cnt) throws SQLException {
	}

	public void onMessage(int cut, int cnt, String msg) throws SQLException {
	}

	public void onErrorMessage(int cut, int cnt, String msg, SQLException ex) throws SQLException {
	}

	public void onMessageWithSource(int cut, int cnt, String msg, String source) throws SQLException {
	}

	public void onMessageWithDetail(int cut, int cnt, String msg, String xml,
			String v7) throws SQLException {
	}

	public void onMessageWithValue(int cut, int cnt, String msg, String xml,
			String var, Object value) throws SQLException {
	}

	public void onFullMessage(int cut, int cnt, String msg, String xml, String var,
			String value, String v8) throws SQLException {
	}

	public void onElement(int cut, int cnt, XmlElement value_) throws SQLException {
	}

	boolean namespaces = true;
	boolean namespacePrefixes = false;
	protected NamespaceContext namePool = new NamespaceContext();

	private void setNamespaces(boolean ns) {
		this.namespaces = ns;
	}

	protected void addNodeValue(ElementWithAttributes element, QName name, Object value,
			int type, String v2) throws SQLException {
		String key = "";
		String code = "";
		int vtype = 0;
		try {
			// The value is a Number or an Object[] whose first element is a Number; anything else
			// raises a ClassCastException, which the SQLException handler does not catch.
			if (value instanceof Number) {
				vtype = ((Number) value).intValue();
			} else {
				Object[] values = (Object[]) value;
				vtype = ((Number) values[0]).intValue();
			}
			if (v2 != null) {
				// Types 9 and 10 also get their whitespace collapsed before the state machine's
				// own normalization.
				if (vtype == 9 || vtype == 10) {
					v2 = XmlUtils.normalizeSpace(textBuffer, v2);
				}
				v2 = stateMachine.normalize(v2);
			}
			this.onFullMessage(1280, 1281, element.asText(), name.asText(), null,
					AttributeDecl2.typeName(type), v2);
			element.addAttribute(new AttributeDecl2(name, vtype, null, type, v2));
		} catch (SQLException ex) {
			// A failure whose message starts with "1" drops this attribute and parsing continues;
			// all other failures propagate.
			if (!ex.getMessage().startsWith("1")) {
				throw ex;
			}
		}
	}

	/**
	 * Declared elements are keyed by their name text; createNode looks them up through findElement
	 * with the same key.
	 */
	void registerElement(ElementWithAttributes element) {
		this.elementMap.put(element.asText(), element);
	}

	ElementWithAttributes findElement(QName name) {
		return (ElementWithAttributes) elementMap.get(name.asText());
	}

	protected void flushNamePool() throws SQLException {
		// Reports each prefix declared in the current scope, then pops one scope from the pool.
		int len = namePool.getDeclaredCount();
		for (int i = 0; i < len; i++) {
			String prefix = namePool.getPrefix(i);
			this.onMessage(512, 517, prefix);
		}
		namePool.popScope();
	}

	protected XmlElement currentNode;
	private boolean running;

	@Override
	public void run() {
		try {
			// While running is true, createNode builds ParseNode and CachedNode objects;
			// synchronous parses leave it false and get plain XmlElement nodes.
			running = true;
			finishParse2();
		} catch (SQLException ex) {
			// Errors are only printed: run cannot throw checked exceptions, and the waiting caller
			// only polls for the root element.
			ex.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			running = false;
		}
	}

	private void finishParse2() throws Throwable {
		try {
			this.getBuffers().clear();
			this.parse();
			// A root ParseNode still loading after parse means the input ended before its end tag.
			if (document != null && document.getDelegate() instanceof ParseNode && ((ParseNode) document.getDelegate()).isLoading()) {
				throw SqlErrors.createSqlException(new StringBuffer().append("3 ").append(document.getDelegate().asText()).append(" is not closed.").toString(), 787202);
			}
		} catch (SQLException ex) {
			// Stops every still-loading node by setting its length to 0.
			closeOpenNodes(null);
			// errors after a cancelled connection or a closed reader are dropped; a string or
			// stream parse has no reader, so its errors are thrown
			if (connection != null && connection.isEmpty()) {
				return;
			}
			// A parse of a string or stream has no reader, so it always rethrows; a background
			// parse whose reader was closed drops the error.
			if (reader == null || isReaderOpen()) {
				throw ex;
			}
		} catch (Throwable ex) {
			closeOpenNodes(null);
			if (connection != null && connection.isEmpty()) {
				return;
			}
			throw ex;
		} finally {
			// The reader goes back to the connection unless the connection is empty.
			if (connection != null && !connection.isEmpty())
				connection.returnForwardReader(this);
		}
	}

	/**
	 * Walks the node stack from index 0 and stops at the first entry that is not a ParseNode.
	 */
	protected void closeOpenNodes(XmlElement doomed) {
		if (doomed != null && doomed instanceof ParseNode) {
			ParseNode node = (ParseNode) doomed;
			if (node.isLoading())
				node.setLength(0L);
		}
		for (int i = 0; i < cache.getSize(); i++) {
			XmlElement element = (XmlElement) cache.get(i);
			if (!(element instanceof ParseNode)) {
				break;
			}
			ParseNode node = (ParseNode) element;
			if (node.isLoading())
				node.setLength(0L);
		}
	}

	protected XmlElement createNode(QName name, com.dorlafen.parser.ParseNode symbol) {
		int size = cache.getSize();
		XmlElement element;
		// An empty stack with a set currentNode means a slice re-parse; its first element is the
		// stored node itself, not a new one.
		if (size == 0 && currentNode != null) {
			element = currentNode;
		} else {
			if (running) {
				// The parent is the top of the node stack, or currentNode when the stack is empty.
				ParseNode parent = (ParseNode) ((size == 0) ? currentNode : cache.get(cache.getSize() - 1));
				// With depth 0: stack size 0 makes the root, size 1 makes a ParseNode child, and
				// size 2 or more makes a CachedNode when caching is on.
				if (size + depth >= 2 && useCache) {
					element = new CachedNode(parent, name, symbol, connection, true, elementMap);
				} else {
					element = new ParseNode(parent, name, symbol);
					if (size + depth == 0 && document != null) {
						// Setting the root as delegate is what ends the polling loop in
						// createStatement.
						document.setDelegate(element);
					}
				}
				element.start(reader, connection == null ? null : connection.getConfig());
				element.setLimit(1000);
				// periodically release the children buffered under the parent
				if (parent != null && parent.getPosition() % (parent.getLimit() + 1) == parent.getLimit()) {
					parent.waitLock();
				}
			} else {
				element = new XmlElement(name);
				if (size + depth == 0 && document != null) {
					document.setDelegate(element);
				}
			}
		}
		ElementWithAttributes declared = findElement(name);
		if (declared != null) {
			// A declared element takes its schema from the element map; otherwise, when namespaces
			// are on, a non-empty prefix is resolved through the pool, an empty prefix gets the
			// default uri, and a null prefix leaves the name unchanged.
			element.attachSchema(getBuffers(), declared);
		} else {
			if (namespaces) {
				QName name2 = element.getNameObject();
				if (name2 != null && name2.getPrefix() != null) {
					element.setNameObject(getBuffers().qualify(name2, name2.getPrefix().length() > 0 ? namePool.lookupUri(name2.getPrefix())
							: namePool.getDefaultUri()));
				}
			}
		}
		return element;
	}

	/**
	 * Re-parses the stored character range of a CachedNode with its own element map, depth and
	 * stream.
	 */
	protected void executeOn(CachedNode cached) throws SQLException {
		fetchRows(cached, cached.context, cached.getDepth(), cached.getResultHolder(),
				cached.getStart(), cached.getLength());
	}

	public void fetchRows(XmlElement currentNode, ObjectHashMap elementMap,
			int depth, CharStream source, long startIndex, long endIndex) throws SQLException {
		// These fields are set before resetState so that it keeps the given element map.
		this.currentNode = currentNode;
		this.elementMap = elementMap;
		this.depth = depth;
		this.resetState();
		try {
			try {
				CharStream slice;
				// Any source that is neither CachedCharReader nor CharArrayStream must be a
				// CharStreamSlice, or the cast fails; the array case narrows the bounds to int.
				if (source instanceof CachedCharReader) {
					slice = new CharStreamSlice((CachedCharReader) source, startIndex, endIndex);
				} else if (source instanceof CharArrayStream) {
					slice = ((CharArrayStream) source).slice((int) startIndex, (int) endIndex);
				} else {
					slice = new CharStreamSlice((CharStreamSlice) source, startIndex, endIndex);
				}
				stateMachine.setCharStream(slice);
			} finally {
				this.onRange(512, 518);
			}
			// Calls parse directly, so the not-closed check and closeOpenNodes in finishParse2 do
			// not apply to slices.
			this.parse();
		} catch (SQLException ex) {
			if (ex.getMessage().startsWith("")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			} else if (ex.getMessage().startsWith("5")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			} else if (ex.getMessage().startsWith("3")) {
				this.onErrorMessage(1024, 1026, ex.getMessage(), ex);
			}
			throw ex;
		} catch (Exception ex) {
			this.onMessage(1024, 1026, ex.getMessage());
			throw SqlErrors.createSqlException(new StringBuffer().append("3 ").append(ex.getMessage())
					.toString(), 787202);
		} finally {
			this.onRange(512, 519);
		}
	}
}
