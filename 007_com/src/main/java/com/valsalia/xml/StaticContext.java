/*
 * Keeps the static context for compiling a query as a chain of scopes. Each scope links to its
 * parent and to a shared root, and namespace lookups walk from the current scope outward until a
 * binding is found. Bindings are indexed by both prefix and URI. Most prolog settings may be
 * declared once; a zero or null field marks one as not yet set, and a second call raises an
 * XQueryException. Sub-declarations and the module-import cycle record are kept on the root.
 */
package com.valsalia.xml;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.ObjectMap;

/**
 * @task The StaticContext class represents the static context of the compiler
 */
public class StaticContext {
	public static final String XS_PREFIX = "xs" ;
	private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
	private static final String XQUERY_LOCAL_FUNCTIONS_NAMESPACE = "http://www.w3.org/2005/xquery-local-functions";
	private static final String XPATH_FUNCTIONS_NAMESPACE = "http://www.w3.org/2005/xpath-functions";
	private static final String XML_SCHEMA_INSTANCE_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XPATH_DATATYPES_NAMESPACE = "http://www.w3.org/2005/xpath-datatypes";
	private static final String XQUERY_SX_NAMESPACE = "http://www.w3.org/2008/xquery-sx-10";
	private static final String CODEPOINT_COLLATION_URI = "http://www.w3.org/2005/xpath-functions/collation/codepoint";

	/**
	 * root is this instance for a top-level context and is copied from the parent otherwise, so
	 * every scope in a chain shares one root.
	 */
	private StaticContext root, parent;


	private ObjectMap nsByPrefix;

	private ObjectMap nsByUri;

	private ObjectMap definedNames;

	protected StaticContext getRoot() {
		return this.root;
	}

	public StaticContext(StaticContext parent) {
		if (parent == null) {
			this.root = this;
		} else {
			this.parent = parent;
			this.root = parent.root;
		}

		// Each scope gets its own maps, so bindings declared here shadow a parent's without
		// changing it.
		this.nsByPrefix = new ObjectMap();
		this.nsByUri = new ObjectMap();
	}

	/**
	 * @task find Namespace Entry by prefix
	 */
	protected NamespaceBinding findNamespaceEntry(String p) {
		// A null prefix is looked up as the empty prefix, which setDefaultElementNamespace binds
		// to the default element namespace.
		if (p == null)
			p = "";
		NamespaceBinding entry = null;
		// Stops at the first scope that binds the prefix, so the nearest declaration wins even if
		// its URI is empty.
		for (StaticContext sc = this; entry == null && sc != null; sc = sc.parent) {
			entry = (NamespaceBinding) sc.nsByPrefix.get(p);
		}
		// A binding to an empty or null URI counts as no binding and hides any outer binding for
		// the same prefix; for example, p bound to "" here and to a URI in the parent yields null.
		if (entry != null && (entry.uri == null || entry.uri.equals("")))
			entry = null;
		return entry;
	}

	/**
	 * @task resolve Namespace Uri, returning the prefix bound to it
	 */
	public String resolveNamespaceUri(String namespaceUri) {
		NamespaceBinding entry = null;
		// Same outward walk as findNamespaceEntry, keyed by URI, returning the bound prefix or
		// null.
		for (StaticContext sc = this; entry == null && sc != null; sc = sc.parent) {
			entry = (NamespaceBinding) sc.nsByUri.get(namespaceUri);
		}
		if (entry != null && (entry.uri == null || entry.uri.equals("")))
			entry = null;
		return (entry != null) ? entry.prefix : null;
	}

	protected void addNamespaceEntry(NamespaceBinding binding) throws XQueryException {
		if (binding.prefix == null || binding.uri == null)
			throw new XQueryException(787202 ,  "app:XQE0001" , "namespace definition miss prefix or URI");
		this.nsByPrefix.put(binding.prefix, binding);
		this.nsByUri.put(binding.uri, binding);
	}

	/**
	 * @task declare Namespace
	 * @param prefix
	 * @param namespaceUri
	 */
	protected void declareNamespace(String prefix, String namespaceUri) throws XQueryException {
		addNamespaceEntry(new NamespaceBinding(prefix, namespaceUri));
	}

	public boolean isNamespaceDefined(String namespaceUri) {
		boolean found = false;
		StaticContext sc = this;
		// Only definedNames is searched, not the namespace maps, so the URI must have been
		// recorded through addDefinedName in this scope or an outer one.
		while (!found && sc != null) {
			if (sc.definedNames != null && sc.definedNames.contains(namespaceUri))
				return true;
			sc = sc.parent;
		}
		return false;
	}

	protected void addDefinedName(String qname) {
		if (this.definedNames == null)
			this.definedNames = new ObjectMap();
		this.definedNames.store(qname, qname);
	}

