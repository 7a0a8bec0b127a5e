package com.dorlafen.io;

import java.net.URLDecoder;
import java.net.URLEncoder;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.DateUtil;
import com.dorlafen.msg.ConnectionInfo;

class Uri {
    protected int mode;
    String schemeName;
    int scheme;
    String host;
    String userInfo;
    String path;
    String query;
    int port;
    String userName;
    String password;
    /**
     * Unmasked string built on the first getCachedString call; later changes to the fields do not
     * reach it.
     */
    private String cachedString;

    Uri(int scheme, String url, ConnectionInfo info) {
        this.scheme = scheme;
        String credentials = null;

        if (schemeName == null) {
            int i = url.indexOf("://");
            if (i != -1) {
                schemeName = url.substring(0, i);
                this.host = url.substring(i + 3);
            } else {
                this.host = url;
            }
            i = this.host.indexOf('/');
            if (i != -1) {
                path = this.host.substring(i + 1);
                this.host = this.host.substring(0, i);
            }
            i = this.host.lastIndexOf('@');
            if (i != -1) {
                credentials = this.host.substring(0, i);
                this.host = this.host.substring(i + 1);
            }
            i = this.host.indexOf(':');
            if (i != -1) {
                // A port that is not a number makes the constructor throw NumberFormatException.
                port = Integer.parseInt(this.host.substring(i + 1));
                this.host = this.host.substring(0, i);
            }
        }
        // With no port in the URL, a default is chosen by scheme name, ignoring case; other
        // schemes keep 0, which buildString leaves out.
        if (port <= 0) {
            if ("ftp".equalsIgnoreCase(schemeName)) {
                port = 21;
            } else if ("sftp".equalsIgnoreCase(schemeName)) {
                port = 22;
            } else if ("ftps".equalsIgnoreCase(schemeName)) {
                port = 990;
            }
        }

        // credentials have the form [prefix;]user[:password]
        String userInfo = credentials;

        if (userInfo != null) {
            // Text before the first ';' is kept as userInfo, then the first ':' splits user from
            // password, so a password may contain ':'.
            int j = userInfo.indexOf(';');
            if (j >= 0) {
                this.userInfo = userInfo.substring(0, j++);
                userInfo = userInfo.substring(j);
            }
            j = userInfo.indexOf(':');
            if (j == -1) {
                this.userName = userInfo;
            } else {
                this.userName = userInfo.substring(0, j++);
                this.password = userInfo.substring(j);
            }

            // These scheme codes percent-decode the user and password; every case falls through to
            // an empty default.
            switch (scheme) {
                case 3:
                case 4:
                case 6:
                case 2:
                case 5:
                case 7:
                case 8:
                    this.userName = percentDecode(this.userName);
                    if (this.password != null) {
                        this.password = percentDecode(this.password);
                    }

                default:
            }
        } else if (info.user != null) {
            this.userName = info.user;
            this.password = info.password;
        } else {
            this.userName = "anonymous";
            this.password = info.password;
            // The given password is kept only if it has an '@' after its first character;
            // otherwise one is built from "a", a random number below 10000 and a fixed suffix.
            if (this.password == null || this.password.indexOf('@') <= 0) {
                this.password = "a" + (int) (10000.0D * Math.random()) + "@jdbc.java";
            }
        }

        if (this.userInfo == null) {
            this.userInfo = "";
        }

        if (this.password == null) {
            this.password = "";
        }

        // Scheme codes 3 and 4 percent-decode the path; when there is no path, codes 2, 5, 7 and 8
        // use "/".
        if (this.path != null) {
            switch (scheme) {
                case 3:
                case 4:
                    this.path = percentDecode(this.path);
                default:
            }
        } else {
            switch (scheme) {
                case 2:
                case 5:
                case 7:
                case 8:
                    this.path = "/";
            }
        }

    }

    protected String getHost() {
        return this.host;
    }

    protected String getPathOrDefault() {
        // A null or empty path gives ".".
        return this.path != null && this.path.length() != 0 ? this.path : ".";
    }

    protected String getPathOrDot() {
        return this.path != null && this.path.length() != 0 ? this.path : ".";
    }

    protected String getParentPath() {
        // Cuts at the last '/': "a/b/c" gives "a/b", while "c" and "/c" give ".".
        if (this.path != null && this.path.length() > 0) {
            int index = this.path.lastIndexOf('/');
            if (index > 0) {
                return this.path.substring(0, index);
            }
        }

        return ".";
    }

