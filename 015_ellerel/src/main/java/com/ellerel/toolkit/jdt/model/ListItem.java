package com.ellerel.toolkit.jdt.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of a sequence tag: the tags nested in it, in dataset order.
 */
public class ListItem implements Serializable {

    private final List<DicomTag> values = new ArrayList<>();

    public List<DicomTag> getValues() {
        return values;
    }
}