	/**
	 * @task resolve QName
	 */
	public QualifiedName resolveQName(String qname, int type) throws XQueryException {
		// parseQName gives an empty prefix when qname has no colon and throws on a leading colon.
		QualifiedName name = QualifiedName.parseQName(qname);

		// resolve prefix
		if (name.getPrefix() == null && (type & 2) != 0)
			throw new XQueryException(787202 , "err:XPST0081" , "QName " + qname + " need a declared namespace");

		// Unprefixed names therefore resolve through the empty-prefix binding, and fail here when
		// no scope binds the empty prefix to a non-empty URI.
		NamespaceBinding entry = findNamespaceEntry(name.getPrefix());
		if (entry == null)
			throw new XQueryException(787202 , "err:XPST0081" , "Prefix of QName " + qname + " has not been declared");

		// test type.local type
		if ((type & 2) != 0 && !isNamespaceDefined(entry.uri))
			throw new XQueryException(787202 , "err:XPST0051" , "QName " + qname + " has not been defined");

		// resolve QName
		if (entry.uri.equals("http://www.w3.org/2001/XMLSchema"))
			return new QualifiedName(entry.uri, name.getLocalName(), XS_PREFIX);
		// For every other URI the prefix comes from the binding found; for example, "a:b" with a
		// bound to U gives local name b in U with prefix a. The XML Schema URI above is always
		// given the xs prefix instead.
		return new QualifiedName(entry.uri, name.getLocalName(), entry.prefix);

	}

	/**
	 * @task Declare Module Namespace
	 */
	public void declareModuleNamespace(String prefix, String namespaceUri) throws XQueryException {
		// An empty URI is rejected first; after that moduleDeclared and moduleUri are set, and the
		// prefix is bound in this scope like any other namespace.
		if (namespaceUri.length() == 0)
			throw new XQueryException(787202 , "err:XQST0088" ,  "Module definitions does not allow empty namespace uri");
		moduleDeclared = true;
		moduleUri = namespaceUri;
		declareNamespace(prefix, namespaceUri);
	}

	public void declareNamespaceOnce(String prefix, String namespaceUri) throws XQueryException {
		// check reserved namespaceUri and prefix
		if (prefix.equals("xml") || prefix.equals("xmlns") || namespaceUri.equals(StaticContext.XML_NAMESPACE))
			throw new XQueryException(787202 , "err:XQST0070" , "xml can't be declared as namespace name");
		NamespaceBinding entry = findNamespaceEntry(prefix);
		// A prefix already visible from this or an outer scope may be redeclared only when it is
		// bound to one of the five listed predeclared URIs; any other existing binding is a
		// duplicate.
		if (entry != null
				&& !(entry.uri.equals(XQUERY_LOCAL_FUNCTIONS_NAMESPACE) || entry.uri.equals(XPATH_FUNCTIONS_NAMESPACE) 
						|| entry.uri.equals("http://www.w3.org/2001/XMLSchema")
						|| entry.uri.equals(XML_SCHEMA_INSTANCE_NAMESPACE) || entry.uri.equals(XPATH_DATATYPES_NAMESPACE)))
			throw new XQueryException(787202 , "err:XQST0033", "Namespace " + prefix + " declared more than one time");

		// check XQST0033
		if (this.declaredPrefixes == null)
			this.declaredPrefixes = new ObjectMap();
		else if (this.declaredPrefixes.contains(prefix))
			throw new XQueryException(787202 , "err:XQST0033", "Namespace " + prefix + " declared more than one time");
		// declaredPrefixes catches a second declaration in this same scope, even of a predeclared
		// prefix that the check above let through; the prefix is recorded only after
		// declareNamespace succeeds.
		declareNamespace(prefix, namespaceUri);
		this.declaredPrefixes.add(prefix);

	}

	/**
	 * @task set boundary space
	 */
	public void setBoundarySpace(int b) throws XQueryException {
		if (boundarySpace != 0)
			throw new XQueryException(787202 , "err:XQST0068" ,  "Allow only one boundary-space declaration");
		boundarySpace = b;
	}

	/**
	 * @task set default element namespace
	 */
	public void setDefaultElementNamespace(String namespaceUri) throws XQueryException {
		if (defaultElementNamespace != null)
			throw new XQueryException(787202 , "err:XQST0066" ,  "Allow only one default element namespace declaration");
		// An empty URI is accepted but neither binds the empty prefix nor records the namespace,
		// so a later declaration is still allowed.
		if (namespaceUri.length() > 0) {
			declareNamespace("", namespaceUri);
			defaultElementNamespace = namespaceUri;
		}
	}

