package com.ellerel.pacs.gateway.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Series extends AttributeHolder
{
    private final List<Image> images = new ArrayList<>();

    public Series(String uid)
    {
        super(uid);
        setAttribute(Tags.SERIES_INSTANCE_UID, uid);
    }

    /**
     * The live list, in the order the images were added.
     */
    public List<Image> getImages()
    {
        return this.images;
    }

    public boolean hasImage(String imageUid)
    {
        return this.images.stream().anyMatch(i -> i.getUid().equals(imageUid));
    }

    public void addImage(Image image)
    {
        this.images.add(image);
    }
}
