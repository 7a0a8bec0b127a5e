package com.valsalia.xml.parse;

import com.dorlafen.io.ArchiveNode;

/** Where a document that names an external entity lies: the entity's system id is resolved beside it. */
public class SourceContext {
	public ArchiveNode base;
}
