/*
 * Contexts form a tree: each has its own maps from prefix to binding and from URI to binding.
 * Lookups start at the current context and walk up through parent links, so inner bindings hide
 * outer ones. Every context points to the same root, which alone holds the shared full-text
 * options and the module-import stack used for cycle checks. Most prolog settings may be declared
 * once per context; a zero or null field means "not yet declared". resolveQName joins these parts:
 * it parses the text, finds the prefix binding up the chain and then rewrites the name.
 */
package com.valsalia.xml;

import com.valsalia.global.IndexResolver;
import com.valsalia.global.ObjectList;

/**
 * <h2>负责处理名字空间声明(declaration),导入(import),定义(definition)的类</h2>
 * <p>
 * 它有层级关系,如果在当前级别未找到绑定的元素,
 * 就会去父级里面查找.
 */

public class StaticContext {
	/**
	 * resolveQName puts this prefix on any name bound to the XML Schema namespace, whatever prefix
	 * the query used.
	 */
	public static final String XS_PREFIX = "xs";
	private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
	private static final String XQUERY_LOCAL_NAMESPACE = "http://www.w3.org/2005/xquery-local-functions";
	private static final String XPATH_FUNCTIONS_NAMESPACE = "http://www.w3.org/2005/xpath-functions";
	private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XPATH_DATATYPES_NAMESPACE = "http://www.w3.org/2005/xpath-datatypes";
	private static final String XQUERY_SX_NAMESPACE = "http://www.w3.org/2008/xquery-sx-10";

	private static final String CODEPOINT_COLLATION = "http://www.w3.org/2005/xpath-functions/collation/codepoint";

	/**
	 * Each context in a tree points to the same root object, which owns fullTextOptions and
	 * importStack.
	 */
	private StaticContext root;
	private StaticContext parent;
	private IndexResolver prefixBindings;
	private IndexResolver uriBindings;
	/**
	 * Created lazily by markPrefix and left null until then, so readers check for null first.
	 */
	private IndexResolver markedPrefixes;

	protected StaticContext getRoot() {
		return root;
	}

	/**
	 * A parentless context is its own root. A child copies its parent's root, so the root never
	 * changes down the tree.
	 */
	protected StaticContext(StaticContext aParent) {
		if (aParent == null) {
			root = this;
		} else {
			parent = aParent;
			root = aParent.root;
		}
		prefixBindings = new IndexResolver();
		uriBindings = new IndexResolver();
	}

	/**
	 * Walks from this context outward and stops at the first context that has the prefix at all. A
	 * null prefix is looked up as "", the key used by setDefaultElementNamespace. A binding found
	 * with an empty or null URI is returned as null, and the walk does not go on, so such a
	 * binding hides a parent's binding for the same prefix.
	 */
	protected NamespaceBinding findBinding(String prefix) {
		if (prefix == null) {
			prefix = "";
		}
		NamespaceBinding qname = null;
		StaticContext aContext = this;
		while (qname == null && aContext != null) {
			qname = (NamespaceBinding) aContext.prefixBindings.get(prefix);
			aContext = aContext.parent;
		}
		if (qname != null
				&& (qname.localName == null || qname.localName.equals(""))) {
			qname = null;
		}
		return qname;
	}

	/**
	 * The reverse of findBinding: it searches each context's URI map outward and returns the
	 * prefix of the first binding found. It returns null if no binding is found or the binding's
	 * URI is empty.
	 */
	public String lookupNamespaceUri(String namespaceUri) {
		NamespaceBinding qname = null;
		StaticContext aContext = this;
		while (qname == null && aContext != null) {
			qname = (NamespaceBinding) aContext.uriBindings.get(namespaceUri);
			aContext = aContext.parent;
		}
		if (qname != null
				&& (qname.localName == null || qname.localName.equals(""))) {
			qname = null;
		}
		return qname != null ? qname.prefix : null;
	}

