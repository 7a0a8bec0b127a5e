/*
 * Keeps page-layout settings as typed properties of a SchemaObject: the static PropertyDef list
 * names size, rotation, head, foot, margins and line height with their type codes, setters store
 * boxed values by name, and getters fall back to fixed defaults when a value is absent. The
 * constructor presets size "A4" and rotation 0.
 */
package com.dorlafen.json.page;

public class PageSetup extends SchemaObject {
	/**
	 * One array shared by every instance; by SchemaObject.applyProperty, code 12 converts to a
	 * string, 4 to an integer and 6 to a float.
	 */
	private static PropertyDef[] defaultProperties = 
		new PropertyDef[] {
		new PropertyDef("size", 12, true),
		new PropertyDef("rotate", 4),
		new PropertyDef("head", 6),
		new PropertyDef("foot", 6),
		new PropertyDef("leftMargin", 6),
		new PropertyDef("rightMargin", 6),
		new PropertyDef("lineHeight", 6)		
	};

	public PageSetup() {
		super(defaultProperties);
		this.setSize("A4");
		this.setRotate(0);
	}
	
	public void setSize(String size) {
		// A null size is ignored, keeping the previous value.
		if (size != null) {
			this.setValue("size",size);
		}		
	}

	public String getSize() {
		return this.getStringOr("size", "A4");
	}	
	/**
	 * 旋转
	 * 
	 * @param rotate
	 */
	public void setRotate(int rotate) {
		this.setValue("rotate", new Integer(rotate));
	}

	public int getRotate() {
		// No default is passed here, unlike the float getters; the constructor's setRotate(0)
		// supplies one.
		return this.getInt("rotate");
	}
	
	/**
	 * 页眉向上偏移
	 * 
	 * @return
	 */
	public float getHead() {
		return this.getFloatOr("head", 25.4F);
	}

	/**
	 * 设置页眉高宽，单位为mm
	 * 
	 * @param head
	 */
	public void setHead(float head) {
		this.setValue("head",new Float(head));
	}

	/**
	 * 页脚高度
	 * 
	 * @return
	 */
	public float getFoot() {
		return this.getFloatOr("foot", 25.4F);
	}

	public void setFoot(float foot) {
		this.setValue("foot",new Float(foot));
	}	

	/**
	 * 左边位补囤,单位mm
	 * 
	 * @return
	 */
	public float getLeftMargin() {
		return this.getFloatOr("leftMargin", 31.7F);
	}

	public void setLeftMargin(float leftMargin) {
		this.setValue("leftMargin",new Float(leftMargin));
	}
	/**
	 * 右边边距，单位mm
	 * 
	 * @return
	 */
	public float getRightMargin() {
		return this.getFloatOr("rightMargin", 31.7F);
	}

	public void setRightMargin(float rightMargin) {
		this.setValue("rightMargin",new Float(rightMargin));
	}	
	
	/**
	 * 缺省行高(mm)
	 * 
	 * @return
	 */
	public float getLineHeight() {
		return this.getFloatOr("lineHeight", 6.0F);
	}
	
	public void setLineHeight(float lineHeight) {
		this.setValue("lineHeight",new Float(lineHeight));
	}	
}
