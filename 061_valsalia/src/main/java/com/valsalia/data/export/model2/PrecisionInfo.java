package com.valsalia.data.export.model2;

import com.valsalia.data.export.meta.ColumnMeta;

/**
 * What precision and scale a data type takes, from the CREATE_PARAMS, PRECISION, MINIMUM_SCALE
 * and MAXIMUM_SCALE of the database's type info.
 */
public final class PrecisionInfo {

    private final boolean precision;
    private final boolean scale;
    private final int maxPrecision;
    private final int minScale;
    private final int maxScale;

    PrecisionInfo(boolean precision, boolean scale, int maxPrecision, int minScale, int maxScale) {
        this.precision = precision;
        this.scale = scale;
        this.maxPrecision = maxPrecision;
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public boolean hasPrecision() {
        return precision;
    }

    public boolean hasScale() {
        return scale;
    }

    /**
     * Null when the type takes the precision and scale (unset values always pass), otherwise why not.
     */
    public String validate(int p, int s) {
        if (precision && p != ColumnMeta.UNSET_PRECISION) {
            if (p < 1) {
                return "The precision must be at least 1";
            }
            if (maxPrecision > 0 && p > maxPrecision) {
                return "The precision must not exceed " + maxPrecision;
            }
        }
        if (scale && s != ColumnMeta.UNSET_SCALE) {
            if (s < minScale || s > maxScale) {
                return "The scale must be between " + minScale + " and " + maxScale;
            }
            if (precision && p != ColumnMeta.UNSET_PRECISION && s > p) {
                return "The scale must not exceed the precision";
            }
        }
        return null;
    }

    public int clampPrecision(int p) {
        if (!precision || p == ColumnMeta.UNSET_PRECISION) {
            return p;
        }
        if (p < 1) {
            return 1;
        }
        return maxPrecision > 0 && p > maxPrecision ? maxPrecision : p;
    }

    public int clampScale(int s) {
        if (!scale || s == ColumnMeta.UNSET_SCALE) {
            return s;
        }
        return s < minScale ? minScale : (s > maxScale ? maxScale : s);
    }
}
