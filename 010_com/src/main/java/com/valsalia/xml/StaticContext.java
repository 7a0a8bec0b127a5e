/*
 * Keeps the static settings of a query in a chain of contexts. Each context holds its own
 * namespace bindings, indexed by prefix and by URI, and points to its parent and to the shared
 * root. Namespace and module lookups walk from the current context up through its parents, so
 * inner bindings shadow outer ones. Most settings are one-shot: the setter stores a value on its
 * first call and throws an XQuery static error on a second call. Sequence types and imported
 * module locations are kept only on the root, whichever context receives the call.
 */
package com.valsalia.xml;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectArrayList;

public class StaticContext {
    public static final String XS_PREFIX = "xs";
    private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
    private static final String LOCAL_FUNCTIONS_NAMESPACE = "http://www.w3.org/2005/xquery-local-functions";
    private static final String XPATH_FUNCTIONS_NAMESPACE = "http://www.w3.org/2005/xpath-functions";
    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XPATH_DATATYPES_NAMESPACE = "http://www.w3.org/2005/xpath-datatypes";
    private static final String XQUERY_SX_NAMESPACE = "http://www.w3.org/2008/xquery-sx-10";
    private static final String CODEPOINT_COLLATION_NAMESPACE = "http://www.w3.org/2005/xpath-functions/collation/codepoint";
    /**
     * Every context in one chain shares this root, and the root points to itself.
     */
    private StaticContext root;
    /**
     * Null on the root, which is where every upward lookup stops.
     */
    private StaticContext parent;
    /**
     * addNamespace puts each binding into both maps, and a later binding with the same key
     * replaces the earlier one in this context only.
     */
    private EncodingMap namespacesByPrefix;
    private EncodingMap namespacesByUri;
    /**
     * Created on the first declareModule call; null means this context has declared no module.
     */
    private EncodingMap declaredModules;
    public static final int UNORDERED_MODE = 1;
    public static final int ORDERED_MODE = 2;
    public static final int CONSTRUCTION_MODE = 3;
    protected boolean moduleDeclared;
    protected String moduleUri;
    /**
     * Prefixes passed to declarePrefixedNamespace in this context, kept to reject a second
     * declaration of the same prefix.
     */
    private EncodingMap declaredPrefixes;
    /**
     * For this and the other int modes, zero means not yet declared, so a setter called with zero
     * leaves the next call free to set a value.
     */
    private int boundarySpace;
    private String defaultElementNamespace;
    private static final String FN_PREFIX = "FN";
    private String defaultFunctionNamespace;
    /**
     * addSequenceType uses only the root's field; later types are linked on through
     * SequenceType.append.
     */
    protected SequenceType sequenceTypes;
    private int orderingMode;
    private int emptyOrder;
    private int copyNamespaces;
    private String defaultCollation;
    private String baseUri;
    /**
     * Maps a URI to its location list; findSchema consults the nearest context in which this map
     * exists.
     */
    private EncodingMap schemaNodes;
    private EncodingMap schemaDeclarations;
    private EncodingMap moduleNodes;
    /**
     * importModule uses this only on the root, to record module locations already loaded.
     */
    private EncodingMap importedModuleUris;
    private int constructionMode;
    private int revalidationMode;

    protected StaticContext getRoot() {
        return this.root;
    }

    /**
     * A null parent makes this context the root; otherwise it takes the parent's root. Only the
     * two namespace maps are created here, and the others are created on first use.
     */
    public StaticContext(StaticContext parent) {
        if(parent == null) {
            this.root = this;
        } else {
            this.parent = parent;
            this.root = parent.root;
        }

        this.namespacesByPrefix = new EncodingMap();
        this.namespacesByUri = new EncodingMap();
    }

