/*
 * Holds a URI split into scheme, user info, host, port and path; the constructor parses the string
 * once and buildString turns the fields back into text. After splitting, the constructor fills
 * missing credentials from ConnectionSettings, sets default ports by scheme, and percent-decodes
 * parts according to the integer type; buildString re-encodes them by the same type. toFullString
 * caches the unmasked form, while toString masks the credentials on every call. Static helpers do
 * percent coding and path arithmetic (parent, resolution, depth).
 */
package com.dorlafen.cache;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.StringCodec;
import com.dorlafen.global.TextUtil;
import com.dorlafen.msg.ConnectionSettings;
import java.net.URLDecoder;
import java.net.URLEncoder;

class Uri
{
    protected int extra;
    /**
     * Selects coding rules: types 2 to 8 percent-decode credentials, 3 and 4 also decode and
     * encode the path, and 3, 4 and 6 encode credentials when printing.
     */
    int type;
    String scheme;
    String host;
    /**
     * Text before the first ';' of the user info; after construction it is an empty string rather
     * than null.
     */
    String authParams;
    String user;

    /**
     * Not null after construction; an empty string when none was found.
     */
    String password;

    // path is kept without its leading slash
    String path;
    String query;
    /**
     * Zero when the string has no port and the scheme has no default in the constructor.
     */
    int port;


    /**
     * Set by the first toFullString call and kept, so later field changes are not reflected in it.
     */
    private String cachedString;

    protected String getHost()
    {
        return host;
    }

    /**
     * Falls back to "." for a null or empty path, so callers always receive a relative path.
     */
    protected String getPathOrDot()
    {
        return path == null || path.length() == 0 ? "." : path;
    }

    /**
     * Gives the same result as getPathOrDot.
     */
    protected String getPathOrDefault()
    {
        // path is kept without its leading slash
        return (path == null || path.length() == 0) ? "." : path;
    }

    /**
     * Returns everything before the last '/': "a/b/c" gives "a/b". A path with no slash, or whose
     * only slash is at index 0 such as "/", gives ".".
     */
    protected String getParentPath()
    {
        // path is kept without its leading slash
        if (path == null || path.length() <= 0)
        {
            return ".";
        }

        int slash = path.lastIndexOf('/');
        if (slash <= 0)
        {
            return ".";
        }
        return path.substring(0, slash);
    }

