/*
 * Parses XML with the inherited LrParser machinery: the three static tables are returned by the
 * table getters, tokens come from an EntityScanner, and every reduction goes to a ParseHandler.
 * The entry points parseInput, parseUri and parseStream each reset per-parse state, check the
 * namespace options, create a fresh Document and push a source onto the scanner. They then run
 * parseDocument inline, or on another thread that the caller polls until the document has a root.
 * createNode chooses between plain, lazy and lazily cached element nodes by run mode and depth,
 * and parseSource lets a sub-parser fill in one cached subtree. The on/report methods are empty
 * hooks that receive numeric part/event codes.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.WorkerPool;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.parsing.LrParser;
import com.dorlafen.parsing.ParseSymbol;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;
import com.valsalia.storage.WeakRefList;
import com.valsalia.xml.Attribute;
import com.valsalia.xml.XmlUtil;
import com.valsalia.xml.Document;
import com.valsalia.xml.ElementTypeInfo;
import com.valsalia.xml.ExpandedName;
import com.valsalia.xml.NamespaceStack;
import com.valsalia.xml.Fragment;
import com.dorlafen.global.ColumnRef;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.SerialContext;

import java.io.InputStream;

/**
 * Implements Runnable so that run can drive parseDocument on a daemon thread or on the context's
 * worker pool.
 */
public class XmlParser extends LrParser implements Runnable{

	/**
	 * Parsed once when the class loads and shared by all instances; getProductionTable hands this
	 * table to the LR machinery.
	 */
	protected final static short[][] nameStartTable = ByteUtil
			.parseTable("");

	protected final static short[][] nameCharTable = ByteUtil
			.parseTable("");

	@Override
	public short[][] getProductionTable() {
		return nameStartTable;
	}

	/**
	 * Returns nameCharTable as the action table, whatever its field name suggests.
	 */
	@Override
	public short[][] getActionTable() {
		return nameCharTable;
	}

	protected final static short[][] contentTable = ByteUtil
			.parseTable("");

	@Override
	public short[][] getReduceTable() {
		return contentTable;
	}

	protected ParseHandler handler;

	/**
	 * userInit assigns the parser and document fields on the handler created here, so it relies on
	 * this object existing.
	 */
	@Override
	protected void initActions() {
		this.handler = new ParseHandler();
	}

	/**
	 * Each reduction is delegated with unchanged arguments, and the handler's symbol is returned
	 * as the result of the reduction.
	 */
	@Override
	public ParseSymbol doAction(int port, LrParser parent,
			ObjectStack stack, int depth)
			throws XQueryException {
		return handler.reduce(port, parent, stack,
				depth);
	}

	@Override
	public int getStartState() {
		return 0;
	}

	@Override
	public int getStartProduction() {
		return 0;
	}

	/**
	 * Symbol ids 0 and 1 are reserved here for the error symbol and end of input.
	 */
	@Override
	public int getErrorSymbol() {
		return 0;
	}

	@Override
	public int getEofSymbol() {
		return 1;
	}

	/**
	 * The handler keeps its own document reference, so a Document assigned by a later parse
	 * reaches it only after this runs again.
	 */
	@Override
	public void userInit() throws XQueryException {
		handler.parser = this;
		handler.document = document;
	}

	/**
	 * Tokens come from the scanner created in the constructor, into which every entry point pushes
	 * its source before parsing.
	 */
	@Override
	public ParseSymbol scan() throws XQueryException {
		return pipeline.nextToken();
	}

	XmlReader context;

	StorageConfig settings;

	EntityScanner pipeline;

	Document document;

	FileSource activeParser;

	/**
	 * Keyed by both an entity's full path and its system id, so one entity can be reached through
	 * either key.
	 */
	EncodingMap documentCache = new EncodingMap(31);
	/**
	 * Kind 1 selects this map; any other kind value selects cacheForKindZero.
	 */
	EncodingMap cacheForKindOne = new EncodingMap(
			31);
	EncodingMap cacheForKindZero = new EncodingMap(
			31);

	/**
	 * Passed into each FileSource built by parseInput; stays null unless assigned elsewhere.
	 */
	String baseUri = null;

	/**
	 * checkNamespaceOptions rejects any parse where this flag and namespacePrefixesEnabled are
	 * both false.
	 */
	boolean namespacesEnabled = true;

