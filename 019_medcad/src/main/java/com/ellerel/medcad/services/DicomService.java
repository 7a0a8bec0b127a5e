/*
 * Declares one call that stores a JPEG file as a new study in a named storage.
 */
package com.ellerel.medcad.services;

import com.ellerel.medcad.definitions.Image;

import java.io.File;

public interface DicomService {

    Image sendJpgToStorageAsNewStudy(String storage, File jpgFile);
}
