/*
 * Renders a DICOM Structured Report, given as a map from eight-hex-digit tag codes to DicomTag, as
 * HTML inside a pre block. getReportHml first writes a header with the title, patient, study and
 * report status, then walks the Content Sequence recursively. Each item is printed as an indented,
 * numbered line chosen by its value type. Output, per-level numbering and the report's SOP
 * Instance UID are held in instance fields, so one instance serves exactly one report; save builds
 * a fresh instance each time.
 */
package com.ellerel.toolkit.jdt.document;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;
import com.ellerel.toolkit.jdt.utils.FileUtils;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class SrUtils {

    // Structured reporting sop classes
    public static final Set<String> SR_SOP_CLASSES = FileUtils.fileContentToSet("sr_sop_classes.csv");
    /**
     * Accumulates the whole report; a second getReportHml call on the same instance appends a
     * second copy.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Maps nesting level to the number last printed at that level.
     */
    private Map<Integer, Integer> counter = new HashMap<>();
    /**
     * Only the top-level call uses this; recursion passes the depth as a parameter instead.
     */
    private int level = 0;
    /**
     * Passed to the image links as the referring instance; it stays empty when tag 00080018 is
     * missing or empty.
     */
    private String sopInstanceUID = "";

    public static boolean isSrdDocument(DicomObject dicomObject) throws DicomException {
        String sopClassUid = dicomObject.getString(524310, 0); // SOP Class UID (0008,0016)
        // The set is loaded once, at class initialisation, from sr_sop_classes.csv.
        return SR_SOP_CLASSES.contains(sopClassUid);
    }

    public static void save(Map<String, DicomTag> tags, OutputStream outputStream) throws Exception {
        SrUtils srUtils = new SrUtils();
        StringBuilder srdHtml = srUtils.getReportHml(tags);
        // The HTML is encoded with the platform default charset.
        outputStream.write(srdHtml.toString().getBytes());
    }

    public StringBuilder getReportHml(Map<String, DicomTag> tags) {
        if (TagUtils.containsNotEmptyTag(tags, "00080018")) {
            // Read before any rendering so that IMAGE items anywhere in the tree can use it.
            sopInstanceUID = tags.get("00080018").getString();
        }

        stringBuilder.append("<pre>").append("\n");
        printHeader(tags);



        DicomTag contentSequence = tags.get("0040A730"); // Content Sequence
        if (contentSequence != null) {
            List<ListItem> listItems = contentSequence.getValues();
            // Top-level items start at level 0, and their counter is never reset, so they are
            // numbered 1, 2, 3 in order.
            for (ListItem listItem : listItems) {
                print("\n");
                printListItem(listItem, level);
            }
        }

        stringBuilder.append("</pre>").append("\n");
        return stringBuilder;
    }

    private void printHeader(Map<String, DicomTag> tags) {
        // The title comes from the Code Meaning inside the first item of the Concept Name Code
        // Sequence; it is skipped when that tag is absent.
        if (TagUtils.containsNotEmptyTag(tags, "0040A043")) {
            stringBuilder.append("<b>")
                    .append(escape(getCodeMeaning(tags.get("0040A043"))))
                    .append("</b>").append("\n");
        }

        if (TagUtils.containsNotEmptyTag(tags, "00081010")) {
            stringBuilder.append(escape(tags.get("00081010").getString())).append(" "); // Station Name
        }
        if (TagUtils.containsNotEmptyTag(tags, "00080023")) {
            stringBuilder.append(escape(TagUtils.getDateAsString(tags.get("00080023")))).append(" "); // Content Date
        }
        if (TagUtils.containsNotEmptyTag(tags, "00080033")) {
            stringBuilder.append(escape(TagUtils.getTimeAsString(tags.get("00080033")))); // Content Time
        }

        stringBuilder.append("\n\n\n");

        stringBuilder.append("<b>Patient</b>").append("\n");
        // Patient, study and status labels are always printed; only the values are optional, so a
        // missing tag leaves an empty label.
        stringBuilder.append("Patient's Name: ");
        if (TagUtils.containsNotEmptyTag(tags, "00100010")) {
            stringBuilder.append(escape(tags.get("00100010").getString())); // Patient's Name
        }

        stringBuilder.append("\n");
        stringBuilder.append("Patient ID: ");
        if (TagUtils.containsNotEmptyTag(tags, "00100020")) {
            stringBuilder.append(escape(tags.get("00100020").getString())); // Patient ID
        }

        stringBuilder.append("\n");
        stringBuilder.append("Patient's Birth Date: ");
        if (TagUtils.containsNotEmptyTag(tags, "00100030")) {
            stringBuilder.append(escape(TagUtils.getDateAsString(tags.get("00100030")))); // Patient's Birth Date
        }

        stringBuilder.append("\n");
        stringBuilder.append("Patient's Sex: ");
        if (TagUtils.containsNotEmptyTag(tags, "00100040")) {
            stringBuilder.append(escape(tags.get("00100040").getString())); // Patient's sex
        }

        stringBuilder.append("\n\n\n");
        stringBuilder.append("<b>Study</b>").append("\n");
        stringBuilder.append("Study Date: ");
        if (TagUtils.containsNotEmptyTag(tags, "00080020")) {
            stringBuilder.append(escape(TagUtils.getDateAsString(tags.get("00080020")))).append(" "); // Study Date
        }
        if (TagUtils.containsNotEmptyTag(tags, "00080030")) {
            stringBuilder.append(escape(TagUtils.getTimeAsString(tags.get("00080030")))); // Study Time
        }

        stringBuilder.append("\n");
        stringBuilder.append("Study ID: ");
        if (TagUtils.containsNotEmptyTag(tags, "00200010")) {
            stringBuilder.append(escape(tags.get("00200010").getString())); // Study ID
        }

        stringBuilder.append("\n");
        stringBuilder.append("Accession Number: ");
        if (TagUtils.containsNotEmptyTag(tags, "00080050")) {
            stringBuilder.append(escape(tags.get("00080050").getString())); // Accession Number
        }

        stringBuilder.append("\n");
        stringBuilder.append("Referring Physician's Name: ");
        if (TagUtils.containsNotEmptyTag(tags, "00080090")) {
            stringBuilder.append(escape(tags.get("00080090").getString())); // Referring Physician's Name
        }

        stringBuilder.append("\n\n\n");
        stringBuilder.append("<b>Report Status</b>").append("\n");

        stringBuilder.append("Completion Flag: ");
        if (TagUtils.containsNotEmptyTag(tags, "0040A491")) {
            stringBuilder.append(escape(tags.get("0040A491").getString())); // Completion Flag
        }

        stringBuilder.append("\n");
        stringBuilder.append("Verification Flag: ");
        if (TagUtils.containsNotEmptyTag(tags, "0040A493")) {
            stringBuilder.append(escape(tags.get("0040A493").getString())); // Verification Flag
        }

        stringBuilder.append("\n");
    }

    private void printListItem(ListItem listItem, int level) {
        // Any exception ends this item, and its children, without output; siblings still render
        // because each recursive call has its own catch.
        try{
            DicomTag valueType = getTagByCode(listItem.getValues(), "0040A040"); //value type
            DicomTag conceptName = getTagByCode(listItem.getValues(), "0040A043"); // concept name
            DicomTag conceptCode = getTagByCode(listItem.getValues(), "0040A168"); // concept code
            DicomTag sequence = getTagByCode(listItem.getValues(), "0040A730"); // content sequence

            if (valueType != null) {
                // Render the item according to its value type
                if ("CODE".equals(valueType.getString())) {
                    // Concept name and the coded answer, for example "Finding: Normal".
                    print(getCodeMeaning(conceptName), getCodeMeaning(conceptCode), level);
                }  else if ("UIDREF".equals(valueType.getString())) {
                    print(getCodeMeaning(conceptName), getTagByCode(listItem.getValues(), "0040A124").getString(), level); // UID
                } else if ("TEXT".equals(valueType.getString())) {
                    DicomTag valueTag = getTagByCode(listItem.getValues(), "0040A160"); // Text Value
                    // A TEXT item whose value tag has no values prints nothing, but its children
                    // are still printed.
                    if (valueTag.getValues() != null && valueTag.getValues().size() > 0) {
                        String value;
                        // A String value is the text read with the data set's character set;
                        // raw bytes are turned into text with the platform default charset.
                        if (valueTag.getObject() instanceof String) {
                            value = valueTag.getString();
                        } else {
                            value = new String(valueTag.getBytes());
                        }
                        print(getCodeMeaning(conceptName), value, level);
                    }
                } else if ("NUM".equals(valueType.getString())) {
                    String unitValueString = "";
                    DicomTag measuredValue = getTagByCode(listItem.getValues(), "0040A300"); // Measured Value Sequence
                    // Only the first item of the Measured Value Sequence is read, and the unit
                    // text is taken from its units code item.
                    DicomTag unit = getTagByCode(((ListItem) measuredValue.getValues().get(0)).getValues(), "004008EA"); // unit
                    DicomTag value = getTagByCode(((ListItem) measuredValue.getValues().get(0)).getValues(), "0040A30A"); // numeric
                    DicomTag unitValue = getTagByCode(((ListItem) unit.getValues().get(0)).getValues(), "00080100");
                    if (unitValue != null) {
                        unitValueString = unitValue.getString();
                    }
                    // The number and the unit's code value are joined by a space, so 12.5 with
                    // unit mm prints "12.5 mm"; without a unit a trailing space remains.
                    print(getCodeMeaning(conceptName), value.getObject().toString() + " " + unitValueString , level);
                } else if ("DATE".equals(valueType.getString())) {
                    String value = TagUtils.getDateAsString(getTagByCode(listItem.getValues(), "0040A121"));
                    print(getCodeMeaning(conceptName), value , level);
                } else if ("TIME".equals(valueType.getString())) {
                    String value = TagUtils.getTimeAsString(getTagByCode(listItem.getValues(), "0040A122"));
                    print(getCodeMeaning(conceptName), value , level);
                } else if ("DATETIME".equals(valueType.getString())) {
                    String value = TagUtils.getDateTimeAsString(getTagByCode(listItem.getValues(), "0040A120"));
                    print(getCodeMeaning(conceptName), value , level);
                } else if ("CONTAINER".equals(valueType.getString())) {
                    print(getCodeMeaning(conceptName), getCodeMeaning(conceptCode) , level);
                } else if ("IMAGE".equals(valueType.getString())) {
                    DicomTag references = getTagByCode(listItem.getValues(), "00081199"); //references
                    DicomTag instanceUid = getTagByCode(((ListItem) references.getValues().get(0)).getValues(), "00081155"); // instance uid
                    // The link points at the first referenced instance; both arguments go through
                    // scriptArgument because they end up inside a quoted JavaScript string within
                    // an href.
                    String value = "<a href=\"javascript:viewportsCore.loadRelatedInstance('" + scriptArgument(instanceUid.getString()) + "','" + scriptArgument(sopInstanceUID) + "')\">" + "Show image" + "</a>";
                    // printHtml does not escape, so the key is escaped here and the link markup is
                    // passed through unchanged.
                    printHtml(escape(getCodeMeaning(conceptName)), value, level);
                } else if ("PNAME".equals(valueType.getString())) {
                    String value = new String(getTagByCode(listItem.getValues(), "0040A123").getString()); // value Person Name
                    print(getCodeMeaning(conceptName), value, level);
                } else if ("SCOORD".equals(valueType.getString())) {
                    String graphicType = getTagByCode(listItem.getValues(), "00700023").getString().toLowerCase(); // Graphic Type
                    // Capitalises only the first letter, so "POLYLINE" becomes "Polyline"; an
                    // empty graphic type throws and the item is dropped.
                    graphicType = graphicType.substring(0, 1).toUpperCase() + graphicType.substring(1);

                    List<Double> doubles = getTagByCode(listItem.getValues(), "00700022").getDoubles(); // Graphic Data
                    // Coordinates print comma-separated, for example "Point: 10.0, 20.0".
                    print(graphicType, listToString(doubles), level);
                }
            }
            if (sequence != null) {
                // Clears the child level's counter so that each parent's children are numbered
                // from 1 again.
                counter.remove(level + 1);
                for (Object item : sequence.getValues()) {
                    printListItem((ListItem) item, level + 1);
                }
            }
        } catch (Exception ignore) {}
    }

    private void print(String line) {
        stringBuilder.append(line).append("\n");
    }

    private void print(String key, String value, int level) {
        printHtml(escape(key), escape(value), level);
    }

    private void printHtml(String key, String value, int level) {
        String line;

        // With an empty value only the key is shown, and with an empty key only the value; escape
        // turns null into null, which counts as empty here.
        if (StringUtils.isEmpty(value)) {
            line = key;
        } else if (StringUtils.isEmpty(key)) {
            line = value;
        } else {
            line = key + ": " + value;
        }

        // The number is incremented before printing, so the first item at a level shows 1.
        increaseNumber(level);
        String tmp = "";
        // Seven spaces per level plus one more, so the third item at level 2 starts with fifteen
        // spaces and then "3. ".
        for (int i = 0; i < level; i++) {
            tmp = tmp + "       ";
        }
        stringBuilder.append(tmp + " " + counter.get(level) + ". " + line).append("\n");
    }

    private void increaseNumber(int level) {
        if (!counter.containsKey(level)) {
            counter.put(level, 0);
        }
        counter.put(level, counter.get(level) + 1);
    }

    /**
     * Linear scan that returns the first tag with a matching code, or null when none matches.
     */
    private DicomTag getTagByCode(List<DicomTag> tags, String code) {
        DicomTag ret = null;
        for (DicomTag dicomTag : tags) {
            if (dicomTag.getTagCode().equals(code)) {
                ret = dicomTag;
                break;
            }
        }
        return ret;
    }

    /**
     * Reads the Code Meaning from the first item of a code sequence tag; it returns "" when the
     * tag is null or has no Code Meaning, and throws if the sequence has no items.
     */
    private String getCodeMeaning(DicomTag dicomTag) {
        String ret = "";
        if (dicomTag != null) {
            ListItem listItem = (ListItem) dicomTag.getValues().get(0);
            DicomTag codeMeaningTag = getTagByCode(listItem.getValues(), "00080104"); // Code Meaning
            if (codeMeaningTag != null) {
                ret = codeMeaningTag.getString();
            }
        }
        return ret;
    }

    private String listToString(List list) {
        return (String) list.stream()
                .map(Object::toString)
                .collect(Collectors.joining(", "));
    }

    private String escape(String value) {
        return StringEscapeUtils.escapeHtml4(value);
    }

    /**
     * Encodes in reverse order of decoding: HTML escaping is undone first by the attribute parser,
     * then percent-decoding of the javascript: URL (hence % becomes %25), then the JavaScript
     * string literal.
     */
    private String scriptArgument(String value) {
        String script = StringEscapeUtils.escapeEcmaScript(value);
        return escape(script == null ? null : script.replace("%", "%25"));
    }
}
