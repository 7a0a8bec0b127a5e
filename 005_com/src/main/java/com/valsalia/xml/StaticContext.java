/*
 * Scopes XQuery prolog state along a chain of contexts. Each context points to its parent and to a
 * shared root, and keeps its own prefix and URI binding maps; lookups walk from the current
 * context outward, so inner bindings shadow outer ones. Most prolog setters accept one declaration
 * per context, with a zero or null field meaning not yet declared. Local functions and the
 * module-import cycle map live on the root, so every context under it shares them. Being a list,
 * the context also collects the items the parser adds through its add methods.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectHashMap;

/**
 * Static context used to evaluate XPath and XQuery expressions. Prolog
 * declarations of a query are recorded here.
 */
public class StaticContext extends com.dorlafen.global.ObjectList
{
	/**
	 * resolveQName gives every name in the XML Schema namespace this prefix, whatever prefix the
	 * query used.
	 */
	public static final String xsPrefix = "xs";

    private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
	
    private static final String LOCAL_FUNCTIONS_NS = "http://www.w3.org/2005/xquery-local-functions";

    private static final String functionsNamespace = "http://www.w3.org/2005/xpath-functions";
    
    private static final String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance";

    private static final String DATATYPES_NS = "http://www.w3.org/2005/xpath-datatypes";
    
	private static final String SX_NS = "http://www.w3.org/2008/xquery-sx-10";

	private static final String codepointCollation = "http://www.w3.org/2005/xpath-functions/collation/codepoint";
    
    
    /**
     * The top context points to itself; every child copies its parent's root, so all contexts in
     * one chain share one root.
     */
    private StaticContext root;
    
    /**
     * Enclosing context, null for the root.
     */
    private StaticContext parent;
    
    /**
     * Prefix to namespace binding map.
     */
    private ObjectHashMap 
    bindingsByPrefix,
    /**
     * URI to namespace binding map.
     */
    bindingsByUri;

    
    /**
     * Created on first addDeclaredName call; stays null in contexts that never declare a name.
     */
    private ObjectHashMap declaredNames;

	protected StaticContext getRoot()
	{
		return root;
	}

	public StaticContext(StaticContext parent)
    {
        if (parent == null)
        {
            this.root = this;
        }
        else
        {
        	this.parent = parent;
            this.root = parent.getRoot();
        }
        // Maps are per context, so a binding added to a child is never seen from its parent.
        this.bindingsByPrefix = new ObjectHashMap();
        this.bindingsByUri = new ObjectHashMap();
    }

    /**
     * Finds a namespace with the given prefix in this or an enclosing context.
     *
     * @return the binding for the prefix, or null if none with a URI was found.
     */
    protected NamespaceBinding findBindingByPrefix(String prefix)
    {
        if (prefix == null)
        {
            // A null prefix means the default namespace, which is bound under the empty prefix.
            prefix = "";
        }

        NamespaceBinding binding = null;
        
        StaticContext p = this;

        // The first context that has the prefix ends the search, even if its binding's URI is
        // empty.
        while (binding==null && p!=null)
        {
            binding = (NamespaceBinding) p.bindingsByPrefix.get(prefix);
        	p = p.parent;
        }
  
        // An empty or null URI counts as unbound, so a child binding "p" to "" hides a parent
        // binding "p" to "urn:a" and gives null.
        if ( binding != null && 
        		(binding.uri==null || binding.uri.equals("")) )
        {
            binding = null;
        }
        return binding;
    }
    
    /**
     * Walks the chain like findBindingByPrefix, but looks up the URI and returns the binding's
     * prefix, or null.
     */
    public String getPrefixForUri(String uri)
    {
        NamespaceBinding binding = null;
        
        StaticContext p = this;
        
        while (binding==null && p!=null)
        {
            binding = (NamespaceBinding) p.bindingsByUri.get(uri);
        	p = p.parent;
        }
        
        if ( binding != null && 
        		(binding.uri==null || binding.uri.equals("")) )
        {
            binding = null;
        }

        return binding == null ? null : binding.prefix;
    }
    
