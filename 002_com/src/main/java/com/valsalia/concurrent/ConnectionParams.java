package com.valsalia.concurrent;

import java.net.URLEncoder;

class ConnectionParams
{
  String scheme, userInfo, host, user, password, path;
  int port;

  /**
   * the path or default path.
   */
  protected String getPath()
  {
    // A null path and an empty path both give ".".
    return (path == null || path.length() == 0) ? "." : path;
  }

  /**
   * the path or default path.
   */
  protected String getPathOrDefault()
  {
    return (path == null || path.length() == 0) ? "." : path;
  }

  /**
   * the path of the parent file for the underlying file.
   */
  protected String getParentPath()
  {
    if (path != null && path.length() > 0)
    {
      // A slash at index 0, or no slash, falls back to "."; for example "a/b/c.dbf" gives "a/b"
      // and "/x" gives ".".
      int ndx2 = path.lastIndexOf('/');
      if (ndx2 > 0)
        return path.substring(0, ndx2);
    }
    return ".";
  }

  /**
   * the given name resolved against the parent path.
   */
  protected String resolvePath(String nameOnly)
  {
    StringBuffer str = new StringBuffer();
    str.append(getParentPath());
    str.append('/');
    str.append(nameOnly);
    return str.toString();
  }

  /**
   * format to url string.
   * @param includePassword whether user info and credentials are included.
   */
  protected String toUrlString(boolean includePassword)
  {
    StringBuffer sb = new StringBuffer();
    if (scheme != null)
    {
      sb.append(scheme);
      sb.append("://");
    }
    if(includePassword)
    {
      if (userInfo != null && userInfo.length() > 0)
      {
        sb.append(userInfo);
        sb.append(';');
      }
      if (user != null && user.length() > 0)
        if ("anonymous".equals(user) && (userInfo == null || userInfo.length() <= 0) && (password == null || password.length() <= 0))
          ;
        else
        {
          sb.append(encodeUrlPart(user));
          if (password != null && password.length() > 0)
          {
            sb.append(':');
            sb.append(encodeUrlPart(password));
          }
          sb.append('@');
        }
    }
    if (host != null)
    {
      sb.append(host);
      if (port > 0)
      {
        sb.append(':');
        sb.append(port);
      }
    }
    if (path != null)
    {
      // The stored path has no leading slash, so one is put back here.
      sb.append('/');
      sb.append(path);
    }
    return sb.toString();
  }

  /**
   * @param urlOrPath url encoded string or path only.
   */
  ConnectionParams(String urlOrPath)
  {
    String tmp = null;
    if (this.scheme == null)
    {
      int ndx = urlOrPath.indexOf("://");
      if (ndx != -1)
      {
        // parse url
        this.scheme = urlOrPath.substring(0, ndx);
        this.host = urlOrPath.substring(ndx + 3);
      }
      else
        this.host = urlOrPath;
      // parse path
      ndx = this.host.indexOf('/');
      if (ndx != -1)
      {
        // Host is everything before the first '/', and the path keeps what follows it without that
        // slash.
        this.path = this.host.substring(ndx + 1);
        this.host = this.host.substring(0, ndx);
      }
      // parse userInfo / password
      ndx = this.host.lastIndexOf('@');
      if (ndx != -1)
      {
        tmp = this.host.substring(0, ndx);
        this.host = this.host.substring(ndx + 1);
      }
      // parse port number
      ndx = this.host.indexOf(':');
      if (ndx != -1)
      {
        // For example "host:2121" gives port 2121; non-numeric text after ':' makes the
        // constructor throw NumberFormatException.
        this.port = Integer.parseInt(this.host.substring(ndx + 1));
        this.host = this.host.substring(0, ndx);
      }
    }
    // A missing or non-positive port becomes 21 for ftp and 22 for sftp; other schemes keep 0,
    // which toUrlString then leaves out.
    if (this.port <= 0)
    {
      if ("ftp".equalsIgnoreCase(scheme))
        this.port = 21;
      else if ("sftp".equalsIgnoreCase(scheme))
        this.port = 22;
    }
    if (tmp != null)
    {
      // Text before the first ';' becomes userInfo and is not decoded.
      int ndx = tmp.indexOf(';');
      if (ndx >= 0)
      {
        userInfo = tmp.substring(0, ndx++);
        tmp = tmp.substring(ndx);
      }
      // Decoding happens before the split at ':', so an encoded %3A also acts as the user/password
      // separator.
      tmp = decodeUrl(tmp);

      // Only the first ':' splits, so the password may contain ':'.
      ndx = tmp.indexOf(':');
      if (ndx == -1)
        user = tmp;
      else
      {
        user = tmp.substring(0, ndx++);
        password = tmp.substring(ndx);
      }
    }
    else
      this.user = "anonymous";
    // After construction userInfo and password are never null.
    if (this.userInfo == null)
      this.userInfo = "";
    if (this.password == null)
      this.password = "";
  }

