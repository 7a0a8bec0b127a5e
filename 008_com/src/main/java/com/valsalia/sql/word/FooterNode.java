/*
 * Wraps a document's default footer as a container node of type 3, with the header/footer
 * behaviour from HeaderFooterHolder. getOrCreateFooter returns the default footer, creating
 * section properties, the header/footer policy and the footer itself when they are absent.
 * addPageNumber appends a centred paragraph holding a Word PAGE field.
 */
package com.valsalia.sql.word;

import java.sql.SQLException;

import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFldChar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFldCharType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;

public class FooterNode extends HeaderFooterHolder
{

	/**
	 * Section properties are ensured before a new policy is built, because the policy is built
	 * from them. An existing default footer is reused, so repeated calls return the same footer.
	 */
	static public XWPFFooter getOrCreateFooter(XWPFDocument document)
	{
		CTDocument1 doc = document.getDocument();
		CTBody body = doc.getBody();
		CTSectPr sectPr = body.isSetSectPr() ? body.getSectPr() : body.addNewSectPr();
		XWPFHeaderFooterPolicy hf = document.getHeaderFooterPolicy();
		if (hf == null)
			hf = new XWPFHeaderFooterPolicy(document, sectPr);
		XWPFFooter footer = hf.getDefaultFooter();
		if (footer == null)
			footer = hf.createFooter(XWPFHeaderFooterPolicy.DEFAULT);
		return footer;
	}

	public FooterNode(DocxNode context, XWPFFooter footer)
	{
		super(context, footer);
		setType(3);
	}

	/**
	 * Builds the field as separate runs: a begin char, the instruction text, a separate char, and
	 * an end char whose run is marked noProof. Word shows the current page number between the
	 * separate and end chars.
	 */
	protected void addPageNumber() throws SQLException
	{
		String fieldName = "PAGE   \\* MERGEFORMAT";
		XWPFParagraph newParagraph = this.headerFooter.createParagraph();
		// The paragraph was added through POI after any cached child list was taken, so the cache
		// is dropped to let the new paragraph be seen.
		clearCache();
		WordParagraph.createRunWithText(newParagraph, "");
		CTP ctP = newParagraph.getCTP();
		CTPPr ctPPr = ctP.addNewPPr();
		ctPPr.addNewJc().setVal(STJc.CENTER);
		CTR ctR = ctP.addNewR();
		CTFldChar fldChar = ctR.addNewFldChar();
		fldChar.setFldCharType(STFldCharType.BEGIN);
		CTText iText = ctP.addNewR().addNewInstrText();
		iText.setStringValue(fieldName);
		ctP.addNewR().addNewFldChar().setFldCharType(STFldCharType.SEPARATE);
		CTR endRun = ctP.addNewR();
		endRun.addNewRPr().addNewNoProof();
		endRun.addNewFldChar().setFldCharType(STFldCharType.END);
	}
}
