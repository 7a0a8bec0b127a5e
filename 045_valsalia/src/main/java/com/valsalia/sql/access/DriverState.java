package com.valsalia.sql.access;

/**
 * The driver's state in this JVM, as the open tables ask it: the databases their tables opened
 * (AccessTable2's constructor registers its database), which are closed when the JVM shuts down,
 * and whether it is shutting down, after which a table refuses to read its file.
 */
final class DriverState {
    private static final java.util.Set<AccessDatabase2> databases =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<AccessDatabase2, Boolean>());
    private static volatile boolean shutdown;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread("access-driver-shutdown") {
            public void run() {
                shutdown = true;
                AccessDatabase2[] open;
                synchronized (databases) {
                    open = databases.toArray(new AccessDatabase2[0]);
                }
                for (AccessDatabase2 database : open) {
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
    static void register(AccessDatabase2 database) {
        synchronized (databases) {
            databases.add(database);
        }
    }

    /** The JVM is shutting down. */
    static boolean isShutdown() {
        return shutdown;
    }
}
