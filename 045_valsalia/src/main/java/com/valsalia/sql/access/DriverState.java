package com.valsalia.sql.access;

/**
 * The driver's state in this JVM, as the open tables ask it: the databases their tables opened
 * (AccessTableHandle's constructor registers its database), which are closed when the JVM shuts down,
 * and whether it is shutting down, after which a table refuses to read its file.
 */
final class DriverState {
    private static final java.util.Set<SharedAccessDatabase> databases =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<SharedAccessDatabase, Boolean>());
    private static volatile boolean shutdown;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread("access-driver-shutdown") {
            public void run() {
                shutdown = true;
                SharedAccessDatabase[] open;
                synchronized (databases) {
                    open = databases.toArray(new SharedAccessDatabase[0]);
                }
                for (SharedAccessDatabase database : open) {
                    try {
                        database.close();
                    } catch (java.sql.SQLException e) {
                        // the file is given up either way
                    }
                }
            }
        });
    }

    private DriverState() {
    }

    /** Keeps the database a table opened, as long as something else holds it. */
    static void register(SharedAccessDatabase database) {
        synchronized (databases) {
            databases.add(database);
        }
    }

    /** The JVM is shutting down. */
    static boolean isShutdown() {
        return shutdown;
    }
}
