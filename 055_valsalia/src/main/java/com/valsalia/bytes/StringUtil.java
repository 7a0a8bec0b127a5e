package com.valsalia.bytes;

import com.valsalia.global.ValueConverter;
import com.valsalia.global.ValueCache;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ArrayUtil;

import java.math.BigDecimal;

/**
 * String and character array utilities.
 */
public final class StringUtil {

  /**
   * Format of number.<br>
   *
   * When the number does not fit, the result is filled with '*'.
   *
   * @param value Number value to format
   * @param length int length of the new string
   * @param decimals int size of the decimal places in the new string
   * @param fillChar byte pad character for leading space
   *
   * @return String formated string
   */
  public final static String formatNumber(Number value, int length,
                                          int decimals, byte fillChar) {
    String s = value.toString();

    //scientific notation is expanded to plain digits:
    if (!(value instanceof BigDecimal) && s.indexOf('E') >= 0) {
      s = new BigDecimal(s).toPlainString();
    }

    int dot = s.indexOf('.');
    int digets = (dot < 0) ? s.length() : dot;
    int frac = (dot < 0) ? 0 : (s.length() - dot - 1);
    // Positions left for fill characters. e.g. 12.5 with length 8 and decimals 2: 2 integer
    // digits, 8-2-2-1 gives 3 fill bytes, and the result is "   12.50" when fillChar is a space.
    int palceHolders = length - decimals - digets - ((decimals > 0) ? 1 : 0);

    byte[] outT = new byte[length];
    // When the number does not fit, all length bytes are '*'.
    if (palceHolders < 0) {
      for (int i = 0; i < length; i++) {
        outT[i] = (byte) 42;
      }
    } else {
      try {
        int i;
        int j = 0;
        for (i = 0; i < palceHolders; ) {
          outT[j++] = fillChar;
          i++;
        }

        for (i = 0; i < digets; ) {
          outT[j++] = (byte) s.charAt(i++);
        }
        // Skips the '.' of s, or the position just past its end.
        outT[j++] = (byte) '.';
        i++;
        for (; i < s.length(); ) {
          outT[j++] = (byte) s.charAt(i++);
        }

        // Pads the fraction with '0' up to length.
        for (; j < length; ) {
          outT[j++] = (byte) '0';
        }
      } catch (Exception e) {}
    }
    return ValueCache.intern(new String(outT));
  }
  /**
   * Implemantation of phrase <i>where x Like y</i>
   * @param x String to be compared
   * @param y String mask from Select SQL
   * @return boolean true when x matches the mask
   */
  public static boolean matchLike(String x, String y) {
    for (int i = 0; i < y.length(); i++) {

      switch (y.charAt(i)) {
        // '%' tries every suffix of x from position i against the rest of the mask, recursively.
        // The characters before i were already matched position by position.
        case '%':
          String remaining = y.substring(i + 1);
          for (int k = i; k <= x.length(); k++) {
            if (matchLike(x.substring(k), remaining))
              return true;
          }
          return false;
        // '_' matches exactly one character.
        case '_':
          if (i >= x.length()) {
            return false;
          }
          break;
        default:
          if (i >= x.length()) {
            return false;
          }
          // Literal characters compare case-sensitively.
          if (x.charAt(i) == y.charAt(i)) {
            break;
          }
          return false;
      }
    }
    // Without '%', each mask position consumed one character, so x matches only when the lengths
    // are equal. e.g. "ab" matches "a_" but "abc" does not.
    return x.length() == y.length();

  }
  /**
   * Appends s2 to s1 with trailing spaces of s1 removed.
   *
   * @param s1 byte[]
   * @param s2 byte[]
   * @return byte[]
   */
  public final static byte[] appendAfterTrim(byte[] s1,byte[] s2){
    // Scans from the end for the last byte that is not a space (32).
    int size1=s1.length-1;
    int canIIt=-1;
    for(;size1>=0;size1--){
      if(s1[size1]!=32){
        canIIt=size1+1;
        break;
      }
    }
    // When s1 is empty or all spaces, s2 itself is returned, not a copy.
    if(canIIt==-1) return(s2);
    byte[] joined=new byte[canIIt+s2.length];
    System.arraycopy(s1,0,joined,0,canIIt);
    System.arraycopy(s2,0,joined,canIIt,s2.length);
    return(joined);
  }
  /**
   * Replaces a range of a char array.
   *
   * @param str char[]
   * @param replaceStart int
   * @param subjectLength int
   * @param replacement char[]
   * @return String
   */
  public final static String replaceRange(char[] str, int replaceStart, int subjectLength,char[] replacement) {
    StringBuffer sb=new StringBuffer(str.length+replacement.length);
    sb.append(str,0,replaceStart);
    sb.append(replacement);
    // The last argument is a count: with length 10, start 2 and subjectLength 3, chars 5..9 are
    // appended. start+subjectLength must not exceed str.length.
    sb.append(str,replaceStart+subjectLength,str.length-subjectLength-replaceStart);
    return(sb.toString());
  }
  /**
   * Reverts a char array.  The reverted array can either be truncated trailing spaces or not.
   *
   * @param cls_StrToArray char[]
   * @param truncate boolean
   * @return char[]
   */
  public final static char[] reverseChars(char[] cls_StrToArray, boolean truncate) {
    char[] cls_StrReverse = new char[cls_StrToArray.length];
    int lastIndex = cls_StrToArray.length - 1;
    if (truncate) {
      for (; lastIndex >= 0; lastIndex--) {
        if (cls_StrToArray[lastIndex] != ' ') {
          break;
        }
      }
      // With truncate, trailing spaces stay at the end and only the rest is reversed: "ab  " gives
      // "ba  ". An all-space input stays all spaces.
      for (int i = lastIndex + 1; i < cls_StrToArray.length; i++) {
        cls_StrReverse[i] = ' ';
      }
    }
    for (int i = 0; i <=lastIndex; i++) {
      cls_StrReverse[lastIndex - i] = cls_StrToArray[i];
    }
    return (cls_StrReverse);
  }
  /**
   * Reverts a byte array.  The reverted array can either be truncated trailing spaces or not.
   *
   * @param bytesToReverse byte[]
   * @param truncate boolean
   * @return byte[]
   */
  public final static byte[] reverseBytes(byte[] bytesToReverse, boolean truncate) {
    byte[] cls_StrReverse = new byte[bytesToReverse.length];
    int lastIndex = bytesToReverse.length - 1;
    if (truncate) {
      for (; lastIndex >= 0; lastIndex--) {
        if ( ( bytesToReverse[lastIndex] != 32)) {
          break;
        }
      }
      for (int i = lastIndex + 1; i < bytesToReverse.length; i++) {
        cls_StrReverse[i] = 32;
      }
    }
    for (int i = 0; i <=lastIndex; i++) {
      cls_StrReverse[lastIndex - i] = bytesToReverse[i];
    }

    return (cls_StrReverse);
  }

