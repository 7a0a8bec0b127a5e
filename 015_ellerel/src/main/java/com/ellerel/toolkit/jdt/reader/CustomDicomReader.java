/*
 * Extends the library's DicomReader so that every parsed data set gets some defaults added: an
 * optional character set, and a planar configuration for images with more than one sample per
 * pixel. customRead also registers two tag listeners, once per reader, and resets the pixel data
 * fields before each read. It then wraps the result together with the offset, length and temporary
 * file recorded during that read. For MPEG transfer syntaxes, the pixel data listener handles an
 * undefined-length pixel element itself: it records where the fragment lies and then copies it to
 * a temporary file or skips it. Those fields are per-reader state, so one instance should not run
 * two reads at once.
 */
package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.MultiVRInputStream;
import com.garberex.dicom.TagReadEvent;
import com.garberex.dicom.TagReadListener;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class CustomDicomReader extends DicomReader {
	public static final String MPEG_PREFIX = "tmp_mpeg_";
	
	public static final String MPEG_SUFFIX = ".mpeg";
	
	/**
	 * Null leaves the data set's character set untouched. overrideCharset decides whether a value
	 * that is present and non-empty is replaced as well.
	 */
	private String charset = null;
	
	private boolean overrideCharset = false;
	
	/**
	 * Stays -1 unless the last customRead located MPEG pixel data; pixelDataLength follows the
	 * same rule.
	 */
	long pixelDataOffset = -1;
	
	long pixelDataLength = -1;
	
	/**
	 * Null unless the last customRead copied MPEG pixel data to a temporary file. The path is
	 * passed on in the CustomDicomObject and this class never deletes the file.
	 */
	Path tempFile;
	
	/**
	 * Prevents the listeners from being registered again on later customRead calls, which would
	 * make them run more than once per tag.
	 */
	private boolean listenersAdded = false;
	
	/**
	 * Set from a DicomInputStream over a file of the PACS storage: MPEG pixel data is then only
	 * located by offset and length, not copied.
	 */
	boolean directIntegration;
	
	static {
		JdtConfig.setup();
	}
	
	public CustomDicomReader() {
		super();
	}
	
	public CustomDicomReader(String charset, boolean overrideDefinedCharset) {
		this();
		this.charset = charset;
		this.overrideCharset = overrideDefinedCharset;
	}
	
	/**
	 * Every read entry point delegates to the library and then calls addMissingTags, so the same
	 * defaults hold whichever method is used.
	 */
	@Override
	public DicomObject read(InputStream in)
			throws IOException, DicomException {
		final DicomObject dicomObject = super.read(in);
		addMissingTags(dicomObject);
		return dicomObject;
	}
	
	@Override
	public DicomObject read(InputStream in, int transfersyntax, boolean readpixels)
			throws IOException, DicomException {
		final DicomObject dicomObject = super.read(in, transfersyntax, readpixels);
		addMissingTags(dicomObject);
		return dicomObject;
	}
	
	@Override
	public DicomObject read(InputStream in, boolean readpixels)
			throws IOException, DicomException {
		final DicomObject dicomObject = super.read(in, readpixels);
		addMissingTags(dicomObject);
		return dicomObject;
	}
	
	@Override
	public DicomObject readSequenceItem(InputStream in, int transferSyntax)
			throws IOException, DicomException {
		
		final DicomObject dicomObject = super.readSequenceItem(in, transferSyntax);
		addMissingTags(dicomObject);
		return dicomObject;
		
	}
	
	public CustomDicomObject customRead(InputStream in, boolean readPixels)
			throws IOException, DicomException {
		if (!this.listenersAdded) {
			this.addTagReadListener(new PrivateTagListener());
			// Pixel Data (7FE0,0010)
			this.addTagReadListener(new PixelDataTagListener(), 2145386512);
			this.listenersAdded = true;
		}
		// Reset before each read so that values from an earlier file do not carry over when this
		// one has no MPEG pixel data.
		this.pixelDataOffset = -1;
		this.pixelDataLength = -1;
		this.tempFile = null;
		// Only a DicomInputStream built with directIntegration true avoids the temporary-file
		// copy; any other InputStream counts as not direct.
		this.directIntegration = in instanceof DicomInputStream && ((DicomInputStream) in).directIntegration;
		final DicomObject dicomObject = super.read(in, readPixels);
		this.addMissingTags(dicomObject);
		return new CustomDicomObject(dicomObject, this.pixelDataOffset, this.pixelDataLength, this.tempFile);
	}
	
	private void addMissingTags(DicomObject dicomObject) throws DicomException {
		
		// Set character set if undefined or overridden
		if(this.charset != null && (this.overrideCharset || StringUtils.isEmpty(dicomObject.getString(524293, 0)))) {
			dicomObject.setString(524293, this.charset, 0);
		}
		
		// Planar configuration
		if(isAttributeMissing(dicomObject, 2621442)) {
			// Without samples per pixel there is nothing to base the check on, so no planar
			// configuration is added.
			return;
		}
		int samplesPerPixel = dicomObject.getInteger(2621442, 0);
		// Example: a data set with samples per pixel 3 and no planar configuration gets the value
		// 0. A single-sample image, or one that already has the attribute, is left as it is.
		if (samplesPerPixel > 1 && isAttributeMissing(dicomObject, 2621446)) {
			dicomObject.setInteger(2621446, 0, 0);
		}
	}
	
	private boolean isAttributeMissing(DicomObject dicomObject, int tag) {
		return dicomObject.get(tag) == null;
	}

	public long getPixelDataOffset() {
		return this.pixelDataOffset;
	}

	public long getPixelDataLength() {
		return this.pixelDataLength;
	}
	

	
	class PixelDataTagListener implements TagReadListener{
		@Override
		public void afterHeader(TagReadEvent tagReadEvent) {
			try {
				DicomObject fileMetaInformation = tagReadEvent.getDicomObject().getFileMetaInformation();
				if (fileMetaInformation != null) {
					String transferSyntaxUID = fileMetaInformation.getString(131088, 0);
					if (RawPixelsUtils.containsMpeg(transferSyntaxUID)) {
						// For MPEG pixel data the read status is set to 2 whatever the element's
						// length. PrivateTagListener sets the same status.
						tagReadEvent.setDataReadStatus(2);
						if (tagReadEvent.getLength() == -1) {
							MultiVRInputStream multiVRInputStream = (MultiVRInputStream) tagReadEvent.getInputStream();
							// Three 32-bit values are passed over and the fourth is read as the
							// fragment length. Example: if the stream is at offset 1000 before
							// these reads, pixelDataOffset becomes 1016, the first byte of the
							// fragment.
							multiVRInputStream.readUInt32();
							multiVRInputStream.readUInt32();
							multiVRInputStream.readUInt32();
							CustomDicomReader.this.pixelDataLength = multiVRInputStream.readUInt32();
							CustomDicomReader.this.pixelDataOffset = multiVRInputStream.getOffset();
							if (!directIntegration) {
								// Without direct integration the fragment is copied into a new
								// temporary file. With it, the bytes are only skipped and can
								// later be found by offset and length.
								CustomDicomReader.this.tempFile = Files.createTempFile(MPEG_PREFIX, MPEG_SUFFIX);
								try (FileOutputStream outputStream = new FileOutputStream(CustomDicomReader.this.tempFile.toFile())) {
									IOUtils.copyLarge(multiVRInputStream, outputStream, 0, CustomDicomReader.this.pixelDataLength);
								}
							} else {
								multiVRInputStream.skip(CustomDicomReader.this.pixelDataLength);
							}
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The stream handed to customRead. A file read directly from the PACS storage is used as it
	 * is; any other source (a network transfer) is buffered.
	 */
	public static class DicomInputStream extends FilterInputStream {
		final boolean directIntegration;

		public DicomInputStream(InputStream in, boolean directIntegration) {
			// A direct stream is used unchanged; any other source is wrapped in a
			// BufferedInputStream.
			super(directIntegration ? in : new BufferedInputStream(in));
			this.directIntegration = directIntegration;
		}
	}

	class PrivateTagListener implements TagReadListener{

		@Override
		public void afterHeader(TagReadEvent tagReadEvent) {
			try {
				// Elements whose tag reads as -1 get read status 2, the same status the MPEG pixel
				// data listener uses.
				if (tagReadEvent.getDataElement().getTag() == -1) {
					tagReadEvent.setDataReadStatus(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
