/*
 * Models one column data type. It holds a template string, a JDBC type code and a TypeSpec that
 * collects precision and scale ranges, a nullability constraint and extra validators. validate
 * checks a requested size and scale against those rules and, if they pass, builds the SQL type
 * text from the template. A static counter gives each instance a creation ordinal, which serves as
 * its hash code.
 */
package com.valsalia.data.export.jdbc.types;

import com.valsalia.data.export.util2.StringUtil;

/**
 * 专用数据类型,可以设置精度和刻度的取值范围,并据此验证和生成类型说明
 */

public class DataType extends AbstractColumnType {
    boolean caseSensitive = false;
    private static int instanceCount = 0;
    private int ordinal;
    private TypeSpec rules = new TypeSpec();

    public DataType(String template) {
        setTemplate(template);
        // The ordinal is read before the counter increments, so the first DataType gets 0 and the
        // next gets 1.
        ordinal = instanceCount++;
    }

    public DataType(String template, int jdbcType) {
        this(template);
        // The JDBC code is kept in the inherited sentinel field.
        sentinel=jdbcType;

        // Only a template spelled exactly "Unkonown" is made non-searchable, which makes the
        // registry's getSupportedTypes leave it out.
        if (template.equals("Unkonown")) {
            setSearchable(false);
            setVariable(false);
        }
    }

    protected void setSizeRange(int min, int max) {
        rules.setPrecisionRange(min, max);
    }

    protected void setValidator(PrecisionValidator validator) {
        if (rules != null) {
            rules.addValidator(validator);
        }
    }

    /**
     * 模板中含有"?"时依次用精度和刻度替换,否则在类型名后追加括号中的精度和刻度
     */
    private String buildSpec(String pr, String sc) {
        int loc=-1;
        String s = this.template;
		// loc holds the position of the first '?'. It lets the scale-only branch check whether a
		// second placeholder exists.
		if ((loc=s.indexOf("?")) >= 0) {
            if (pr == null || sc == null) {
                if (pr != null) {
                    s = StringUtil.replaceFirst(s, "?", pr);
                }
                else if (sc != null) {
                    // Scale only, with two placeholders: the first placeholder is blanked so that
                    // the scale lands in the second slot.
                    if (s.indexOf("?",loc+1)>=0)
                        s = StringUtil.replaceFirst(s, "?", "");
                    s = StringUtil.replaceFirst(s, "?", sc);
                }
            }
            else {
                s = StringUtil.replaceFirst(s, "?", pr);
                s = StringUtil.replaceFirst(s, "?", sc);

            }
            s = StringUtil.replaceAll(s, "?", "");
            // Leftover placeholders are erased, and an empty bracket pair is then dropped.
            s = StringUtil.replaceAll(s, "()", "");
        }
        else {
            // Plain template: the type name is followed by the precision, for example CHAR with
            // "10" gives "CHAR(10)".
            if (pr != null)
                s = s + "(" + pr;
            // The scale is appended only when precision is present and rules.isBounded() is true,
            // so NUMERIC with 10 and 2 gives "NUMERIC(10,2)".
            if (pr != null && sc != null && rules.isBounded())
                s = s + "," + sc;
            if (pr != null)
                s = s + ")";
        }
        return s;
    }

    public boolean isPrecisionAdjustable() {
        // Reports the package-visible caseSensitive flag, which starts false.
        return caseSensitive;
    }

    public String getTypeName() {
        return this.sqlName;
    }

    public TypeRules getTypeSpec() {
        return rules;
    }

    public final String validate(int columnSize, int scale) throws InvalidTypeException {
        // A type that is neither bounded nor signed skips validation entirely and returns the raw
        // template for any size and scale.
        if (!rules.isBounded() && !rules.isSigned()) {
            return this.template;
        }

        // A null result means the rules accept the values. Otherwise the message is thrown as
        // InvalidTypeException.
        String r = rules.validate(columnSize, scale);
        if (r == null) {
            // -1234567 表示未设置
            return buildSpec(columnSize == -1234567 ? null : String.valueOf(columnSize),
                             scale == -1234567 ? null : String.valueOf(scale));
        } else {
            throw new InvalidTypeException(r);
        }
    }

    public int hashCode() {
        return ordinal;
    }

    public boolean isScaleAdjustable() {
        return false;
    }

    public void setNullability(int nullability) {

        // The int code is converted to TypeFlags and stored on the rules as a constraint.
        TypeFlags flags= TypeFlags.fromFlags(nullability);
        rules.setConstraint(flags);
    }

    public void setScaleRange(int min, int max) {
        rules.setScaleRange(min, max);
    }

}
