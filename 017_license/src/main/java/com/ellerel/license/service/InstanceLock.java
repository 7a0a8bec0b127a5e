package com.ellerel.license.service;

import java.io.IOException;
import java.net.ServerSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for managing instance locks using sockets.
 * This class provides methods to lock and unlock an instance based on a unique lock name.
 * The lock name is used to derive a port number for the socket connection.
 */
public class InstanceLock {
    /**
     * Logger instance for tracking lock operations and errors
     */
    private static final Logger log = LoggerFactory.getLogger(InstanceLock.class);

    /**
     * Server socket used for implementing the instance lock
     */
    private ServerSocket serverSocket;

    /**
     * Attempts to acquire a lock with the specified name.
     * The lock is implemented using a socket connection on a port derived from the lock name.
     *
     * @param lockName A unique identifier for the lock. This should be a descriptive name
     *                 that helps identify the resource being locked.
     * @return true if the lock was successfully acquired, false otherwise
     * @throws NullPointerException if lockName is null
     */
    public boolean lock(String lockName){
        if(!lockSocket(getPort(lockName))){
            return false;
        }
        // Frees the port when the JVM exits. Each successful lock call registers one more hook.
        var task = new Thread(this::unlock);
        Runtime.getRuntime().addShutdownHook(task);
        return true;
    }

    /**
     * Releases the lock by closing the socket connection.
     * This method should be called when the instance lock is no longer needed.
     */
    public void unlock(){
        closeSocket();
    }

    /**
     * Port is 49152 plus the sum of the name's char codes, capped at 65535. For example, "ab"
     * gives 49152+97+98 = 49347, and an empty name gives 49152. Names with equal char sums share a
     * port, and all long names end up on 65535.
     */
    private static int getPort(String lockName) {
        int output = 49152;
        char[] stringToCharArray = lockName.toCharArray();
        for (char j : stringToCharArray) {
            output += j;
        }
        return Math.min(output, 65535);
    }

    private boolean lockSocket(int port){
        // Drops any socket this object already holds, so locking again never collides with itself.
        closeSocket();
        try {
            // Binding fails while another process holds the port, and that failure is what makes
            // the lock exclusive.
            serverSocket = new ServerSocket(port);
            return true;
        } catch (Exception e) {
            log.error("Fails to lock license on port "+port, e);
            return false;
        }
    }

    private void closeSocket(){
        if (serverSocket != null && !serverSocket.isClosed()){
            try {
                serverSocket.close();
            } catch (IOException e) {
                log.trace("Failed to close socket", e);
            }
        }
        serverSocket = null;
    }
}
