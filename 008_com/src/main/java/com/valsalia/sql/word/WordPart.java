package com.valsalia.sql.word;

import java.io.IOException;
import java.io.OutputStream;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import static org.apache.poi.ooxml.POIXMLTypeLoader.DEFAULT_XML_OPTIONS;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CommentsDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.StylesDocument;

/**
 * A part of a Word document's package that the document node keeps the content of (DocxNode binds its comments, 4,
 * and its styles, 109, so): when the package is saved, the comments part is written from the node's comments. The
 * styles part keeps the content it has (an empty sheet where it had none), as the node's style sheet is read by a
 * parser whose nodes no writer in the part turns back into text.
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
		org.apache.xmlbeans.XmlObject doc;
		if (kind == 4) {
			doc = CommentsDocument.Factory.newInstance();
			((CommentsDocument) doc).setComments(owner.getComments());
		} else if (getPackagePart().getSize() <= 0) {
			// A styles part made for a document that had none is written as an empty sheet, so the package stays
			// well-formed.
			doc = StylesDocument.Factory.newInstance();
			((StylesDocument) doc).addNewStyles();
		} else {
			return;
		}
		try (OutputStream out = getPackagePart().getOutputStream()) {
			doc.save(out, DEFAULT_XML_OPTIONS);
		}
	}
}
