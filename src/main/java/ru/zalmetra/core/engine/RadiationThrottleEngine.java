/*
 * Finds the first EntityTickEvent.Pre listener on the NeoForge event bus whose string form or
 * class name mentions the radiation capability or createnuclear, removes it, and registers a
 * wrapper at the same priority. When throttling is off, or the entity is a player, the wrapper
 * passes every event on. For other entities it passes the event on only when tick count plus
 * entity id is a multiple of the configured interval, and counts each other event in SKIPPED.
 * install does its work at most once; later calls return at once.
 */
package ru.zalmetra.core.engine;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.ListenerList;
import net.neoforged.bus.api.EventListener;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import ru.zalmetra.core.MdCoreMod;
import ru.zalmetra.core.config.MdCoreConfig;

/**
 * Radiation throttle.
 *
 * Replaces Create Nuclear's entity tick listener with a wrapper that only
 * runs it every few ticks for non-player entities.
 */
public final class RadiationThrottleEngine {

    private static final LongAdder SKIPPED = new LongAdder();
    private static volatile boolean installed = false;

    private RadiationThrottleEngine() {}

    public static synchronized void install() {
        if (installed) return;
        // The flag is set before the attempt, so a failed or unmatched install is never retried.
        installed = true;

        try {
            if (!(NeoForge.EVENT_BUS instanceof EventBus bus)) return;

            // The listener list is reached by reflection on a non-public method; any failure here
            // falls into the catch below, which only logs a warning.
            Method getListenerList = EventBus.class.getDeclaredMethod("getListenerList", Class.class);
            getListenerList.setAccessible(true);
            ListenerList listenerList = (ListenerList) getListenerList.invoke(bus, EntityTickEvent.Pre.class);
            if (listenerList == null) return;

            EventListener targetListener = null;
            EventPriority foundPriority = null;

            // Priorities are scanned in enum order and the first match wins, so at most one
            // listener is replaced.
            for (EventPriority priority : EventPriority.values()) {
                EventListener[] list = listenerList.getPhaseListeners(priority);
                if (list == null) continue;
                for (EventListener l : list) {
                    if (l == null) continue;
                    String toStr = l.toString();
                    String cls = l.getClass().getName();
                    if (toStr.contains("RadiationCapability") || toStr.contains("createnuclear")
                            || cls.contains("RadiationCapability") || cls.contains("createnuclear")) {
                        targetListener = l;
                        foundPriority = priority;
                        break;
                    }
                }
                if (targetListener != null) break;
            }

            if (targetListener == null) return;

            final EventListener target = targetListener;
            final EventPriority priority = foundPriority;

            listenerList.unregister(target);

            NeoForge.EVENT_BUS.addListener(priority, EntityTickEvent.Pre.class, event -> {
                if (!MdCoreConfig.radiationThrottleEnabled) {
                    target.invoke(event);
                    return;
                }

                Entity entity = event.getEntity();
                // Clamped to at least 1 so the modulo below never divides by zero; an interval of
                // 1 passes every event on.
                int interval = Math.max(1, MdCoreConfig.radiationThrottleInterval);

                if (entity instanceof Player) {
                    target.invoke(event);
                    return;
                }

                // Adding the id staggers entities across ticks: with interval 4 at tick 7, id 1
                // gives 8 and runs, id 2 gives 9 and is skipped.
                if ((entity.tickCount + entity.getId()) % interval == 0) {
                    target.invoke(event);
                } else {
                    SKIPPED.increment();
                }
            });

            MdCoreMod.LOGGER.info(
                    "[ZalmeTra Core] Throttled Create Nuclear RadiationCapability.onEntityTick() "
                            + "for non-players (interval={} ticks).",
                    MdCoreConfig.radiationThrottleInterval);
        } catch (Throwable t) {
            MdCoreMod.LOGGER.warn(
                    "[ZalmeTra Core] Could not wrap RadiationCapability listener: {}",
                    t.getMessage());
        }
    }

    public static long getSkippedCount() {
        return SKIPPED.sum();
    }
}
