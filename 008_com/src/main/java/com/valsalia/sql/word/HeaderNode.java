package com.valsalia.sql.word;

import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

/**
 * A page header of a Word document (DocxNode lists the document's headers and makes one for a value of type 2),
 * the twin of FooterNode.
 */
public class HeaderNode extends HeaderFooterHolder
{

	/**
	 * A sectPr is created first when the body has none, because a new header/footer policy is built on it. An
	 * existing policy and default header are reused.
	 */
	static public XWPFHeader getOrCreateHeader(XWPFDocument document)
	{
		CTBody body = document.getDocument().getBody();
		CTSectPr sectPr = body.isSetSectPr() ? body.getSectPr() : body.addNewSectPr();
		XWPFHeaderFooterPolicy hf = document.getHeaderFooterPolicy();
		if (hf == null)
			hf = new XWPFHeaderFooterPolicy(document, sectPr);
		XWPFHeader header = hf.getDefaultHeader();
		if (header == null)
			header = hf.createHeader(XWPFHeaderFooterPolicy.DEFAULT);
		return header;
	}

	public HeaderNode(DocxNode context, XWPFHeader header)
	{
		super(context, header);
		setType(2);
	}
}
