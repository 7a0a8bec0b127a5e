package org.dcm4che3.data;

import com.garberex.dicom.DataElement;

import java.util.ArrayList;

/**
 * Stand-in for the dcm4che3 toolkit's sequence (not served by the registries here): the items of
 * a sequence attribute; an added item also goes into the data set that holds the sequence.
 */
public class Sequence extends ArrayList<Attributes> {
    private transient DataElement element;

    Sequence(DataElement element) {
        this.element = element;
    }

    Sequence attach(DataElement element) {
        this.element = element;
        return this;
    }

    void addLoaded(Attributes item) {
        super.add(item);
    }

    @Override
    public boolean add(Attributes item) {
        if (element != null) {
            element.getItems().add(item.dicom);
        }
        return super.add(item);
    }
}
