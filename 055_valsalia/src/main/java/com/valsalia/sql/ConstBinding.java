package com.valsalia.sql;

/**
 * Clause holding table information and a logical value
 */
class ConstBinding extends Clause {

    /**
     * Table information of this clause
     */
	protected com.valsalia.sql.common.TableInfo source;

    /**
     * Logical value of this clause
     */
    protected Boolean enabled;

    /**
     * @param s
     *            Table information of this clause
     * @param b
     *            Logical value of this clause
     */
    protected ConstBinding(com.valsalia.sql.common.TableInfo s, Boolean b) {
        // Kind code for this clause. The Boolean is stored as given, null included.
        kind = 66; // clause kind code
        source = s;
        enabled = b;
    }
}
