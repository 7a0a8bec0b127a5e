package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;

/**
 * Static context of an XQuery prolog: namespace bindings and the
 * declarations that may occur only once in a module.
 */
public class StaticContext {

	////////////////////////////////////////////////////////////////////////
	// predefined constants
	////////////////////////////////////////////////////////////////////////

	/**
	 * Prefix used for the XML Schema namespace.
	 */
	public static final String XS_PREFIX                   = "xs"; 
	private static final String XML_NAMESPACE              = "http://www.w3.org/XML/1998/namespace";
	private static final String LOCAL_FUNCTIONS_NAMESPACE  = "http://www.w3.org/2005/xquery-local-functions";
	// predefined prefix for functions
	private static final String FN_PREFIX                  = "FN"; 
	private static final String XPATH_FUNCTIONS_NAMESPACE  = "http://www.w3.org/2005/xpath-functions";
	private static final String XSI_NAMESPACE              = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XPATH_DATATYPES_NAMESPACE  = "http://www.w3.org/2005/xpath-datatypes";
	private static final String XQUERY_SX_NAMESPACE        = "http://www.w3.org/2008/xquery-sx-10";
	private static final String CODEPOINT_COLLATION_NAMESPACE = "http://www.w3.org/2005/xpath-functions/collation/codepoint";

	//////////////////////////////////////////////////////////////
	// inheritances
	//////////////////////////////////////////////////////////////
	// Note: the root context is shared by the whole family, while the 
	//       parent is the directly enclosing context

	private RowCache prefixBindings; // prefix -> binding
	private RowCache uriBindings;    // uri -> binding
	private RowCache moduleNamespaces; // currently defined modules
	private StaticContext parentContext;
	private StaticContext rootContext;
	protected StaticContext getRootContext(){ return rootContext; }

	/**
	 * A context without a parent is its own root. Children copy the parent's root, so state kept
	 * on the root (pending full text options, the import cycle set) is shared by the whole family.
	 * Bindings are per context.
	 */
	protected StaticContext(StaticContext parent) 
	{
		if(parent==null){
			rootContext = this;
		}else{
			parentContext = parent;
			rootContext = parent.rootContext;
		}
		prefixBindings = new RowCache();
		uriBindings = new RowCache();
	}

	/**
	 * Find namespace definition by prefix, searching up the parent chain
	 * @return NameValue if prefix is defined with a non-empty URI, otherwise null
	 */
	protected NameValue findBinding(String prefix) {
		// A null prefix is looked up as "", the key used for the default element namespace.
		if(prefix==null)
			prefix="";
		NameValue result=null;
		// The nearest context that holds the prefix wins, so a child binding hides a parent's
		// binding.
		for(StaticContext c=this;result==null && c!=null;c=c.parentContext){
			result = (NameValue)c.prefixBindings.get(prefix);
		}
		// A binding to an empty URI counts as undeclared. Because the search stopped there, an
		// empty binding in a child also hides the parent's binding.
		if(result!=null && (result.value==null||result.value.equals("")))
			result=null;
		return result;
	}

	/**
	 * Find the prefix bound to a namespace URI
	 */
	public String getPrefixForUri(String uri) {
		// This is the same nearest-first search as findBinding, keyed by URI instead of prefix.
		NameValue result=null;
		for(StaticContext c=this;result==null && c!=null;c=c.parentContext){
			result = (NameValue)c.uriBindings.get(uri);
		}
		if(result!=null && (result.value==null||result.value.equals("")))
			result=null;
		return result!=null? result.name : null;
	}
	
	
	/**
	 * Empty strings are accepted here; only null prefix or URI is rejected. Both maps are
	 * overwritten, so rebinding a prefix or URI replaces the earlier entry in this context only.
	 */
	protected void addBinding(NameValue binding) throws XmlException{
		if(binding.name!=null && binding.value!=null){
			prefixBindings.put( binding.name, binding);
			uriBindings.put( binding.value, binding );
		}else{
			throw new XmlException(2,"app:XQE0001","namespace definition miss prefix or URI");
		}
	}