	boolean namespacePrefixesEnabled = false;

	/**
	 * context may be null; parseInput then runs on its own thread or inline, and parseDocument
	 * skips handing the parser back.
	 */
	public XmlParser(XmlReader context,StorageConfig settings) {
		this.context = context;
		this.settings = settings;
		this.pipeline = new EntityScanner(this);
	}

	/**
	 * Builds an entity first to learn its full path, then looks it up by that path and afterwards
	 * by system id. On a hit the new entity is discarded. On a miss it is stored under both keys,
	 * e.g. system id a.xml with full path P is stored under a.xml and P, so a later call with
	 * either key returns the same object. A null or empty system id is neither looked up nor
	 * stored.
	 */
	public InputSource resolveDocument(ParseContext parseContext,
			String systemId, String publicId)
			throws XQueryException {
		String basePathName;
		UnparsedEntity ue = XmlReader.createEntity(
			parseContext,systemId, publicId, null, settings);
		basePathName = ue.entry.getFullPath();
		InputSource resolved = (InputSource) documentCache
				.get(basePathName);

		if (resolved == null) {
			if (systemId != null && systemId.length()>0) {
				resolved = (InputSource) documentCache
						.get(systemId);
				if (resolved != null)
					return resolved;
			}
		} else {
			return resolved;
		}

		if (systemId != null&& systemId.length()>0) {
			documentCache.put(systemId, ue);
		}
		documentCache.put(basePathName, ue);
		return ue;
	}

	/**
	 * Lookup only, keyed by system id in the map chosen by kind; returns null when absent and
	 * never creates anything.
	 */
	public InputSource getCachedDocument(String systemId,
			int kind) {
		EncodingMap map = kind == 1 ? cacheForKindOne
				: cacheForKindZero;
		InputSource doc = (InputSource) map
				.get(systemId);
		return doc;
	}

	/**
	 * Keyed by basePathName; systemId is used only to build the StringSource on a miss.
	 */
	public InputSource getOrCreateCached(String basePathName,
			String systemId, int kind)
			throws XQueryException {
		EncodingMap map = kind == 1 ? cacheForKindOne
				: cacheForKindZero;

		InputSource doc = (InputSource) map
				.get(basePathName);
		if (doc == null) {
			doc = new StringSource(systemId,
					true);
			map.put(basePathName, doc);
		}
		return doc;
	}

	/**
	 * On a miss the entity is also registered in documentCache, under the system id and under its
	 * own full path. basePathName is reassigned to that path, which may differ from the key used
	 * in the kind map, so resolveDocument can later find the entity.
	 */
	public UnparsedEntity getOrCreateNode(
			ParseContext parseContext, String basePathName,
			String systemId, String publicId, int kind)
			throws XQueryException {
		EncodingMap map = kind == 1 ? cacheForKindOne
				: cacheForKindZero;

		UnparsedEntity doc = (UnparsedEntity)
				map.get(basePathName);
		if (doc == null) {
			doc = XmlReader.createEntity(
				parseContext,systemId, publicId, null, settings);
			map.put(basePathName, doc);
			if (systemId != null && systemId.length() > 0)
				documentCache.put(systemId, doc);
			
			basePathName = doc.entry.getFullPath();
			documentCache.put(basePathName, doc);
			
		}		
		return doc;
	}

	/**
	 * Like getOrCreateNode but passes ndata through and does not register the entity in
	 * documentCache.
	 */
	public UnparsedEntity getOrCreateEntity(
			ParseContext parseContext,	String basePathName, String systemId,
			String publicId, String ndata, int kind)
			throws XQueryException {
		EncodingMap map = kind == 1 ? cacheForKindOne
				: cacheForKindZero;

		UnparsedEntity entity = (UnparsedEntity)
				map.get(basePathName);
		if (entity == null) {
			entity = XmlReader.createEntity(
				parseContext,systemId, publicId, ndata, settings);
			map.put(basePathName, entity);
		}
		return entity;
	}

