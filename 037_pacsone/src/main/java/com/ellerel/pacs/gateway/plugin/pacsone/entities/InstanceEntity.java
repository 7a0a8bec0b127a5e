/*
 * Maps rows of the image table, one per instance, onto a read-only entity. Every column is marked
 * insertable and updatable false, so Hibernate reads these fields but never writes them.
 * SearchBuilder joins it to series through seriesUID.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "image")
public class InstanceEntity
{
    /**
     * The uuid column holds the SOP instance UID and serves as the primary key.
     */
    @Id
    @Column(name = "uuid", unique = true, insertable = false, updatable = false)
    private String sopInstanceUID;
    @Column(name = "sopclass", insertable = false, updatable = false)
    private String sopClassUID;
    @Column(name = "xfersyntax", insertable = false, updatable = false)
    private String transferSyntaxUID;
    /**
     * Frame count and instance number are mapped as strings, so callers parse them themselves if
     * they need numbers.
     */
    @Column(name = "numframes", insertable = false, updatable = false)
    private String numberOfFrames;
    /**
     * This column is matched against the series seriesInstanceUID in the instance join built by
     * SearchBuilder.
     */
    @Column(name = "seriesuid", insertable = false, updatable = false)
    private String seriesUID;
    /**
     * Holds the instance's stored path exactly as the table has it.
     */
    @Column(name = "path", insertable = false, updatable = false)
    private String path;
    @Column(name = "instance", insertable = false, updatable = false)
    private String instanceNumber;

    public String getSopInstanceUID()
    {
        return sopInstanceUID;
    }

    public void setSopInstanceUID(String sopInstanceUID)
    {
        this.sopInstanceUID = sopInstanceUID;
    }

    public String getSopClassUID()
    {
        return sopClassUID;
    }

    public void setSopClassUID(String sopClassUID)
    {
        this.sopClassUID = sopClassUID;
    }

    public String getTransferSyntaxUID()
    {
        return transferSyntaxUID;
    }

    public void setTransferSyntaxUID(String transferSyntaxUID)
    {
        this.transferSyntaxUID = transferSyntaxUID;
    }

    public String getSeriesUID()
    {
        return seriesUID;
    }

    public void setSeriesUID(String seriesUID)
    {
        this.seriesUID = seriesUID;
    }

    public String getNumberOfFrames()
    {
        return numberOfFrames;
    }
    public void setNumberOfFrames(String numberOfFrames)
    {
        this.numberOfFrames = numberOfFrames;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getInstanceNumber()
    {
        return instanceNumber;
    }

    public void setInstanceNumber(String instanceNumber)
    {
        this.instanceNumber = instanceNumber;
    }
}