	/**
	 * Add namespace definition
	 * @param prefix Namespace prefix
	 * @param uri Namespace URI
	 */
	protected void addNamespace(String prefix, String uri) throws XmlException {
		NameValue namespace = new NameValue(prefix,uri);
		addBinding(namespace);
	}


	////////////////////////////////////////////////////
	// module namespace
	////////////////////////////////////////////////////

	/**
	 * Test whether the module has ever been declared
	 */
	public boolean hasModuleNamespace(String uri){
		Object result=null;
		// Contexts that never declared a module have no map and are skipped. The search continues
		// up the parent chain.
		for(StaticContext c=this;result==null && c!=null;c=c.parentContext){
			if(c.moduleNamespaces!=null &&
					c.moduleNamespaces.containsKey(uri))
				return true;
		}
		return false;
	}

	/** 
	 * Add a new module namespace
	 */
	protected void addModuleNamespace(String uri) {
		// The map is created lazily; hasModuleNamespace relies on it staying null until first use.
		if(moduleNamespaces==null)
			moduleNamespaces = new RowCache();
		moduleNamespaces.put(uri, uri);
	}
	///////////////////////////////////////////
	// boundary-space
	///////////////////////////////////////////

	/**
	 * Boundary-space declaration, 0 while undeclared
	 */
	private int boundarySpace = 0;

	/**
	 * Translate the QName string to a class instance
	 * @param name QName string
	 * @param mask bit 2 requires a declared and defined namespace
	 */
	public XmlName resolveQName(String name, int mask) throws XmlException {
		// Mask bit 2 (value 2) demands a prefix, and its URI must be a declared module namespace.
		// With mask 1 only the prefix binding is checked.
		QName q = QName.parse(name);
		if(q.getPrefix()==null && (mask&2)!=0 )
			throw new XmlException(2, "err:XPST0081", 
					"QName "+name+" need a declared namespace");

		// An unprefixed name resolves through the "" binding. It fails when no default element
		// namespace is set.
		NameValue binding = findBinding(q.getPrefix());
		if(binding==null)
			throw new XmlException(2, "err:XPST0081",  
					"Prefix of QName "+name+" has not been declared");
		if( (mask& 2)!=0 && !hasModuleNamespace(binding.value) )
			throw new XmlException(2, "err:XPST0051",  
					"QName "+name+" has not been defined");

		// Any prefix bound to the XML Schema namespace is rewritten to "xs" and the URI is not
		// copied. With xsd bound to it, "xsd:string" gives prefix "xs" with namespace URI "".
		if (binding.value.equals("http://www.w3.org/2001/XMLSchema"))
			q.setPrefix(XS_PREFIX);
		else {
			q.setNamespaceUri(binding.value);
			q.setPrefix(binding.name);
		}
		return q;
	}


	public void declareModule(String prefix, String uri) throws XmlException {
		// The empty URI is rejected before the module flags are set.
		if(uri.length()==0)
			throw new XmlException(2, "err:XQST0088",  
					"Module definitions does not allow empty namespace uri");
		this.hasModuleDeclaration = true;
		this.moduleNamespace = uri;
		addNamespace(prefix, uri);
	}


	/**
	 * Declare a namespace with prefix
	 * @throws XmlException Exception when the prefix is "xml" or prefix has been declared before
	 */
	public void declarePrefix(String prefix,String uri) throws XmlException {

		// xml
		if (prefix.equals("xml") || prefix.equals("xmlns") || uri.equals(XML_NAMESPACE))
			throw new XmlException(2, "err:XQST0070",  
					"xml can't be declared as namespace name");

		// predefined
		NameValue namespace = findBinding(prefix);
		// Rebinding a prefix that is already bound anywhere up the chain is an error, unless its
		// current URI is one of the predefined namespaces listed here.
		if (namespace != null && 
				!namespace.value.equals(LOCAL_FUNCTIONS_NAMESPACE) &&
				!namespace.value.equals(XPATH_FUNCTIONS_NAMESPACE) &&
				!namespace.value.equals("http://www.w3.org/2001/XMLSchema") &&
				!namespace.value.equals(XSI_NAMESPACE) &&
				!namespace.value.equals(XPATH_DATATYPES_NAMESPACE)
		)
			throw new XmlException(2,"err:XQST0033",
					"Namespace "+prefix+" declared more than one time");

		// declared before?
		if(declaredNamespaces==null)
			declaredNamespaces = new RowCache();
		else if(declaredNamespaces.containsKey(prefix))
			throw new XmlException(2, "err:XQST0033",  
					"Namespace "+prefix+" declared more than one time");

		// The binding is added first. If addNamespace throws, the prefix is not recorded as
		// declared.
		addNamespace(prefix, uri);
		declaredNamespaces.put(prefix, prefix);
	}