	/**
	 * Clears all three caches at each parse start. elementsById and subParser are replaced only
	 * when currentNode is null. parseSource sets currentNode first, so a sub-parser keeps the
	 * element map its parent shared with it. elementsById starts null, so this must run before
	 * registerElement or findElement.
	 */
	private void resetState() {
		documentCache.clear();
		cacheForKindOne.clear();
		cacheForKindZero.clear();

		if (currentNode == null) {
			elementsById = new EncodingMap();
			subParser = null;
		}

		elementStack.clear();

		// The namespace stack is reset only when namespace processing is on.
		if (namespacesEnabled) {
			charBuffer.reset();
		}
	}

	/**
	 * The order is fixed: reset, option check, new Document, push a FileSource, then parse.
	 * onEvent(512, 518) fires even if building or pushing the source fails, and onEvent(512, 519)
	 * fires on every exit.
	 */
	protected FileSource parseInput(
			VfsEntry vfsEntry, PositionedStorage fs,
			boolean threaded) throws XQueryException {
		try {
			resetState();

			checkNamespaceOptions();

			document = new Document();
			activeParser = null;
			try {
				activeParser = new FileSource(
						document, vfsEntry, fs, settings,
						baseUri);
				pipeline.pushEntity(activeParser);
			} finally {
				onEvent(512, 518);
			}
			// Incremental mode, which enables cached child nodes and weak value lists, is on
			// unless storage is memory-only.
			this.incremental = !settings.isMemoryOnly();

			if (context == null) {
				// Without a context, only threaded requests for inputs longer than 8388608 run in
				// the background; smaller ones parse inline.
				if (threaded
						&& vfsEntry.getLength() > 8388608) {
					// large input is parsed in the background; wait until the root element exists
					Thread thread = new Thread(
							this);
					// A daemon thread does not keep the JVM alive if the caller finishes while
					// parsing continues.
					thread.setDaemon(true);
					thread.start();
					// Each loop sleeps 1 ms and the limit is 5000 counted sleeps, roughly five
					// seconds; an interrupted sleep is not counted.
					int i = 0;
					while (document.root == null) {
						try {
							Thread.sleep(1);
							i++;
						} catch (InterruptedException e) {}
						if (i > 5000) {
							throw new XQueryException(
									2,
									"3",
									"Failed to get a root element in 5 seconds");
						}
					}
					return activeParser;
				} else {
					parseDocument();
				}
			} else {
				// With a context, a threaded request always goes to the context's worker pool,
				// whatever the input length.
				if (threaded) {
					context.owner.execute(this);
					int i = 0;
					while (document.root == null) {
						// A released context stops the wait, so the returned source may belong to
						// a document that still has no root.
						if (context.isReleased())
							break;
						try {
							Thread.sleep(1);
							i++;
						} catch (InterruptedException e) {}
						if (i > 5000) {
							throw new XQueryException(
									2,
									"3",
									"Failed to get a root element in 5 seconds");
						}
					}
					return activeParser;
				} else {
					parseDocument();
				}
			}
			return activeParser;
		} catch (XQueryException xe) {
			// Exceptions with code "", "5" or "3" go to reportError first; every XQueryException
			// is then rethrown unchanged.
			if (xe.getCode() == "") {
				reportError(1024,1026,xe.getMessage(),xe);
			} else {
				if (xe.getCode() == "5") {
					reportError(1024,1026,xe.getMessage(),xe);
				} else {
					if (xe.getCode() == "3") {
						reportError(1024,1026,xe.getMessage(),xe);
					}
				}
			}
			throw xe;
		} catch (Throwable t) {
			this.reportMessage(1024,1026,t.getMessage());			
			throw new XQueryException(
					2,
					"3", t.getMessage());
		} finally {
			onEvent(512,519);
		}
	}

	/**
	 * Follows the same sequence as parseInput, but always inline and never incremental, so value
	 * lists are always ObjectArrayList. The completed Document is returned.
	 */
	protected Document parseUri(String systemId)
			throws XQueryException {
		try {
			resetState();

			checkNamespaceOptions();

			document = new Document();
			try {
				StringSource ue = new StringSource(systemId, false); 
				pipeline.pushEntity(ue);
			} finally {
				onEvent(512, 518);
			}
			this.incremental = false;
			parseDocument();
			return document;
		} catch (XQueryException xe) {
			if (xe.getCode() == "") {
				reportError(1024,1026,xe.getMessage(),xe);
			} else {
				if (xe.getCode() == "5") {
					reportError(1024,1026,xe.getMessage(),xe);
				} else {
					if (xe.getCode() == "3") {
						reportError(1024,1026,xe.getMessage(),xe);
					}
				}
			}
			throw xe;
		} catch (Throwable t) {
			this.reportMessage(1024,1026,t.getMessage());			
			throw new XQueryException(
					2,
					"3", t.getMessage());
		} finally {
			onEvent(512,519);
		}
	}

