/*
 * Produces JPEG thumbnails of DICOM images and single-frame thumbnails of MPEG video. A still
 * image is decoded from its stored JPEG pixel bytes, or taken from the prepared thumbnail, and
 * then scaled along its longer side with Thumbnailator. MPEG input comes from a temp file named in
 * this class's pattern or from a byte range copied out of a DICOM file. grabFrame runs ffmpeg on
 * it as a job and waits up to about ten seconds for the job to end.
 */
package com.ellerel.toolkit.jdt.image;

import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.sun.imageio.plugins.jpeg.JPEGImageReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.IOUtils;

public class ThumbnailUtils {
    /**
     * The thumbnail is released in the finally block even on failure. Pixel bytes, when present,
     * are decoded only by the JPEG reader from getImageReader.
     */
    public static void save(CustomDicomImage customDicomImage, OutputStream outputStream, int width, int height) throws Exception {
        try {
            Thumbnails.Builder builder;
            if (customDicomImage.getPixelData() != null) {
                ImageReader imageReader = getImageReader();
                try (ByteArrayInputStream bin = new ByteArrayInputStream(customDicomImage.getPixelData());
                     MemoryCacheImageInputStream imageInputStream = new MemoryCacheImageInputStream(bin)) {
                    imageReader.setInput(imageInputStream);
                    imageReader.read(0);
                    builder = Thumbnails.of(imageReader.read(0));
                } finally {
                    imageReader.dispose();
                }
            } else {
                BufferedImage bufferedImage = customDicomImage.getThumbnail();
                builder = Thumbnails.of(bufferedImage);
            }
            builder.outputQuality(1.0f).outputFormat("jpg");

            // Square images are fitted into width by height. For 512 rows and 256 columns only the
            // height is fixed and the width follows the aspect ratio; wider images fix the width
            // instead. Two null sizes also count as square.
            if (Objects.equals(customDicomImage.getRows(), customDicomImage.getColumns())) {
                builder.size(width, height);
            } else if (customDicomImage.getRows().intValue() > customDicomImage.getColumns().intValue()) {
                builder.height(height);
            } else {
                builder.width(width);
            }

            builder.toOutputStream(outputStream);
        } finally {
            customDicomImage.releaseThumbnail();
        }
    }

    /**
     * Prefers the JDK's JPEGImageReader; if no listed reader is that class the last one is
     * returned, and null when no reader handles the suffix.
     */
    private static ImageReader getImageReader() {
        Iterator<ImageReader> iterator = ImageIO.getImageReadersBySuffix("jpeg");
        ImageReader imageReader = null;
        while (iterator.hasNext()) {
            imageReader = iterator.next();
            if (imageReader instanceof JPEGImageReader) {
                break;
            }
        }
        return imageReader;
    }

    public static void save(CustomDicomObject dicomObject, File file, String ffMpegExecutable) throws Exception {
        if (dicomObject.getTempFile() == null) {
            return;
        }
        String fileName = dicomObject.getTempFile().getName(dicomObject.getTempFile().getNameCount() - 1).toString();
        // Only files named with the tmp_mpeg_ prefix and .mpeg suffix that the byte-range save
        // uses for its temp files are processed; any other file is skipped without output.
        if (!fileName.startsWith("tmp_mpeg_") || !fileName.endsWith(".mpeg")) {
            return;
        }

        grabFrame(dicomObject.getTempFile().toFile(), file, ffMpegExecutable);
    }

    /**
     * The MPEG stream is read from the DICOM file itself, at the pixel data offset and length.
     * Nothing is written when the offset or length is unknown.
     */
    public static void save(File dicomFile, File file, String ffMpegExecutable, long pixelDataOffset, long pixelDataLength) throws Exception {
        if (pixelDataOffset < 0 || pixelDataLength <= 0) {
            return;
        }
        // ffmpeg is given a path, so the byte range is first copied to a temp file; the finally
        // block deletes it even when the copy or ffmpeg fails.
        Path mpegFile = Files.createTempFile("tmp_mpeg_", ".mpeg");
        try {
            try (InputStream in = new FileInputStream(dicomFile); OutputStream out = Files.newOutputStream(mpegFile)) {
                // Skips pixelDataOffset bytes, then copies at most pixelDataLength bytes; a
                // shorter file gives a shorter copy.
                IOUtils.copyLarge(in, out, pixelDataOffset, pixelDataLength);
            }
            grabFrame(mpegFile.toFile(), file, ffMpegExecutable);
        } finally {
            Files.deleteIfExists(mpegFile);
        }
    }

    private static void grabFrame(File mpegFile, File file, String ffMpegExecutable) throws Exception {
        FFmpeg ffMpeg = new FFmpeg(ffMpegExecutable);
        // Keeps frames with index 1 or more, skipping the first, and scales them to 150 pixels
        // wide with the aspect ratio kept; setFrames(1) stops after one output frame. The escaped
        // comma is not read as a filter separator.
        FFmpegBuilder ffMpegBuilder = new FFmpegBuilder()
                .setInput(mpegFile.getAbsolutePath())
                .addOutput(file.getAbsolutePath())
                .setFrames(1)
                .setVideoFilter("select='gte(n\\,1)',scale=150:-1")
                .done();
        FFmpegExecutor executor = new FFmpegExecutor(ffMpeg);

        FFmpegJob fFmpegJob = executor.createJob(ffMpegBuilder);
        fFmpegJob.run();
        // Polls every 5 ms for at most 10,000 ms, about 2000 checks; finishing, failing, timing
        // out and interruption all return normally.
        long counter = TimeUnit.SECONDS.toMillis(10);
        final int millisToPass = 5;
        while (counter > 0) {
            FFmpegJob.State state = fFmpegJob.getState();
            try {
                if (state == FFmpegJob.State.FINISHED) {
                    break;
                }
                if (state == FFmpegJob.State.FAILED) {
                    break;
                }
                TimeUnit.MILLISECONDS.sleep(millisToPass);
                counter -= millisToPass;
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}
