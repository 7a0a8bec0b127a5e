package com.valsalia.sql.word;

import java.io.IOException;
import java.io.OutputStream;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import static org.apache.poi.ooxml.POIXMLTypeLoader.DEFAULT_XML_OPTIONS;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CommentsDocument;

/**
 * A part of a Word document's package that the document node keeps the content of (DocxNode binds its comments, 4,
 * and its styles, 109, so): when the package is saved, the comments part is written from the node's comments. The
 * styles part keeps the content it has, as the node's style sheet is read by a parser whose nodes no writer in the
 * part turns back into text.
 */
class WordPart extends POIXMLDocumentPart {
	private final int kind;

	private final DocxNode owner;

	WordPart(int kind, PackagePart part, DocxNode owner) {
		super(part);
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	protected void commit() throws IOException {
		if (kind != 4)
			return;
		CommentsDocument doc = CommentsDocument.Factory.newInstance();
		doc.setComments(owner.getComments());
		try (OutputStream out = getPackagePart().getOutputStream()) {
			doc.save(out, DEFAULT_XML_OPTIONS);
		}
	}
}