	/**
	 * Same sequence as parseUri, reading from the given stream through a StreamSource.
	 */
	protected Document parseStream(InputStream input)
			throws XQueryException {
		try {
			resetState();

			checkNamespaceOptions();

			document = new Document();
			try {
				StreamSource ue= new StreamSource(input, false); 
				pipeline.pushEntity(ue);
			} finally {
				onEvent(512,518);
			}
			incremental = false;
			parseDocument();
			return document;
		} catch (XQueryException xe) {
			if (xe.getCode() == "") {
				reportError(1024,1026,xe.getMessage(),xe);
			} else {
				if (xe.getCode() == "5") {
					reportError(1024,1026,xe.getMessage(),xe);
				} else {
					if (xe.getCode() == "3") {
						reportError(1024,1026,xe.getMessage(),xe);
					}
				}
			}
			throw xe;
		} catch (Throwable t) {
			this.reportMessage(1024,1026,t.getMessage());
			throw new XQueryException(
					2,
					"3", t.getMessage());
		} finally {
			onEvent(512,519);
		}
	}

	/**
	 * Runs after resetState but before any Document is created or any source is pushed.
	 */
	private void checkNamespaceOptions()
			throws XQueryException {
		if (!namespacesEnabled && !namespacePrefixesEnabled)
			throw new XQueryException(
					2,
					"3",
					"'namespaces' and 'namespace prefixes' can not both be false");
	}

	/**
	 * These hooks do nothing here. Subclasses override them to observe events identified by a part
	 * and an event code, such as 512/518 after a source is pushed and 512/519 when a parse ends.
	 * An exception thrown by an override propagates to the parse.
	 */
	public void onChar(int part, int event, char ch)
			throws XQueryException {
	}

	public void onCharacters(int part, int event, char[]  array,
			int start, int len) throws XQueryException {
	}

	public void onEvent(int part, int event) throws XQueryException {
	}

	public void reportMessage(int part, int event, String message) throws XQueryException {
	}

	public void reportError(int part, int event, String message, XQueryException error)
			throws XQueryException {
	}

	public void reportPair(int part, int event, String name,
			String v) throws XQueryException {
	}

	public void reportTriple(int part, int event, String p1,
			String p2, String p3) throws XQueryException {
	}

	public void reportWithObject(int part, int event, String p1,
			String p2, String p3, Object v) throws XQueryException {
	}

	public void reportDetailed(int part, int event, String p1,
			String p2, String p3, String p4, String p5)
			throws XQueryException {
	}

	private void setNamespaces(boolean v) {
		namespacesEnabled = v;
	}

	/**
	 * The attribute's type code comes from value, which is either a Number or an Object[] whose
	 * first element is a Number. For codes 9 and 10 the prefix string is normalized before entity
	 * expansion. The attribute is then reported through reportDetailed(1280, 1281, ...) and added
	 * to the element. An exception with code "1" is swallowed, and the attribute is then not
	 * added.
	 */
	protected void addAttribute(ElementTypeInfo element,
			ColumnRef name, Object value, int flags, String prefix)
			throws XQueryException {
		String originValue = "";
		String qualifiedValue = "";
		try {
			int tk = 0;
			if (value instanceof Number) {
				tk = ((Number) value).intValue();
			} else {
				tk = ((Number) ((Object[]) value)[0])
						.intValue();
			}
			if (prefix != null) {
				if (tk == 9
						|| tk == 10) {
					prefix = XmlUtil.normalize(prefix);
				}
				prefix = pipeline.expandValue(prefix);
			}
			reportDetailed(1280,1281,
					element.getTypeName(), name.getName(), null,
					Attribute.getTypeName(flags), prefix);

			element.addAttribute(new Attribute(name, tk,
					null, flags, prefix));
		} catch (XQueryException ex) {
			if (ex.getCode() != "1") {
				throw ex;
			}
		}
	}

	/**
	 * Registered under the element's type name and looked up by qualified name; the same map
	 * object is handed to subParser.
	 */
	private EncodingMap elementsById;

