/*
 * A slash-separated path whose last segment may be an attribute, marked by a leading '@'. It keeps
 * the joined string in path and the parts in segments, with the '@' stripped.
 */
package com.valsalia.xml;

import com.valsalia.global.BinarySearch;
import com.valsalia.global.StringUtil;

public class QualifiedName{
  public String path;
  public String[] segments;
  public boolean attribute;

  public int index=-1;
  public int checksum=-80298029;
  public int kind;


  protected static final String joinPath(String[] segments,String lastSegment,boolean attribute){
    return joinPathPrefix(segments,segments==null ? 0 : segments.length,lastSegment,attribute);
    }


  protected static final String joinPathPrefix(String[] segments,int count,String lastSegment,boolean attribute){
    if (segments==null) return attribute ? ("@"+lastSegment) : lastSegment;
    if (lastSegment==null) lastSegment=segments[--count];
    StringBuffer buf=new StringBuffer();
    for (int i=0;i<count;i++) {
      buf.append(segments[i]);
      buf.append('/');
      }
    if (attribute && lastSegment!=null) buf.append('@');
    buf.append(lastSegment);
    return buf.toString();
    }


  public QualifiedName(String path){
    this.path=path;
    segments=StringUtil.split(path,'/');
    String last=segments[segments.length-1];
    if (attribute=(last.length()>0 && last.charAt(0)=='@')) 
      segments[segments.length-1]=last.substring(1);
    }


  protected QualifiedName(String[] segments,String last,boolean attribute){
    this.path=joinPath(segments,last,attribute);
    if (segments==null) this.segments=new String[]{last};
    else {
      this.segments=(String[])BinarySearch.copyOf(segments,0,segments.length,segments.length+1);
      this.segments[segments.length]=last;
      }
    this.attribute=attribute;
    }


  }//end of class QualifiedName
