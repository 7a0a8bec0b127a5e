/*
 * Bit set describing which parts of a type declaration a type accepts: bare name, length, range or
 * scale, with queries that PrecisionRules uses to pick its checks.
 */
package com.valsalia.data.export.mapping3;

/**
 * <p>Title: 类型标签，
 * 每一个数据库类型都有长度、Case区分,其中有一些在确定长度同时还要定义Scale </p>
 *
 */
final class TypeFlag {
    protected static final int FLAG_BARE = 1;
    protected static final int FLAG_LENGTH = 2;
    protected static final int FLAG_RANGE = 4;
    protected static final int FLAG_SCALE = 8;

    /**
     * Shared instances for the single bits; PrecisionRules compares against them with ==.
     */
    protected static final TypeFlag BARE = new TypeFlag(FLAG_BARE);
    protected static final TypeFlag LENGTH = new TypeFlag(FLAG_LENGTH);
    protected static final TypeFlag RANGE = new TypeFlag(FLAG_RANGE);
    protected static final TypeFlag SCALE = new TypeFlag(FLAG_SCALE);

    private int flags;

    private TypeFlag(int flags) {
        this.flags = flags;
    }

    /**
     * True for a LENGTH or SCALE bit, so a type that carries a scale also takes a length.
     */
    protected final boolean hasLength() {
        return (flags & FLAG_LENGTH) > 0 || (flags & FLAG_SCALE) > 0;
    }

    /**
     * Returns a shared instance only for a single bit; e.g. of(11) for BARE|LENGTH|SCALE yields a
     * new object that is never == to any constant.
     */
    protected static final TypeFlag of(int i) {
        if (i == FLAG_BARE)  {
            return BARE;
        } else if (i == FLAG_LENGTH) {
            return LENGTH;
        } else if (i == FLAG_RANGE)  {
            return RANGE;
        } else if (i == FLAG_SCALE ) {
            return SCALE;
        } else {
            return new TypeFlag(i);
        }
    }

    protected final boolean isLengthOnly()  {
        return flags == FLAG_LENGTH || flags == FLAG_SCALE || flags == (FLAG_LENGTH | FLAG_SCALE);
    }

    protected final boolean hasPrecision()  {
        return (flags & FLAG_RANGE) > 0 || (flags & FLAG_SCALE) > 0;
    }

    protected final boolean isPrecisionBased()  {
        return flags == FLAG_RANGE || flags == FLAG_SCALE || flags == (FLAG_RANGE | FLAG_SCALE);
    }

    /**
     * True when the BARE bit is set, which lets a type omit both values.
     */
    protected boolean hasCase() {
        return (flags & FLAG_BARE) > 0;
    }
}
