/*
 * Builds an element tree from an XML source by driving a table-based LR parser through a Walker,
 * with the scanner and the SessionContext linked back to this builder. parse resets the
 * per-document caches and starts the walker on the input. It then either finishes parsing on the
 * calling thread, or hands this Runnable to a background thread or the helper's resolver and polls
 * until the session has a root element. In streaming mode, elements below a fixed absolute depth
 * become LazyElement placeholders tied to a sibling parser that shares the node map; parseLazy
 * later re-parses one such element's stored character range. The on* methods are empty hooks
 * invoked at phase changes and on errors.
 */
package com.valsalia.xml;

import com.valsalia.parser.Holder;
import com.valsalia.parser.LrParser;
import com.valsalia.parser.ParseBase;
import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.ThreadPool;
import com.valsalia.collect.RowCache;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.ObjectArrayList;
import com.valsalia.concurrent.FileNodeFactory;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;

public class ArrayNodeList extends ParseBase implements Runnable {
    /**
     * The three tables are decoded once at class load and shared by every instance through
     * getTokenTable, getOperatorTable and getFunctionTable.
     */
    protected static final short[][] TABLE_A = ByteCodec.encodeShorts("");
    protected static final short[][] TABLE_B = ByteCodec.encodeShorts("");
    protected static final short[][] TABLE_C = ByteCodec.encodeShorts("");
    /**
     * Must exist before init and parse(int, ...) are called, because both dereference it without a
     * null check.
     */
    protected ParserActions scanner;
    XmlNodeHelper helper;
    OpenOptions options;
    Walker walker;
    SessionContext state;
    /**
     * Holds each resolved entity under its canonical path and also under its base URI, so a later
     * lookup by either key returns the same object; emptied by clearDocument.
     */
    RowCache definitions = new RowCache(31);
    /**
     * sharedDefs is selected when scope is 1 and localDefs for every other scope value, in all the
     * lookup and define methods.
     */
    RowCache sharedDefs = new RowCache(31);
    RowCache localDefs = new RowCache(31);
    String baseUri = null;
    /**
     * checkNamespaceFlags rejects a parse when both this flag and namespacePrefixes are false.
     */
    boolean namespaceAware = true;
    boolean namespacePrefixes = false;
    /**
     * Stack of currently open elements; its count is the local depth that createElement and
     * createNodeList add to baseDepth.
     */
    protected com.valsalia.collect.ElementList elements = new com.valsalia.collect.ElementList(20);
    protected NamespaceContext nsContext = new NamespaceContext();
    /**
     * Maps element names to their NamespaceMap. A sibling parser is given this same map object,
     * and clearDocument replaces it only when rootNode is null, so a lazy expansion keeps the
     * parent's entries.
     */
    private RowCache nodeMap;
    /**
     * True only while run is executing finish; createElement then builds ComponentBase or
     * LazyElement nodes instead of plain Element nodes.
     */
    private boolean running;
    /**
     * Set by parseLazy to the element being expanded, so the first element parsed at local depth 0
     * is that existing node rather than a new one.
     */
    protected Element rootNode;
    /**
     * The first paged list created in streaming mode; every later paged list is constructed from
     * this one.
     */
    private ObjectArrayList chunkCache;
    /**
     * Absolute depth of the lazy root, so depth limits apply to the position in the whole
     * document. Example: a subtree rooted at depth 2 whose local depth is 1 counts as depth 3.
     */
    private int baseDepth;
    /**
     * Created once in createElement and reused by every LazyElement this parser produces.
     */
    private ArrayNodeList sibling;
    private boolean streaming;

    public short[][] getTokenTable() {
        return TABLE_A;
    }

    public short[][] getOperatorTable() {
        return TABLE_B;
    }

    public short[][] getFunctionTable() {
        return TABLE_C;
    }

    protected void createScanner() {
        scanner = new ParserActions();
    }