  /**
   * Convert the byte array to a string (trimming trailing spaces) using the given encoding.
   *
   * @param c byte[]
   * @param nlsEncoding String
   * @return String
   */
  public final static String bytesToTrimmedString(byte[] c, String nlsEncoding){
    return trimRightToString(c, 0,c.length,nlsEncoding);
  }

  public final static String trimRightToString(byte[] buf,int offset,int len,String encoding){
    int end=len-1;
    // end is relative to offset. An all-space range returns "" without decoding.
    while(end>=0 && buf[offset+end]==32){
      end--;
    }
    if(end!=-1){
      return(StringCodec.decode(buf,offset,end+1,encoding));
    }else{
      return("");
    }
  }

  public final static String rtrim(String src){
    if(src==null){
      return(src);
    }else{
      int end=src.length();
      // null passes through. The same instance is returned when there is nothing to trim.
      while(end>0 && src.charAt(end-1)==' '){
        end--;
      }
      if(end!=src.length()){
        return(src.substring(0,end));
      }else{
        return(src);
      }
    }
  }

  /**
   * Converts a byte range to a string with leading and trailing spaces removed.
   *
   * @param c byte[]
   * @param offset int
   * @param len int
   * @param encoding String
   * @return String
   */
  public final static String trimToString(byte[] c, int offset, int len,String encoding){
    int begin=0;
    while(begin<len && c[begin+offset]==32){
      begin++;
    }
    // begin is relative to offset until it is added below. An all-space range returns "".
    len-=begin;
    if(len==0) return("");
    begin+=offset;
    int end=len-1;
    while(end>=0 && c[begin+end]==32){
      end--;
    }
    end++;
    return(StringCodec.decode(c,begin,end,encoding));
  }

