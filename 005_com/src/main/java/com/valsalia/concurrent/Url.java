package com.valsalia.concurrent;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 统一资源定位符的解析与生成。
 */
class Url{
  /**URL类型编号,决定用户名、密码及路径的编码与解码方式.*/
  int schemeType;
  String scheme; //协议名,如"ftp"或"sftp"
  /**用户信息中';'之前的部分.*/
  String userInfo;
  /**用户名.*/
  String user;
  /**密码.*/
  String password;
  /**统一资源定位符中主机之后的路径(不含开头的'/').*/
  String path;
  /**主机名(不含端口).*/
  String host;
  int port;
  /**查询串,生成字符串时附加在'?'之后.*/
  String query;
  protected int flags;
  /**缓存的URL字符串.*/
  private String cachedString;

  /**取得本对象路径.
   *@return 路径,为空时返回"."
   */
  protected String getPath(){
    return (path==null || path.length()==0)? ".":path;
  }

  /**取得本对象路径.
   *@return 路径,为空时返回"."
   */
  protected String getPathOrDot(){
    return (path==null || path.length()==0)? ".":path;
  }

  /**取得路径中最后一个'/'之前的目录部分.<br>
   * 如果path为空或不含这样的'/',返回"."
   */
  protected String getDirectory(){
    if(path!=null && path.length()>0){
      // The test slash>0 treats a leading '/' as no directory. So "a/b/c" gives "a/b", while "/x"
      // and "x" give ".".
      int slash = path.lastIndexOf('/');
      if(slash>0){
        return path.substring(0, slash);
      }
    }
    return ".";
  }

  /**Resolve the given path against this path's directory.
   *@param relativePath 相对路径（不带服务器信息）
   *@return 返回拼接后的路径
   */
  protected String resolvePath(String relativePath){
    // Drops the last path segment and appends relativePath. Path "a/b" with "c" gives "a/c", and
    // path "x" gives "./c".
    StringBuffer buf = new StringBuffer();
    buf.append(getDirectory());
    buf.append('/');
    buf.append(relativePath);
    return buf.toString();
  }

  /**带入表达式的参数，生成表达式.
   *@see toString()
   *@param userPass 格式是否带userInfo/user/pwd
   *@param query 是否带query
   *@param mark 是否把用户名和密码标记化成*
   *@return Returns the string of this URL with parameters
   */
  protected String buildString(boolean userPass, boolean query, boolean mark){
    StringBuffer buf = new StringBuffer();
    if(scheme!=null){
      buf.append(scheme);
      buf.append("://");
    }
    if(userPass){
      if(userInfo!=null && userInfo.length()>0){
        buf.append(userInfo);
        buf.append(';');
      }
      // Credentials are left out only for the default "anonymous" user with no userInfo and no
      // password. The constructor turns null userInfo and password into "", so these fields are
      // never null here.
      if(user!=null && user.length()>0 &&
         (!"anonymous".equals(user) || (userInfo!=null && userInfo.length()>0) || (password!=null && password.length()>0)) ){
        String usr = user;
        String pwd = password;
        // Masking replaces both values with "*". A masked URL therefore always shows "*:*@", even
        // when there is no password.
        if(mark){
          usr="*";
          pwd="*";
        }
        switch(schemeType){
          case 3: case 4: case 6:
            buf.append(encodeComponent(usr, schemeType));
            break;
          default:
            buf.append(usr);
        }
        if(pwd!=null && pwd.length()>0){
          buf.append(':');
          switch(schemeType){
            case 3: case 4: case 6:
              buf.append(encodeComponent(pwd, schemeType));
              break;
            default:
              buf.append(pwd);
          }
        }
        buf.append('@');
      }
    }
    if(host!=null){
      buf.append(host);
      if(port > 0){
        buf.append(':');
        buf.append(port);
      }
    }
    // A non-null path always gets a leading '/', even when it is empty.
    if(path!=null){//不论是否为绝对路径, 都加上'/'了.
      buf.append('/');
      switch(schemeType){
        case 3: case 4: //路径需进行编码.
          buf.append(encodePath(path, schemeType));
          break;
        default:
          buf.append(path);
      }
    }
    if(query && this.query!=null){
      buf.append('?');
      buf.append(this.query);
    }
    return buf.toString();
  }

