/*
 * Represents one hyperlink in a Word document as a cell value. The URL and id come from the
 * wrapped POI hyperlink, while the text is either supplied or looked up lazily from the document's
 * runs by hyperlink id. toJson exposes url, id and any known text, and applyTo changes nothing and
 * returns 0. The static createHyperlinkRun builds a new hyperlink element holding a styled run
 * inside a paragraph.
 */
package com.valsalia.sql.word;

import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject;

import java.sql.SQLException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STUnderline;

public class WordHyperlink extends WordNode {
	
	XWPFDocument document;
	XWPFHyperlink  hyperlink;
	private String text;
	
	@Override
	protected Object getElement() {
		return this.hyperlink;
	}
	 
	public WordHyperlink(XWPFDocument document,XWPFHyperlink  hyperlink, String text){
	 
		this.document=document;
		this.hyperlink=hyperlink;
		this.text=text;
	}
	
	public String getUrl() {
		return this.hyperlink.getURL();
	}
	
	/**
	 * Returns the hyperlink text, reading it lazily from the document's hyperlink run.
	 */
	public String getText() {
		
		// The lookup needs a document. If no run matches the id, text stays null and the lookup
		// repeats on the next call.
		if (text == null && document != null) {
			
			XWPFHyperlinkRun run = DocxNode.findHyperlinkRun(document, hyperlink.getId());
			
			if(run != null) {
				
				this.setText(run.text());
			}
		}
		return text;
	}
	
	public void setText(String text) {
		
		this.text = text;
	}
	
	@Override
	public JsonObject toJson(){
		JsonList fontList=new JsonList();
		fontList.put("url", this.hyperlink.getURL());
		fontList.put("id", this.hyperlink.getId());
		
		// Reads the field, not getText, so text that has not yet been looked up is omitted.
		if(this.text!=null){
			fontList.put("text", this.text);
		}
		
		return fontList;
		
	}

	@Override
	public int applyTo(SqlContext context)
			throws SQLException {
		return 0;
	}
	
	public static CTR createHyperlinkRun(CTP p, String hyperlinkText, String hyperlinkURL) {

		   
		   CTHyperlink hyperlink=p.addNewHyperlink();
		   // The given URL is stored as the hyperlink element's id.
		   hyperlink.setId(hyperlinkURL);

		   CTText hyperlinktext=CTText.Factory.newInstance();
		   hyperlinktext.setStringValue(hyperlinkText);
			
		    CTR ctr=CTR.Factory.newInstance();
			CTRPr rpr=ctr.addNewRPr();
			CTColor color=CTColor.Factory.newInstance();
			color.setVal("0000FF");
			// The run gets the fixed color 0000FF and a single underline, set directly on the run
			// rather than through a style.
			rpr.setColorArray(new CTColor[] {color});
			// 设置下划线，用Single枚举值
			rpr.addNewU().setVal(STUnderline.SINGLE);

			   ctr.setTArray(new CTText[]{hyperlinktext});
			   hyperlink.setRArray(new CTR[]{ctr});

			   // The returned run is already attached to the hyperlink, so callers can adjust it
			   // further in place.
			   return ctr;
		 }
	
}
