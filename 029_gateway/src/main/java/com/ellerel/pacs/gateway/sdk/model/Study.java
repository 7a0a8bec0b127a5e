package com.ellerel.pacs.gateway.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Study extends AttributeHolder
{
    private final List<Series> series = new ArrayList<>();

    public Study(String uid)
    {
        super(uid);
        setAttribute(Tags.STUDY_INSTANCE_UID, uid);
    }

    /**
     * The live list, in the order the series were added.
     */
    public List<Series> getSeries()
    {
        return this.series;
    }

    public Series getSeries(String seriesUid)
    {
        return this.series.stream().filter(s -> s.getUid().equals(seriesUid)).findFirst().orElse(null);
    }

    public boolean hasSeries(String seriesUid)
    {
        return getSeries(seriesUid) != null;
    }

    public void addSeries(Series series)
    {
        this.series.add(series);
    }
}