  /**Returns the string of this URL, cached.
   */
  public String toCachedString(){
    // Built once and never rebuilt. Any later change to the fields is not reflected in this key.
    if(cachedString==null){
      cachedString = buildString(true, true, false);
    }
    return cachedString;
  }

  /**Returns the string of this URL with user name and password masked.
   */
  public String toString(){
    return buildString(true, true, true);
  }

  /**解析URL字符串.URL中未给出用户信息时,取initParam中的用户名和密码.
   */
  Url(int schemeType, String str, com.dorlafen.msg.ConnectionProperties initParam){
    this.schemeType = schemeType;
    if(scheme==null){
      int at = str.indexOf("://");
      if(at!=-1){
        scheme = str.substring(0,at);
        str = str.substring(at+3);
      }
      host = str; //取得主机
      at = host.indexOf('/'); //取host和path
      if(at!=-1){
        path = host.substring(at+1);
        host = host.substring(0, at);
      }
      at = host.lastIndexOf('@');
      if(at!=-1){
        user = host.substring(0, at); //取得用户信息,下面再分解
        host = host.substring(at+1);
      }
      at = host.indexOf(':');
      if(at!=-1){
        port = Integer.parseInt(host.substring(at+1));
        host = host.substring(0, at);
      }
    }

    // A port that is missing or not above zero becomes 21 for ftp and 22 for sftp. Other schemes
    // keep the value 0 or below, and buildString then omits the port.
    if(port<=0){ //设置TCP缺省端口
      if("ftp".equalsIgnoreCase(scheme)){
        port = 21;
      }else
      if("sftp".equalsIgnoreCase(scheme)){
        port = 22;
      }
    }

    //解析用户名/密码
    String tmp = user;
    if(tmp!=null){
      int at = tmp.indexOf(';');
      if(at>=0){
        userInfo = tmp.substring(0, at++);
        tmp = tmp.substring(at);
      }
      at = tmp.indexOf(':');
      if(at==-1){
        user = tmp;
      }else{
        user = tmp.substring(0, at++);
        password = tmp.substring(at);
      }
      switch(schemeType){
        case 2: case 3:
        case 4: case 5: case 6:
          user = decodePercent(user);
          if(password!=null){
            password = decodePercent(password);
          }
      }
    }else
    if(initParam.user!=null){
      user = initParam.user;
      password = initParam.password;
    }else{
      user = "anonymous";
    }
    if(userInfo==null){
      userInfo = "";
    }
    if(password==null){
      password = "";
    }

    if(path!=null){
      switch(schemeType){
        case 3: case 4:
          path = decodePercent(path);
      }
    }
  }

  /**解码带%格式的串.解码失败时返回原串.
   */
  protected static String decodePercent(String value){
    StringBuffer buf = new StringBuffer();
    char c;
    for(int i=0; i<value.length(); ){
      c = value.charAt(i);
      // A '%' with fewer than two characters after it is copied as a literal.
      if(c!='%' || i+2>=value.length()){ //不带%或不足%xx形式
        i++;
      }else{
        try{
          c = parseHexByte(value, i);
          i+=3;
          // A byte with its top bit set starts a UTF-8 sequence. For "%C3%A9" the lead 0xC3 has a
          // high nibble of 12, so two bytes are combined: (3<<6)|(0xA9&63) = 233, which is 'é'.
          // Lead bytes outside 12 to 14 return the input unchanged.
          if((c & 128) != 0){
            switch(c >> 4){
              case 12:
              case 13:{
                char c2 = parseHexByte(value, i);
                i+=3;
                c = (char)((c & 31) << 6 | c2 & 63);
                break;
              }
              case 14:{
                char c2 = parseHexByte(value, i);
                i+=3;
                char c3 = parseHexByte(value, i);
                i+=3;
                c = (char)((c & 15) << 12 | (c2 & 63) << 6 | c3 & 63);
                break;
              }
              default:{
                return value;
              }
            }
          }
        }catch(NumberFormatException ex){
          return value;
        }catch(StringIndexOutOfBoundsException ex){
          return value;
        }
      }
      buf.append(c);
    }

    return buf.toString();
  }

