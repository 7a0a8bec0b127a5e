/*
 * Holds a color lookup table, with its length, offset, bit depth and entries, read from a tag map
 * through TagUtils. The builder fills one shared instance, so build returns that same object each
 * time, and a later buildFromDicomTag call overwrites the fields of an already returned ColorLut.
 */
package com.ellerel.meddream.result;

import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.List;
import java.util.Map;

public class ColorLut {

    private Integer length;
    private Integer offset;
    private Integer bits;
    private List<Integer> lut;

    public Integer getLength() {
        return length;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getBits() {
        return bits;
    }

    public List<Integer> getLut() {
        return lut;
    }

    public static final class Builder{

        private final ColorLut colorLut =  new ColorLut();


        public Builder(){
        }

        /**
         * If a TagUtils call throws, earlier fields stay set and later ones unset;
         * InstanceMetaDataResult stores the ColorLut only after this returns.
         */
        public Builder buildFromDicomTag(Map<String, DicomTag> map){
            colorLut.length = TagUtils.getColorLutLength(map);
            colorLut.offset = TagUtils.getColorLutOffset(map);
            colorLut.bits = TagUtils.getColorLutBits(map);
            colorLut.lut = TagUtils.getColorLutData(map);

            return this;
        }

        public ColorLut build(){
            return colorLut;
        }
    }


}
