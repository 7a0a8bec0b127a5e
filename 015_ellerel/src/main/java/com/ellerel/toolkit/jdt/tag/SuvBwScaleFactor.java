/*
 * Computes a body-weight SUV scale factor from DICOM tags keyed by eight-hex-digit tag strings,
 * with lookups done through TagUtils. The single static method first requires an attenuation- and
 * decay-corrected image whose decay correction is START. It then branches on the units tag. BQML
 * derives the injected dose decayed to scan time from patient weight, series or acquisition
 * date-times and the radiopharmaceutical sequence. CNTS reads vendor private tags, and GML yields
 * 1.0. Most missing tags give 0.0, while a non-positive weight, an undetermined scan time or
 * unknown units give null.
 */
package com.ellerel.toolkit.jdt.tag;

import com.ellerel.toolkit.jdt.model.DicomTag;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.ellerel.toolkit.jdt.tag.TagUtils.containsNotEmptyTag;

public class SuvBwScaleFactor {

    /**
     * Implementation of SUV's body weight scale factor.<br/>
     * <br/>
     * Usage:
     * SuvBwScaleFactor.getSuvBwScaleFactor(dicomDocument.getDicomTags())
     *
     * @return Null when scale_factor couldn't be found. Zero - when there was not enough metadata for decision.
     */
    public static Double getSuvBwScaleFactor(Map<String, DicomTag> tags) {
        // Default result, returned by the early checks when metadata is insufficient.
        Double suvBwScaleFactor = 0.0;

        // correctedImage="ATTN\DECY" => Attenuation and decay corrected
        // decayCorrection="START"    => Decay correction starts at the beginning
        // units="BQML"               => Becquerels/Milliliter

        if (!(containsNotEmptyTag(tags, "00280051") && containsNotEmptyTag(tags, "00541102") && containsNotEmptyTag(tags, "00541001"))) {
            return suvBwScaleFactor;
        }

        // Read through TagUtils.getStrings, and both ATTN and DECY must appear in the result for
        // the check below to pass.
        String correctedImage = TagUtils.getStrings(tags.get("00280051"));
        String decayCorrection = tags.get("00541102").getString();
        String units = tags.get("00541001").getString();

        // Any other correction state or decay start returns 0.0, not null.
        if (!(correctedImage.contains("ATTN") && correctedImage.contains("DECY") && "START".equals(decayCorrection))) {
            return suvBwScaleFactor;
        }

        LocalDateTime scanTime;
        if ("BQML".equals(units)) {
            if (!containsNotEmptyTag(tags, "00101030")) {
                return 0.0;
            }
            Double weight = tags.get("00101030").getDouble();
            // A zero or negative weight yields null, unlike the missing-tag cases that yield 0.0.
            if (!(weight > 0)) {
                return null;
            }
            if (!containsNotEmptyTag(tags, "00540016")) {
                return 0.0;
            }
            // The sequence tag can be present yet hold no items, so this is checked before
            // TagUtils.toMap reads it.
            if (tags.get("00540016").getValues().isEmpty()) {
                return 0.0;
            }
            // Half-life, start time and dose are all read from this map of sequence tags, not from
            // the top-level tags.
            Map<String, DicomTag> ris = TagUtils.toMap(tags.get("00540016"));
            if (!containsNotEmptyTag(ris, "00181075")) {
                return 0.0;
            }
            double rnhl = ris.get("00181075").getDouble();

            if (!containsNotEmptyTag(tags, "00080021")) {
                return 0.0;
            }
            String seriesDate = tags.get("00080021").getString();
            if (!containsNotEmptyTag(tags, "00080031")) {
                return 0.0;
            }
            String seriesTime = tags.get("00080031").getString();
            if (!containsNotEmptyTag(tags, "00080022")) {
                return 0.0;
            }
            String acquisitionDate = tags.get("00080022").getString();
            if (!containsNotEmptyTag(tags, "00080032")) {
                return 0.0;
            }
            String acquisitionTime = tags.get("00080032").getString();

            // The series date-time is used when it is not later than the acquisition date-time.
            // Otherwise only a GE private date-time can supply the scan time.
            if (TagUtils.getDateTime(seriesDate, seriesTime).compareTo(TagUtils.getDateTime(acquisitionDate, acquisitionTime)) <= 0) {
                scanTime = TagUtils.getDateTime(seriesDate, seriesTime);
            } else { // Series date-time after acquisition date-time: use GE private scan date-time
                // The creator value is trimmed before comparison, so padded values still match.
                if (containsNotEmptyTag(tags, "00090010") && "GEMS_PETD_01".equals(tags.get("00090010").getString().trim())) {
                    if (containsNotEmptyTag(tags, "0009100D")) {
                        String SUVDateTime = tags.get("0009100D").getString();
                        scanTime = TagUtils.getDateTime(SUVDateTime);
                    } else {
                        scanTime = null;
                    }
                } else {
                    scanTime = null;
                }
            }

            if (scanTime != null) {
                if (!containsNotEmptyTag(ris, "00181072")) {
                    return 0.0;
                }
                String rst = ris.get("00181072").getString();
                if (!containsNotEmptyTag(ris, "00181074")) {
                    return 0.0;
                }
                Double injectedDose = ris.get("00181074").getDouble();

                // The start time is paired with the series date. For example, with rnhl 6000 and
                // decayTime 3000, the dose decays by 2^-0.5 ≈ 0.707. A dose of 300000000 becomes ≈
                // 212132034, and a weight of 70 gives 1000*70/212132034 ≈ 3.30e-4.
                LocalDateTime measuredTime = TagUtils.getDateTime(seriesDate, rst);

                // Seconds between radiopharmaceutical start time and scan time
                long decayTime = TimeUnit.MILLISECONDS.toSeconds(scanTime.toInstant(ZoneOffset.UTC).toEpochMilli() - measuredTime.toInstant(ZoneOffset.UTC).toEpochMilli());

                // Calculate the actual activity taking into account only
                // radioactive decay
                double decayedDose = injectedDose * Math.pow(2, (-decayTime / rnhl));

                // suv_bw =  (psiAC * wgt) / (dose * scale)
                suvBwScaleFactor = 1000 * weight / decayedDose;
            } else {
                // Without a scan time no decay can be computed, so the result is null.
                suvBwScaleFactor = null;
            }
        } else if ("CNTS".equals(units)) {
            // A Philips creator tag with its value tag present wins over the Siemens check below.
            if (containsNotEmptyTag(tags, "70530010") && "Philips PET Private Group".equals(tags.get("70530010").getString().trim())
                    && containsNotEmptyTag(tags, "70531000")) {
                // Philips Vendor Group
                suvBwScaleFactor = tags.get("70531000").getDouble();
            } else if (containsNotEmptyTag(tags, "70531009")) {
                // Siemens Vendor Group
                suvBwScaleFactor = tags.get("70531009").getDouble() * tags.get("00281053").getDouble();
            } else {
                // CNTS data without a recognised vendor tag gives null.
                suvBwScaleFactor = null;
            }
        } else if ("GML".equals(units)) {
            // GML data is returned with a fixed factor of 1.0.
            suvBwScaleFactor = 1.0;
        } else {
            // Unrecognised units give null.
            suvBwScaleFactor = null;
        }
        return suvBwScaleFactor;
    }
}
