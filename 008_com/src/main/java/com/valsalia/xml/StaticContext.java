/*
 * Holds the static context of a query: namespace bindings, module namespaces and the prolog
 * declarations that may each appear only once. Contexts form a chain from child to parent and
 * share one root. Prefix, URI and module-namespace lookups walk up the chain, while merged prolog
 * items and the record of imported module paths live on the root. Most setters enforce their
 * once-only rule by testing the field against its unset value (0 or null) and throwing an
 * XmlException2 with the matching error code. resolveQName combines parsing, prefix lookup and
 * module checks into a QName2 bound to the resolved URI.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;

/**
 * XQuery 静态上下文: 名字空间绑定及 prolog 中的各项声明.
 * <p>
 * 查找前缀时先查本级, 再依次查父级, 因此子上下文中的绑定会覆盖之上的绑定.
 */
public class StaticContext {
	/**
	 * resolveQName rewrites any prefix bound to the XML Schema namespace to this one, so schema
	 * type names come out with the same prefix whatever the query declared.
	 */
	public static final String XS_PREFIX = "xs";
	private final static String XML_NS = "http://www.w3.org/XML/1998/namespace";
	private final static String LOCAL_FUNCTIONS_NS = "http://www.w3.org/2005/xquery-local-functions";
	private final static String FN_NS = "http://www.w3.org/2005/xpath-functions";
	private final static String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	private final static String DATATYPES_NS = "http://www.w3.org/2005/xpath-datatypes";
	private final static String SX_NS = "http://www.w3.org/2008/xquery-sx-10";
	private final static String CODEPOINT_COLLATION = "http://www.w3.org/2005/xpath-functions/collation/codepoint";

	/** 根上下文 */
	private StaticContext root;
	/** 父上下文 */
	private StaticContext parent;

	/** 静态名字空间上下文 */
	private ObjectHashMap prefixBindings, uriBindings;
	private ObjectHashMap moduleNamespaces;

	protected boolean isModule;
	protected String moduleNamespace;

	/** 在prolog里定义的 set of namespace definitions。 */
	private ObjectHashMap declaredNamespaces;
	/** 空间模式, 来自于声明 boundary-space */
	private int boundarySpace;
	/**
	 * 默认元素名字空间, 来自于声明 default element namespace。
	 */
	private String defaultElementNamespace;

	/**
	 * setDefaultFunctionNamespace binds its URI under this prefix, so the default function
	 * namespace is found through lookupPrefix like any other binding.
	 */
	private static final String FN_PREFIX = "FN";
	/** 默认函数名字空间, 来自于声明 default function namespace。 */
	private String defaultFunctionNamespace;
	/**
	 * These are tested as bit masks in resolveQName, which only checks the bit of
	 * FLAG_REQUIRE_DEFINED (2). FLAG_FUNCTION is 3, so 3 & 2 is nonzero and it also demands a
	 * defined module namespace; FLAG_NAMESPACE_ONLY is 1, and 1 & 2 is 0.
	 */
	public static final int FLAG_NAMESPACE_ONLY = 1;
	public static final int FLAG_REQUIRE_DEFINED = 2;
	public static final int FLAG_FUNCTION = 3;

	/** 合并后的 prolog 选项, 登记在根上下文上. */
	protected FullTextOptions prologItems;
	/** 排序方式, 来自于声明 ordering mode。 */
	private int orderingMode;
	/** 缺省的排序方式, 来自于声明 default order。 */
	private int emptyOrder;
	/** 缺省名字空间拷贝模式, 来自于声明 copy-namespaces。 */
	private int copyNamespaces;
	/** 缺省的比较语义, 来自于声明 default collation。 只支持CODEPOINT_COLLATION。 */
	private String defaultCollation;
	/** 来自于声明 base-uri */
	private String baseUri;
	/** 其它resource组成的功能模块. */
	private ObjectHashMap functionModules;
	private ObjectHashMap variables;
	private ObjectHashMap schemaModules;
	private ObjectHashMap importedModules;

	/**
	 * 构造模式, 来自于声明 default construction.
	 */
	private int constructionMode;
	/**
	 * revalidation-decl 语句。
	 */
	private int revalidationMode;

