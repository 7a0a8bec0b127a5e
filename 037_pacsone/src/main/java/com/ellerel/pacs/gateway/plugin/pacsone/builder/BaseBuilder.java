/*
 * Holds three flags that subclasses set when a chosen column or filter refers to series, patient
 * or instance data; all start false, and clear() sets all three back to false so one builder can
 * be reused.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder;

public class BaseBuilder {

    private boolean needSeries;
    private boolean needPatient;
    private boolean needInstance;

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

    public boolean isNeedInstance() {
        return needInstance;
    }

    public void setNeedInstance(boolean needInstance) {
        this.needInstance = needInstance;
    }

    public void clear() {
        needSeries = false;
        needPatient = false;
        needInstance = false;
    }

}