	/**
	 * @task set default function namespace
	 */
	public void setDefaultFunctionNamespace(String namespaceUri) throws XQueryException {
		if (defaultFunctionNamespace != null)
			throw new XQueryException(787202 , "err:XQST0066" ,  "Allow only one default function namespace declaration");
		if (namespaceUri.length() > 0) {
			// The function namespace is bound under the FN prefix rather than the empty prefix,
			// which keeps it apart from the default element namespace.
			declareNamespace(FN_PREFIX, namespaceUri);
			defaultFunctionNamespace = namespaceUri;
		} else {
			throw new XQueryException(787202 , "err:XQST0060" ,  "Default function namespace URI can't be empty");
		}
	}

	/**
	 * @task to add SubDeclaration.
	 * @param sd
	 * @throws XQueryException
	 */
	public void addSubDeclaration(SubDeclaration sd) throws XQueryException {
		// Sub-declarations always collect on the root, whichever scope receives them; the first
		// becomes the head and later ones are appended to it.
		if (this.root.subDeclaration == null)
			this.root.subDeclaration = sd;
		else
			this.root.subDeclaration.append(sd);
	}

	/**
	 * @task set Ordering Mode
	 */
	public void setOrderingMode(int mode) throws XQueryException {
		if (orderingMode != 0)
			throw new XQueryException(787202 , "err:XQST0065" ,  "Allow only one ordering mode declaration");
		orderingMode = mode;
	}

	/**
	 * @task set Empty Order
	 */
	public void setEmptyOrder(int mode) throws XQueryException {
		if (emptyOrder != 0)
			throw new XQueryException(787202 , "err:XQST0069" ,  "Allow only one default order empty declaration");
		emptyOrder = mode;
	}

	/**
	 * @task set Copy Namespaces Mode
	 */
	public void setCopyNamespaces(int mode) throws XQueryException {
		if (copyNamespaces != 0)
			throw new XQueryException(787202 , "err:XQST0055" ,  "Allow only one default copy-namespaces declaration");
		copyNamespaces = mode;
	}

	/**
	 * @task set Default Collation
	 */
	public void setDefaultCollation(String collationUri) throws XQueryException {
		if (defaultCollation != null)
			throw new XQueryException(787202 , "err:FOCH0002", "Allow only one default function namespace declaration");
		// A relative collation URI is prefixed with the base URI when one is set, so setBaseUri
		// must come first for it to apply; after that, only the codepoint collation is accepted.
		collationUri = resolveAgainstBaseUri(collationUri);
		if (collationUri.length() > 0) {
			if(!collationUri.equals(CODEPOINT_COLLATION_URI))
				throw new XQueryException(787202 , "err:FOCH0002", "collation " + collationUri + " doesn't be supported now");
			defaultCollation = collationUri; 
		} else {
			throw new XQueryException(787202 , "err:FOCH0002", "Default collation URI can't be empty");
		}
	}

	/**
	 * @task set Base Uri
	 */
	public void setBaseUri(String uri) throws XQueryException {
		if (baseUri != null)
			throw new XQueryException(787202 , "err:XQST0032", "Allow only one base uri declaration");
		baseUri = XmlUtils.toBaseUri(new StringBuffer(), uri);
	}

	private String resolveAgainstBaseUri(String defaultCollation) {
		if (baseUri != null && !XmlUtils.isAbsoluteUri(defaultCollation))
			defaultCollation = baseUri + defaultCollation;
		return defaultCollation;
	}

	/**
	 * @task import a schema; not supported, always throws
	 * @throws XQueryException
	 */
	public void importSchema(String prefix, String namespaceUri, ExprList v) throws XQueryException {
		if (prefix != null && (prefix.equals("xml") || prefix.equals("xmlns")))
			throw new XQueryException(787202 , "err:XQST0070", prefix + " can't be specified as " + " namespace prefix " + " for schema import");

		if (namespaceUri.length() == 0)
			throw new XQueryException(787202 , "err:XQST0057", "The first URILiteral in a schema import can't be empty");

		// has not univocal namespaceUri with the prefix;
		if (prefix == null) {
			// With no prefix, the schema namespace becomes the default element namespace before
			// the call ends in the unsupported-feature error, so that change stays in place.
			setDefaultElementNamespace(namespaceUri);
		}

		// do not support now
		throw new XQueryException(787202 , "err:XPST0009", "import schema doesn't be supported now");

	}

	private ExprList findSchemaImport(String namespaceUri) {
		// A scope without its own map defers to its parent, up to the root; a scope with a map
		// does not look further.
		if (this.schemaImports == null) {
			if (this.parent != null)
				return this.parent.findSchemaImport(namespaceUri);
			else
				return null;
		} else {
			return (ExprList) this.schemaImports.get(namespaceUri);
		}
	}

	private void addSchemaImport(String namespaceUri, ExprList v) {
		if (v == null)
			return;
		ExprList p;
		if (this.schemaImports == null) {
			this.schemaImports = new ObjectMap();
			p = new ExprList();
		} else {
			p = (ExprList) this.schemaImports.get(namespaceUri);
		}

		p.append(v);
	}