	protected StaticContext getRoot() {
		return root;
	}

	/***************************************************************************
	 * 构造
	 *
	 * @param parent: 父级, 为null时本对象即为根.
	 **************************************************************************/
	public StaticContext(StaticContext parent) {
		// A child copies its parent's root, so every context in one chain points to the same root
		// object.
		if (null == parent)
			root = this;
		else {
			this.parent = parent;
			root = parent.root;
		}
		prefixBindings = new ObjectHashMap();
		uriBindings = new ObjectHashMap();
	}

	protected NamespaceBinding lookupPrefix(String prefix) {
		// Null is treated as the empty prefix, which is the key setDefaultElementNamespace binds
		// under.
		if (prefix == null)
			prefix = "";
		StaticContext p = this;
		NamespaceBinding nb = null;
		while (nb == null && p != null) {
			nb = (NamespaceBinding) p.prefixBindings.lookup(prefix);
			p = p.parent;
		}
		// A binding with an empty URI counts as none. The walk has already stopped at it, so a
		// nearer empty binding hides any parent binding and the result is null.
		if (nb != null && (nb.uri == null || nb.uri.equals("")))
			nb = null;
		return nb;
	}

	/** 参照名字空间设置表 */
	public String prefixForUri(String uri) {
		StaticContext p = this;
		NamespaceBinding nb = null;
		while (nb == null && p != null) {
			// The same walk and empty-URI rule as lookupPrefix, but keyed by URI, returning the
			// prefix of the nearest binding.
			nb = (NamespaceBinding) p.uriBindings.lookup(uri);
			p = p.parent;
		}
		if (nb != null && (nb.uri == null || nb.uri.equals("")))
			nb = null;
		return nb == null ? null : nb.prefix;
	}

