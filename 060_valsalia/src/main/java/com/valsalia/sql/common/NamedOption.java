package com.valsalia.sql.common;

public abstract class NamedOption implements NamedValue {
    private String name = null;
    private boolean enabled = false;
    private boolean extended = false;
    private String extraValue = null;

    /**
     * @param name
     * @param enabled
     * @param extended whether the extra value is kept.
     * @param extra the extra value, stored only when extended is true.
     */
    public NamedOption(String name, boolean enabled, boolean extended, String extra) {
	this.name = name;
	this.enabled = enabled;
	// When extended is false, extended and extraValue keep their defaults, so extra is dropped and
	// getExtraValue returns null.
	if (extended) {
	    this.extended = extended;
	    extraValue = extra;
	}
    }

    public final String getName() {
	return name;
    }

    public final boolean isEnabled() {
	return enabled;
    }

    public final void setEnabled(boolean flag) {
	this.enabled = flag;

    }

    public final String getExtraValue() {
	return extraValue;
    }

    /**
     * <br>
     * whether this option carries an extra value.
     * </br>
     * 
     * @return boolean
     */
    public final boolean isExtended() {
	return extended;
    }

    /**
     * <br>
     * equals
     * </br>
     * 
     * @param obj
     *            Object
     * @return boolean
     */
    public final boolean equals(Object obj) {
	// Equality is by name alone and is case-sensitive. It matches either another option or a plain
	// String. A null name raises NullPointerException.
	if (obj instanceof NamedOption)
	    return name.equals(((NamedOption) obj).name);
	if (obj instanceof String)
	    return name.equals((String) obj);
	return false;
    }

    /**
     * <br>
     * hashCode, consistent with equals: derived from the name alone.
     * </br>
     * 
     * @return int
     */
    public final int hashCode() {
	return name == null ? System.identityHashCode(this) : name.hashCode();
    }
}
