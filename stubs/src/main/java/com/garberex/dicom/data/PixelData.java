package com.garberex.dicom.data;

/**
 * Stand-in for the garberex DICOM toolkit's pixel data of one frame (that toolkit is served
 * nowhere): the frame's bytes (native, little endian, or one compressed frame) with the
 * conversions asked for when it is rendered.
 */
public class PixelData {
    private final boolean copied;
    private final boolean convertRGBtoColorByPixel;
    private final boolean convertSampleModelToRGB;
    private final byte[] data;
    private final int offset;
    private final int length;

    public PixelData(boolean copied, boolean convertRGBtoColorByPixel, boolean convertSampleModelToRGB,
                     byte[] data, int offset, int length) {
        this.copied = copied;
        this.convertRGBtoColorByPixel = convertRGBtoColorByPixel;
        this.convertSampleModelToRGB = convertSampleModelToRGB;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /** The frame's bytes; the backing array itself when the frame fills it. */
    public byte[] getPixelBytes() {
        if (offset == 0 && length == data.length) {
            return data;
        }
        byte[] b = new byte[length];
        System.arraycopy(data, offset, b, 0, length);
        return b;
    }

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public boolean isCopied() {
        return copied;
    }

    public boolean isConvertRGBtoColorByPixel() {
        return convertRGBtoColorByPixel;
    }

    public boolean isConvertSampleModelToRGB() {
        return convertSampleModelToRGB;
    }
}
