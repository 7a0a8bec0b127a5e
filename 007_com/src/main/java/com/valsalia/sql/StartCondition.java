package com.valsalia.sql;

import com.valsalia.country.ValueRef;

/**
 * START WITH initial-condition CONNECT BY [NOCYCLE] recurse-condition of a query, as the planner
 * builds it: the two conditions in their written order, the start condition's filter on the
 * first source, the NOCYCLE flag and the LEVEL column shared by the statement's LEVEL references.
 */
class StartCondition {
    /** NOCYCLE. */
    boolean flag;
    Object first;
    Object second;
    /** The filter of second on the first source, when that source can evaluate it. */
    FilterCondition value;
    /** LEVEL, created on its first reference and starting at 1. */
    ValueRef levelColumn;
}
