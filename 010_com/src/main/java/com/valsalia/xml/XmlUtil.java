package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.OutputContext;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.XmlWritable;

/**
 * Helpers of the XML tree: writing nodes as text, escaping, matching names and path steps
 * against elements and attributes, and the null-safe strings of the object streams.
 */
public class XmlUtil
{
	/** Ends a node's text with LINEEND when one is given. */
	public static void writeLineEnd(OutputContext context, TextBuffer out, String lineEnd)
	{
		if (lineEnd != null)
		{
			out.append(lineEnd);
		}
	}

	/**
	 * Writes VALUE as XML text: a node writes itself, a list writes each entry, and any other
	 * value is written as escaped text.
	 */
	public static void writeValue(OutputContext context, TextBuffer out, Object value, String lineEnd) throws SQLException
	{
		if (value == null)
		{
			return;
		}
		if (value instanceof XmlWritable)
		{
			((XmlWritable) value).writeXml(context, out, lineEnd);
		}
		else if (value instanceof ObjectListBase)
		{
			ObjectListBase list = (ObjectListBase) value;
			for (int i = 0; i < list.getSize(); i++)
			{
				writeValue(context, out, list.get(i), lineEnd);
			}
		}
		else
		{
			appendEscaped(out, value.toString(), false);
		}
	}

	/** Appends S with the characters that markup gives a meaning escaped; quotes too in an attribute. */
	public static void appendEscaped(TextBuffer out, String s, boolean attribute)
	{
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append(attribute ? "&quot;" : "\"");
				break;
			default:
				out.append(c);
			}
		}
	}

	/** Appends the code of the character DATA holds in RADIX. */
	public static void appendCharCode(TextBuffer out, String data, int radix)
	{
		if (data.length() > 0)
		{
			out.append(Integer.toString(data.codePointAt(0), radix).toUpperCase());
		}
	}

	/** Appends the external ID of a document type: PUBLIC "public" "system", or SYSTEM "system". */
	public static void appendExternalId(TextBuffer out, String[] ids)
	{
		if (ids.length > 1 && ids[0] != null)
		{
			out.append(" PUBLIC \"").append(ids[0]).append("\"");
			if (ids[1] != null)
			{
				out.append(" \"").append(ids[1]).append("\"");
			}
		}
		else
		{
			String system = ids.length > 1 ? ids[1] : ids[0];
			out.append(" SYSTEM \"").append(system).append("\"");
		}
	}

	public static void writeString(ObjectOutputStream out, String s) throws IOException
	{
		out.writeBoolean(s != null);
		if (s != null)
		{
			out.writeUTF(s);
		}
	}

	public static String readString(ObjectInputStream in) throws IOException
	{
		return in.readBoolean() ? in.readUTF() : null;
	}

	/** Whether URI names a scheme or starts at a root. */
	public static boolean isAbsoluteUri(String uri)
	{
		return uri.startsWith("/") || uri.startsWith("\\") || uri.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*");
	}

	/** The directory part of URI, ending with '/', that relative URIs resolve against. */
	public static String normalizeBaseUri(String uri)
	{
		String u = uri.replace('\\', '/');
		int slash = u.lastIndexOf('/');
		return slash < 0 ? "" : u.substring(0, slash + 1);
	}

	/**
	 * Imports the XQuery module at LOCATION. A module is read by the XQuery grammar, whose tables
	 * are empty in this release, so no module can be imported.
	 */
	public static void loadModule(String baseUri, String location) throws XQueryException
	{
		String uri = baseUri == null || isAbsoluteUri(location) ? location : normalizeBaseUri(baseUri) + location;
		throw new XQueryException(2, "err:XQST0059", "Module " + uri + " can't be read: the XQuery grammar tables of this release are empty");
	}

	/** Attribute value normalization: runs of white space become one space, none at the ends. */
	public static String normalize(String value)
	{
		StringBuffer sb = new StringBuffer(value.length());
		boolean space = false;
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
			{
				space = sb.length() > 0;
			}
			else
			{
				if (space)
				{
					sb.append(' ');
					space = false;
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- names and steps

	/**
	 * The name NAME stands for: an ExpandedName's qualified name, or a path step without its
	 * position predicate, and without its '@' when ATTRIBUTE.
	 */
	public static String toName(Object name, boolean attribute)
	{
		if (name instanceof ExpandedName)
		{
			return ((ExpandedName) name).getQualifiedName();
		}
		String s = String.valueOf(name);
		if (attribute && s.startsWith("@"))
		{
			s = s.substring(1);
		}
		int bracket = s.indexOf('[');
		if (bracket > 0 && s.endsWith("]"))
		{
			s = s.substring(0, bracket);
		}
		return s;
	}

	/** Whether path step STEP selects an attribute. */
	public static boolean isAttribute(Object step)
	{
		return step instanceof String && ((String) step).startsWith("@");
	}

	/** Whether name A is PATTERN, "*" matching any name. */
	public static boolean namesMatch(String a, String pattern, boolean caseInsensitive)
	{
		if (a == null || pattern == null)
		{
			return a == pattern;
		}
		if (pattern.equals("*"))
		{
			return true;
		}
		return caseInsensitive ? a.equalsIgnoreCase(pattern) : a.equals(pattern);
	}

	/** Whether element E is selected by STEP, a name, a path step or a filter. */
	public static boolean matchesElement(XmlElement e, Object step, boolean caseInsensitive)
	{
		if (step instanceof XPathFilter)
		{
			return ((XPathFilter) step).acceptsElement(e, caseInsensitive);
		}
		if (step instanceof ExpandedName)
		{
			return namesMatch(e.getName(), ((ExpandedName) step).getQualifiedName(), caseInsensitive);
		}
		return !isAttribute(step) && namesMatch(e.getName(), toName(step, false), caseInsensitive);
	}

	/** Whether attribute A is selected by NAME, a name, a path step or a filter. */
	public static boolean attributeMatches(XmlAttribute a, Object name, boolean caseInsensitive)
	{
		if (name instanceof XPathFilter)
		{
			return ((XPathFilter) name).acceptsAttribute(a, caseInsensitive);
		}
		return namesMatch(a.getName(), toName(name, true), caseInsensitive);
	}

	/**
	 * The value OPERAND has for element E: a filter's value, the value of the attribute or child
	 * a step names, or the operand itself when it is a constant.
	 */
	public static Object evaluateOnElement(XmlElement e, Object operand, boolean caseInsensitive)
	{
		if (operand instanceof XPathFilter)
		{
			return ((XPathFilter) operand).valueOfElement(e, caseInsensitive);
		}
		if (operand instanceof String)
		{
			String step = (String) operand;
			if (isAttribute(step))
			{
				return e.getAttribute(toName(step, true), 0, caseInsensitive);
			}
			XmlElement child = e.findChildByName(toName(step, false), caseInsensitive);
			return child == null ? null : child.getContentValue();
		}
		return operand;
	}

	/** The value OPERAND has for attribute A: a filter's value, A's value when it names A, or the operand. */
	public static Object evaluateOnAttribute(XmlAttribute a, Object operand, boolean caseInsensitive)
	{
		if (operand instanceof XPathFilter)
		{
			return ((XPathFilter) operand).valueOfAttribute(a, caseInsensitive);
		}
		if (operand instanceof String)
		{
			return attributeMatches(a, operand, caseInsensitive) ? a.value : null;
		}
		return operand;
	}
}