    /**
     * Register the given namespace definition (prefix and URI) to the static context. 
     * It register to both prefix and URI map!
     *  
     * @param binding
     * @throws XmlException
     */
    protected void addBinding(NamespaceBinding binding) throws XmlException
    {
    	if (binding.prefix==null || binding.uri==null)
    		throw new XmlException(787202,"app:XQE0001","namespace definition miss prefix or URI");
        // The binding is stored under both keys so prefix and URI lookups in this context see it.
        this.bindingsByPrefix.put(binding.prefix, binding);
        this.bindingsByUri.put(binding.uri, binding);
    }

    /**
     * Register the given namespace definition (prefix and URI) to the static context. 
     * It register to both prefix and URI map!
     * 
     * @param prefix
     * @param uri
     * @throws XmlException
     */
    protected void bindNamespace(String prefix, String uri) throws XmlException
    {
        addBinding(new NamespaceBinding( prefix, uri) );
    }
	
	/**
	 * @param name The name should be bound to a namespace, can't be null.
	 * @return true if found.
	 */
	public boolean isDeclaredName(String name)
	{
        // The loop ends either by returning true at the first context whose name map has the name,
        // or by reaching past the root.
        Object  found = null;
        
        StaticContext p = this;

        while ( found ==null && p != null)
        {
            if (p.declaredNames!=null && p.declaredNames.containsKey(name) )
        	{
            	return true;
        	}
            
        	p = p.parent;
        }
        
        return false;
	}
	
	protected void addDeclaredName(String name)
	{
		if (this.declaredNames==null)
			this.declaredNames = new ObjectHashMap();
			// The name is both key and value; an existing entry is left as it is.
			declaredNames.putIfAbsent(name,name);
	}
	
    /**
     * Resolves a QName's prefix into a namespace URI.
     *
     * @param name the qualified name we wish to resolve
     * @param flags bit 2 requires a declared prefix and a declared name.
     * @return the given QName with the prefix resolved into a namespace URI
     * @throws XmlException
     */
    public QName resolveQName(String name, int flags) throws XmlException
    {
        // Parsing splits at the first colon, so "a:b" gives prefix "a" and local part "b", while
        // "b" gives prefix "" and needs a default namespace binding below.
        QName qName = QName.parse(name);

        if (qName.getPrefix()==null && (flags&2)!=0)
        {
			throw new XmlException(787202,"err:XPST0081",
					"QName "+name+" need a declared namespace");
        }
        
        NamespaceBinding binding = this.findBindingByPrefix(qName.getPrefix());
        
        if ( binding == null )
        {
			throw new XmlException(787202,"err:XPST0081",
					"Prefix of QName "+name+" has not been declared");
        }
        
        // With bit 2 set, it is the binding's URI, not the name, that must have been recorded by
        // addDeclaredName in this or an enclosing context.
        if ((flags&2)!=0  && !isDeclaredName(binding.uri))
        {
			throw new XmlException(787202,"err:XPST0051",
					"QName "+name+" has not been defined");
        }

       	// Example: if "xsd" is bound to the XML Schema URI, "xsd:string" comes back with prefix
       	// "xs"; a name "p:x" with "p" bound to "urn:a" keeps prefix "p".
       	if ( binding.uri.equals("http://www.w3.org/2001/XMLSchema") )
        {
        	qName = new QName(binding.uri, qName.getLocalPart(), xsPrefix);
        }
        else
        {
			qName = new QName(binding.uri, qName.getLocalPart(), binding.prefix );
        }
  
        return qName;
    }

    
    /**
     * Register module own namespace
     * @param prefix The prefix bound to the module namespace.
     * @param uri The module namespace URI, can't be empty.
     */
    public void setModuleNamespace(String prefix, String uri)
    	throws XmlException
    {
        // Checked before any state changes, so an empty URI leaves the context untouched.
        if (uri.length()==0)
		{
			throw new XmlException(787202,
					"err:XQST0088",
					"Module definitions does not allow empty namespace uri");
		}
        
        this.isModule = true;
        moduleNamespace = uri;
        
        bindNamespace(prefix,uri);

    }
    
