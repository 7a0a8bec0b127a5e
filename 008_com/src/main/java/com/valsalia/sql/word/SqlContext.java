package com.valsalia.sql.word;

import java.util.Properties;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.page.PageSetup;

/**
 * The settings a Word database statement works under: the connection's properties, the page,
 * paragraph, font and text format it writes with (CURRENT_Page, CURRENT_Paragraph, CURRENT_Font,
 * CURRENT_TextFormat), the documents' passwords by file name, and the rows a scan reads at most;
 * copied when a statement changes them for itself.
 */
public class SqlContext implements Cloneable {

	protected Properties properties;

	public PageSetup currentPage = new PageSetup();

	public ParagraphSettings currentParagraph = new ParagraphSettings();

	public FontSetting currentFont = new FontSetting();

	public FontStyle currentTextFormat = new FontStyle();

	/** The documents' passwords by file name (full or base name). */
	public ObjectHashMap valueMap = new ObjectHashMap();

	/** The rows a scan reads at most to work out a table's columns. */
	public int maxScanRows;

	public SqlContext(Properties properties) {
		this.properties = properties;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
