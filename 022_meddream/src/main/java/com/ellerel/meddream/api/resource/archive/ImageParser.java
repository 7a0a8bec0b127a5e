/*
 * Turns the first frame of a DICOM stream into an image file of a requested format inside a
 * temporary directory. saveDicomImage reads the stream into a toolkit image, and
 * createImageFromDicom renders it with Thumbnailator into a temp file. If writing the target
 * format throws IIOException, the frame is rendered again as JPEG and then converted to the target
 * format with ImageIO through createImageUsingJpeg. Either way, the DICOM image's pixel and
 * thumbnail data are released once the output is done.
 */
package com.ellerel.meddream.api.resource.archive;

import com.ellerel.meddream.util.DicomUtil;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;
import com.ellerel.toolkit.jdt.reader.CustomDicomReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for extracting and saving the image obtained from a DICOM
 * object
 *
 */
public class ImageParser {

    private static final Logger LOG = LoggerFactory.getLogger(ImageParser.class);

    private ImageParser() {
    }

    public static Path saveDicomImage(Format format, InputStream dicomInputStream, Path temporaryDirectoryPath)
            throws Exception {
        CustomDicomImage customDicomImage = getCustomDicomImage(dicomInputStream);
        return createImageFromDicom(format.getString(), customDicomImage, temporaryDirectoryPath);
    }

    private static CustomDicomImage getCustomDicomImage(InputStream dicomInputStream) throws Exception {
        CustomDicomReader customDicomReader = new CustomDicomReader();
        CustomDicomObject customDicomObject = customDicomReader.customRead(dicomInputStream, true);
        CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(customDicomObject.getDicomObject());
        CustomDicomImage customDicomImage = null;
        try {
            // Only frame index 0 is decoded. Any builder failure is wrapped in an
            // IllegalStateException.
            customDicomImage = customDicomImageBuilder.getCustomDicomImage(0);
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
        return customDicomImage;
    }

    public static Path createImageFromDicom(String format, CustomDicomImage customDicomImage, Path temporaryDirectoryPath) throws IOException {

        Path directoryPath;
        // A blank path string, such as that of an empty Path, gets a fresh system temp directory
        // with prefix "image". Otherwise the given directory is created along with any missing
        // parents.
        if (!StringUtils.isBlank(temporaryDirectoryPath.toString())) {
            Files.createDirectories(temporaryDirectoryPath);
            directoryPath = temporaryDirectoryPath;
        } else {
            directoryPath = Files.createTempDirectory("image");
        }

        // The file name is random, so calls that share a directory do not overwrite each other's
        // output.
        final Path tempFile = Files.createTempFile(directoryPath, "parsedImage", ".tmp");
        final File parsedImage = tempFile.toFile();

        int width = customDicomImage.getColumns();
        int height = customDicomImage.getRows();

        try(FileOutputStream outputStream = new FileOutputStream(parsedImage)) {
            BufferedImage bufferedImage = DicomUtil.getFrameImage(customDicomImage);
            Thumbnails.Builder<BufferedImage> builder = Thumbnails.of(bufferedImage);
            // The target size equals the source size, so the frame is not scaled. A 512-row by
            // 256-column image fixes the height at 512, and the width follows from the aspect
            // ratio as 256.
            if (customDicomImage.getRows().equals(customDicomImage.getColumns())) {
                builder.size(width, height);
            }
            else if (customDicomImage.getRows() > customDicomImage.getColumns()) {
                builder.height(height);
            }
            else {
                builder.width(width);
            }

            try {
                // A quality of 1.0 is Thumbnailator's maximum for lossy formats.
                builder.outputQuality(1.0F).outputFormat(format).toOutputStream(outputStream);
                return parsedImage.toPath();
            } catch (IIOException e) {
                LOG.error("Could not create {} format image. Retrying using intermediary jpg.", format, e);
                // The builder's current size settings are reused to get a rendered copy of the
                // frame for the JPEG pass.
                bufferedImage = builder.asBufferedImage();
                builder = Thumbnails.of(bufferedImage);
                builder.size(width, height);
                builder.outputQuality(1.0F).outputFormat("JPG").toOutputStream(outputStream);
                final Path tempFile1 = Files.createTempFile(directoryPath, "parsedJpeg", ".tmp");
                final File resultImage = tempFile1.toFile();
                // parsedImage now holds the JPEG bytes, which are read back and rewritten in the
                // requested format into a second temp file.
                createImageUsingJpeg(parsedImage, resultImage, format);
                // The stream is closed before the delete so that the JPEG file is no longer held
                // open. A failed delete is only logged, and the converted file is still returned.
                try {
                    outputStream.close();
                    Files.delete(parsedImage.toPath());
                } catch (IOException ex) {
                    LOG.error("Could not delete temporary image file {}", parsedImage, ex);
                }
                return resultImage.toPath();
            } finally {
                customDicomImage.releaseImageData();
                customDicomImage.releaseThumbnail();
            }
        }
    }

    public static void createImageUsingJpeg(File JPEGFile, File result, String format) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(JPEGFile)) {
            // This takes the first ImageIO writer registered for the format name and throws
            // NoSuchElementException if none exists. The null arguments write the image without
            // metadata or thumbnails.
            ImageWriter imageWriter = ImageIO.getImageWritersByFormatName(format).next();
            BufferedImage bufferedImage = ImageIO.read(fileInputStream);
            try (ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(result)) {
                imageWriter.setOutput(imageOutputStream);
                imageWriter.write(new IIOImage(bufferedImage, null, null));
                imageOutputStream.flush();
            } finally {
                imageWriter.dispose();
            }
        }
    }
}