	void registerElement(ElementTypeInfo element) {
		elementsById.put(element.getTypeName(), element);
	}

	/**
	 * Returns null when no type info was registered for the name.
	 */
	ElementTypeInfo findElement(ExpandedName tag) {
		return (ElementTypeInfo) elementsById.get(tag.getQualifiedName());
	}

	/**
	 * Root of the subtree being filled by parseSource. While it is set, a node created with an
	 * empty element stack is this node rather than a new one.
	 */
	protected XmlElement currentNode;

	/**
	 * True only while run executes. createNode builds lazy nodes only in that mode, and plain
	 * XmlElement nodes otherwise.
	 */
	private boolean running;

	/**
	 * Reports each prefix declared since the last call with event 512/517, then clears the list so
	 * that no prefix is reported twice.
	 */
	protected void flushPendingText()
			throws XQueryException {
		int count = charBuffer.getDeclaredCount();
		for (int i = 0; i < count; i++) {
			reportMessage(512,517,charBuffer.getDeclaredPrefix(i));
		}
		charBuffer.clearDeclared();
	}

	/**
	 * Runnable cannot throw, so failures are only printed. running is cleared in finally on every
	 * exit.
	 */
	@Override
	public void run() {
		try {
			running = true;
			parseDocument();
		} catch (XQueryException xe) {
			xe.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			running = false;
		}
	}

	/**
	 * A root LazyNode whose progress is still negative after runParser means the root was never
	 * closed. That exception is raised inside the try and lands in the catch below like any other.
	 */
	private void parseDocument() throws Throwable {
		try {
			runParser();
			if (document != null
					&& document.root instanceof LazyNode) {
				LazyNode node = (LazyNode) document.root;
				if (node.progress < 0)
					throw new XQueryException(
							2,
							"3",
							document.root.getName()
									+ " is not closed.");
			}
		} catch (XQueryException ex) {
			// Negative progress is cleared on stacked lazy nodes before anything else. A released
			// context ends the parse silently, and the error is rethrown only while the FileSource
			// is still active.
			markNodesClosed(null);
			if (context != null && context.isReleased())
				return;
			if (hasActiveParser())
				throw ex;
		} catch (Throwable t) {
			markNodesClosed(null);
			if (context != null && context.isReleased())
				return;
			throw t;
		} finally {
			// The parser is returned to its context on every exit, whether it succeeds, fails or
			// returns early.
			if (context != null) {
				context.returnParser(this);
			}
		}
	}

	/**
	 * A negative progress value marks a lazy node as still open, and 0 marks it closed. The stack
	 * is walked from index 0, the outermost element, and the walk stops at the first entry that is
	 * not a LazyNode.
	 */
	protected void markNodesClosed(XmlElement parentNode) {
		if (parentNode != null && parentNode instanceof LazyNode) {
			LazyNode node = (LazyNode) parentNode;
			if (node.progress < 0) {
				node.progress = 0;
			}
		}
		for (int i = 0; i < elementStack.getSize(); i++) {
			XmlElement o = (XmlElement) elementStack
					.get(i);
			if (o instanceof LazyNode) {
				LazyNode node = (LazyNode) o;
				if (node.progress < 0) {
					node.progress = 0;
				}
			} else {
				break;
			}
		}
	}

	/**
	 * The last entry is the innermost open element and serves as parent in createNode; its size
	 * plus baseDepth is the absolute depth.
	 */
	protected ObjectStack elementStack = new ObjectStack(
			20);

	/**
	 * Content grows in stages. Missing content becomes a Fragment, an empty fragment takes the
	 * value, and a single value becomes a list holding old then new. Values a, b, c give a, then
	 * [a, b], then [a, b, c].
	 */
	protected void setNodeValue(XmlElement node, Object value) {
		Fragment nodeValue = node.getContent();
		if (nodeValue == null) {
			node.setContent(new Fragment(value));
			return;
		}
		Object ov = nodeValue.getValue();
		if (ov == null) {
			nodeValue.set(value);
			return;
		}

		ObjectListBase list;
		if (ov instanceof ObjectListBase) {
			list = (ObjectListBase) ov;
		} else {
			list = createValueCollector();
			list.add(ov);
			nodeValue.set(list);
		}
		list.add(value);
	}

