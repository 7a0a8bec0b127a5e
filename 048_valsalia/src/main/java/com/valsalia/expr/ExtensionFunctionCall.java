/*
 * Represents a call to a named function whose arguments are held as an array and evaluated through
 * a QueryExecutor. eval converts every argument to the requested value type and passes the name
 * and the converted values to executeScalar. size and getValueLength ask the same executor about
 * the name. toString and getKeyName render name(args) without and with types, and equality and
 * hashing ignore the case of the name. Custom serialization writes only the name and the
 * arguments, never the executor.
 */
package com.valsalia.expr;

import com.valsalia.sql.QueryExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class ExtensionFunctionCall implements RecordSource,Serializable{
    private QueryExecutor functions = null;

    private String name = null;

    private Object[] args = null;

	protected ExtensionFunctionCall(QueryExecutor functions, String name, Object[] args) {
        this.functions = functions;
        this.name = name;
        this.args = args;
	}
	
    public String toString() {
        return format(this.name,this.args,false);
    }

    /**
     * Lowercases each upper-cased character, so names differing only in case, such as ABS and abs,
     * hash alike, matching the equalsIgnoreCase test in equals; a null name hashes to 0.
     */
    public int hashCode() {
        String n = this.name == null ? "" : this.name;
        int h = 0;
        for (int i = 0; i < n.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(n.charAt(i)));
        }
        return h;
    }
	
	public String getKeyName() {
        return format(this.name,this.args,true);
    }
    
	private final static String format(String name, Object[] args, boolean with_type) {
		return new StringBuffer().append(name).append("(").append(ValueOps.joinValues(args, 0, args == null ? 0 : args.length, with_type)).append(")").toString();
	}

    public boolean equals(Object another) {
        // Column references are first unwrapped to their owner, so a reference whose owner chain
        // ends in an equal call also matches.
        for (; another instanceof ColumnRef; another = ((ColumnRef) another).getOwner()) ;
        if (another instanceof ExtensionFunctionCall) {
            ExtensionFunctionCall b = (ExtensionFunctionCall) another;
            if (this.name.equalsIgnoreCase(b.name)) {
                // Identical arrays, including both null, match without an element check; a null
                // array on this side against a non-null one falls through to false.
                if ((this.args == b.args)) {
                    return true;
                }
                if (this.args != null) {
                    // When the other side has no array, an empty array on this side still matches,
                    // because the loop below runs zero times.
                    if (b.args == null ? this.args.length != 0 : b.args.length != this.args.length) {
                        return false;
                    }
                    for (int i = 0; i < this.args.length; i++) {
                        if (this.args[i] == null ? b.args[i] != null : !this.args[i].equals(b.args[i])) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

	public Object eval(int value_type, String jdbc_version) throws SQLException {
        Object[] value_args;
        if (this.args == null) {
            value_args = null;
        } else {
            value_args = ValueOps.convertArray(this.args, value_type,jdbc_version);
        }
        return functions.executeScalar(this.name, value_args);
    }

	public int getValueLength(int value_type) throws SQLException {
		// size() supplies the data type code; a positive fixed length for that type is returned,
		// otherwise the executor resolves the length from the name.
		int datatype = this.size();
		int len = ValueOps.fixedLength(datatype);
		if (len > 0)
			return len;
		return this.functions.resolveIndex(this.name);
	}

    public int size() {
        return functions.findIndex(this.name);
    }

    private void writeTo(ObjectOutputStream out) throws IOException {
        out.writeObject(this.name);
        int count = (this.args == null) ? 0 : this.args.length;
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            if (this.args[i] == null) {
                out.writeObject(null);
            } else if (this.args[i] instanceof Serializable) {
                out.writeObject(this.args[i]);
            } else {
                // Arguments that cannot be serialized are written as their string form, so they
                // come back as Strings.
                out.writeObject(args[i].toString());
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        writeTo(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        readFrom(in);
    }

    private void readFrom(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.name = (String) in.readObject();
        int count = in.readInt();
        // A count of zero leaves args null, so an empty argument array reads back as null.
        if (count > 0) {
            this.args = new Object[count];
            for (int i = 0; i < count; i++) {
                this.args[i] = in.readObject();
            }
        }
    }
}
