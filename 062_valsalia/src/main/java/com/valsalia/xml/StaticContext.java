package com.valsalia.xml;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;

/**
 * StaticContext holds the static context information
 * which can be handled by the class methods and properties
 */
public class StaticContext {
  public static final String XS_PREFIX = "xs";

  private static final String XML_NAMESPACE =
      "http://www.w3.org/XML/1998/namespace";
  private static final String LOCAL_FUNCTIONS_NAMESPACE =
      "http://www.w3.org/2005/xquery-local-functions";
  private static final String FUNCTIONS_NAMESPACE =
      "http://www.w3.org/2005/xpath-functions";
  private static final String XSI_NAMESPACE =
      "http://www.w3.org/2001/XMLSchema-instance";
  private static final String DATATYPES_NAMESPACE =
      "http://www.w3.org/2005/xpath-datatypes";
  private static final String SERIALIZATION_NAMESPACE =
      "http://www.w3.org/2008/xquery-sx-10";
  private static final String CODEPOINT_COLLATION_NAMESPACE =
      "http://www.w3.org/2005/xpath-functions/collation/codepoint";

  /**
   * Every context in one tree points at the same root. The root holds the pending declarations and
   * the record of imported module locations.
   */
  private StaticContext rootContext; //用于共享树级根的内容

  private StaticContext parentContext;

  private ObjectHashtable prefixBindings;
  private ObjectHashtable uriBindings;

  //visible uri
  private ObjectHashtable visibleUris;

  public static final int REVALIDATION_STRICT = 1;
  public static final int REVALIDATION_LAX = 2;
  public static final int REVALIDATION_SKIP = 3;

  protected boolean isModule; //是否是module context
  protected String moduleNamespace;
  private ObjectHashtable declaredPrefixes;

  private int boundarySpace; //boundary-space, 0 until declared
  private String defaultElementNamespace;
  private static final String FN_PREFIX="FN";
  private String defaultFunctionNamespace;

  //module options(private注册过程中发现冲突时就报错，均在当前上下文检查)

  protected Declaration pendingDeclarations;
  private int orderingMode;
  private int emptyOrder;
  private int copyNamespacesMode;
  private String defaultCollation;
  private String baseUri;
  private ObjectHashtable schemaImports;

  private ObjectHashtable importCache;

  private ObjectHashtable moduleImports;

  //当前模块已经加载的
  private ObjectHashtable importingModules;

  private int constructionMode;
  private int revalidationMode;

  protected StaticContext getRoot(){
    return rootContext;
  }
  /**
   * Creates a new StaticContext
   *
   * @param parent If not null it's a child context, null
   * a root context
   */
  public StaticContext(StaticContext parent) {
    // A root context is its own root, and a child shares its parent's root. Each context starts
    // with empty binding maps, and lookups walk up the parent chain.
    if (parent == null) {
      rootContext = this;
    }
    else {
      parentContext = parent;
      rootContext = parent.rootContext;
    }
    prefixBindings = new ObjectHashtable();
    uriBindings = new ObjectHashtable();
  }

  /**
   * find a NamespaceBinding by prefix
   *
   * @param prefix the prefix value
   * @return the NamespaceBinding instance
   */
  protected NamespaceBinding findBinding(String prefix) {
    // A null prefix looks up the empty prefix, which is the default namespace. The nearest context
    // that binds the prefix wins. A binding to an empty uri counts as none, so an inner context
    // can hide an outer binding by binding the prefix to "".
    if (prefix == null)prefix = "";
    NamespaceBinding binding = null;
    StaticContext current = this;
    while (binding == null && current != null) {
      binding = (NamespaceBinding) current.prefixBindings.get(prefix);
      current = current.parentContext;
    }
    if (binding != null) {
      if (binding.uri == null || binding.uri.equals(""))
        binding = null;
    }
    return binding;
  }