  private static char parseHexByte(String value, int idx){
    return (char) Integer.parseInt(value.substring(idx+1, idx+3), 16);
  }

  /**str非null且并非全部以%后跟两位数字的形式出现%时,进行URL编码.
   */
  protected static final String encodeIfNeeded(String str){
    if(str!=null){
      boolean notEncoded =true;
      // The string counts as already encoded only if it has at least one '%' and each '%' is
      // followed by two decimal digits. A string with no '%' at all is therefore always encoded.
      for(int idx = 0 ; idx<str.length() ; ){
        if((idx = str.indexOf('%' , idx))<0) {
          break;
        }
        if((idx + 2 >= str.length()) || (str.charAt(idx + 1) < '0') || (str.charAt(idx + 1) > '9')
           ||(str.charAt(idx + 2) < '0') || (str.charAt(idx + 2) > '9') ){
          notEncoded = true;
          break;
        }
        idx+=3;
        notEncoded = false;
      }

      if(notEncoded) { //是以原始码（未进行过URLEncoder）提供的URL.
        str = URLEncoder.encode(str);
      }
    }
    return str;
  }

  /**解码URL字符串.
   */
  protected static final String decodeUrl(String str){
    if(str!=null) {
      str = URLDecoder.decode(str);
    }
    return str;
  }

  /**对用户名或密码进行URL编码.
   */
  protected static final String encodeComponent(String str, final int schemeType) {
    return encodeChars(str, false, schemeType);
  }

  /**对URL中路径部分进行URL编码,保留'/'、'='、'&'和'?'.
   */
  protected static final String encodePath(String str, int schemeType){
    return encodeChars(str, true, schemeType);
  }

  /**仅在str非null的情况下进行转换为URL编码。
   */
  private static final String encodeChars(final String str, final boolean isPath, final int schemeType) {
    if(str==null){
      return null;
    }
    // Works on UTF-8 bytes, so a non-ASCII character becomes several %XX groups. Each group uses
    // two HEX_DIGITS entries indexed by the high and low nibble. Masking with 0xf0 and 0x0f keeps
    // those indexes between 0 and 15 for negative bytes too.
    byte[] dstr = com.dorlafen.global.StringUtil.getBytes(str, "UTF-8");
    StringBuffer dstb = new StringBuffer(dstr.length + 20);
    for(int i = 0; i < dstr.length; i++){
      byte c = dstr[i];
      // Alphanum == (a-z)||(A-Z)||(0-9)
      // Mark == (-)||(_)||(.)||(!)||(~)||(*)||(')||(()||())
      if(((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9')) ||
         c == '-' || c == '_' || c == '.' || c == '!' || c == '~' || c == '*' || c == '\'' || c == '(' || c == ')'){
        dstb.append((char) c);
      }else{
        if(isPath && (c=='/' || c=='=' || c=='&' || c=='?')){ //路径中保留这些分隔符
          dstb.append((char) c);
        }else{
          dstb.append('%');
          dstb.append(com.dorlafen.global.ArrayUtil.HEX_DIGITS[(c & 0xf0) >>> 4]);
          dstb.append(com.dorlafen.global.ArrayUtil.HEX_DIGITS[(c & 0x0f)]);
        }
      }
    }
    return dstb.toString();
  }

  /**
   * 计算给定的路径的层数
   * "/jsp/dir/s1.jsp"= 3
   * "/jsp/s2.jsp"= 2
   * "/jsp/../dir/s3.jsp"= 2
   * "/jsp/../s4.jsp"= 1
   * "/jsp/../dir/../s5.jsp"= 1
   */
  protected static int countPathDepth(String path) {
    String subpaths[] = com.dorlafen.global.TextUtils.splitToArray(path, '/');
    int depth = 0;
    for (int j = 0; j < subpaths.length; j++) {
      // Empty segments from leading or doubled slashes are skipped, along with "." segments. Each
      // ".." counts as minus one, so "../../a" gives -1.
      if (subpaths[j].length() == 0 || ".".equals(subpaths[j])) {
        continue;
      }
      if ("..".equals(subpaths[j])) {
        depth--;
      } else {
        depth++;
      }
    }
    return depth;
  }

}