	protected boolean hasActiveParser() {
		return activeParser != null
				&& activeParser.isActive();
	}

	/**
	 * The first weak list is built from settings; later ones are constructed from it.
	 */
	private WeakRefList cachedHelper;

	private boolean incremental;

	/**
	 * Depth is the stack size plus baseDepth. A top-level incremental parse with one open element
	 * has depth 1, which is below 3, so it gets a WeakRefList, and the first such call returns
	 * cachedHelper itself. A sub-parser with baseDepth 2 and one stacked element reaches 3 and
	 * gets an ObjectArrayList. Non-incremental parses always get ObjectArrayList.
	 */
	protected ObjectListBase createValueCollector() {
		if (incremental) {
			if (elementStack.getSize() + baseDepth >= 3) {
				return new ObjectArrayList();
			} else {
				if (cachedHelper == null) {
					cachedHelper = new WeakRefList(
							settings.maxCacheEntries,
							context == null ? null
									: context.owner,
							settings, SerialContext.getDefault());
					return cachedHelper;
				} else {
					return new WeakRefList(
							cachedHelper);
				}
			}
		} else {
			return new ObjectArrayList();
		}
	}

	/**
	 * Created lazily, at most one per parser between resets, and it shares this parser's
	 * elementsById.
	 */
	private XmlParser subParser;

	/**
	 * Depth of the subtree root set by parseSource; 0 unless parseSource has run on this instance.
	 */
	private int baseDepth;

	protected NamespaceStack charBuffer = new NamespaceStack();

	/**
	 * In an incremental, running top-level parse, the root at depth 0 and a child at depth 1
	 * become LazyNode, while a grandchild at depth 2 becomes a LazyCachedNode holding subParser. A
	 * depth-0 node becomes document.root, which ends the polling loops in parseInput. Outside run,
	 * plain XmlElement nodes are built.
	 */
	protected XmlElement createNode(ExpandedName name,
			ParseSymbol extValue) {
		int d = elementStack.getSize();
		XmlElement node = null;
		if (d == 0 && currentNode != null) {
			node = currentNode;
		} else {
			if (running) {
				// The parent is currentNode when the stack is empty and the top of the stack
				// otherwise; either must be a LazyNode for this cast to hold.
				LazyNode parentNode = (LazyNode)
						(d == 0 ? currentNode
								: (LazyNode) elementStack
										.get(elementStack
												.getSize() - 1));

				if (d + baseDepth >= 2 && incremental) {
					if (subParser == null) {
						subParser = new XmlParser(
								context, settings);
						subParser.elementsById = elementsById;
					}
					node = new LazyCachedNode(parentNode,
							name, subParser, extValue);
				} else {
					node = new LazyNode(parentNode,
							name, extValue);
					if (d + baseDepth == 0
							&& document != null) {
						document.root = node;
					}
				}
			} else {
				node = new XmlElement(name);
				if (d + baseDepth == 0 && document != null) {
					document.root = node;
				}
			}
		}

		// Registered type info takes precedence. Otherwise a non-empty prefix is resolved through
		// the namespace stack, an empty one takes the default namespace, and a null prefix leaves
		// the name untouched.
		ElementTypeInfo info = this.findElement(name);
		if (info != null)
			node.setTypeInfo(info);
		else if (namespacesEnabled
				&& node.getPrefix() != null) {
			if (node.getPrefix().length()>0)
				node.name.setNamespaceUri(
						charBuffer.getUri(node
								.getPrefix()));
			else
				node.name.setNamespaceUri(
						charBuffer.getDefaultUri());
		}
		return node;
	}

