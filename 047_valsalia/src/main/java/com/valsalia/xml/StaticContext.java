/*
 * Holds the static declarations of an XQuery prolog in a chain of contexts, each pointing to its
 * parent and to a shared root. Namespace bindings live in per-context prefix and URI tables and
 * are looked up by walking outward through the parents. Pending declarations and the set of module
 * locations being parsed are kept on the root. Most prolog setters accept a single declaration,
 * treat 0 or null as not yet declared, and throw the matching static error on a second one. Schema
 * and module imports check their prefix and URI before any locations are resolved.
 */
package com.valsalia.xml;

public class StaticContext
{
  /**
   * A context built without a parent is its own root.
   */
  protected StaticContext getRoot() {
    return this.root_;
  }

  private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
  private static final String XQUERY_LOCAL_NS = "http://www.w3.org/2005/xquery-local-functions";
  private static final String FUNCTIONS_NAMESPACE = "http://www.w3.org/2005/xpath-functions";
  private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
  private static final String DATATYPES_NAMESPACE = "http://www.w3.org/2005/xpath-datatypes";
  private static final String SQX_NAMESPACE = "http://www.w3.org/2008/xquery-sx-10";
  public static final String xsPrefix = "xs";
  private static final String CODEPOINT_COLLATION = "http://www.w3.org/2005/xpath-functions/collation/codepoint";

  /**
   * Set of module namespace URIs declared in this context, created on first use.
   */
  private com.valsalia.global.HashBucketBase moduleNamespaces_;
  public static final int REVALIDATION_STRICT = 1;
  public static final int REVALIDATION_LAX = 2;
  public static final int REVALIDATION_SKIP = 3;
  protected String moduleUri_;
  private StaticContext root_;
  private StaticContext parent_;
  private com.valsalia.global.HashBucketBase prefixMap_;
  private com.valsalia.global.HashBucketBase uriMap_;
  private com.valsalia.global.HashBucketBase declaredPrefixes_;
  /**
   * 0 means undeclared for this mode and for the int modes below; their setters use it to detect a
   * second declaration.
   */
  private int boundarySpace_;
  private String defaultElementNs_;
  private static final String FN_PREFIX = "FN";
  private String defaultFunctionNs_;
  private String defaultCollation_;
  private String baseUri_;
  private int orderingMode_;
  private int emptyOrder_;
  private int copyNamespaces_;
  private int constructionMode_;
  private int revalidationMode_;
  protected boolean hasModule_;
  private com.valsalia.global.HashBucketBase schemaImports_;
  private com.valsalia.global.HashBucketBase moduleimports_;
  private com.valsalia.global.HashBucketBase moduleAliases_;
  private com.valsalia.global.HashBucketBase parsingModules_;
  /**
   * Only the root's field is used; further declarations are linked onto it with append.
   */
  protected Declaration pendingDeclarations_;

  /**
   * A null parent makes this context the root; otherwise the parent's root is inherited, so every
   * context in a chain shares one root. Each context starts with its own empty prefix and URI
   * tables.
   */
  public StaticContext(StaticContext paramStaticContext)
  {
    if (paramStaticContext == null)
    {
      this.root_ = this;
    }
    else
    {
      this.parent_ = paramStaticContext;
      this.root_ = paramStaticContext.root_;
    }
    this.prefixMap_ = new com.valsalia.global.HashBucketBase();
    this.uriMap_ = new com.valsalia.global.HashBucketBase();
  }

  /**
   * A null prefix is looked up as "", the key used for the default element namespace. The walk
   * stops at the first context holding any binding for the prefix. A nearer binding with a null or
   * empty URI therefore hides outer ones, and the result is null.
   */
  protected NamespaceBinding findNamespace(String paramString) {
    if (paramString == null)
      paramString = "";
    NamespaceBinding localNamespaceBinding = null;
    StaticContext localStaticContext = this;
    while ((localNamespaceBinding == null) && (localStaticContext != null))
    {
      localNamespaceBinding = (NamespaceBinding)localStaticContext.prefixMap_.get(paramString);
      localStaticContext = localStaticContext.parent_;
    }
    if ((localNamespaceBinding != null) && ((localNamespaceBinding.uri == null) || (localNamespaceBinding.uri.equals(""))))
      localNamespaceBinding = null;
    return localNamespaceBinding;
  }

