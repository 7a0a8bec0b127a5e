/*
 * Gathers the namespace, content-type and relationship-type strings for an OOXML spreadsheet
 * package. Helpers look up relationship targets and map file extensions to image or XML content
 * types. The lookups take an ObjectHashtable keyed by relationship type. Its values are TextSource
 * objects or an ObjectArrayList of them, and each target is normalized by dropping one leading
 * slash.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;

class OoxmlConstants {
	protected static final String SPREADSHEET_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	protected static final String RELATIONSHIPS_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	protected static final String[] WORKBOOK_CONTENT_TYPES = new String[]{"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml", "application/vnd.ms-excel.sheet.macroEnabled.main+xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml", "application/vnd.ms-excel.template.macroEnabled.main+xml", "application/vnd.ms-excel.addin.macroEnabled.main+xml"};
	/**
	 * Both arrays have five entries; the first relationship type differs from the rest, and the
	 * last four are the same string.
	 */
	protected static final String[] WORKBOOK_REL_TYPES = new String[]{"http://schemas.openxmlformats.org/officeDocument/2006/relationships/workbook", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument"};
	protected static final String WORKSHEET_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
	protected static final String WORKSHEET_REL_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet";
	protected static final String SHARED_STRINGS_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml";
	protected static final String SHARED_STRINGS_REL_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings";
	protected static final String STYLES_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml";
	protected static final String STYLES_REL_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";
	protected static final String THEME_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.theme+xml";
	protected static final String THEME_REL_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";
	protected static final String COMMENTS_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.comments+xml";
	protected static final String COMMENTS_REL_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments";
	protected static final String CALC_CHAIN_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.calcChain+xml";
	protected static final String CALC_CHAIN_REL_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/calcChain";
	protected static final String CORE_PROPERTIES_CONTENT_TYPE = "application/vnd.openxmlformats-package.core-properties+xml";
	protected static final String DIGITAL_SIGNATURE_CERT_CONTENT_TYPE = "application/vnd.openxmlformats-package.digital-signature-certificate";
	protected static final String DIGITAL_SIGNATURE_ORIGIN_CONTENT_TYPE = "application/vnd.openxmlformats-package.digital-signature-origin";
	protected static final String DIGITAL_SIGNATURE_XMLSIG_CONTENT_TYPE = "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml";
	protected static final String RELATIONSHIPS_CONTENT_TYPE = "application/vnd.openxmlformats-package.relationships+xml";
	protected static final String CUSTOM_XML_PROPERTIES_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.customXmlProperties+xml";
	protected static final String XML_CONTENT_TYPE = "application/xml";
	protected static final String JPEG_CONTENT_TYPE = "image/jpeg";
	protected static final String JPG_EXTENSION = "jpg";
	protected static final String JPEG_EXTENSION = "jpeg";
	protected static final String PNG_CONTENT_TYPE = "image/png";
	protected static final String PNG_EXTENSION = "png";
	protected static final String GIF_CONTENT_TYPE = "image/gif";
	protected static final String GIF_EXTENSION = "gif";
	protected static final String TIFF_CONTENT_TYPE = "image/tiff";
	protected static final String TIFF_EXTENSION = "tiff";
	protected static final String PICT_CONTENT_TYPE = "image/pict";
	protected static final String TIFF_EXTENSION_ALT = "tiff";
	protected static final String XML_TEXT_CONTENT_TYPE = "text/xml";
	protected static final String XML_EXTENSION = "xml";

	/**
	 * Falls back to defaultValue only when text itself is null, not when getText returns null. One
	 * leading '/' is removed, so "/a/b.xml" becomes "a/b.xml".
	 */
	protected static String resolveTarget(TextSource text, String defaultValue) {
		String value = text != null ? text.getText() : defaultValue;
		if ((value != null) && (value.charAt(0) == '/')) {
			value = value.substring(1);
		}
		return value;
	}
	/**
	 * Single-target lookup: the value under the key is cast to TextSource, and an absent key gives
	 * defaultValue.
	 */
	protected static final String resolveTargetOf(ObjectHashtable h, String relationship, String defaultValue) {
		TextSource t = (TextSource) h.get(relationship);
		return resolveTarget(t, defaultValue);
	}
	/**
	 * Tries each relationship type in order and resolves the first one present; e.g. a table
	 * holding only the second type stops at index 1. If none is present, t stays null and
	 * defaultValue is returned.
	 */
	protected static final String resolveFirstTarget(ObjectHashtable h, String[] relationships, String defaultValue) {
		TextSource t = null;
		for (int index = 0; index < relationships.length; ++index) {
			t = (TextSource) h.get(relationships[index]);
			if (t != null)
				break;
		}
		return resolveTarget(t, defaultValue);
	}
	/**
	 * When the key is present, the result is a new list. A list value is resolved element by
	 * element, and a single value becomes a one-element list. An absent key gives null, not an
	 * empty list, and a null target text resolves to null because no default is passed.
	 */
	protected static final ObjectArrayList resolveTargetList(ObjectHashtable h, String relationship) {
		Object value = h.get(relationship);
		ObjectArrayList targets = null;
		if (value != null) {
			if (value instanceof ObjectArrayList) {
				ObjectArrayList raw = (ObjectArrayList) h.get(relationship);
				targets = new ObjectArrayList(raw.size());
				for (int i = 0; i < raw.size(); ++i)
					targets.add(resolveTarget((TextSource) raw.getElement( i), null));
			}
			else {
				targets = new ObjectArrayList(1);
				targets.add(resolveTarget((TextSource) value, null));
			}
		}
		return targets;
	}
	/**
	 * Takes the text after the last '.', lower-cased, so "Pic.PNG" gives image/png. With no dot
	 * the whole name is compared. jpg and jpeg both give image/jpeg, and any extension not listed
	 * gives null.
	 */
	protected static String mimeTypeForExtension(String filename) {
		String s = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
		String s1;
		if ((s.equals("jpg")) || (s.equals("jpeg")))
			s1 = "image/jpeg";
		else if (s.equals("gif"))
			s1 = "image/gif";
		else if (s.equals("pict"))
			s1 = "image/pict";
		else if (s.equals("png"))
			s1 = "image/png";
		else if (s.equals("tiff"))
			s1 = "image/tiff";
		else if (s.equals("xml"))
			s1 = "text/xml";
		else {
			s1 = null;
		}

		return s1;
	}
}
