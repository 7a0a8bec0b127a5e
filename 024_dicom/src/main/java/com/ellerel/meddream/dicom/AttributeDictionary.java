package com.ellerel.meddream.dicom;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Dictionary of supported DICOM attributes.
 */
public class AttributeDictionary {

    /**
     * Must stay declared before ATTRIBUTE_DICTIONARY: static fields initialize in order, and the
     * error handler logs through LOGGER while the dictionary loads.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AttributeDictionary.class);

    /**
     * Loaded once at class initialization. Any read or validation failure throws here, so the
     * whole class fails to initialize and every later use fails too.
     */
    private static final Map<Integer, AttributeDescriptor> ATTRIBUTE_DICTIONARY = Collections.unmodifiableMap(readAttributeDictionary());

    /**
     * Fallback for tags absent from the dictionary. Such tags are single-valued LO, so their
     * values are quoted as strings.
     */
    private static final AttributeDescriptor PRIVATE_ATTRIBUTE = new AttributeDescriptor("[private]", VR.LO, false);

    AttributeDictionary() {
        // Static-only class; constructing it always throws.
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns the value repesentation for specified tag.
     *
     * @param tag the tag
     * @return the value of the value repesentation
     */
    public static org.dcm4che3.data.VR getVR(int tag) {
        AttributeDescriptor descriptor = getDescriptor(tag);
        // The conversion works only because each local constant has the same name as a dcm4che VR
        // constant. A name without a match makes valueOf throw IllegalArgumentException.
        return org.dcm4che3.data.VR.valueOf(descriptor.getVr().name());
    }

    /**
     * Returns a string representation of the specified value of the specified tag.
     *
     * @param tag   DICOM tag as a decimal number
     * @param value the corresponding value
     * @return the string representation of the value
     */
    public static String convertToString(int tag, Object value) {
        if (value == null) {
            return null;
        }
        AttributeDescriptor descriptor = getDescriptor(tag);
        String vr = descriptor.getVr().name();
        // Sequences and multi-valued attributes must arrive as an Object[].
        if (VR.SQ.equals(descriptor.getVr()) || descriptor.isMultiple()) {
            return convertArrayToString(vr, value);
        } else {
            // Integer-typed VRs are returned bare. Every other VR is wrapped in single quotes, so
            // an LO value ABC becomes 'ABC'.
            if (org.dcm4che3.data.VR.valueOf(vr).isIntType()) {
                return value.toString();
            }
            return '\'' + value.toString() + '\'';
        }
    }

    /**
     * Returns the string representation of the array.
     *
     * @param vr    value representation of the array's elements
     * @param value the array
     * @return the string representation of the array
     */
    private static String convertArrayToString(String vr, Object value) {
        if ("FL".equals(vr)) {
            return Arrays.toString((Object[]) value);
        } else if ("SL".equals(vr) || "IS".equals(vr)) {
            return Arrays.toString((Object[]) value);
        } else if ("SQ".equals(vr)) {
            return Arrays.toString((Object[]) value);
        }
        // A primitive array such as float[] is not an Object[]. The cast then fails, and the VR is
        // logged before the exception is rethrown.
        try {
            return Arrays.toString((Object[]) value);
        } catch (ClassCastException e) {
            LOGGER.error(vr);
            throw e;
        }
    }

    public static String getName(int tag) {
        return getDescriptor(tag).getName();
    }

    public static boolean isMultiple(int tag) {
        // Unknown tags resolve to the private fallback, so they report single-valued.
        AttributeDescriptor descriptor = ATTRIBUTE_DICTIONARY.getOrDefault(tag, PRIVATE_ATTRIBUTE);
        return descriptor.isMultiple();
    }

    private static AttributeDescriptor getDescriptor(int tag) {
        return ATTRIBUTE_DICTIONARY.getOrDefault(tag, PRIVATE_ATTRIBUTE);
    }

    /**
     * Reads and returns the attribute dictionary.
     */
    private static Map<Integer, AttributeDescriptor> readAttributeDictionary() {
        Document doc = getAttributeDictionary("attribute_dictionary.xml");
        Element root = doc.getDocumentElement();
        NodeList nodes = root.getElementsByTagName("attribute");
        // Collectors.toMap throws IllegalStateException on a duplicate key, so two entries with
        // the same group and element abort loading.
        return IntStream.range(0, nodes.getLength())
                .mapToObj(nodes::item)
                .filter(node -> node.getNodeType() == Node.ELEMENT_NODE)
                .map(node -> (Element) node)
                .collect(Collectors.toMap(AttributeDictionary::getDecimalTag, AttributeDictionary::buildAttributeDescriptor));
    }

    /**
     * Reads and validates the attribute dictionary, then returns it as a document.
     *
     * @param resourceName the name of the resource the dictionary file
     * @return the dictionary
     */
    static Document getAttributeDictionary(String resourceName) {
        // If the resource is missing, the stream is null and parse throws
        // IllegalArgumentException, which the catch below does not wrap.
        try (InputStream inputStream = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream(resourceName)) {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
            documentBuilderFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
            documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            // Schema validation relies on namespace-aware parsing.
            documentBuilderFactory.setNamespaceAware(true);
            // Validation runs during parse. Schema violations reach the error handler set below,
            // which rethrows them.
            documentBuilderFactory.setSchema(getAttributeDictionarySchema());
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            documentBuilder.setErrorHandler(new SimpleSaxErrorHandler());
            return documentBuilder.parse(inputStream);
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new DicomException(e);
        }
    }

    /**
     * Returns the schema for the attribute dictionary.
     * @throws SAXException - If a SAX error occurs during parsing.
     */
    private static Schema getAttributeDictionarySchema() throws SAXException {
        URL xsdFile = Thread.currentThread().getContextClassLoader().getResource("attribute_dictionary.xsd");
        assert xsdFile != null;
        SchemaFactory xsdFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        xsdFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        xsdFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        return xsdFactory.newSchema(xsdFile);
    }

    /**
     * Returns the decimal value of the tag stored in dictionary.
     *
     * @param element the XML element representing the tag from the dictionary.
     * @return the decimal tag value
     */
    private static int getDecimalTag(Element element) {
        return getDecimalTag(element.getAttribute("group"), element.getAttribute("element"));
    }

    /**
     * Returns the decimal value for the tag constructed from the specified hexadecimal values.
     * 
     * @param group   group of the tag
     * @param element element of the tag
     * @return the decimal value of the tag
     */
    private static int getDecimalTag(String group, String element) {
        // Both values are hexadecimal. Non-hex text throws NumberFormatException and aborts
        // loading.
        int decimalGroup = Integer.parseInt(group, 16);
        int decimalElement = Integer.parseInt(element, 16);
        return getDecimalTag(decimalGroup, decimalElement);
    }

    private static int getDecimalTag(int group, int element) {
        // Group goes in the high 16 bits and element in the low 16. For example, group 0010 with
        // element 0010 gives 0x00100010 = 1048592. Element must fit in 16 bits, and a group of
        // 0x8000 or above yields a negative int.
        return (group << 16) | element;
    }

    private static AttributeDescriptor buildAttributeDescriptor(Element it) {
        // Text content is the name. The vr attribute must equal a VR constant name exactly. Any
        // multiple value other than "true" (case ignored) means single-valued.
        return new AttributeDescriptor(it.getTextContent(),
                VR.valueOf(it.getAttribute("vr")),
                Boolean.parseBoolean(it.getAttribute("multiple")));
    }

    /**
     * Warnings are logged and parsing continues. Errors and fatal errors abort the parse.
     */
    private static class SimpleSaxErrorHandler implements ErrorHandler {

        @Override
        public void warning(SAXParseException ex) throws SAXException {
            LOGGER.warn("Ignored XML validation warning", ex);
        }

        @Override
        public void error(SAXParseException ex) throws SAXException {
            throw ex;
        }

        @Override
        public void fatalError(SAXParseException ex) throws SAXException {
            throw ex;
        }
    }

}
