/*
 * Converts a parsed DICOM object into a map from 8-digit hex tag strings to AttributeResource
 * values, and recurses into sequence items. The input arrives through withDicomObject, through
 * withAttributes (dcm4che Attributes written to a temp file and parsed again) or through
 * withInputStream. build returns the map from the most recent of these calls. Whether a value
 * becomes a single object or an array depends on a value-multiplicity table loaded from vm.csv on
 * the classpath; the exact form is then chosen by the element's VR code. Dictionary names are
 * looked up only when withNames is set.
 */
package com.ellerel.meddream.dcm;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.resource.AttributeResource;
import com.ellerel.meddream.dicom.AttributeDictionary;
import com.ellerel.meddream.util.DicomUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.util.TagUtils;

public class AttributeTreeBuilder {

    /**
     * The map is keyed by the CSV tag column with its parentheses and commas removed, so
     * "(0010,0020)" becomes "00100020".
     */
    private static final Map<String, VM> VMS;

    static {
        // Each line is split on ';' and missing trailing columns become "". Collectors.toMap
        // throws IllegalStateException when a tag appears twice, which makes class initialisation
        // fail.
        Pattern pattern = Pattern.compile(";");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Thread.currentThread().getContextClassLoader().getResourceAsStream("vm.csv"),
                Constants.DEFAULT_CHARSET))) {
            VMS = in.lines()
                    .map(line -> {
                        String[] strings = pattern.split(line);
                        return new VM(strings[0],
                                strings.length > 1 ? strings[1] : "",
                                strings.length > 2 ? strings[2] : "",
                                strings.length > 3 ? strings[3] : "",
                                strings.length > 4 ? strings[4] : "",
                                strings.length > 5 ? strings[5] : "");
                    })
                    .collect(Collectors.toMap(VM::getTag, vm -> vm));
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so class initialisation fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the tag and VM columns are kept; the name, keyword, VR and info arguments are ignored.
     */
    public static class VM {
        String tag;
        String vmValue;

        public VM(String tag, String name, String keyword, String vr, String vmValue, String info) {
            this.tag = tag.replaceAll("[(),]", "");
            this.vmValue = vmValue;
        }

        public String getTag() {
            return tag;
        }

        /**
         * Only an exact "1" counts as single-valued; any other VM text, or an empty one, gives
         * false.
         */
        public boolean isSingleValue() {
            return "1".equals(vmValue);
        }
    }

    private final boolean withNames;
    private Map<String, AttributeResource> attributeTree;

    public AttributeTreeBuilder(boolean withNames) {
        this.withNames = withNames;
    }

    public AttributeTreeBuilder withDicomObject(DicomObject dicomObject) {
        // Each call starts a new map, so build returns only the most recently added object.
        attributeTree = new HashMap<>();

        getTags(dicomObject).forEach(dataElement -> {
            // When a tag occurs twice, the later element overwrites the earlier one in the map;
            // file meta elements are added first.
            AttributeResource resource = attributeTree.put(TagUtils.toHexString(getTag(dataElement)), buildMetadataResource(dataElement));
        });

        return this;
    }

    private int getTag (DataElement dataElement){
        int ret = dataElement.getTag();
        if (ret == -1) {
            // file meta information (top, 0002 group) parsing differs from regular DICOM dictionary and can return -1 instead of 00020010 (transfer syntax tag)
            ret = (dataElement.getGroup() << 16) + (0xFFFF & dataElement.getElement());
        }
        return ret;
    }

    /**
     * The temp file is deleted in the finally block even when parsing fails; a failure in deleting
     * it would hide an earlier exception.
     */
    public AttributeTreeBuilder withAttributes(Attributes attributes) throws IOException, DicomException {
        // (0008,0018) SOP Instance UID, (0008,0016) SOP Class UID
        File file = DicomUtil.saveDicomTempFile(attributes, attributes.getString(0x00080018), attributes.getString(0x00080016));
        try (InputStream inputStream = new FileInputStream(file)) {
            DicomObject dicomObject = new DicomReader().read(inputStream, true);
            withDicomObject(dicomObject);
        } finally {
            Files.delete(file.toPath());
        }

        return this;
    }

    public AttributeTreeBuilder withInputStream(InputStream inputStream) throws IOException, DicomException {
        // The stream is closed here only after a successful read; if read throws, it stays open
        // for the caller.
        withDicomObject(new DicomReader().read(inputStream, true));
        inputStream.close();
        return this;
    }

    /**
     * The file meta elements come first, when the object has them, followed by the dataset's own
     * elements.
     */
    private List<DataElement> getTags(DicomObject dicomObject) {
        List<DataElement> ret = new ArrayList<>();
        if (dicomObject.getFileMetaInformation() != null) {
            Enumeration enumeration = dicomObject.getFileMetaInformation().enumerateVRs(false);
            while (enumeration.hasMoreElements()) {
                ret.add((DataElement)enumeration.nextElement());
            }
        }

        Enumeration enumeration = dicomObject.enumerateVRs(false);
        while (enumeration.hasMoreElements()) {
            ret.add((DataElement)enumeration.nextElement());
        }

        return ret;
    }

    public Map<String, AttributeResource> build() {
        return attributeTree;
    }

    private AttributeResource buildMetadataResource(final DataElement dataElement) {
        try {
            // The tag is resolved through getTag each time, so meta elements whose tag reads -1
            // still get the right code, name and VM lookup. DicomException is rethrown unchecked
            // because the forEach lambda in withDicomObject cannot throw checked exceptions.
            return new AttributeResource(getTag(dataElement),
                    DDictBase.getTypeName(dataElement.getVR()),
                    withNames ? AttributeDictionary.getName(getTag(dataElement)) : null,
                    isSingleValue(getTag(dataElement)) ? getValue(dataElement) : getValues(dataElement));
        } catch (DicomException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    // switch cases below are the DICOM library's VR type codes
    private Object getValue(DataElement dataElement) throws DicomException {
        // Codes 8 and 10 go to getValuesCommon, which returns raw bytes or nested trees. The
        // listed integer codes go to getInteger, 26 to getFloat, and every other code to
        // getString.
        switch (dataElement.getVR()) {
            case 0:
                return getString(dataElement);

            case 3: case 15: case 23: case 24:
                return getInteger(dataElement);

            case 8: case 10:
                return getValuesCommon(dataElement);

            case 9:
                return getString(dataElement);

            case 26:
                return getFloat(dataElement);

            default:
                return getString(dataElement);
        }
    }

    private Integer getInteger(DataElement dataElement) throws DicomException {
        // A 2-byte value is read through the library. For 4 or more bytes, the first value with at
        // least 4 bytes is decoded big-endian, which is ByteBuffer's default; for example 00 00 01
        // 00 gives 256. Lengths of 0, 1 or 3 give null.
        if (dataElement.getValueLength() == 2) {
            return dataElement.getInteger(0);
        }

        else if (dataElement.getValueLength() >= 4) {
            for(int i = 0; i < dataElement.size(); i++) {
                byte[] bytes = dataElement.getBytes(i);
                if (bytes.length >= 4) {
                    ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
                    return byteBuffer.getInt();
                }
            }
            return null;
        }

        return null;
    }

    private String getString(DataElement dataElement) throws DicomException {
        // An empty value gives null, not an empty string.
        if (dataElement.getValueLength() > 0) {
            return dataElement.getString(0);
        }
        return null;
    }

    private Float getFloat(DataElement dataElement) throws DicomException {
        // An empty value gives null.
        if (dataElement.getValueLength() > 0) {
            return dataElement.getFloat(0);
        }
        return null;
    }

    private Object getValues(DataElement dataElement) throws DicomException {
        Object ret;

        // Code 19 appears only here, and code 24 returns a single Integer even for a multi-valued
        // tag. Code 26 gives a Float[] or null, while every other code gives an Object[] or the
        // result of getValuesCommon.
        switch (dataElement.getVR()) {
            case 0:
                return getStrings(dataElement);

            case 3: case 15: case 19: case 23:
                return getInts(dataElement);

            case 8: case 10:
                return getValuesCommon(dataElement);

            case 9:
                return getStrings(dataElement);

            case 24:
                return getInteger(dataElement);

            case 26:
                // ret stays null when there are no floats, so an empty float element maps to null,
                // not to an empty array.
                ret = null;
                Object[] floats = getFloats(dataElement);
                if (floats.length > 0) {
                    ret = new Float[floats.length];
                    for (int i = 0; i < floats.length; i++) {
                        ((Float[])ret)[i] = (Float)floats[i];
                    }
                }
                break;

            default:
                return getStrings(dataElement);
        }

        return ret;
    }

    Object[] getInts(DataElement dataElement) throws DicomException {
        // A null element gives an empty array; otherwise there is one Integer for each value
        // index.
        if (dataElement == null) {
            return new Object[0];
        }

        Object[] ret = new Object[dataElement.size()];
        for (int i = 0; i < dataElement.size(); i++) {
            ret[i] = dataElement.getInteger(i);
        }
        return ret;
    }

    Object[] getFloats(DataElement dataElement) throws DicomException {
        // A null element gives an empty array; otherwise there is one entry from getFloat for each
        // value index.
        if (dataElement == null) {
            return new Object[0];
        }

        Object[] ret = new Object[dataElement.size()];
        for (int i = 0; i < dataElement.size(); i++) {
            ret[i] = dataElement.getFloat(i);
        }
        return ret;
    }

    Object[] getStrings(DataElement dataElement) throws DicomException {
        // A null element gives an empty array; otherwise there is one String for each value index.
        if (dataElement == null) {
            return new Object[0];
        }

        Object[] ret = new Object[dataElement.size()];
        for (int i = 0; i < dataElement.size(); i++) {
            ret[i] = dataElement.getString(i);
        }
        return ret;
    }

    private Object getValuesCommon(DataElement dataElement) throws DicomException {

        switch (dataElement.getVR()) {

            case 8:
                try {
                    // Only the first value's bytes are returned.
                    return dataElement.getBytes(0);
                } catch (DicomException e) {
                    throw new MedDreamException("Failed to get bytes", e);
                }

            case 10:
                // sequence: each item becomes a nested attribute tree
                Object[] ret = new Object[dataElement.size()];
                for (int i = 0; i < dataElement.size(); i++) {
                    DicomObject item = dataElement.getSequenceItem(i);
                    ret[i] =  new AttributeTreeBuilder(withNames).withDicomObject(item).build();
                }

                return ret;

            default:
                // Any other code gives null; getValue and getValues only call this for codes 8 and
                // 10.
                return null;
        }
    }

    private boolean isSingleValue(int tag) {
        boolean ret = false;
        String tagCode = TagUtils.toHexString(tag);

        // An exact tag match is tried first. Otherwise the third and fourth hex digits are
        // replaced with 'x' and the lookup is repeated; for example "60003000" becomes "60xx3000".
        // A tag found in neither form gives false and is treated as multi-valued.
        if (VMS.containsKey(tagCode)) {
            ret = VMS.get(tagCode).isSingleValue();
        } else {
            byte[] bytes = tagCode.getBytes(Constants.DEFAULT_CHARSET);
            bytes[2] = bytes[3] = 'x';
            tagCode = new String(bytes, Constants.DEFAULT_CHARSET);
            if (VMS.containsKey(tagCode)) {
                ret = VMS.get(tagCode).isSingleValue();
            }
        }
        return ret;
    }
}
