/*
 * Builds one ultrasound region from a DICOM sequence item, turning each of seventeen tags into a
 * boxed number field so that a value with no data can stay null. Callers create a Builder, call
 * buildFromDicomTag with the item, then build(), which refuses a region whose spatial format is
 * null. Jackson leaves null fields out when it writes the object, so tags that yield no value do
 * not appear in the output.
 */
package com.ellerel.meddream.result;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.MissingDicomTagException;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UltrasoundRegion {

    private Integer regionSpatialFormat;
    private Integer regionDataType;
    private Long regionFlags;
    private Long regionLocationMinX0;
    private Long regionLocationMinY0;
    private Long regionLocationMaxX1;
    private Long regionLocationMaxY1;
    private Long referencePixelX0;
    private Long referencePixelY0;
    private Integer physicalUnitsXDirection;
    private Integer physicalUnitsYDirection;
    private Double referencePixelPhysicalValueX;
    private Double referencePixelPhysicalValueY;
    private Double physicalDeltaX;
    private Double physicalDeltaY;
    private Long transducerFrequency;
    private Long pulseRepetitionFrequency;

    /**
     * Private, so the Builder is the only way to create one, and every field starts null.
     */
    private UltrasoundRegion() {
    }

    public Integer getRegionSpatialFormat() {
        return regionSpatialFormat;
    }

    public Integer getRegionDataType() {
        return regionDataType;
    }

    public Long getRegionFlags() {
        return regionFlags;
    }

    public Long getRegionLocationMinX0() {
        return regionLocationMinX0;
    }

    public Long getRegionLocationMinY0() {
        return regionLocationMinY0;
    }

    public Long getRegionLocationMaxX1() {
        return regionLocationMaxX1;
    }

    public Long getRegionLocationMaxY1() {
        return regionLocationMaxY1;
    }

    public Long getReferencePixelX0() {
        return referencePixelX0;
    }

    public Long getReferencePixelY0() {
        return referencePixelY0;
    }

    public Integer getPhysicalUnitsXDirection() {
        return physicalUnitsXDirection;
    }

    public Integer getPhysicalUnitsYDirection() {
        return physicalUnitsYDirection;
    }

    public Double getReferencePixelPhysicalValueX() {
        return referencePixelPhysicalValueX;
    }

    public Double getReferencePixelPhysicalValueY() {
        return referencePixelPhysicalValueY;
    }

    public Double getPhysicalDeltaX() {
        return physicalDeltaX;
    }

    public Double getPhysicalDeltaY() {
        return physicalDeltaY;
    }

    public Long getTransducerFrequency() {
        return transducerFrequency;
    }

    public Long getPulseRepetitionFrequency() {
        return pulseRepetitionFrequency;
    }

    public static final class Builder {

        /**
         * The single region that buildFromDicomTag fills and build() returns.
         */
        private final UltrasoundRegion regions = new UltrasoundRegion();

        public Builder() {
        }

        /**
         * Flattens the item's values into a map keyed by tag code and reads each field from its
         * own key; a key not in the map gives map.get a null, which is passed on to the TagUtils
         * reader. Every field is assigned on each call, so a second call replaces all values from
         * the first item rather than merging with them.
         */
        public Builder buildFromDicomTag(ListItem listItem) {
            Map<String, DicomTag> map = TagUtils.toMap(listItem.getValues());
            // The Integer, Long and Double readers match each field's declared type; swapping one
            // changes the type stored and what Jackson writes.
            this.regions.regionSpatialFormat = TagUtils.getInteger(map.get("00186012"));
            this.regions.regionDataType = TagUtils.getInteger(map.get("00186014"));
            this.regions.regionFlags = TagUtils.getLong(map.get("00186016"));
            this.regions.regionLocationMinX0 = TagUtils.getLong(map.get("00186018"));
            this.regions.regionLocationMinY0 = TagUtils.getLong(map.get("0018601A"));
            this.regions.regionLocationMaxX1 = TagUtils.getLong(map.get("0018601C"));
            this.regions.regionLocationMaxY1 = TagUtils.getLong(map.get("0018601E"));
            this.regions.referencePixelX0 = TagUtils.getLong(map.get("00186020"));
            this.regions.referencePixelY0 = TagUtils.getLong(map.get("00186022"));
            this.regions.physicalUnitsXDirection = TagUtils.getInteger(map.get("00186024"));
            this.regions.physicalUnitsYDirection = TagUtils.getInteger(map.get("00186026"));
            this.regions.referencePixelPhysicalValueX = TagUtils.getDouble(map.get("00186028"));
            this.regions.referencePixelPhysicalValueY = TagUtils.getDouble(map.get("0018602A"));
            this.regions.physicalDeltaX = TagUtils.getDouble(map.get("0018602C"));
            this.regions.physicalDeltaY = TagUtils.getDouble(map.get("0018602E"));
            this.regions.transducerFrequency = TagUtils.getLong(map.get("00186030"));
            this.regions.pulseRepetitionFrequency = TagUtils.getLong(map.get("00186032"));
            return this;
        }

        /**
         * Must follow buildFromDicomTag: without it the spatial format is still null and this
         * throws. Only that one field is checked, so any other may be null in the returned object,
         * which is the builder's own instance rather than a copy.
         */
        public UltrasoundRegion build() throws MissingDicomTagException {
            /* Check mandatory fields. */
            if (null == this.regions.regionSpatialFormat) {
                throw new MissingDicomTagException(2, "UltrasoundRegion: tag '00186012' is missing.");
            }
            return this.regions;
        }
    }

}
