/*
 * Page layout settings kept as typed columns of a ColumnBinder. Each getter falls back to a fixed
 * default when its key is absent, and each setter stores through putQuietly.
 */
package com.dorlafen.json.binding;

public class PageSettings extends ColumnBinder {
	
	private static Column[] defaultColumns={
			new Column("size", 12, true),
			
			new Column("rotate", 4),
			new Column("head", 6),
			new Column("foot", 6),
			new Column("leftMargin", 6),
			new Column("rightMargin", 6),
			new Column("lineHeight", 6),
			
	};
	
	public PageSettings() {
		super(defaultColumns);
		// The constructor seeds size with an empty string and rotate with 0, so these two keys
		// exist from the start.
		setSize("");
		setRotate(0);
	}
	
	/**
	 * A null size is ignored, leaving the previous value in place.
	 */
	public void setSize(String v) { if (v!=null) putQuietly("size", v); }
	public String getSize() { return getText("size", ""); }
	
	public void setRotate(int v) { putQuietly("rotate", new Integer(v)); }
	/**
	 * rotate has no default argument here, so it relies on the value the constructor stored.
	 */
	public int getRotate() { return getInt("rotate"); }
	
	public float getHead() { return getFloat("head", 25.4f); }
	public void setHead(float x) { putQuietly("head", new Float(x)); }
	
	public float getFoot() { return getFloat("foot", 25.4f); }
	public void setFoot(float x) { putQuietly("foot", new Float(x)); }
	
	public float getLeftMargin() { return getFloat("leftMargin", 31.7f); }
	public void setLeftMargin(float x) { putQuietly("leftMargin", new Float(x)); }
	
	public float getRightMargin() { return getFloat("rightMargin", 31.7f); }
	public void setRightMargin(float x) { putQuietly("rightMargin", new Float(x)); }
	
	public float getLineHeight() { return getFloat("lineHeight", 6f); }
	public void setLineHeight(float x) { putQuietly("lineHeight", new Float(x)); }
	
}