    protected String resolvePath(String path) {
        // Resolves against the parent of this path: with path "d/f", the argument "g" gives "d/g".
        StringBuffer sb = new StringBuffer();
        sb.append(this.getParentPath());
        sb.append('/');
        sb.append(path);
        return sb.toString();
    }

    /**
     * displayUsername adds the prefix and credentials, displayQuery adds ?query, and maskPassword
     * replaces both user and password with "*".
     */
    protected String buildString(boolean displayUsername, boolean displayQuery, boolean maskPassword) {
        StringBuffer buffer = new StringBuffer();
        if (this.schemeName != null) {
            buffer.append(this.schemeName);
            buffer.append("://");
        }

        if (displayUsername) {
            if (this.userInfo != null && this.userInfo.length() > 0) {
                buffer.append(this.userInfo);
                buffer.append(';');
            }

            // The user part is left out when the name is empty, or when it is "anonymous" with an
            // empty prefix and an empty password.
            if (this.userName != null && this.userName.length() > 0 && (!"anonymous".equals(this.userName) || this.userInfo != null && this.userInfo.length() > 0 || this.password != null && this.password.length() > 0)) {
                String shownUser;
                String shownPassword;
                if (maskPassword) {
                    shownUser = "*";
                    shownPassword = "*";
                } else {
                    shownUser = this.userName;
                    shownPassword = this.password;
                }

                // Scheme codes 3, 4 and 6 percent-encode the user and password; path encoding
                // applies only to codes 3 and 4.
                switch (this.scheme) {
                    case 3:
                    case 4:
                    case 6:
                        buffer.append(encodeSegment(shownUser, this.scheme));
                        break;
                    default:
                        buffer.append(shownUser);
                }

                if (shownPassword != null && shownPassword.length() > 0) {
                    buffer.append(':');
                    switch (this.scheme) {
                        case 3:
                        case 4:
                        case 6:
                            buffer.append(encodeSegment(shownPassword, this.scheme));
                            break;
                        default:
                            buffer.append(shownPassword);
                    }
                }

                buffer.append('@');
            }
        }

        if (this.host != null) {
            buffer.append(this.host);
            if (this.port > 0) {
                buffer.append(':');
                buffer.append(this.port);
            }
        }

        if (this.path != null) {
            // The path is stored without its leading '/', so one is added here.
            buffer.append('/');
            switch (this.scheme) {
                case 3:
                case 4:
                    buffer.append(encodePath(this.path, this.scheme));
                    break;
                default:
                    buffer.append(this.path);
            }
        }

        if (displayQuery && this.query != null) {
            buffer.append('?');
            buffer.append(this.query);
        }

        return buffer.toString();
    }

    public String getCachedString() {
        if (this.cachedString == null) {
            this.cachedString = this.buildString(true, true, false);
        }

        return this.cachedString;
    }

    @Override
    public String toString() {
        return this.buildString(true, true, true);
    }

    /**
     * Turns %XX escapes into characters and joins two- or three-byte UTF-8 sequences into one
     * char. Example: "%C3%A9" gives 0xC3 and 0xA9, and ((0xC3 & 31) << 6) | (0xA9 & 63) is 0xE9. A
     * lead byte of 0xF0 or above, a lone 0x80..0xBF byte, bad hex or a cut-off sequence returns
     * the input unchanged.
     */
    protected static String percentDecode(String data) {
        StringBuffer stringBuffer = new StringBuffer();

        int i = 0;
        while (i < data.length()) {
            char ch = data.charAt(i);
            // A '%' without two characters after it is copied as it is.
            if (ch == '%' && i + 2 < data.length()) {
                try {
                    ch = parseHexByte(data, i);
                    i += 3;
                    if ((ch & 128) != 0) {
                        switch (ch >> 4) {
                            case 12:
                            case 13:
                                char ch2 = parseHexByte(data, i);
                                i += 3;
                                ch = (char) ((ch & 31) << 6 | ch2 & 63);
                                break;
                            case 14:
                                char second = parseHexByte(data, i);
                                i += 3;
                                char third = parseHexByte(data, i);
                                i += 3;
                                ch = (char) ((ch & 15) << 12 | (second & 63) << 6 | third & 63);
                                break;
                            default:
                                return data;
                        }
                    }
                } catch (NumberFormatException e) {
                    return data;
                } catch (StringIndexOutOfBoundsException e) {
                    return data;
                }
            } else {
                ++i;
            }

            stringBuffer.append(ch);
        }

        return stringBuffer.toString();
    }

