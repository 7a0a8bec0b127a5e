package com.dorlafen.msg;

/**
 * Base of the numeric error codes, with the server types a connection URL or the serverType
 * property names: 1 the socket server (the default for a remote host), 3 the RMI registry, 5 an
 * embedded database.
 */
public class ErrorCodeBase {

    /** Name of each server type, by type number; also the part of a served URL that tells the type. */
    public static final String[] serverTypes = {"", "", "", "RMI", "", "local"};

    public static final String[] serverTypeNames = serverTypes;

    /**
     * Type number of a serverType property: a type name or a number; 0 when absent or unknown.
     */
    public static int parseServerType(String name) {
        if (name == null) {
            return 0;
        }
        name = name.trim();
        for (int i = 1; i < serverTypes.length; i++) {
            if (serverTypes[i].length() > 0 && serverTypes[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        try {
            int type = Integer.parseInt(name);
            return type >= 0 && type < serverTypes.length ? type : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The cipher key of a host that has none: empty, so the cipher pads it with zeros; such a host refuses remote control. */
    public static final byte[] DEFAULT_KEY = new byte[0];

    /** Close requests (1027 and 1028) are answered at once, without queueing. */
    public static boolean isImmediate(int command) {
        return command == 1027 || command == 1028;
    }
}
