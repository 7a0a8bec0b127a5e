package com.valsalia.sql.admin;

import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.MessageServer;

/**
 * Answers the admin requests sent to the service: LIST (the databases served: name, state and
 * URL, separated by tabs, one database after another separated by ';'), START name and STOP name.
 */
public class AdminHandler implements MessageServer.Handler {
    public String handle(MessageServer server, String request) {
        String[] words = request.split("\\s+", 2);
        String command = words[0].toUpperCase();
        if (command.equals("LIST")) {
            StringBuilder out = new StringBuilder("OK");
            String sep = " ";
            for (Server s : server.getServers()) {
                out.append(sep).append(s.getName()).append('\t').append(s.isActive() ? "active" : "inactive")
                        .append('\t').append(s.getUrl());
                sep = ";";
            }
            return out.toString();
        }
        if ((command.equals("START") || command.equals("STOP")) && words.length == 2) {
            Server s = (Server) server.findConfig(words[1].trim());
            if (s == null) {
                return "ERROR Failed to find server " + words[1].trim();
            }
            if (command.equals("START") && !s.isActive()) {
                s.activate();
            } else if (command.equals("STOP") && s.isActive()) {
                s.deactivate();
            }
            return "OK";
        }
        return "ERROR Unknown request: " + request;
    }
}
