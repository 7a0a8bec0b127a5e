/*
 * Builds an ISO 9660 disc image with Rock Ridge and Joliet extensions from a directory of exported
 * files. makeISO checks the paths and deletes any old image, then sets the volume IDs from the
 * image file name. It collects the source tree into a fresh root directory, writes the image
 * through finalizeDisc, and finally checks that a non-empty file exists. The config objects are
 * built once per instance and reused, while the root directory is replaced on each call;
 * finalizeDisc reads both fields, so it must run after setConfig and after the root directory is
 * filled.
 */
package com.ellerel.meddream.service.export;

import com.github.stephenc.javaisotools.iso9660.ConfigException;
import com.github.stephenc.javaisotools.iso9660.ISO9660RootDirectory;
import com.github.stephenc.javaisotools.iso9660.impl.CreateISO;
import com.github.stephenc.javaisotools.iso9660.impl.ISO9660Config;
import com.github.stephenc.javaisotools.iso9660.impl.ISOImageFileHandler;
import com.github.stephenc.javaisotools.joliet.impl.JolietConfig;
import com.github.stephenc.javaisotools.rockridge.impl.RockRidgeConfig;
import com.github.stephenc.javaisotools.sabre.HandlerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Creates the disc image */
public class MakeISO {
    private static final Logger log = LoggerFactory.getLogger(MakeISO.class);

    /**
     * Replaced on each makeISO call and read by finalizeDisc; the config fields below are created
     * lazily by setConfig and reused by later calls on the same instance.
     */
    private ISO9660RootDirectory rootDirectory;
    private ISO9660Config iso9660Config;
    private RockRidgeConfig rockConfig;
    private JolietConfig jolietConfig;

    /**
     * Validate input paths
     * @param directory directory with the exported DICOM files
     * @param destination path for the disc image (*.ISO)
     */
    private void validatePathsInput(Path directory, Path destination) {
        // A path whose string form is empty counts as missing, the same as null.
        if (directory == null || directory.toString().isEmpty()) {
            throw new ExportException("Missing ISO source directory");
        }
        if (!directory.toFile().exists() || !directory.toFile().isDirectory()) {
            throw new ExportException("ISO source directory do not exist");
        }
        if (destination == null || destination.toString().isEmpty()) {
            throw new ExportException("Missing ISO destination path");
        }
        // Removing an earlier image here means the size check at the end of makeISO can only pass
        // for a file written by this run; if the old file cannot be deleted, the export stops.
        try {
            Files.deleteIfExists(destination);
        } catch (IOException e) {
            throw new ExportException("Failed to close old path:" + destination, e);
        }
    }

    /**
     * Set the configuration for disc, taking the volume ID from the archive filename and restricting directory depth to 8
     * @param volume archive filename
     */
    private void setConfig(String volume) {
        // Level 2 interchange, no ASCII mode and a depth limit of 8 are applied only the first
        // time; later calls keep this object and change just its volume ID.
        if (iso9660Config == null) {
            iso9660Config = new ISO9660Config();
            iso9660Config.allowASCII(false);
            iso9660Config.restrictDirDepthTo8(true);
            try {
                iso9660Config.setInterchangeLevel(2);
            } catch (ConfigException e) {
                throw new ExportException("Failed to set ISO config", e);
            }
        }
        try {
            // The ISO 9660 volume ID is cut to at most 15 characters, so a 22-character name such
            // as patient_export_all.iso becomes "patient_export_", while shorter names are used
            // whole.
            iso9660Config.setVolumeID(volume.substring(0, Math.min(volume.length(), 15)));
        } catch (ConfigException e) {
            throw new ExportException("Failed to set volume ID:" + volume, e);
        }
        if (rockConfig == null) {
            rockConfig = new RockRidgeConfig();
            rockConfig.setMkisofsCompatibility(false);
            rockConfig.hideMovedDirectoriesStore(true);
            rockConfig.forcePortableFilenameCharacterSet(true);
        }
        if (jolietConfig == null) {
            jolietConfig = new JolietConfig();
        }
        try {
            // The Joliet volume ID allows up to 16 characters, so the same 22-character name
            // becomes "patient_export_a".
            jolietConfig.setVolumeID(volume.substring(0, Math.min(volume.length(), 16)));
        } catch (ConfigException e) {
            throw new ExportException("Failed to set volume ID:" + volume, e);
        }
    }

    /**
     * Writes the files to the disc image
     * @param isoPath filename of the disc image
     */
    private void finalizeDisc(File isoPath) {
        try {
            ISOImageFileHandler handler = new ISOImageFileHandler(isoPath);
            CreateISO iso = new CreateISO(handler, rootDirectory);
            // All three configs go into one process call, which writes the image through the
            // handler; a file that cannot be opened or a handler error becomes an ExportException
            // naming the image path.
            iso.process(iso9660Config, rockConfig, jolietConfig, null);
        } catch (HandlerException | FileNotFoundException e) {
            throw new ExportException("Failed to make ISO:" + isoPath, e);
        }
    }

    /**
     * Make the ISO.
     * @param directory directory with the exported DICOM files
     * @param destination path for the disc image (*.ISO)
     */
    public void makeISO(Path directory, Path destination) {
        log.debug("Generate ISO from:{} to:{}", directory, destination);
        validatePathsInput(directory, destination);
        // The volume IDs come from the destination file name including its extension, not from the
        // source directory name.
        setConfig(destination.getFileName().toString());
        
        rootDirectory = new ISO9660RootDirectory();
        try {
            rootDirectory.addContentsRecursively(directory.toAbsolutePath().toFile());
        } catch (HandlerException e) {
            throw new ExportException("Failed to collect directory:" + directory, e);
        }
        finalizeDisc(destination.toFile());
        try {
            // An absent or zero-length file after writing counts as a failure; an IOException from
            // reading the size is reported the same way, with its cause attached.
            if (!destination.toFile().exists() || Files.size(destination) == 0) {
                throw new ExportException("Failed to create ISO from:" + directory + " to:" + destination);
            }
        } catch (IOException e) {
            throw new ExportException("Failed to create ISO from:" + directory + " to:" + destination, e);
        }
    }
}
