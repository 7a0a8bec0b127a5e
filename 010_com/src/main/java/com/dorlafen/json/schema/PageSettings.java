/*
 * Page layout settings stored as typed JSON members under a fixed column list. The constructor
 * stores size and rotate, and the other getters return built-in defaults until a setter stores a
 * value.
 */
package com.dorlafen.json.schema;

import java.sql.Types;

public class PageSettings extends SchemaJsonObject
{
    /**
     * Shared by every instance and handed to SchemaJsonObject, which matches setValue names
     * against it.
     */
    private static Column[] columns2 = {
            new Column("size", Types.VARCHAR, true),
            new Column("rotate", Types.INTEGER),
            new Column("head", Types.FLOAT),
            new Column("foot", Types.FLOAT),
            new Column("leftMargin", Types.FLOAT),
            new Column("rightMargin", Types.FLOAT),
            new Column("lineHeight", Types.FLOAT)
    };

    public PageSettings()
    {
        super(columns2);
        setSize("A4");
        setRotate(0);
    }

    public void setSize(String size)
    {
        // A null size is ignored and the current value stays.
        if(size != null)
            put("size", size);
    }

    public String getSize()
    {
        return optStringOr("size", "A4");
    }

    public void setRotate(int rotate)
    {
        put("rotate", new Integer(rotate));
    }
    
    public int getRotate()
    {
        // No default is given here; the constructor already stored 0.
        return optInt("rotate");
    }
    
    public float getHead() {
    	// Returns 25.4 while no head value is stored; the other float getters work the same way,
    	// each with its own default.
    	return optFloatOr("head", 25.4f);
    }
    
    public void setHead(float head) {
    	put("head", new Float(head));
    }
    
    public float getFoot() {
    	return optFloatOr("foot", 25.4f);
    }
    
    public void setFoot(float foot) {
    	put("foot", new Float(foot));
    }

	public float getLeftMargin() {
		return optFloatOr("leftMargin", 31.7f);
	}
	
	public void setLeftMargin(float margin) {
		put("leftMargin", new Float(margin));
	}
	
	public float getRightMargin() {
		return optFloatOr("rightMargin", 31.7f);
	}
	
	public void setRightMargin(float margin) {
		put("rightMargin", new Float(margin));
	}
	
	public float getLineHeight() {
		return optFloatOr("lineHeight", 6.0f);
	}
	
	public void setLineHeight(float lineHeight) {
		put("lineHeight", new Float(lineHeight));
	}
}
