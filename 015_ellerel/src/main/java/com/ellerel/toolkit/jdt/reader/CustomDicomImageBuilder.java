/*
 * Builds a CustomDicomImage for one frame of a DicomObject that has already been parsed. Image
 * attributes are copied from the data set into a CustomDicomImage.Builder. The frame's pixels are
 * then decoded through a short-lived CustomImageReader that uses the builder's shared
 * DicomImageReaderSpi. For the transfer syntaxes in JPEG_TRANSFER_SYNTAX, the JPEG data precision
 * is read from those pixel bytes with the metadata-extractor library. Only an 8-bit baseline frame
 * keeps the decoded PixelData. Every other frame instead gets a new CustomImageReader that is
 * given that precision for later reading.
 */
package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.DicomImageReadParam;
import com.garberex.dicom.iioplugin.DicomImageReaderSpi;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.jpeg.JpegDirectory;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.spi.ImageReaderSpi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDicomImageBuilder {
	private static final Logger LOGGER = LoggerFactory.getLogger(CustomDicomImageBuilder.class);

	/**
	 * A single provider instance per builder, passed to every CustomImageReader this builder
	 * creates: the temporary one in getPixelData and the one handed on to the image.
	 */
	final ImageReaderSpi imageReaderSpi;
	final DicomObject dicom;
	
	// Transfer syntaxes whose pixel data is inspected for the JPEG precision
	private static final Set<String> JPEG_TRANSFER_SYNTAX = new HashSet<>();
	
	static {
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.50");
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.51");
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.57");
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.70");
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.80");
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.81");
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.90");
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.91");
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.92");
		JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.93");	
	}
	
	static {
		// Runs JdtConfig.setup once, when the class is first initialised, and so before any
		// builder method can run.
		JdtConfig.setup();
	}
	
	/**
	 * Each call returns a new parameter object, so a caller can add settings such as
	 * setCreateDicomBufferedImage without affecting other callers. Its colour-conversion flags are
	 * later passed to getPixels in getPixelData.
	 */
	public static DicomImageReadParam getDicomImageReadParam() {
		final DicomImageReadParam param = new DicomImageReadParam();
		param.setPaletteColorAsRGB(true);
		param.setConvertRGBtoColorByPixel(true);
		param.setConvertSampleModelToRGB(true);
		param.setYBRAsRGB(true);
		param.setOverlaysOnDicomBufferedImage(true);
		return param;
	}
	
	public CustomDicomImageBuilder(DicomObject dicom) {
		this.imageReaderSpi = new DicomImageReaderSpi();
		this.dicom = dicom;
	}
	
	/**
	 * imageIndex picks the frame to decode and is also stored as the frame id of the result.
	 */
	public CustomDicomImage getCustomDicomImage(int imageIndex) throws Exception {
		
		final DicomImageReadParam param = getDicomImageReadParam();
		param.setCreateDicomBufferedImage(true);
		
		final CustomDicomImage.Builder customDicomImageBuilder = new CustomDicomImage.Builder()
			.withTransferSyntax(TagUtils.getTransferSyntax(this.dicom))
			.withStudyUid(this.dicom.getDataElement(2097165).getString(0))
			.withSeriesUid(this.dicom.getDataElement(2097166).getString(0))
			.withInstanceUid(this.dicom.getDataElement(524312).getString(0))
			.withSamplesPerPixel(this.dicom.getDataElement(2621442).getInteger(0))
			.withPhotometricInterpretation(this.dicom.getDataElement(2621444).getString(0))
			.withPixelRepresentation(PixelRepresentation.get(this.dicom.getDataElement(2621699).getInteger(0)))
			.withBitsAllocated(this.dicom.getDataElement(2621696).getInteger(0))
			.withBitsStored(this.dicom.getDataElement(2621697).getInteger(0))
			.withFrameId(imageIndex)
			.withRows(this.dicom.getDataElement(2621456).getInteger(0))
			.withColumns(this.dicom.getDataElement(2621457).getInteger(0));
		
		// The frame is decoded before the branch below because its bytes are needed for the
		// precision probe and, in the baseline case, as the stored pixels.
		final PixelData pixelData = getPixelData(this.dicom, imageIndex, param);
		
		final Integer jpegPrecision = getJpegPrecision(pixelData, TagUtils.getTransferSyntax(this.dicom));
		
		final boolean isBaselineJpeg = "1.2.840.10008.1.2.4.50".equals(TagUtils.getTransferSyntax(this.dicom));

		// Example: a baseline frame whose JPEG header reports precision 8 stores the decoded
		// pixels directly. A baseline frame reporting 12, one with no readable precision (null),
		// or any other transfer syntax gets a CustomImageReader instead, which receives the
		// precision, possibly null.
		if(isBaselineJpeg && jpegPrecision != null && jpegPrecision == 8) {
			customDicomImageBuilder.withPixelData(pixelData); 
		}
		else {
			customDicomImageBuilder.withCustomImageReader(getCustomImageReader(this.dicom, jpegPrecision), imageIndex);
		}
		
		return customDicomImageBuilder.build();

	}
	
	/**
	 * Returns null when the transfer syntax is outside JPEG_TRANSFER_SYNTAX and when no JPEG
	 * directory or precision tag is found. Parse errors are logged at debug level and also give
	 * null, so callers must treat null as an unknown precision.
	 */
	private Integer getJpegPrecision(PixelData pixelData, String transferSyntax) {
		Integer ret = null; 
		if(JPEG_TRANSFER_SYNTAX.contains(transferSyntax)) {
			// The pixel bytes are probed as an image stream; a JpegDirectory only appears if they
			// parse as JPEG.
			try (ByteArrayInputStream inputStream = new ByteArrayInputStream(pixelData.getPixelBytes())) {
				final Metadata metadata = ImageMetadataReader.readMetadata(inputStream);
				final Directory directory = metadata.getFirstDirectoryOfType(JpegDirectory.class);
				if (directory != null && directory.hasTagName(JpegDirectory.TAG_DATA_PRECISION)) {
					ret = metadata.getFirstDirectoryOfType(JpegDirectory.class).getInt(JpegDirectory.TAG_DATA_PRECISION);
				}
			}
			catch(Exception e) {
				LOGGER.debug(e.getMessage(), e);
			}
		}
		return ret; 
	}
	/**
	 * Each call builds a new reader bound to the data set and precision. The reader is returned to
	 * the caller and is not disposed here, unlike the one in getPixelData.
	 */
	private CustomImageReader getCustomImageReader(DicomObject dcm, Integer jpegPrecision) {
		final CustomImageReader imageReader = new CustomImageReader(this.imageReaderSpi);
		imageReader.setInput(dcm, jpegPrecision);
		return imageReader;
	}
	
	private PixelData getPixelData(DicomObject dcm, int imageIndex, 
			DicomImageReadParam param) throws Exception {
		final CustomImageReader imageReader = new CustomImageReader(this.imageReaderSpi); 	
		final PixelData pixelData = imageReader.getDicomImageObject(dcm)
				.getPixels(
						param.isCopyPixelData(),
						param.isConvertRGBtoColorByPixel(),
						param.isConvertSampleModelToRGB(), 
						imageIndex);	
		// The temporary reader is disposed once getPixels has returned; only the PixelData leaves
		// this method.
		imageReader.dispose();
		return pixelData;
	}

}