  /**
   * A useful routine that converts %HH to a character,
   * decoding an URL-encoded String into its correct characters.
   * For example,
   * "Hello%20World" would be converted to "Hello World".
   * This also converts UTF-8 encoded text like %C3%A9 back into its correct characters.
   */
  protected static String decodeUrl(String s)
  {
    StringBuffer sb_s = new StringBuffer();
    for (int i = 0; i < s.length(); )
    {
      char char_c = s.charAt(i);
      // A '%' needs two more characters after it to be decoded; otherwise it is copied as is.
      if ((char_c != '%') || (i + 2 >= s.length()))
        i++;
      else
      {
        try
        {
          // It is the percent character and there are enough following characters
          char_c = parseHexChar(s, i);
          i += 3;
          // A byte of 0x80 or more is read as a UTF-8 lead byte: 0xC_/0xD_ take one continuation
          // and 0xE_ take two. For example %C3%A9 gives (0x03 << 6) | 0x29 = 0xE9.
          if ((char_c & 0x80) != 0)
          {
            switch (char_c >> 4)
            {
              case 12: // 110xxxxx
              case 13: // 110xxxxx
              {
                int char2 = parseHexChar(s, i);
                i += 3;
                // 10xxxxxx
                char_c = (char) (((char_c & 0x1F) << 6) | ((char2 & 0x3f)));
                break;
              }
              case 14: // 1110xxxx
              {
                int char2 = parseHexChar(s, i);
                i += 3;
                int char3 = parseHexChar(s, i);
                i += 3;
                // 10xxxxxx
                char_c = (char) (((char_c & 0xF) << 12) | ((char2 & 0x3f) << 6) | ((char3 & 0x3f)));
                break;
              }
              // Any other lead byte returns the whole input undecoded.
              default:
              {
                return s;
              }
            }
          }
        }
        catch (NumberFormatException e)
        {
          return s;
        }
        catch (StringIndexOutOfBoundsException e)
        {
          return s;
        }
      }
      sb_s.append(char_c);
    }
    return sb_s.toString();
  }

  private static char parseHexChar(String s, int i)
  {
    // Reads the two characters after position i as one hex byte.
    return (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
  }

  /**
   * URL-encodes the string unless it already contains %-escapes
   * and every '%' in it is followed by two decimal digits.
   */
  protected static final String encodeUrlPart(String path)
  {
    if (path != null)
    {
      boolean alreadyQuoted = false;
      // Only decimal digits count as an escape, so "a%20b" is kept, while "%2F" and "100%" are
      // encoded. URLEncoder also turns a space into '+'.
      for (int s0 = 0; s0 < path.length(); )
      {
        int s1 = path.indexOf('%', s0);
        if (s1 < 0)
          break;
        else if (s1 + 2 >= path.length() || path.charAt(s1 + 1) < '0' || path.charAt(s1 + 1) > '9' || path.charAt(s1 + 2) < '0' || path.charAt(s1 + 2) > '9')
        {
          alreadyQuoted = false;
          break;
        }
        else
        {
          s0 = s1 + 3;
          alreadyQuoted = true;
        }
      }
      // Text with no '%' at all is always encoded.
      if (!alreadyQuoted)
        path = URLEncoder.encode(path);
    }
    return path;
  }

  /**
   * the depth of the path, where ".." goes one level up and "." and empty parts are skipped.
   */
  protected static int pathDepth(String path)
  {
    // For example "a/../b/./c" gives 1 - 1 + 1 + 1 = 2; "../.." gives -2.
    String strs[] = com.valsalia.util.StringUtil.split(path, '/');
    int pathDepth = 0;
    for (int i = 0; i < strs.length; i++)
      if (strs[i].length() == 0 || ".".equals(strs[i]))
        ;
      else if ("..".equals(strs[i]))
        pathDepth--;
      else
        pathDepth++;
    return pathDepth;
  }

}