    /**
     * Codes for the revalidation declaration; setRevalidationMode rejects each of them.
     */
    public static final int 
	/*Revalidation modes*/
	  	REVALIDATION_STRICT=1
		,REVALIDATION_LAX=2
		,REVALIDATION_SKIP=3;
    protected boolean isModule;
    protected String moduleNamespace;
	/**
	 * Created on the first declareNamespace call; lists the prefixes this context's prolog has
	 * declared.
	 */
	private ObjectHashMap declaredPrefixes;
	/**
	 * For this int and the other int modes below, 0 means undeclared: a setter that stores 0
	 * leaves the way open for another declaration.
	 */
	private int boundarySpace;
	private String defaultElementNamespace;

	/**
	 * The default function namespace is bound under this prefix rather than "", so it does not
	 * replace the default element namespace binding.
	 */
	private static final String FUNCTIONS_PREFIX = "FN";
	private String defaultFunctionNamespace;
	protected com.dorlafen.global.ObjectList localFunctions;
	private int orderingMode;
	private int defaultOrderEmpty;
	private int copyNamespaces;
	private String defaultCollation;
	private String baseUri;
	private ObjectHashMap moduleFunctions;//A module list.
	private ObjectHashMap schemaImports;
	private ObjectHashMap moduleFunctionsByUri;
	private ObjectHashMap importInProgress;
	private int constructionMode;
	private int revalidationMode;
    
    public void declareNamespace(String prefix, String uri) 
    	throws XmlException
    {
        if (prefix.equals("xml") 
        	|| prefix.equals("xmlns")
        	|| uri.equals(XML_NAMESPACE) 
        )
        {
			throw new XmlException(787202,
					"err:XQST0070",
					"xml can't be declared as namespace name");
        }

        // Any context in the chain may already bind the prefix; binding it again is allowed only
        // when the current URI is one of the five predeclared namespaces listed here.
        NamespaceBinding binding = findBindingByPrefix(prefix);
        if (
        	binding!=null
        	&& !binding.uri.equals(LOCAL_FUNCTIONS_NS)
        	&& !binding.uri.equals(functionsNamespace)
        	&& !binding.uri.equals("http://www.w3.org/2001/XMLSchema")
        	&& !binding.uri.equals(xsiNamespace)
        	&& !binding.uri.equals(DATATYPES_NS)
        )
        {
			throw new XmlException(787202,
					"err:XQST0033", 
					"Namespace "+prefix+" declared more than one time");
        }
        
        // This catches a second declaration in this context that slips past the check above, e.g.
        // declaring "fn" to the functions namespace twice: both times the found URI is
        // predeclared, but the prefix was recorded the first time.
        if (declaredPrefixes==null)
        	declaredPrefixes = new ObjectHashMap();
        else if (declaredPrefixes.containsKey(prefix))
			throw new XmlException(787202,
					"err:XQST0033", 
					"Namespace "+prefix+" declared more than one time");
        bindNamespace(prefix, uri);
        declaredPrefixes.add(prefix);
    }
    
    public void setBoundarySpace(int boundarySpace) throws XmlException
	{
		// Example: setBoundarySpace(2) then setBoundarySpace(1) fails, but setBoundarySpace(0)
		// followed by setBoundarySpace(1) succeeds.
		if (this.boundarySpace!=0)
			throw new XmlException(787202,
					"err:XQST0068",
					"Allow only one boundary-space declaration");
		this.boundarySpace = boundarySpace;
	}

