// Stand-in for the optional admin mod's runtime, found by reflection: staff levels by player UUID.
package com.adminmod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdminRuntime {
    public static class Admins {
        public final Map<String, Integer> levels = new ConcurrentHashMap<>();

        /** The player's staff level, or null for a player the admin mod does not know. */
        public Integer levelNoDb(String uuid) { return levels.get(uuid); }
    }

    private static final AdminRuntime INSTANCE = new AdminRuntime();
    public final Admins admins = new Admins();

    public static AdminRuntime get() { return INSTANCE; }
}
