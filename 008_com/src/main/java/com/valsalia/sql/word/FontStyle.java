/*
 * Font settings are kept as named map entries through the ColumnMapper base, which receives the
 * field table at construction. Getters read those entries by key, and only font size has a setter
 * and a fallback value.
 */
package com.valsalia.sql.word;

import com.dorlafen.json.page.ColumnMapper;
import com.dorlafen.json.page.FieldDescriptor;

@SuppressWarnings("serial")
public class FontStyle extends ColumnMapper {

	/**
	 * Each descriptor pairs a key with a number passed to the base mapper, and the getters below
	 * read entries by the same keys.
	 */
	private static FieldDescriptor[] fontAttributes = {
			// 字号
			new FieldDescriptor("fontSize", 4),
			// 颜色
			new FieldDescriptor("color", 12),
			// 下划线
			new FieldDescriptor("underline", 12),
			// 加粗
			new FieldDescriptor("bold", 16),
			// 斜体
			new FieldDescriptor("italic", 16),
			// 阴影
			new FieldDescriptor("shadow", 16),
			// 删除线
			new FieldDescriptor("strike", 16), };

	public FontStyle() {
		super(fontAttributes);
		// A new style already holds a size entry of 12.
		setFontSize(12); // 默认12
	}

	/**
	 * 字门大小
	 * 
	 * @return fontSize
	 */
	public int getFontSize() {
		// Falls back to 12 when no size entry can be read.
		return getIntOr("fontSize", 12);
	}

	public void setFontSize(int fontSize) {
		// Zero or negative sizes are ignored and the previous value stays, so setFontSize(0) on a
		// new style leaves 12.
		if (fontSize > 0) {
			this.put("fontSize", new Integer(fontSize));
		}
	}

	/**
	 * 颜色
	 */
	public String getColor() {
		return getString("color");
	}

	/**
	 * 下划线
	 */
	public String getUnderline() {
		return getString("underline");
	}

	/**
	 * 斜体
	 */
	public boolean isItalic() {
		return getBoolean("italic");
	}

	/**
	 * 加粗
	 */
	public boolean isBold() {
		return getBoolean("bold");
	}

	/**
	 * 阴影
	 */
	public boolean isShadow() {
		return getBoolean("shadow");
	}

	/**
	 * 删除线
	 */
	public boolean isStrike() {
		return getBoolean("strike");
	}
}