	/**
	 * @param ns Namespace, an empty one is ignored.
	 */
	public void setDefaultElementNamespace(String ns) throws XmlException
	{
		if (this.defaultElementNamespace!=null)
			throw new XmlException(787202,
					"err:XQST0066",
					"Allow only one default element namespace declaration");
		// An empty namespace passes the single-declaration check but stores nothing, so a later
		// declaration is still accepted.
		if (ns.length()>0)
		{
			// Binding the empty prefix is what lets resolveQName find a namespace for unprefixed
			// names.
			bindNamespace("", ns);
		    this.defaultElementNamespace = ns;
		}
	}
	
	/**
	 * @param ns Namespace ,can't be empty.
	 */
	public void setDefaultFunctionNamespace(String ns) throws XmlException
	{
		if (this.defaultFunctionNamespace!=null)
			throw new XmlException(787202,
					"err:XQST0066",
					"Allow only one default function namespace declaration");
		else if (ns.length()>0)
		{
		    bindNamespace(FUNCTIONS_PREFIX,ns);
		    this.defaultFunctionNamespace = ns;
		}
		else 
			throw new XmlException(787202,
					"err:XQST0060",
					"Default function namespace URI can't be empty");
	}

	public void addFunctions(com.dorlafen.global.ObjectList functions) 
	throws XmlException
	{
		// The first list passed is kept as the root's list itself; later lists are appended to it.
		if (this.root.localFunctions==null)
			this.root.localFunctions = functions;
		else
			this.root.localFunctions.addAll(functions);
	}

	public void setOrderingMode(int orderingMode) 
	throws XmlException
	{
		if (this.orderingMode!=0)
			throw new XmlException(787202,
					"err:XQST0065",
					"Allow only one ordering mode declaration");
		this.orderingMode = orderingMode;
	}

	public void setDefaultOrderEmpty(int defaultOrderEmpty) 
	throws XmlException
	{
		if (this.defaultOrderEmpty!=0)
			throw new XmlException(787202,
					"err:XQST0069",
					"Allow only one default order empty declaration");
		this.defaultOrderEmpty = defaultOrderEmpty;
	}

	public void setCopyNamespaces(int copyNamespaces) 
	throws XmlException
	{
		if (this.copyNamespaces!=0)
			throw new XmlException(787202,
					"err:XQST0055",
					"Allow only one default copy-namespaces declaration");
		this.copyNamespaces = copyNamespaces;
	}
	
	/**
	 * Only the codepoint collation is supported.
	 */
	public void setDefaultCollation(String uri) throws XmlException
	{
		if (this.defaultCollation!=null)
			throw new XmlException(787202,
					"err:FOCH0002",
					"Allow only one default function namespace declaration");
		// The base URI is applied first, so it must already be declared for a relative collation
		// to resolve. Example: base ".../xpath-functions/" plus "collation/codepoint" gives
		// exactly the codepoint collation URI.
		uri = resolveAgainstBaseUri(uri);
		if (uri.length()>0)
		{
			if (!uri.equals(codepointCollation))
				throw new XmlException(787202,
						"err:FOCH0002",
						"collation "+uri+" doesn't be supported now");
		    this.defaultCollation = uri;
		}
		else 
			throw new XmlException(787202,
					"err:FOCH0002",
					"Default collation URI can't be empty");
	}

	public void setBaseUri(String uri) throws XmlException
	{
		if (this.baseUri!=null)
			throw new XmlException(787202,
					"err:XQST0032",
					"Allow only one base uri declaration");
		// The URI is stored after XmlUtils.normalizeSpace; a second declaration fails even if the
		// first one normalized to empty.
		this.baseUri = XmlUtils.normalizeSpace(new StringBuffer(),uri);
	}
	
	private String resolveAgainstBaseUri(String url)
	{
		// This is plain concatenation with no separator added, so the base URI needs its own
		// trailing slash; absolute URIs and an unset base leave the input unchanged.
		if (this.baseUri!=null && !XmlUtils.isAbsoluteUri(url))
			url = this.baseUri + url;
		return url;
	}
	