    /**
     * Reads the two hex digits after the '%' at offset; bad or missing digits throw, and
     * percentDecode catches both exceptions.
     */
    private static char parseHexByte(String data, int offset) {
        return (char) Integer.parseInt(data.substring(offset + 1, offset + 3), 16);
    }

    /**
     * Encodes unless every '%' is followed by two decimal digits, so a string with no '%' is
     * always encoded. Example: "a%20b" comes back unchanged, while "a%2Fb" is encoded because 'F'
     * is not a decimal digit. URLEncoder.encode(String) uses the platform default charset.
     */
    protected static final String encodeIfNotEncoded(String original) {
        if (original != null) {
            boolean needsEncoding = true;

            // index += 3 steps past each escape already checked.
            for (int index = 0; index < original.length(); index += 3) {
                index = original.indexOf('%', index);
                if (index < 0) {
                    break;
                }

                if (index + 2 >= original.length() || original.charAt(index + 1) < '0' || original.charAt(index + 1) > '9' || original.charAt(index + 2) < '0' || original.charAt(index + 2) > '9') {
                    needsEncoding = true;
                    break;
                }

                needsEncoding = false;
            }

            if (needsEncoding) {
                original = URLEncoder.encode(original);
            }
        }

        return original;
    }

    /**
     * null passes through; URLDecoder.decode(String) uses the platform default charset and turns
     * '+' into a space.
     */
    protected static final String urlDecode(String string) {
        if (string != null) {
            string = URLDecoder.decode(string);
        }

        return string;
    }

    protected static final String encodeSegment(String segment, int uriType) {
        return encode(segment, false, uriType);
    }

    protected static final String encodePath(String path, int uriType) {
        return encode(path, true, uriType);
    }

    /**
     * Letters, digits and !'()*-._~ are kept, apart from the path cases below. Every other
     * character becomes %XX for each of its UTF-8 bytes. Example: a space gives "%20".
     */
    private static final String encode(String segment, boolean path, int uriType) {
        if (segment == null) {
            return null;
        } else {
            byte[] bytes = ByteFormatter.toBytes(segment, "UTF-8");
            StringBuffer stringBuffer = new StringBuffer(bytes.length + 20);

            // Bytes are signed, so every byte of a multi-byte UTF-8 sequence is negative and gets
            // escaped. The shift and masks in the default case split the byte into its high and
            // low nibble, so byte 0xC3 gives the digits C and 3.
            for (int i = 0; i < bytes.length; ++i) {
                byte letter = bytes[i];
                if ((letter < 65 || letter > 90) && (letter < 97 || letter > 122) && (letter < 48 || letter > 57)) {
                    switch (letter) {
                        case 33:
                        case 39:
                        case 40:
                        case 41:
                        case 42:
                        case 45:
                        case 46:
                        case 95:
                        case 126:
                            stringBuffer.append((char) letter);
                            continue;
                        // &, = and ? fall through to the '/' case, so in a path all four are kept
                        // whatever the uriType, and outside a path all four are escaped.
                        case 38:
                        case 61:
                        case 63:
                            if (path && (uriType == 3 || uriType == 4)) {
                                stringBuffer.append((char) letter);
                                continue;
                            }
                        case 47:
                            if (path) {
                                stringBuffer.append((char) letter);
                                continue;
                            }
                        default:
                            stringBuffer.append('%');
                            stringBuffer.append(ArrayUtil.HEX_DIGITS[letter >>> 4 & 15]);
                            stringBuffer.append(ArrayUtil.HEX_DIGITS[letter & 15]);
                    }
                } else {
                    stringBuffer.append((char) letter);
                }
            }

            return stringBuffer.toString();
        }
    }

    /**
     * Counts the named segments, skipping empty ones and ".", while each ".." subtracts one.
     * Example: "a/./b/../c" gives 2 and "../x" gives 0.
     */
    protected static int countPathDepth(String path) {
        String[] elems = DateUtil.split(path, '/');
        int depth = 0;

        for (int j = 0; j < elems.length; ++j) {
            if (elems[j].length() != 0 && !".".equals(elems[j])) {
                if ("..".equals(elems[j])) {
                    --depth;
                } else {
                    ++depth;
                }
            }
        }

        return depth;
    }
}
