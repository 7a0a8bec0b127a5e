package com.valsalia.sql;

/**
 * An index as its file keeps it (in no file), written from IndexFile, which extends it and reads
 * its header into it, and the tables that read an index file's definition: the definition's
 * type, name, key length, key and filter expressions and key value, and besides them the key's
 * form, the text of the filter expression, the parsed key expression and the extended flag.
 */
public class BaseFile extends IndexDefinition {
	protected int form;
	protected String extraExpression;
	public Object parsedExpression;
	protected boolean extended;
}
