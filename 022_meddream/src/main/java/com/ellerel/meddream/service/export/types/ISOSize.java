package com.ellerel.meddream.service.export.types;

/**
 * A volume size offered for ISO export; size is in bytes, 0 meaning unlimited.
 */
public class ISOSize {
    private String id;
    private String name;
    private long size;

    public ISOSize() {
    }

    public ISOSize(String id, String name, long size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
