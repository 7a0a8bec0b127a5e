package com.garberex.dicom.scu;

/**
 * Stand-in for the garberex DICOM toolkit's progress listener (that toolkit is served nowhere).
 */
public interface SCUProgressListener {

    void progress(SCUProgressEvent event);
}
