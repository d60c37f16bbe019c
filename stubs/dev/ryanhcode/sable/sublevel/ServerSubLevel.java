// Stand-in for Sable's server-side sub-level (a ship): players tracking it, its latest velocities,
// its plot and mass, and queued forces.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ServerSubLevel {
    private final UUID uniqueId = UUID.randomUUID();
    private final LevelPlot plot;
    private final MassTracker massTracker = new MassTracker();
    public final List<ServerPlayer> trackingPlayers = new ArrayList<>();
    public Vector3dc latestLinearVelocity = new Vector3d();
    public Vector3dc latestAngularVelocity = new Vector3d();
    /** Force queued for the next physics step. */
    public final Vector3d queuedForce = new Vector3d();
    public float mergedMass;

    public ServerSubLevel(LevelPlot plot) { this.plot = plot; }

    public List<ServerPlayer> getTrackingPlayers() { return trackingPlayers; }
    public UUID getUniqueId() { return uniqueId; }
    public LevelPlot getPlot() { return plot; }
    public MassTracker getMassTracker() { return massTracker; }

    public void updateMergedMassData(float massFactor) { mergedMass = (float) massTracker.getMass() * massFactor; }

    /** Adds the queued force over the time step to the body's velocity, then clears it. */
    public void applyQueuedForces(SubLevelPhysicsSystem system, RigidBodyHandle handle, double timeStep) {
        double mass = massTracker.getMass() > 0 ? massTracker.getMass() : 1;
        handle.addLinearAndAngularVelocity(new Vector3d(queuedForce).mul(timeStep / mass), new Vector3d());
        queuedForce.zero();
    }
}
