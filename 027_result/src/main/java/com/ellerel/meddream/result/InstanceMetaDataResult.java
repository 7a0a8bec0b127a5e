/*
 * Holds per-instance image metadata for JSON server responses, filled by a nested Builder from a
 * map keyed by eight-character tag strings. buildFromJdtMap reads each tag through TagUtils into a
 * field and hands window values, the series number and the nested sequences to helper methods or
 * other builders. The with... methods can then override single fields. build() checks that four
 * UIDs are non-empty and returns the builder's own instance, which Jackson serializes through the
 * getters; equality and hashing use only the SOP instance, study and series UIDs.
 */
package com.ellerel.meddream.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.meddream.Anonymizable;
import com.ellerel.meddream.MissingDicomTagException;
import com.ellerel.toolkit.jdt.image.ImageUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used for json serialization of server responses.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceMetaDataResult implements Anonymizable {

    /**
     * Used by the builder to log tag data that it skips rather than failing the whole result.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(InstanceMetaDataResult.class);

    private String transferSyntaxUID;
    private String imageType;
    private String bodyPartExamined;
    private String sopClassUID;
    private String sopInstanceUID;
    private String studyDate;
    private String studyTime;
    private Double sliceThickness;
    private String modality;
    private Double frameTime;
    private Double gantryDetectorTilt;
    private String rotationDirection;
    private Integer seriesNumber;
    private Integer instanceNumber;
    private String studyInstanceUID;
    private String seriesInstanceUID;
    private List<Double> imagePositionPatient;
    private List<Double> imageOrientationPatient;
    private String frameOfReferenceUID;
    private Integer samplesPerPixel;
    private String photometricInterpretation;
    private Integer numberOfFrames;
    private Integer rows;
    private Integer columns;
    private Integer bitsAllocated;
    private Integer bitsStored;
    private Integer pixelRepresentation;
    private List<Double> pixelSpacing;
    private List<Double> imagerPixelSpacing;
    private List<Double> nominalScannedPixelSpacing;
    private List<Double> windowCenter;
    private List<Double> windowWidth;
    private Double rescaleIntercept;
    private Double rescaleSlope;
    private String rescaleType;
    /**
     * Jackson writes this property as "voiLUTFunction" instead of the name it would derive from
     * getVoiLutFunction.
     */
    @JsonProperty("voiLUTFunction")
    private String voiLutFunction;
    private String windowCenterWidthExplanation;
    private String units;
    private String accessionNumber;
    private String patientID;
    private String viewPosition;
    private String patientOrientation;
    private String imageLaterality;
    private Integer echoNumber;
    private Double diffusionBValue;
    private Integer acquisitionNumber;
    private Integer minPixelValue;
    private Integer maxPixelValue;
    private Integer wlMinPixelValue;
    private Integer wlMaxPixelValue;
    /**
     * Set by buildFromJdtMap to a ViewPortLabels built with nothing set; withViewPortLabels can
     * replace it afterwards.
     */
    private ViewPortLabels viewPortLabels;
    private Double suvBwScaleFactor;
    /**
     * Holds a ColorLut only when the color LUT tags were present and built without error;
     * otherwise it stays null and NON_EMPTY leaves it out of the JSON.
     */
    private Object colorLut;
    /**
     * Null when the source map has no ultrasound-region tag; an empty list when the tag has no
     * items, which NON_EMPTY also leaves out of the JSON.
     */
    private List<UltrasoundRegion> sequenceOfUltrasoundRegions;
    /**
     * Typed as Object but set only to an ArrayList of VoiLut by buildFromJdtMap.
     */
    private Object voiLut;

    /**
     * Private, so only the nested Builder creates instances, and with no setters every field
     * except patientID (see anonymize) is written only by the Builder.
     */
    private InstanceMetaDataResult() {
    }

    /**
     * Replaces the Patient ID with "0".
     */
    @Override
    public void anonymize() {
        this.patientID = "0";
    }

    public String getTransferSyntaxUID() {
        return transferSyntaxUID;
    }

    public String getImageType() {
        return imageType;
    }

    public String getBodyPartExamined() {
        return bodyPartExamined;
    }

    public String getSopClassUID() {
        return sopClassUID;
    }

    public String getSopInstanceUID() {
        return sopInstanceUID;
    }

    public String getStudyDate() {
        return studyDate;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public Double getSliceThickness() {
        return sliceThickness;
    }

    public String getModality() {
        return modality;
    }

    public Double getFrameTime() {
        return frameTime;
    }

    public Double getGantryDetectorTilt() {
        return gantryDetectorTilt;
    }

    public String getRotationDirection() {
        return rotationDirection;
    }

    /**
     * Declared as Object although the field is a List of UltrasoundRegion; Jackson serializes it
     * as a list either way.
     */
    public Object getSequenceOfUltrasoundRegions() {
        return sequenceOfUltrasoundRegions;
    }

    public Integer getSeriesNumber() {
        return seriesNumber;
    }

    public Integer getInstanceNumber() {
        return instanceNumber;
    }

    public String getStudyInstanceUID() {
        return studyInstanceUID;
    }

    public String getSeriesInstanceUID() {
        return seriesInstanceUID;
    }

    public List<Double> getImagePositionPatient() {
        return imagePositionPatient;
    }

    public List<Double> getImageOrientationPatient() {
        return imageOrientationPatient;
    }

    public String getFrameOfReferenceUID() {
        return frameOfReferenceUID;
    }

    public Integer getSamplesPerPixel() {
        return samplesPerPixel;
    }

    public String getPhotometricInterpretation() {
        return photometricInterpretation;
    }

    public Integer getNumberOfFrames() {
        return numberOfFrames;
    }

    public Integer getRows() {
        return rows;
    }

    public Integer getColumns() {
        return columns;
    }

    public Integer getBitsAllocated() {
        return bitsAllocated;
    }

    public Integer getBitsStored() {
        return bitsStored;
    }

    public Integer getPixelRepresentation() {
        return pixelRepresentation;
    }

    public List<Double> getPixelSpacing() {
        return pixelSpacing;
    }

    public List<Double> getImagerPixelSpacing() {
        return imagerPixelSpacing;
    }

    public List<Double> getNominalScannedPixelSpacing() {
        return nominalScannedPixelSpacing;
    }

    public List<Double> getWindowCenter() {
        return windowCenter;
    }

    public List<Double> getWindowWidth() {
        return windowWidth;
    }

    public Double getRescaleIntercept() {
        return rescaleIntercept;
    }

    public Double getRescaleSlope() {
        return rescaleSlope;
    }

    public String getRescaleType() {
        return rescaleType;
    }

    public String getVoiLutFunction() {
        return voiLutFunction;
    }

    public String getWindowCenterWidthExplanation() {
        return windowCenterWidthExplanation;
    }

    public String getUnits() {
        return units;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public String getPatientID() {
        return patientID;
    }

    public String getViewPosition() {
        return viewPosition;
    }

    public String getPatientOrientation() {
        return patientOrientation;
    }

    public String getImageLaterality() {
        return imageLaterality;
    }

    public Integer getEchoNumber() {
        return echoNumber;
    }

    public Double getDiffusionBValue() {
        return diffusionBValue;
    }

    public Integer getAcquisitionNumber() {
        return acquisitionNumber;
    }

    public Integer getMinPixelValue() {
        return minPixelValue;
    }

    public Integer getMaxPixelValue() {
        return maxPixelValue;
    }

    public Integer getWlMinPixelValue() {
        return wlMinPixelValue;
    }

    public Integer getWlMaxPixelValue() {
        return wlMaxPixelValue;
    }

    public ViewPortLabels getViewPortLabels() {
        return viewPortLabels;
    }

    public Double getSuvBwScaleFactor() {
        return suvBwScaleFactor;
    }

    public Object getColorLut() {
        return colorLut;
    }

    public Object getVoiLut() {
        return voiLut;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        InstanceMetaDataResult that = (InstanceMetaDataResult) o;
        // Two results with the same three UIDs are equal even if every other field differs, and
        // two null values of one UID count as equal through Objects.equals.
        return Objects.equals(sopInstanceUID, that.sopInstanceUID) &&
                Objects.equals(studyInstanceUID, that.studyInstanceUID) &&
                Objects.equals(seriesInstanceUID, that.seriesInstanceUID);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal results always share a hash
        // code in sets and maps.
        return Objects.hash(sopInstanceUID, studyInstanceUID, seriesInstanceUID);
    }

    public static final class Builder {
        /**
         * One instance per Builder; each with... call and buildFromJdtMap mutate it in place, and
         * build() returns this same object rather than a copy.
         */
        private final InstanceMetaDataResult result;

        public Builder() {
            this.result = new InstanceMetaDataResult();
        }

        /**
         * Overwrites every field it reads, so calling a with... method before this one loses that
         * value, while calling it afterwards wins. A tag absent from the map goes to TagUtils as
         * null. The UIDs are not checked here; that happens only in build().
         */
        public Builder buildFromJdtMap(Map<String, DicomTag> map) throws MissingDicomTagException {
            this.result.sopClassUID = TagUtils.getString(map.get("00080016"));
            this.result.sopInstanceUID = TagUtils.getString(map.get("00080018"));
            this.result.studyInstanceUID = TagUtils.getString(map.get("0020000D"));
            this.result.seriesInstanceUID = TagUtils.getString(map.get("0020000E"));
            this.result.transferSyntaxUID = TagUtils.getString(map.get("00020010"));
            // Uses the plural getStrings helper, which still returns one String for the imageType
            // field; windowCenterWidthExplanation is read the same way.
            this.result.imageType = TagUtils.getStrings(map.get("00080008"));
            this.result.bodyPartExamined = TagUtils.getString(map.get("00180015"));
            this.result.studyDate = TagUtils.getString(map.get("00080020"));
            this.result.studyTime = TagUtils.getString(map.get("00080030"));
            this.result.sliceThickness = TagUtils.getDouble(map.get("00180050"));
            this.result.modality = TagUtils.getString(map.get("00080060"));
            this.result.frameTime = TagUtils.getDouble(map.get("00181063"));
            this.result.gantryDetectorTilt = TagUtils.getDouble(map.get("00181120"));
            this.result.rotationDirection = TagUtils.getString(map.get("00181140"));
            // Goes through getSeriesNumber so that a series number stored as text still becomes an
            // Integer instead of failing the whole build.
            this.result.seriesNumber = getSeriesNumber(map);
            this.result.instanceNumber = TagUtils.getInteger(map.get("00200013"));
            this.result.imagePositionPatient = TagUtils.getDoubles(map.get("00200032"));
            this.result.imageOrientationPatient = TagUtils.getDoubles(map.get("00200037"));
            this.result.frameOfReferenceUID = TagUtils.getString(map.get("00200052"));
            this.result.samplesPerPixel = TagUtils.getInteger(map.get("00280002"));
            this.result.photometricInterpretation = TagUtils.getString(map.get("00280004"));
            this.result.numberOfFrames = TagUtils.getInteger(map.get("00280008"));
            this.result.rows = TagUtils.getInteger(map.get("00280010"));
            this.result.columns = TagUtils.getInteger(map.get("00280011"));
            this.result.bitsAllocated = TagUtils.getInteger(map.get("00280100"));
            this.result.bitsStored = TagUtils.getInteger(map.get("00280101"));
            this.result.pixelRepresentation = TagUtils.getInteger(map.get("00280103"));
            this.result.pixelSpacing = TagUtils.getDoubles(map.get("00280030"));
            this.result.imagerPixelSpacing = TagUtils.getDoubles(map.get("00181164"));
            this.result.nominalScannedPixelSpacing = TagUtils.getDoubles(map.get("00182010"));
            // Window center and width get their own methods because each can come from a nested
            // item instead of the top-level map.
            this.withWindowCenter(map);
            this.withWindowWidth(map);
            this.result.rescaleIntercept = TagUtils.getDouble(map.get("00281052"));
            this.result.rescaleSlope = TagUtils.getDouble(map.get("00281053"));
            this.result.rescaleType = TagUtils.getString(map.get("00281054"));
            this.result.voiLutFunction = TagUtils.getString(map.get("00281056"));
            this.result.windowCenterWidthExplanation = TagUtils.getStrings(map.get("00281055"));
            this.result.units = TagUtils.getString(map.get("00541001"));
            this.result.accessionNumber = TagUtils.getString(map.get("00080050"));
            this.result.patientID = TagUtils.getString(map.get("00100020"));
            this.result.viewPosition = TagUtils.getString(map.get("00185101"));
            this.result.patientOrientation = TagUtils.getString(map.get("00200020"));
            this.result.imageLaterality = TagUtils.getString(map.get("00200062"));
            this.result.echoNumber = TagUtils.getInteger(map.get("00180086"));
            this.result.diffusionBValue = TagUtils.getDouble(map.get("00189087"));
            this.result.acquisitionNumber = TagUtils.getInteger(map.get("00200012"));
            // Gives every result a default ViewPortLabels so the field is never null unless
            // withViewPortLabels later sets it to null.
            this.result.viewPortLabels = new ViewPortLabels.Builder().build();

            // Each ListItem in the sequence becomes one UltrasoundRegion, kept in the same order;
            // this loop has no try, so a failing region build propagates out of buildFromJdtMap.
            DicomTag sequenceOfUltrasoundRegions = map.get("00186011");
            if (sequenceOfUltrasoundRegions != null) {
                List<ListItem> listItems = sequenceOfUltrasoundRegions.getValues();
                this.result.sequenceOfUltrasoundRegions = new ArrayList<>();
                for (ListItem listItem : listItems) {
                    result.sequenceOfUltrasoundRegions.add(new UltrasoundRegion.Builder().buildFromDicomTag(listItem).build());
                }
            }

            // Failures here are only logged. Because the list is assigned before the loop, a
            // failure on the third item leaves voiLut holding the two items already built.
            DicomTag sequenceOfVoiLuts = map.get("00283010");
            if (sequenceOfVoiLuts != null) {
                try {
                    List<ListItem> listItems = sequenceOfVoiLuts.getValues();
                    this.result.voiLut = new ArrayList<VoiLut>();
                    for (ListItem listItem : listItems) {
                        ((List<VoiLut>) this.result.voiLut).add(new VoiLut.Builder().buildFromDicomTag(listItem).build());
                    }
                } catch (Exception e) {
                    LOGGER.error("Incorrect voiLut tags", e);
                }
            }

            // The color LUT is built from the whole map, not one sequence item, and only when
            // TagUtils.hasColorLutTags reports the needed tags; an exception is logged and
            // colorLut stays null.
            if (TagUtils.hasColorLutTags(map)) {
                try {
                    this.result.colorLut = new ColorLut.Builder().buildFromDicomTag(map).build();
                } catch (Exception e) {
                    LOGGER.error("Incorrect colorLut tags", e);
                }
            }

            // The "TAG-CODE-CALCULATED" entry is read as a sequence whose first item's values are
            // turned into a map. The SUV factor, minPixelValue and maxPixelValue are set only when
            // this entry exists; ImageUtils takes the full map and 0 as its second argument.
            if (map.containsKey("TAG-CODE-CALCULATED")) {
                Map<String, DicomTag> calculatedTags = TagUtils.toMap(((ListItem) map.get("TAG-CODE-CALCULATED").getValues().get(0)).getValues());
                this.result.suvBwScaleFactor = TagUtils.getDouble(calculatedTags.get("TAG-CODE-SUV-BW-SCALE-FACTOR"));
                this.result.minPixelValue = ImageUtils.getMinPixelValue(map, 0);
                this.result.maxPixelValue = ImageUtils.getMaxPixelValue(map, 0);
            }
            return this;
        }

        public Builder withWindowCenter(Map<String, DicomTag> map) {
            // Looks for "00289132" inside the map built from "52009229" and calls the result
            // tomoSynthesis. If that nested map has entries, the center comes only from it, even
            // when its "00281050" is missing; otherwise the top-level "00281050" is used.
            Map<String, DicomTag> tomoSynthesis = TagUtils.toMap(TagUtils.toMap(map.get("52009229")).get("00289132"));
            if (!tomoSynthesis.isEmpty()) {
                this.result.windowCenter = TagUtils.getDoubles(tomoSynthesis.get("00281050"));
            } else {
                this.result.windowCenter = TagUtils.getDoubles(map.get("00281050"));
            }
            return this;
        }

        public Builder withWindowWidth(Map<String, DicomTag> map) {
            // Same choice as withWindowCenter but for "00281051", so center and width always come
            // from the same level whenever both tags sit at that level.
            Map<String, DicomTag> tomoSynthesis = TagUtils.toMap(TagUtils.toMap(map.get("52009229")).get("00289132"));
            if (!tomoSynthesis.isEmpty()) {
                this.result.windowWidth = TagUtils.getDoubles(tomoSynthesis.get("00281051"));
            } else {
                this.result.windowWidth = TagUtils.getDoubles(map.get("00281051"));
            }
            return this;
        }

        /**
         * Returns null when the value is absent or cannot be read, and logs at warn level instead
         * of throwing.
         */
        private Integer getSeriesNumber(Map<String, DicomTag> map) {
            Integer ret = null;
            try {
                // For example, a numeric value 12 returns 12 directly, while a value held as text
                // makes getInteger throw ClassCastException and goes to the string path below.
                ret = TagUtils.getInteger(map.get("00200011"));
            } catch (ClassCastException e) {
                // value is not stored as a number; try parsing it from its string form
                try {
                    // Text "12" parses to 12. An empty string skips parsing and leaves null. Text
                    // "abc" makes Integer.valueOf throw NumberFormatException, which the catch
                    // below logs, returning null.
                    String value = TagUtils.getString(map.get("00200011"));
                    if (!StringUtils.isEmpty(value)) {
                        ret = Integer.valueOf(value);
                    }
                } catch (Exception e1) {
                    LOGGER.warn(e1.getMessage(), e1);
                }
            } catch (Exception e) {
                // Any exception other than ClassCastException from the first read is logged, with
                // no string fallback.
                LOGGER.warn(e.getMessage(), e);
            }
            return ret;
        }

        /**
         * Can be called after buildFromJdtMap to replace the default labels it sets.
         */
        public Builder withViewPortLabels(ViewPortLabels viewPortLabels) {
            this.result.viewPortLabels = viewPortLabels;
            return this;
        }

        /**
         * Like the following with... methods, this sets one field and returns the builder so calls
         * can be chained; build() still checks the value.
         */
        public Builder withSopClassUID(String value) {
            this.result.sopClassUID = value;
            return this;
        }

        public Builder withSopInstanceUID(String value) {
            this.result.sopInstanceUID = value;
            return this;
        }

        public Builder withStudyInstanceUID(String value) {
            this.result.studyInstanceUID = value;
            return this;
        }

        public Builder withSeriesInstanceUID(String value) {
            this.result.seriesInstanceUID = value;
            return this;
        }

        public Builder withTransferSyntaxUID(String value) {
            this.result.transferSyntaxUID = value;
            return this;
        }

        public InstanceMetaDataResult build() throws MissingDicomTagException {
            // Checks run in order and stop at the first failure, so with both sopClassUID and
            // studyInstanceUID empty only '00080016' is reported. StringUtils.isEmpty treats null
            // and "" alike, and every failure uses code 2.
            if (StringUtils.isEmpty(this.result.sopClassUID)) {
                throw new MissingDicomTagException(2, "InstantMetadataResult: " + "tag '00080016' is missing.");
            }
            if (StringUtils.isEmpty(this.result.sopInstanceUID)) {
                throw new MissingDicomTagException(2, "InstantMetadataResult: " + "tag '00080018' is missing.");
            }
            if (StringUtils.isEmpty(this.result.studyInstanceUID)) {
                throw new MissingDicomTagException(2, "InstantMetadataResult: " + "tag '0020000D' is missing.");
            }
            if (StringUtils.isEmpty(this.result.seriesInstanceUID)) {
                throw new MissingDicomTagException(2, "InstantMetadataResult: " + "tag '0020000E' is missing.");
            }
            // Returns the same instance the builder keeps changing, so later with... calls on this
            // builder also change the returned object.
            return result;
        }
    }
}