	/**
	 * Schema import is not supported; this always throws after checking the arguments.
	 */
	public void importSchema(String prefix, String uri, com.dorlafen.global.ObjectList hints)
		throws XmlException
	{
		if (prefix!=null && (prefix.equals("xml") 
			|| prefix.equals("xmlns")) )
        {
			throw new XmlException(787202,
					"err:XQST0070",
					prefix+" can't be specified as "+" namespace prefix "+
					" for schema import");
        }
		if (uri.length()==0)
		{
			throw new XmlException(787202,
					"err:XQST0057",
					"The first URILiteral in a schema import can't be empty");
		}
		// With no prefix, the default element namespace is set before the final exception, so that
		// declaration stays in effect after the import fails.
		if (prefix==null)
			setDefaultElementNamespace(uri);
		
		throw new XmlException(787202,
				"err:XPST0009",
				"import schema doesn't be supported now");		
	}
	
	/**
	 * The search moves upward only past contexts with no module map; the first context that has
	 * one answers, returning null when it lacks the URI.
	 */
	private com.dorlafen.global.ObjectList findModuleFunctions(String targetUri)
	{
		if (this.moduleFunctions==null)
		{
			return this.parent!=null ? this.parent.findModuleFunctions(targetUri) : null;
		}
		else 
			return (com.dorlafen.global.ObjectList)this.moduleFunctions.get(targetUri);
	}
	
	private void addModuleFunctions(String targetUri,
			com.dorlafen.global.ObjectList moduleFunctions2)
	{
		if (moduleFunctions2!=null)
		{
			com.dorlafen.global.ObjectList functionList;
			if (this.moduleFunctions==null)
			{
				this.moduleFunctions = new ObjectHashMap();
				functionList = new com.dorlafen.global.ObjectList();
			}
			else
				functionList = (com.dorlafen.global.ObjectList)this.moduleFunctions.get(targetUri);
			functionList.addAll(moduleFunctions2);
		}
	}

	/**
	 * @param targetUri
	 * @return May null.
	 */
	private com.dorlafen.global.ObjectList getImportedModuleFunctions(String targetUri)
	{
			// Null both when no map exists and when the URI has no entry.
			return this.moduleFunctionsByUri==null ? null 
					: (com.dorlafen.global.ObjectList)moduleFunctionsByUri.get(targetUri);
	}
	
	/**
	 * @param prefix
	 * @param targetUri
	 * @param hints location hints, or null to look up known module functions.
	 * @throws XmlException
	 */
	public void importModule(String prefix, String targetUri, com.dorlafen.global.ObjectList hints)
		throws XmlException
	{
		if (prefix!=null && (prefix.equals("xml") 
				|| prefix.equals("xmlns")) )
	        {
				throw new XmlException(787202,
						"err:XQST0070",
						prefix+" can't be specified as "+" namespace prefix "+
						" for module import");
	        }
		if (targetUri.length()==0)
		{
			throw new XmlException(787202,
					"err:XQST0088",
					"The first URILiteral in a module import can't be empty");
		}
		// Only this context's URI map is checked, and any earlier binding of the URI in it counts,
		// not just an earlier import.
		if (this.bindingsByUri.containsKey(targetUri))
		{
			throw new XmlException(787202,
					"err:XQST0047",
					"namespace with "+targetUri+" has already been imported");
		}
		else
		{
			// NamespaceBinding takes a null prefix as "", so the URI still counts as imported.
			this.bindNamespace(prefix,targetUri);
		}

		
		com.dorlafen.global.ObjectList moduleFunctionList = hints;
		if (moduleFunctionList==null)
		{//Resolve implementation determined module import.
			// From the root, only the root's own module map is consulted, since it has no parent.
			moduleFunctionList = this.root.findModuleFunctions(targetUri);
		}
		
		if  (moduleFunctionList==null  )
		{
			com.dorlafen.global.ObjectList importedList = getImportedModuleFunctions(targetUri);

			for (int j = 0; importedList!=null && j < importedList.size(); j++)
			{
				com.valsalia.xml.xpath.FunctionExpr decl = (com.valsalia.xml.xpath.FunctionExpr)importedList.get(j);
			}
		}
		else
		{
			// Each entry is resolved against the base URI; an entry seen twice is a cycle.
			for (int i = 0; i < moduleFunctionList.size(); i++)
			{
				String hint = (String)moduleFunctionList.get(i);
				
				// The map lives on the root, so hints from imports in every context under it share
				// it. On first use it is created empty, so no lookup is needed.
				if (this.root.importInProgress==null)
				{
					this.root.importInProgress = new ObjectHashMap();
				}
				else if (this.root.importInProgress.containsKey(hint))
				{//Found a loop reference error, clear the map and throw exception
					// The map is discarded before throwing, so a later import starts with no
					// recorded hints. Example: hints ["a.xq", "a.xq"] record the first and fail on
					// the second.
					this.root.importInProgress  = null;
					throw new XmlException(787202,
							"err:XQST0073",
							"import module has a cycle error on "+hint);
				}
				this.root.importInProgress.put(hint, hint);
				try
				{
					// Hints are resolved against this context's base URI; any resolution failure
					// is rethrown as err:XQST0059 with the same message.
					XmlUtils.resolveEntity(this.baseUri, hint);
				}
				catch (XmlException e)
				{
					throw new XmlException(787202, "err:XQST0059", e.getMessage());
				}
			}
		}

		
	}

