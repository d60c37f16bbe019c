// Stand-in for Create Nuclear's radiation capability: its entity-tick listener checks each entity
// for radiation and counts the checks by entity id.
package net.nuclearteam.createnuclear;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class RadiationCapability {
    public static final Map<Integer, Integer> CHECKS = new ConcurrentHashMap<>();

    private RadiationCapability() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        CHECKS.merge(event.getEntity().getId(), 1, Integer::sum);
    }
}
