/*
 * Holds an ordered list of name components and renders them as one string joined by a separator
 * character, '.' unless set otherwise. The joined forms are built lazily by buildCache, which
 * records the prefix strings and the full name in joinedCache; setComponent, add and remove clear
 * that cache so the next read rebuilds it. test and equals compare against another instance
 * component by component, or against a String through the joined form, while appendTo emits the
 * joined form lowercased.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class DelimitedName implements BufferAppender, Serializable
			,BooleanMatcher{
	private static final long VERSION = 2;
	public static final char DEFAULT_SEPARATOR = '.';
	public static final char ALT_SEPARATOR = '/';
	private char separator = DEFAULT_SEPARATOR;
	
	/**
	 * Ordered parts of the name; entries may be any object or null, and each is turned into text
	 * through toComponent.
	 */
	private ObjectArrayList components;
	/**
	 * Null means the joined forms must be rebuilt; it is volatile so the unsynchronized first
	 * check in buildCache sees a fully built list.
	 */
	private transient volatile ObjectArrayList joinedCache = null;
	/**
	 * Filled by buildCache together with joinedCache and assigned first, so a reader that sees the
	 * new joinedCache also sees it.
	 */
	private transient ObjectArrayList partsCache = null;
	
	public void setSeparator(char separator) {this.separator = separator;}
	public char getSeparator(){ return separator;}
	public void setComponent(int i,Object c){components.set(i, c);joinedCache = null;}
	public DelimitedName(Object c){
		components = new ObjectArrayList(2);
		components.add(c); }
	/**
	 * The copy gets its own list through clone, so later add or remove calls on either name do not
	 * affect the other.
	 */
	public DelimitedName(DelimitedName n) {this((ObjectArrayList)n.components.clone(),n.separator);}
	public DelimitedName(ObjectArrayList o,char separator){components = o;this.separator=separator;}
	/**
	 * A String component comes back as is; any other object is converted and loses one leading
	 * separator unless that separator is doubled, so with '.' an object printing ".x" gives "x"
	 * while "..x" stays "..x".
	 */
	public String getUnescapedComponent(int i) {
		Object c = getObject(i);
		if(c instanceof String)return (String)c;
		else{
			String cn=String.valueOf(c);
			if( cn.length()>1&&cn.charAt(0)==separator&&cn.charAt(1)!=separator)
				cn=cn.substring(1);
			return cn;}}
	public void add(Object i){components.add(i);joinedCache = null;}
	public void remove(int i){components.removeAt(i);joinedCache = null;}
	public int size(){return components.size();}
	/**
	 * Leaves the separator at its default '.', which getSuffix and replace therefore produce.
	 */
	private DelimitedName(ObjectArrayList components){this.components=components;}
	/**
	 * Returns the components after the first as a new name, or null when there are zero or one
	 * components.
	 */
	public DelimitedName getSuffix(){
		DelimitedName r = null;
		if(components.size()>1){
			r= new DelimitedName(new ObjectArrayList());
			r.components.addRange(components,1,components.size()-1);}
		return r;}
	
	/**
	 * Each component's String.valueOf form has every literal occurrence of os replaced, so a null
	 * component becomes "null" in the result.
	 */
	public DelimitedName replace(String os,String ns)throws SQLException{
		DelimitedName r=new DelimitedName(new ObjectArrayList());
		for(int i=0;i<components.size();i++){
			r.components.add(getString(i).replace(os,ns));}
		return r;}
	
	public Object getObject(int i){return components.get(i);}
	/**
	 * Hook run by buildCache after the last component; anything it appends shows up only in the
	 * full joined string, never in the prefixes.
	 */
	protected void appendJoined(StringBuffer sb){}
	/**
	 * Double-checked locking: joinedCache ends up with size()+1 entries, entry i holding
	 * components 0..i joined and the last holding the full name plus appendJoined output.
	 */
	private final void buildCache() {
		if (joinedCache == null) {
			synchronized(this){
				if (joinedCache == null) {
					ObjectArrayList parts = new ObjectArrayList(size());
					ObjectArrayList joined = new ObjectArrayList(size() + 1);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < size(); i++) {
						if (i > 0) {sb.append(separator);}
						String currentComponent = getComponent(i);
						parts.add(currentComponent);
						// A null component adds nothing but still gets its separator, so
						// components "a", null, "c" join to "a..c".
						if (currentComponent != null){sb.append(currentComponent);}
						joined.add(sb.toString());}
					appendJoined(sb);
					joined.add(sb.toString());
					partsCache = parts;
					joinedCache = joined;}}}}
	public String getJoined() {
		buildCache();
		// For components "a" and "b" with '.', the cache is ["a", "a.b", "a.b"] and this returns
		// the entry at index 2, "a.b".
		return (String) joinedCache.get(size());}
		
	public String getPrefix(int i) {
		buildCache();
		// i ranges from 0 to size(); getPrefix(0) gives only the first component and
		// getPrefix(size()) equals getJoined().
		return (String) joinedCache.get(i);}
		
	public String getString(int i) {
		return String.valueOf(getObject(i));}
	public final String getComponent(int i) {
		return toComponent(components.get(i));}
	protected String toComponent(Object o) {
		return (o == null) ? null : o.toString();}
	
	public String toString(){return getJoined();}
	
	/**
	 * Combines component hashes with the 31 multiplier, null counting as 0.
	 */
	public int hashCode(){int h=1;for(int i=0;i<components.size();i++){Object c=components.get(i);h=31*h+(c==null?0:c.hashCode());}return h;}
	@Override
	public StringBuffer appendTo(StringBuffer sb){
		return sb.append(getJoined().toLowerCase());}
	@Override
	public boolean test(Object obj,boolean ignoreCase){
		if(this==obj)return true;
		// The case-insensitive path compares every component in its string form.
		if(ignoreCase){
			if(obj instanceof DelimitedName){
				DelimitedName dn=(DelimitedName)obj;
				if(components.size()==dn.components.size()){
					for(int i=0;i<components.size();i++){
						String a=getComponent(i),b=dn.getComponent(i);
						if(a==null?b!=null:!a.equalsIgnoreCase(b))
							return false;}
					return true;}}
			else if(obj instanceof String){return getJoined().equalsIgnoreCase((String)obj);}}
		else{
			if(obj instanceof DelimitedName){
				DelimitedName dn=(DelimitedName)obj;
				if(components.size()==dn.components.size()){
					for(int i=0;i<components.size();i++){
						Object a=components.get(i);if(a==null?dn.components.get(i)!=null:!a.equals(dn.components.get(i)))return false;}
					return true;}}
			else if(obj instanceof String){return getJoined().equals((String)obj);}}
		return false;}
	public boolean equals(Object obj){//只比较路径的各分量,不管服务的具体实现类
		return test(obj,false);}
	private void writeComponents(ObjectOutputStream s)throws IOException{
		s.writeObject(components);}
	private void readComponents(ObjectInputStream s)throws IOException,ClassNotFoundException{
		components=(ObjectArrayList)s.readObject();}}
