/*
 * Holds one type's precision and scale rules: a TypeFlags constraint, minimum and maximum ranges,
 * and an ordered list of PrecisionValidator checks, all set through the protected setters before
 * use. validate first checks the inputs against the ranges the constraint names, then hands off to
 * the validators. The bound methods clamp values into those ranges. The boolean queries are all
 * derived from the constraint's flag bits.
 */
package com.valsalia.data.export.jdbc.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TypeSpec implements TypeRules
{
    TypeFlags constraint = TypeFlags.UNCONSTRAINED;
    private List validators = new ArrayList();
    /**
     * The four range fields default to 0, not -1234567, so a spec never given ranges has bounds of
     * 0 to 0.
     */
    private int minPrecision;
    private int maxPrecision;
    private int minScale;
    private int maxScale;

    protected TypeSpec()
    {
        super();
    }

    /**
     * Runs the validators in insertion order and returns the first non-null message. An empty
     * list, or one where every validator passes, yields null.
     */
    private String firstViolation(int precision, int scale)
    {
        Iterator iterator = this.validators.iterator();
        do
        {
            if (!(iterator.hasNext()))
                return null;
            PrecisionValidator validator = (PrecisionValidator)iterator.next();
            String violation = validator.validate(precision, scale);
            if (violation != null)
                return violation;
        }
        while (true);
    }

    protected void setConstraint(TypeFlags _constraint)
    {
        this.constraint = _constraint;
    }

    protected void addValidator(PrecisionValidator v)
    {
        this.validators.add(v);
    }

    protected void setPrecisionRange(int min, int max)
    {
        this.minPrecision = min;
        this.maxPrecision = max;
    }

    protected void setScaleRange(int min, int max)
    {
        this.minScale = min;
        this.maxScale = max;
    }

    public final String validate(int precision, int scale)
    {
        // Range text is added only for a pair where neither end is -1234567. Because unset fields
        // are 0, a spec without ranges reports "Size(0~0),Scale(0~0)".
        String addmsg = "";
        if ((this.minPrecision != -1234567) && (this.maxPrecision != -1234567))
            addmsg = new StringBuffer("Size(").append(this.minPrecision).append("~").append(this.maxPrecision).append("),").toString();
        if ((this.minScale != -1234567) && (this.maxScale != -1234567))
        {
            addmsg = new StringBuffer().append(addmsg).append("Scale(").append(this.minScale).append("~").append(this.maxScale).append(")").toString();
        }

        String wmsg = new StringBuffer().append("precision or scale is invalid").append(",").append("it").append(",").append("this type have followed request: ").append(addmsg).toString();

        // The constraint is compared by identity with the shared TypeFlags constants. For example,
        // PRECISION with range 1 to 31 and a precision of 10 goes straight to the validators,
        // whatever the scale.
        if ((this.constraint == TypeFlags.UNCONSTRAINED) || ((this.constraint == TypeFlags.PRECISION) && (precision >= this.minPrecision) && (precision <= this.maxPrecision)) || ((this.constraint == TypeFlags.SCALE) && (scale >= this.minScale) && (scale <= this.maxScale)) || ((this.constraint == TypeFlags.PRECISION_SCALE) && (scale >= this.minScale) && (scale <= this.maxScale) && (precision >= this.minPrecision) && (precision <= this.maxPrecision)))
        {
            return firstViolation(precision, scale);
        }
        // A constraint with bit 1 set and both values unset also goes to the validators.
        if ((this.constraint.isUnconstrained()) && (precision == -1234567) && (scale == -1234567))
        {
            return firstViolation(precision, scale);
        }
        // The checks from here on test flag bits, so combined flags land here. With flags 10, size
        // 1 to 38 and scale 0 to 15, the call (10, 20) passes the precision checks and then fails
        // the scale check below.
        if ((precision != -1234567) && (this.constraint.hasPrecision()) && ((precision < this.minPrecision) || (precision > this.maxPrecision)))
            return wmsg;
        if ((precision == -1234567) && (this.constraint.hasPrecision()))
            return wmsg;
        // isBounded is the same test as constraint.hasScale.
        if ((scale != -1234567) && (isBounded()) && ((scale < this.minScale) || (scale > this.maxScale)))
            return wmsg;
        if ((scale == -1234567) && (this.constraint.hasScale()))
            return wmsg;
        return firstViolation(precision, scale);
    }

    /**
     * With a precision bit set, clamps precision into minPrecision to maxPrecision, since
     * getMinimum returns maxPrecision and getDefaultPrecision returns minPrecision. With range 1
     * to 31, 40 gives 31, 0 gives 1 and 10 stays 10. Without the bit it returns -1234567, and that
     * guard keeps the calls below from throwing.
     */
    public int getLowerBound(int precision)
    {
        if (!(isSigned()))
        {
            return -1234567;
        }
        if (precision > getMinimum())
            return getMinimum();
        if (precision < getDefaultPrecision())
            return getDefaultPrecision();
        return precision;
    }

    /**
     * Applies the same clamp to scale, within minScale to maxScale, when a scale bit is set. With
     * range 0 to 15, 20 gives 15 and -3 gives 0.
     */
    public int getUpperBound(int scale)
    {
        if (!(isBounded()))
        {
            return -1234567;
        }
        if (scale > getMaximum())
            return getMaximum();
        if (scale < getDefaultScale())
            return getDefaultScale();
        return scale;
    }

    /**
     * Returns maxPrecision when a precision bit is set, and throws otherwise.
     */
    public final int getMinimum() 
            throws InvalidTypeException
    {
        if (isSigned())
        {
            return this.maxPrecision; 
        }
        throw new InvalidTypeException("This type doesn't change precision, please don't call getMaxPrecision this function");
    }

    /**
     * Returns maxScale when a scale bit is set, and throws otherwise.
     */
    public final int getMaximum() 
            throws InvalidTypeException
    {
        if (isBounded())
        {
            return this.maxScale;
        }
        throw new InvalidTypeException("This type doesn't change precision, please don't call getMaxScale this function");
    }

    /**
     * Returns minPrecision when a precision bit is set, and throws otherwise.
     */
    public final int getDefaultPrecision() 
            throws InvalidTypeException
    {
        if (isSigned())
        {
            return this.minPrecision;
        }
        throw new InvalidTypeException("This type doesn't change precision, please don't call getMinPrecision function");
    }

    /**
     * Returns minScale when a scale bit is set, and throws otherwise.
     */
    public final int getDefaultScale() 
            throws InvalidTypeException
    {
        if (isBounded())
        {
            return this.minScale;
        }
        throw new InvalidTypeException("This type doesn't change precision, please don't call getMinScale this function");
    }

    /**
     * True only for constraint values 2, 8 or 10. A value such as 14 has a precision bit but still
     * gives false.
     */
    public boolean isCaseSensitive()
    {
        if (isSigned())
        {
            return this.constraint.checksPrecision();
        }
        return false;
    }

    /**
     * True only for constraint values 4, 8 or 12, through checksScale.
     */
    public boolean isFixedWidth()
    {
        if (isBounded())
        {
            return this.constraint.checksScale();
        }
        return false;
    }

    public boolean isSigned()
    {
        return this.constraint.hasPrecision();
    }

    public boolean isBounded()
    {
        return this.constraint.hasScale();
    }
}
