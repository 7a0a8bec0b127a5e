/*
 * Represents one slash-separated path used as a table column or XPath step, built on ColumnRef
 * with '/' as the separator. It carries the column metadata (index, ordinal, kind, type code,
 * display size, scale) that TableContext fills in. An optional parent step and prefix let
 * getDepth, getSegment and insertParentPath treat the chain from the root as one path, and
 * evaluate hands the step to XPathUtils.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExprList;
import com.dorlafen.json.JsonCursor;
import com.valsalia.xml.Expression;

public class LocationStep extends ColumnRef implements Expression, JsonCursor {
	private int index;
	private int ordinal;
	private int kind;
	private LocationStep parent;

	private boolean absolute;
	private String prefix;
	private Boolean attributeCache;
	/**
	 * Stays -1 until TableContext copies a display size from column metadata.
	 */
	private int displaySize = -1;
	public int columnType = -80298029;
	public int scale;
	private transient boolean referenced = false;

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getOrdinal() {
		return ordinal;
	}
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}
	public int getKind() {
		return kind;
	}
	public void setKind(int type) {
		this.kind = type;
	}

    public LocationStep(String path, int index) {
        this(path);
        setIndex(index);
    }

    public LocationStep(String path) {
        super(new ExprList(1), '/');
        setPath(path);
    }

    public LocationStep(int index, LocationStep parent, String name, String index_str)
    {
    	this(name, index);
    	this.parent = parent;
    	this.prefix = index_str;
    }

    public LocationStep(Expression[] arguments)
    {
    	super(new ExprList(arguments), '/');
    }

    public boolean hasParent()
    {
        return parent != null;
    }

    public LocationStep getParent()
    {
    	return parent;
    }

	public boolean isAbsolute() {
		return absolute;
	}

	public void setAbsolute(boolean b) {
		absolute = b;
	}

	/**
	 * The prefix goes in first and the parent path in front of it, so parent path "a", prefix "/"
	 * and buffer "b" give "a/b"; without a prefix the two are joined directly.
	 */
	protected void insertParentPath(StringBuffer path_str)
	{
		// a parent of the __self__ kind contributes nothing to the path
		if (parent != null && parent.getKind() != 100001) {
			if (prefix != null)
			{
				path_str.insert(0, prefix);
			}
			path_str.insert(0, getParent().getPath());
		}
	}

    /** Segment i counted from the root of the parent chain (see getDepth). */
    public String getSegment(int i) {
        // With a parent of depth 2 and three own parts, i = 1 reads the parent's segment 1 and i =
        // 3 reads this step's part 1.
        int above = parent != null ? parent.getDepth() : 0;
        return i < above ? parent.getSegment(i) : getPart(i - above);
    }

    public int getDepth() {
        int depth = getPartCount();
        if (parent != null) {
            depth += parent.getDepth();
        }
        return depth;
    }

    public boolean isAttribute() {
        // Computed once from the last part through XPathUtils.isTruthy; passing null to
        // setAttributeCache makes the next call compute it again.
        if (attributeCache == null) {
            attributeCache = XPathUtils.isTruthy(getPart(getPartCount() - 1)) ? Boolean.TRUE : Boolean.FALSE;
        }
        return attributeCache == Boolean.TRUE;
    }

    public void setAttributeCache(Boolean cache) {
        attributeCache = cache;
    }

    protected String formatValue(Object obj) {
        return obj == null ? null : XPathUtils.toStringValue(obj, true);
    }

	public int getDisplaySize()
	{
		return displaySize;
	}

	public void setDisplaySize(int display_size)
	{
		displaySize = display_size;
	}

	public boolean isReferenced() {
		return referenced;
	}

	public void setReferenced(boolean referenced) {
		this.referenced = referenced;
	}

	public Object evaluate(Object context, XPathOptions eval_context) {
		return XPathUtils.evaluateExpression(context, this, eval_context);
	}

	public String toExpressionString(boolean xpath) {
        return toString();
    }
}
