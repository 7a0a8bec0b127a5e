package com.dorlafen.msg;

/**
 * Request commands that a processor answers on its own thread, in order: opening and closing
 * (1027, 1028) and the control commands below 1024.
 */
public final class CommandTypes {
    private CommandTypes() {
    }

    public static boolean isDirect(int command) {
        return command < 1024 || command == 1027 || command == 1028;
    }
}