    /**
     * Returns the nearest binding for the prefix, walking from this context up to the root; a null
     * prefix is looked up as the empty prefix.
     */
    protected NamespaceBinding lookupNamespace(String prefix) {
        if(prefix == null) {
            prefix = "";
        }

        NamespaceBinding binding = null;

        StaticContext context;
        // The loop stops at the first context that holds the prefix, so an outer binding never
        // shows through: if a child binds p to an empty URI and its parent binds p to u, the
        // lookup ends at the child and then returns null.
        for(context = this; binding == null && context != null; context = context.parent) {
            binding = (NamespaceBinding)context.namespacesByPrefix.get(prefix);
        }

        // a binding with an empty URI counts as undeclared
        if(binding != null && (binding.uri == null || binding.uri.equals(""))) {
            binding = null;
        }

        return binding;
    }

    /**
     * Finds the nearest binding for the URI in the same way and returns its prefix, or null when
     * there is none or its URI is empty.
     */
    public String resolvePrefix(String uri) {
        NamespaceBinding binding = null;

        StaticContext context;
        for(context = this; binding == null && context != null; context = context.parent) {
            binding = (NamespaceBinding)context.namespacesByUri.get(uri);
        }

        if(binding != null && (binding.uri == null || binding.uri.equals(""))) {
            binding = null;
        }

        return binding != null?binding.prefix:null;
    }

    protected void addNamespace(NamespaceBinding binding) throws XQueryException {
        // Both prefix and URI must be non-null, but empty strings pass this check.
        if(binding.prefix != null && binding.uri != null) {
            this.namespacesByPrefix.put(binding.prefix, binding);
            this.namespacesByUri.put(binding.uri, binding);
        } else {
            throw new XQueryException(2, "app:XQE0001", "namespace definition miss prefix or URI");
        }
    }

    protected void declareNamespace(String prefix, String uri) throws XQueryException {
        this.addNamespace(new NamespaceBinding(prefix, uri));
    }

    /**
     * True when this context or any ancestor has the URI in its declaredModules map.
     */
    public boolean isDeclaredModule(String uri) {
        Object found = null;

        StaticContext context;
        for(context = this; found == null && context != null; context = context.parent) {
            if(context.declaredModules != null && context.declaredModules.containsKey(uri)) {
                return true;
            }
        }

        return false;
    }

    protected void declareModule(String uri) {
        if(this.declaredModules == null) {
            this.declaredModules = new EncodingMap();
        }

        // putIfAbsent keeps the first entry, so declaring the same URI again has no further
        // effect.
        this.declaredModules.putIfAbsent(uri, uri);
    }

    public ExpandedName resolveQName(String qname, int flags) throws XQueryException {
        ColumnRef name = ColumnRef.parse(qname);
        // When the 2 bit of flags is set, the name must carry a prefix and its namespace must be a
        // declared module. Without that bit, an unprefixed name resolves through the empty-prefix
        // binding made by setDefaultElementNamespace, and fails with XPST0081 if there is none.
        if(name.getPrefix() == null && (flags & 2) != 0) {
            throw new XQueryException(2, "err:XPST0081", "QName " + qname + " need a declared namespace");
        } else {
            NamespaceBinding binding = this.lookupNamespace(name.getPrefix());
            if(binding == null) {
                throw new XQueryException(2, "err:XPST0081", "Prefix of QName " + qname + " has not been declared");
            } else if((flags & 2) != 0 && !this.isDeclaredModule(binding.uri)) {
                throw new XQueryException(2, "err:XPST0051", "QName " + qname + " has not been defined");
            } else {
                // the XML Schema namespace always gets the "xs" prefix
                if(binding.uri.equals("http://www.w3.org/2001/XMLSchema")) {
                    name.setPrefix("xs");
                } else {
                    name.setNamespaceUri(binding.uri);
                    name.setPrefix(binding.prefix);
                }

                return name;
            }
        }
    }

