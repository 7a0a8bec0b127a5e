/*
 * Turns a license XML string into nested maps and decrypts its private section. decode parses the
 * outer XML with xmlStringToMap and takes the text of license/data. It decrypts that text with the
 * Decoder built in the constructor, parses the decrypted text as XML too and puts that map back
 * under the data key. createMap and mapValue build the maps recursively: elements become keys,
 * text-only elements become strings and repeated element names become lists.
 */
package com.ellerel.license;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicenseDecoder {
    private final static Logger log = LoggerFactory.getLogger(LicenseDecoder.class);

    private Decoder decoder;

    public LicenseDecoder(DecodeConfig config) {
        decoder = new Decoder(config);
    }

    /**
     * Parse failures and failed decryption throw LicenseDecoderException. A license with no data
     * text is returned as parsed, without a private section.
     */
    public Map<String, Object> decode(String xmlData) {
        if (xmlData == null || xmlData.isEmpty()) {
            log.error("Empty license data to decode");
            throw new LicenseDecoderException("Missing license data to decode");
        }

        Map<String, Object> licenseData = xmlStringToMap(xmlData);
        if (licenseData.isEmpty()) {
            log.error("Failed to parse xml data {}", xmlData);
            throw new LicenseDecoderException("Failed to parse license xml");
        }

        Map<String, Object> publicPrivateData = new HashMap<>();
        String data = null;
        // The parsed map's only key is the root element name. A root other than license leaves
        // publicPrivateData as an empty map and data as null, so the empty map is returned.
        if (licenseData.containsKey("license")) {
            publicPrivateData = (Map) licenseData.get("license");
            if (publicPrivateData != null && publicPrivateData.containsKey("data")) {
                data = (String) publicPrivateData.get("data");
            }

        }
        //DEMO
        if (data == null || data.trim().isEmpty()) {
            log.warn("License private data not found - perhaps DEMO {}", xmlData);
            return publicPrivateData;
        }
        String privateDataString = decoder.decode(data.trim());
        if (privateDataString.isEmpty()) {
            throw new LicenseDecoderException("Failed to decode license");
        }
        Map privateData = xmlStringToMap(privateDataString);
        if (privateData.isEmpty()) {
            log.error("Failed to parse license private decrypted xml");
            throw new LicenseDecoderException("Failed to decode license");
        }
        // Replaces the encrypted hex string with the decrypted map inside the same map that is
        // returned.
        publicPrivateData.put("data", privateData);

        return publicPrivateData;
    }


    /**
     * Returns a one-entry map from the root element name to createMap of the root, or an empty map
     * for empty input or any parse error. The factory refuses DOCTYPE declarations and blocks
     * external DTD and schema access, so a document with a DOCTYPE fails to parse.
     */
    private static Map<String, Object> xmlStringToMap(String xml) {
        if (xml == null || xml.isEmpty()) {
            return new LinkedHashMap<>();
        }
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
            dbFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbFactory.setNamespaceAware(true);
            dbFactory.setIgnoringComments(true);
            dbFactory.setXIncludeAware(false);
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document document = db.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            Node node = document.getDocumentElement();

            Map<String, Object> map = new HashMap<>();
            map.put(node.getNodeName(), createMap(node));
            return map;
        } catch(Exception e) {
            log.error("Failed to parse license xml " + xml, e);
        }

        return new LinkedHashMap<>();
    }

    /**
     * Returns the first non-blank text child as a String and drops any child elements already
     * collected. Otherwise it returns a map of child elements, or an empty string when there are
     * none. For example, <a><b>1</b><b>2</b><c/></a> gives {b=[1, 2], c=""}. Attributes are not
     * read.
     */
    private static Object createMap(Node node) {
        Map<String, Object> map = new HashMap<>();

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node currentNode = nodeList.item(i);
            if (currentNode.getNodeType() == Node.TEXT_NODE) {
                // Text node
                Object value = currentNode.getTextContent();
                if (!value.toString().trim().isEmpty()) {
                    return value;
                }
            } else if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                // Element node
                Object value = createMap(currentNode);
                mapValue(currentNode.getNodeName(), value, map);
            }
        }
        if (map.isEmpty()) {
            return "";
        } else {
            return map;
        }
    }

    /**
     * The first occurrence of a name is stored as is. A second occurrence turns it into a
     * LinkedList holding both, and later ones are appended, keeping document order.
     */
    private static void mapValue(String name, Object value, Map<String, Object> map) {
        if (map.containsKey(name)) {
            Object existing = map.get(name);

            if (existing instanceof List) {
                ((List) existing).add(value);
            } else {
                List<Object> objs = new LinkedList<>();
                objs.add(existing);
                objs.add(value);
                map.put(name, objs);
            }
        } else {
            map.put(name, value);
        }
    }
}