	/**
	 * Both maps are filled with the same binding object, so findBinding and lookupNamespaceUri see
	 * the same entry. A binding missing its prefix or its URI is rejected with app:XQE0001.
	 */
	protected void addBinding(NamespaceBinding binding) throws XmlException {
		if (binding.prefix != null && binding.localName != null) {
			prefixBindings.put(binding.prefix, binding);
			uriBindings.put(binding.localName, binding);
		} else {
			throw new XmlException(2, "app:XQE0001", "namespace definition miss prefix or URI");
		}
	}

	protected void addBinding(String prefix, String uri) throws XmlException {
		addBinding(new NamespaceBinding(prefix, uri));
	}

	/**
	 * Searches the marked keys of this context and each ancestor, and returns true at the first
	 * hit. Contexts that never called markPrefix are skipped.
	 */
	public boolean isDeclaredNamespace(String namespace) {
		Object value = null;
		StaticContext aContext = this;
		while (value == null && aContext != null) {
			if (aContext.markedPrefixes != null
					&& aContext.markedPrefixes.containsKey(namespace)) {
				return true;
			}
			aContext = aContext.parent;
		}
		return false;
	}

	protected void markPrefix(String prefix) {
		if (markedPrefixes == null) {
			markedPrefixes = new IndexResolver();
		}
		markedPrefixes.add(prefix, prefix);
	}

	/**
	 * Bit 2 of include asks for a strict name: the text must have a prefix, and the namespace
	 * bound to it must have been marked. Without that bit, an unprefixed name resolves through the
	 * "" binding.
	 */
	protected QName resolveQName(String qName, int include) throws XmlException {
		QName qname = QName.parse(qName);
		if (qname.prefix == null && (include & 2) != 0) {
			throw new XmlException(2, "err:XPST0081", "QName " + qName + " need a declared namespace");
		}
		// Throws err:XPST0081 when no binding is found. This also covers a prefix bound only to an
		// empty URI.
		NamespaceBinding aBinding = findBinding(qname.prefix);
		if (aBinding == null) {
			throw new XmlException(2, "err:XPST0081", "Prefix of QName " + qName + " has not been declared");
		}
		if ((include & 2) != 0
				&& !isDeclaredNamespace(aBinding.localName)) {
			throw new XmlException(2, "err:XPST0051", "QName " + qName + " has not been defined");
		}
		// Example: with "x" bound to the XML Schema namespace, "x:string" comes back with prefix
		// "xs".
		if (aBinding.localName.equals("http://www.w3.org/2001/XMLSchema")) {
			qname.prefix = XS_PREFIX;
		} else {
			qname.localPart = aBinding.localName;
			qname.prefix = aBinding.prefix;
		}
		return qname;
	}

	/** Revalidation modes */
	protected static final int REVALIDATION_STRICT = 1;
	protected static final int REVALIDATION_LAX = 2;
	protected static final int REVALIDATION_SKIP = 3;
	/** Module Definition */
	protected boolean moduleDeclared;
	protected String moduleUri;

	/**
	 * Records that this context is a module and binds its prefix. An empty URI is rejected before
	 * any state changes.
	 */
	protected void declareModuleNamespace(String prefix, String uri)
			throws XmlException {
		if (uri.length() == 0) {
			throw new XmlException(2, "err:XQST0088", "Module definitions does not allow empty namespace uri");
		}
		moduleDeclared = true;
		moduleUri = uri;
		addBinding(prefix, uri);
	}

	/** Namespace */
	private IndexResolver declaredPrefixes;