	/**
	 * Synchronized so that one sub-parser fills one subtree at a time. currentNode and baseDepth
	 * are set before resetState so the shared element map survives the reset. This calls runParser
	 * directly, so there is no root-closure check and the parser is not returned to its context.
	 * Exception reporting matches parseInput, but only Exceptions are wrapped; Errors propagate as
	 * they are.
	 */
	protected synchronized void parseSource(LazyCachedNode rootNode)
			throws XQueryException {
		currentNode = rootNode;
		baseDepth = rootNode.getDepth();

		resetState();
		try {
			try {
				InputReader ae;
				// The reader covers only the node's offset/length window of its source.
				// CharArrayParser takes the offset as an int, and any other source is assumed to
				// be a SubReader.
				if (rootNode.source instanceof EncodingAwareReader)
					ae = new SubReader(
							(EncodingAwareReader) rootNode.source,
							rootNode.offset, rootNode.length);
				else {
					if (rootNode.source instanceof CharArrayParser) 
						ae = ((CharArrayParser) rootNode.source).createReader(
									(int)rootNode.offset, rootNode.length);
					else{
						ae = new SubReader(
							(SubReader) rootNode.source,
							rootNode.offset, rootNode.length);
					}
				}
				pipeline.pushReader(ae);
			} finally {
				onEvent(512, 518);
			}
			
			this.runParser();
		} catch (XQueryException xe) {
			if (xe.getCode() == "") {
				reportError(1024,1026,xe.getMessage(),xe);
			} else {
				if (xe.getCode() == "5") {
					reportError(1024,1026,xe.getMessage(),xe);
				} else {
					if (xe.getCode() == "3") {
						reportError(1024,1026,xe.getMessage(),xe);
					}
				}
			}
			throw xe;
		} catch (Exception e) {
			this.reportMessage(1024,1026,e.getMessage());
			throw new XQueryException(
					2,
					"3", e.getMessage());
		} finally {
			onEvent(512,519);
		}
	}