  /**
   * find a prefix for a given namespace uri
   *
   * @param uri the uri value
   * @return the prefix value, null is the prefix not found
   */
  public String lookupNamespaceUri(String uri) {
    // This maps a uri back to a prefix, searching the nearest context first. A binding whose uri
    // is empty yields null.
    NamespaceBinding binding = null;
    StaticContext current = this;
    while (binding == null && current != null) {
      binding = (NamespaceBinding) current.uriBindings.get(uri);
      current = current.parentContext;
    }
    if (binding != null) {
      if (binding.uri == null || binding.uri.equals(""))
        binding = null;
    }
    return binding != null ? binding.prefix : null;
  }

  /**
   * Add a namespace to the current context
   *
   * @param binding the NamespaceBinding instance
   * @exception SchemaException the exception information
   */
  protected void addBinding(NamespaceBinding binding) throws SchemaException {
    // Null is rejected, but empty strings are accepted. Both maps are overwritten, so a later
    // binding replaces an earlier one in this context only, and ancestors are untouched.
    if (binding.prefix == null || binding.uri == null)
      throw new  SchemaException(2, "app:XQE0001",
                                 "namespace definition miss prefix or URI");

    prefixBindings.put(binding.prefix, binding);
    uriBindings.put(binding.uri, binding);

    return;
  }

  /**
   * add a namespace with prefix to the current
   * static context
   *
   * @param prefix the prefix value
   * @param uri the uri value
   * @exception SchemaException the exception information
   */
  protected void addNamespace(String prefix, String uri) throws SchemaException {
    addBinding(new NamespaceBinding(prefix, uri));
  }

  /**
   * determine whether the given uri is visible in current context
   *
   * @param uri
   * @return
   */
  public boolean isVisibleUri(String uri) {

    boolean find = false;
    StaticContext current = this;

    // This context and each ancestor are checked in turn. Visible uris are stored per context and
    // are not copied into children.
    while (find == false && current != null) {
      if (current.visibleUris != null && current.visibleUris.containsKey(uri)) {
        find = true;
        break;
      }
      current=current.parentContext;
    }

    return find;
  }

  /**
   * add a visible uri
   *
   * @param uri
   */
  protected void addVisibleUri(String uri) {
    if (visibleUris == null)
      visibleUris = new ObjectHashtable();
    // Adding the same uri again has no effect.
    visibleUris.putIfAbsent(uri,uri);
  }

  /**
   * Resolve a QName. In the query language the
   * prefix must map to a URI and this URI must be
   * defined in the static context, otherwise an
   * error is raised. Therefore an instance of
   * the internal class QName will be returned which
   * consists of the URI and the local name.
   *
   * @param qname The QName that is going to be resolved
   *        and expand
   * @param type Bit flags; bit 2 requires a declared prefix whose
   *        namespace uri is visible in the context
   * @return The QName expanded
   * @throws SchemaException If the prefix is not defined in the
   *         static context or if the URI isn't visible.
   */
  public QNameBase resolveQName(String qname, int type) throws SchemaException {
    QName r = QName.parseQName(qname);

    if (r.getPrefix() == null) {
      if ( (type & 2) != 0)
        throw new  SchemaException(2, "err:XPST0081",
                                   "QName " + qname +
                                   " need a declared namespace");
    }

    // An unprefixed name looks up the empty prefix, which only a default element namespace binds.
    // Without one, it fails with XPST0081.
    NamespaceBinding nsb = findBinding(r.getPrefix());
    if (nsb == null)
      throw new  SchemaException(2, "err:XPST0081",
                                 "Prefix of QName " + qname +
                                 " has not been declared");

    // With bit 2 set, the uri must also have been added through addVisibleUri in this context or
    // an ancestor.
    if ( (type & 2) != 0) {
      if (! isVisibleUri(nsb.uri))
        throw new  SchemaException(2, "err:XPST0051",
                                 "QName " + qname +
                                 " has not been defined");
    }

    // The XML Schema namespace always gets the prefix "xs" and keeps the empty uri from parsing.
    // For example, "x:integer" with x bound to it yields prefix "xs". Other namespaces take the
    // binding's uri and prefix.
    if (nsb.uri.equals("http://www.w3.org/2001/XMLSchema")) {
      r.setPrefix(XS_PREFIX);
    }
    else {
      r.setNamespaceUri(nsb.uri);
      r.setPrefix(nsb.prefix);
    }
    return r;
  }

