package com.garberex.dicom.scu;

/**
 * Stand-in for the garberex DICOM toolkit's C-FIND result (that toolkit is served nowhere): the
 * matches of one query and its final status.
 */
public class MultiCFindResult {
    private final CFindItemResult[] results;
    private final int status;

    public MultiCFindResult(CFindItemResult[] results, int status) {
        this.results = results;
        this.status = status;
    }

    public CFindItemResult[] getResults() {
        return results;
    }

    public int getStatus() {
        return status;
    }
}