	/**
	 * This holds the prefixes declared in this context. It keeps an override of a predefined
	 * prefix to a single declaration.
	 */
	private RowCache declaredNamespaces; // used to guarantee namespace prefix can only be declared one time
	public static final int REVALIDATE_STRICT = 1;
	public static final int REVALIDATE_LAX = 2;
	public static final int REVALIDATE_SKIP = 3;
	protected boolean hasModuleDeclaration;
	protected String moduleNamespace;


	/**
	 * Declare boundary-space
	 * @param value Preserve or strip
	 * @throws XmlException Exception when more than one boundary-space declaration occurs
	 */
	public void setBoundarySpace(int value) throws XmlException {
		// 0 means undeclared, so callers must pass a non-zero value; storing 0 would allow a
		// second declaration. The ordering, order-empty, copy-namespaces, construction and
		// revalidation setters follow the same rule.
		if(boundarySpace!=0)
			throw new XmlException(2, "err:XQST0068",  
					"Allow only one boundary-space declaration");

		boundarySpace = value;                     
	}

	/**
	 * The default element namespace (without prefix)
	 */
	private String defaultElementNamespace;
	
	/**
	 * Sets the default namespace for elements and types.
	 * A module may contain only one default element/type namespace declaration.
	 */
	public void setDefaultElementNamespace(String namespace) throws XmlException {
		// An empty namespace is accepted but leaves the field null, so a later declaration is
		// still allowed. A non-empty one binds "", which resolveQName uses for unprefixed names.
		if(defaultElementNamespace!=null)
			throw new XmlException(2, "err:XQST0066",  
					"Allow only one default element namespace declaration");
		if(namespace.length()>0){
			addNamespace("", namespace);
			defaultElementNamespace = namespace;
		}
	}

	
	private String defaultFunctionNamespace;
	/**
	 * Sets the default namespace for functions.
	 * A module may contain only one default function namespace declaration,
	 * and its URI must not be empty.
	 */
	public void setDefaultFunctionNamespace(String namespace) throws XmlException {
		if(defaultFunctionNamespace!=null)
			throw new XmlException(2, "err:XQST0066",  
					"Allow only one default function namespace declaration");
		if(namespace.length()>0){
			// This is bound under "FN", not "", so unprefixed element names are unaffected.
			addNamespace(FN_PREFIX, namespace);
			defaultFunctionNamespace = namespace;
		}else{
			throw new XmlException(2, "err:XQST0060",  
					"Default function namespace URI can't be empty");
		}
	}

	/**
	 * Accumulated full text match options, kept on the root context
	 */
	protected FullTextMatchOptions pendingItems;

	/**
	 * Add full text match options to the root context
	 */
	public void addPendingItems(FullTextMatchOptions options) throws XmlException{
		// Options always go to the root context, whichever context receives them. The first object
		// is stored and later ones are passed to its merge.
		if( rootContext.pendingItems==null )
			rootContext.pendingItems = options;
		else
			rootContext.pendingItems.merge(options);
	}

	/**
	 * Ordering mode declaration, 0 while undeclared
	 */
	private int orderingMode = 0;

	public void setOrderingMode(int value) throws XmlException {
		if(orderingMode!=0)
			throw new XmlException(2, "err:XQST0065",  
					"Allow only one ordering mode declaration");

		this.orderingMode = value;
	}

	/**
	 * Default order empty declaration
	 */
	private int defaultOrderEmpty;

