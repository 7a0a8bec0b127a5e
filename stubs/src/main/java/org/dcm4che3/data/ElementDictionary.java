package org.dcm4che3.data;

import com.garberex.dicom.DDictBase;

/**
 * Stand-in for the dcm4che3 toolkit's element dictionary (not served by the registries here):
 * the VR of a tag, from the data dictionary of the com.garberex stand-in.
 */
public class ElementDictionary {
    private static final ElementDictionary STANDARD = new ElementDictionary();

    private ElementDictionary() {
    }

    /** The standard dictionary; private creators have none of their own here. */
    public static ElementDictionary getElementDictionary(String privateCreator) {
        return STANDARD;
    }

    /** The VR of a tag; UN when the dictionary doesn't hold it, US for "US or SS". */
    public VR vrOf(int tag) {
        return VR.valueOf(DDictBase.getTypeName(DDictBase.getTypeCode(tag >>> 16, tag & 0xFFFF)));
    }
}
