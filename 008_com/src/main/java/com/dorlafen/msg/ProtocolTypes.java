package com.dorlafen.msg;

/**
 * The kinds of server a remote connection talks to, by number, as its serverType property names
 * them: 1 the message server over a socket (also what an absent or unknown serverType means, and
 * -1 its reserved variant), 3 a database bound in an RMI registry. typeNames holds, by number, the
 * part of an RMI bound name that tells the kind.
 */
public final class ProtocolTypes {
    public static final int SOCKET = 1;
    public static final int RMI = 3;

    public static final String[] typeNames = { "", "", "", "RMI" };

    private ProtocolTypes() {
    }

    /** The number of a serverType value: a name of typeNames or a number; SOCKET otherwise. */
    public static int parseServerType(String name) {
        if (name == null) {
            return SOCKET;
        }
        name = name.trim();
        for (int i = 0; i < typeNames.length; i++) {
            if (typeNames[i].length() > 0 && typeNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        try {
            int type = Integer.parseInt(name);
            return type == -1 || type == SOCKET || type == RMI ? type : SOCKET;
        } catch (NumberFormatException e) {
            return SOCKET;
        }
    }
}