  /**
   * Uses the same outward walk as findNamespace, keyed by URI, and returns the bound prefix or
   * null; an empty-URI binding also yields null.
   */
  public String lookupPrefix(String paramString)
  {
    NamespaceBinding localNamespaceBinding = null;StaticContext localStaticContext = this;
    while ((localNamespaceBinding == null) && (localStaticContext != null)) {
      localNamespaceBinding = (NamespaceBinding)localStaticContext.uriMap_.get(paramString);
      localStaticContext = localStaticContext.parent_;
    }
    if ((localNamespaceBinding != null) && ((localNamespaceBinding.uri == null) || (localNamespaceBinding.uri.equals(""))))
      localNamespaceBinding = null;
    return localNamespaceBinding != null ? localNamespaceBinding.prefix : null;
  }

  /**
   * Writes only into this context's two tables, and parents are not touched. A null prefix or URI
   * is rejected; an empty URI is stored, but both lookups then treat it as unbound.
   */
  protected void addNamespaceBinding(NamespaceBinding paramNamespaceBinding) throws XQueryException {
    if ((paramNamespaceBinding.prefix == null) || (paramNamespaceBinding.uri == null))
      throw new XQueryException(2, "app:XQE0001", "namespace definition miss prefix or URI");
    this.prefixMap_.put(paramNamespaceBinding.prefix, paramNamespaceBinding);
    this.uriMap_.put(paramNamespaceBinding.uri, paramNamespaceBinding);
  }

  protected void declareNamespace(String paramString1, String paramString2) throws XQueryException {
    addNamespaceBinding(new NamespaceBinding(paramString1, paramString2));
  }

  /**
   * Walks from this context to the root and returns true at the first context whose module
   * namespace set contains the URI.
   */
  public boolean isModuleNamespace(String paramString)
  {
    Object localObject = null;StaticContext localStaticContext = this;
    while ((localObject == null) && (localStaticContext != null)) {
      if ((localStaticContext.moduleNamespaces_ != null) && (localStaticContext.moduleNamespaces_.containsKey(paramString)))
        return true;
      localStaticContext = localStaticContext.parent_;
    }
    return false;
  }

  protected void addModuleNamespace(String paramString) {
    if (this.moduleNamespaces_ == null)
      this.moduleNamespaces_ = new com.valsalia.global.HashBucketBase();
    this.moduleNamespaces_.putEntry(paramString, paramString);
  }

  /**
   * Bit 0x2 of the flags requires a prefixed name whose namespace was registered through
   * addModuleNamespace somewhere in this chain. A prefix bound to the XML Schema URI only has its
   * prefix rewritten to "xs". Any other name gets the bound URI and prefix copied in; for example,
   * "p:f" with p bound to U resolves to namespace U with prefix p.
   */
  public XdmValue resolveQName(String paramString, int paramInt)
    throws XQueryException
  {
    QName localQName = QName.parse(paramString);
    if ((localQName.getPrefix() == null) && ((paramInt & 0x2) != 0))
      throw new XQueryException(2, "err:XPST0081", "QName " + paramString + " need a declared namespace");
    NamespaceBinding localNamespaceBinding = findNamespace(localQName.getPrefix());
    if (localNamespaceBinding == null)
      throw new XQueryException(2, "err:XPST0081", "Prefix of QName " + paramString + " has not been declared");
    if (((paramInt & 0x2) != 0) && 
      (!isModuleNamespace(localNamespaceBinding.uri)))
      throw new XQueryException(2, "err:XPST0051", "QName " + paramString + " has not been defined");
    if (localNamespaceBinding.uri.equals("http://www.w3.org/2001/XMLSchema")) {
      localQName.setPrefix("xs");
    } else {
      localQName.setNamespaceUri(localNamespaceBinding.uri);
      localQName.setPrefix(localNamespaceBinding.prefix);
    }
    return localQName;
  }

