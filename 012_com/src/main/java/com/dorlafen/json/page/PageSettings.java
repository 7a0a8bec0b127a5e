/*
 * Page layout settings stored as a JSON object limited to seven columns, with typed getters and
 * setters over them. The getters for size and for the float fields pass fixed defaults to
 * getStringOr and getFloatOr.
 */
package com.dorlafen.json.page;

public class PageSettings extends ColumnSettings {
    /**
     * The array is static and the superclass keeps the reference without copying it, so every
     * instance shares this one array of specs.
     */
    private static ColumnSpec[] COLUMNS = {
            new ColumnSpec("size", 12, true),
            new ColumnSpec("rotate", 4),
            new ColumnSpec("head", 6),
            new ColumnSpec("foot", 6),
            new ColumnSpec("leftMargin", 6),
            new ColumnSpec("rightMargin", 6),
            new ColumnSpec("lineHeight", 6),
    };
    public PageSettings(){
        super(COLUMNS);
        // A new page starts with size "A4" and rotate 0 stored; the other columns stay unset until
        // they are written.
        setSize("A4");
        setRotate(0);
    }

    public void setSize(String value){
        // A null size is ignored and does not clear the stored value.
        if(value != null)
            put("size", value);
    }
    public String getSize(){
        return getStringOr("size", "A4");
    }

    public void setRotate(int value){
        put("rotate", new Integer(value));
    }
    public int getRotate(){
        // Unlike the other getters, this one passes no default.
        return getInt("rotate");
    }

    public float getHead(){
        return getFloatOr("head", 25.4f);
    }

    public void setHead(float value){
        put("head", new Float(value));
    }

    public float getFoot(){
        return getFloatOr("foot", 25.4f);
    }

    public void setFoot(float value){
        put("foot", new Float(value));
    }

    public float getLeftMargin(){
        return getFloatOr("leftMargin", 31.7f);
    }

    public void setLeftMargin(float value){
        put("leftMargin", new Float(value));
    }

    public float getRightMargin(){
        return getFloatOr("rightMargin", 31.7f);
    }

    public void setRightMargin(float value){
        put("rightMargin", new Float(value));
    }

    public float getLineHeight(){
        return getFloatOr("lineHeight", 6.0f);
    }

    public void setLineHeight(float value){
        put("lineHeight", new Float(value));
    }
}
