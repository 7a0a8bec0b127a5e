package com.garberex.dicom;

import java.io.InputStream;

/**
 * Stand-in for the garberex DICOM toolkit's tag read event (that toolkit is served nowhere): the
 * header of the element being read, the data set it goes into and the stream at its value. A
 * listener sets the data read status to SKIP to leave the value unread (the element stays,
 * empty); it may read part of the value itself, the reader then skips what is left.
 */
public class TagReadEvent {
    public static final int READ = 0;
    public static final int SKIP = 2;

    private final DicomObject dicomObject;
    private final DataElement dataElement;
    private final long length;
    private final MultiVRInputStream inputStream;
    private int dataReadStatus = READ;

    TagReadEvent(DicomObject dicomObject, DataElement dataElement, long length, MultiVRInputStream inputStream) {
        this.dicomObject = dicomObject;
        this.dataElement = dataElement;
        this.length = length;
        this.inputStream = inputStream;
    }

    /** The top level data set being read, with its file meta information. */
    public DicomObject getDicomObject() {
        return dicomObject;
    }

    /** The element whose header was read; its value isn't read yet. */
    public DataElement getDataElement() {
        return dataElement;
    }

    /** Value length from the header, -1 for undefined length. */
    public long getLength() {
        return length;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public int getDataReadStatus() {
        return dataReadStatus;
    }

    public void setDataReadStatus(int dataReadStatus) {
        this.dataReadStatus = dataReadStatus;
    }
}
