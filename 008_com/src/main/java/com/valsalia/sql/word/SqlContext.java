package com.valsalia.sql.word;

import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.page.PageSetup;

/**
 * The settings a Word database statement works under: the connection's settings, the page,
 * paragraph, font and text format it writes with (CURRENT_Page, CURRENT_Paragraph, CURRENT_Font,
 * CURRENT_TextFormat), the documents' passwords by file name, and the rows a scan reads at most;
 * copied when a statement changes them for itself.
 */
public class SqlContext implements Cloneable {

	/** The settings of the connection it works on. */
	protected ConnectionSettings settings;

	public PageSetup currentPage = new PageSetup();

	public ParagraphSettings currentParagraph = new ParagraphSettings();

	public FontSetting currentFont = new FontSetting();

	public FontStyle currentTextFormat = new FontStyle();

	/** The documents' passwords by file name (full or base name). */
	public ObjectHashMap valueMap = new ObjectHashMap();

	/** The rows a scan reads at most to work out a table's columns. */
	public int maxScanRows;

	/** The connection's properties, which a new table's alignment is read from (DocxNode). */
	public java.util.Properties properties;

	public SqlContext(ConnectionSettings settings) {
		this.settings = settings;
		this.properties = settings.properties;
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	/**
	 * Takes the documents' passwords CURRENT_Password is set to: a JSON object of file names (full or base) and their
	 * passwords; another value sets none.
	 */
	public void setPassword(Object passwords) {
		if (passwords instanceof com.dorlafen.json.JsonObject) {
			com.dorlafen.json.JsonObject files = (com.dorlafen.json.JsonObject) passwords;
			Object[] names = files.getKeys();
			for (int i = 0; i < names.length; i++)
				valueMap.put(names[i], String.valueOf(files.getObject((String) names[i])));
		}
	}

	/**
	 * Sets the page's, paragraph's, font's or text format's setting of the name to the value (ALTER TABLE's settings),
	 * where the document then applies them from the cell position given; whether it changed.
	 */
	public boolean applySetting(CellPosition position, String name, Object value, String charset)
			throws java.sql.SQLException {
		return currentPage.setValue(name, value, charset) || currentParagraph.setValue(name, value, charset)
				|| currentFont.setValue(name, value, charset) || currentTextFormat.setValue(name, value, charset);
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
