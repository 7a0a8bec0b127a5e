/*
 * Models an XML element node with a name, a Fragment of content, optional element type info, and
 * attributes stored as null, as one XmlAttribute, or as an ObjectListBase of them; adding a second
 * attribute promotes the single value to a list. Child access goes through getChild, which treats
 * a list content value as indexed children and any other value as a lone child at index 0. The
 * writing, equality and search methods loop over getChild until it returns null. Attribute lookups
 * clamp a start position and search backward from it, then forward. The element can be written as
 * XML text, to a SerialBuffer, or through Java serialization, and both read paths rebuild content
 * the same way.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.dorlafen.global.BinarySerializable;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.OutputContext;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.XmlWritable;

public class XmlElement extends XmlNode implements XmlWritable, BinarySerializable
{
	//此xml元素的类型
	private transient ElementTypeInfo	typeInfo	= null;

	//元素内容
	private transient Fragment	content;

	//属性：单个XmlAttribute或其列表
	private transient Object	attributes;

	/**
	 * 构造函数<tt>XmlElement</tt>元素。
	 * @param localName 元素名称。
	 */
	public XmlElement(String localName)
	{
		super(new ColumnRef(localName));
	}

	/**
	 * 构造函数<tt>XmlElement</tt>元素。
	 *
	 * @param localName 元素名称。
	 * @param value 内容。
	 */
	public XmlElement(String localName, Object value)
	{
		// setValue wraps the value in a Fragment; a null value leaves the element with no content.
		this(localName);
		setValue(value);
	}

	/**
	 * 构造函数<tt>XmlElement</tt>元素。
	 *
	 * @param name 元素名称。
	 */
	public XmlElement(ExpandedName name)
	{
		super(name);
	}

	/**
	 * 复制另一个元素的名称、属性和内容。
	 */
	public XmlElement(XmlElement e)
	{
		super(e.name);
		// Attributes and content are copied, with child elements copied recursively through this
		// constructor; the copy's typeInfo is left null.
		copyAttributes(e);
		copyContent(e);
	}

	/**
	 * 从序列化缓冲区读取元素。
	 */
	protected XmlElement(byte[] buffer, int[] index) throws SQLException
	{
		// Reads the name, attributes, content value and type info in the order writeTo serializes
		// them after its leading marker byte.
		super(new ColumnRef(buffer, index));
		attributes = SerialBuffer.readObject(buffer, index, SerialContext.getDefault());
		Object v = SerialBuffer.readObject(buffer, index, SerialContext.getDefault());
		// Content arrives as null, a Fragment, a list or a single value. A list is rebuilt into
		// one Fragment from its first item plus appends, so an empty list leaves content null.
		if ((v == null) || (v instanceof Fragment))
		{
			content = (Fragment) v;
		}
        else if (v instanceof ObjectListBase)
		{
			ObjectListBase col = (ObjectListBase) v;
			if (col.getSize() > 0)
			{
				content = new Fragment(col.get(0));
				for (int i = 1; i < col.getSize(); i++)
				{
					content.append(col.get(i));
				}
			}
		}
		else
		{
			content = new Fragment(v);
		}

		typeInfo = (ElementTypeInfo) SerialBuffer.readObject(buffer, index, SerialContext.getDefault());
	}

	/**
	 * 将此元素写入给定的序列化缓冲区。
	 * @param bb 写入数据的序列化缓冲区。
	 * @exception SQLException 写入出错时。
	 */
	@Override
	public void writeTo(SerialBuffer bb) throws SQLException
	{
		// A fixed marker byte comes before the name; the field order after it must match the
		// buffer-reading constructor.
		bb.writeRawByte((byte)0xa2);
		name.writeTo(bb);
		bb.serialize(getAttributes(), SerialContext.getDefault());
		// The content is serialized as its plain value, not as the Fragment object.
		bb.serialize(getContentValue(), SerialContext.getDefault());
		bb.serialize(typeInfo, SerialContext.getDefault());
	}

	/**
	 * 设置此元素的类型信息。
	 *
	 * @param type 类型信息。
	 */
	public void setTypeInfo(ElementTypeInfo type)
	{
		typeInfo = type;
		// A null type clears typeInfo but leaves any type name set earlier unchanged.
		if (type != null)
		{
			setTypeName(type.getTypeName());
		}
	}

	/**
	 * 返回此元素的类型信息。
	 */
	public ElementTypeInfo getTypeInfo()
	{
		return typeInfo;
	}

	/**
	 * 获取内容
	 *
	 * @return 内容
	 */
	public Fragment getContent()
	{
		return content;
	}

	/**
	 * 设置内容
	 *
	 * @param content 新内容（Fragment）
	 */
	public void setContent(Fragment content)
	{
		this.content = content;
	}

	/**
	 * 返回内容的值；没有内容时返回null。
	 */
	public final Object getText()
	{
		// Gives the same value as getContentValue; null content yields null.
		return (content == null ? null : content.getValue());
	}

	/**
	 * 返回内容的值；没有内容时返回null。
	 * 多个子值时返回包含它们的列表。
	 */
	public Object getContentValue()
	{
		return (content == null ? null : content.getValue());
	}

	/**
	 * 返回此元素的属性：null、单个XmlAttribute或它们的<tt>ObjectListBase</tt>列表。
	 */
	public Object getAttributes()
	{
		return attributes;
	}

	/**
	 * 直接替换属性对象。
	 */
	protected final void setAttributes(Object attributes)
	{
		this.attributes = attributes;
	}

	/**
	 * 将属性追加到此元素的属性列表。
	 *
	 * @param a 要添加的属性实例。
	 */
	public void addAttribute(XmlAttribute a)
	{
		if (attributes == null)
		{
			// The first attribute is stored bare, and no duplicate check is made here, unlike in
			// addAttributeChecked.
			attributes = a;
		}
		else
		{
			if (attributes instanceof ObjectListBase)
			{
				((ObjectListBase)attributes).add(a);
			}
			else
			{
				// On the second attribute, the single value becomes a list of capacity 3 holding
				// both, with the old one first.
				ObjectListBase newlist = new ObjectArrayList(3);
				newlist.add(attributes);
				newlist.add(a);
				attributes = newlist;
			}
		}
	}

	/**
	 * 将属性追加到此元素的属性列表，并按类型信息设置属性类型。
	 * 如果已存在同名属性，则抛出异常。
	 *
	 * @param a 要添加的属性实例。
	 * @exception XQueryException 如果存在具有相同名称的属性。
	 */
	public void addAttributeChecked(XmlAttribute a, boolean caseInsen) throws XQueryException
	{
		if (attributes == null)
		{
			attributes = a;
		}
		else
		{
			if (attributes instanceof ObjectListBase)
			{
				ObjectListBase list = (ObjectListBase)attributes;
				// Every existing name is compared before the add, so on a duplicate the list is
				// left unchanged when the exception is thrown.
				for (int i = 0; i < list.getSize(); i++)
				{
     				if (XmlUtil.namesMatch(((XmlAttribute)list.get(i)).getName(), a.getName(), caseInsen) == true)
					{
		 				throw new XQueryException(2,
	   						"1",
	   						"Element " + this.getName() + "has a duplicate attribute " + a.getName());
					}
				}
				list.add(a);
			}
			else
			{
   				if (XmlUtil.namesMatch(a.getName(), ((XmlAttribute)attributes).getName(), caseInsen) == true)
				{
	 				throw new XQueryException(2,
   						"1",
   						"Element " + this.getName() + "has a duplicate attribute " + a.getName());
				}
				ObjectListBase newlist = new ObjectArrayList(3);
				newlist.add(attributes);
				newlist.add(a);
				attributes = newlist;
			}
		}

		// The attribute's type is set after insertion: from the matching declaration in typeInfo
		// when one exists, otherwise from type code 0x03.
		if (typeInfo == null)
		{
			a.prefix = Attribute.typeOf(0x03);
		}
		else
		{
			Attribute mi = typeInfo.lookupAttribute(a.getName());
			if (mi == null)
			{
				a.prefix = Attribute.typeOf(0x03);
			}
			else
			{
				Attribute schemaAtrrib = mi;
				a.prefix = Attribute.typeOf(schemaAtrrib.getType());
			}
		}
	}

	/**
	 * 设置名称匹配的属性的值；没有时添加新属性。
	 *
	 * @param name 需要匹配的ExpandedName或名称
	 * @param value 要设置的字符串值
	 */
	public void setAttribute(Object name, int pos, boolean caseInsen, String value)
	{
		// A match found from pos is updated in place. Otherwise a new attribute is appended, built
		// from a String or ExpandedName name; any other name type adds nothing.
		XmlAttribute atr = findAttribute(name, pos, caseInsen);
		if (atr != null)
		{
			//更新
			atr.setValue(value);
		}
		else
		{
			if (name instanceof String)
			{
				addAttribute(new XmlAttribute(new ColumnRef((String) name), value));
			}
			else if (name instanceof ExpandedName)
			{
				addAttribute(new XmlAttribute((ExpandedName) name, value));
			}
		}
	}

	/**
	 * 获取名称匹配的属性的字符串值。
	 *
	 * @param name 需要匹配的ExpandedName或名称
	 * @param pos 从哪个位置开始查找。
	 * @param caseInsen 名称是否不区分大小写
	 *
	 * @return 属性值；没有属性时取类型信息中的默认值，都没有时返回null。
	 */
	public String getAttribute(Object name, int pos, boolean caseInsen)
	{
		XmlAttribute atr = findAttribute(name, pos, caseInsen);
		if (atr != null)
		{
			return atr.value;
		}
		else if (typeInfo != null)
		{
			//按名称取类型信息中的属性默认值
			Attribute schemaAtr = (Attribute)typeInfo.attributeMap.get(XmlUtil.toName(name, true));
			if (schemaAtr != null)
			{
				return schemaAtr.defaultValue;
			}

			//不区分大小写时逐个比较
			if (caseInsen == true)
			{
				// Reached only when the exact-name lookup in attributeMap misses; the first
				// declaration whose name matches ignoring case supplies the default.
				for (int i = 0; i < typeInfo.attributeDecls.length; i++)
				{
					if (XmlUtil.namesMatch(typeInfo.attributeDecls[i].getName(), XmlUtil.toName(name, true), caseInsen) == true)
					{
						return typeInfo.attributeDecls[i].defaultValue;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 查找名称匹配的属性。
	 *
	 * @param name 需要匹配的ExpandedName或名称。
	 * @return 找到的属性，否则返回null。
	 */
	private XmlAttribute findAttribute(Object name, int pos, boolean caseInsen)
	{
		Object attrs = getAttributes();
		if (attrs != null)
		{
			if (attrs instanceof ObjectListBase)
			{
				ObjectListBase list = (ObjectListBase)attrs;
				// pos is clamped to the last index. Example: with 3 attributes and pos 5, indexes
				// 2, 1, 0 are scanned; with pos 1 the order is 1, 0, then 2, so the match nearest
				// at or before pos wins.
				if (pos >= list.getSize())
				{
					pos = list.getSize() - 1;
				}

				//从pos向前查找，再向后查找
				for (int i = pos; i >= 0; i--)
				{
					if (XmlUtil.attributeMatches((XmlAttribute)list.get(i), name, caseInsen))
					{
						return (XmlAttribute) list.get(i);
					}
				}

				for (int i = pos + 1; i < list.getSize(); i++)
				{
					if (XmlUtil.attributeMatches((XmlAttribute)list.get(i), name, caseInsen))
					{
						return (XmlAttribute) list.get(i);
					}
				}
			}
			else
			{
				if (XmlUtil.attributeMatches((XmlAttribute)attrs, name, caseInsen))
				{
					return (XmlAttribute) attrs;
				}
			}
		}

		return null;
	}

	/**
	 * 将指定的对象与此元素的名称、属性和内容进行比较。
	 *
	 * @param anObject 比较对象
	 * @return 如果两个对象相等，则返回true，否则返回false。
	 */
	@Override
	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}
		if (anObject instanceof ExpandedName)
		{
			ExpandedName q = (ExpandedName) anObject;
			if (ObjectUtil.areEqual(getNamespaceUri(), q.getNamespaceUri(), false) &&
				ObjectUtil.areEqual(getLocalName(), q.getLocalName(), false))
			{
				Object attrs1 = getAttributes();
				// An element with no attributes and no children equals any ExpandedName with the
				// same namespace and local name, whatever that object holds.
				if ((attrs1 == null) && (getChild(0L) == null))
				{
					return true;
				}

				if (anObject instanceof XmlElement)
				{
					XmlElement that = (XmlElement) anObject;
					if (ObjectUtil.areEqual(attrs1, that.getAttributes(), false))
					{
						//比较内容
						int index = 0;
						Object ch = null;
						Object ch2 = null;
						// Children are compared pairwise until both sides give null; a mismatch,
						// including one side ending first, returns false.
						do
						{
							ch = getChild(index);
							ch2 = that.getChild(index);
							if (ObjectUtil.areEqual(ch, ch2, false) == false)
							{
								return false;
							}

							if (ch == null)
							{
								return true;
							}

							index++;
						} while (true);
					}
				}
			}
		}
		return false;
	}

	/**
	 * 此元素是否没有属性也没有内容？
	 */
	public boolean isEmpty()
	{
		// getChild(0) is null when there is no content value or the value is an empty list.
		return ((getAttributes() == null) && (getChild(0L) == null));
	}

	/**
	 * 清空此元素的内容。此方法不清除属性。
	 */
	public void clearContent()
	{
		content = null;
	}

	/**
	 * 清除此元素的属性和内容。
	 */
	public void clear()
	{
		content = null;
		attributes = null;
	}

	/**
	 * 设置或添加指定名称的属性。
	 * @param name 属性名称
	 * @param value 属性值
	 */
	public void setAttributeValue(String name, String value)
	{
		// Searches from position 0 with case-sensitive names and adds the attribute when none
		// matches.
		putAttribute(name, value, 0, false);
	}

	/**
	 * 返回此XML元素的字符串表示形式。
	 */
	@Override
	public String toString()
	{
		TextBuffer sb = new TextBuffer();
		try
		{
			// Written with no context or encoding; a SQLException becomes an Error because
			// toString cannot throw it.
			writeXml(null, sb, null);
		}
		catch (SQLException e)
		{
			throw new Error(e.getMessage());
		}

		return sb.toString();
	}

	/**
	 * 将此元素的XML文本写入给定缓冲区。
	 *
	 * @param out 接收输出的字符缓冲区。
	 * @exception SQLException 出现错误时。
	 */
	@Override
	public void writeXml(OutputContext ctx, TextBuffer out, String withEnc)
		throws SQLException
	{
		out.append('<');
		out.appendString(getName());

		if (getAttributes() != null)
		{
			XmlUtil.writeValue(ctx, out, getAttributes(), withEnc);
		}

		// Example: an element a with no attributes and no content writes <a/>; when it has
		// children, each is written through XmlUtil.writeValue between <a> and </a>.
		Object child = getChild(0L);
		if (child == null)
		{
			out.appendString("/>");
		}
		else
		{
			out.append('>');

			int i = 0;
			// The do-while writes the child already fetched, then stops at the first index where
			// getChild returns null.
			do
			{
				XmlUtil.writeValue(ctx, out, child, withEnc);
				i++;
			} while ((child = getChild(i)) != null);

			out.appendString("</");
			out.appendString(getName());
			out.append('>');
		}

		XmlUtil.writeLineEnd(ctx, out, withEnc);
	}

	/**
	 * 将属性、内容和类型信息写入对象流。
	 *
	 * @param os 输出流。
	 * @exception java.io.IOException 出现错误时。
	 */
	private synchronized void writeObjectState(ObjectOutputStream os)
		throws IOException
	{
		// The write order is attributes, content value, type info; readObjectState must read them
		// in this order.
		os.writeObject(getAttributes());
		os.writeObject(getContentValue());
		os.writeObject(typeInfo);
	}

	private void writeObject(ObjectOutputStream os) throws IOException
	{
		os.defaultWriteObject();
		writeObjectState(os);
	}

	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
	{
		is.defaultReadObject();
		readObjectState(is);
	}

	/**
	 * 从对象流读取属性、内容和类型信息。
	 *
	 * @param is 输入流。
	 * @exception java.io.IOException 出现错误时。
	 * @exception java.lang.ClassNotFoundException 出现错误时。
	 */
	private synchronized void readObjectState(ObjectInputStream is)
		throws IOException, ClassNotFoundException
	{
		//属性
		attributes = is.readObject();

		//内容
		Object content_ = is.readObject();
		// Content is rebuilt as in the buffer-reading constructor: null or a Fragment is kept, a
		// list becomes one Fragment of its items, and any other value is wrapped.
		if ((content_== null) || (content_ instanceof Fragment))
		{
			content = (Fragment) content_;
		}
        else if (content_ instanceof ObjectListBase)
		{
			ObjectListBase col = (ObjectListBase) content_;
			if (col.getSize() > 0)
			{
				content = new Fragment(col.get(0));
				for (int i = 1; i < col.getSize(); i++)
				{
					content.append(col.get(i));
				}
			}
		}
		else
		{
			content = new Fragment(content_);
		}

		//类型信息
		typeInfo = (ElementTypeInfo)is.readObject();
	}

	/**
	 * 获取第N个子值。
	 *
	 * @param index 从0开始的位置。
	 * @return 子值；不存在时返回null。
	 */
	public Object getChild(long index)
	{
		Object cv = getContentValue();
		// A list content value is indexed by position; an index at or past its size gives null.
		if (cv instanceof ObjectListBase)
		{
			ObjectListBase col = (ObjectListBase) cv;
			if (col.getSize() > index)
			{
				return col.getAt(index);
			}
			else
			{
				return null;
			}
		}
		else
		{
			// A non-list value, including null, counts as a single child at index 0 only.
			return (index == 0 ? cv : null);
		}
	}

	/**
	 * 设置此元素的值。
	 * @param value 新值；为null时清空内容。
	 */
	public void setValue(Object value)
	{
		content = (value == null ? null : new Fragment(value));
	}

	/**
	 * 删除内容中给定的子值。
	 * @param child 要删除的子值。
	 */
	public void removeValue(Object child)
	{
		// Compared by identity: when child is the whole content value, all content is dropped.
		// Otherwise it is removed from the Fragment, and content becomes null if nothing remains.
		if (getContentValue() == child)
		{
			content = null;
		}
		else if (content != null)
		{
			content.remove(child);
			if (getContentValue() == null)
			{
				content = null;
			}
		}
	}

	/**
	 * 向内容末尾添加一个子值；null被忽略。
	 *
	 * @param value 要添加的子值。
 	 */
	public void addValue(Object value)
	{
		if (value != null)
		{
			// With no first child, a new Fragment replaces content; otherwise the value is
			// appended to the existing Fragment.
			if (getChild(0L) == null)
			{
				content = new Fragment(value);
			}
			else
			{
				content.append(value);
			}
		}
	}

	/**
	 * 在指定位置插入一个子值。
	 *
	 * @param pos 插入的位置。
	 * @param value 插入的值。
	 */
	public void insertValue(int pos, Object value)
	{
		// A new Fragment is made only for position 0 on an element without children; other
		// positions insert into the existing content.
		if ((getChild(0L) == null) && (pos == 0))
		{
			content = new Fragment(value);
		}
		else
		{
			content.insert(pos, value);
		}
	}

	/**
	 * 将元素追加到内容末尾。
	 *
	 * @param src 要追加的元素
	 * @return 内容中最后一个子值的位置。
	 */
	public int appendChild(XmlElement src)
	{
		addValue(src);
		return content.lastIndex();
	}

	/**
	 * 用新值替换内容中的旧值；没有内容时不做任何事。
	 *
	 * @param oldV 被替换的值。
	 * @param newV 新值。
	 */
	public void replaceValue(Object oldV, Object newV)
	{
		if (getChild(0L) == null)
		{
			return;
		}

		content.replace(oldV, newV);
	}

	/**
	 * 用新元素替换旧元素；没有内容时以旧元素作为内容。
	 *
	 * @param old 被替换的元素
	 * @param now 新元素
	 */
	public void replaceChild(XmlElement old, XmlElement now)
	{
		if (getChild(0L) == null)
		{
			content = new Fragment(old);
		}
		else
		{
			content.replace(old, now);
		}
	}

	/**
	 * 按名称设置属性值；没有匹配的属性时添加新属性。
	 *
	 * @param name 属性名称
	 * @param value 属性值
	 * @param start 开始查找的位置
	 * @param caseInsen 如果为true，则忽略大小写
	 */
	public void putAttribute(Object name, String value, int start, boolean caseInsen)
	{
		if (attributes != null)
		{
			if (attributes instanceof ObjectListBase)
			{
				ObjectListBase aa = (ObjectListBase) attributes;
				// Uses the same clamped backward-then-forward search as findAttribute, but assigns
				// the match's value field directly instead of calling setValue.
				if (start >= aa.getSize())
				{
					start = aa.getSize() - 1;
				}

				for (int j = start; j >= 0; j--)
				{
					XmlAttribute att = (XmlAttribute) aa.get(j);
					if (XmlUtil.attributeMatches(att, name, caseInsen))
					{
						//更新
						att.value = value;
						return;
					}
				}

				int len = aa.getSize();
				for (int j = start + 1; j < len; j++)
				{
					XmlAttribute att = (XmlAttribute) aa.get(j);
					if (XmlUtil.attributeMatches(att, name, caseInsen))
					{
						//更新
						att.value = value;
						return;
					}
				}
			}
			else if (XmlUtil.attributeMatches((XmlAttribute) attributes, name, caseInsen))
			{
				XmlAttribute att = (XmlAttribute) attributes;
				att.value = value;
				return;//更新
			}
		}

		// When nothing matched, a name that is not an ExpandedName is converted through
		// XmlUtil.toName before the new attribute is built.
		ExpandedName en = null;
		if (name instanceof ExpandedName)
		{
			en = (ExpandedName) name;
		}
		else
		{
			en = new ColumnRef(XmlUtil.toName(name, true));
		}

		XmlAttribute att = new XmlAttribute(en, value);

		if (attributes == null)
		{
			attributes = att;
		}
		else
		{
			if (attributes instanceof ObjectListBase)
			{
				//已经是列表
				ObjectListBase aa = (ObjectListBase) attributes;
				aa.add(att);
			}
			else
			{
				//单个属性升级为列表
				ObjectListBase aa = new ObjectArrayList(2);
				// Promotion here uses list capacity 2, while addAttribute uses 3.
				aa.add(attributes);
				aa.add(att);

				attributes = aa;
			}
		}
	}

	/**
	 * 更新已存在的同名属性；没有时不做任何事。
	 *
	 * @param name 属性名称
	 * @param value 属性值
	 * @param start 开始查找的位置
	 * @param caseInsen 如果为true，则忽略大小写
	 */
	public void updateAttribute(Object name, String value, int start, boolean caseInsen)
	{
		if (attributes != null)
		{
			if (attributes instanceof ObjectListBase)
			{
				ObjectListBase aa = (ObjectListBase) attributes;
				// Unlike putAttribute, a miss adds nothing, and the update goes through setValue.
				if (start >= aa.getSize())
				{
					start = aa.getSize() - 1;
				}

				for (int j = start; j >= 0; j--)
				{
					XmlAttribute att = (XmlAttribute) aa.get(j);
					if (XmlUtil.attributeMatches(att, name, caseInsen))
					{
						att.setValue(value);
						return;
					}
				}

				int len = aa.getSize();
				for (int j = start + 1; j < len; j++)
				{
					XmlAttribute att = (XmlAttribute) aa.get(j);
					if (XmlUtil.attributeMatches(att, name, caseInsen))
					{
						att.setValue(value);
						return;
					}
				}
			}
			else if (XmlUtil.attributeMatches((XmlAttribute) attributes, name, caseInsen))
			{
				XmlAttribute att = (XmlAttribute) attributes;
				att.setValue(value);
				return;
			}
		}
	}

	/**
	 * Gives the attribute that matches NAME, searched as findAttribute does, the name NEWNAME.
	 */
	public void renameAttribute(Object name, String newName, int start, boolean caseInsen)
	{
		XmlAttribute att = findAttribute(name, start, caseInsen);
		if (att != null)
		{
			att.rename(newName);
		}
	}

	/**
	 * 按名称移除属性。
	 *
	 * @param name 属性名称
	 * @param start 开始查找的位置
	 * @param caseInsen 如果为true，则忽略大小写
	 * @return 被移除的属性；没有时返回null。
	 */
	public Object removeAttribute(Object name, int start, boolean caseInsen)
	{
		if (attributes != null)
		{
			if (attributes instanceof ObjectListBase)
			{
				ObjectListBase aa = (ObjectListBase) attributes;
				if (start >= aa.getSize())
				{
					start = aa.getSize() - 1;
				}

				for (int j = start; j >= 0; j--)
				{
					XmlAttribute att = (XmlAttribute) aa.get(j);
					if (XmlUtil.attributeMatches(att, name, caseInsen))
					{
						// A single-entry list is dropped to null rather than emptied; a longer
						// list keeps its list form even when only one attribute remains.
						if (aa.getSize() == 1)
						{
							attributes = null;
						}
						else
						{
							aa.deleteIndex(j);
						}

						return att;
					}
				}

				for (int j = start + 1; j < aa.getSize(); j++)
				{
					XmlAttribute att = (XmlAttribute) aa.get(j);
					if (XmlUtil.attributeMatches(att, name, caseInsen))
					{
						if (aa.getSize() == 1)
						{
							attributes = null;
						}
						else
						{
							aa.deleteIndex(j);
						}

						return att;
					}
				}
			}
			else if (XmlUtil.attributeMatches((XmlAttribute) attributes, name, caseInsen))
			{
				XmlAttribute att = (XmlAttribute) attributes;
				attributes = null;
				return att;
			}
		}

		return null;
	}

	/**
	 * 复制其他元素的属性。
	 */
	public void copyAttributes(XmlElement src)
	{
		if (src.attributes != null)
		{
			if (src.attributes instanceof ObjectListBase)
			{
				ObjectListBase aa = (ObjectListBase) src.attributes;
				// Each attribute is duplicated through the XmlAttribute copy constructor; null
				// entries in the source list are skipped.
				ObjectListBase cc = new ObjectArrayList(aa.getSize());
				for (int i = 0; i < aa.getSize(); i++)
				{
					XmlAttribute att = (XmlAttribute) aa.get(i);
					if (att != null)
					{
						cc.add(new XmlAttribute(att));
					}
				}
				attributes = cc;
			}
			else
			{
				attributes = new XmlAttribute((XmlAttribute) src.attributes);
			}
		}
		else
		{
			// A source without attributes clears this element's attributes.
			attributes = null;
		}
	}

	/**
	 * 复制其他元素的内容，子元素被深度复制。
	 */
	public void copyContent(XmlElement src)
	{
		Object cc = src.getContentValue();
		if (cc instanceof ObjectListBase)
		{
			ObjectListBase aa = (ObjectListBase) cc;
			ObjectArrayList bb = new ObjectArrayList(aa.getSize());
			for (int i = 0; i < aa.getSize(); i++)
			{
				Object c = aa.get(i);
				// Only XmlElement children are deep copied, through the copying constructor; other
				// values are shared with src.
				if (c instanceof XmlElement)
				{
					c = new XmlElement((XmlElement) c);
				}
				bb.add(c);
			}
			cc = bb;
		}
		else if (cc instanceof XmlElement)
		{
			cc = new XmlElement((XmlElement) cc);
		}

		// setValue wraps the copied value in a new Fragment, or clears content when src has none.
		setValue(cc);
	}

	/**
	 * 根据指定的路径查找元素。
	 *
	 * @param path 元素路径。
	 * @param caseInsen 不区分大小写
	 * @param index 当前元素在路径中的位置。
	 * @return 找到的元素。
	 */
	public XmlElement findByPath(ColumnRef path, boolean caseInsen, int index)
	{
		// index is the path step this element matched. Example: a 3-step path started at index 0
		// looks for a child matching step 1, recurses with 1 to find step 2, and returns at index
		// 2.
		if (path.getStepCount() - 1 == index)
		{
			return this;
		}

		Object c = null;

		for (long i = 0; (c = getChild(i)) != null; i++)
		{
			if (c instanceof XmlElement)
			{
				XmlElement e = (XmlElement) c;

				if (XmlUtil.matchesElement(e, path.getStep(index + 1), caseInsen))
				{
					// Only the first child matching the next step is followed; if that branch does
					// not reach the end, null is returned without trying later siblings.
					return e.findByPath(path, caseInsen, index + 1);
				}
			}
		}

		return null;
	}

	/**
	 * 根据指定的名称查找第一个子元素。
	 *
	 * @param name 名称
	 * @param caseInsen 不区分大小写
	 * @return 找到的元素。
	 */
	public XmlElement findChildByName(String name, boolean caseInsen)
	{
		Object c = null;

		// Iteration ends at the first null from getChild, and only XmlElement children are tested.
		for (long i = 0; (c = getChild(i)) != null; i++)
		{
			if (c instanceof XmlElement)
			{
				XmlElement e = (XmlElement) c;

				if (XmlUtil.namesMatch(e.getName(), name, caseInsen))
				{
					return e;
				}
			}
		}

		return null;
	}

	/**
	 * 根据指定的名称查找子元素，遇到名为next的子元素时停止。
	 *
	 * @param name 查找元素的名称。
	 * @param next 停止查找的元素名称。
	 * @param caseInsen 不区分大小写
	 * @return 找到的元素。
	 */
	public XmlElement findChildBetween(String name, String next, boolean caseInsen)
	{
		Object c = null;

		for (long i = 0; (c = getChild(i)) != null; i++)
		{
			if (c instanceof XmlElement)
			{
				XmlElement e = (XmlElement) c;

				// The name test comes before the stop test, so a child matching both name and next
				// is returned.
				if (XmlUtil.namesMatch(e.getName(), name, caseInsen))
				{
					return e;
				}

				if (XmlUtil.namesMatch(e.getName(), next, caseInsen))
				{
					break;
				}
			}
		}

		return null;
	}

	/**
	 * 根据指定的名称查找所有子元素。
	 *
	 * @param name 名称
	 * @param caseInsen 不区分大小写
	 * @return 找到的子元素。
	 */
	public ObjectArrayList findChildrenByName(String name, boolean caseInsen)
	{
		Object c = null;

		// An empty list, never null, is returned when nothing matches.
		ObjectArrayList selected = new ObjectArrayList();

		for (long i = 0; (c = getChild(i)) != null; i++)
		{
			if (c instanceof XmlElement)
			{
				XmlElement e = (XmlElement) c;

				if (XmlUtil.namesMatch(e.getName(), name, caseInsen))
				{
					selected.add(e);
				}
			}
		}

		return selected;
	}

	/**
	 * 把每个名称匹配的子元素交给绑定器。
	 *
	 * @param name 名称
	 * @param caii 不区分大小写
	 * @param b 接收子元素的绑定器
	 * @param param 传给绑定器的参数。
	 * @exception SQLException 如果发生sql错误。
	 */
	public void collectChildren(int depth, XmlBinder b, Object param, String name, boolean caii)
		throws SQLException
	{
		Object c = null;

		for (long i = 0; (c = getChild(i)) != null; i++)
		{
			if (c instanceof XmlElement)
			{
				XmlElement e = (XmlElement) c;

				if (XmlUtil.namesMatch(e.getName(), name, caii))
				{
					// depth is passed unchanged for every matching child; non-element children are
					// skipped.
					b.bind(depth, e, param);
				}
			}
		}
	}
}
