package ru.zalmetra.core;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalmetra.core.command.MdCoreCommand;
import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.dimension.DimensionRestrictionHandler;
import ru.zalmetra.core.engine.EntityOptimizer;
import ru.zalmetra.core.engine.ExplosionOptimizer;
import ru.zalmetra.core.engine.RadiationThrottleEngine;

/**
 * Mod entry point: loads the settings and joins the commands, handlers and engines to the game.
 */
@Mod("mdcore")
public final class MdCoreMod {

    public static final Logger LOGGER = LoggerFactory.getLogger("ZalmeTraCore");

    public MdCoreMod() {
        MdCoreConfig.load();
        // ExplosionOptimizer reads only its own fields, so the loaded values are handed over here.
        ExplosionOptimizer.explosionOptimizationEnabled = MdCoreConfig.explosionOptimizationEnabled;
        ExplosionOptimizer.maxDropStacksPerExplosion = MdCoreConfig.maxDropStacksPerExplosion;

        NeoForge.EVENT_BUS.register(EntityOptimizer.class);
        NeoForge.EVENT_BUS.register(DimensionRestrictionHandler.class);
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> MdCoreCommand.register(event.getDispatcher()));
        // Installed once every mod has registered its listeners.
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> RadiationThrottleEngine.install());
    }
}
