/*
 * Holds one VOI lookup table read from a DICOM sequence item: its bit depth and offset come from
 * TagUtils helpers that read the whole item map, while its name and table entries each come from a
 * single tag.
 */
package com.ellerel.meddream.result;

import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.List;
import java.util.Map;

public class VoiLut {

    private Integer bits;
    private String name;
    private List<Integer> lut;
    private Integer offset;

    public Integer getBits() {
        return bits;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getLut() {
        return lut;
    }

    public Integer getOffset() {
        return offset;
    }

    public static final class Builder {

        private final VoiLut voiLut;

        public Builder() {
            this.voiLut = new VoiLut();
        }

        public Builder buildFromDicomTag(ListItem listItem) {
            Map<String, DicomTag> map = TagUtils.toMap(listItem.getValues());
            this.voiLut.bits = TagUtils.getVoiLutBits(map);
            this.voiLut.offset = TagUtils.getVoiLutOffset(map);
            this.voiLut.name = TagUtils.getString(map.get("00283003"));
            this.voiLut.lut = TagUtils.getIntegers(map.get("00283006"));
            return this;
        }

        /**
         * Returns the builder's own object with no checks, so every field stays null if
         * buildFromDicomTag was never called.
         */
        public VoiLut build() {
            return voiLut;
        }
    }
}
