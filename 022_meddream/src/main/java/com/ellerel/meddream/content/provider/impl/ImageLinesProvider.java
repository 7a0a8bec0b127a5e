/*
 * Returns a subset of the raw pixel rows of an image, so a client can load it progressively.
 * getContent prepares the pixels cache entry. getLines then reads the image dimensions from the
 * cached tags, works out the byte length of one row, and copies each chosen row out of the cached
 * pixel file into one contiguous array.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.cache.filesystem.PixelsStorage;
import com.ellerel.meddream.content.cache.filesystem.TagsStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.ImageLineId;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImageLinesProvider extends PreparableContentProvider<byte[], ImageLineId> {
    @Autowired
    PixelsStorage pixelsStorage;

    @Autowired
    TagsStorage tagsStorage;

    public ImageLinesProvider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public byte[] getContent(ImageLineId param) throws Exception {
        CacheFile cacheFile = prepareContent(param);

        return getLines(param, cacheFile);
    }

    private byte[] getLines(ImageLineId imageLineId, CacheFile cacheFile) throws IOException {
        Map<String, DicomTag> tags = tagsStorage.getFromCache(cacheFile);
        int rows = TagUtils.getInteger(tags.get("00280010"));
        int lineSize = getLineSize(tags);

        // Start row and stride come from the step. Step k below stepCount starts at row 2^k-1 with
        // stride 2^(k+1); step stepCount starts at row 2^stepCount-1 with stride 2^stepCount. With
        // stepCount 2, step 0 reads rows 0,2,4, step 1 reads rows 1,5,9, and step 2 reads rows
        // 3,7,11, so the three steps together cover every row once.
        int powStep = (int) Math.pow(2, imageLineId.getStep());

        int step = imageLineId.getStep() + 1 <= imageLineId.getStepCount()?
                imageLineId.getStep() + 1:
                imageLineId.getStepCount();
        int readStep = (int) Math.pow(2, step);

        try (RandomAccessFile accessFile = new RandomAccessFile(pixelsStorage.getCacheFile(cacheFile), "r")) {
            List<byte[]> lines = new ArrayList<>();

            byte[] line = new byte[lineSize];
            for (int row = powStep - 1; row < rows; row += readStep) {
                // The offset is widened to long before multiplying, so a large image cannot
                // overflow int here.
                accessFile.seek((long) lineSize * row);
                int cnt = accessFile.read(line);
                // read returns -1 at end of file, which ends the loop.
                if (cnt <= 0) {
                    break;
                }
                // The shared buffer is overwritten on each pass, so each row is copied out at the
                // length actually read.
                byte[] tmp = new byte[cnt];
                System.arraycopy(line, 0, tmp, 0, cnt);
                lines.add(tmp);
            }

            // Each row takes a full lineSize slot, so a short final read leaves zero bytes at the
            // end of its slot.
            byte[] ret = new byte[lineSize * lines.size()];
            int cnt = 0;
            for (byte[] bytes : lines) {
                System.arraycopy(bytes, 0, ret, cnt++ * lineSize, bytes.length);
            }
            return ret;
        }
    }

    private int getLineSize(Map<String, DicomTag> tags) {
        int columns = TagUtils.getInteger(tags.get("00280011"));
        int bitsAllocated = TagUtils.getInteger(tags.get("00280100"));
        int samplesPerPixel = TagUtils.getInteger(tags.get("00280002"));
        String photometricInterpretation = TagUtils.getString(tags.get("00280004"));
        if ("PALETTE COLOR".equals(photometricInterpretation) || "RGB".equals(photometricInterpretation)) {
            samplesPerPixel = 3;
        }
        // Bytes per row: 512 columns at 16 bits allocated with one sample give 512*2*1 = 1024. RGB
        // and palette color are forced to three samples, so 512 columns at 8 bits give 1536.
        return (int) (columns * Math.ceil((double) bitsAllocated / 8) * samplesPerPixel);
    }

    @Override
    public BaseFileStorage getStorage() {
        return pixelsStorage;
    }
}