    public void setModuleDeclaration(String prefix, String uri) throws XQueryException {
        // moduleDeclared and moduleUri are set before the prefix is bound, so a null prefix leaves
        // them set even though the call throws.
        if(uri.length() == 0) {
            throw new XQueryException(2, "err:XQST0088", "Module definitions does not allow empty namespace uri");
        } else {
            this.moduleDeclared = true;
            this.moduleUri = uri;
            this.declareNamespace(prefix, uri);
        }
    }

    public void declarePrefixedNamespace(String prefix, String uri) throws XQueryException {
        // The xml and xmlns prefixes and the XML namespace URI are refused first. A prefix already
        // visible through the chain is then refused, unless it is bound to one of the five
        // predefined URIs listed, which may be overridden.
        if(!prefix.equals("xml") && !prefix.equals("xmlns") && !uri.equals("http://www.w3.org/XML/1998/namespace")) {
            NamespaceBinding existing = this.lookupNamespace(prefix);
            if(existing != null && !existing.uri.equals("http://www.w3.org/2005/xquery-local-functions") && !existing.uri.equals("http://www.w3.org/2005/xpath-functions") && !existing.uri.equals("http://www.w3.org/2001/XMLSchema") && !existing.uri.equals("http://www.w3.org/2001/XMLSchema-instance") && !existing.uri.equals("http://www.w3.org/2005/xpath-datatypes")) {
                throw new XQueryException(2, "err:XQST0033", "Namespace " + prefix + " declared more than one time");
            } else {
                if(this.declaredPrefixes == null) {
                    this.declaredPrefixes = new EncodingMap();
                } else if(this.declaredPrefixes.containsKey(prefix)) {
                    throw new XQueryException(2, "err:XQST0033", "Namespace " + prefix + " declared more than one time");
                }

                this.declareNamespace(prefix, uri);
                this.declaredPrefixes.add(prefix);
            }
        } else {
            throw new XQueryException(2, "err:XQST0070", "xml can\'t be declared as namespace name");
        }
    }

    public void setBoundarySpace(int mode) throws XQueryException {
        if(this.boundarySpace != 0) {
            throw new XQueryException(2, "err:XQST0068", "Allow only one boundary-space declaration");
        } else {
            this.boundarySpace = mode;
        }
    }

    public void setDefaultElementNamespace(String uri) throws XQueryException {
        if(this.defaultElementNamespace != null) {
            throw new XQueryException(2, "err:XQST0066", "Allow only one default element namespace declaration");
        } else {
            // An empty URI binds nothing, but still counts as the one declaration.
            if(uri.length() > 0) {
                this.declareNamespace("", uri);
            }
            this.defaultElementNamespace = uri;

        }
    }

    /**
     * The URI is bound under the fixed prefix FN. An empty URI throws XQST0060 without recording
     * anything, so a later valid call is still accepted.
     */
    public void setDefaultFunctionNamespace(String uri) throws XQueryException {
        if(this.defaultFunctionNamespace != null) {
            throw new XQueryException(2, "err:XQST0066", "Allow only one default function namespace declaration");
        } else {
            if(uri.length() > 0) {
                this.declareNamespace("FN", uri);
                this.defaultFunctionNamespace = uri;
            } else {
                throw new XQueryException(2, "err:XQST0060", "Default function namespace URI can\'t be empty");
            }
        }
    }

    /**
     * The type is always attached to the root, whichever context receives it; the first type
     * becomes the head and later ones are appended to it.
     */
    public void addSequenceType(SequenceType type) throws XQueryException {
        if(this.root.sequenceTypes == null) {
            this.root.sequenceTypes = type;
        } else {
            this.root.sequenceTypes.append(type);
        }
    }

    public void setOrderingMode(int mode) throws XQueryException {
        if(this.orderingMode != 0) {
            throw new XQueryException(2, "err:XQST0065", "Allow only one ordering mode declaration");
        } else {
            this.orderingMode = mode;
        }
    }

