// Stand-in for Sable's physics system of a level: its config (substeps per tick) and a tick that
// runs that many substeps.
package dev.ryanhcode.sable.sublevel.system;

import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {
    public static class Config {
        public int substepsPerTick = 4;
    }

    private final Config config = new Config();
    private final ServerLevel level;
    public int substepsRun;

    public SubLevelPhysicsSystem(ServerLevel level) { this.level = level; }

    public Config getConfig() { return config; }
    public ServerLevel getLevel() { return level; }

    public void tick() {
        for (int i = 0; i < config.substepsPerTick; i++) substepsRun++;
    }
}
