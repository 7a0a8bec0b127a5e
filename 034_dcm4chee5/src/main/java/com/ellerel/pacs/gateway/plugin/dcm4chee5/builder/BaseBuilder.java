/*
 * Holds six boolean flags that record which related tables a query must join, namely series,
 * patient, patient ID, instance, location and referring physician. Subclasses raise a flag as they
 * add a column that comes from that table, and the query assembler reads the flags back. Calling
 * clear lowers every flag so the same builder can be reused for another query.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

public class BaseBuilder {
    /*
      add tables when  subquery are needed
    */
    private boolean needSeries;
    private boolean needPatient;
    private boolean needPatientID;
    private boolean needInstance;
    private boolean needLocation;
    private boolean needReferringPhysician;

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

    public boolean isNeedPatientID() {
        return needPatientID;
    }

    public void setNeedPatientID(boolean needPatientID) {
        this.needPatientID = needPatientID;
    }

    public boolean isNeedInstance() {
        return needInstance;
    }

    public void setNeedInstance(boolean needInstance) {
        this.needInstance = needInstance;
    }

    public boolean isNeedLocation() {
        return needLocation;
    }

    public void setNeedLocation(boolean needLocation) {
        this.needLocation = needLocation;
    }

    public boolean isNeedReferringPhysician() {
        return needReferringPhysician;
    }

    public void setNeedReferringPhysician(boolean needReferringPhysician) {
        this.needReferringPhysician = needReferringPhysician;
    }

    /**
     * Lowers all six flags. FieldBuilder overrides this method and calls it after resetting its
     * own column state.
     */
    public void clear(){
        needSeries = false;
        needPatient = false;
        needPatientID = false;
        needInstance = false;
        needLocation = false;
        needReferringPhysician = false;
    }
}
