/*
 * Base for data types that keeps the type-name template in two forms, plus searchable and
 * variable-length flags; toString and isFixed are derived from these, while subclasses supply the
 * name, case sensitivity and precision rules.
 */
package com.valsalia.data.export.mapping3;

import com.valsalia.data.export.util.StringUtil;

abstract class AbstractDataType implements DataType {

    private boolean searchable = true;
    short displayWidth = 1;
    boolean variable = false;
    /**
     * Set to the JDBC type code by the two-argument SqlType constructor; it keeps DataType.UNSET
     * otherwise.
     */
    int unsetMarker = DataType.UNSET;


    protected String resolvedTemplate;

    protected String rawTemplate;

    /**
     * Keeps the raw template for later filling and strips every '?' and then every "()" to get the
     * display name, e.g. "CHAR(?)" becomes "CHAR()" and then "CHAR"; a template without '?' is
     * used unchanged.
     */
    protected void setTemplate(String template) {
        this.rawTemplate = template;
        if (template.indexOf("?") < 0)  {
            this.resolvedTemplate = this.rawTemplate;
        }
        else {
            template = StringUtil.remove(template, '?');
            template = StringUtil.replace(template,"()", "");
        }
        this.resolvedTemplate = template;
    }

    protected void setSearchable(final boolean value) {
        this.searchable = value;
    }

    protected void setVariable(final boolean value) {
        this.variable = value;
    }

    /**
     * Is data type have fixed length
     * @return boolean
     */
    public final boolean isFixed() {
        return !variable;
    }

    abstract public boolean isCaseSensitive();

    abstract public String getTypeName();


    abstract public TypeValidator getPrecisionSpec();

    abstract public String checkPrecision(int precision, int scale) throws PrecisionException;

    public final boolean isVariable() {
        return variable;
    }

    abstract public boolean isTimestamp();

    public boolean isSearchable() {
        return this.searchable;
    }
    public final String toString() {
        return this.getTypeName();
    }


}
