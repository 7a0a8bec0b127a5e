package com.ellerel.pacs.gateway.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * UID and tag-keyed attributes shared by Study, Series and Image. Each one's constructor
 * also sets its UID as its UID attribute (Tags.STUDY_INSTANCE_UID, SERIES_INSTANCE_UID,
 * SOP_INSTANCE_UID), the tag by which the back end reads it.
 */
abstract class AttributeHolder
{
    private final String uid;
    private final Map<Integer, Object> attributes = new HashMap<>();

    AttributeHolder(String uid)
    {
        this.uid = uid;
    }

    public String getUid()
    {
        return this.uid;
    }

    public Object getAttribute(int tag)
    {
        return this.attributes.get(tag);
    }

    public <T> T getAttribute(int tag, Class<T> type)
    {
        return type.cast(this.attributes.get(tag));
    }

    public void setAttribute(int tag, Object value)
    {
        this.attributes.put(tag, value);
    }

    public boolean hasAttribute(int tag)
    {
        return this.attributes.containsKey(tag);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + this.uid + "]" + this.attributes;
    }
}
