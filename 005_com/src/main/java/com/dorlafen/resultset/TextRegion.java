/*
 * Models a rectangular text cell, chiefly its horizontal span (left and width), with a value and
 * optional parent and child links used to build column hierarchies. Span comparisons use small
 * tolerances, 0.0001 for equality and containment and 0.001 for overlap. matchAlignment and
 * findMatch compare a region with a JSON-described box using alignment flags, and with the stretch
 * flag they can widen the region in place. getPath joins the texts along the parent chain with
 * slashes.
 */
package com.dorlafen.resultset;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringUtil;
import com.dorlafen.json.JsonNode;

public class TextRegion implements Comparable 
{
    protected float left;
    float width;
    float scale;
    float top;
    float height;
    boolean hasValue;
    public Object value;
    public TextRegion parent;
    public ObjectList children;
    
    
    
    /**
     * True for the same object, or when both regions have a value and their left and width each
     * differ by less than 0.0001; top and height are ignored.
     */
    public boolean sameBox(TextRegion other)
    {
        return (this == other || (other != null && this.hasValue && other.hasValue && Math.abs(this.left - other.left) < 0.0001f && Math.abs(this.width - other.width) < 0.0001f));
    }
    
    /**
     * Orders by left edge and then by width, treating differences below 0.0001 as equal; anything
     * that is not a TextRegion compares as smaller than this.
     */
    public int compareTo(final Object obj) {
        if (obj instanceof TextRegion) {
            final TextRegion other = (TextRegion)obj;
            if (Math.abs(this.left - other.left) < 0.0001f) {
                if (Math.abs(this.width - other.width) < 0.0001f) {
                    return 0;
                }
                return (this.width > other.width) ? 1 : -1;
            }
            else {
                return (this.left > other.left) ? 1 : -1;
            }
        }
        else {
            return 1;
        }
    }
    
    /**
     * True when this span covers the other's from left to right, allowing 0.0001 of slack on each
     * edge.
     */
    public boolean contains(final TextRegion rhs) {
        return this == rhs || (rhs != null && this.left - rhs.left <= 1.0E-4f && this.left + this.width - (rhs.left + rhs.width) >= -1.0E-4f);
    }
    
    /**
     * Despite the name, the check is that this region's span covers the node's span, using the
     * same slack as contains.
     */
    public boolean isInside(final JsonNode node) {
        final float left = node.getFloat("", 0.0f);
        final float width = node.getFloat("width", 0.0f);
        return this.left - left <= 1.0E-4f && this.left + this.width - (left + width) >= -1.0E-4f;
    }
    
    public int getLeftInt() {
        return (int)this.left;
    }
    
    /**
     * A parent path of "Sales" and text "Q1" gives "Sales/Q1". If the parent path is empty, only
     * the region's own text is returned.
     */
    public String getPath()
    {
        String s = "";
        if (this.parent != null) {
            s = this.parent.getPath();
            if (s.length() > 0) {
                s += "/" + getText();
            }
        }
        if (s.length() == 0) {
            s = getText();
        }
        return s;
    }
    
    /**
     * Null values read as empty; otherwise the text is trimmed and all CR and LF characters are
     * removed, so multi-line headers compare as one line.
     */
    public String getText() {
        if (this.value == null) {
            return "";
        }
        return StringUtil.replace(StringUtil.replace(this.value.toString().trim(), "\r", ""), "\n", "");
    }
    
