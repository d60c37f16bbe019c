// Stand-in for NeoForge's holder of the game event bus, a real bus that can post per phase.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().allowPerPhasePost().build();

    private NeoForge() {}
}