  public final static char[] repeat(char[] vot,int times){
    // times of 1, 0 or less returns vot itself.
    if(vot.length==0 || times<=1) return(vot);
    char[] out=new char[vot.length*times];
    int pos=0;
    for(int i=0;i<times;i++){
      System.arraycopy(vot,0,out,pos,vot.length);
      pos+=vot.length;
    }
    return(out);
  }

  public final static String translate(char[] input,char[] fromChars,char[] toChars){
    StringBuffer sb=new StringBuffer(input.length);
    for(int i = 0; i < input.length; i++) {
      int found;
      for(found=0;found<fromChars.length;found++){
        if(input[i]==fromChars[found]){
          // A fromChars entry with no counterpart in toChars deletes the character; the first
          // match in fromChars wins. e.g. input "abc", fromChars "ab", toChars "x" gives "xc".
          if(found<toChars.length){
            sb.append(toChars[found]);
          }
          break;
        }
      }
      if(found==fromChars.length){
        sb.append(input[i]);
      }
    }
    return(sb.toString());
  }
  public final static int indexOf(char[] source,int startFrom,char[] findWhat){
    // A start at or past the end finds nothing, except that two empty arrays match at 0. A
    // negative start is clamped to 0.
    if(startFrom>=source.length){
      if(source.length==0 && startFrom==0 && findWhat.length==0) return(0); //emtpy strings are same
      return(-1);
    }else{
      if(startFrom<0) startFrom=0;
    }
    // An empty pattern matches at the start position.
    if(findWhat.length==0) return(startFrom);
    int pos=startFrom;
    int lastPossibleStart=source.length-findWhat.length;
    while(true){
      //now look for next occurance of chars[0]
      while(pos<=lastPossibleStart && source[pos]!=findWhat[0]){
        pos++;
      }
      if(pos>lastPossibleStart) return(-1);
      //now compare tail
      int i=pos+1;
      boolean equal=true;
      // Compares the remaining findWhat.length-1 chars after the first-char hit.
      for(int k=1,n=i+findWhat.length-1;i<n; ){
        if(source[i++]!=findWhat[k++]){
          equal=false;
          break;
        }
      }
      if(equal==true) return(pos);
      pos++;
    }
  }
  public final static char[] replaceAll(char[] input,char[] what,char[] newValue){
    return(replaceLimited(input,what,newValue,1,Integer.MAX_VALUE));
  }
  public final static String replace(String s,String from,String to){
    int start=s.indexOf (from, 0);
    int startLen=from.length ();
    int toLen=to.length ();
    while (start>=0 && startLen>0) {
      s=new StringBuffer(s.substring(0,start)).append(to).
        append(s.substring (start+startLen)).toString ();
        // The search resumes after the inserted text, so matches inside to are not replaced again.
        start=s.indexOf (from, start+toLen);
    }
    return(s);
  }
  /**
   * Replaces occurrences of <code>what</code>, starting from the given
   * 1-based occurrence, at most <code>count</code> times.
   *
   * @param input char[]
   * @param what char[]
   * @param newValue char[]
   * @param occurance int
   * @param count int
   * @return char[]
   */
  public final static char[] replaceLimited(char[] input,char[] what,char[] newValue,int occurance,int count){
    //reserve index cache
    int[] startIndex=new int[input.length];
    //first check count
    int keyCount=0;
    int startFrom=0;
    for(int i=0;i<input.length;i++){
      int x=indexOf(input,startFrom,what);
      if(x<0){
        break;
      }else{
        startIndex[keyCount]=x;
        keyCount++;
        // An empty pattern advances by one so the scan terminates.
        startFrom=x+(what.length==0?1:what.length);
        if(startFrom>input.length){
          break;
        }
      }
    }
    if(keyCount>0){
      //limit
      if(occurance>1){
        //1-based occurrence to 0-based index
        occurance-=1;
        // Skips the first occurance-1 hits; e.g. occurance 2 with 5 hits leaves 4.
        keyCount-=occurance;
      }else{
        occurance=0;
      }
      if(keyCount>count){
        keyCount=count;
      }
      //shift elements to front
      if(occurance!=0 && keyCount>0){
        startIndex=(int[])ArrayUtil.resizeArray(startIndex,occurance,keyCount,keyCount);
      }
    }
    if(keyCount<=0) return(input);
    //now I know the length of output String
    char[] output=new char[input.length+((newValue==null?0:newValue.length)-what.length)*keyCount];
    int srcPtr=0;
    int destPtr=0;
    for(int i=0;i<keyCount;i++){
      if(srcPtr!=startIndex[i]){
        //copy the original
        System.arraycopy(input,srcPtr,output,destPtr,startIndex[i]-srcPtr);
        destPtr+=startIndex[i]-srcPtr;
        srcPtr=startIndex[i];
      }
      //copy the replacement
      if(newValue!=null && newValue.length>0){
        System.arraycopy(newValue,0,output,destPtr,newValue.length);
        destPtr+=newValue.length;
      }
      srcPtr+=what.length;
    }
    //copy the rest of original pattern
    if(srcPtr<input.length){
      System.arraycopy(input,srcPtr,output,destPtr,input.length-srcPtr);
      destPtr+=input.length-srcPtr;
    }
    // Trims to the chars actually written.
    return(ArrayUtil.copyChars(output,0,destPtr));
  }
  /**
   * Returns a copy of input with each char found in <code>what</code>
   * replaced by the char at the same index in <code>newValue</code>.
   * @param input char[]
   * @param what char[]
   * @param newValue char[]
   * @return char[]
   */
  public final static char[] translateCopy(char[] input,char[] what,char[] newValue){
    char[] chars=ArrayUtil.copyOf(input);
    for(int i=0;i<chars.length;i++){
      for(int k=0;k<what.length;k++){
        if(chars[i]==what[k]){
          // newValue must be at least as long as what.
          chars[i]=newValue[k];
          break;
        }
      }
    }
    return(chars);
  }

    /**
     * Left substring.
     *
     * @param s char[]
     * @param left int
     * @return String
     */
    public final static String leftSubstring(char[] s, int left){
      // left is clamped to 0..s.length.
      if(left>s.length){
        left=s.length;
      }else if(left<0){
        left=0;
      }
      return(ValueConverter.charsToStringRange(s,0,left));
    }
    /**
     * Right substring.
     *
     * @param s char[]
     * @param right int
     * @return String
     */
    public final static String rightSubstring(char[] s, int right){
      int left=s.length-right;
      // A negative right makes left exceed the length, so both become 0.
      if(left>s.length){
        left=0;
        right=0;
      }else if(left<0){
        // right above the length is clamped to the whole array.
        left=0;
        right=s.length;
      }
      return(ValueConverter.charsToStringRange(s,left,right));
    }
}