  public void declareModuleNamespace(String prefix,String uri) throws SchemaException {
    // The empty uri is rejected before any state changes. The prefix goes through addNamespace
    // without the duplicate checks of declareNamespace, so it replaces any existing binding here.
    if(uri.length()==0){
      throw new SchemaException(2,"err:XQST0088","Module definitions does not allow empty namespace uri");
    }

    isModule=true;

    moduleNamespace = uri;
    addNamespace(prefix, uri);

  }

  /**
   * Declare a namespace. The prefix must not already be bound,
   * unless it is bound to one of the predefined function, local,
   * schema, schema-instance or datatypes namespaces. The prefixes
   * xml and xmlns and the xml namespace uri can't be declared.
   * @param prefix The name space to declare
   * @param uri The URI of the name space
   * @throws SchemaException if the prefix is reserved or is already declared.
   */
  public void declareNamespace(String prefix,
                               String uri) throws
      SchemaException {

    // This is checked before the binding lookup, so xml and xmlns fail with XQST0070 rather than
    // XQST0033.
    if (prefix.equals("xml") || prefix.equals("xmlns") ||
        uri.equals(XML_NAMESPACE)) {
      throw new SchemaException(2, "err:XQST0070",
                                "xml can't be declared as namespace name");
    }

    NamespaceBinding nsb = findBinding(prefix);
    // A prefix already bound here or in an ancestor may be redeclared only when it points at one
    // of the predefined namespaces listed.
    if ( (nsb != null) &&
        !nsb.uri.equals(LOCAL_FUNCTIONS_NAMESPACE) &&
        !nsb.uri.equals(FUNCTIONS_NAMESPACE) &&
        !nsb.uri.equals("http://www.w3.org/2001/XMLSchema") &&
        !nsb.uri.equals(XSI_NAMESPACE) &&
        !nsb.uri.equals(DATATYPES_NAMESPACE)) {
      throw new SchemaException(2, "err:XQST0033",
                                "Namespace " + prefix +
                                " declared more than one time");
    }

    // declaredPrefixes catches a second declaration in this context that overrides a predefined
    // prefix, which the check above lets through.
    if (declaredPrefixes == null) {
      declaredPrefixes = new ObjectHashtable();
    }
    else if(declaredPrefixes.containsKey(prefix)){
      throw new SchemaException(2, "err:XQST0033",
                                "Namespace " + prefix + " declared more than one time");
    }

    addNamespace(prefix,uri);

    // The prefix is recorded only after addNamespace succeeds, so a rejected declaration leaves no
    // mark.
    declaredPrefixes.addKey(prefix);
  }

  public void setBoundarySpace(int b) throws SchemaException {
    // Here and in the other one-time setters, 0 means "not yet declared". Passing 0 leaves the
    // setting open to another declaration.
    if (boundarySpace != 0) {
      throw new SchemaException(2, "err:XQST0068",
                                "Allow only one boundary-space declaration");
    }
    boundarySpace = b;
  }

  public void setDefaultElementNamespace(String uri) throws SchemaException {
    if (defaultElementNamespace != null) {
      throw new SchemaException(2, "err:XQST0066",
                                "Allow only one default element namespace declaration");
    }
    // An empty uri binds nothing but still counts as the one declaration.
    if (uri.length() > 0)
      addNamespace("", uri);
    defaultElementNamespace = uri;
  }

  public void setDefaultFunctionNamespace(String uri) throws SchemaException {
    if (defaultFunctionNamespace != null) {
      throw new SchemaException(2,"err:XQST0066","Allow only one default function namespace declaration");
    }
    if(uri.length()>0){
      // The default function namespace is bound under the fixed prefix "FN", not the empty prefix,
      // so it doesn't replace the default element namespace.
      addNamespace(FN_PREFIX, uri);
      defaultFunctionNamespace = uri;
    }
    else{
      throw new SchemaException(2,"err:XQST0060","Default function namespace URI can't be empty");
    }

  }