    public void setEmptyOrder(int order) throws XQueryException {
        if(this.emptyOrder != 0) {
            throw new XQueryException(2, "err:XQST0069", "Allow only one default order empty declaration");
        } else {
            this.emptyOrder = order;
        }
    }

    public void setCopyNamespaces(int mode) throws XQueryException {
        if(this.copyNamespaces != 0) {
            throw new XQueryException(2, "err:XQST0055", "Allow only one default copy-namespaces declaration");
        } else {
            this.copyNamespaces = mode;
        }
    }

    public void setDefaultCollation(String collation) throws XQueryException {
        // The checks run in this order: a second declaration, an empty resolved URI, then any
        // collation other than the codepoint one. Each failure throws FOCH0002 and leaves the
        // setting unset.
        if(this.defaultCollation != null) {
            throw new XQueryException(2, "err:FOCH0002", "Allow only one default function namespace declaration");
        } else {
            // A relative name is appended to the stored base with no separator added. It therefore
            // resolves only after setBaseUri, and only against a base that already ends with the
            // separator.
            String resolved = this.resolveBaseUri(collation);
            if(resolved.length() > 0) {
                if(resolved.equals("http://www.w3.org/2005/xpath-functions/collation/codepoint")) {
                    this.defaultCollation = resolved;
                } else {
                    throw new XQueryException(2, "err:FOCH0002", "collation " + resolved + " doesn\'t be supported now");
                }
            } else {
                throw new XQueryException(2, "err:FOCH0002", "Default collation URI can\'t be empty");
            }
        }
    }

    public void setBaseUri(String uri) throws XQueryException {
        if(this.baseUri != null) {
            throw new XQueryException(2, "err:XQST0032", "Allow only one base uri declaration");
        } else {
            // Stored after XmlUtil.normalizeBaseUri; it later serves setDefaultCollation and the
            // loading of module locations.
            this.baseUri = XmlUtil.normalizeBaseUri(uri);
        }
    }

    private String resolveBaseUri(String uri) {
        // Absolute URIs, and any URI when no base is set, come back unchanged.
        if(this.baseUri != null && !XmlUtil.isAbsoluteUri(uri)) {
            uri = this.baseUri + uri;
        }

        return uri;
    }

    public void importSchema(String prefix, String uri, ObjectArrayList locations) throws XQueryException {
        // The checks run in order: a reserved prefix (XQST0070), then an empty URI (XQST0057). A
        // missing prefix then makes the URI the default element namespace, which itself throws
        // XQST0066 when one is already set.
        if(prefix != null && (prefix.equals("xml") || prefix.equals("xmlns"))) {
            throw new XQueryException(2, "err:XQST0070", prefix + " can\'t be specified as  namespace prefix  for schema import");
        } else if(uri.length() == 0) {
            throw new XQueryException(2, "err:XQST0057", "The first URILiteral in a schema import can\'t be empty");
        } else {
            if(prefix == null) {
                this.setDefaultElementNamespace(uri);
            }

            throw new XQueryException(2, "err:XPST0009", "import schema doesn\'t be supported now");
        }
    }

    /**
     * Moves to the parent only when this context has no schema map at all; a context that has one
     * answers from it alone, returning null for an unknown URI.
     */
    private ObjectArrayList findSchema(String uri) {
        if(this.schemaNodes == null) {
            return this.parent != null?this.parent.findSchema(uri):null;
        } else {
            return (ObjectArrayList)this.schemaNodes.get(uri);
        }
    }

    private void addSchema(String uri, ObjectArrayList locations) {
        if(locations != null) {
            ObjectArrayList list;
            if(this.schemaNodes == null) {
                this.schemaNodes = new EncodingMap();
                list = new ObjectArrayList();
            } else {
                list = (ObjectArrayList)this.schemaNodes.get(uri);
            }

            list.addAll(locations);
        }

    }

    /**
     * Looks only in this context, not in its parents.
     */
    private ObjectArrayList findModule(String uri) {
        return this.moduleNodes == null?null:(ObjectArrayList)this.moduleNodes.get(uri);
    }

