/*
 * Describes one SQL column type: its name pattern, type code, allowed size and scale ranges, flag
 * bits for the arguments it takes, and nullability, literal and case settings. The type sets build
 * these as static objects and set their ranges and flags once. formatTypeName runs validate
 * against those ranges. When validation passes, buildTypeName puts the arguments into the '?'
 * placeholders or appends them in parentheses.
 */
package com.valsalia.sql.types;

/**
 * Instances of this class represents SQL platform-specific datatypes that have
 * user-defined syntax strings.
 */
public class SqlType{
	/**
	 * The flags are distinct bits combined by addition, and acceptsSize, acceptsScale and
	 * takesNoArguments test them with masks.
	 */
	public final static int FLAG_NO_ARGS=1;
	public final static int FLAG_SIZE=2;
	public final static int FLAG_SCALE=4;
	public final static int FLAG_SIZE_AND_SCALE=8;
	/**
	 * Marks a size, scale or bound that was not given. The getters return it when setSize or
	 * setScale was never called.
	 */
	public static final int UNSPECIFIED = -10000;
	public static final SqlType UNKNOWN = new SqlType("Unknown",
		SqlTypeCodes.OTHER);	
	private static int instanceCount=0;
	protected final String typeName;
	private int maxSize = UNSPECIFIED;
	private int minSize=UNSPECIFIED;
	protected int jdbcType=UNSPECIFIED;
	/**
	 * A type never given flags formats as its plain name and ignores any arguments.
	 */
	private int flags = FLAG_NO_ARGS;
	private boolean defaultFlag=false;
	private int minScale = UNSPECIFIED;
	private int maxScale = UNSPECIFIED;
	private short precedence = 1;
	private boolean caseSensitive=false;
	private boolean nullable=true;
	private boolean literalAllowed=true;
	public boolean isLiteralAllowed(){ 
		return literalAllowed; 
	}
	
	protected void setLiteralAllowed(boolean literalAllowed){
		 this.literalAllowed=literalAllowed; 
	}
	public boolean isNullable(){
		return nullable;
	}

	protected void setNullable(boolean nullable){
		this.nullable=nullable;
	}

	private final int ordinal ;
	// type name without the '?' placeholders, returned by toString()
	private  String displayName=null;
	
