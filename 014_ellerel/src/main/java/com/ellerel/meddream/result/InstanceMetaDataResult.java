/*
 * Per-image metadata, serialized by Jackson, filled from a tag map keyed by eight-character hex
 * tag codes. Builder.buildFromJdtMap reads each scalar and list value through TagUtils, then adds
 * optional ultrasound regions, VOI LUTs, a color LUT and values from a calculated entry. Build
 * rejects the result if any of the four identifying UIDs is empty. Fields change after build only
 * through anonymize, which overwrites the patient ID, or through further calls on the same
 * Builder. Equality and hashing rest on the instance, study and series UIDs alone.
 */
package com.ellerel.meddream.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.meddream.Anonymizable;
import com.ellerel.meddream.Anonymization;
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
 * NON_EMPTY drops nulls, empty strings and empty lists from the JSON, so a tag that was absent and
 * one that was present but empty look the same to a client.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceMetaDataResult implements Anonymizable {

    /**
     * Used only by the Builder to log values that are dropped instead of failing the build: bad
     * VOI LUT or color LUT tags and an unparsable series number.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(InstanceMetaDataResult.class);

    private String transferSyntaxUID;
    /**
     * Read with getStrings, so a multi-valued tag is stored here as a single String;
     * windowCenterWidthExplanation is read the same way.
     */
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
    /**
     * Filled through getSeriesNumber, which tolerates the value arriving as text.
     */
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
    private String voiLUTFunction;
    private String windowCenterWidthExplanation;
    private String units;
    private String accessionNumber;
    private String patientID;
    private String viewPosition;
    private String patientOrientation;
    private String imageLaterality;
    /**
     * minPixelValue and maxPixelValue are set only when the map holds the calculated entry, from
     * ImageUtils with argument 0; otherwise they stay null and are left out of the JSON.
     */
    private Integer minPixelValue;
    private Integer maxPixelValue;
    private Integer wlMinPixelValue;
    private Integer wlMaxPixelValue;
    /**
     * buildFromJdtMap sets this to a default from ViewPortLabels.Builder; withViewPortLabels
     * replaces it.
     */
    private ViewPortLabels viewPortLabels;
    /**
     * Read from the calculated entry only, never from an ordinary tag key.
     */
    private Double suvBwScaleFactor;
    /**
     * Typed Object but holds a ColorLut or stays null; Jackson serializes it by its runtime type.
     */
    private Object colorLut;
    /**
     * Null when the ultrasound region tag is absent; otherwise holds one UltrasoundRegion per
     * sequence item, in item order.
     */
    private List<UltrasoundRegion> sequenceOfUltrasoundRegions;
    /**
     * Holds a raw List of VoiLut objects when the VOI LUT tag is present; it may be only partly
     * filled if an item failed.
     */
    private Object voiLut;

    /**
     * Private, so instances come only from the Builder, which writes the fields directly.
     */
    private InstanceMetaDataResult() {

    }


    /**
     * Only patientID is replaced, with the fixed ID constant; accession number, dates and UIDs are
     * kept, so equality is unaffected.
     */
    public void anonymize() {
        this.patientID = Anonymization.ANONYMIZE_PATIENT_ID;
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
     * Declared as Object although the field is a List of UltrasoundRegion, so callers must cast to
     * use it.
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

    /**
     * Without this, Jackson would name the property after the getter, as voiLutFunction; this
     * keeps the field's spelling in the JSON.
     */
    @JsonProperty("voiLUTFunction")
    public String getVoiLutFunction() {
        return voiLUTFunction;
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

    /**
     * Two results are equal when their SOP instance, study and series UIDs match, whatever the
     * other fields hold; one instance read twice with different window settings compares equal, so
     * a Set keeps only one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstanceMetaDataResult that = (InstanceMetaDataResult) o;
        return Objects.equals(sopInstanceUID, that.sopInstanceUID) && Objects.equals(studyInstanceUID, that.studyInstanceUID) && Objects.equals(seriesInstanceUID, that.seriesInstanceUID);
    }

    /**
     * Hashes the same three UIDs as equals, so the two stay consistent in hash-based collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(sopInstanceUID, studyInstanceUID, seriesInstanceUID);
    }

    /**
     * Order of use: buildFromJdtMap first, then any with* overrides, then build. A
     * withViewPortLabels call made before buildFromJdtMap is lost, because the fill installs its
     * own default.
     */
    public static final class Builder {

        /**
         * One shared instance: build returns it without copying, so calls made on the Builder
         * after build still change the returned object.
         */
        private final InstanceMetaDataResult result = new InstanceMetaDataResult();

        public Builder() {
        }

        /**
         * Each field is looked up by its tag key with map.get, which yields null for absent keys,
         * and is converted by TagUtils. The declared MissingDicomTagException can only come from
         * the helper calls. Outside the VOI LUT and color LUT blocks it is not caught, so one
         * failing read aborts the fill and leaves earlier fields set.
         */
        public Builder buildFromJdtMap(Map<String, DicomTag> map) throws MissingDicomTagException {
            result.sopClassUID = TagUtils.getString(map.get("00080016"));
            result.sopInstanceUID = TagUtils.getString(map.get("00080018"));
            result.studyInstanceUID = TagUtils.getString(map.get("0020000D"));
            result.seriesInstanceUID = TagUtils.getString(map.get("0020000E"));
            result.transferSyntaxUID = TagUtils.getString(map.get("00020010"));
            result.imageType = TagUtils.getStrings(map.get("00080008"));
            result.bodyPartExamined = TagUtils.getString(map.get("00180015"));
            result.studyDate = TagUtils.getString(map.get("00080020"));
            result.studyTime = TagUtils.getString(map.get("00080030"));
            result.sliceThickness = TagUtils.getDouble(map.get("00180050"));
            result.modality = TagUtils.getString(map.get("00080060"));
            result.frameTime = TagUtils.getDouble(map.get("00181063"));
            result.gantryDetectorTilt = TagUtils.getDouble(map.get("00181120"));
            result.rotationDirection = TagUtils.getString(map.get("00181140"));
            result.seriesNumber = getSeriesNumber(map);
            result.instanceNumber = TagUtils.getInteger(map.get("00200013"));
            result.imagePositionPatient = TagUtils.getDoubles(map.get("00200032"));
            result.imageOrientationPatient = TagUtils.getDoubles(map.get("00200037"));
            result.frameOfReferenceUID = TagUtils.getString(map.get("00200052"));
            result.samplesPerPixel = TagUtils.getInteger(map.get("00280002"));
            result.photometricInterpretation = TagUtils.getString(map.get("00280004"));
            result.numberOfFrames = TagUtils.getInteger(map.get("00280008"));
            result.rows = TagUtils.getInteger(map.get("00280010"));
            result.columns = TagUtils.getInteger(map.get("00280011"));
            result.bitsAllocated = TagUtils.getInteger(map.get("00280100"));
            result.bitsStored = TagUtils.getInteger(map.get("00280101"));
            result.pixelRepresentation = TagUtils.getInteger(map.get("00280103"));
            result.pixelSpacing = TagUtils.getDoubles(map.get("00280030"));
            result.imagerPixelSpacing = TagUtils.getDoubles(map.get("00181164"));
            result.nominalScannedPixelSpacing = TagUtils.getDoubles(map.get("00182010"));
            result.windowCenter = TagUtils.getDoubles(map.get("00281050"));
            result.windowWidth = TagUtils.getDoubles(map.get("00281051"));
            result.rescaleIntercept = TagUtils.getDouble(map.get("00281052"));
            result.rescaleSlope = TagUtils.getDouble(map.get("00281053"));
            result.rescaleType = TagUtils.getString(map.get("00281054"));
            result.voiLUTFunction = TagUtils.getString(map.get("00281056"));
            result.windowCenterWidthExplanation = TagUtils.getStrings(map.get("00281055"));
            result.units = TagUtils.getString(map.get("00541001"));
            result.accessionNumber = TagUtils.getString(map.get("00080050"));
            result.patientID = TagUtils.getString(map.get("00100020"));
            result.viewPosition = TagUtils.getString(map.get("00185101"));
            result.patientOrientation = TagUtils.getString(map.get("00200020"));
            result.imageLaterality = TagUtils.getString(map.get("00200062"));
            // Installed unconditionally, overwriting any earlier withViewPortLabels value.
            result.viewPortLabels = new ViewPortLabels.Builder().build();
            DicomTag sequenceOfUltrasoundRegions = map.get("00186011");
            // Only a present tag creates the list; errors while building an UltrasoundRegion are
            // not caught here, unlike in the VOI LUT and color LUT blocks below, so they reach the
            // caller.
            if (sequenceOfUltrasoundRegions != null) {
                List<ListItem> listItems = sequenceOfUltrasoundRegions.getValues();
                result.sequenceOfUltrasoundRegions = new ArrayList<>();
                for (ListItem listItem : listItems) {
                    result.sequenceOfUltrasoundRegions.add(new UltrasoundRegion.Builder()
                            .buildFromDicomTag(listItem)
                            .build());
                }
            }

            DicomTag sequenceOfVoiLuts = map.get("00283010");
            if (sequenceOfVoiLuts != null) {
                try {
                    List<ListItem> listItems = sequenceOfVoiLuts.getValues();
                    // The list is stored before the loop, so if the third item fails, voiLut keeps
                    // the first two and the error is only logged.
                    result.voiLut = new ArrayList<>();
                    for (ListItem listItem : listItems) {
                        ((List) result.voiLut).add(new VoiLut.Builder()
                                .buildFromDicomTag(listItem)
                                .build());
                    }
                } catch (Exception e) {
                    LOGGER.error("Incorrect voiLut tags", e);
                }
            }

            // The ColorLut is assigned only after its builder returns, so a failure leaves
            // colorLut null instead of half filled.
            if (TagUtils.hasColorLutTags(map)) {
                try {
                    result.colorLut = new ColorLut.Builder()
                            .buildFromDicomTag(map)
                            .build();
                } catch (Exception e) {
                    LOGGER.error("Incorrect colorLut tags", e);
                }

            }

            // The calculated values sit under a non-tag key whose first value must be a ListItem;
            // that item's values become a lookup map. An empty value list throws
            // IndexOutOfBoundsException, which is not caught.
            if (map.containsKey("TAG-CODE-CALCULATED")) {
                Map<String, DicomTag> calculatedTags = TagUtils.toMap(((ListItem) map.get("TAG-CODE-CALCULATED").getValues().get(0)).getValues());

                result.suvBwScaleFactor = TagUtils.getDouble(calculatedTags.get("TAG-CODE-SUV-BW-SCALE-FACTOR"));

                // The min and max pixel values are computed from the full tag map, not the
                // calculated map, and only in this branch.
                result.minPixelValue = ImageUtils.getMinPixelValue(map, 0);
                result.maxPixelValue = ImageUtils.getMaxPixelValue(map, 0);

            }
            return this;
        }

        /**
         * Returns the series number or null and never throws. It tries an integer read first. A
         * ClassCastException means the value is held in another form, so it is re-read as a string
         * and parsed: "7" gives 7, an empty string gives null, and "7a" fails to parse, is logged
         * as a warning and gives null. Any other failure is also logged and gives null.
         */
        private Integer getSeriesNumber(Map<String, DicomTag> map) {
            Integer ret = null;
            try {
                ret = TagUtils.getInteger(map.get("00200011"));
            } catch (ClassCastException ex) {
                try {
                    String value = TagUtils.getString(map.get("00200011"));
                    if (!StringUtils.isEmpty(value)) {
                        ret = Integer.valueOf(value);
                    }
                } catch (Exception e) {
                    LOGGER.warn(e.getMessage(), e);
                }
            } catch (Exception ex) {
                LOGGER.warn(ex.getMessage(), ex);
            }
            return ret;
        }

        public Builder withViewPortLabels(ViewPortLabels viewPortLabels) {
            result.viewPortLabels = viewPortLabels;
            return this;
        }

        /**
         * Each with* setter overwrites one field with the value as given; UIDs are validated only
         * when build runs, so a null or empty UID set here still fails there.
         */
        public Builder withSopClassUID(String value) {
            result.sopClassUID = value;
            return this;
        }

        public Builder withSopInstanceUID(String value) {
            result.sopInstanceUID = value;
            return this;
        }

        public Builder withStudyInstanceUID(String value) {
            result.studyInstanceUID = value;
            return this;
        }

        public Builder withSeriesInstanceUID(String value) {
            result.seriesInstanceUID = value;
            return this;
        }

        public Builder withTransferSyntaxUID(String value) {
            result.transferSyntaxUID = value;
            return this;
        }

        /**
         * Checks the SOP class, SOP instance, study and series UIDs in that order and throws for
         * the first that is null or empty. The exception carries code MISSING_TAG, so
         * isNotFoundException is false for it. Other fields are not checked and may stay null.
         */
        public InstanceMetaDataResult build() throws MissingDicomTagException {
            if (StringUtils.isEmpty(result.sopClassUID)) {
                throw new MissingDicomTagException(MissingDicomTagException.MISSING_TAG, "InstantMetadataResult: tag '00080016' is missing.");
            }
            if (StringUtils.isEmpty(result.sopInstanceUID)) {
                throw new MissingDicomTagException(MissingDicomTagException.MISSING_TAG, "InstantMetadataResult: tag '00080018' is missing.");
            }
            if (StringUtils.isEmpty(result.studyInstanceUID)) {
                throw new MissingDicomTagException(MissingDicomTagException.MISSING_TAG, "InstantMetadataResult: tag '0020000D' is missing.");
            }
            if (StringUtils.isEmpty(result.seriesInstanceUID)) {
                throw new MissingDicomTagException(MissingDicomTagException.MISSING_TAG, "InstantMetadataResult: tag '0020000E' is missing.");
            }
            return result;
        }
    }

}
