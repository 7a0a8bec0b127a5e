/*
 * Flattens a DICOM object's data elements into a list of DicomTag entries, each with an upper-case
 * hex tag code, a dictionary description and a list of converted values. getTagsAsList walks the
 * file meta information first and then the main dataset. processDicomObject enumerates each
 * object's elements and hands each one to processDicomDataElement, which builds the entry and then
 * either recurses into sequence items or fills values through setElementValue. Sequence items
 * become ListItem entries whose own tag lists are filled by the same recursion, so nesting depth
 * follows the data. SKIP_TAGS is filled once per instance in the constructor and only read
 * afterwards.
 */
package com.ellerel.toolkit.jdt.tag;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DumpUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component provides functionality, that allows to convert DICOM instance tags to JSON format
 */
class DicomTags2JsonConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(DicomTags2JsonConverter.class);

    /**
     * Codes whose values are not read; a skipped element still gets an entry with its code and
     * description, but this class adds no values to it. The raw Set holds Integer objects boxed
     * from the int literals below.
     */
    final Set SKIP_TAGS = new HashSet();

    public DicomTags2JsonConverter() {
        SKIP_TAGS.add(0x7FE00010);
        SKIP_TAGS.add(0x54001010);
    }

    /**
     * Meta information is processed before the dataset, so its tags come first in the returned
     * list; a null meta object just skips that pass. An exception from either pass propagates, and
     * no partial list is returned.
     */
    public List<DicomTag> getTagsAsList(DicomObject dicomObject) throws Exception {
        List<DicomTag> elements = new ArrayList<DicomTag>();

        DicomObject meta = dicomObject.getFileMetaInformation();
        if (meta != null) {
            processDicomObject(meta, elements);
        }
        processDicomObject(dicomObject, elements);
        return elements;
    }

    private void processDicomObject (DicomObject dicomObject, List<DicomTag> elements) throws DicomException {
        // Elements are appended in enumeration order to the list passed in, which is either the
        // top-level list or a ListItem's value list.
        Enumeration e = dicomObject.enumerateVRs(false);
        while (e.hasMoreElements()) {
            DataElement dcmDataElement = (DataElement) e.nextElement();
            processDicomDataElement(dcmDataElement, elements);
        }
    }

    private void processDicomDataElement (DataElement dcmDataElement, List holder) throws DicomException {
        // The code is the group and the element, each as four hex digits, then upper-cased: group
        // 0x0028 with element 0x0030 gives "00280030". The entry is added to holder before its
        // values are read, so it is still present when value reading fails.
        DicomTag dicomTag = new DicomTag((DumpUtils.toHexString(dcmDataElement.getGroup(), 4) + DumpUtils.toHexString(dcmDataElement.getElement(), 4)).toUpperCase(), DDict.getDescription(dcmDataElement.getTag()));
        holder.add(dicomTag);
        // VR 10 is a sequence: each item becomes a ListItem with nested tags
        if (dcmDataElement.getVR() == 10) {
            for (int i = 0; i < dcmDataElement.size(); i++) {
                ListItem listItem = new ListItem();
                // The ListItem is attached before its contents are filled, so sequence item i sits
                // at position i of the tag's values.
                dicomTag.getValues().add(listItem);
                DicomObject item = dcmDataElement.getSequenceItem(i);
                processDicomObject(item, listItem.getValues());
            }
        } else {
            // Membership is tested against what DDict.lookupDDict returns for the group and
            // element, not against getTag().
            if (!SKIP_TAGS.contains(DDict.lookupDDict(dcmDataElement.getGroup(), dcmDataElement.getElement()))) {
                processDicomDataElementValues(dcmDataElement, dicomTag);
            }
        }
    }

    private void processDicomDataElementValues(DataElement dcmDataElement, DicomTag dicomTag) throws DicomException {
        // One call per index up to size(); a value that fails is logged inside setElementValue,
        // and the loop moves on to the next index.
        for (int i = 0; i < dcmDataElement.size(); i++) {
            setElementValue(dcmDataElement, i, dicomTag);
        }
    }

    private void setElementValue(DataElement dcmDataElement, int i, DicomTag dicomTag) throws DicomException {
        try {
            // Values of this one tag are always read as trimmed strings, whatever their VR.
            if (dcmDataElement.getTag() == 0x00200011) {
                dicomTag.getValues().add(dcmDataElement.getString(i).trim());
            } else {
                switch (dcmDataElement.getVR()) {
                    case 0:
                        dicomTag.getValues().add(dcmDataElement.getString(i));
                        break;
                    case 1:
                    case 19:
                        dicomTag.getValues().add(dcmDataElement.getLong(i));
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 17:
                    case 18:
                    case 28:
                        dicomTag.getValues().add(dcmDataElement.getString(i).trim());
                        break;
                    case 3:
                    case 15:
                    case 23:
                        dicomTag.getValues().add(dcmDataElement.getInteger(i));
                        break;
                    case 8:
                        dicomTag.getValues().add(dcmDataElement.getBytes(i));
                        break;
                    case 14:
                        dicomTag.getValues().add(dcmDataElement.getString(i).trim().replace("^", " "));
                        break;
                    case 16:
                        // Text containing spaces is split and each part is parsed on its own: "1.5
                        // 2.25" adds the Doubles 1.5 and 2.25 as two separate values, so one index
                        // can yield several entries.
                        if (dcmDataElement.getString(i).contains(" ")) {
                            String[] tmp = dcmDataElement.getString(i).split(" ");
                            for (String s : tmp) {
                                dicomTag.getValues().add(Double.valueOf(s));
                            }
                        } else {
                            dicomTag.getValues().add(Double.valueOf(dcmDataElement.getString(i)));
                        }
                        break;
                    case 20:
                        dicomTag.getValues().add((dcmDataElement.getDouble(i)));
                        break;
                    case 21:
                        dicomTag.getValues().add(dcmDataElement.getString(i));
                        break;
                    case 24:
                        // Stored as a short array; InstanceMetadataTags later expands such arrays
                        // into unsigned ints.
                        dicomTag.getValues().add(TagUtils.bytesToShorts(dcmDataElement.getBytes(i)));
                        break;
                    case 26:
                        dicomTag.getValues().add(dcmDataElement.getFloat(i));
                        break;
                    case 27:
                        dicomTag.getValues().add(dcmDataElement.getBytes(i));
                        break;
                    case 29:
                        dicomTag.getValues().add(dcmDataElement.getFloats(i));
                        break;
                    default:
                        dicomTag.getValues().add(dcmDataElement.getBytes(i));
                        break;
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage() + ", VR:" + dcmDataElement.getVR());
        }
    }
}
