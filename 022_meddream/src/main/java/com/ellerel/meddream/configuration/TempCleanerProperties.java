/*
 * Holds the temp cleaner's run interval and the list of items to clean, bound from
 * com.ellerel.temp-cleaner.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.service.temp.types.TempItem;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ValidatedConfigurationProperties
@ConfigurationProperties("com.ellerel.temp-cleaner")
public class TempCleanerProperties {

    /**
     * The default of 0 fails the > 0 condition on ScheduleConfiguration's cleanTemp bean. Cleaning
     * stays off unless a positive rate is set.
     */
    private long cleanRateMilliSec = 0;

    private List<TempItem> tempItems = new ArrayList<>();

    public long getCleanRateMilliSec() {
        return cleanRateMilliSec;
    }

    public void setCleanRateMilliSec(long cleanRateMilliSec) {
        this.cleanRateMilliSec = cleanRateMilliSec;
    }

    public List<TempItem> getTempItems() {
        return tempItems;
    }

    public void setTempItems(List<TempItem> tempItems) {
        // A null list is replaced with an empty one, so getTempItems never returns null.
        if (tempItems == null) {
            tempItems = new ArrayList<>();
        }
        this.tempItems = tempItems;
    }

    @Override
    public String toString() {
        return "{" +
                "cleanRateSec=" + cleanRateMilliSec +
                ", tempItems=" + tempItems +
                '}';
    }
}