  public void declareModuleNamespace(String paramString1, String paramString2) throws XQueryException
  {
    // An empty URI is rejected before any state changes; otherwise the context is marked as a
    // module with this URI and the prefix is bound to it.
    if (paramString2.length() == 0)
      throw new XQueryException(2, "err:XQST0088", "Module definitions does not allow empty namespace uri");
    this.hasModule_ = true;
    this.moduleUri_ = paramString2;
    declareNamespace(paramString1, paramString2);
  }

  public void declareLocalNamespace(String paramString1, String paramString2)
    throws XQueryException
  {
    // The xml and xmlns prefixes and the XML namespace URI are reserved.
    if ((paramString1.equals("xml")) || (paramString1.equals("xmlns")) || (paramString2.equals("http://www.w3.org/XML/1998/namespace")))
      throw new XQueryException(2, "err:XQST0070", "xml can't be declared as namespace name");
    // A prefix already bound in this chain may be redeclared only if its current URI is one of
    // five predefined namespaces: local functions, functions, XML Schema, schema instance or
    // datatypes. Any other existing binding counts as a duplicate.
    NamespaceBinding localNamespaceBinding = findNamespace(paramString1);
    if ((localNamespaceBinding != null) && (!localNamespaceBinding.uri.equals("http://www.w3.org/2005/xquery-local-functions")) && (!localNamespaceBinding.uri.equals("http://www.w3.org/2005/xpath-functions")) && (!localNamespaceBinding.uri.equals("http://www.w3.org/2001/XMLSchema")) && (!localNamespaceBinding.uri.equals("http://www.w3.org/2001/XMLSchema-instance")) && (!localNamespaceBinding.uri.equals("http://www.w3.org/2005/xpath-datatypes")))
    {
      throw new XQueryException(2, "err:XQST0033", "Namespace " + paramString1 + " declared more than one time");
    }if (this.declaredPrefixes_ == null)
      this.declaredPrefixes_ = new com.valsalia.global.HashBucketBase();
    else if (this.declaredPrefixes_.containsKey(paramString1)) {
      // Prefixes declared here are also tracked per context. Declaring one twice in the same
      // context fails even when its first binding hid a predefined URI.
      throw new XQueryException(2, "err:XQST0033", "Namespace " + paramString1 + " declared more than one time");
    }
    declareNamespace(paramString1, paramString2);
    this.declaredPrefixes_.addKey(paramString1);
  }

  public void setBoundarySpace(int paramInt) throws XQueryException {
    // Any non-zero value counts as declared, so passing 0 leaves boundary-space open for another
    // declaration.
    if (this.boundarySpace_ != 0)
      throw new XQueryException(2, "err:XQST0068", "Allow only one boundary-space declaration");
    this.boundarySpace_ = paramInt;
  }

  /**
   * Only one declaration is allowed, an empty URI included. A non-empty URI is bound to the ""
   * prefix that findNamespace uses for unprefixed names.
   */
  public void setDefaultElementNamespace(String paramString) throws XQueryException {
    if (this.defaultElementNs_ != null)
      throw new XQueryException(2, "err:XQST0066", "Allow only one default element namespace declaration");
    if (paramString.length() > 0)
      declareNamespace("", paramString);
    this.defaultElementNs_ = paramString;
  }

  public void setDefaultFunctionNamespace(String paramString) throws XQueryException {
    if (this.defaultFunctionNs_ != null)
      throw new XQueryException(2, "err:XQST0066", "Allow only one default function namespace declaration");
    if (paramString.length() > 0) {
      // The default function namespace is bound under the fixed prefix "FN", not the empty prefix
      // used for elements.
      declareNamespace("FN", paramString);
      this.defaultFunctionNs_ = paramString;
    } else {
      throw new XQueryException(2, "err:XQST0060", "Default function namespace URI can't be empty");
    }
  }

  public void addPendingDeclaration(Declaration paramDeclaration)
    throws XQueryException {
    // Always stored on the root, so declarations from any context in the chain end up in one list.
    if (this.root_.pendingDeclarations_ == null)
      this.root_.pendingDeclarations_ = paramDeclaration;
    else
      this.root_.pendingDeclarations_.append(paramDeclaration);
  }