	public void setDefaultOrderEmpty(int value) throws XmlException {
		if(defaultOrderEmpty!=0)
			throw new XmlException(2, "err:XQST0069",  
					"Allow only one default order empty declaration"); 

		defaultOrderEmpty = value;                               
	}

	private int copyNamespaceMode;

	/**
	 * Declare the copy-namespaces mode
	 */
	public void setCopyNamespaceMode(int value) throws XmlException {
		if(copyNamespaceMode!=0)
			throw new XmlException(2, "err:XQST0055",  
					"Allow only one default copy-namespaces declaration");                               

		copyNamespaceMode = value;                                                   
	}

	private String defaultCollation;

	/**
	 * Default collation; only the codepoint collation is supported
	 */
	public void setDefaultCollation(String collation) throws XmlException {
		if(defaultCollation!=null)
			throw new XmlException(2, "err:FOCH0002",  
					"Allow only one default function namespace declaration");
		// A relative collation is joined to baseUri, so a base URI declaration must come first to
		// affect it.
		String collation2 = resolveAgainstBaseUri(collation);
		if(collation2.length()>0){
			// Only the codepoint collation is accepted.
			if( !collation2.equals(CODEPOINT_COLLATION_NAMESPACE))
				throw new XmlException(2, "err:FOCH0002",  
						"collation "+collation2+" doesn't be supported now");			
			defaultCollation = collation2;
		}else{
			throw new XmlException(2, "err:FOCH0002",  
					"Default collation URI can't be empty");
		}
	}

	private String baseUri;   // base URI

	/**
	 * Set base URI of current static context
	 */
	public void setBaseUri(String uri) throws XmlException {
		if(baseUri!=null)
			throw new XmlException(2, "err:XQST0032",  
					"Allow only one base uri declaration");
		// Whitespace is normalized once; a second base URI declaration in this context is
		// rejected.
		baseUri = XmlUtil.normalizeWhitespace(uri);
	}

	/**
	 * Resolve current URN against base URI if it is a relative path
	 */
	private String resolveAgainstBaseUri(String urn){
		// This is plain concatenation with no path resolution, so the base must carry its own
		// trailing separator. Without a base, or for an absolute URI, the value is returned
		// unchanged.
		if(baseUri!=null && !XmlUtil.isAbsoluteUri(urn))
			urn = baseUri + urn;
		return urn;
	}

    /**
     * A cache holding a module namespace and its imported locations
     */
    private RowCache schemaImports;
	private RowCache importedSchemaCache;

	/**
	 * Find schemas imported for given imported module namespace
	 * @param targetNamespace Namespace of module to import
	 * @return List of schema locations
	 */
	private ObjectList findSchemaImports(String targetNamespace){
		// The parent is consulted only when this context has no map at all. A map lacking the
		// namespace returns null.
		if(schemaImports==null)
			return  parentContext!=null ? 
					parentContext.findSchemaImports(targetNamespace) : null;
		else
			return (ObjectList) schemaImports.get(targetNamespace);
	}


	private void addSchemaImports(String nameSpace, ObjectList objectList) {
		if(objectList==null) return;
		ObjectList list = null;
		if(schemaImports==null)
			schemaImports = new RowCache();
		else
			list = (ObjectList) schemaImports.get(nameSpace);
		if(schemaImports==null)
			list = new ObjectList();
		list.addAll(objectList);
	}

	/**
	 * A cache holding a main module and its imported modules
	 */ 
	private RowCache moduleImports;
	private RowCache importingModules;
	private int constructionMode;

	/**
	 * Find modules imported for given main module namespace
	 * @param targetNamespace Main module namespace
	 * @return List of imported modules
	 */
	private ObjectList findModuleImports(String targetNamespace){
		// Unlike findSchemaImports, this never consults the parent.
		if(moduleImports==null)
			return null;
		else
			return (ObjectList) moduleImports.get(targetNamespace);
	}

