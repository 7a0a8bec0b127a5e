package com.valsalia.sql;

/**
 * An index as its file keeps it (in no file), written from IndexFile, which extends it and reads
 * its header into it, and the tables that read an index file's definition: the definition's
 * type, name, key length, key expression, parsed key (keyValue) and filter, and besides them the
 * key's form, the text of the filter expression and the extended flag.
 */
public class BaseFile extends IndexDefinition {
	protected int form;
	protected String extraExpression;
	protected boolean extended;
}