    /**
     * Delegates to the scanner, which must already have been created and given its builder and
     * state by init.
     */
    public Holder parse(int answer, LrParser target, ObjectList options, int position) throws Exception {
        return scanner.execute(answer, target, options, position);
    }

    public int getMode() {
        return 0;
    }

    public int getKind() {
        return 0;
    }

    public int getDialect() {
        return 0;
    }

    public int getVersion() {
        return 1;
    }

    /**
     * The state reference is copied at call time, so after parse replaces state the scanner sees
     * the new SessionContext only if init runs again.
     */
    public void init() throws XmlException {
        scanner.builder = this;
        scanner.declState = state;
    }

    public Holder nextStatement() throws XmlException {
        return walker.result();
    }

    /**
     * Opens each listed file with the same options and queries it through one helper; the first
     * exception ends the whole loop and is printed.
     */
    public static void main(String[] args) {
        try {
            ThreadPool config = new ThreadPool(1, 6);
            OpenOptions oo = new OpenOptions(0, null, null, null);
            XmlNodeHelper helper = new XmlNodeHelper(config, oo);

            String xmlFiles[] = {"hello.xml", "expansion.xml", "test.xml", "userinfo0.xml", "status.xml", "factbook.xml", "Categories.xml", "Employees.xml", "Order_Details.xml",
                                 "Orders.xml", "Products.xml", "Shippers.xml", "Suppliers.xml", "Customers.xml", "classpath-tmpl.xml", "site.xml", "namespace-changingprefixes.xml",
                                 "namespace-simpleprefixes.xml", "namespaces.xml", "address1.xml", "address2.xml", "build.xml", "MimeTypes.xml", "commands.xml", "symbols.xml",
                                 "system.xml", "webadmin.xml", "xindice.xml", "forrest.properties.xml", "maven.xml", "project.xml", "CreateIndex.xml", "CreateTables.xml",
                                 "CreateTables3.xml", "InsertData.xml", "LoadTestExample.xml", "LoaderExample1.xml", "configure.xml", "manuals.xml", "extras.xml", "directlinks.xml",
                                 "navigation.xml", "OctopusManual.xml", "AccessConf.xml", "", "CsvConf.xml", "DB2Conf.xml", "ExcelConf.xml",
                                 "HypersonicSQLConf.xml", "I18nConf.xml", "InformixConf.xml", "InstantDBConf.xml", "MSQLConf.xml", "", "", "OctetstringConf.xml",
                                 "OracleConf.xml", "ParadoxConf.xml", "PostgreSQLConf.xml", "QEDConf.xml", "StandardConf.xml", "SybaseConf.xml", "XMLConf.xml", "schema.xml",
                                 "ns.xml", "foc-header.xml", "foc-sidebar.xml", "biblio.xml", "header.xml", "mods.xml", "sidebar.xml", "bibquery.xml",
                                 "process.xml", "shakespeare.xml", "simple2.xml", "simplequery.xml", "conf.xml", "ant-tasks.xml", "webdefault.xml", "detail_xml.xml",
                                 "append.xml", "append_attribute.xml", "append_child.xml", "conditional.xml", "insertafter.xml", "insertafter_big.xml", "insertbefore.xml", "remove.xml",
                                 "replace.xml", "update.xml", "variables.xml", "whitespace.xml", "address.xml", "address_big.xml", "items.xml", "PerformanceTest.xml",
                                 "mime-types.xml", "antlib.xml", "supdate.xml", "configuration.xml", "credits.xml", "devguide.xml", "documentation.xml", "donations.xml",
                                 "examples.xml", "facts.xml", "howtos.xml", "indexing.xml", "login.xml", "performance.xml", "quickstart.xml", "security.xml",
                                 "update_ext.xml", "updating.xml", "xquery.xml", "xupdate.xml", "disclaimer.xml", "data.xml", "", "",
                                 "", "", "", "", "", "",
                                 "", "", "", "", "", "", "", "",
                                 "", "", "", "",
                                 "UnixShortcutSpec.xml", "shortcutSpec.xml", "ant-test.xml", "build-sign.xml", "examples-setup.xml", "SymbolTableSymbols.xml", "SystemCollection.xml", "",
                                 "sitemap.xmap", "collection.xconf", "mondial.xconf", "biblio.rdf", "admin.xml", "webdefaults.xml", "skinconf.xml", "web.xml", "jetty.xml", "REC-xml-20001006.xml",
                                 "main.xml", "LoadSQLStatement.xml", "applications.xml", "template.xml", "acknowledge.xml", "install.xml", "dodistinct.xsl", "dojoin.xsl", "getColumnNames.xsl", "getTableRowNode.xsl",
                                 "getTableRootNode.xsl", "OctopusDBVendors_2_PDF.xsl", "", "", "jobToDocBookXML.xsl", "OctopusDBVendors_2_HTML.xsl", "collection.xsl", "make-classpath.xsl",
                                 "BooksAutoMapTree.oli", "BooksDefinition.oli", "BooksSQLStatement.oli", "CounterColumns.oli", "DataCleaningExample.olj", "DataCleaningTreeLoader.oli", "ExampleCounterColumns.olj", "I18nLoadDefinition.oli",
                                 "I18nLoadExample.olj", "I18nWriteDefinition.oli", "I18nWriteExample.olj", "ImportDefinitionCsv.oli", "LoaderAutoMap.olj", "LoaderBinaryExample.olj", "LoaderBinaryTree.oli", "LoaderCsvExample.olj",
                                 "LoaderExample1.olj", "LoaderExample2.olj", "LoaderExample3.olj", "LoaderExample4.olj", "LoaderExampleP6spy.olj", "LoaderXMLExample.olj", "TOSBooksDefinition.oli", "",
                                 "", "OctopusDbVendors.xsx", "OctopusDbVendors.xsd", "loaderJob.xsd", "databaseConf.xsd", "access.xsd", "content.xsd", "dbfiler.xsd",
                                 "group.xsd", "manifest.xsd", "", "session.xsd", "symbols.xsd", "", "user_properties.xsd", "employees1.xml",
                                 "schema1.xml", "news.xml", "", "index.xml", "site-updating.xml", "doc-contributing.xml", "guide-internals.xml", "todo.xml",
                                 "compilation-unix.xml", "compilation-windows.xml", "installation-tomcat.xml", "upgrading-one-oh.xml", "upgrading-one-one.xml", "", "guide-administrator.xml", "guide-developer.xml",
                                 "guide-tools.xml", "guide-user.xml", "guide-xpath.xml", "contributing.xml", "license.xml", "mail.xml", "related.xml", "tabs.xml",
                                 "who.xml", "changes.xml", "client.xml", "deployment.xml", "design.xml", "xinclude.xml", "macbeth.xml", "hamlet.xml",
                                 "r_and_j.xml", "shakes.xsl", "", "xmlsource.xsl"
                                };

            for (int i = 0; i < xmlFiles.length; ++i) {
                String file = "d:/test/xml/" + xmlFiles[i];
                System.out.println(file);
                FileNode fn = FileNodeFactory.create(file, oo);
                helper.query(fn, null, false);
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A null helper makes parse use its own daemon thread for large lazy documents, and makes
     * finish skip handing this parser back.
     */
    public ArrayNodeList(XmlNodeHelper helper, OpenOptions oo) {
        this.helper = helper;
        this.options = oo;
        walker = new Walker(this);
    }

    /**
     * createResult runs on every call, and the new entity is kept only on a miss. The cache is
     * checked first by the new entity's canonical path, then by baseUri. Example: a second call
     * that reaches the same canonical path returns the first entity and drops the new one.
     */
    public AbstractResource resolve(SessionContext pc, String baseUri, String uri) throws XmlException {
        UnparsedEntity result = XmlNodeHelper.createResult(pc, baseUri, uri, null, this.options);
        String key = result.connection.getCanonicalPath();
        AbstractResource map = (AbstractResource)definitions.get(key);
        if (map != null) return map;
        if (baseUri != null && baseUri.length() > 0) {
            map = (AbstractResource)definitions.get(baseUri);
            if (map != null) return map;
        }
        if (baseUri != null && baseUri.length() > 0) definitions.put(baseUri, result);
        definitions.put(key, result);
        return result;
    }

    /**
     * Returns null when the key was never defined in the selected scope.
     */
    public AbstractResource lookup(String key, int scope) {
        RowCache base = scope == 1 ? sharedDefs : localDefs;
        return (AbstractResource)base.get(key);
    }

    /**
     * The first definition of a key wins. A later define with the same key and scope returns the
     * existing source and ignores the new value.
     */
    public AbstractResource define(String key, String value, int scope) throws XmlException {
        RowCache base = scope == 1 ? sharedDefs : localDefs;
        AbstractResource map = (AbstractResource)base.get(key);
        if (map == null) {
            map = new CharArraySource(value);
            base.put(key, map);
        }
        return map;
    }

    
    /**
     * Cached by baseUri within the scope. On a miss the entity is also stored in definitions under
     * origin and its canonical path, so resolve can find it later.
     */
    public UnparsedEntity resolveCached(SessionContext pc, String baseUri, String origin, String uri, int scope) throws XmlException {
        RowCache base = scope == 1 ? sharedDefs : localDefs;
        UnparsedEntity map = (UnparsedEntity)base.get(baseUri);
        if (map == null) {
            map = XmlNodeHelper.createResult(pc, origin, uri, null, options);
            base.put(baseUri, map);
            if (origin != null && origin.length() > 0) definitions.put(origin, map);
            String key = map.connection.getCanonicalPath();
            definitions.put(key, map);
        }
        return map;
    }
    
    /**
     * Like resolveCached but passes baseNode to createResult and does not register the entity in
     * definitions, so resolve cannot find it.
     */
    public UnparsedEntity resolveWithPath(SessionContext pc, String baseUri, String origin, String uri, String baseNode, int scope) throws XmlException {
        RowCache base = scope == 1 ? sharedDefs : localDefs;
        UnparsedEntity map = (UnparsedEntity)base.get(baseUri);
        if (map == null) {
            map = XmlNodeHelper.createResult(pc, origin, uri, baseNode, options);
            base.put(baseUri, map);
        }
        return map;
    }

    /**
     * nodeMap and sibling are kept while a lazy subtree is being expanded (rootNode set), so the
     * sibling keeps sharing the parent's node map.
     */
    private void clearDocument() {
        definitions.clear();
        sharedDefs.clear();
        localDefs.clear();
        if (rootNode == null) {
            nodeMap = new RowCache();
            sibling = null;
        }
        elements.clear();
        if (namespaceAware) nsContext.reset();
    }
    
    /**
     * Order matters: caches are cleared and flags checked before a new session is created and the
     * walker started. Only after that is the body parsed, synchronously or in the background.
     */
    public SessionContext parse(FileNode fsin, ChunkBuffer cb, boolean lazy) throws XmlException {
        try {
            clearDocument();
            checkNamespaceFlags();
            try {
                state = new SessionContext(fsin, cb, options, baseUri);
                // Lazy sessions are not complete, so finish swallows XmlExceptions for them
                // instead of rethrowing.
                state.complete = !lazy;
                walker.start(state);
            } finally {
                // The phase hook fires even when walker.start throws.
                onPhase(512, 518);
            }
            // Set before finish runs, so createElement and createNodeList see the mode for this
            // document.
            streaming = !options.isMemoryOnly();
            if (helper == null) {
                // 8388608 bytes is 8 MiB. Smaller lazy documents, and every non-lazy one without a
                // helper, are parsed on the calling thread.
                if (lazy && fsin.length() > 8388608L) {
                    // large documents are parsed on a daemon thread; wait until the root element exists
                    Thread t = new Thread(this);
                    t.setDaemon(true);
                    t.start();
                    // Each pass sleeps about 1 ms, and the limit is 5000 counted passes; an
                    // interrupted sleep skips the increment, so that pass does not count toward
                    // the limit.
                    int waitCount = 0;
                    while (state.root == null) {
                        try {
                            Thread.sleep(1);
                            ++waitCount;
                        } catch (InterruptedException e) {
                        }
                        if (waitCount > 5000) {
                            throw new XmlException(2, "3", "Failed to get a root element in 5 seconds");
                        }
                    }
                } else {
                    finish();
                }
            } else {
                if (lazy) {
                    helper.resolver.execute(this);
                    int waitCount = 0;
                    // Polling also stops once the helper is released, in which case state is
                    // returned while its root may still be null.
                    while (state.root == null && !helper.isReleased()) {
                        try {
                            Thread.sleep(1);
                            ++waitCount;
                        } catch (InterruptedException e) {
                        }
                        if (waitCount > 5000) {
                            throw new XmlException(2, "3", "Failed to get a root element in 5 seconds");
                        }
                    }
                } else {
                    finish();
                }
            }
        } catch (XmlException e) {
            // Codes "", "5" and "3" are reported through onError; every XmlException is then
            // rethrown unchanged.
            if (e.getCode() == "")
                onError(1024, 1026, e.getMessage(), e);
            else if (e.getCode() == "5")
                onError(1024, 1026, e.getMessage(), e);
            else if (e.getCode() == "3")
                onError(1024, 1026, e.getMessage(), e);
            throw e;
        } catch (Throwable t) {
            // Any other throwable is reported as a message and rethrown as an XmlException with
            // code "3".
            onMessage(1024, 1026, t.getMessage());
            throw new XmlException(2, "3", t.getMessage());
        } finally {
            // The closing phase hook fires on every exit, success or failure.
            onPhase(512, 519);
        }
        return state;
    }

    private void checkNamespaceFlags() throws XmlException {
        if (!namespaceAware && !namespacePrefixes)
            throw new XmlException(2, "3", "'namespaces' and 'namespace prefixes' can not both be false");
    }

    public void onChar(int oldPhase, int newPhase, char c) throws XmlException {
    }

    public void onChars(int oldPhase, int newPhase, char[] cs, int offset, int length) throws XmlException {
    }

    public void onPhase(int oldPhase, int newPhase) throws XmlException {
    }

    public void onMessage(int oldPhase, int newPhase, String message) throws XmlException {
    }

    public void onError(int oldPhase, int newPhase, String message, XmlException e) throws XmlException {
    }

    public void onPair(int oldPhase, int newPhase, String name, String value) throws XmlException {
    }

    public void onTriple(int oldPhase, int newPhase, String type, String emt, String ref) throws XmlException {
    }

    public void onEntry(int oldPhase, int newPhase, String text, String base, String uri, Object objects) throws XmlException {
    }

    public void onDetail(int oldPhase, int newPhase, String base, String data, String number, String type, String more) throws XmlException {
    }

    private void setNamespaceAware(boolean fg) {
        namespaceAware = fg;
    }

    /**
     * objects is either a Number or an Object[] whose first element is a Number giving the
     * attribute type. Values of type 9 or 10 have their whitespace normalised before walker
     * translation. An XmlException with code "1" is swallowed, so that attribute is dropped while
     * parsing goes on.
     */
    protected void recordNode(NamespaceMap parent, XmlName name, Object objects, int state, String value) throws XmlException {
        String newUri = "";
        String newPrefix = "";
        try {
            int type = 0;
            if (objects instanceof Number)
                type = ((Number)objects).intValue();
            else
                type = ((Number)((Object[])objects)[0]).intValue();

            if (value != null) {
                if (type == 9 || type == 10)
                    value = XmlUtil.normalizeWhitespace(value);
                value = walker.translate(value);
            }
            // The detail hook runs before the attribute is attached, so a hook that throws code
            // "1" prevents the attachment.
            onDetail(1280, 1281, parent.getName(), name.getNamespaceUri(), null, NamespaceBinding.defaultTypeName(state), value);
            NamespaceBinding tmp = new NamespaceBinding(name, type, null, state, value);
            parent.addAttribute(tmp);
        } catch (XmlException e) {
            if (e.getCode() != "1") throw e;
        }
    }

    void register(NamespaceMap map) {
        nodeMap.put(map.getName(), map);
    }

    /**
     * Looks up by local name, so it finds only maps that register stored under that same string.
     */
    NamespaceMap findNode(XmlName name) {
        return (NamespaceMap)nodeMap.get(name.getLocalName());
    }

    /**
     * Reports each prefix declared in the current namespace context and then pops that context, so
     * each call must match an earlier push.
     */
    protected void flushDeclarations() throws XmlException {
        int count = nsContext.getDeclaredCount();
        for (int i = 0; i < count; i++) {
            onMessage(512, 517, nsContext.getDeclaredPrefix(i));
        }
        nsContext.popContext();
    }

    /**
     * Background entry point; failures are printed rather than propagated, and running is cleared
     * on every exit.
     */
    public void run() {
        try {
            running = true;
            finish();
        } catch (XmlException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            running = false;
        }
    }

    /**
     * A root ComponentBase whose pendingCount is still negative after parseBody is reported as
     * unclosed. On failure, closeOpen zeroes the open elements' counters, and a released helper
     * turns the failure into a silent return. Otherwise an XmlException is rethrown only for
     * complete sessions, and any other throwable is always rethrown. The parser is returned to the
     * helper on every exit.
     */
    private void finish() throws Throwable {
        try {
            parseBody();
            if (state != null && state.root instanceof ComponentBase) {
                ComponentBase last = (ComponentBase)state.root;
                if (last.pendingCount < 0)
                    throw new XmlException(2, "3", state.root.getName() + " is not closed.");
            }
        } catch (XmlException t) {
            closeOpen(null);
            if (helper != null && helper.isReleased()) return;
            if (state.complete) throw t;
        } catch (Throwable t) {
            closeOpen(null);
            if (helper != null && helper.isReleased()) return;
            throw t;
        } finally {
            if (helper != null) helper.returnNode(this);
        }
    }

    /**
     * Turns negative pendingCount values into 0. The scan of the element stack stops at the first
     * element that is not a ComponentBase.
     */
    protected void closeOpen(Element root) {
        if (root != null && root instanceof ComponentBase) {
            ComponentBase last = (ComponentBase)root;
            if (last.pendingCount < 0) last.pendingCount = 0;
        }
        for (int i = 0; i < elements.getCount(); i++) {
            Element e = (Element)elements.get(i);
            if (!(e instanceof ComponentBase)) break;
            ComponentBase last = (ComponentBase)e;
            if (last.pendingCount < 0) last.pendingCount = 0;
        }
    }

    protected void applyValue(Element mine, final Object value) {
        mine.addContent(value, this);
    }

    /**
     * Paged lists are used only near the top of the tree. Example: with baseDepth 0, stack counts
     * 0 to 2 get ObjectArrayList and count 3 or more gets a plain ObjectList. Without a helper the
     * paged list has no resolver.
     */
    protected AbstractObjectList createNodeList() {
        if (streaming) {
            if (elements.getCount() + baseDepth >= 3)
                return new ObjectList();
            if (chunkCache == null) {
                chunkCache = new ObjectArrayList(options.maxPages, helper == null ? null : helper.resolver, options, XmlOptions.getInstance());
                return chunkCache;
            } else {
                return new ObjectArrayList(chunkCache);
            }
        } else {
            return new ObjectList();
        }
    }

    /**
     * Example with baseDepth 0 while running in streaming mode: depths 0 and 1 become
     * ComponentBase and depth 2 becomes a LazyElement. In a sibling expanding that element,
     * baseDepth is 2, so every new child is lazy again and each expansion reveals one level.
     */
    protected Element createElement(XmlName name, Holder defAttrs) {
        int depth = elements.getCount();
        Element last;
        if (depth == 0 && rootNode != null) {
            last = rootNode;
        } else {
            if (running) {
                ComponentBase mine = (ComponentBase)(depth == 0 ? rootNode : elements.get(elements.getCount() - 1));
                if (depth + baseDepth >= 2 && streaming) {
                    // deeper levels are left unparsed and handed to a sibling parser on demand
                    if (sibling == null) {
                        sibling = new ArrayNodeList(helper, options);
                        sibling.nodeMap = nodeMap;
                    }
                    last = new LazyElement(mine, name, sibling, defAttrs);
                } else {
                    last = new ComponentBase(mine, name, defAttrs);
                    // Only an element at absolute depth 0 becomes the session root that parse
                    // polls for.
                    if (depth + baseDepth == 0 && state != null) state.root = last;
                }
            } else {
                last = new Element(name);
                if (depth + baseDepth == 0 && state != null) state.root = last;
            }
        }
        // A registered NamespaceMap overrides prefix resolution. Otherwise, a non-empty prefix
        // takes its bound URI and an empty prefix takes the default namespace. A null prefix
        // leaves the system id unset.
        NamespaceMap parent = findNode(name);
        if (parent != null) {
            last.setNamespaces(parent);
        } else if (namespaceAware) {
            if (last.getPrefix() != null) {
                if (last.getPrefix().length() > 0) {
                    String uri = nsContext.getUri(last.getPrefix());
                    last.setSystemId(uri);
                } else {
                    String uri = nsContext.getDefaultUri();
                    last.setSystemId(uri);
                }
            }
        }
        return last;
    }

    /**
     * Synchronized because one sibling parser serves many LazyElements. rootNode and baseDepth are
     * set before clearDocument so that the shared node map survives the reset.
     */
    protected synchronized void parseLazy(LazyElement root) throws XmlException {
        rootNode = root;
        baseDepth = root.depth();
        clearDocument();
        Declaration r = null;
        try {
            try {
                // The reader covers pendingCount characters from startMark in the owner. An owner
                // of any other type is cast to CharReader, and a failed cast is wrapped as code
                // "3" by the handler below.
                if (root.owner instanceof CharsetDecodingReader) {
                    r = new CharReader((CharsetDecodingReader)root.owner, root.startMark, root.pendingCount);
                } else if (root.owner instanceof CharSlice) {
                    r = ((CharSlice)root.owner).slice((int)root.startMark, root.pendingCount);
                } else {
                    r = new CharReader((CharReader)root.owner, root.startMark, root.pendingCount);
                }
                walker.walk(r);
            } finally {
                onPhase(512, 518);
            }
            parseBody();
        } catch (XmlException e) {
            // Error handling matches parse, except that only Exception, not every Throwable, is
            // wrapped as code "3".
            if (e.getCode() == "")
                onError(1024, 1026, e.getMessage(), e);
            else if (e.getCode() == "5")
                onError(1024, 1026, e.getMessage(), e);
            else if (e.getCode() == "3")
                onError(1024, 1026, e.getMessage(), e);
            throw e;
        } catch (Exception t) {
            onMessage(1024, 1026, t.getMessage());
            throw new XmlException(2, "3", t.getMessage());
        } finally {
            onPhase(512, 519);
        }
    }
}