	protected void addBinding(NamespaceBinding nb) throws XmlException2 {
		if (nb.prefix == null || nb.uri == null)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "app:XQE0001", "namespace definition miss prefix or URI");
		// Both maps get the same binding object, so lookups by prefix and by URI agree.
		prefixBindings.put(nb.prefix, nb);
		uriBindings.put(nb.uri, nb);
	}

	/************************************************************************
	 * 向本级名字空间表中增加一组定义.
	 ***********************************************************************/
	protected void declareNamespace(String prefix, String uri) throws XmlException2 {
		NamespaceBinding nb = new NamespaceBinding(prefix, uri);
		addBinding(nb);
	}

	public boolean hasModuleNamespace(String ns) {
		StaticContext p = this;
		Object uri = null;
		// Walks from this context up to the root and returns true at the first context whose
		// moduleNamespaces holds ns. Contexts without the map are skipped.
		while (uri == null && p != null) {
			if (p.moduleNamespaces != null) {
				if (p.moduleNamespaces.containsKey(ns)) {
					return true;
				}
			}
			p = p.parent;
		}
		return false;
	}

	protected void addModuleNamespace(String ns) {
		if (moduleNamespaces == null) {
			moduleNamespaces = new ObjectHashMap();
		}
		// Key and value are the same URI, so the map serves as a set.
		moduleNamespaces.putIfAbsent(ns, ns);
	}

	/**
	 * 静态检查指定的QName是否合理, 否则抛出异常.
	 *
	 * @param qname 组合QName
	 * @param required : FLAG_* 标志位
	 * @return 内部描述法.
	 */
	public QName2 resolveQName(String qname, int required) throws XmlException2 {
		QName2 qn = QName2.parseQName(qname);
		// An unprefixed name is rejected only when the FLAG_REQUIRE_DEFINED bit is set. Otherwise
		// it falls through and resolves against the empty prefix, that is the default element
		// namespace.
		if (qn.getPrefix() == null) {
			if ((required & FLAG_REQUIRE_DEFINED) != 0)
				throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XPST0081", "QName " + qname
						+ " need a declared namespace");
		}
		NamespaceBinding nb = lookupPrefix(qn.getPrefix());
		if (nb == null)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XPST0081", "Prefix of QName " + qname
					+ " has not been declared");
		// Example: with FLAG_FUNCTION (3) and a prefix bound to a URI never passed to
		// addModuleNamespace, this throws XPST0051. With FLAG_NAMESPACE_ONLY (1) the check is
		// skipped.
		if ((required & FLAG_REQUIRE_DEFINED) != 0) {
			if (!hasModuleNamespace(nb.uri))
				throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XPST0051", "QName " + qname
						+ " has not been defined");
		}
		QName2 f;
		// Names in the XML Schema namespace get the xs prefix; all others keep the prefix of the
		// binding found.
		if (nb.uri.equals("http://www.w3.org/2001/XMLSchema")) {
			f = new QName2(nb.uri, qn.getLocalPart(), XS_PREFIX);
		} else
			f = new QName2(nb.uri, qn.getLocalPart(), nb.prefix);
		return f;
	}

	/**
	 * 声明本模块的名字空间.
	 */
	public void declareModule(String prefix, String uri) throws XmlException2 {
		// An empty URI is rejected before any field changes, so isModule stays false when this
		// fails.
		if (uri.length() == 0)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0088",
					"Module definitions does not allow empty namespace uri");
		isModule = true;
		moduleNamespace = uri;
		declareNamespace(prefix, uri);
	}

	/**
	 * 在prolog中声明名字空间前缀. 同一前缀在本级只可声明一次; 已绑定的前缀只允许覆盖内建名字空间.
	 */
	public void declarePrefixNamespace(String prefix, String uri) throws XmlException2 {
		// The reserved prefixes and the XML namespace URI are rejected before any lookup.
		if (prefix.equals("xml") || prefix.equals("xmlns") || uri.equals(XML_NS))
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0070",
					"xml can't be declared as namespace name");
		NamespaceBinding nb = lookupPrefix(prefix);
		// A prefix already visible anywhere in the chain may be rebound only if it points to one
		// of the listed built-in namespaces. declaredNamespaces then blocks a second declaration
		// of the same prefix within this context.
		if (nb != null && !nb.uri.equals(LOCAL_FUNCTIONS_NS)
				&& !nb.uri.equals(FN_NS)
				&& !nb.uri.equals("http://www.w3.org/2001/XMLSchema")
				&& !nb.uri.equals(XSI_NS) && !nb.uri.equals(DATATYPES_NS)) {
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0033", "Namespace " + prefix
					+ " declared more than one time");
		}
		if (null == declaredNamespaces)
			declaredNamespaces = new ObjectHashMap();
		else {
			if (declaredNamespaces.containsKey(prefix)) {
				throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0033", "Namespace " + prefix
						+ " declared more than one time");
			}
		}
		declareNamespace(prefix, uri);
		declaredNamespaces.putSelf(prefix);
	}

	/**
	 * 只允许声明一次.
	 */
	public void setBoundarySpace(int preserve) throws XmlException2 {
		// 0 doubles as the unset marker, so a declaration that passes 0 leaves the field unset and
		// a later one is still accepted. The same holds for setOrderingMode, setEmptyOrder,
		// setCopyNamespaces, setConstructionMode and setRevalidationMode.
		if (boundarySpace != 0)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0068",
					"Allow only one boundary-space declaration");
		boundarySpace = preserve;
	}

	/**
	 * 定义默认元素名字空间. 如果重复了, 则抛出异常.
	 */
	public void setDefaultElementNamespace(String uri) throws XmlException2 {
		if (defaultElementNamespace != null)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0066",
					"Allow only one default element namespace declaration");

		// 空URI不做绑定
		if (uri.length() > 0)
			declareNamespace("", uri);
		// An empty URI is stored too, so a second declaration still fails even though no binding
		// was made.
		defaultElementNamespace = uri;
	}

	/**
	 * 定义默认的函数名字空间。 如果重复或为空, 则抛出异常.
	 */
	public void setDefaultFunctionNamespace(String namespace) throws XmlException2 {
		if (defaultFunctionNamespace != null)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0066",
					"Allow only one default function namespace declaration");

		// The field is set only after the binding succeeds, so a failed declaration leaves it
		// null.
		if (namespace.length() > 0) {
			declareNamespace(FN_PREFIX, namespace);
			defaultFunctionNamespace = namespace;
		} else
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0060",
					"Default function namespace URI can't be empty");
	}

	/**
	 * 登记一条prolog, 合并到根上下文.
	 */
	public void appendPrologItem(FullTextOptions fto) throws XmlException2 {
		// 最后浓缩成一条了
		if (root.prologItems == null)
			root.prologItems = fto;
		else
			root.prologItems.mergeFrom(fto);
	}

	/**
	 * 只允许声明一次.
	 */
	public void setOrderingMode(int order) throws XmlException2 {
		if (orderingMode != 0)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0065",
					"Allow only one ordering mode declaration");
		orderingMode = order;
	}

	/**
	 * 只允许声明一次.
	 */
	public void setEmptyOrder(int order) throws XmlException2 {
		if (emptyOrder != 0)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0069",
					"Allow only one default order empty declaration");
		emptyOrder = order;
	}

	/**
	 * 只允许声明一次.
	 */
	public void setCopyNamespaces(int namespaces) throws XmlException2 {
		if (copyNamespaces != 0)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0055",
					"Allow only one default copy-namespaces declaration");
		copyNamespaces = namespaces;
	}

	/**
	 * 只允许声明一次.
	 *
	 * @param collation : 探测并检查合法性.
	 */
	public void setDefaultCollation(String collation) throws XmlException2 {
		if (defaultCollation != null)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:FOCH0002",
					"Allow only one default function namespace declaration");

		// Relative collation URIs are first joined to the base URI, so setBaseUri must be called
		// earlier for it to apply. Example: with no base URI, a relative name stays as it is and
		// is rejected unless it equals the codepoint collation URI.
		String nuri = resolveAgainstBaseUri(collation);

		if (nuri.length() > 0) {
			if (!nuri.equals(CODEPOINT_COLLATION))
				throw new XmlException2(XmlException2.CODE_DEFAULT, "err:FOCH0002", "collation " + nuri
						+ " doesn't be supported now");
			defaultCollation = nuri;
		} else
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:FOCH0002",
					"Default collation URI can't be empty");
	}

	/**
	 * 只定义一次
	 */
	public void setBaseUri(String base) throws XmlException2 {
		if (baseUri != null)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0032",
					"Allow only one base uri declaration");
		// The base URI is stored normalized. resolveAgainstBaseUri appends a relative string to it
		// directly, with no separator added.
		this.baseUri = SerialUtil.normalizeUri(new StringBuffer(), base);
	}

	private String resolveAgainstBaseUri(String relative) {
		if (this.baseUri != null && !SerialUtil.isAbsoluteUri(relative)) {
			relative = baseUri + relative;
		}
		return relative;
	}

	/**
	 * 导入schema, 目前不支持.
	 *
	 * @param nsPrefix : URI某一个module的前缀
	 */
	public void importSchema(String nsPrefix, String uri, ObjectArrayList locations) throws XmlException2 {
		if (nsPrefix != null && (nsPrefix.equals("xml") || nsPrefix.equals("xmlns")))
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0070", nsPrefix
					+ " can't be specified as  namespace prefix  for schema import");

		if (uri.length() == 0)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0057",
					"The first URILiteral in a schema import can't be empty");

		// This runs before the final throw, so an unprefixed import that ends in XPST0009 still
		// leaves the default element namespace set.
		if (nsPrefix == null)
			setDefaultElementNamespace(uri);

		throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XPST0009", "import schema doesn't be supported now");
	}

	/**
	 * 在本级寻找; 本级没有登记任何模块时, 向父级寻找.
	 */
	private ObjectArrayList findFunctionModule(String mod) {
		// The search moves to the parent only when this context has no module map at all. Once any
		// module is registered here, a miss stops at this level.
		if (functionModules == null) {
			if (parent != null)
				return parent.findFunctionModule(mod);
			return null;
		}
		return (ObjectArrayList) functionModules.lookup(mod);
	}

	/** 登记功能模块. */
	private void putFunctionModule(String key, ObjectArrayList m) {
		// Appends m to the list under key, creating the map and the list on first use; a null m is
		// ignored.
		if (m != null) {
			ObjectArrayList available;
			if (functionModules == null)
				functionModules = new ObjectHashMap();
			available = (ObjectArrayList) functionModules.lookup(key);
			if (available == null) {
				available = new ObjectArrayList();
				functionModules.put(key, available);
			}
			available.addAll(m);
		}
	}

	/**
	 * 只找本级
	 */
	private ObjectArrayList findSchemaModule(String uri) {
		return schemaModules == null ? null : (ObjectArrayList) schemaModules.lookup(uri);
	}

	/**
	 * 导入模块, 并检测循环导入.
	 *
	 * @param nsPrefix : URI某一个module的前缀
	 */
	public void importModule(String nsPrefix, String uri, ObjectArrayList locations) throws XmlException2 {
		if (nsPrefix != null && (nsPrefix.equals("xml") || nsPrefix.equals("xmlns")))
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0070", nsPrefix
					+ " can't be specified as  namespace prefix  for module import");

		if (uri.length() == 0)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0088",
					"The first URILiteral in a module import can't be empty");

		// Only this context's own URI bindings are checked, not its parents'.
		if (uriBindings.containsKey(uri))
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0047", "namespace with " + uri
					+ " has already been imported");

		if (nsPrefix != null)
			declareNamespace(nsPrefix, uri);

		// Explicit locations take precedence. Without them, only the root's registered function
		// modules are consulted, since the root has no parent to fall back to.
		ObjectArrayList funcs = locations != null ? locations : root.findFunctionModule(uri);
		if (null == funcs) {
			// schema 的处理
			ObjectArrayList schemas = findSchemaModule(uri);
			ModuleItem cs;
			for (int i = 0; schemas != null && i < schemas.size(); i++) {
				cs = (ModuleItem) schemas.get(i);
			}
		} else {
			// 在根上登记已导入的模块以检测循环导入
			for (int i = 0; i < funcs.size(); i++) {
				String absPath = (String) funcs.get(i);

				// The path record lives on the root, so all contexts share it. A path seen a
				// second time raises XQST0073 after the record is cleared.
				if (root.importedModules == null)
					root.importedModules = new ObjectHashMap();
				else {
					if (root.importedModules.containsKey(absPath)) {
						root.importedModules = null;
						throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0073",
								"import module has a cycle error on " + absPath);
					}
				}
				root.importedModules.put(absPath, absPath);
				try {
					// A load failure is rethrown as XQST0059 with the original message, and its
					// path stays recorded.
					SerialUtil.loadModule(baseUri, absPath);
				} catch (XmlException2 xe) {
					throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0059", xe.getMessage());
				}
			}
		}
	}

	/**
	 * 只允许声明一次.
	 */
	public void setConstructionMode(int mode) throws XmlException2 {
		if (constructionMode != 0)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XQST0067",
					"Allow only one default construction declaration");
		constructionMode = mode;
	}

	/**
	 * 只检查QName的前缀是否已声明.
	 *
	 * @return 总是null
	 */
	public QName2 validateQName(String qname) throws XmlException2 {
		// Called only for its checks: any undeclared prefix makes resolveQName throw.
		resolveQName(qname, FLAG_NAMESPACE_ONLY);
		return null;
	}

	/**
	 * 只允许声明一次; strict, lax, skip 目前都不支持.
	 */
	public void setRevalidationMode(int mode) throws XmlException2 {
		if (revalidationMode != 0)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XUST0003",
					"Allow only one revalidate declaration");
		// Modes 1, 2 and 3 are rejected as unsupported; any other nonzero mode is stored.
		if (mode == 1)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XUST0026",
					"declare revalidation strict doesn't be supported now");
		if (mode == 2)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XUST0026",
					"declare revalidation lax doesn't be supported now");
		if (mode == 3)
			throw new XmlException2(XmlException2.CODE_DEFAULT, "err:XUST0026",
					"declare revalidation skip doesn't be supported now");
		revalidationMode = mode;
	}
};