	/**
	 * Parses each listed file in turn with one pool, one default configuration and one reader. The
	 * first exception ends the whole loop.
	 */
	public static void main(String[] args) {
		try {
			WorkerPool __cc = new WorkerPool(1,6);
			StorageConfig cfg = new StorageConfig(0,null,null,null);
			XmlReader sol = new XmlReader(__cc,cfg);
			
			String files[] = {
					"hello.xml",
					"expansion.xml",
					"test.xml",
					"userinfo0.xml",
					"status.xml",
					"factbook.xml",
					"Categories.xml",
					"Employees.xml",
					"Order_Details.xml",
					"Orders.xml",
					"Products.xml",
					"Shippers.xml",
					"Suppliers.xml",
					"Customers.xml",
					"classpath-tmpl.xml",
					"site.xml",
					"namespace-changingprefixes.xml",
					"namespace-simpleprefixes.xml",
					"namespaces.xml",
					"address1.xml",
					"address2.xml",
					"build.xml",
					"MimeTypes.xml",
					"commands.xml",
					"symbols.xml",
					"system.xml",
					"webadmin.xml",
					"xindice.xml",
					"forrest.properties.xml",
					"maven.xml",
					"project.xml",
					"CreateIndex.xml",
					"CreateTables.xml",
					"CreateTables3.xml",
					"InsertData.xml",
					"LoadTestExample.xml",
					"LoaderExample1.xml",
					"configure.xml",
					"manuals.xml",
					"extras.xml",
					"directlinks.xml",
					"navigation.xml",
					"OctopusManual.xml",
					"AccessConf.xml",
					"",
					"CsvConf.xml",
					"DB2Conf.xml",
					"ExcelConf.xml",
					"HypersonicSQLConf.xml",
					"I18nConf.xml",
					"InformixConf.xml",
					"InstantDBConf.xml",
					"MSQLConf.xml",
					"",
					"",
					"OctetstringConf.xml",
					"OracleConf.xml",
					"ParadoxConf.xml",
					"PostgreSQLConf.xml",
					"QEDConf.xml",
					"StandardConf.xml",
					"SybaseConf.xml",
					"XMLConf.xml",
					"schema.xml",
					"ns.xml",
					"foc-header.xml",
					"foc-sidebar.xml",
					"biblio.xml",
					"header.xml",
					"mods.xml",
					"sidebar.xml",
					"bibquery.xml",
					"process.xml",
					"shakespeare.xml",
					"simple2.xml",
					"simplequery.xml",
					"conf.xml",
					"ant-tasks.xml",
					"webdefault.xml",
					"detail_xml.xml",
					"append.xml",
					"append_attribute.xml",
					"append_child.xml",
					"conditional.xml",
					"insertafter.xml",
					"insertafter_big.xml",
					"insertbefore.xml",
					"remove.xml",
					"replace.xml",
					"update.xml",
					"variables.xml",
					"whitespace.xml",
					"address.xml",
					"address_big.xml",
					"items.xml",
					"PerformanceTest.xml",
					"mime-types.xml",
					"antlib.xml",
					"supdate.xml",
					"configuration.xml",
					"credits.xml",
					"devguide.xml",
					"documentation.xml",
					"donations.xml",
					"examples.xml",
					"facts.xml",
					"howtos.xml",
					"indexing.xml",
					"login.xml",
					"performance.xml",
					"quickstart.xml",
					"security.xml",
					"update_ext.xml",
					"updating.xml",
					"xquery.xml",
					"xupdate.xml",
					"disclaimer.xml",
					"data.xml",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"UnixShortcutSpec.xml",
					"shortcutSpec.xml",
					"ant-test.xml",
					"build-sign.xml",
					"examples-setup.xml",
					"SymbolTableSymbols.xml",
					"SystemCollection.xml",
					"",
					"sitemap.xmap",
					"collection.xconf",
					"mondial.xconf",
					"biblio.rdf",
					"admin.xml",
					"webdefaults.xml",
					"skinconf.xml",
					"web.xml",
					"jetty.xml",
					"REC-xml-20001006.xml",
					"main.xml",
					"LoadSQLStatement.xml",
					"applications.xml",
					"template.xml",
					"acknowledge.xml",
					"install.xml",
					"dodistinct.xsl",
					"dojoin.xsl",
					"getColumnNames.xsl",
					"getTableRowNode.xsl",
					"getTableRootNode.xsl",
					"OctopusDBVendors_2_PDF.xsl",
					"",
					"",
					"jobToDocBookXML.xsl",
					"OctopusDBVendors_2_HTML.xsl",
					"collection.xsl",
					"make-classpath.xsl",
					"BooksAutoMapTree.oli",
					"BooksDefinition.oli",
					"BooksSQLStatement.oli",
					"CounterColumns.oli",
					"DataCleaningExample.olj",
					"DataCleaningTreeLoader.oli",
					"ExampleCounterColumns.olj",
					"I18nLoadDefinition.oli",
					"I18nLoadExample.olj",
					"I18nWriteDefinition.oli",
					"I18nWriteExample.olj",
					"ImportDefinitionCsv.oli",
					"LoaderAutoMap.olj",
					"LoaderBinaryExample.olj",
					"LoaderBinaryTree.oli",
					"LoaderCsvExample.olj",
					"LoaderExample1.olj",
					"LoaderExample2.olj",
					"LoaderExample3.olj",
					"LoaderExample4.olj",
					"LoaderExampleP6spy.olj",
					"LoaderXMLExample.olj",
					"TOSBooksDefinition.oli",
					"",
					"",
					"OctopusDbVendors.xsx",
					"OctopusDbVendors.xsd",
					"loaderJob.xsd",
					"databaseConf.xsd",
					"access.xsd",
					"content.xsd",
					"dbfiler.xsd",
					"group.xsd",
					"manifest.xsd",
					"",
					"session.xsd",
					"symbols.xsd",
					"",
					"user_properties.xsd",
					"employees1.xml",
					"schema1.xml",
					"news.xml",
					"",
					"index.xml",
					"site-updating.xml",
					"doc-contributing.xml",
					"guide-internals.xml",
					"todo.xml",
					"compilation-unix.xml",
					"compilation-windows.xml",
					"installation-tomcat.xml",
					"upgrading-one-oh.xml",
					"upgrading-one-one.xml",
					"",
					"guide-administrator.xml",
					"guide-developer.xml",
					"guide-tools.xml",
					"guide-user.xml",
					"guide-xpath.xml",
					"contributing.xml",
					"license.xml",
					"mail.xml",
					"related.xml",
					"tabs.xml",
					"who.xml",
					"changes.xml",
					"client.xml",
					"deployment.xml",
					"design.xml",
					"xinclude.xml",
					"macbeth.xml",
					"hamlet.xml",
					"r_and_j.xml",
					"shakes.xsl",
					"",
					"xmlsource.xsl",
			};

			for (int i = 0; i < files.length; i++) {
				String file = "d:/test/xml/"+files[i];
				System.out.println(file);

				// Each entry is opened through the storage factory with the shared configuration
				// before being handed to the reader.
				VfsEntry vfaa=StorageFactory.openPath(file, cfg);

				sol.parse(vfaa,null,false);
			}
		}

		catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}

	}

}