    /**
     * Joins s to the parent directory of this path: with path "dir/f.txt" and s "g" the result is
     * "dir/g"; with no parent it is "./g".
     */
    protected String resolvePath(String s)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getParentPath());
        sb.append('/');
        sb.append(s);
        return sb.toString();
    }

    /**
     * Construct a string for the URI. The flags select whether the user info and
     * the query are included and whether the credentials are masked.
     */
    protected String buildString(boolean seedLength, boolean nolength, boolean setHashCode)
    {
        final StringBuffer sb = new StringBuffer();
        if (scheme != null)
        {
            sb.append(scheme);
            sb.append("://");
        }

        // The first flag includes auth parameters and user info; the third flag replaces both user
        // and password with "*".
        if (seedLength)
        {
            if (authParams != null && authParams.length() > 0)
            {
                sb.append(authParams);
                sb.append(';');
            }
            // The user "anonymous" is printed only when there are auth parameters or a non-empty
            // password; any other non-empty user is always printed.
            if (user != null
                    && user.length() > 0
                    && (!"anonymous".equals(user)
                    || ((authParams != null && authParams.length() > 0) || (password != null && password.length() > 0))))
            {
                final String userString;
                final String passwordString;
                // When masking, the password becomes "*" as well, so ':' is printed even when the
                // real password is empty.
                if (setHashCode)
                {
                    userString = "*";
                    passwordString = "*";
                }
                else
                {
                    userString = user;
                    passwordString = password;
                }
                // Types 3, 4 and 6 percent-encode the user in component mode, which escapes '/';
                // other types print it as stored.
                switch (type)
                {
                    case 3:
                    case 4:
                    case 6:
                        sb.append(encodeComponent(userString, type));
                        break;
                    default:
                        sb.append(userString);
                        break;
                }
                if (passwordString != null && passwordString.length() > 0)
                {
                    sb.append(':');
                    switch (type)
                    {
                        case 3:
                        case 4:
                        case 6:
                            sb.append(encodeComponent(passwordString, type));
                            break;
                        default:
                            sb.append(passwordString);
                            break;
                    }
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
            // Restores the leading slash that the constructor removed; only types 3 and 4 encode
            // the path, in path mode.
            sb.append('/');
            switch (type)
            {
                case 3:
                case 4:
                    sb.append(encodePath(path, type));
                    break;
                default:
                    sb.append(path);
                    break;
            }
        }

        // The second flag controls the query, which is appended without encoding.
        if (nolength && query != null)
        {
            sb.append('?');
            sb.append(query);
        }

        return sb.toString();
    }

    public String toFullString()
    {
        // Built once and cached, unlike toString, which rebuilds on every call.
        if (cachedString == null)
        {
            cachedString = buildString(true, true, false);
        }
        return cachedString;
    }

    /**
     * Return the URI as a string, with the password redacted.
     */
    @Override
    public String toString()
    {
        return buildString(true, true, true);
    }

    /**
     * Create a new URI by parsing the string provided. Credentials missing
     * from the string are taken from the connection settings.
     *
     * @param type       the kind of URI
     * @param s          The string to be parsed into a URI
     * @param connection The settings supplying default credentials.
     */
    Uri(int type, String s, ConnectionSettings connection)
    {
        this.type = type;
        String userInfo = null;
        // scheme is still null on entry, so the string is always parsed.
        if (scheme == null)
        {
            int index = s.indexOf("://");
            if (index != -1)
            {
                scheme = s.substring(0, index);
                host = s.substring(index + 3);
            }
            else
            {
                host = s;
            }
            index = host.indexOf('/');
            if (index != -1)
            {
                // path is kept without its leading slash
                path = host.substring(index + 1);
                host = host.substring(0, index);
            }
            index = host.lastIndexOf('@');
            if (index != -1)
            {
                userInfo = host.substring(0, index);
                host = host.substring(index + 1);
            }
            index = host.indexOf(':');
            if (index != -1)
            {
                // A non-numeric port makes Integer.parseInt throw NumberFormatException out of the
                // constructor.
                port = Integer.parseInt(host.substring(index + 1));
                host = host.substring(0, index);
            }
        }
        // The scheme comparison ignores case; other schemes keep port 0.
        if (port <= 0)
        {
            if ("ftp".equalsIgnoreCase(scheme))
            {
                port = 21;
            }
            else if ("sftp".equalsIgnoreCase(scheme))
            {
                port = 22;
            }
            else if ("ftps".equalsIgnoreCase(scheme))
            {
                port = 990;
            }
        }

        if (userInfo != null)
        {
            final String userInfoString;
            // Auth parameters end at the first ';' and the password starts after the first ':' of
            // the rest, so a password may itself contain ':'. Example: "x;u:p:q" gives authParams
            // "x", user "u", password "p:q".
            int index = userInfo.indexOf(';');
            if (index >= 0)
            {
                authParams = userInfo.substring(0, index++);
                userInfoString = userInfo.substring(index);
            } else
            {
                userInfoString = userInfo;
            }
            index = userInfoString.indexOf(':');
            if (index == -1)
            {
                user = userInfoString;
            } else
            {
                user = userInfoString.substring(0, index++);
                password = userInfoString.substring(index);
            }

            // Types 2 to 8 percent-decode the credentials; other types keep them as written.
            switch (type)
            {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    user = percentDecode(user);
                    if (password != null)
                    {
                        password = percentDecode(password);
                    }
                    break;
            }
        } else if (connection.user != null)
        {
            // With no user info in the string, the connection's user and password are taken as
            // they are.
            user = connection.user;
            password = connection.password;
        } else
        {
            // With no user anywhere, an anonymous login is used. The connection password is kept
            // only if it has an '@' after its first character; otherwise a random value
            // a<0..9999>@jdbc.java is built.
            user = "anonymous";
            password = connection.password;
            if (password == null || password.indexOf('@') <= 0)
            {
                password = "a" + (int) (Math.random() * 10000) + "@jdbc.java";
            }
        }
        // Normalized so neither field is null once construction ends.
        if (authParams == null)
        {
            authParams = "";
        }
        if (password == null)
        {
            password = "";
        }



        // Only types 3 and 4 decode the path. Without a path, types 2, 5, 7 and 8 get "/", and
        // other types keep null, which buildString leaves out.
        if (path != null)
        {
            switch (type)
            {
                case 3:
                case 4:
                    path = percentDecode(path);
                    break;
                default:
                    break;
            }
        } else
        {
            switch (type)
            {
                case 2:
                case 5:
                case 7:
                case 8:
                    path = "/";
                    break;
                default:
                    break;
            }
        }


    }


    /**
     * Decodes %XX escapes and joins two- and three-byte UTF-8 sequences into one char. Example:
     * "%C3%A9" gives lead 0xC3 (high nibble 0xC) and continuation 0xA9, so (0x03 << 6) | 0x29 =
     * 0xE9. Any other high-bit lead byte, or an escape that fails to parse, returns the input
     * unchanged.
     */
    protected static String percentDecode(String str)
    {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); )
        {
            char c = str.charAt(i);
            // A '%' is decoded only when two characters follow it; a trailing "%4" stays literal.
            if (c == '%' && i + 2 < str.length())
            {
                try
                {
                    c = parseHexChar(str, i);
                    i += 3;
                    if ((c & 0x80) != 0)
                    {
                        switch (c >> 4)
                        {
                            case 0xc:
                            case 0xd: // 110xxxxx
                            {
                                // Reads the two characters that follow position i; running past
                                // the end throws StringIndexOutOfBoundsException, which the
                                // handler below turns into returning the input.
                                char c2 = parseHexChar(str, i);
                                i += 3;
                                c = (char) (((c & 0x1f) << 6) | (c2 & 0x3f));
                                break;
                            }
                            case 0xe: // 1110xxxx
                            {
                                char c2 = parseHexChar(str, i);
                                i += 3;
                                char c3 = parseHexChar(str, i);
                                i += 3;
                                c = (char) (((c & 0xf) << 12) | ((c2 & 0x3f) << 6) | (c3 & 0x3f));
                                break;
                            }
                            default:
                                return str;
                        }
                    }
                }
                catch (NumberFormatException ex)
                {
                    // Treat this as an invalid url, return the original.
                    return str;
                }
                catch (StringIndexOutOfBoundsException ex)
                {
                    return str;
                }
            }
            else
            {
                i++;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * i points at the '%'; the next two characters are parsed in base 16.
     */
    private static char parseHexChar(String str, int i)
    {
        return (char) Integer.parseInt(str.substring(i + 1, i + 3), 16);
    }

    /**
     * Encodes unless every '%' is followed by two decimal digits; a string with no '%' at all is
     * encoded. Example: "a%20b" is kept, while "50%" and "a%2F" are encoded, because only 0 to 9
     * count. URLEncoder turns spaces into '+' and uses the platform default charset.
     */
    protected static final String percentEncodeIfNeeded(String s)
    {
        if (s == null)
        {
            return s;
        }
        // if we find a % with two digits following, we assume
        // it's already been encoded and leave it alone
        final int L = s.length();
        // Starts true so that input without any '%' is still encoded.
        boolean unenc = true;
        for (int i = 0; i < L; )
        {
            i = s.indexOf('%', i);
            if (i < 0)
            {
                break;
            }
            if (i + 2 >= L ||
                    (s.charAt(i + 1) < '0' || s.charAt(i + 1) > '9') ||
                    (s.charAt(i + 2) < '0' || s.charAt(i + 2) > '9'))
            {
                // % isn't followed by two digits
                unenc = true;
                break;
            }
            i += 3;
            unenc = false;
        }
        // only encode if needed
        if (unenc)
        {
            s =  URLEncoder.encode(s);
        }
        return s;
    }

    /**
     * Null passes through. URLDecoder also turns '+' into a space and uses the platform default
     * charset.
     */
    protected static final String urlDecode(String arg)
    {
        String decodedURI = arg;
        if (arg != null)
        {
            decodedURI =  URLDecoder.decode(arg);
        }

        return decodedURI;
    }

    /**
     * Component mode escapes '/', '&', '=' and '?' for every type.
     */
    protected static final String encodeComponent(String s, int type)
    {
        return percentEncode(s, false, type);
    }

    /**
     * Path mode keeps '/', '&', '=' and '?'.
     */
    protected static final String encodePath(String s, int type)
    {
        return percentEncode(s, true, type);
    }


    /**
     * Letters, digits and !'()*-._~ are always kept. Any other byte becomes %XX of its UTF-8
     * value.
     */
    private static final String percentEncode(String s, boolean p, int type)
    {
        if (s == null)
        {
            return null;
        }
        // Works on UTF-8 bytes, so a non-ASCII char gives one escape per byte: 'é' becomes two
        // escapes, one for 0xC3 and one for 0xA9.
        byte[] octets = StringCodec.encode(s, "UTF-8");

        StringBuffer sb = new StringBuffer(octets.length + 20);

        for (int i = 0; i < octets.length; i++)
        {
            byte b = octets[i];

            if ((b >= 'A' && b <= 'Z')
                    || (b >= 'a' && b <= 'z')
                    || (b >= '0' && b <= '9'))
            {
                sb.append((char) b);
                continue;
            }
            boolean safe = false;
            switch (b)
            {
                case 33: // !
                case 39: // '
                case 40: // (
                case 41: // )
                case 42: // *
                case 45: // -
                case 46: // .
                case 95: // _
                case 126: // ~
                    sb.append((char) b);
                    safe = true;
                    break;

                // Component mode escapes these. Path mode keeps them, directly for types 3 and 4
                // and through the '/' case for other types.
                case 38: // &
                case 61: // =
                case 63: // ?
                    if (p && (type == 3 || type == 4))
                    {
                        sb.append((char) b);
                        safe = true;
                        break;
                    }
                    // otherwise handled like '/'

                case 47: // /
                    if (p)
                    {
                        sb.append((char) b);
                        safe = true;
                    }
                    break;

                default:
                    break;
            }

            if (!safe)
            {
                sb.append('%');
                // b is a signed byte, but after widening, >>> 4 with the 0xf mask still yields the
                // high nibble; 0xA9 gives the digits for 0xA and 0x9.
                sb.append(ArrayUtil.HEX_DIGITS[(b >>> 4) & 0xf]);
                sb.append(ArrayUtil.HEX_DIGITS[b & 0xf]);
            }
        }
        return sb.toString();
    }


    /**
     * Net directory depth: each plain component adds one, ".." subtracts one, and "." or empty
     * components are skipped. Example: "a/./b/../c" gives 1 + 1 - 1 + 1 = 2. The result can be
     * negative: "../.." gives -2.
     */
    protected static int pathDepth(String in)
    {
        String[] components = TextUtil.splitToArray(in, '/');
        int l = 0;
        for (int i = 0; i < components.length; i++)
        {
            if (components[i].length() == 0 || ".".equals(components[i]))
            {
                // ignore
            }
            else if ("..".equals(components[i]))
            {
                l--;
            }
            else
            {
                l++;
            }
        }
        return l;
    }
}