	public void setConstructionMode(int constructionMode) 
	throws XmlException
	{
		if (this.constructionMode!=0)
			throw new XmlException(787202,
					"err:XQST0067",
					"Allow only one default construction declaration");
		this.constructionMode = constructionMode;
	}

	public QName resolveLiteral(String literal) throws XmlException
	{
		// Flag 1 leaves bit 2 clear, so only parse and undeclared-prefix errors can come from this
		// call.
		resolveQName(literal, 1);
		return null;
	}

	public void setRevalidationMode(int revalidationMode) throws XmlException
	{
		if (this.revalidationMode!=0)
			throw new XmlException(787202,
					"err:XUST0003",
					"Allow only one revalidate declaration");
		// Each of the three defined modes throws, so only other values, such as 0, get past these
		// checks and are stored.
		if (revalidationMode==REVALIDATION_STRICT)
			throw new XmlException(787202,
					"err:XUST0026",
					"declare revalidation strict doesn't be supported now");
		else if (revalidationMode==REVALIDATION_LAX)
			throw new XmlException(787202,
					"err:XUST0026",
					"declare revalidation lax doesn't be supported now");
		else if (revalidationMode==REVALIDATION_SKIP)
			throw new XmlException(787202,
					"err:XUST0026",
					"declare revalidation skip doesn't be supported now");
		this.revalidationMode = revalidationMode;
	}

	// The XQuery parser's actions add their items to the head context in the order they reduce
	// them: codes as Integer, names and literals as String.
	public void emit(int code)
	{
		add(Integer.valueOf(code));
	}

	public void addKeyword(int code)
	{
		add(Integer.valueOf(code));
	}

	public void addOperator(int code)
	{
		add(Integer.valueOf(code));
	}

	public void addModifier(int code)
	{
		add(Integer.valueOf(code));
	}

	public void addTokenType(int flags)
	{
		// Flags are boxed to Integer just like codes, so a consumer cannot tell token flags from
		// keyword or operator codes by type alone.
		add(Integer.valueOf(flags));
	}

	public void addTokenKind(int flags)
	{
		add(Integer.valueOf(flags));
	}

	public void addName(String name)
	{
		add(name);
	}

	public void addString(String text)
	{
		add(text);
	}

	public void addLiteral(String literal)
	{
		// Literals, names, strings and identifiers are all stored as plain String, so only their
		// position in the list tells them apart.
		add(literal);
	}

	public void addIdentifier(String id)
	{
		add(id);
	}
}