  public void addDeclaration(Declaration decl) throws SchemaException {
    // Declarations collect on the root context in the order they arrive, whichever child context
    // receives them.
    if(rootContext.pendingDeclarations==null){
      rootContext.pendingDeclarations = decl;
    }
    else{
      rootContext.pendingDeclarations.append(decl);
    }
  }

  public void setOrderingMode(int af) throws SchemaException {
    if (orderingMode != 0) {
      throw new SchemaException(2, "err:XQST0065","Allow only one ordering mode declaration");
    }
    orderingMode=af;
  }

  public void setEmptyOrder(int mode) throws SchemaException {
    if (emptyOrder != 0) {
      throw new SchemaException(2, "err:XQST0069","Allow only one default order empty declaration");
    }
    emptyOrder = mode;
  }

  public void setCopyNamespaces(int mode) throws SchemaException {
    if (copyNamespacesMode != 0) {
      throw new SchemaException(2, "err:XQST0055","Allow only one default copy-namespaces declaration");
    }
    copyNamespacesMode = mode;
  }

  public void setDefaultCollation(String uri) throws SchemaException {
    if (defaultCollation != null) {
      throw new SchemaException(2,"err:FOCH0002","Allow only one default function namespace declaration");
    }
    // The uri is resolved against the base uri first, so a relative uri matches only if the
    // concatenation equals the codepoint collation uri exactly. A base uri declared later has no
    // effect here.
    uri = resolveAgainstBaseUri(uri);
    if(uri.length()>0){
      if(!uri.equals(CODEPOINT_COLLATION_NAMESPACE)){
        throw new SchemaException(2,"err:FOCH0002","collation "+uri+" doesn't be supported now");
      }
      defaultCollation = uri;  //collation保存的是命名空间
    }
    else{
      throw new SchemaException(2,"err:FOCH0002","Default collation URI can't be empty");
    }

  }

  /**
   * 修改base uri
   *
   * @param uri
   * @throws SchemaException
   */
  public void setBaseUri(String uri) throws SchemaException {
    if (baseUri != null) {
      throw new SchemaException(2, "err:XQST0032", "Allow only one base uri declaration");
    }

    // Whitespace is collapsed before the value is stored. Only one declaration is allowed per
    // context.
    baseUri = XmlUtils.collapseWhitespace(uri);

  }

  private String resolveAgainstBaseUri(String location){
    // Absolute locations, or a missing base uri, leave the location unchanged. Otherwise the two
    // are simply concatenated: base "lib/" and "m.xq" give "lib/m.xq".
    if(baseUri!=null&&!XmlUtils.isAbsoluteUri(location)){
      location = baseUri+location;
    }
    return location;
  }

  public void importSchema(String prefix,String location,ObjectArrayList schemaLocations) throws SchemaException {
    // Every path ends in an exception. The argument checks raise their own codes first. Otherwise
    // XPST0009 is raised, after a null prefix has already set the default element namespace.
    if(prefix!=null&&(prefix.equals("xml")||prefix.equals("xmlns"))){
      throw new SchemaException(2,"err:XQST0070",prefix+" can't be specified as  namespace prefix  for schema import" );
    }
    if(location.length()==0){
      throw new SchemaException(2,"err:XQST0057","The first URILiteral in a schema import can't be empty" );
    }

    if(prefix==null){
      setDefaultElementNamespace(location);
    }
    throw new SchemaException(2,"err:XPST0009","import schema doesn't be supported now" );
  }

  private ObjectArrayList findSchemaImport(String location){
    // The search stops at the first context that has a schemaImports map. A miss there doesn't
    // continue to the parent.
    if(schemaImports==null){
      if(parentContext!=null)  return parentContext.findSchemaImport(location);
      else
        return null;
    }
    return (ObjectArrayList)schemaImports.get(location);
  }

  private void addSchemaImport(String location,ObjectArrayList namespace) {
    if(namespace!=null){
      ObjectArrayList klist = null;
      if(schemaImports==null){
        schemaImports = new ObjectHashtable();
      }
      else{
        klist = (ObjectArrayList)schemaImports.get(location);
      }

      if(schemaImports==null){
        klist = new ObjectArrayList();
      }

      klist.appendAll(namespace);
    }
  }