    public void importModule(String prefix, String uri, ObjectArrayList locationHints) throws XQueryException {
        // Before any binding is made, the call checks for a reserved prefix, an empty URI, and a
        // URI already bound in this context's URI map; parent contexts are not consulted for that
        // last check.
        if(prefix != null && (prefix.equals("xml") || prefix.equals("xmlns"))) {
            throw new XQueryException(2, "err:XQST0070", prefix + " can\'t be specified as  namespace prefix  for module import");
        } else if(uri.length() == 0) {
            throw new XQueryException(2, "err:XQST0088", "The first URILiteral in a module import can\'t be empty");
        } else if(this.namespacesByUri.containsKey(uri)) {
            throw new XQueryException(2, "err:XQST0047", "namespace with " + uri + " has already been imported");
        } else {
            if(prefix != null) {
                // The prefix is bound before anything is loaded, so the binding remains even if a
                // later location fails to load.
                this.declareNamespace(prefix, uri);
            }
            // Explicit location hints take priority; otherwise the schema locations recorded on
            // the root are used.
            ObjectArrayList locations = locationHints == null?this.root.findSchema(uri):locationHints;
            if(locations == null) {
                ObjectArrayList modules = this.findModule(uri);

                for(int i = 0; modules != null && i < modules.size(); ++i) {
                    SchemaComponent module = (SchemaComponent)modules.get(i);
                }
            } else {
                for(int i = 0; i < locations.size(); ++i) {
                    String location = (String)locations.get(i);
                    // imported locations are tracked on the root to detect import cycles
                    if(this.root.importedModuleUris == null) {
                        this.root.importedModuleUris = new EncodingMap();
                    } else if(this.root.importedModuleUris.containsKey(location)) {
                        // On a repeat the whole root map is dropped before throwing, so the next
                        // import starts with an empty record.
                        this.root.importedModuleUris = null;
                        throw new XQueryException(2, "err:XQST0073", "import module has a cycle error on " + location);
                    }

                    // The location is recorded before loading, so a failed load still leaves it
                    // marked as imported.
                    this.root.importedModuleUris.put(location, location);

                    try {
                        XmlUtil.loadModule(this.baseUri, location);
                    } catch (XQueryException e) {
                        // Load errors are rethrown as XQST0059 carrying only the original message.
                        throw new XQueryException(2, "err:XQST0059", e.getMessage());
                    }
                }
            }

        }
    }

    public void setConstructionMode(int mode) throws XQueryException {
        if(this.constructionMode != 0) {
            throw new XQueryException(2, "err:XQST0067", "Allow only one default construction declaration");
        } else {
            this.constructionMode = mode;
        }
    }

    /**
     * Resolves the name with flags 1, so the prefix and module checks tied to the 2 bit do not
     * apply, but an undeclared prefix still throws XPST0081.
     */
    public ExpandedName declareFunctionName(String qname) throws XQueryException {
        this.resolveQName(qname, 1);
        return null;
    }

    public void setRevalidationMode(int mode) throws XQueryException {
        if(this.revalidationMode != 0) {
            throw new XQueryException(2, "err:XUST0003", "Allow only one revalidate declaration");
        } else {
            // Modes 1 to 3 (strict, lax, skip) are refused with XUST0026 and never stored. Only
            // other nonzero values mark the declaration as made, after which a second call fails
            // with XUST0003.
            if(mode == 1) {
                throw new XQueryException(2, "err:XUST0026", "declare revalidation strict doesn\'t be supported now");
            }

            if(mode == 2) {
                throw new XQueryException(2, "err:XUST0026", "declare revalidation lax doesn\'t be supported now");
            }

            if(mode == 3) {
                throw new XQueryException(2, "err:XUST0026", "declare revalidation skip doesn\'t be supported now");
            }

            this.revalidationMode = mode;
        }
    }
}
