/*
 * Constraint kinds as bit flags: 1 unconstrained, 2 precision, 4 scale and 8 precision plus scale.
 * fromFlags returns the shared constant for each single value, which TypeSpec compares by
 * identity, and a new object for any other value.
 */
package com.valsalia.data.export.jdbc.types;

final class TypeFlags 
{
    protected final static int FLAG_UNCONSTRAINED = 1;
    protected final static int FLAG_PRECISION = 2;
    protected final static int FLAG_SCALE = 4;
    protected final static int FLAG_PRECISION_SCALE = 8;
    protected final static TypeFlags UNCONSTRAINED = new TypeFlags(1);
    protected final static TypeFlags PRECISION = new TypeFlags(2);
    protected final static TypeFlags SCALE = new TypeFlags(4);
    protected final static TypeFlags PRECISION_SCALE = new TypeFlags(8);

    private TypeFlags(int rawFlag)
    {
        this.flags = rawFlag;
    }

    private int flags;

    protected final boolean hasPrecision() 
    {
        // Bit 2 or bit 8 counts, so both 8 and 10 (8+2) report precision.
        return ((this.flags & 2) > 0) || ((this.flags & 8) > 0);
    }

    protected final static TypeFlags fromFlags(int rawFlags)
    {
        if (rawFlags == FLAG_UNCONSTRAINED)
            return UNCONSTRAINED;
        if (rawFlags == FLAG_PRECISION)
            return PRECISION;
        if (rawFlags == FLAG_SCALE)
            return SCALE;
        if (rawFlags == FLAG_PRECISION_SCALE) 
        {
            return PRECISION_SCALE;
        }
        // A fresh object never equals the shared constants by identity, so it never takes
        // TypeSpec.validate's first branch.
        return new TypeFlags(rawFlags);
    }

    protected final boolean checksPrecision() 
    {
        // Exact matches only: 10 passes and 12 (8+4) does not, though hasPrecision is true for
        // both.
        return (this.flags == 2) || (this.flags == 8) || (this.flags == 10);
    }

    protected final boolean hasScale() 
    {
        return ((this.flags & 4) > 0) || ((this.flags & 8) > 0);
    }

    protected final boolean checksScale() 
    {
        // Likewise exact: 12 passes and 10 fails, while hasScale is true for both since each
        // contains bit 8.
        return (this.flags == 4) || (this.flags == 8) || (this.flags == 12);
    }

    protected boolean isUnconstrained() 
    {
        return (this.flags & 1) > 0;
    }
}
