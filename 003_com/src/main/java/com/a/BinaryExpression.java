/*
 * Wraps a single operand, left, and copies its label and name. Evaluation returns left's result
 * unchanged when the inherited d is null; otherwise it combines the results of left and d through
 * ar.a using the inherited c.
 */
package com.a;

import java.util.Vector;

class BinaryExpression extends t {
	String name = "RING";
	String label = "RING";
	t left;
	public BinaryExpression(t l) {
		left=l;
		label = l.do_();
		name = l.if_();
	}
	public String if_(){ return name; }
	public String do_(){ return label; }
	public void a(String label){ this.label=label; }
	public void a(){
		left.a();
		if (d!=null) { d.a();}
	}

	/**
	 * Collects left's entries, then appends d's entries when d is set, into the Vector left
	 * returned.
	 */
	Vector a(int indexType){
		Vector tmp = left.a(indexType);
		if (d!=null) {
			Vector v = d.a(indexType);
			for (int i=0;i<v.size();i++) {
				tmp.add(v.get(i));
			}
		}
		return tmp;
	}

	public ar a(b source, p get) throws Exception {
		ar leftvalue = left.a(source,get);
		if (d==null){
			return leftvalue;
		}
		else {
			ar rightvalue = d.a(source,get);
			return ar.a(leftvalue,rightvalue,c);
		}
	}



}
