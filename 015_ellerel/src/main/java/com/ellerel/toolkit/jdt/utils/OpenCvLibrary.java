package com.ellerel.toolkit.jdt.utils;

import com.ellerel.toolkit.jdt.decoder.OpenCvPixelDecoder;

import org.opencv.core.Core;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Loads native OpenCV library into JVM</p>
 */
public class OpenCvLibrary {

	private final static Logger LOGGER = LoggerFactory.getLogger(OpenCvPixelDecoder.class);
	
	/**
	 * <p>{@code true} when OpenCV native library was loaded successfully</p>
	 */
    public static boolean isOpencvLibraryLoaded = false;

    static{
    	// Runs once on class load. A LinkageError is logged, not thrown, and leaves the flag
    	// false, so check the flag before calling OpenCV.
    	try {
    		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    		isOpencvLibraryLoaded = true;
    	} catch (LinkageError e) {
    		LOGGER.info(e.getMessage());
    	}
    }
}
