package com.valsalia.xml.xpath;

public class XPathOptions {
	public boolean keepBlank = true;
	public boolean trimText = true;
	public String rootName;
	public int depth;
	public boolean strict;
	public boolean expandEntities = true;
	public boolean allowNull = true;
	/** Each file is one table named after the file, so its document need not be opened to list it. */
	public boolean useMetaTable;
	/** A table with selected columns reads only the steps those columns need. */
	public boolean columns;

	public String separator = "_";

	public int indentSize = 2;

	public int bufferSize = 2;

	public int maxDepth = 8;



	public static final String ROW_TAG = "row";
	public static final String DATABASE_TAG = "database";

	public XPathOptions(String rootName, int depth, boolean strict) {
		this.rootName = rootName;
		this.depth = depth;
		this.strict = strict;
	}

	protected XPathOptions(XPathOptions options){
		this.rootName=options.rootName;
		this.depth=options.depth;
		this.strict=options.strict;
		this.keepBlank=options.keepBlank;
		this.trimText=options.trimText;
		this.expandEntities=options.expandEntities;
		this.allowNull=options.allowNull;
		this.useMetaTable=options.useMetaTable;
		this.columns=options.columns;
		this.separator=options.separator;
		this.indentSize=options.indentSize;
		this.bufferSize=options.bufferSize;
		this.maxDepth=options.maxDepth;
	}


}
