package com.garberex.dicom.scu;

import com.garberex.dicom.DicomObject;

/**
 * Stand-in for the garberex DICOM toolkit's C-FIND match (that toolkit is served nowhere): the
 * identifier of one pending response.
 */
public class CFindItemResult {
    private final DicomObject dataset;

    public CFindItemResult(DicomObject dataset) {
        this.dataset = dataset;
    }

    public DicomObject getDataset() {
        return dataset;
    }
}