  public void setOrderingMode(int paramInt) throws XQueryException {
    if (this.orderingMode_ != 0)
      throw new XQueryException(2, "err:XQST0065", "Allow only one ordering mode declaration");
    this.orderingMode_ = paramInt;
  }

  public void setEmptyOrder(int paramInt) throws XQueryException {
    if (this.emptyOrder_ != 0)
      throw new XQueryException(2, "err:XQST0069", "Allow only one default order empty declaration");
    this.emptyOrder_ = paramInt;
  }

  public void setCopyNamespaces(int paramInt) throws XQueryException {
    if (this.copyNamespaces_ != 0)
      throw new XQueryException(2, "err:XQST0055", "Allow only one default copy-namespaces declaration");
    this.copyNamespaces_ = paramInt;
  }

  public void setDefaultCollation(String paramString) throws XQueryException {
    if (this.defaultCollation_ != null)
      throw new XQueryException(2, "err:FOCH0002", "Allow only one default function namespace declaration");
    // The check sees the URI after resolution against the base URI, and only the codepoint
    // collation is accepted.
    String str = resolveAgainstBaseUri(paramString);
    if (str.length() > 0) {
      if (!str.equals("http://www.w3.org/2005/xpath-functions/collation/codepoint"))
        throw new XQueryException(2, "err:FOCH0002", "collation " + str + " doesn't be supported now");
      this.defaultCollation_ = str;
    } else {
      throw new XQueryException(2, "err:FOCH0002", "Default collation URI can't be empty");
    }
  }

  public void setBaseUri(String paramString) throws XQueryException {
    if (this.baseUri_ != null)
      throw new XQueryException(2, "err:XQST0032", "Allow only one base uri declaration");
    // Stored after XmlUtil normalization; resolveAgainstBaseUri reads it.
    this.baseUri_ = XmlUtil.normalizeUri(paramString);
  }

  private String resolveAgainstBaseUri(String paramString)
  {
    // Plain string concatenation with no separator added: base "a/" and relative "b" give "a/b",
    // while base "a" gives "ab". Absolute URIs, and every URI when no base is set, pass through
    // unchanged.
    if ((this.baseUri_ != null) && (!XmlUtil.isAbsoluteUri(paramString)))
      paramString = this.baseUri_ + paramString;
    return paramString;
  }

  public void importSchema(String paramString1, String paramString2, com.valsalia.global.ObjectArrayList paramObjectArrayList)
    throws XQueryException
  {
    // Uses the same reserved-prefix and empty-URI checks as importModule. With a null prefix, the
    // URI becomes the default element namespace before the XPST0009 error is thrown, unless
    // setDefaultElementNamespace throws first.
    if ((paramString1 != null) && ((paramString1.equals("xml")) || (paramString1.equals("xmlns"))))
      throw new XQueryException(2, "err:XQST0070", paramString1 + " can't be specified as  namespace prefix  for schema import");
    if (paramString2.length() == 0)
    {
      throw new XQueryException(2, "err:XQST0057", "The first URILiteral in a schema import can't be empty");
    }if (paramString1 == null) {
      setDefaultElementNamespace(paramString2);
    }
    throw new XQueryException(2, "err:XPST0009", "import schema doesn't be supported now");
  }

  /**
   * Looks only in the nearest context that has a schema import table; a missing key there returns
   * null without checking outer contexts.
   */
  private com.valsalia.global.ObjectArrayList findImportedModules(String paramString)
  {
    if (this.schemaImports_ == null) {
      if (this.parent_ != null)
        return this.parent_.findImportedModules(paramString);
      return null;
    }

    return (com.valsalia.global.ObjectArrayList)this.schemaImports_.get(paramString);
  }

  private void addImportedModules(String paramString, com.valsalia.global.ObjectArrayList paramObjectArrayList)
  {
    if (paramObjectArrayList != null) {
      com.valsalia.global.ObjectArrayList localObjectArrayList;
      if (this.schemaImports_ == null) {
        this.schemaImports_ = new com.valsalia.global.HashBucketBase();
        localObjectArrayList = new com.valsalia.global.ObjectArrayList();
      } else {
        localObjectArrayList = (com.valsalia.global.ObjectArrayList)this.schemaImports_.get(paramString);
      }
      localObjectArrayList.addAll(paramObjectArrayList);
    }
  }

