/*
 * Holds a '/'-separated compound name that serves both as a path step and as a column in a query.
 * It also evaluates as an expression by passing itself to XPathUtils.evaluateExpression. A step
 * may link to a parent step; getJoined, getStepCount, keyAt and nameAt treat the parent chain's
 * parts as coming before this step's own parts. Each step also carries column metadata (type,
 * displaySize, scale), an ordinal exposed through count, and a cached truth flag taken from
 * whether its last part is an attribute test.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectList;
import com.dorlafen.json.Countable;
import com.valsalia.xml.ExpressionEvaluator;

public class LocationStep extends CompoundName implements ExpressionEvaluator, Countable {

    private int ordinal;
    private int position;
    private int kind;
    private LocationStep parent;
    private boolean absolute;
    private String separator2;
    private Boolean truthValue;
    /**
     * These are the defaults for a step with no column metadata. buildSteps resets a lone root
     * step's type to the same -80298029.
     */
    public int displaySize = -1;
    public int type = -80298029;
    public int scale;
    private transient boolean marked = false;

    public int count() {
        return ordinal;
    }

    public void setCount(int count) {
        ordinal = count;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public LocationStep(String name, int count) {
        this(name);
        setCount(count);
    }

    public LocationStep(String name) {
        super(new ObjectList(1), '/');
        addPart(name);
    }

    public LocationStep(int count, LocationStep parent, String name, String separator) {
        this(name);
        setCount(count);
        this.parent = parent;
        separator2 = separator;
    }

    public LocationStep(ExpressionEvaluator[] parts) {
        super(new ObjectList(parts), '/');
    }

    public boolean hasParent() {
        return parent != null;
    }

    public LocationStep getParent() {
        return parent;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }

    /**
     * The full name is built only once into cachedName: the parent's joined name, then separator2
     * if one is set, then this step's parts. For example, a parent "a", separator "/" and part "b"
     * give "a/b". When the parent is of kind 100001 or there is no parent, super.getJoined handles
     * the name.
     */
    public String getJoined() {
        // 100001 marks the self step, whose name is not prefixed
        if (cachedName == null && parent != null && parent.getKind() != 100001) {
            CharBuilder builder = new CharBuilder();
            builder.appendString(getParent().getJoined());
            if (separator2 != null)
                builder.appendString(separator2);
            builder.appendString(joinParts(this.getPartCount()));
            cachedName = builder.toString();
        }
        return super.getJoined();
    }

    public int getStepCount() {
        int total = this.getPartCount();
        if (parent != null) {
            total += parent.getStepCount();
        }
        return total;
    }

    /**
     * Part i of the whole path, counted as getStepCount counts: the parent chain's parts first.
     */
    public Object keyAt(int i) {
        // before is the number of parts in the whole parent chain. For example, with a parent
        // holding 2 parts, i = 1 is looked up in the parent, while i = 2 maps to this step's raw
        // part 0.
        int before = parent == null ? 0 : parent.getStepCount();
        return i < before ? parent.keyAt(i) : getRawPart(i - before);
    }

    /** Name of part i of the whole path. */
    public String nameAt(int i) {
        int before = parent == null ? 0 : parent.getStepCount();
        return i < before ? parent.nameAt(i) : getPart(i - before);
    }

    public boolean isTruthy() {
        // Computed lazily from whether the raw last part is an attribute test, then kept. A value
        // given earlier through setTruthValue, as toStep does for body steps, takes the place of
        // the computation.
        if (truthValue == null) {
            truthValue = XPathUtils.isAttributeTest(getRawPart(this.getPartCount() - 1))
                ? Boolean.TRUE
                : Boolean.FALSE;
        }
        return truthValue == Boolean.TRUE;
    }

    public void setTruthValue(Boolean truthValue) {
        this.truthValue = truthValue;
    }

    public String objectToString(Object value) {
        // A null value stays null instead of being turned into text.
        return value == null ? null : XPathUtils.toStringValue(value, true);
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public Object evaluate(Object context, XPathOptions options) {
        return XPathUtils.evaluateExpression(context, this, options);
    }

    public String toText(boolean display) {
        return toString();
    }
}
