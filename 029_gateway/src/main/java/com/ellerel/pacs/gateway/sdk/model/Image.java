package com.ellerel.pacs.gateway.sdk.model;

public class Image extends AttributeHolder
{
    public Image(String uid)
    {
        super(uid);
        setAttribute(Tags.SOP_INSTANCE_UID, uid);
    }
}
