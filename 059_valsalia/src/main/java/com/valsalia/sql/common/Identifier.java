/*
 * Describes one result column: its owning table name, numeric code, name and display alternative,
 * plus attributes kept by the superclass. Instances serialize field by field in a fixed order.
 * buildIndex maps every name a column can be looked up by to its array position. It marks columns
 * qualified when their bare names clash, so that toString prints them with their table prefix.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ColumnDescriptor;
import com.valsalia.global.ColumnIndex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Identifier  extends IdentifierAttributes implements ColumnDescriptor,java.io.Serializable
{
	private String comment;
	public final void setComment(String comment) { this.comment=comment; }
	public final String getComment() { return comment; }

	private int code=-1;
	private QualifiedName owner;
	/**
	 * Returned by getOwner when no owner is set, so callers always get a name, here one whose
	 * table is empty.
	 */
	private static final QualifiedName EMPTY_OWNER=new QualifiedName(""); //$NON-NLS-1$
	private String name;
	private String altName;
	private boolean qualified;
	private String key;

	public Identifier(QualifiedName owner,int code,String name,int attrs,int know,int capacity,int size,int scale,String comment)
	{
		this.name=null;
		altName=null;
		qualified=false;
		key=null;
		this.comment=null;
		this.owner=owner;
		this.code=code;
		this.name=name;
		this.altName=name;
		setAttrs(attrs);
		setKnow(know);
		setCapacity(capacity);
		setSize(size);
		setScale(scale);
		setComment(comment);
	}
	public Identifier(QualifiedName owner,int code,String name,IdentifierAttributes source)
	{
		this.name=null;
		altName=null;
		qualified=false;
		key=null;
		this.comment=null;
		this.owner=owner;
		this.code=code;
		this.name=name;
		this.altName=name;
		copyAttributes(source);
	}

	public Identifier()
	{
		this.name=null;
		altName=null;
		qualified=false;
		comment=null;
		code=-1;
	}

	protected Object clone()
	{
		Identifier clone=new Identifier();
		clone.copyFrom(this);
		return clone;
	}
	public void copyFrom(Identifier clone)
	{
		super.copyAttributes(clone);
		comment=clone.comment;
		owner=clone.owner;
		code=clone.code;
		name=clone.name;
		altName=clone.altName;
		qualified=clone.qualified;
		key=clone.key;
	}

	public int getCode() { return code; }
	public QualifiedName getOwner() { return owner==null ? EMPTY_OWNER : owner; }
	public String getName() { return name; }
	public String getAltName() { return altName; }
	public void setAltName(String altName) { this.altName=altName; }
	public void setQualified(boolean qualified) { this.qualified=qualified; }

	public boolean isUnqualified()
	{
		QualifiedName q=getOwner();
		// True when there is no table to qualify with or the code is negative, as the default
		// constructor leaves it.
		return q.getTable()==null || q.getTable().length()==0 || code<0;
	}

	public void setKey(String key) { this.key=key; }
	public String getKey()
	{
		// Computed once from the attributes and cached; setKey overrides it.
		if(key==null) key=SqlUtil.toKey(getAttrs());
		return key;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeInt(code);
		if(owner==null) out.writeObject(null);
		else
		{
			// Writes a copy of the owner rather than the shared instance.
			QualifiedName q=(QualifiedName)owner.clone();
			out.writeObject(q);
		}
		out.writeObject(name);
		out.writeObject(altName);
		out.writeBoolean(qualified);
		out.writeInt(getKnow());
		out.writeInt(getAttrs());
		out.writeInt(getCapacity());
		out.writeInt(getSize());
		out.writeInt(getScale());
		out.writeObject(getComment());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Reads back in exactly the order writeObject writes, so both methods must change
		// together.
		code=in.readInt();
		owner=(QualifiedName)in.readObject();
		name=(String)in.readObject();
		altName=(String)in.readObject();
		qualified=in.readBoolean();
		setKnow(in.readInt());
		setAttrs(in.readInt());
		setCapacity(in.readInt());
		setSize(in.readInt());
		setScale(in.readInt());
		setComment((String)in.readObject());
	}

	public String toString()
	{
		if(owner!=null && qualified) return owner.getDisplayName()+"."+altName; //$NON-NLS-1$
		return altName;
	}

	/**
	 * Example: owner alias "t" and code 65 give the key "T.A"; without an owner the key is the
	 * code's character alone.
	 */
	public int hashCode() { return appendKey(new StringBuffer()).toString().hashCode(); }
	public StringBuffer appendKey(StringBuffer key)
	{
		if(owner!=null)
		{
			key.append(owner.getDisplayName().toUpperCase());
			key.append('.');
		}
		key.append((char)getCode());
		return key;
	}

	public static final ColumnIndex buildIndex(Identifier[] identifiers)
	{
		ColumnIndex index=new ColumnIndex(identifiers.length*3,true);
		for(int i=0;i<identifiers.length;++i)
		{
			Identifier identifier=identifiers[i];
			Identifier ambiguity=null;
			int idx;
			if(identifier!=null)
			{
				// A non-negative result from put is treated as the position of an identifier
				// already stored under that key.
				idx=index.put(identifier.name,i);
				if(idx>=0)
				{
					ambiguity=identifiers[idx];
					// Two different columns share a bare name, so both get qualified; if the
					// earlier one was already qualified, ambiguity is dropped so the
					// alternative-name step below cannot undo that.
					if(ambiguity!=null && identifier!=ambiguity)
					{
						if(ambiguity.qualified) ambiguity=null;
						else ambiguity.setQualified(true);
						identifier.setQualified(true);
					}
				}
				QualifiedName owner=identifier.getOwner();
				index.put(owner.getTable()+"."+identifier.getName(),i);
				if(owner.getAlias()!=null) index.put(owner.getAlias()+"."+identifier.getName(),i);
				if(!identifier.getAltName().equals(identifier.getName()))
				{
					int altIdx=index.put(identifier.getAltName(),i);
					if(altIdx>=0)
					{
						Identifier other=identifiers[altIdx];
						if(other!=null && identifier!=other && other!=ambiguity)
						{
							other.setQualified(true);
							identifier.setQualified(true);
						}
					}
					else
					{
						// A unique alternative name means this column needs no prefix, and the
						// column it clashed with by name is unqualified again and gets the bare
						// name back.
						identifier.setQualified(false);
						if(ambiguity!=null)
						{
							ambiguity.setQualified(false);
							index.put(ambiguity.name,idx);
						}
					}
					index.put(owner.getTable()+"."+identifier.getAltName(),i);
					if(owner.getAlias()!=null) index.put(owner.getAlias()+"."+identifier.getAltName(),i);
				}
			}
		}
		// toString reflects the final qualified flags, so this pass registers each display label,
		// for example "a.ID" and "b.ID" for clashing ID columns of tables a and b.
		for(int i=0;i<identifiers.length;++i) if(identifiers[i]!=null) index.put(identifiers[i].toString(),i);
		for(int i=0;i<identifiers.length;++i)
		{
			if(identifiers[i]==null || identifiers[i].getAltName().equals(identifiers[i].getName())) continue;
			// Put last, so an alternative name maps to its own column even if an earlier pass
			// stored another column under that key.
			index.put(identifiers[i].getAltName(),i);
		}
		return index;
	}
}
