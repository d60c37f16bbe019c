// Stand-in for Sable's physics system of a level: its config (substeps per tick), a body handle per
// sub-level, and a tick that runs each sub-level's actors, then that many substeps of mass updates
// and queued forces.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {
    public static class Config {
        public int substepsPerTick = 4;
    }

    private final Config config = new Config();
    private final ServerLevel level;
    private final Map<ServerSubLevel, RigidBodyHandle> handles = new HashMap<>();
    public int substepsRun;

    public SubLevelPhysicsSystem(ServerLevel level) { this.level = level; }

    public Config getConfig() { return config; }
    public ServerLevel getLevel() { return level; }

    public void tick(SubLevelContainer container) {
        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            for (BlockEntitySubLevelActor actor : subLevel.getPlot().actors) actor.sable$tick(subLevel);
        }
        int substeps = config.substepsPerTick;
        for (int i = 0; i < substeps; i++) {
            for (ServerSubLevel subLevel : container.getAllSubLevels()) {
                subLevel.updateMergedMassData(1);
                subLevel.applyQueuedForces(this, handles.computeIfAbsent(subLevel, s -> new RigidBodyHandle()), 0.05 / substeps);
            }
            substepsRun++;
        }
    }
}
