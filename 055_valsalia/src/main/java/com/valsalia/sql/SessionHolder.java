/*
 * Pairs a ConditionMatcher parent with a SlotTable handle, both set by the constructor.
 */
package com.valsalia.sql;

class SessionHolder
{

    protected ConditionMatcher parent = null;
    protected transient SlotTable handle = null;

    protected SessionHolder(ConditionMatcher parent, SlotTable handle)
    {
        this.parent = parent;
        this.handle = handle;
    }
}