  private com.valsalia.global.ObjectArrayList getModuleImports(String paramString)
  {
    if (this.moduleimports_ == null)
      return null;
    return (com.valsalia.global.ObjectArrayList)this.moduleimports_.get(paramString);
  }

  public void importModule(String paramString1, String paramString2, com.valsalia.global.ObjectArrayList paramObjectArrayList)
    throws XQueryException
  {
    if ((paramString1 != null) && ((paramString1.equals("xml")) || (paramString1.equals("xmlns"))))
      throw new XQueryException(2, "err:XQST0070", paramString1 + " can't be specified as  namespace prefix  for module import");
    if (paramString2.length() == 0)
      throw new XQueryException(2, "err:XQST0088", "The first URILiteral in a module import can't be empty");
    // Only this context's URI table is checked, so a URI bound in a parent context does not count
    // as already imported.
    if (this.uriMap_.containsKey(paramString2)) {
      throw new XQueryException(2, "err:XQST0047", "namespace with " + paramString2 + " has already been imported");
    }
    if (paramString1 != null)
      declareNamespace(paramString1, paramString2);
    // Location hints come from the caller, or from the root's schema import table when none are
    // given.
    com.valsalia.global.ObjectArrayList localObjectArrayList = paramObjectArrayList;
    if (localObjectArrayList == null)
      localObjectArrayList = this.root_.findImportedModules(paramString2);
    if (localObjectArrayList == null) {
      com.valsalia.global.ObjectArrayList localObjectArrayList2 = getModuleImports(paramString2);
      for (int j = 0; (localObjectArrayList2 != null) && (j < localObjectArrayList2.size()); j++) {
        FunctionDecl localFunctionDecl = (FunctionDecl)localObjectArrayList2.get(j);
      }
    }
    else
    {
      // Each location is recorded in the root's parsingModules_ before it is located.
      for (int i = 0; i < localObjectArrayList.size(); i++) {
        String str = (String)localObjectArrayList.get(i);
        // a module seen again while still being imported means a cyclic import
        if (this.root_.parsingModules_ == null)
          this.root_.parsingModules_ = new com.valsalia.global.HashBucketBase();
        else if (this.root_.parsingModules_.containsKey(str)) {
          // The table is cleared before throwing, so a later import starts with no recorded
          // modules.
          this.root_.parsingModules_ = null;
          throw new XQueryException(2, "err:XQST0073", "import module has a cycle error on " + str);
        }this.root_.parsingModules_.put(str, str);
        try {
          // Failure to locate a module is rethrown as XQST0059 with the original message.
          XmlUtil.locateModule(this.baseUri_, str);
        } catch (XQueryException localXQueryException) {
          throw new XQueryException(2, "err:XQST0059", localXQueryException.getMessage());
        }
      }
    }
  }

  public void setConstructionMode(int paramInt) throws XQueryException {
    if (this.constructionMode_ != 0)
      throw new XQueryException(2, "err:XQST0067", "Allow only one default construction declaration");
    this.constructionMode_ = paramInt;
  }

  public XdmValue declareNamespaceOnly(String paramString) throws XQueryException {
    // Flag 1 leaves bit 0x2 clear, so only the prefix has to be bound; the resolved name is
    // discarded and null is returned.
    resolveQName(paramString, 1);
    return null;
  }

  public void setRevalidationMode(int paramInt) throws XQueryException {
    if (this.revalidationMode_ != 0)
      throw new XQueryException(2, "err:XUST0003", "Allow only one revalidate declaration");
    // Codes 1 to 3 (strict, lax, skip) are rejected as unsupported, so only other non-zero codes
    // get stored.
    if (paramInt == 1)
      throw new XQueryException(2, "err:XUST0026", "declare revalidation strict doesn't be supported now");
    if (paramInt == 2)
      throw new XQueryException(2, "err:XUST0026", "declare revalidation lax doesn't be supported now");
    if (paramInt == 3)
      throw new XQueryException(2, "err:XUST0026", "declare revalidation skip doesn't be supported now");
    this.revalidationMode_ = paramInt;
  }
}
