/*
 * Page settings stored as a SchemaObject over seven named fields. Each FieldSpec carries a type
 * code that SchemaObject uses to convert incoming values (12 string, 4 integer, 6 float). The
 * constructor seeds size "A4" and rotate 0. Float getters fall back to fixed defaults when a field
 * is unset.
 */
package com.dorlafen.json.page;

public class PageSetup extends SchemaObject {
	private static FieldSpec[] specs2 = {new FieldSpec("size", 12, true),
									new FieldSpec("rotate", 4),
									new FieldSpec("head", 6),
									new FieldSpec("foot", 6),
									new FieldSpec("leftMargin", 6),
									new FieldSpec("rightMargin", 6),
									new FieldSpec("lineHeight", 6),};

	public PageSetup() {
		super(specs2);
		setSize("A4");
		setRotate(0);
	}

	public void setSize(String size) {
		if (size != null) {
			// A null size is ignored, so the previous size, initially "A4", stays in place.
			put("size", size);
		}
	}

	public String getSize() {
		return getStringOr("size", "A4");
	}

	public void setRotate(int degree) {
		put("rotate", new Integer(degree));
	}

	public int getRotate() {
		return getInt("rotate");
	}

	public float getHead() {
		// 25.4 is returned until setHead stores a value; the foot, margin and line height getters
		// follow the same pattern with their own defaults.
		return getFloatOr("head", 25.4f);
	}

	public void setHead(float head) {
		put("head", new Float(head));
	}

	public float getFoot() {
		return getFloatOr("foot", 25.4f);
	}

	public void setFoot(float foot) {
		put("foot", new Float(foot));
	}

	public float getLeftMargin() {
		return getFloatOr("leftMargin", 31.7f);
	}

	public void setLeftMargin(float leftMargin) {
		put("leftMargin", new Float(leftMargin));
	}

	public float getRightMargin() {
		return getFloatOr("rightMargin", 31.7f);
	}

	public void setRightMargin(float rightMargin) {
		put("rightMargin", new Float(rightMargin));
	}

	public float getLineHeight() {
		return getFloatOr("lineHeight", 6f);
	}

	public void setLineHeight(float lineHeight) {
		put("lineHeight", new Float(lineHeight));
	}

}