	/**
	 * A prefix may be declared when it is unbound, or when it is still bound to one of the
	 * predefined namespaces (local functions, fn, xs, xsi or datatypes). This lets a query rebind
	 * those once. declaredPrefixes then catches a second declaration of the same prefix in this
	 * context. The names xml and xmlns, and the XML namespace URI, are always refused with
	 * err:XQST0070.
	 */
	protected void declareNamespace(String prefix, String uri)
			throws XmlException {
		if (prefix.equals("xml") || prefix.equals("xmlns")
				|| uri.equals(XML_NAMESPACE)) {
			throw new XmlException(2, "err:XQST0070", "xml can't be declared as namespace name");
		}
		NamespaceBinding qname = findBinding(prefix);
		if (qname == null
				|| (qname.localName.equals(XQUERY_LOCAL_NAMESPACE)
						|| qname.localName.equals(XPATH_FUNCTIONS_NAMESPACE)
						|| qname.localName.equals("http://www.w3.org/2001/XMLSchema") || qname.localName
							.equals(XSI_NAMESPACE))
				|| qname.localName.equals(XPATH_DATATYPES_NAMESPACE)) {
			// The map is created on the first declaration, which is also why that call skips the
			// duplicate check: the map is still empty.
			if (declaredPrefixes == null) {
				declaredPrefixes = new IndexResolver();
			} else {
				if (declaredPrefixes.containsKey(prefix)) {
					throw new XmlException(2, "err:XQST0033", "Namespace " + prefix + " declared more than one time");
				}
			}
			addBinding(prefix, uri);
			declaredPrefixes.put(prefix, prefix);
			return;
		}
		throw new XmlException(2, "err:XQST0033", "Namespace " + prefix + " declared more than one time");
	}

	/** Boundary-space */
	private int boundarySpace;

	/**
	 * The guard treats 0 as undeclared, so a call with option 0 leaves the next call free to
	 * declare again. The same holds for orderingMode, emptyOrder, copyNamespaces and
	 * constructionMode.
	 */
	protected void setBoundarySpace(int option) throws XmlException {
		if (boundarySpace != 0) {
			throw new XmlException(2, "err:XQST0068", "Allow only one boundary-space declaration");
		}
		boundarySpace = option;
	}

	/** default element NS */
	private String defaultElementNamespace;

	/**
	 * An empty namespace binds nothing but still counts as the one declaration.
	 */
	protected void setDefaultElementNamespace(String namespace)
			throws XmlException {
		if (defaultElementNamespace != null) {
			throw new XmlException(2, "err:XQST0066", "Allow only one default element namespace declaration");
		}
		// A non-empty URI is bound under the "" prefix, which findBinding uses for names written
		// without a prefix.
		if (namespace.length() > 0)
			addBinding("", namespace);
		defaultElementNamespace = namespace;
	}

	/** default function NS */
	private static final String FUNCTION_PREFIX = "FN";
	private String defaultFunctionNamespace;

	/**
	 * The namespace is bound under the prefix "FN". An empty URI fails with err:XQST0060 and
	 * leaves the field null, so a later valid declaration is still accepted.
	 */
	protected void setDefaultFunctionNamespace(String namespace)
			throws XmlException {
		if (defaultFunctionNamespace != null) {
			throw new XmlException(2, "err:XQST0066", "Allow only one default function namespace declaration");
		}
		if (namespace.length() > 0) {
			addBinding(FUNCTION_PREFIX, namespace);
			defaultFunctionNamespace = namespace;
		} else {
			throw new XmlException(2, "err:XQST0060", "Default function namespace URI can't be empty");
		}
	}

	/** Options shared at the root context; later ones are merged in */
	protected FullTextOptions fullTextOptions;

	/**
	 * The first options object is stored by reference at the root; later ones are merged into it.
	 * Every context in the tree therefore reads and writes one shared object.
	 */
	protected void addBoundaryNode(FullTextOptions options) throws XmlException {
		if (root.fullTextOptions == null) {
			root.fullTextOptions = options;
		} else {
			root.fullTextOptions.merge(options);
		}
	}

	/** Ordering mode */
	private int orderingMode;

	protected void setOrderingMode(int mode) throws XmlException {
		if (orderingMode != 0) {
			throw new XmlException(2, "err:XQST0065", "Allow only one ordering mode declaration");
		}
		orderingMode = mode;
		return;
	}