	/**
	 * @task find Module Import
	 * @param namespaceUri
	 * @return
	 */
	private ExprList findModuleImport(String namespaceUri) {
		if (this.importedModules == null) {
			return null;
		}
		return (ExprList) this.importedModules.get(namespaceUri);
	}

	/**
	 * @task import a Module
	 * @throws XQueryException
	 */
	public void importModule(String prefix, String namespaceUri, ExprList locationHints) throws XQueryException {
		if (prefix != null && (prefix.equals("xml") || prefix.equals("xmlns")))
			throw new XQueryException(787202 , "err:XQST0070", prefix + " can't be specified as " + " namespace prefix "  + " for module import");

		if (namespaceUri.length() == 0)
			throw new XQueryException(787202 , "err:XQST0088", "The first URILiteral in a module import can't be empty");

		// Only this scope's URI map is checked, so a URI bound in an outer scope can still be
		// imported here.
		if (this.nsByUri.contains(namespaceUri))
			throw new XQueryException(787202 , "err:XQST0047", "namespace with " + namespaceUri + " has already been imported");

		declareNamespace(prefix, namespaceUri);

		ExprList v = locationHints;
		if (v == null) {
			v = this.root.findSchemaImport(namespaceUri);
		}

		if (v == null) {
			v = findModuleImport(namespaceUri);

			for (int i = 0; v != null && i < v.size(); i++) {
				ImportedFunction f = (ImportedFunction) v.get(i);
			}
		} else {
			for (int i = 0; i < v.size(); i++) {
				String location = (String) v.get(i);
				// check cycle error
				if(this.root.importingModules==null){
					this.root.importingModules = new ObjectMap();
				}else if(this.root.importingModules.contains(location)){
					this.root.importingModules = null;
					throw new XQueryException(787202 , "err:XQST0073", "import module has a cycle error on "+ location);
				}
				
				this.root.importingModules.put(location, location);
				try{
					// Each location is resolved against the base URI, and a resolution failure is
					// reported as XQST0059 with the original message.
					XmlUtils.resolveEntity(baseUri, location);
				}catch(XQueryException ex){
					throw new XQueryException(787202 , "err:XQST0059", ex.getMessage());
				}
			}
		}

	}

	/**
	 * @task set Construction Mode
	 * @throws XQueryException
	 */
	public void setConstructionMode(int constructionMode2) throws XQueryException {
		if (this.constructionMode != 0)
			throw new XQueryException(787202 , "err:XQST0067", "Allow only one default construction declaration");
		this.constructionMode = constructionMode2;
	}

	/**
	 * @task check that the declared name resolves; always returns null
	 */
	public QualifiedName resolveDeclaredName(String qname) throws XQueryException {
		// Called only for its checks: type 1 leaves bit 2 clear, so the namespace-defined test is
		// skipped and only the prefix lookup can fail.
		resolveQName(qname, 1);
		return null;
	}

	/**
	 * @task set Revalidation Mode
	 * @throws XQueryException
	 */
	public void setRevalidationMode(int revalidationMode2) throws XQueryException {
		if (this.revalidationMode != 0)
			throw new XQueryException(787202 , "err:XUST0003", "Allow only one revalidate declaration");
		// strict, lax and skip revalidation are not supported
		if (revalidationMode2 == 1)
			throw new XQueryException(787202 , "err:XUST0026", "declare revalidation strict doesn't be supported now");
		if (revalidationMode2 == 2)
			throw new XQueryException(787202 , "err:XUST0026", "declare revalidation lax doesn't be supported now");
		if (revalidationMode2 == 3)
			throw new XQueryException(787202 , "err:XUST0026", "declare revalidation skip doesn't be supported now");
		// Values 1 to 3 are all refused above, so only a value outside that range reaches this
		// line.
		this.revalidationMode = revalidationMode2;
	}

	/**
	 * Each of these boundary values is nonzero, so passing one to setBoundarySpace marks the
	 * setting as declared.
	 */
	public static final int BOUNDARY_STRIP = 1;

	public static final int BOUNDARY_PRESERVE = 2;

	public static final int BOUNDARY_UNSPECIFIED = 3;

	protected boolean moduleDeclared;

	protected String moduleUri;

	private ObjectMap declaredPrefixes;

	private int boundarySpace;

	private String defaultElementNamespace;

	private static final String FN_PREFIX = "FN" ;

	private String defaultFunctionNamespace;

	protected SubDeclaration subDeclaration;

	private int orderingMode;

	private int emptyOrder;

	private int copyNamespaces;

	private String defaultCollation;

	private String baseUri;
	
	private ObjectMap schemaImports;
	private ObjectMap importedSchemas;
	private ObjectMap importedModules;
	private ObjectMap importingModules;

	private int constructionMode;

	private int revalidationMode;

}
