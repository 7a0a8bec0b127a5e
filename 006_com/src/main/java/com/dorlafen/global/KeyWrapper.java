package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Class to wrap up key values...
 *
 * A key is a list of components, which can be of any type.
 *
 * The asString(), toString() and hashCode() methods all turn the KeyWrapper
 * into one single string.  When there is more than one component, the
 * delimiter (by default '.') is put before each String component after the
 * first one; other components are appended without a delimiter.
 */
public class KeyWrapper implements LowerCaseAppendable, Serializable
{
		private static final long serialVersion = 2L;

		/**
      * Delimiter put before each String component after the first one.
      */
    private char delimiter = DOT;

		private ObjectArrayList components;

    /**
     * Cache of asString(). Every method that changes components resets it to null.
     */
    private transient String cachedString=null;

		public static final char DOT='.',SLASH='/';

		public void setDelimiter(char delimiter)
		{
			this.delimiter = delimiter;
			cachedString=null;
		}

		public void setComponent(int index, Object component)
		{
			cachedString=null;
			this.components.set(index,component);
		}

		/** Constructor.  Constructs a key wrapper from a String in which can
      * be added more items.
      * element = String.
      */
		public KeyWrapper(String keyString)
		{
			components = new ObjectArrayList(2);
			components.addLast(keyString);
		}

    public KeyWrapper(KeyWrapper toCopy)
    {
        // The component list is cloned, so adding or removing components on the copy leaves the
        // source's list alone.
        this((ObjectArrayList)toCopy.components.clone(), toCopy.delimiter);
    }


		/** Constructor from a component list and a delimiter */
		protected KeyWrapper(ObjectArrayList comp, char delimit)
		{
			components=comp;
			delimiter=delimit;
		}

		public void setFromString(String newString)
		{
			this.components.addLast(newString);
			cachedString = null;
		}

		public void removeComponent(int index)
		{
			this.components.removeAt(index);
			cachedString = null;
		}

		public int getComponentCount()
		{
			return this.components.size();
		}

		private KeyWrapper(ObjectArrayList comp)
		{
			this.components=comp;
		}

		public KeyWrapper tail()
		{
			// Returns null when there is one component or none. The result keeps the default '.'
			// delimiter whatever this key uses.
			KeyWrapper result=null;
			if (this.components.size()>1)
			{
				result=new KeyWrapper(new ObjectArrayList());
				result.components.addRange(this.components,1,this.components.size()-1);
			}
			return result;
		}
		/**
			* Returns a new key built from the string of each component,
			* rewritten with the given strings.
			*/
		public KeyWrapper replaceComponents(String oldString, String newString) throws SQLException
		{
			// The result holds only Strings and uses the default '.' delimiter.
			KeyWrapper result=new KeyWrapper(new ObjectArrayList());
			for (int i=0;i<this.components.size();i++)
				result.components.addLast(Equality.applyReplacement(Equality.applyPattern(this.getComponentString(i), oldString), newString));
			return result;
		}

		/**
			* The key with each text component's bytes in charset from (null: ISO-8859-1) read as
			* charset to, as a result set retries a column name it can't find (BaseResultSet.findColumn),
			* after the sibling release's lookup (002 ColumnFilter.getColumnByName).
			*/
		public KeyWrapper qualify(String from, String to) throws SQLException
		{
			KeyWrapper result=new KeyWrapper(new ObjectArrayList(), delimiter);
			for (int i=0;i<this.components.size();i++)
			{
				Object c=this.getComponent(i);
				result.components.addLast(c instanceof String?Equality.toStringValue(Equality.toBytes(c, from), to):c);
			}
			return result;
		}

		public String getComponentString(int position)
		{
			return String.valueOf(this.getComponent(position));
		}

		public Object getComponent(int position)
		{
			return this.components.get(position);
		}

    /** Return a string representation of the Key.  Same as toString().  */
    public String asString()
    {
        if (cachedString == null)
        {
					// A single component is shown with String.valueOf and no delimiter.
					if (this.components.size() == 1)
						this.cachedString = String.valueOf(this.components.get(0));
					else
					{
						StringBuffer buffer = new StringBuffer();
						for (int i=0;i<this.components.size();i++)
							appendComponent(buffer, i);
						cachedString = buffer.toString();
					}
        }

        return cachedString;
    }

		public void appendComponent(StringBuffer buffer, int position)
		{
			Object component=this.components.get(position);
			// Example: components "a", 5, "b" give "a5.b".
			if ((position>0) && (component instanceof String))
				buffer.append(this.delimiter);
			buffer.append(component);
		}
		public String toString()
		{
			return asString();
		}

		public int hashCode()
		{
			// The hash comes from the joined string, so a key that equals a String hashes the same
			// as that String.
			return asString().hashCode();
		}

    public StringBuffer appendLowerCase(StringBuffer result)
    {
        return result.append(asString().toLowerCase());
    }

    /** Check if ignoring case, meaning each component of KeyWrapper is
        treated like a string which is totally lower case. */
    public boolean equalsIgnoreCase2(Object object)
    {
			if (object instanceof KeyWrapper)
				return componentsEqualIgnoreCase((KeyWrapper)object);
			else if (object instanceof String)
				return this.asString().equalsIgnoreCase((String)object);
			else
				return false;
    }

		public boolean equals(Object other)
		{
			boolean result=false;
			if (other instanceof KeyWrapper)
			{
				KeyWrapper theOther=(KeyWrapper)other;
				result = (this.components.size()==theOther.components.size());
				if (result)
				{
					for (int i=0;result && (i<this.components.size());i++)
					{
						Object c1 = this.components.get(i);
						Object c2 = theOther.components.get(i);
						result&=c1.equals(c2);
					}
				}
			}
			else if (other instanceof String)
				result = this.asString().equals((String)other);
			return result;
		}

		public boolean componentsEqualIgnoreCase(KeyWrapper other)
		{
			boolean result=(this.components.size()==other.components.size());
			if (result)
				for (int i=0;result && (i<this.components.size());i++)
				{
					// Every component must be a String here; any other type fails the cast.
					result &= (((String)this.components.get(i)).equalsIgnoreCase((String)other.components.get(i)));
				}
			return result;
		}
		private void writeComponents(ObjectOutputStream out)
			throws IOException
		{
			out.writeObject(components);
		}

		private void readComponents(ObjectInputStream in)
			throws IOException, ClassNotFoundException
		{
			components=(ObjectArrayList)in.readObject();
		}

};
