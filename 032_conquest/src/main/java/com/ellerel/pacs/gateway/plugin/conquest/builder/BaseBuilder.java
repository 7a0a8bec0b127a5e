package com.ellerel.pacs.gateway.plugin.conquest.builder;

/**
 * Flags that subclasses raise when a generated fragment references patient or series columns;
 * QueryBuilder joins those tables only when a flag is up. clear() lowers both again.
 */
public class BaseBuilder {

    private boolean needSeries;
    private boolean needPatient;

    public boolean isNeedSeries() {
        return needSeries;
    }

    public void setNeedSeries(boolean needSeries) {
        this.needSeries = needSeries;
    }

    public boolean isNeedPatient() {
        return needPatient;
    }

    public void setNeedPatient(boolean needPatient) {
        this.needPatient = needPatient;
    }

    public void clear() {
        needSeries = false;
        needPatient = false;
    }
}