	/** Default order empty */
	private int emptyOrder;

	protected void setEmptyOrder(int setting) throws XmlException {
		if (emptyOrder != 0) {
			throw new XmlException(2, "err:XQST0069", "Allow only one default order empty declaration");
		}
		emptyOrder = setting;
	}

	/** Copy-namespaces */
	private int copyNamespaces;

	protected void setCopyNamespaces(int setting) throws XmlException {
		if (copyNamespaces != 0) {
			throw new XmlException(2, "err:XQST0055", "Allow only one default copy-namespaces declaration");
		}
		copyNamespaces = setting;
	}

	/** Default collation, only the codepoint collation is supported */
	private String defaultCollation;

	protected void setDefaultCollation(String namespace) throws XmlException {
		if (defaultCollation != null) {
			throw new XmlException(2, "err:FOCH0002", "Allow only one default function namespace declaration");
		}
		namespace = resolveAgainstBaseUri(namespace);
		if (namespace.length() > 0) {
			if (namespace.equals(CODEPOINT_COLLATION)) {
				defaultCollation = namespace;
			} else {
				throw new XmlException(2, "err:FOCH0002", "collation " + namespace + " doesn't be supported now");
			}
		} else {
			throw new XmlException(2, "err:FOCH0002", "Default collation URI can't be empty");
		}
	}

	/** Base-uri */
	private String baseUri;

	protected void setBaseUri(String uri) throws XmlException {
		if (baseUri != null) {
			throw new XmlException(2, "err:XQST0032", "Allow only one base uri declaration");
		}
		// Whitespace is normalized before storing. The value is later joined to relative URIs
		// as-is.
		baseUri = XmlUtils.normalizeWhitespace(uri);
	}

	private String resolveAgainstBaseUri(String uri) {
		if (baseUri != null && !XmlUtils.isAbsoluteUri(uri)) {
			uri = baseUri + uri;
		}
		return uri;
	}

	/**
	 * Maps each import location to its list of module names, per context. Read by lookupImport.
	 */
	private IndexResolver importedRoots;
	private IndexResolver schemaImports;

	private IndexResolver moduleIndex;
	private IndexResolver importStack;

	/**
	 * Checks the prefix and the URI, and sets the default element namespace when no prefix is
	 * given. Every path then throws err:XPST0009, and a default element namespace set here stays
	 * in place after that exception.
	 */
	protected void importSchema(String prefix, String uri, ObjectList namespaceList)
			throws XmlException {
		if (prefix != null && (prefix.equals("xml") || prefix.equals("xmlns"))) {
			throw new XmlException(2, "err:XQST0070", prefix+" can't be specified as  namespace prefix  for schema import");
		}
		
		if (uri.length() == 0) {
			throw new XmlException(2, "err:XQST0057", "The first URILiteral in a schema import can't be empty");
		}
		
		 if (prefix == null) {
			setDefaultElementNamespace(uri);
		 }
		 throw new XmlException(2, "err:XPST0009", "import schema doesn't be supported now");
	}
	
	/**
	 * Moves to the parent only while this context has no map of its own. A context with a map
	 * answers from that map alone, even when it has no entry for the location.
	 */
	private ObjectList lookupImport(String location) {
      if (importedRoots == null) {
         if (parent != null) {
            return parent.lookupImport(location);
         }
         return null;
      } else {
         return (ObjectList) importedRoots.get(location);
      }
   }
   
	private void registerModule(String location, ObjectList roots) {
      if (roots != null) {
         ObjectList list = null;
         if (importedRoots == null) {
            importedRoots = new IndexResolver();
         } else {
            list = (ObjectList) importedRoots.get(location);
         }
         if (importedRoots == null) {
            list = new ObjectList();
         }
         list.addAll(roots);
      }
   }
	