	/**
	 * The hash is the construction-order number. This class defines no equals, so types are
	 * compared by identity.
	 */
	public int hashCode(){
		return ordinal;
	}
	/**
	 *
	 * @param typeName type name, may contain '?' placeholders for parameters, e.g. "VARCHAR2(?)"
	 */
	public SqlType(String typeName) {
		this.typeName = typeName;
		// Only the '?' marks are removed, so VARCHAR2(?) displays as VARCHAR2().
		this.displayName=typeName.replaceAll("\\?","");
		// All types are nullable by default, non-nullable types will call
		// setNullable(false).
		this.ordinal = this.instanceCount++;
	}
	/**
	 *
	 * @param typeName type name, may contain '?' placeholders for parameters, e.g. "VARCHAR2(?)"
	 * @param type the type code
	 */
	public SqlType(String typeName,int type) {
		this(typeName);
		this.jdbcType=type;
	}
	public void setSize(int minSize,int maxSize){
		this.minSize=minSize;
		this.maxSize=maxSize;
	}
	public void setScale(int minScale,int maxScale){
		this.minScale=minScale;
		this.maxScale=maxScale;
	}
	public void setFlags(int flags){
		this.flags=flags;
	}
	public final boolean acceptsSize(){
		return ((flags&FLAG_SIZE)!=0 || (flags& FLAG_SIZE_AND_SCALE)!=0);
	}
	public final boolean acceptsScale(){
		return ((flags&FLAG_SCALE)!=0 || (flags& FLAG_SIZE_AND_SCALE)!=0);
	}
	private boolean takesNoArguments(){
		return  ((flags&FLAG_NO_ARGS)!=0);
	}
	/**
	 * Return null if the arguments matched with the type definition.
	 * otherwise return a message describe the mismatch argument.
	 */
	public final String validate(int size,int scale){
		boolean fail=false;
		String failMsg=null;
		// These first checks compare flags for exact equality, so they only short-cut types that
		// have a single flag. Combined flags such as 10 fall through to the field-by-field checks
		// below.
		if(flags==FLAG_NO_ARGS)return null;
		else if( flags==FLAG_SIZE && (size>=this.minSize && size<=this.maxSize) ){
				return null;
		}else if (flags== FLAG_SCALE && (scale>=this.minScale && scale <=this.maxScale)){
			return null;
		}else if ((flags==FLAG_SIZE_AND_SCALE)
				&&(scale>=this.minScale && scale<=this.maxScale && size>=this.minSize && size<=this.maxSize)){
			return null;
			//takes no parameters
		}else if(takesNoArguments() && size==UNSPECIFIED && scale==UNSPECIFIED){
			return null;
		}
		// A given size outside minSize..maxSize fails; for example, VARCHAR limited to 1..255
		// fails with size 300.
		if(size!=UNSPECIFIED){
			if(acceptsSize()){
				if(size<this.minSize || size>this.maxSize)
					fail=true;
			}
		}
		if(!fail){
			if(size==UNSPECIFIED)
				if((flags|FLAG_SIZE)!=0 || (flags|FLAG_SIZE_AND_SCALE)!=0)
					fail=true;
		}
		if(!fail){
			if(scale!=UNSPECIFIED){
				if(acceptsScale()){
					if(scale<this.minScale || scale >this.maxScale)
						fail=true;
				}
			}
		}
		if(!fail){
			if(scale==UNSPECIFIED)
				if((flags&FLAG_SCALE)!=0 || (flags&FLAG_SIZE_AND_SCALE)!=0)
					fail=true;
		}
		// A range appears in the message only when both of its bounds were set; for VARCHAR 1..255
		// the text ends in Size(1~255),.
		if(fail){
			String sizeDesc="",scaleDesc="";
			if(minSize!=UNSPECIFIED && maxSize!=UNSPECIFIED)
				sizeDesc="Size("+minSize+"~"+maxSize+"),";
			if(minScale!=UNSPECIFIED && maxScale!=UNSPECIFIED)
				scaleDesc="Scale("+minScale+"~"+maxScale+")";
			failMsg="precision or scale is invalid,it,this type have followed request: "+sizeDesc+scaleDesc;
		}
		return failMsg;
	}
	public final String toString(){
		return this.displayName;
	}
	public final String formatTypeName(int size,int scale) throws UnsupportedOperationException{
		if(this.flags==FLAG_NO_ARGS){
			return this.typeName;
		}
		String err=this.validate(size,scale);
		if(err==null )
			return	this.buildTypeName(size==UNSPECIFIED?null:String.valueOf(size),
					scale==UNSPECIFIED?null:String.valueOf(scale));
		// Invalid arguments surface as UnsupportedOperationException carrying validate's message.
		throw new UnsupportedOperationException(err);		
	}
	private String buildTypeName(String size,String scale){
		String n=this.typeName;
		int i=n.indexOf("?");
		String  ret=null;
		// Size fills the first '?' and scale the next. Any '?' left over is deleted and an empty
		// "()" is removed, so INTERVAL (?) DAY TO SECOND (?) with size 2 alone ends as INTERVAL
		// (2) DAY TO SECOND.
		if(i>=0){
			if(size!=null && scale!=null){
				n=n.replaceFirst("\\?",size).replaceFirst("\\?",scale);
			}else if (size!=null){
				n=n.replaceFirst("\\?",size);
			}else if (scale!=null){
				//remove the first ?--means no size
				if(n.indexOf("?",i+1)>=0)
					n=n.replaceFirst("\\?","");
				n=n.replaceFirst("\\?",scale);
			}
			ret= n.replaceAll("\\?","").replaceAll("\\(\\)","");
		}else{
			// Without placeholders, arguments are appended: NUMERIC with 10 and 2 becomes
			// NUMERIC(10,2). The scale is added only when FLAG_SIZE_AND_SCALE is set.
			if(size!=null)
				n+="("+size;
			if(scale!=null && ((this.flags &FLAG_SIZE_AND_SCALE)!=0) ){
				n+=","+scale;
			}
			ret=size!=null?n+")":n;
		}
		return ret;
	}
	/**
	 * Returns whether data in this type is case-sensitive.
	 */
	public final boolean isCaseSensitive(){
		return this.caseSensitive;
	}
	/**
	 * Returns whether data in this type is case-insensitive.
	 */
	public final boolean isCaseInsensitive(){
		return !caseSensitive;
	}

	/**
	 * Sets case-sensitivity.
	 */
	protected void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}
	public final int getMinSize(){
		return this.minSize;
	}
	public final int getMaxSize(){
		return this.maxSize;
	}
	public final int getMinScale(){
		return this.minScale;
	}
	public final int getMaxScale(){
		return this.maxScale;
	}
}