  private ObjectArrayList findModuleImports(String location){
    // Only this context is searched, not its ancestors.
    if(moduleImports==null) return null;
    return (ObjectArrayList)moduleImports.get(location);
  }

  /**
   *
   * @param prefix the namespace prefix, may be null
   * @param location the namespace uri of the module
   * @param uris the module locations, null to look them up
   */
  public void importModule(String prefix,String location,ObjectArrayList uris) throws SchemaException {
    if(prefix!=null&&(prefix.equals("xml")||prefix.equals("xmlns"))){
      throw new SchemaException(2,"err:XQST0070",prefix+" can't be specified as  namespace prefix  for module import" );
    }
    if(location.length()==0){
      throw new SchemaException(2,"err:XQST0088","The first URILiteral in a module import can't be empty" );
    }
    // Only this context's own bindings are checked, so a uri bound in a parent can be imported
    // again here.
    if(uriBindings.containsKey(location)){
      throw new SchemaException(2,"err:XQST0047","namespace with "+location+" has already been imported" );
    }
    // The namespace is bound before any location is checked, so it stays bound even if a later
    // step throws.
    if(prefix!=null)
      addNamespace(prefix,location);

    ObjectArrayList useUris = uris;
    // Without explicit locations, the root context's schema imports are consulted.
    if(useUris==null)
      useUris = rootContext.findSchemaImport(location);
    if(useUris==null){
      ObjectArrayList moduleImports = findModuleImports(location);
      for(int i=0;moduleImports!=null&&i<moduleImports.size();i++){
        FunctionDecl fd= (FunctionDecl)moduleImports.getElement(i);
      }
    }
    else{

      for(int i=0;i<useUris.size();i++){
        String useUri  =(String)useUris.getElement(i);

        //检测cycle
        if(rootContext.importingModules == null)
          rootContext.importingModules = new ObjectHashtable();
        else if(rootContext.importingModules.containsKey(useUri)) {
          // The record is cleared before throwing, so a later import starts with no remembered
          // locations.
          rootContext.importingModules=null;
          throw new SchemaException(2,"err:XQST0073","import module has a cycle error on "+useUri);
        }
        // Locations are recorded on the root, so the same location reached twice anywhere in the
        // tree counts as a cycle, even within one import's list.
        rootContext.importingModules.put(useUri,useUri);

        //判断能否取到真正的uri地址
        try{
          // A location that can't be resolved against the base uri is reported as XQST0059 with
          // the underlying message.
          XmlUtils.resolveNamespace(baseUri,useUri);
        }
        catch(SchemaException e){
          throw new SchemaException(2,"err:XQST0059",e.getMessage());
        }
      }
    }
  }

  public void  setConstructionMode(int mode)throws SchemaException{
    if(constructionMode != 0) {
      throw new SchemaException(2,"err:XQST0067","Allow only one default construction declaration");
    }
    constructionMode = mode;
  }

  /**
   * Resolves the qname; the result is not used and null is returned.
   *
   * @param qname
   * @throws SchemaException
   */
  public QNameBase checkQName(String qname) throws SchemaException {
    // Type 1 leaves bit 2 clear, so the prefix must be bound, but its uri need not be visible.
    resolveQName(qname,1);
    return null;
  }

  public void setRevalidationMode(int mode) throws SchemaException {
    if(revalidationMode!= 0)
      throw new SchemaException(2,"err:XUST0003","Allow only one revalidate declaration");

    if(mode==REVALIDATION_STRICT){
      throw new SchemaException(2,"err:XUST0026","declare revalidation strict doesn't be supported now");
    }

    if(mode==REVALIDATION_LAX){
      throw new SchemaException(2,"err:XUST0026","declare revalidation lax doesn't be supported now");
    }

    if(mode==REVALIDATION_SKIP){
      throw new SchemaException(2,"err:XUST0026","declare revalidation skip doesn't be supported now");
    }
    revalidationMode = mode;
  }
}