	public void importSchema(
			String prefix, 
			String moduleUri, 
			ObjectList references) throws XmlException {
		
		// prefix for schema is optional
		
		if(prefix!=null && 
				( prefix.equals("xml") || prefix.equals("xmlns")))
			throw new XmlException( 2,
					"err:XQST0070" ,
					prefix+" can't be specified as "+
					          " namespace prefix "+
					          " for schema import");


		if(moduleUri.length()==0)
			throw new XmlException(2, "err:XQST0057", 
					"The first URILiteral in a schema import can't be empty");
		
		// The default element namespace is set before the error below, so that side effect
		// remains.
		if(prefix==null)
			setDefaultElementNamespace(moduleUri);

		// This always fails. The checks above only decide which error is reported first.
		throw new XmlException( 2, 
				"err:XPST0009", "import schema doesn't be supported now");

	}


	/**
	 * Import a module
	 */
	public void importModule(
			String prefix, 
			String uri, 
			ObjectList locations) throws XmlException {

		if(prefix!=null && 
				( prefix.equals("xml") || prefix.equals("xmlns")))
			throw new XmlException(2,
					"err:XQST0070" ,
					prefix+" can't be specified as "+
					" namespace prefix "+
					" for module import");
		if(uri.length()==0)
			throw new XmlException(2,
					"err:XQST0088" ,
					"The first URILiteral in a module import can't be empty");

		// Only this context's URI map is checked, so a URI bound in a parent can be imported here
		// again.
		if(uriBindings.containsKey(uri))
			throw new XmlException(2, "err:XQST0047", 
					"namespace with "+uri+" has already been imported");

		// The prefix is bound before any location is loaded and stays bound if loading fails.
		addNamespace(prefix, uri);

		//////////////////////////////////////////
		// load imported module
		//////////////////////////////////////////

		ObjectList sourceNames = locations;

		// Without location hints, schema imports recorded on the root are used.
		if(sourceNames==null){ 
			sourceNames = rootContext.findSchemaImports(uri);
		}

		if(sourceNames==null){
			ObjectList names = findModuleImports(uri);
			for(int cx=0;names!=null&&cx<names.size();cx++){
				XmlName xmlName= (XmlName) names.get(cx);
			}
		}else{
			for(int cx=0;cx<sourceNames.size();cx++){
				String name = (String) sourceNames.get(cx);
				// The root collects every location imported anywhere in the family. Meeting a
				// location a second time is reported as a cycle.
				if(rootContext.importingModules==null)
					rootContext.importingModules = new RowCache();
				else if(rootContext.importingModules.containsKey(name))
					{
						// The set is dropped before throwing, so the next import starts with an
						// empty set.
						rootContext.importingModules = null;
						throw new XmlException(2, "err:XQST0073", 	
								"import module has a cycle error on " + name);
					}
				rootContext.importingModules.put(name,name);
				// A location is resolved relative to this context's baseUri. Failures are reported
				// as XQST0059 with the original message.
				try {
					XmlUtil.resolveEntity(baseUri, name);
				} catch (XmlException e) {
					throw new XmlException(2, "err:XQST0059", 				
							e.getMessage());
				}
			}
		}
	}

	public void setConstructionMode(int value) throws XmlException {
		if(constructionMode!=0)
			throw new XmlException(2, "err:XQST0067", 
			"Allow only one default construction declaration");
		constructionMode = value;
	}

	/**
	 * Validate the prefix of a schema QName; always returns null
	 */
	public XmlName declareSchemaPrefix(String qname) throws XmlException {
		resolveQName(qname, 1);
		return null;
	}

	private int revalidationMode;

	public void setRevalidationMode(int value) throws XmlException {
		if(revalidationMode!=0)
			throw new XmlException(2, "err:XUST0003", 
			"Allow only one revalidate declaration");
		// All three named modes are rejected, so only other values reach the assignment.
		if(value==REVALIDATE_STRICT)                                                                                       
			throw new XmlException(2, "err:XUST0026", 
			"declare revalidation strict doesn't be supported now");
		if(value==REVALIDATE_LAX)                                
			throw new XmlException(2, "err:XUST0026", 
			"declare revalidation lax doesn't be supported now");  
		if(value==REVALIDATE_SKIP)                                
			throw new XmlException(2, "err:XUST0026", 
			"declare revalidation skip doesn't be supported now");

		revalidationMode = value;
	}

}
