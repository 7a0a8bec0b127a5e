package com.dorlafen.json.page;

import java.sql.Types;

public class PageSetup extends ColumnMapper {
    private static FieldDescriptor[] defaultColumns = new FieldDescriptor[] {
        new FieldDescriptor("size", Types.VARCHAR, true),
            new FieldDescriptor("rotate", Types.INTEGER),
            new FieldDescriptor("head", Types.FLOAT),
            new FieldDescriptor("foot", Types.FLOAT),
            new FieldDescriptor("leftMargin", Types.FLOAT),
            new FieldDescriptor("rightMargin", Types.FLOAT),
            new FieldDescriptor("lineHeight", Types.FLOAT),
    };

    public PageSetup() {
        super(defaultColumns);

        setSize("");

        setRotate(0);
    }

    public void setSize(String size) {
        if (null != size){
            put("size", size);
        }
    }

    public String getSize() {
        return getStringOr("size", "");
    }

	/**
     * Set the rotate property of the page
     *
     * @param rotate
     *            the rotate value of the page
     */
    public void setRotate(int rotate) {
        put("rotate", new Integer(rotate));
    }

	public int getRotate() {
        return getInt("rotate");
    }

    /**
     * Get the size of the head margin
     *
     * @return the size of the margin
     */
    public float getHead() {
        return getFloatOr("head", 25.4f); // 1 inch
    }
    /**
     * Set the size of the head margin
     *
     * @param head size of the head margin
     */
    public void setHead(float head) {
        put("head", new Float(head));
    }

    /**
     * Get the size of the foot margin
     *
     * @return the size of the foot margin
     */
    public float getFoot() {
        return getFloatOr("foot", 25.4f); // 1 inch
    }
    /**
     * Set the size of the foot margin
     *
     * @param foot size of the foot margin
     */
    public void setFoot(float foot) {
        put("foot", new Float(foot));
    }

    /**
     * Get the size of the left margin
     *
     * @return the size of the margin
     */
    public float getLeftMargin() {
        return getFloatOr("leftMargin", 031.7f); // 1.25 inch
    }
    /**
     * Set the size of the left margin
     *
     * @param margin size of the left margin
     */
    public void setLeftMargin(float margin) {
        put("leftMargin", new Float(margin));
    }

    /**
     * Get the size of the right margin
     *
     * @return the size of the margin
     */
    public float getRightMargin() {
        return getFloatOr("rightMargin", 31.7f); // 1.25 inch
    }
    /**
     * Set the size of the right margin
     *
     * @param margin size of the right margin
     */
    public void setRightMargin(float margin) {
        put("rightMargin", new Float(margin));
    }

    public float getLineHeight() {
        return getFloatOr("lineHeight", 6); // 6mm
    }

    public void setLineHeight(float lineHeight) {
        put("lineHeight", new Float(lineHeight));
    }
}
