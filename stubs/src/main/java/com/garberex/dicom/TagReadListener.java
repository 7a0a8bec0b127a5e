package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's listener on the reading of a data element (that
 * toolkit is served nowhere): called once the element's header is read, before its value.
 */
public interface TagReadListener {

    void afterHeader(TagReadEvent tagReadEvent);
}