   /**
    * Looks only in this context, with no parent walk. Returns null when no index exists.
    */
   private ObjectList lookupModule(String location) {
      if (moduleIndex == null) {
         return null;
      }
      return (ObjectList) moduleIndex.get(location);
   }
   
	/**
	 * The duplicate-URI check looks only at this context's URI map, so a URI bound in an ancestor
	 * may be imported again here. The binding is added before the module names are looked up or
	 * resolved, so it stays in place if a later step throws.
	 */
	protected void importModule(String prefix, String uri, ObjectList nses)
			throws XmlException {
		if (prefix != null && (prefix.equals("xml") || prefix.equals("xmlns"))) {
			throw new XmlException(2, "err:XQST0070", prefix+" can't be specified as  namespace prefix  for module import");
		}
		if (uri.length() == 0) {
			throw new XmlException(2, "err:XQST0088", "The first URILiteral in a module import can't be empty");
		}
		if (uriBindings.containsKey(uri)) {
			throw new XmlException(2, "err:XQST0047", "namespace with " + uri + " has already been imported");
		}
		addBinding(prefix, uri);
		ObjectList imports = nses;
      // Names passed in by the caller take precedence. Otherwise the list is taken from the root's
      // import map.
      if (imports == null) {
         imports = root.lookupImport(uri);
      }
		ObjectList items;
      if (imports == null) {
         items = lookupModule(uri);
         for (int i=0;items != null && i<items.size();i++) {
            ImportedItem ii = (ImportedItem) items.get(i);
         }
			return;
		}
		// Each module name is recorded in the root's import stack before it is resolved. A name
		// already on the stack means a cycle: the stack is cleared and err:XQST0073 is thrown.
		for (int i=0;i<imports.size();i++) {
		   String moduleName = (String) imports.get(i);
			// the root keeps every module being imported, to detect import cycles
			if (root.importStack == null) {
				root.importStack = new IndexResolver();
			} else {
				if (root.importStack.containsKey(moduleName)) {
					root.importStack = null;
					throw new XmlException(2, "err:XQST0073", "import module has a cycle error on " + moduleName);
				}
			}
			root.importStack.put(moduleName, moduleName);
			// A failure to resolve a module name against the base URI is rethrown as err:XQST0059
			// with the original message.
			try {
				XmlUtils.resolveEntity(baseUri, moduleName);
			} catch (XmlException e) {
				throw new XmlException(2, "err:XQST0059", e.getMessage());
			}
		}
	}
   
	/** Construction mode */
	private int constructionMode;

	protected void setConstructionMode(int mode) throws XmlException {
		if (constructionMode != 0) {
			throw new XmlException(2, "err:XQST0067", "Allow only one default construction declaration");
		}
		constructionMode = mode;
	}

	/** Only checks that the option name resolves */
	protected QName declareOption(String option) throws XmlException {
		// Mode 1 leaves bit 2 clear, so an option name without a prefix passes if the "" prefix is
		// bound to a non-empty URI.
		QName qname = resolveQName(option, 1);
		return null;
	}

	/** Revalidation; strict, lax and skip are not supported */
	private int revalidationMode;

	/**
	 * The duplicate check runs first. Modes 1, 2 and 3 then throw err:XUST0026 without being
	 * stored, and any other value is stored. Storing 0 leaves the guard open.
	 */
	protected void setRevalidationMode(int mode) throws XmlException {
		if (revalidationMode != 0) {
			throw new XmlException(2, "err:XUST0003", "Allow only one revalidate declaration");
		}
		if (mode == REVALIDATION_STRICT) {
			throw new XmlException(2, "err:XUST0026", "declare revalidation strict doesn't be supported now");
		} else if (mode == REVALIDATION_LAX) {
			throw new XmlException(2, "err:XUST0026", "declare revalidation lax doesn't be supported now");
		} else if (mode == REVALIDATION_SKIP) {
			throw new XmlException(2, "err:XUST0026", "declare revalidation skip doesn't be supported now");
		}
		revalidationMode = mode;
	}
}