    public TextRegion(float left, float top, float width, float height, boolean hasValue, Object value) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.hasValue = hasValue;
        this.value = value;
    }
    
    protected TextRegion(float left, float width) {
        this.left = left;
        this.width = width;
    }
    
    /**
     * hasValue stays false, so sameBox and findContaining do not treat regions built this way as
     * valued.
     */
    public TextRegion(JsonNode node) {
        this.left = node.getFloat("", 0.0f);
        this.top = node.getFloat("", 0.0f);
        this.width = node.getFloat("width", 0.0f);
        this.height = node.getFloat("height", 0.0f);
        float totalWidth = node.getFloat("totalWidth", 0.0f);
        this.value = node.getText("text");
        // scale is the width as a fraction of totalWidth; when totalWidth is absent it reads as 0,
        // and the float division then gives an infinite or NaN scale.
        this.scale = this.width / totalWidth;
    }
    
    
    
    /**
     * Flag bits for matchAlignment; FLAG_CENTER_STRETCH is FLAG_STRETCH together with FLAG_CENTER.
     */
    private static final int FLAG_STRETCH = 1;
    public static final int FLAG_CENTER = 2;
    public static final int FLAG_LEFT = 4;
    public static final int FLAG_RIGHT = 8;
    public static final int FLAG_INSIDE = 16;
    public static final int FLAG_NEAR = 32;
    public static final int FLAG_CENTER_STRETCH = 3;
    
    /**
     * Returns the first region whose matchAlignment accepts the node, or null. With the stretch
     * flag the matched region may already have been widened.
     */
    public static TextRegion findMatch(int n, ObjectList list, JsonNode node)
    {
        for (int i = 0; i < list.size(); i++) {
            final TextRegion obj = (TextRegion)list.get(i);
            if (obj.matchAlignment(n, node)) {
                return obj;
            }
        }
        return null;
    }
    
    /**
     * Tests the enabled alignments in a fixed order (center, left, right, inside, near) and
     * returns at the first that holds. The tolerance is the node's width divided by its
     * totalWidth. With the stretch bit, a center, left or right match can also widen this region
     * toward the node's edges.
     */
    public boolean matchAlignment(int n, JsonNode node) {
        final float n2 = node.getFloat("totalWidth", 0.0f);
        node.getText("text");
        final float n3 = node.getFloat("", 0.0f);
        final float n4 = node.getFloat("width", 0.0f);
        final float n5 = n4 / n2;
        // Centered stretch keeps the right edge fixed and moves the left edge out by half the
        // width difference: left 10 and width 4 against a node at 8 with width 8 becomes left 8
        // and width 6.
        if ((n & 0x2) != 0x0 && Math.abs((this.left + this.left + this.width) / 2.0f - (n3 + n3 + n4) / 2.0f) <= n5) {
            if ((n & 0x1) != 0x0 && this.width < n4) {
                this.left -= (n4 - this.width) / 2.0f;
                this.width += (n4 - this.width) / 2.0f;
            }
            return true;
        }
        // Left alignment allows half the tolerance between the left edges; stretching extends the
        // right edge to the node's right edge.
        if ((n & 0x4) != 0x0 && Math.abs(this.left - n3) <= n5 / 2.0f) {
            if ((n & 0x1) != 0x0 && this.left + this.width < n3 + n4) {
                this.width += n3 + n4 - (this.left + this.width);
            }
            return true;
        }
        // Right alignment allows half the tolerance between the right edges; stretching moves the
        // left edge to the node's left edge while keeping the right edge.
        if ((n & 0x8) != 0x0 && Math.abs(this.left + this.width - (n3 + n4)) <= n5 / 2.0f) {
            if ((n & 0x1) != 0x0 && this.left > n3) {
                this.width += this.left - n3;
                this.left = n3;
            }
            return true;
        }
        // Inside only requires the two spans to overlap by more than 0.001.
        if ((n & 0x10) != 0x0 && !(this.left + this.width <= n3 + 0.001f) && !(this.left + 0.001f >= n3 + n4)) {
            return true;
        }
        // Near accepts either edge lying within two thirds of this region's scale of the matching
        // node edge.
        if ((n & 0x20) != 0x0 && (Math.abs(this.left - n3) <= this.scale * 2.0f / 3.0f || Math.abs(this.left + this.width - (n3 + n4)) <= this.scale * 2.0f / 3.0f)) {
            return true;
        }
        return false;
    }
    
    /**
     * Edges that merely touch do not count: [0,5) and [5,10) give 5 <= 5.001, so the result is
     * false.
     */
    public boolean overlaps(final TextRegion textRegion) {
        return !(this.left + this.width <= textRegion.left + 0.001f) && !(this.left + 0.001f >= textRegion.left + textRegion.width);
    }
    
    /**
     * Returns the first non-null slot that overlaps this region or lies wholly to its right.
     * Otherwise it returns the last index, which is -1 for an empty array.
     */
    public int findInsertIndex(final TextRegion[] array) {
        for (int i = 0; i < array.length; ++i) {
            final TextRegion textRegion = array[i];
            if (textRegion != null) {
                if (this.overlaps(textRegion)) {
                    return i;
                }
                if (this.left + this.width < textRegion.left) {
                    return i;
                }
            }
        }
        return array.length - 1;
    }
}
