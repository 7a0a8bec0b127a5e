/*
 * Turns DICOM data into images and API resources, and builds DICOM data back from maps.
 * extractImage picks one of two render paths: when a window width or center is given, the dcm4che
 * ImageIO reader applies it and ImageIO encodes the result; otherwise the toolkit reader decodes
 * the frame and Thumbnailator resizes and encodes it. readPresentationState and readKeyObject
 * parse a whole dataset and map its sequences to nested resource lists, turning checked failures
 * into unchecked ones. collectAttributes and saveDicomTempFile go the other way, from a tag-keyed
 * map to Attributes and from Attributes to a DICOM file.
 */
package com.ellerel.meddream.util;

import com.ellerel.meddream.api.resource.KeyObjectResource;
import com.ellerel.meddream.api.resource.PresentationStateResource;
import com.ellerel.meddream.dicom.AttributeDictionary;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;
import com.ellerel.toolkit.jdt.reader.CustomDicomReader;
import com.ellerel.util.IOUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import net.coobird.thumbnailator.Thumbnails;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.image.BufferedImageUtils;
import org.dcm4che3.imageio.plugins.dcm.DicomImageReadParam;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.util.TagUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DicomUtil {

    private static final Logger LOG = LoggerFactory.getLogger(DicomUtil.class);

    private DicomUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Render path for windowing: the wrappers dispose of the reader and the writer, and the frame
     * is held in memory first as a BufferedImage and then as the encoded byte array.
     */
    private static byte[] extractImageWithPureJava(final InputStream dicomInputStream,
                                                   final Integer width, final Integer height, final Float quality,
                                                   final Float windowWidth, final Float windowCenter, final int frameNum,
                                                   final String format) throws IOException {
        // Takes the first registered DICOM reader; if none is registered, next() throws
        // NoSuchElementException before anything is read.
        ImageReader reader = ImageIO.getImageReadersByFormatName("DICOM").next();
        try (ImageInputStream iis = ImageIO.createImageInputStream(dicomInputStream);
             AutoCloseImageReader readerCloser = new AutoCloseImageReader(reader)) {
            // The default param is cast to dcm4che's type, which holds the window values; a null
            // window value is simply not set on it.
            DicomImageReadParam readParam = (DicomImageReadParam) reader.getDefaultReadParam();
            if (windowWidth != null) {
                readParam.setWindowWidth(windowWidth);
            }
            if (windowCenter != null) {
                readParam.setWindowCenter(windowCenter);
            }
            reader.setInput(iis);
            BufferedImage img = reader.read(frameNum, readParam);
            int type = img.getType();
            // new BufferedImage rejects TYPE_CUSTOM, so such images are first converted to integer
            // RGB, which lets the resize step below reuse the type.
            if (type == BufferedImage.TYPE_CUSTOM) {
                img = BufferedImageUtils.convertToIntRGB(img);
                type = img.getType();
            }
            // Scaling happens only when both sizes are given, and it stretches to exactly width by
            // height without keeping the aspect ratio: a 512x512 frame asked for at 256x128 comes
            // out 256x128.
            if (width != null && height != null) {
                Image tmp = img.getScaledInstance(width, height, Image.SCALE_DEFAULT);
                img = new BufferedImage(width, height, type);
                Graphics2D g2d = img.createGraphics();
                try {
                    g2d.drawImage(tmp, 0, 0, null);
                } finally {
                    g2d.dispose();
                }
            }
            // The first writer for the requested format name is used, so an unknown format fails
            // here with NoSuchElementException.
            ImageWriter imageWriter = ImageIO.getImageWritersByFormatName(format).next();
            try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                 AutoCloseImageWriter writerCloser = new AutoCloseImageWriter(imageWriter)) {
                ImageWriteParam writeParam = imageWriter.getDefaultWriteParam();
                if (quality != null) {
                    // ImageWriteParam accepts setCompressionQuality only in explicit mode, so the
                    // mode is set first; quality is already on the 0 to 1 scale here.
                    writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    writeParam.setCompressionQuality(quality);
                }
                // Closing this stream at the end of the block flushes its buffered bytes into
                // byteStream, which is why toByteArray is called only after the block.
                try (ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(byteStream)) {
                    imageWriter.setOutput(imageOutputStream);
                    if (quality == null) {
                        imageWriter.write(img);
                    } else {
                        imageWriter.write(null, new IIOImage(img, null, null), writeParam);
                    }
                    byteStream.flush();
                }
                return byteStream.toByteArray();
            }
        }
    }

    /**
     * The frame's image: a JPEG Baseline 8-bit frame is kept encoded, with no thumbnail
     * (CustomDicomImageBuilder), and is decoded here.
     */
    public static BufferedImage getFrameImage(final CustomDicomImage customDicomImage) throws IOException {
        return customDicomImage.getPixelData() != null
                ? ImageIO.read(new ByteArrayInputStream(customDicomImage.getPixelData())) : customDicomImage.getThumbnail();
    }

    /**
     * Default render path: the toolkit reader builds the chosen frame and Thumbnailator resizes
     * and encodes it. The frame's thumbnail and image data are released once encoding ends or
     * fails.
     */
    private static byte[] extractImageWithOpenCv(final InputStream dicomInputStream,
                                                 final Integer width, final Integer height, final Float quality,
                                                 final int frameNum, final String format) throws IOException {
        try {
            CustomDicomReader imageReader = new CustomDicomReader();
            CustomDicomObject dicomObject = imageReader.customRead(dicomInputStream, true);
            CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(dicomObject.getDicomObject());
            CustomDicomImage customDicomImage = customDicomImageBuilder.getCustomDicomImage(frameNum);

            try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {
                BufferedImage bufferedImage = getFrameImage(customDicomImage);
                Thumbnails.Builder<BufferedImage> builder = Thumbnails.of(bufferedImage);
                if (quality != null) {
                    builder.outputQuality(quality);
                }
                builder.outputFormat(format);

                // A missing size falls back to the frame's columns or rows, and Thumbnailator's
                // size keeps the aspect ratio by fitting the image inside the box. A 512x512 frame
                // with width 256 and no height gets size(256, 512) and comes out 256x256.
                int selectedWidth = width == null ? customDicomImage.getColumns() : width;
                int selectedHeight = height == null ? customDicomImage.getRows() : height;
                builder.size(selectedWidth, selectedHeight);

                builder.toOutputStream(byteStream);
                return byteStream.toByteArray();
            } finally {
                customDicomImage.releaseThumbnail();
                customDicomImage.releaseImageData();
            }
        } catch (Exception exception) {
            throw new IOException(exception);
        }
    }

    /**
     * Renders one frame. Quality arrives as a percentage and is scaled to 0 to 1, so 85 becomes
     * 0.85; null leaves the writer's default quality.
     */
    public static byte[] extractImage(final InputStream dicomInputStream,
                                      final Integer width, final Integer height, final Float quality, final Float windowWidth,
                                      final Float windowCenter, final int frameNum, final String format) throws IOException {
        Float normalizedQuality = quality != null ? quality / 100f : null;
        // Only the pure Java path applies windowing, so either value alone routes there; when both
        // are null, the other path renders with no window override.
        if (windowWidth != null || windowCenter != null) {
            return extractImageWithPureJava(dicomInputStream, width, height, normalizedQuality,
                    windowWidth, windowCenter, frameNum, format);
        } else {
            return extractImageWithOpenCv(dicomInputStream, width, height, normalizedQuality,
                    frameNum, format);
        }
    }

    /**
     * Opens the file, parses it with the stream overload and closes it; an IOException from
     * opening or closing is rethrown unchecked.
     */
    public static PresentationStateResource readPresentationState(File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            return readPresentationState(inputStream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static PresentationStateResource readPresentationState(InputStream inputStream) {
        try (DicomInputStream dicomInputStream = new DicomInputStream(inputStream)) {
            // Reads the whole dataset to the end of the stream with no stop tag; absent attributes
            // come back as null strings in the resource.
            Attributes attrs = dicomInputStream.readDataset(-1, -1);
            String studyUID = attrs.getString(Tag.StudyInstanceUID);
            String seriesUID = attrs.getString(Tag.SeriesInstanceUID);
            String uid = attrs.getString(Tag.SOPInstanceUID);
            String label = attrs.getString(Tag.ContentLabel);
            String description = attrs.getString(Tag.ContentDescription);
            String creationDate = attrs.getString(Tag.PresentationCreationDate);
            String creationTime = attrs.getString(Tag.PresentationCreationTime);
            String creatorName = attrs.getString(Tag.ContentCreatorName);
            Sequence referencedSeriesSequence = attrs.getSequence(Tag.ReferencedSeriesSequence);
            List<PresentationStateResource.Item> referencedSeriesSequenceList = null;
            // A presentation state without a referenced series sequence still yields a resource,
            // with an empty list and a warning that names its UIDs.
            if (referencedSeriesSequence == null) {
                referencedSeriesSequenceList = Collections.emptyList();
                LOG.warn("Presentation state referencedSeriesSequence is not defined. studyUid={} seriesUid={} instanceUid={}",
                        studyUID, seriesUID,  uid);
            } else {
                referencedSeriesSequenceList = referencedSeriesSequence.stream()
                        .map(DicomUtil::buildPresentationStateItem)
                        .collect(Collectors.toList());
            }
            return new PresentationStateResource(studyUID, seriesUID, uid, label, description,
                    creationDate, creationTime, creatorName, referencedSeriesSequenceList);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps one referenced-series item to its series UID plus the referenced SOP instance UIDs of
     * its images, in sequence order.
     */
    private static PresentationStateResource.Item buildPresentationStateItem(Attributes referencedSeries) {
        Sequence referencedImageSequence = referencedSeries.getSequence(Tag.ReferencedImageSequence);
        return new PresentationStateResource.Item(referencedSeries.getString(Tag.SeriesInstanceUID),
            referencedImageSequence.stream()
                .map(referencedImage -> referencedImage.getString(Tag.ReferencedSOPInstanceUID))
                .collect(Collectors.toList())
        );
    }

    public static KeyObjectResource readKeyObject(File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            return readKeyObject(inputStream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The title is the text value of the first content item. Studies, series and instances come
     * from the evidence sequence, nested three levels deep. The caller's stream is closed on every
     * path, including when parsing fails.
     */
    public static KeyObjectResource readKeyObject(InputStream inputStream) {
        try (DicomInputStream dicomInputStream = new DicomInputStream(inputStream)) {
            Attributes attrs = dicomInputStream.readDataset(-1, -1);
            Sequence contentSequence = attrs.getSequence(Tag.ContentSequence);
            String title = contentSequence.get(0)
                    .getString(Tag.TextValue);
            String id = attrs.getString(Tag.SOPInstanceUID);
            Sequence studySq = attrs.getSequence(Tag.CurrentRequestedProcedureEvidenceSequence);
            return new KeyObjectResource(title, id, studySq.stream()
                    .map(DicomUtil::buildKeyObjectStudy)
                    .collect(Collectors.toList()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * One evidence study item becomes its study UID plus its referenced series, and
     * buildKeyObjectSeries builds each series.
     */
    private static KeyObjectResource.KeyObjectStudy buildKeyObjectStudy(Attributes study) {
        Sequence seriesSq = study.getSequence(Tag.ReferencedSeriesSequence);
        return new KeyObjectResource.KeyObjectStudy(study.getString(Tag.StudyInstanceUID),
                seriesSq.stream()
                        .map(DicomUtil::buildKeyObjectSeries)
                        .collect(Collectors.toList()));

    }
    /**
     * One series item becomes its series UID plus the referenced SOP instance UIDs listed under
     * it.
     */
    private static KeyObjectResource.KeyObjectSeries buildKeyObjectSeries(Attributes series) {
        Sequence instanceSq = series.getSequence(Tag.ReferencedSOPSequence);
        return new KeyObjectResource.KeyObjectSeries(series.getString(Tag.SeriesInstanceUID),
                instanceSq.stream()
                        .map(instance -> instance.getString(Tag.ReferencedSOPInstanceUID))
                        .collect(Collectors.toList()));
    }

    /**
     * Builds Attributes from a map keyed by hex tag strings and takes each tag's VR from
     * AttributeDictionary. A list of maps becomes a sequence, built by recursion one item at a
     * time. Any other non-empty list becomes a multi-valued string, so [1, 2] gives the values "1"
     * and "2". A single value is stored through toString.
     */
    public static Attributes collectAttributes(Map<String, Object> dicom) {
        Attributes attributes = new Attributes();
        dicom.forEach((hexString, value) -> {
            int tag = TagUtils.intFromHexString(hexString);
            VR vr = AttributeDictionary.getVR(tag);
            if (value instanceof List) {
                List<Object> list = (List<Object>) value;
                if (list.isEmpty()) {
                    // An empty list is stored as an empty CS value instead of taking the
                    // dictionary VR.
                    attributes.setString(tag, VR.CS);
                } else if (list.get(0) instanceof Map) {
                    Sequence sq = attributes.newSequence(tag, list.size());
                    list.forEach(values -> sq.add(collectAttributes((Map<String, Object>) values)));
                } else {
                    attributes.setString(tag, vr, list.stream()
                            .map(Objects::toString)
                            .collect(Collectors.toList())
                            .toArray(new String[list.size()]));
                }
            } else {
                attributes.setString(tag, vr, value.toString());
            }
        });
        return attributes;
    }

    /**
     * Writes the dataset to a new dicom-*.dcm file in java.io.tmpdir and returns it; the caller
     * owns the file and must delete it.
     */
    public static File saveDicomTempFile(final Attributes dicom, final String sopInstanceUid, final String sopClassUid) throws IOException {
        Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));
        File tmp = File.createTempFile("dicom-", ".dcm", tempDir.toFile());
        try (DicomOutputStream out = new DicomOutputStream(tmp)) {
            // The file meta information declares implicit VR little endian, and the dataset is
            // then written in that transfer syntax.
            out.writeFileMetaInformation(
                    Attributes.createFileMetaInformation(sopInstanceUid, sopClassUid, UID.ImplicitVRLittleEndian));
            // When the dataset names no character set, ISO_IR 192 is set on the caller's own
            // Attributes object before writing.
            if (!dicom.contains(Tag.SpecificCharacterSet)) {
                dicom.setSpecificCharacterSet("ISO_IR 192");
            }
            dicom.writeTo(out);
        }
        return tmp;
    }
}
