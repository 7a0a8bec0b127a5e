/*
 * Calls a public static method by reflection, with arguments taken from evaluating params. The
 * constructor splits the dotted name and builds a label. Evaluation evaluates the arguments,
 * derives their classes, loads the class, resolves and caches the method, checks its modifiers and
 * invokes it. It then wraps the returned value and optionally combines it with d.
 */
package com.a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

class MethodCall extends t {
	String name = "METHOD";
	String label = "METHOD";
	t params[];
	String methodName;
	String className;
	Method method = null;

	public MethodCall(String nameLabel, t params[]) throws Exception {
		// Splits at the last dot, so "java.lang.Math.abs" gives class "java.lang.Math" and method
		// "abs". A name with no dot makes substring(0,-1) throw. With parameters labelled x and y,
		// the label becomes "abs(x,y)"; with none, it becomes "abs()".
		int j = nameLabel.lastIndexOf(".");
		methodName = nameLabel.substring(j+1);
		className = nameLabel.substring(0,j);
		String l;
		l = methodName;
		if (params.length!=0) { l += "("; }
		else { l += "()"; }
		for (int i=0;i<params.length;i++) {
			if (i!=params.length-1) {
				l += (params[i].do_()+",");
			}
			else l += (params[i].do_()+")");
		}
		a(l);
		this.params = params;
	}

	public String if_(){ return name; }
	public String do_(){ return label; }
	public void a(){
		super.a();
		for (int i=0;i<params.length;i++)
		{
			params[i].a();
		}
	}
	public void a(String label){ this.label=label; }

	/**
	 * Starts from the first parameter's Vector and appends the entries of later parameters; for
	 * indexType 12 this call itself is added last.
	 */
	Vector a(int indexType) {
		Vector tmp = new Vector();
		for (int i=0;i<params.length;i++) {
			Vector v = params[i].a(indexType);
			if (i==0) tmp = v;
			else {
				for (int j=0;j<v.size();j++) {
					tmp.add(v.get(j));
				}
			}
		}
		switch (indexType) {
		case 12:
			tmp.add(this);
			break;
		default:
			break;
		}
		return tmp;
	}

	public ar a(b source, p get) throws Exception {
		Object c[] = new Object[params.length];
		ar objs[] = new ar[params.length];
		Class types[] = new Class[c.length];
		Class cur = null;
		// Each argument's class comes from long_() when a() holds, otherwise from ar.do__2(do_()).
		// Its value is null when if__3() holds.
		for (int i=0;i<c.length;i++) {
			objs[i] = params[i].a(source,get);
			if (objs[i].a()) {
				types[i] = objs[i].long_();
			}
			else {
				types[i] = ar.do__2(objs[i].do_());
			}
			if (objs[i].if__3()) {
				c[i] = null;
			}
			else{ c[i] = objs[i].else_(); }
		}

		Class cl = null;
		try {
			cl = Class.forName(className);
		}catch(ClassNotFoundException cnfe) {
			throw new a("Can't execute method "+className+"."+methodName+
					". Class "+className+" not found");
		}
		// The method is resolved only on the first evaluation. Later calls reuse it even if their
		// argument classes differ.
		if (method == null)
		{
			try {
				// Passing null selects the no-parameter overload.
				method = cl.getMethod(methodName,(c.length==0)?null:types);
			}catch (Exception e) {
				String excStr = "Method "+className+"."+methodName+"(";
				for (int i=0;i<types.length;i++) {
					excStr+=types[i].toString();
					if (i!=types.length-1) excStr+=",";
				}
				excStr+=") not found";
				throw new a(excStr);
			}
		}

		//Checks modifiers for such a method
		int methodModif = method.getModifiers();
		if (! Modifier.isPublic(methodModif) )
		{
			throw new a("Method '"+method.toString()+"' must have 'public' modifier");
		}
		if (! Modifier.isStatic(methodModif) )
		{
			throw new a("Method '"+method.toString()+"' must have 'static' modifier");
		}

		Object value = null;
		try {
			value = method.invoke(null,(c.length==0)?null:c);
		}catch (Exception e) {
			// Unwraps InvocationTargetException so the message reported is the invoked method's
			// own. A method named swap, in any case, gets its message passed through without the
			// prefix.
			Throwable cause = (e instanceof InvocationTargetException) ? ((InvocationTargetException)e).getTargetException() : e;
			if(methodName.equalsIgnoreCase("swap")){
				throw new Exception(cause.getMessage());
			}
			else{
				throw new Exception("Exception in function "+methodName+". Error was: "+
						cause.getMessage());
			}
		}
		ar cur_value = null;
		// A null return is wrapped using the method's declared return type instead of a value.
		if (value == null) {
			cur_value = new ar(method.getReturnType());
		} else {
			cur_value = new ar(value);
		}

		if (d==null){
			return cur_value;
		}
		else {
			ar arg1 = cur_value;
			ar arg2 = d.a(source,get);

			return ar.a(arg1,arg2,this.c);
		}
	}

}
